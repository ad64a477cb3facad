/*
 * Holds two shared DecimalFormat instances built with root-locale symbols, so the decimal
 * separator is always a dot.
 */
package unnamed;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public abstract class NumberFormats {

    /**
     * Six-digit format.
     */
    public static final DecimalFormat sixDigitFormat;

    /**
     * Two-digit format, which truncates the value if needed.
     */
    public static final DecimalFormat twoDigitFormat;

    static {
        sixDigitFormat = new DecimalFormat(".000000", DecimalFormatSymbols.getInstance(Locale.ROOT));
        twoDigitFormat = new DecimalFormat(".##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        // Truncates toward zero and drops trailing zeros, so 1.239 prints as 1.23 and 0.5 as .5.
        twoDigitFormat.setRoundingMode(RoundingMode.DOWN);
    }
}
