package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Delivery times of an order (epoch milliseconds) as shown in the order detail: a fixed time or the
 * start with its date, and a range end by its clock time, e.g. "12月05日 11:30~12:00".
 */
public class DeliveryTimeFormatter {

	public static String formatTime(long millis) {
		return format("MM月dd日 HH:mm", millis);
	}

	public static String formatRangeStart(long millis) {
		return format("MM月dd日 HH:mm", millis);
	}

	public static String formatRangeEnd(long millis) {
		return format("HH:mm", millis);
	}

	private static String format(String pattern, long millis) {
		// A new SimpleDateFormat per call because one instance is not thread-safe. The device's
		// time zone applies.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}
}
