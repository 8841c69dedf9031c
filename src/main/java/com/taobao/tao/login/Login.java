/*
 * Keeps the app's login session as one shared instance and runs login attempts for callers that
 * register a Handler. login or autologin returns a sid at once when one is cached in memory or
 * stored encrypted in the userinfo preferences. Otherwise it queues the caller's handler, marks an
 * attempt in progress and starts SessionHelper.autoLogin through a SingleTask. The outcome returns
 * as a message to handleMessage on the main looper, which clears the in-progress flag and relays
 * the result to every queued handler, or shows the user login when that is allowed. userLoginCB
 * relays the result of that user login the same way, and injectCookie mirrors session cookies into
 * the WebView cookie store and erases them again when cleanSID runs.
 */
package com.taobao.tao.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.chardet.StringUtils;
import android.taobao.common.i.ILogin;
import android.taobao.threadpool2.SingleTask;
import android.taobao.util.Base64;
import android.taobao.util.DESede;
import android.taobao.util.PhoneInfo;
import android.taobao.util.SafeHandler;
import android.taobao.util.TaoLog;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.taobao.statistic.TBS;
import com.taobao.tao.TaoApplication;
import com.taobao.tao.util.Constants;
import com.yunos.dd.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import unnamed.Cookie;
import unnamed.CookieUtils;
import unnamed.SessionHelper;

/**
 * Serves as its own Handler.Callback for login results and as the Runnable that a plain login
 * attempt runs.
 */
public class Login implements Handler.Callback, ILogin, Runnable {
	/**
	 * Single shared instance, built by getInstance and passed to SessionHelper.autoLogin by both
	 * run methods.
	 */
	private static Login login;
    public  static final String HISTORY_USER_NAME = "historyUserName";

    /**
     * Message codes that flow through handleMessage to the pooled handlers; userLoginCB acts only
     * on 0, 1 and -1.
     */
    public static final int NOTIFY_LOGINSUCESS		= 1;
    public static final int NOTIFY_LOGINFAILED 		= 0;
	public static final int NOTIFY_LOGINCANCEL 		= -1;
	public static final int NOTIFY_WEEDOUT     		= 2;
	public static final int NOTIFY_WEEDOUT_WITHOUTUI= 4;
	public static final int NOTIFY_USERLOGIN		= 100;
	public static final int NOTIFY_WRITESID			= 101;
	public static final int NOTIFY_LOGIN_TIMEOUT 	= 111;
	public static final int NOTIFY_SERVICE_BUSY		= 112;

	public static final String COOKIE				= "";
	/**
	 * Keys in the userinfo preferences; SID, OLDSID, ECODE and the userId entry hold Base64
	 * ciphertext, the rest plain text.
	 */
	public static final String NICK 				= "nick";
	public static final String ECODE 				= "ecode";
	public static final String TOPSESSION 			= "topSession";
	public static final String SID 					= "sid";
	public static final String OLDSID 				= "oldsid";
	public static final String OLDNICK 				= "oldnick";
	public static final String USERID 				= "userid";
	public static final String SSOTOKEN 			= "ssoToken";
	public static final String USERNAME 			= "username";
	public static final String AUTO_CHECK 			= "auto_check";
	public static final String AUTO_LOGIN_STR 		= "auto_login";
	public static final String HANDLER_LOGIN 		= "handler_login";
	public static final String USERINFO 			= "userinfo";
	/**
	 * Listeners for login results, keyed by a caller-chosen int, so registering the same key again
	 * replaces the earlier handler; entries stay until deleteLoadedListener removes them.
	 */
	Hashtable<Integer,Handler> handerPool;

	private Context context;
	private Handler handler;
	private String sid;
	private String ecode;
	private String tempsid;
	private SharedPreferences storage;
	/**
	 * Cookies injected into the web cookie store, remembered so a null injection can overwrite
	 * them; destroy sets it to null.
	 */
	private List<Cookie> minjectCookie;
	/**
	 * When false, NOTIFY_USERLOGIN and timeouts end as plain failures with no login screen or
	 * toast.
	 */
	private boolean userLogin = true;
	/**
	 * True while an attempt is pending; closeLogin sets it and openLogin clears it.
	 */
	private boolean loging = false;
	private long mAutoLoginSuccessTime = 0;
	private String mAutoLoginTrace;
	/**
	 * Minimum gap in milliseconds between a recorded auto-login success and the next AutoLoginTask
	 * attempt.
	 */
	private long AUTOLOGIN_MIN_FREQUENCY = 30000;


