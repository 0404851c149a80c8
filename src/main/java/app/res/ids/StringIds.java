/*
 * Holds three string resource identifiers, each assigned once when the class initializes.
 */
package app.res.ids;

public final class StringIds {
    public static final int thirdString;
    public static final int secondString;
    public static final int stringId;

    static {
        thirdString = 2131886540;
        secondString = 2131886541;
        stringId = 2131886713;
    }
}
