/*
 * Named constants that pair a name with an integer kind; toString prints the bare name for kinds 0
 * and 1 and wraps any other kind in angle brackets.
 */
package unnamed;

/**
 * The kind of display feature type.
 */
public final class DisplayFeatureKind {

    public final int kind;
    public final String name;

    public DisplayFeatureKind(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

    public static final DisplayFeatureKind NONE = new DisplayFeatureKind("NONE", 0);

    /**
     * FULL shares kind 0 with NONE, so comparing kind alone cannot tell them apart.
     */
    public static final DisplayFeatureKind FULL = new DisplayFeatureKind("FULL", 0);

    public static final DisplayFeatureKind FOLD = new DisplayFeatureKind("FOLD", 1);

    public static final DisplayFeatureKind HINGE = new DisplayFeatureKind("HINGE", 1);

    @Override
    public final String toString() {
        // Kinds other than 0 and 1 are shown in angle brackets.
        switch (kind) {
            case 0:
            case 1:
                return name;
            default:
                return "<" + name + ">";
        }
    }

}