	/**
	 * The handler is bound to the main looper with this object as callback, so handleMessage and
	 * the fan-out to listeners run on the main thread.
	 */
	protected Login(Context context) {
		storage = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
		TaoLog.Logd("Login", "new login handle ");
		handler = new SafeHandler(Looper.getMainLooper(),this);
		this.context = context;
		handerPool = new Hashtable<Integer,Handler>();
		minjectCookie = new ArrayList<Cookie>();
		SessionHelper.init(context);
	}

	/**
	 * Later calls ignore the argument. The application context is kept so the singleton holds no
	 * activity, and a null context falls back to TaoApplication.context.
	 */
	public synchronized static Login getInstance(Context context) {
		if (login == null) {
			if(context == null)
				login = new Login(TaoApplication.context);
			else
				login = new Login(context.getApplicationContext());
		}
		return login;
	}

	/**
	 * Resets the in-progress flag so a later login can start again; with the cookie list null,
	 * later injections are no longer remembered.
	 */
	public void destroy(){
		SessionHelper.destroy(context); 
		TaoLog.Logd("Login", "Login destroy open login"+login);
		minjectCookie = null;
		openLogin();
	}

	/**
	 * Drops the session from memory and preferences but keeps OLDSID and OLDNICK, so getOldSid and
	 * getOldNick still answer after logout; the null injection erases the remembered web cookies.
	 */
	public void cleanSID(){
		sid = null;
		ecode = null;
		SharedPreferences.Editor edit = storage.edit();
		edit.remove(SID);
		edit.remove(ECODE);
		edit.remove(TOPSESSION);
		// apply exists from API 9 and writes in the background; older systems only have the
		// blocking commit.
		if(android.os.Build.VERSION.SDK_INT >= 9){
			edit.apply();
		}else{
			edit.commit();
		}
		injectCookie(null);
		TaoLog.Logi("Login", "CleanSID");
		TBS.updateUserAccount("");

	}
	public void cleanAutoLogin(){
		TaoLog.Logi("Login", "cleanAutoLogin");
		SharedPreferences.Editor edit = storage.edit();
		edit.remove(AUTO_LOGIN_STR);
		if(android.os.Build.VERSION.SDK_INT >= 9){
			edit.apply();
		}else{
			edit.commit();
		}
	}
	/**
	 * Returns the sid at once when one is known; a null return means the caller waits for a
	 * message on its handler.
	 */
	public synchronized String login(int key, Handler handler) {
		TaoLog.Logv("Login", "login 1:"+loging);
		TaoLog.Logv("Login", "userlogin:"+userLogin);
		String sid = null;
		// While an attempt is pending, the caller only joins the queue and gets null.
		if (loging) {
			if (handler != null)
				handerPool.put(key, handler);
		} else {
			sid = getSid();
			if (sid == null) {
				if (handler != null)
					handerPool.put(key, handler);

				// Marked in progress before the task starts, and under this method's lock, so a
				// second call joins the queue instead of starting another attempt.
				closeLogin();
				mAutoLoginTrace = "AutoLoginStart:"+System.currentTimeMillis();
				TBS.Ext.commitEvent("Login", Constants.EventID_BIZ_AVAILABLE,mAutoLoginTrace);
				new SingleTask(this,1).start();
			}
		}

		return sid;
	}

	/**
	 * Same flow as login but runs AutoLoginTask, which will not retry within
	 * AUTOLOGIN_MIN_FREQUENCY of the last recorded success.
	 */
	public synchronized String autologin(int key, Handler handler) {
		TaoLog.Logv("Login", "login:"+loging);
		TaoLog.Logv("Login", "userlogin:"+userLogin);
		String sid = null;
		if(loging && handler != null){
			handerPool.put(key, handler);
		}else{
			sid = getSid();
			if (sid == null) {
				if (handler != null)
					handerPool.put(key, handler);
				closeLogin();
				mAutoLoginTrace = "AutoLoginStart:"+System.currentTimeMillis();
				TBS.Ext.commitEvent("Login", Constants.EventID_BIZ_AVAILABLE,mAutoLoginTrace);
				new SingleTask(new AutoLoginTask(),1).start();
			}
		}

		return sid;
	}
	
	/**
	 * Only absence counts, so a stored empty token still reads as auto-login on.
	 */
	public boolean  isAutoLogin(){
		String loginStr = storage.getString(AUTO_LOGIN_STR, null);
		return loginStr != null;
	}
	

