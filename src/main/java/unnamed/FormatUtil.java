package unnamed;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number display for the shop grid: no trailing zeros, e.g. 5.0 gives "5" and 2.50 gives "2.5".
 */
public class FormatUtil {

	/**
	 * One decimal at most, e.g. 2.53 gives "2.5" (used for counts in units of 万).
	 */
	public static String formatCount(double count) {
		return format("0.#", count);
	}

	/**
	 * Two decimals at most, e.g. 20 gives "20" and 3.456 gives "3.46".
	 */
	public static String formatPrice(double price) {
		return format("0.##", price);
	}

	private static String format(String pattern, double value) {
		// US symbols keep the decimal separator as '.' in every device locale.
		DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
		// HALF_UP makes formatCount(2.25) give "2.3", where DecimalFormat's default HALF_EVEN
		// would give "2.2".
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format.format(value);
	}
}
