/*
 * Holds one drawable resource identifier, set once during class initialization.
 */
package app.res.ids;

public final class DrawableIds {
    public static final int drawableId;

    static {
        drawableId = 2130837525;
    }
}
