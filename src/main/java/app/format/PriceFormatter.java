/*
 * Turns a price string that uses a comma or a dot as decimal mark into text with exactly two
 * decimals and a dot separator.
 */
package app.format;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class PriceFormatter {

    public static RoundingMode roundingMode =  RoundingMode.HALF_EVEN;

    public static String formatPrice(String price) {
        price = price.replace(",",".");

        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
        decimalFormat.setRoundingMode(roundingMode);

        // For "2,125" the value 2.125 is exact in binary, so HALF_EVEN yields "2.12".
        return decimalFormat.format(Double.parseDouble(price));
    }
}
