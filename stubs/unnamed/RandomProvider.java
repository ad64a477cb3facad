// Stand-in for the Kotlin runtime's platform Random provider.
package unnamed;

import java.util.Random;

public abstract class RandomProvider {
    public abstract Random getRandom();
}
