/*
 * Chooses a random provider once at class load: ThreadLocalRandomProvider when SdkVersion.value is
 * null or at least 34, otherwise the fallback provider.
 */
package unnamed;

public abstract class RandomSource {
    public static final RandomProvider provider;

    static {
        Integer num = SdkVersion.value;
        provider = (num == null || num.intValue() >= 34) ? new ThreadLocalRandomProvider() : new FallbackRandomProvider();
    }

    public RandomSource() {
    }

    public RandomSource(int i) {
    }
}
