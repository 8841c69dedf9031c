/*
 * Checks whether a web app has a newer version and can install it. checkUpdate sends an API
 * request through ConfigDownloader on a new thread with token 6. Its callback parses the reply and
 * compares versions with the installed container. When an update is due, it posts to a main-thread
 * handler, which either notifies the listener (onlyCheck) or calls update with the download URL,
 * fetched under token 7. That payload is written to a temporary zip, installed with replace and
 * then deleted. app, mListener and onlyCheck are overwritten by each checkUpdate call, so
 * overlapping checks share the latest values.
 */
package android.taobao.windvane.app.update;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.windvane.app.AppContainer;
import android.taobao.windvane.app.ContainerManager;
import android.taobao.windvane.app.WebAppInfo;
import android.taobao.windvane.connect.WebListener;
import android.taobao.windvane.connect.mtop.ApiResponse;
import android.taobao.windvane.connect.mtop.TaoApiRequest;
import android.taobao.windvane.file.FileManager;
import android.taobao.windvane.util.CommonUtils;
import android.taobao.windvane.util.TaoLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager implements Handler.Callback, WebListener {
	private static final String TAG = "UpdateManager";
	/**
	 * Handler message codes, distinct from the download tokens 6 and 7.
	 */
	private static final int WHAT_CALL_LISTENER = 1;
	private static final int WHAT_DO_UPDAYE = 2;

	private Application mContext;
	private Handler mHandler;
	private UpdateListener mListener;
	private boolean onlyCheck;
	private WebAppInfo app;

	public UpdateManager(Context ctx) {
		mContext = (Application) ctx.getApplicationContext();
		// Uses the main looper so the listener and the follow-up download start come from the main
		// thread, while callback runs on the download thread.
		mHandler = new Handler(Looper.getMainLooper(), this);
	}

	public void checkUpdate(WebAppInfo app, boolean onlyCheck, UpdateListener l) {
		if (app == null) {
			return;
		}
		this.app = app;
		this.mListener = l;
		this.onlyCheck = onlyCheck;

		TaoApiRequest checkReq = new TaoApiRequest();
		checkReq.addParams("api", "mtop.taobao.windvane.nativeapp");
		checkReq.addParams("v", "1.0");
		checkReq.addDataParam("wvVersion", "3.0.1");
		checkReq.addDataParam("appName", app.getName());
		checkReq.addDataParam("seqId", "" + app.getSeqId());
		checkReq.addDataParam("version", app.getVersion());
		checkReq.addDataParam("osv", app.getOsv());
		checkReq.addDataParam("p", "android");
		String checkUpdateUrl = checkReq.genRequestUrl();
		if (TaoLog.getLogStatus())
			TaoLog.d(TAG, "checkUpdate: checkUpdateUrl=" + checkUpdateUrl);
		// Token 6 marks the version-check reply in callback.
		new Thread(new ConfigDownloader(checkUpdateUrl, this, 6)).start();
	}

	public void update(String url) {
		if (TaoLog.getLogStatus())
			TaoLog.d(TAG, "update: updateUrl=" + url);
		// Token 7 marks the package download in callback.
		new Thread(new ConfigDownloader(url, this, 7)).start();
	}

	@Override
	public void callback(byte[] data, Map<String, String> headers, int token) {
		// A null or empty reply ends either flow silently, and the listener is not told.
		if ((data == null) || (data.length == 0)) {
			TaoLog.w(TAG, "callback: update fail data is null. ");
			return;
		}

		if (token == 6) {
			String content = null;
			try {
				// If decoding fails, content stays null and parse returns null, so nothing
				// happens.
				content = new String(data, "utf-8");
				if (TaoLog.getLogStatus()) {
					TaoLog.d(TAG, "callback: update check. content=" + content + ";token=" + token);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			WebAppInfo webapp = null;
			try {
				webapp = parse(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (webapp != null) {
				AppContainer app = ContainerManager.getInstance().getApps().get(webapp.getHost());
				// An update is due when no app is installed under the returned host, or when
				// compareVer gives a negative result for installed against offered.
				if ((app == null) || CommonUtils.compareVer(app.getVersion(), webapp.getVersion()) < 0) {
					Message msg = Message.obtain();
					if (onlyCheck) {
						msg.what = WHAT_CALL_LISTENER;
						msg.obj = webapp;
					} else {
						msg.what = WHAT_DO_UPDAYE;
						msg.obj = webapp.getDownloadUrl();
					}
					mHandler.sendMessage(msg);
				}
			}
		} else if (token == 7) {
			if (TaoLog.getLogStatus())
				TaoLog.d(TAG, "callback: update do. token=" + token);
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			// Named from the current millisecond time in the app cache directory.
			File tmpFile = new File(mContext.getCacheDir().getAbsolutePath() + File.separator
					+ System.currentTimeMillis() + ".zip");
			FileManager.copyFile(bis, tmpFile);
			ContainerManager.getInstance().install(tmpFile, ContainerManager.INSTALL_REPLACE);
			// The temporary zip is removed after install.
			tmpFile.delete();
		}
	}

	private AppContainer parse(String content) throws JSONException {
		AppContainer webapp = null;
		if (content != null) {
			ApiResponse result = new ApiResponse();
			// A reply counts only when parsing succeeds and the data has "name". After that,
			// seqId, name, version, host, osv and downloadurl must be present or a JSONException
			// ends the check, while time is optional.
			if (result.parseResult(content).success) {
				JSONObject obj = result.data;
				if (obj.has("name")) {
					webapp = new AppContainer(mContext);
					webapp.setSeqId(obj.getInt("seqId"));
					webapp.setName(obj.getString("name"));
					webapp.setVersion(obj.getString("version"));
					webapp.setHost(obj.getString("host"));
					webapp.setOsv(obj.getString("osv"));
					webapp.setDownloadUrl(obj.getString("downloadurl"));
					webapp.setTime(obj.optString("time"));
				}
			}
		}
		return webapp;
	}

	/**
	 * Returns true only for the two known codes.
	 */
	public boolean handleMessage(Message msg) {
		boolean ret = false;
		switch (msg.what) {
		case WHAT_CALL_LISTENER:
			if (mListener != null) {
				mListener.onUpdate(app, (WebAppInfo) msg.obj);
			}
			ret = true;
			break;
		case WHAT_DO_UPDAYE:
			update((String) msg.obj);
			ret = true;
			break;
		default:
			break;
		}

		return ret;
	}

}
