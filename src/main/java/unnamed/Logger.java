/*
 * Gates logging on the public debugEnabled flag, false by default; while it is off, all three
 * methods do nothing. Debug messages are also passed to logListener when one is set.
 */
package unnamed;

import android.util.Log;

import com.taobao.dp.util.ILogListener;

public final class Logger
{

	public static boolean debugEnabled = false;

	public static void logException(Exception e)
	{
		if (debugEnabled)
			e.printStackTrace();
	}

	public static void logError(String tag, String msg)
	{
		if (debugEnabled)
			Log.e(tag, msg);
	}

	public static void logDebug(String tag, String msg)
	{
		if (debugEnabled)
		{
			Log.d(tag, msg);
			if (logListener != null)
				logListener.onLog(tag, msg);
		}

	}

	public static ILogListener logListener;
}