	/**
	 * Reads OLDSID, which setSid writes next to SID and cleanSID leaves in place; the decrypted
	 * value is cached in tempsid, and a failure is printed and gives null.
	 */
	public String getOldSid() {
		String s = null;
		if (!TextUtils.isEmpty(tempsid)) {
			s = tempsid;
		} else {
			try {
				if (storage ==null)
					storage = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
				String mysid = storage.getString(OLDSID, null);
				if (mysid != null) {
					s = tempsid = decrypt(mysid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return s;
	}

	public String getOldNick() {
		String tempStr = storage.getString(OLDNICK, null);
		if (tempStr == null) {
			tempStr = "";
		}
		return tempStr;
	}

	/**
	 * Uses the memory copy when it is not empty, else decrypts the stored SID with a key taken
	 * from PhoneInfo.getImsi and caches it; a failure is printed and gives null, which login
	 * treats as no session.
	 */
	public String getSid() {
		String s = null;
		if (!TextUtils.isEmpty(sid)) {
			s = sid;
		} else {
			try {
				if (storage ==null)
					storage = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
				String mysid = storage.getString(SID, null);
				if (mysid != null) {
					// ISO-8859-1 maps every byte value 0 to 255 to one char and back, so Base64
					// text and cipher bytes round-trip without loss.
					byte[] srcBytes = DESede.decryptMode(PhoneInfo.getImsi(TaoApplication.context).getBytes(), 
							Base64.decodeBase64(mysid.getBytes("ISO-8859-1")));
					sid = new String(srcBytes,"ISO-8859-1");
					s = sid;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return s;
	}
	/**
	 * The memory copy is set even for null, but preferences are written only for a non-null sid,
	 * with the same ciphertext under SID and OLDSID.
	 */
	public void setSid(String mysid) {
		this.sid = mysid;
		if (mysid != null) {
			try {
				byte[] encoded = Base64.encodeBase64(DESede.encryptMode(
						PhoneInfo.getImsi(TaoApplication.context).getBytes(),mysid.getBytes("ISO-8859-1")));
				String encryptedSid = new String(encoded,"ISO-8859-1");
				SharedPreferences.Editor edit = storage.edit();
				edit.putString(SID, encryptedSid);
				edit.putString(OLDSID, encryptedSid);
				if(android.os.Build.VERSION.SDK_INT >= 9){
					edit.apply();
				}else{
					edit.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	public String getNick() {
		String tempStr = storage.getString(NICK, null);
		if (tempStr == null) {
			tempStr = "";
		}
		return tempStr;
	}
	/**
	 * NICK is the current nick; OLDNICK gets the same value and survives cleanSID for getOldNick.
	 */
	public void setNick(String nick) {
		SharedPreferences.Editor edit = storage.edit();
		edit.putString(NICK, nick);
		edit.putString(OLDNICK, nick);
		if(android.os.Build.VERSION.SDK_INT >= 9){
			edit.apply();
		}else{
			edit.commit();
		}
	}

	public String getUserName() {
		String tempStr = storage.getString(USERNAME, null);
		if (tempStr == null) {
			tempStr = "";
		}
		return tempStr;
	}

	public String getToken(){
		String tempStr = storage.getString(AUTO_LOGIN_STR, null);
		if (tempStr == null) {
			tempStr = "";
		}
		return tempStr;
	}

	/**
	 * Keeps the auto-login token that getToken returns; cleanAutoLogin removes it.
	 */
	public void setToken(String token) {
		SharedPreferences.Editor edit = storage.edit();
		edit.putString(AUTO_LOGIN_STR, token);
		if(android.os.Build.VERSION.SDK_INT >= 9){
			edit.apply();
		}else{
			edit.commit();
		}
	}

	/**
	 * Stored under the literal key userId; a missing, empty or undecryptable value gives null
	 * rather than an empty string.
	 */
	public String getUserId() {
		String s = null;
		String tempStr = storage.getString("userId", null);
		if (!TextUtils.isEmpty(tempStr)){
			TaoLog.Logd("Login", "getUserId tempStr = " + tempStr);
			try {
				byte[] srcBytes = DESede.decryptMode(PhoneInfo.getImsi(TaoApplication.context).getBytes(),
						Base64.decodeBase64(tempStr.getBytes("ISO-8859-1")));
				s = new String(srcBytes,"ISO-8859-1");
			} catch (Exception e) {
			}
		}
		return s;
	}
	/**
	 * A null id is put as null, which SharedPreferences treats as removing the key.
	 */
	public void setUserId(String userid) {
		if (userid != null) {
			try {
				byte[] encoded = Base64.encodeBase64(DESede.encryptMode(
						PhoneInfo.getImsi(TaoApplication.context).getBytes(),userid.getBytes("ISO-8859-1")));
				userid = new String(encoded,"ISO-8859-1");
			} catch (Exception e) {
			}
		}
		SharedPreferences.Editor edit = storage.edit();
		edit.putString("userId", userid);
		if(android.os.Build.VERSION.SDK_INT >= 9){
			edit.apply();
		}else{
			edit.commit();
		}
	}
	public void setUserName(String userName) {
		SharedPreferences.Editor edit = storage.edit();
		edit.putString(USERNAME, userName);
		if(android.os.Build.VERSION.SDK_INT >= 9){
			edit.apply();
		}else{
			edit.commit();
		}
	}

	public void closeUserLogin(){
		TaoLog.Logd("Login", "login closeUserLogin");
		this.userLogin = false;
	}

	public void openUserLogin(){
		TaoLog.Logd("Login", "login openUserLogin");
		this.userLogin = true;
	}

	private void userLogin(){
		TaoLog.Logv("Login", "login user login:");
		SessionHelper.showUserLogin(context);
	}

	/**
	 * closeLogin sets loging to true, closing the gate to new attempts, and openLogin reopens it.
	 */
	private void closeLogin(){
		this.loging = true;
	}

	private void openLogin(){
		this.loging = false;
	}

	/**
	 * Registers a listener without starting a login; a null handler is ignored.
	 */
	public void addLoadedListener(int swhat, Handler handler){
		if (handler != null)
			handerPool.put(swhat, handler);
	}

	public void deleteLoadedListener(int swhat){
		handerPool.remove(swhat);
	}

	/**
	 * Plain attempt with no throttle, started by login; its results reach handleMessage through
	 * handler.
	 */
	public void run() {
		SessionHelper.autoLogin(login,context,handler);
	}
	
	public void setAutoLoginSuccessTime(long nSuccessTime){
		mAutoLoginSuccessTime = nSuccessTime;
	}
	/**
	 * Throttled attempt started by autologin; it reads mAutoLoginSuccessTime, which only
	 * setAutoLoginSuccessTime changes.
	 */
	public class AutoLoginTask implements Runnable{
		public void run(){
			TaoLog.Logv("Login", "login auto run ");
			// Example: a success recorded at 100000 ms and a run at 120000 ms gives 20000 < 30000,
			// so the attempt is skipped; the initial 0 lets the first run through.
			if(System.currentTimeMillis()-mAutoLoginSuccessTime < AUTOLOGIN_MIN_FREQUENCY){
				Log.e("login", "login too frequently.This is Triggered by wapsession or client has wrong code");
				// Routes to the user login screen, or to failure when user login is closed,
				// through handleMessage.
				handler.sendEmptyMessage(NOTIFY_USERLOGIN);
				return;
			}
			SessionHelper.autoLogin(login,context,handler);
		}
	}

	/**
	 * Every message clears the in-progress flag first, whatever its code, so the next login call
	 * can start a new attempt.
	 */
	public boolean handleMessage(Message msg) {
		TaoLog.Logv("Login", "login NOTIFY msg:"+msg.what);
		openLogin();
		if (msg.what == NOTIFY_LOGINSUCESS) {
			String sid = (String)msg.obj;
			Enumeration<Handler> emu = handerPool.elements();
			TaoLog.Logi("Login", "handleMessage success!");
			while (emu.hasMoreElements()) {

				// A fresh Message for each handler is needed because one Message can be queued
				// only once.
				Message message = Message.obtain();
				message.what = NOTIFY_LOGINSUCESS;
				message.obj = sid;
				Handler hd = emu.nextElement();
				if (hd != null){
					hd.sendMessage(message);
					TaoLog.Logi("Login", "handleMessage emu.nextElement!"+hd);
				}
			}
			// TBS receives the stored nick, or - when none is stored.
			String usernick = getNick();
			if (usernick == null || usernick.length() == 0) {
				usernick = "-";
			}

			String userid = getUserId();
			if(userid != null && userid.length() == 0){
			}
			TBS.updateUserAccount(usernick);
			TaoLog.Logv("Login", "NOTIFY_LOGINSUCESS open login:"+loging);
		} else if (msg.what == NOTIFY_LOGINFAILED) {
			Enumeration<Handler> emu = handerPool.elements();
			while (emu.hasMoreElements()) {

				Message message = Message.obtain();
				message.what = NOTIFY_LOGINFAILED;
				Handler hd = emu.nextElement();
				if (hd != null){
					hd.sendMessage(message);
				}
			}
			TaoLog.Logv("Login", "NOTIFY_LOGINFAILED open login:"+loging);

		} else if (msg.what == NOTIFY_USERLOGIN) {
			if (userLogin){
				userLogin();
			}else{
				// Re-posted to itself so the failure branch notifies every queued handler.
				handler.sendEmptyMessage(NOTIFY_LOGINFAILED);
				TaoLog.Logv("Login", "NOTIFY_USERLOGIN open login:"+loging);
			}
		} else if (msg.what == NOTIFY_WEEDOUT) {
			// Clears the sid, web cookies and auto-login token before notifying, so no listener
			// reads the old session.
			cleanSID();
			cleanAutoLogin();
			Enumeration<Handler> emu = handerPool.elements();
			while (emu.hasMoreElements()) {
				Message message = Message.obtain();
				message.what = NOTIFY_WEEDOUT;
				Handler hd = emu.nextElement();
				if (hd != null){
					hd.sendMessage(message);
				}
			}
			
			TaoLog.Logv("Login", "NOTIFY_WEEDOUT open login:"+loging);
		} 
		else if (msg.what == NOTIFY_LOGIN_TIMEOUT) {
			if(userLogin){
				// The toast is shown only when user login is open; either way the timeout is
				// turned into a failure message.
				Constants.showToast(R.string.notice_loadfailed);
			}
			handler.sendEmptyMessage(NOTIFY_LOGINFAILED);
			TaoLog.Logv("Login", "NOTIFY_USERLOGIN open login:"+loging);
		}else if (msg.what == NOTIFY_SERVICE_BUSY) {
			Constants.showToast(R.string.server_busy);
		}

		// Kept outside the else-if chain; it clears state like NOTIFY_WEEDOUT but relays its own
		// code, so listeners can tell the two apart.
		if (msg.what == NOTIFY_WEEDOUT_WITHOUTUI) {
			cleanSID();
			cleanAutoLogin();
			Enumeration<Handler> emu = handerPool.elements();
			while (emu.hasMoreElements()) {
				
				Message message = Message.obtain();
				message.what = NOTIFY_WEEDOUT_WITHOUTUI;
				Handler hd = emu.nextElement();
				if (hd != null){
					hd.sendMessage(message);
				}
			}
				
			TaoLog.Logv("Login", "NOTIFY_WEEDOUT open login:"+loging);

			return false;
		}
		// Under the Handler.Callback contract, returning false lets the handler's own
		// handleMessage see the message too.
		return false;
	}

	/**
	 * A non-null array injects each cookie; null erases the cookies injected before. The work runs
	 * through TaoApplication.runOnUiThread.
	 */
	public void injectCookie(final String [] cookies){
		TaoApplication.runOnUiThread(new CookieInjector(cookies));

	}

	class CookieInjector implements Runnable{
		private String[] cookies;
		public CookieInjector(String[] cookies){
			this.cookies = cookies;
		}
		public void run() {

			if(cookies != null){
				CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
				TaoLog.Logd("Login", "injectCookie cookies != null");
				for (String cookie : cookies) {
					TaoLog.Logd("Login", "before cookie: " + cookie);
					// The URL is read before adjustCookie runs, and the store keeps the adjusted
					// text for that URL.
					Cookie cook = CookieUtils.parseCookie(cookie);
					String url = CookieUtils.getUrl(cook);
					CookieUtils.adjustCookie(cook);
					String adjustcookie = cook.toString();
					TaoLog.Logd("Login", "after cookie: " + adjustcookie);
					CookieManager.getInstance().setCookie(url, cook.toString());
					// Remembered so a later null injection can overwrite it.
					if (minjectCookie!=null)
						minjectCookie.add(cook);
				}
				cookieSyncManager.sync();
			}else{
				CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
				// Nothing was remembered, or destroy has already nulled the list, so there is
				// nothing to erase.
				if (minjectCookie == null || minjectCookie.isEmpty()) 
					return;
				// overwrite every injected cookie so the session is cleared from the web view
				for(int location = 0 ; location<minjectCookie.size();location++){
					Cookie cook = minjectCookie.get(location);
					cook.value = "null";
					String url = CookieUtils.getUrl(cook);
					CookieUtils.adjustCookie(cook);
					CookieManager.getInstance().setCookie(url, cook.toString());
				}
				TaoLog.Logd("Login", "injectCookie cookies is null");
				// Cleared so a second null injection does not overwrite the same cookies again.
				minjectCookie.clear();
				cookieSyncManager.sync();
			}
		}
	}

	/**
	 * Relays the user-login result to every queued handler and reopens the gate; codes other than
	 * 0, 1 and -1 send nothing and leave loging set.
	 */
	public void userLoginCB(int isSucess,String sid,String[] cookies,String ssoToken,String userName){

		if(isSucess == NOTIFY_LOGINFAILED){
			Enumeration<Handler> emu = handerPool.elements();
			while (emu.hasMoreElements()) {
				Handler hd = emu.nextElement();
				if (hd != null){
					hd.sendEmptyMessage(NOTIFY_LOGINFAILED);
				}
			}
			TaoLog.Logv("Login", "userLoginCB LOGINFAILED open login:"+loging);
			openLogin();
		}else if(isSucess == NOTIFY_LOGINSUCESS){
			Enumeration<Handler> emu = handerPool.elements();
			while (emu.hasMoreElements()) {
				Message msg = Message.obtain();
				msg.what = NOTIFY_LOGINSUCESS;
				msg.obj = sid;
				Handler hd = emu.nextElement();
				if (hd != null){
					hd.sendMessage(msg);
				}
			}
			TaoLog.Logv("Login", "userLoginCB LOGINSUCESS open login:"+loging);
			openLogin();
		}else if(isSucess == NOTIFY_LOGINCANCEL){
			Enumeration<Handler> emu = handerPool.elements();
			while (emu.hasMoreElements()) {
				Handler hd = emu.nextElement();
				if (hd != null){
					hd.sendEmptyMessage(NOTIFY_LOGINCANCEL);
				}
			}
			TaoLog.Logv("Login", "userLoginCB LOGINCANCEL open login:"+loging);
			openLogin();
		}
	}
	/**
	 * Same encryption as setSid but with no old copy; a failure is swallowed, leaving only the
	 * memory value.
	 */
	public void setEcode(String myecode) {
		this.ecode = myecode;
		if (myecode != null) {
			try {
				byte[] encoded = Base64.encodeBase64(DESede.encryptMode(
						PhoneInfo.getImsi(TaoApplication.context).getBytes(),
						myecode.getBytes("ISO-8859-1")));
				String encryptedEcode = new String(encoded,"ISO-8859-1");
				SharedPreferences.Editor edit = storage.edit();
				edit.putString(ECODE, encryptedEcode);
				if(android.os.Build.VERSION.SDK_INT >= 9){
					edit.apply();
				}else{
					edit.commit();
				}
			} catch (Exception e) {

			}
		}

	}
	/**
	 * Mirrors getSid for ECODE but fails silently, returning null.
	 */
	public String getEcode() {
		String s = null;
		if (!TextUtils.isEmpty(ecode)) {
			s = ecode;
		} else {
			String e_code = storage.getString(ECODE, null);
			if (e_code != null) {
				try {
					byte[] srcBytes = DESede.decryptMode(PhoneInfo.getImsi(TaoApplication.context).getBytes(),
							Base64.decodeBase64(e_code.getBytes("ISO-8859-1")));
					ecode = new String(srcBytes,"ISO-8859-1");
					s = ecode;
				} catch (Exception e) {

				}
			}
		}
		return s;

	}

	/**
	 * Uses the same cipher and key as the stored fields; empty input or an encoding failure gives
	 * an empty string.
	 */
	public String encode(String code){
		String s = "";
		if(StringUtils.isEmpty(code)){
			return s;
		}

		try {
			byte[] srcBytes = Base64.encodeBase64(DESede.encryptMode(
					PhoneInfo.getImsi(TaoApplication.context).getBytes(),code.getBytes("ISO-8859-1")));
			return new String(srcBytes,"ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
		}


		return s;
	}

	/**
	 * Inverse of encode; it returns null for empty input or when either catch fires, and any other
	 * exception reaches the caller.
	 */
	public String decrypt(String code){
		if(StringUtils.isEmpty(code)){
			return null;
		}

		try {
			byte[] srcBytes = DESede.decryptMode(PhoneInfo.getImsi(TaoApplication.context).getBytes(),
					Base64.decodeBase64(code.getBytes("ISO-8859-1")));
			return new String(srcBytes,"ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
		}catch(NullPointerException ex){
			ex.printStackTrace();
		}
		return null;
	}

}
