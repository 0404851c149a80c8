/*
 * Holds four resource identifiers, including filterLayoutId, which FilterDialog inflates as its
 * layout; all four are set during class initialization.
 */
package app.res.ids;

public final class ViewIds {
    public static final int layoutId;
    public static final int filterLayoutId;
    public static final int thirdId;
    public static final int secondId;

    static {
        layoutId = 2131558475;
        filterLayoutId = 2131558514;
        thirdId = 2131558777;
        secondId = 2131558780;
    }
}
