// Stand-in for the WindVane SDK's StorageMgr: whether external storage (the SD card) is mounted
// and writable now.
package android.taobao.windvane.util;

import android.os.Environment;

public class StorageMgr {

	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
