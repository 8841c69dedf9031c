package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.apirequest.ApiResponse;
import android.taobao.apirequest.ConnectorHelper;
import android.taobao.apirequest.TaoApiRequest;
import android.taobao.common.SDKConfig;
import android.taobao.common.TaoSDK;
import android.taobao.util.TaoLog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.tao.TaoApplication;
import com.taobao.tao.login.Login;
import com.taobao.tao.util.Constants;
import com.yunos.dd.R;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's sign-in: an account and password dialog, and the silent sign-in with the saved
 * auto-login token. Both ask the API gateway (mtop.user.login, mtop.user.autoLogin), keep the
 * session through Login's setters and report through Login.
 */
public class SessionHelper {
	private static final String TAG = "SessionHelper";

	/**
	 * Used for the fallback failure text, so init must run before a refused sign-in that has an
	 * empty errInfo.
	 */
	private static Context appContext;
	/** The sign-in dialog on screen, or null. */
	private static AlertDialog loginDialog;

	public static void init(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** Closes a sign-in dialog still on screen; nothing is reported for it. */
	public static void destroy(Context context) {
		if (loginDialog != null) {
			loginDialog.dismiss();
			loginDialog = null;
		}
	}

	/**
	 * Signs in with the saved token, on the calling (worker) thread, and sends exactly one message
	 * to the handler: NOTIFY_LOGINSUCESS with the new sid; NOTIFY_USERLOGIN when there is no token;
	 * NOTIFY_LOGINFAILED when the gateway refuses the token (which is then forgotten);
	 * NOTIFY_LOGIN_TIMEOUT when the gateway cannot be reached.
	 */
	public static void autoLogin(Login login, Context context, Handler handler) {
		// This stays the result when an exception is thrown, so a failure there reports
		// NOTIFY_LOGINFAILED with a null sid.
		int what = Login.NOTIFY_LOGINFAILED;
		String sid = null;
		try {
			String token = login.getToken();
			if (TextUtils.isEmpty(token)) {
				what = Login.NOTIFY_USERLOGIN;
			} else {
				Map<String, String> data = new LinkedHashMap<String, String>();
				data.put("token", token);
				ApiResponse response = call("mtop.user.autoLogin", data);
				if (response == null) {
					what = Login.NOTIFY_LOGIN_TIMEOUT;
				} else if (!isSession(response)) {
					TaoLog.Logi(TAG, "auto login refused: " + response.errCode + " " + response.errInfo);
					// The refused token is forgotten so the next start does not send it again.
					login.cleanAutoLogin();
				} else {
					sid = keepSession(login, response.data);
					login.setAutoLoginSuccessTime(System.currentTimeMillis());
					what = Login.NOTIFY_LOGINSUCESS;
				}
			}
		} catch (RuntimeException e) {
			TaoLog.Loge(TAG, "auto login failed: " + e);
		}
		// Sent after the try so that every path, the exception path included, sends exactly one
		// message.
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = sid;
		handler.sendMessage(msg);
	}

	/**
	 * Shows the account and password dialog over the current screen (main thread). It ends with
	 * one Login.userLoginCB: NOTIFY_LOGINSUCESS once the session is kept, NOTIFY_LOGINFAILED when
	 * the gateway refuses or cannot be reached (or no screen can show the dialog),
	 * NOTIFY_LOGINCANCEL when the user leaves it.
	 */
	public static void showUserLogin(Context context) {
		final Login login = Login.getInstance(context);
		// A second request while a dialog is showing returns with no callback. The dialog already
		// on screen reports once for it.
		if (loginDialog != null && loginDialog.isShowing()) {
			return;
		}
		Activity activity = Constants.getCurrentActivity();
		if (activity == null) {
			TaoLog.Logw(TAG, "no screen to show the sign-in dialog on");
			login.userLoginCB(Login.NOTIFY_LOGINFAILED, null, null, null, null);
			return;
		}

		LinearLayout form = new LinearLayout(activity);
		form.setOrientation(LinearLayout.VERTICAL);
		// This is 16dp in pixels; on a density of 2.0 it gives 32.
		int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
		form.setPadding(pad, pad, pad, 0);
		TextView accountLabel = new TextView(activity);
		accountLabel.setText(R.string.username);
		final EditText account = new EditText(activity);
		account.setSingleLine(true);
		account.setHint(R.string.username_hint);
		account.setText(login.getUserName());
		TextView passwordLabel = new TextView(activity);
		passwordLabel.setText(R.string.password);
		final EditText password = new EditText(activity);
		password.setSingleLine(true);
		password.setHint(R.string.password_hint);
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		final TextView tip = new TextView(activity);
		tip.setTextColor(Color.RED);
		tip.setVisibility(View.GONE);
		form.addView(accountLabel);
		form.addView(account);
		form.addView(passwordLabel);
		form.addView(password);
		form.addView(tip);

		// A one-element array so the listeners can set it. It is only touched on the main thread,
		// by onCancel and runOnUiThread, so it needs no lock. It makes cancel and answer report
		// one callback between them.
		final boolean[] reported = new boolean[1];
		// The positive button gets a null listener here and a real one after show. A builder
		// listener would close the dialog on every tap, even with an empty field.
		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.logintitle)
				.setView(form)
				.setPositiveButton(R.string.login, null)
				.setNegativeButton(R.string.btn_cancel, null)
				.create();
		// The back key and the cancel button both end up here with the same single report.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				if (!reported[0]) {
					reported[0] = true;
					close(dialog);
					login.userLoginCB(Login.NOTIFY_LOGINCANCEL, null, null, null, null);
				}
			}
		});
		// Set before show so that destroy and close can find it.
		loginDialog = dialog;
		dialog.show();

		// getButton returns null before show, so these listeners must be set after it.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// cancel rather than dismiss, so that the cancel listener reports
				// NOTIFY_LOGINCANCEL.
				dialog.cancel();
			}
		});
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View button) {
				// The account is trimmed, while the password is kept exactly as typed.
				final String name = account.getText().toString().trim();
				final String secret = password.getText().toString();
				if (name.length() == 0) {
					showTip(tip, R.string.notice_nousernametip);
					account.requestFocus();
					return;
				}
				if (secret.length() == 0) {
					showTip(tip, R.string.notice_nopasswordtip);
					password.requestFocus();
					return;
				}
				tip.setVisibility(View.GONE);
				// Stops a second tap from sending a second request. The button stays disabled
				// because the answer closes the dialog.
				button.setEnabled(false);
				// call blocks until the gateway answers, so it runs off the main thread.
				new Thread(new Runnable() {
					public void run() {
						Map<String, String> data = new LinkedHashMap<String, String>();
						data.put("account", name);
						data.put("password", secret);
						final ApiResponse response = call("mtop.user.login", data);
						TaoApplication.runOnUiThread(new Runnable() {
							public void run() {
								// The user cancelled while the request ran. The answer is dropped,
								// a success included, and no session is kept.
								if (reported[0]) {
									return;
								}
								reported[0] = true;
								close(dialog);
								// null covers both an unreachable gateway and an unreadable
								// answer.
								if (response == null) {
									Constants.showToast(R.string.notice_loadfailed);
									login.userLoginCB(Login.NOTIFY_LOGINFAILED, null, null, null, name);
								} else if (!isSession(response)) {
									Constants.showToast(TextUtils.isEmpty(response.errInfo)
											? appContext.getString(R.string.notice_login_failed) : response.errInfo);
									login.userLoginCB(Login.NOTIFY_LOGINFAILED, null, null, null, name);
								} else {
									String sid = keepSession(login, response.data);
									// The name is kept only after a successful sign-in.
									login.setUserName(name);
									login.userLoginCB(Login.NOTIFY_LOGINSUCESS, sid, null, null, name);
								}
							}
						});
					}
				}, "SessionHelper-login").start();
			}
		});
	}

	private static void showTip(TextView tip, int resId) {
		tip.setText(resId);
		tip.setVisibility(View.VISIBLE);
	}

	private static void close(AlertDialog dialog) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// The field is cleared only if it still points to this dialog, so a late answer for an old
		// dialog leaves a newer one in place.
		if (loginDialog == dialog) {
			loginDialog = null;
		}
	}

	private static boolean isSession(ApiResponse response) {
		// success alone is not enough: the answer must also carry a non-empty sid.
		return response.success && response.data != null && !TextUtils.isEmpty(response.data.optString("sid"));
	}

	/** Keeps sid, nick, userId, ecode and the auto-login token; returns the sid. */
	private static String keepSession(Login login, JSONObject data) {
		// optString gives "" for a missing key, so missing values are kept as "" and not null.
		String sid = data.optString("sid");
		login.setSid(sid);
		login.setNick(data.optString("nick"));
		login.setUserId(data.optString("userId"));
		login.setEcode(data.optString("ecode"));
		String token = data.optString("token");
		// The token is replaced only when the answer carries one; otherwise the earlier token is
		// kept.
		if (!TextUtils.isEmpty(token)) {
			login.setToken(token);
		}
		return sid;
	}

	/** Calls a gateway API on this thread; null when there is no readable answer. */
	private static ApiResponse call(String api, Map<String, String> data) {
		// Blocks the calling thread, so never call it on the main thread.
		return (ApiResponse) ApiRequestMgr.getInstance().syncConnect(new SessionConnectHelper(api, data), null);
	}

	private static class SessionConnectHelper implements ConnectorHelper {
		private final String api;
		private final Map<String, String> data;

		SessionConnectHelper(String api, Map<String, String> data) {
			this.api = api;
			this.data = data;
		}

		@Override
		public String getApiUrl() {
			// The base URL is known once the SDK start-up has run.
			TaoSDK.waitInit();
			// apiBaseUrl takes precedence over the SDK's global base URL.
			String baseUrl = TaoApplication.apiBaseUrl != null ? TaoApplication.apiBaseUrl
					: SDKConfig.getInstance().getGlobalBaseUrl();
			TaoApiRequest request = new TaoApiRequest();
			request.addParams("api", api);
			request.addParams("v", "1.0");
			request.addDataParam(data);
			return request.generalRequestUrl(baseUrl);
		}

		@Override
		public Object syncPaser(byte[] response) {
			// An empty body is treated like no answer, and the callers report it as unreachable.
			if (response == null || response.length == 0) {
				return null;
			}
			try {
				// The body is read as UTF-8. A body that does not parse is logged and gives null.
				return new ApiResponse().parseResult(new String(response, "UTF-8"));
			} catch (Exception e) {
				TaoLog.Logw(TAG, api + ": unreadable answer " + e);
				return null;
			}
		}
	}
}
