// Stand-in for the Kotlin runtime's Android SDK level lookup: null when not on Android.
package unnamed;

public final class SdkVersion {
    public static final Integer value = read();

    private SdkVersion() {
    }

    private static Integer read() {
        try {
            return Class.forName("android.os.Build$VERSION").getField("SDK_INT").getInt(null);
        } catch (ReflectiveOperationException | LinkageError exception) {
            return null;
        }
    }
}
