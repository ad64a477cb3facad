/*
 * Returns the calling thread's ThreadLocalRandom, so threads do not share one generator.
 */
package unnamed;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomProvider extends RandomProvider {
    @Override
    public final Random getRandom() {
        return ThreadLocalRandom.current();
    }
}
