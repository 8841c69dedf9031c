// Stand-in for the WindVane SDK's WVCamera JavaScript API: receives the activity result of a photo
// taken (request 4001) or picked (4002) and keeps the image's URI as its last result.
package android.taobao.windvane.jsbridge.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.taobao.windvane.util.TaoLog;

public class WVCamera {
	public static final int REQUEST_TAKE_PHOTO = 4001;
	public static final int REQUEST_PICK_PHOTO = 4002;

	private final Context context;
	private volatile Uri lastImage;

	public WVCamera(Context context) {
		this.context = context;
	}

	public void callback(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			lastImage = data.getData();
			TaoLog.d("WVCamera", "request " + requestCode + " gave " + lastImage + " in " + context.getPackageName());
		} else {
			TaoLog.d("WVCamera", "request " + requestCode + " gave no image, result " + resultCode);
		}
	}
}
