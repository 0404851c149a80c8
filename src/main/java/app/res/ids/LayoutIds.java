/*
 * Holds one layout resource identifier, set once during class initialization.
 */
package app.res.ids;

public final class LayoutIds {
    public static final int layoutId;

    static {
        layoutId = 2130903050;
    }
}
