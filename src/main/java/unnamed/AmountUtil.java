package unnamed;

/**
 * Money amounts as sent by the server (yuan, as text).
 */
public class AmountUtil {
	/** Amounts closer to zero than this count as zero. */
	private static final double ZERO = 0.000001d;

	/**
	 * 0 for null or bad text.
	 */
	public static double toDouble(String amount) {
		return toDouble(amount, 0d);
	}

	public static double toDouble(String amount, double defValue) {
		if (amount == null) {
			return defValue;
		}
		try {
			// trim allows surrounding blanks; parseDouble also accepts "NaN" and "Infinity".
			return Double.parseDouble(amount.trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public static boolean isZero(double amount) {
		// 0.0000005 counts as zero, 0.00001 does not; NaN is never zero.
		return Math.abs(amount) < ZERO;
	}
}
