/*
 * Holds an application Context in a static field set through setAppContext.
 */
package unnamed;

import android.content.Context;

public class AppContextInitializer {

	private static Context appContext = null;

	public static void setAppContext(Context c) {

		appContext = c;
	}

}
