/*
 * Holds two adjustable integer codes and tells whether a value matches either.
 */
package app.crash;

public class CodeConstants {
    public static int primaryCode = 1;
    public static int secondaryCode = 2;

    public static boolean isKnownCode(int code) {
        return code == primaryCode || code == secondaryCode;
    }
}
