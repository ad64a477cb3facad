// Stand-in for the Kotlin runtime's Random provider below SDK 34: one Random shared by all threads.
package unnamed;

import java.util.Random;

public final class FallbackRandomProvider extends RandomProvider {
    private static final Random shared = new Random();

    @Override
    public Random getRandom() {
        return shared;
    }
}
