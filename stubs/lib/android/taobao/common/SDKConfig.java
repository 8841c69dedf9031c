// Stand-in for the Taobao SDK's SDKConfig: the SDK-wide settings (base URL, app key and secret,
// TTID, context, ecode provider, save dir, DNS expiry), set through chained setters.
package android.taobao.common;

import android.content.Context;
import android.taobao.common.i.IEcodeProvider;

public class SDKConfig {
	private static final SDKConfig sInstance = new SDKConfig();

	private volatile String mBaseUrl;
	private volatile String mAppkey;
	private volatile String mAppSecret;
	private volatile String mTTID;
	private volatile Context mContext;
	private volatile IEcodeProvider mEcodeProvider;
	private volatile String mSaveFileRootDir;
	private volatile String mDnsExpireInterval;

	private SDKConfig() {
	}

	public static SDKConfig getInstance() {
		return sInstance;
	}

	public SDKConfig setGlobalBaseUrl(String baseUrl) {
		mBaseUrl = baseUrl;
		return this;
	}

	public String getGlobalBaseUrl() {
		return mBaseUrl;
	}

	public SDKConfig setGlobalAppkey(String appkey) {
		mAppkey = appkey;
		return this;
	}

	public String getGlobalAppkey() {
		return mAppkey;
	}

	public SDKConfig setGlobalAppSecret(String appSecret) {
		mAppSecret = appSecret;
		return this;
	}

	public String getGlobalAppSecret() {
		return mAppSecret;
	}

	public SDKConfig setGlobalTTID(String ttid) {
		mTTID = ttid;
		return this;
	}

	public String getGlobalTTID() {
		return mTTID;
	}

	public SDKConfig setGlobalContext(Context context) {
		mContext = context;
		return this;
	}

	public Context getGlobalContext() {
		return mContext;
	}

	public SDKConfig setGlobalIEcodeProvider(IEcodeProvider provider) {
		mEcodeProvider = provider;
		return this;
	}

	public IEcodeProvider getGlobalIEcodeProvider() {
		return mEcodeProvider;
	}

	public SDKConfig setGlobalSaveFileRootDir(String dir) {
		mSaveFileRootDir = dir;
		return this;
	}

	public String getGlobalSaveFileRootDir() {
		return mSaveFileRootDir;
	}

	/** Seconds a DNS answer is kept, as text. */
	public SDKConfig setDnsExpireInterval(String seconds) {
		mDnsExpireInterval = seconds;
		return this;
	}

	public String getDnsExpireInterval() {
		return mDnsExpireInterval;
	}
}
