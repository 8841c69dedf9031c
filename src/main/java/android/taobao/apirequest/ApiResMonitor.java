/*
 * Logs a failed result's code, errCode and description with the caller's class name, and commits
 * the same text as analytics event 17778.
 */
package android.taobao.apirequest;

import android.taobao.util.TaoLog;

import com.taobao.statistic.TBS;

/** Reports a failed API answer to the analytics log. */
public class ApiResMonitor {

	public static void report(ApiResult result, String cls) {
		String msg = "class," + cls + (result == null ? ",result null"
				: ",code," + result.resultCode + ",err," + result.errCode + ",desc," + result.errDescription);
		TaoLog.Loge("ApiResMonitor", msg);
		TBS.Ext.commitEvent("Api_PersistStat", 17778, cls, msg);
	}
}
