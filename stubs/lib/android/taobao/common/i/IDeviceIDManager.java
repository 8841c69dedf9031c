// Stand-in for the Taobao SDK's IDeviceIDManager: the device id the API gateway gives this install.
package android.taobao.common.i;

import android.content.Context;

import java.util.concurrent.Future;

public interface IDeviceIDManager {
	void clear(Context context, String appKey);

	Future<String> getDeviceID(Context context, String appKey);

	String getLocalDeviceID(Context context, String appKey);
}
