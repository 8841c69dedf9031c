package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taobao.tao.TaoApplication;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Starts the app's screens, and formats prices for display.
 */
public class ActivityLauncher {

	public static void launch(Activity activity, Class<?> target) {
		activity.startActivity(new Intent(activity, target));
	}

	/** Starts the screen from outside any screen, as a new task of the application. */
	public static void launch(Class<?> target, Bundle extras) {
		Intent intent = new Intent(TaoApplication.context, target);
		// A start from the application context, which is not an activity, needs NEW_TASK; without
		// it startActivity fails.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (extras != null) {
			intent.putExtras(extras);
		}
		TaoApplication.context.startActivity(intent);
	}

	public static void launchWithExtras(Activity activity, Class<?> target, Bundle extras) {
		Intent intent = new Intent(activity, target);
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivity(intent);
	}

	public static void startActivity(Activity activity, Class<?> target, Bundle extras) {
		launchWithExtras(activity, target, extras);
	}

	/**
	 * A yuan amount rounded to fen, without trailing zeros: "28.00" gives "28", "4.50" gives "4.5".
	 * Text that is not a number is returned unchanged.
	 */
	public static String formatPrice(String price) {
		try {
			// Rounded half up to two places first: "4.505" gives "4.51", "3.999" gives "4".
			BigDecimal value = new BigDecimal(price.trim()).setScale(2, RoundingMode.HALF_UP);
			// Anything that rounds to zero gives "0", including "0.00" and "-0.001".
			if (value.signum() == 0) {
				return "0";
			}
			// toPlainString avoids exponent form: "100.00" strips to 1E+2 and is written "100".
			return value.stripTrailingZeros().toPlainString();
		} catch (NumberFormatException e) {
			return price;
		}
	}
}
