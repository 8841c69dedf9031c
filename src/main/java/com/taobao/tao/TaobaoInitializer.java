/*
 * Runs the app's startup steps as annotated methods of one PanguInitializers subclass, and each
 * step writes shared static state in TaoApplication, Constants, SDKConfig or a library singleton.
 * The TTID built into the package is checked and stored first. SDK setup runs on its own thread
 * and fills in the API base URLs and request signers, so initHybridCache calls TaoSDK.waitInit
 * before it reads those URLs. Screen metrics go into Constants and are later passed to the image
 * quality strategy, and a limit based on device memory sizes the image pool. Helpers read and
 * write the TTID in preferences and in a DESede-encrypted, Base64 file on external storage keyed
 * by the IMEI.
 */
package com.taobao.tao;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.SystemClock;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.apirequest.CombineApiProxy;
import android.taobao.apirequest.IConnTypeSelector;
import android.taobao.apirequest.TaoApiRequest;
import android.taobao.apirequest.X509TrustManagerStrategy;
import android.taobao.apirequest.top.TopApiRequest;
import android.taobao.common.SDKConfig;
import android.taobao.common.TaoSDK;
import android.taobao.common.i.ISign;
import android.taobao.deviceid.DeviceIDManager;
import android.taobao.filecache.FileAccesser;
import android.taobao.util.Base64;
import android.taobao.util.DESede;
import android.taobao.util.NetWork;
import android.taobao.util.PhoneInfo;
import android.taobao.util.SafeHandler;
import android.taobao.util.TaoLog;
import android.taobao.windvane.HybridPlugin;
import android.taobao.windvane.cache.CacheManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.taobao.android.lifecycle.PanguInitializers;
import com.taobao.statistic.TBS;
import com.taobao.tao.imagepool.IImageQualityStrategy;
import com.taobao.tao.imagepool.ImagePool;
import com.taobao.tao.util.BuiltConfig;
import com.taobao.tao.util.Constants;
import com.taobao.tao.util.EcodeProvider;
import com.taobao.tao.util.ReflectMethod;
import com.taobao.tao.util.StringParseUtil;
import com.taobao.tao.util.TBImageQuailtyStrategy;
import com.taobao.tao.util.TaoHelper;
import com.taobao.tao.util.TaoX509TrustManager;
import com.yunos.dd.R;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.Date;
import java.util.regex.Pattern;

import unnamed.RemoteConfigSyncer;
import unnamed.ApnUriProvider;

/**
 * Taobao app initiation class, all the Taobao specific initiation code is put
 * here.
 */
public class TaobaoInitializer extends PanguInitializers {
	private static final String TAG = "TaobaoInitializer";

	// Instance of the initializer
	private static TaobaoInitializer initializer;

	/**
	 * Initializer's private constructor. This is to prevent other classes to
	 * instantiate this class.
	 */
	private TaobaoInitializer() {
	}

	/**
	 * Class's instance retrieval method.
	 */
	public static synchronized TaobaoInitializer instance() {
		// Lazy singleton; the method is synchronized, so two threads calling it at the same time
		// still get one shared instance.
		if (initializer == null)
			initializer = new TaobaoInitializer();
		return initializer;
	}

	@PanguInitializers.Global
	@Priority(1)
	public void initTaoLog() {
		// Turns off TaoLog output and SafeHandler debug mode for this build.
		TaoLog.setLogSwitcher(false);
		SafeHandler.setDebugMode(false);
	}

    @Global
    @Priority(1)
    public void initTTID() {
        // getTTIDPackage never returns null; it falls back to "100000" when the build config has
        // no value.
        String ttid = getTTIDPackage();

        // Empty values, and values with any character other than letters, digits, '@', '_' or '.',
        // are replaced by the default.
        if (isTTIDInvalid(ttid)) {
            TaoLog.Loge(TAG, "can not get ttid from apk");
            ttid = "100000";
        }

        TaoLog.Logd(TAG, "orgin ttid is " + ttid);
        TaoApplication.sTTIDSTR = ttid;
        // sTTIDSTR keeps the whole value, while sTTID gets only the text before the first '@'; for
        // example "123@ab_c" gives sTTID "123".
        String[] tmp = ttid.split("@");
        TaoApplication.sTTID = tmp[0];

    }
    
    @Global
	@Priority(1)
	public void initTaoSdk() {
		// The SDK work runs on a named background thread, so this step returns at once; code that
		// needs apiBaseUrl or SDK state must wait with TaoSDK.waitInit, as initHybridCache does.
		new Thread(new Runnable() {
			public void run() {
				_initTaoSdk();
			}
		}, "initTaoSdk").start();
	}

	private void _initTaoSdk() {
		System.currentTimeMillis();

		// Base URLs come from string resources and are stored as TaoApplication statics for
		// request code to read.
		TaoApplication.apiSecureBaseUrl = getApplication().getResources().getString(R.string.api3_base_secure_url);
		TaoApplication.apiBaseUrl = getApplication().getResources().getString(R.string.api3_base_url);
		TaoApplication.apiBaseUrl2 = getApplication().getResources().getString(R.string.api_base_url);
		CombineApiProxy.setDefaultUrl(getApplication().getResources().getString(R.string.bigpipe_url));

		String dnsExpire = "86400";

		// SecurityManager is set up before the two signers below are registered, because both
		// signers call its getSign.
		android.taobao.apirequest.SecurityManager.getInstance().init(getApplication());
		SDKConfig.getInstance().setGlobalTTID(getTTID())
				.setGlobalIEcodeProvider(new EcodeProvider(getApplication()))
				.setGlobalSaveFileRootDir(Constants.SAVE_FILE_ROOT_DIR)
				.setGlobalAppSecret(Constants.getAppsecret()).setDnsExpireInterval(dnsExpire);

		// The SDK starts with the API base URL that was just read, so that URL must be set before
		// this call.
		TaoSDK.initWithoutSecurity(getApplication(), TaoApplication.apiBaseUrl, Constants.appkey);
		// Plain API requests are signed with index 0; TOP requests below use index 1. Both use the
		// same appkey.
		TaoApiRequest.setISign(new ISign() {
			public String getSign(AbstractMap<String, String> params) {
				String sign = android.taobao.apirequest.SecurityManager.getInstance().getSign(0,
						params, Constants.appkey);
				return sign;
			}
		});
		TopApiRequest.setISign(new ISign() {
			public String getSign(AbstractMap<String, String> params) {
				String sign = android.taobao.apirequest.SecurityManager.getInstance().getSign(1, params,
						Constants.appkey);
				return sign;
			}
		});
		// Requests the device ID for the appkey through the application context; the returned
		// value is not kept.
		DeviceIDManager.getInstance().getDeviceID(TaoApplication.context,
				Constants.appkey);

		ApiRequestMgr.getInstance().onSpdyLibLoad(true);

		ApiRequestMgr.getInstance().setConnSelector(new IConnTypeSelector() {

			@Override
			public int onDecideConnType(String url, Object context) {
				if (url != null && url.contains("cdn")) {
					return 1;
				} else {
					return 0;
				}
			}

		});
	}

	@Delayed
	public void initSaveStartDay(){
		Constants.saveStartDay();
	}

	@Delayed
	public void initExceptionUploadRate() {
		// If reading or parsing the remote config throws, the exception is printed and the upload
		// percent is left unchanged.
		try {
			String perString  = RemoteConfigSyncer.getConfig().exceptUploadPercent;
			int percent = StringParseUtil.parseInt(perString);
			SafeHandler.setExceptionUpLoadPercent(percent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Priority(1)
	public void initScreenConfig() {
		TaoLog.Logd(TAG, "initScreenConfig");
		DisplayMetrics metrics = getApplication().getResources().getDisplayMetrics();
		// On the device whose Build.DEVICE is "mx2", 96 px is taken off the stored screen height.
		if (Build.DEVICE.equalsIgnoreCase("mx2")) {
			Constants.SCREEN_HEIGHT_OFFSET = 2 * 48;
		}

		Configuration config = getApplication().getResources().getConfiguration();

		if (Build.DEVICE.equalsIgnoreCase("mx2")){
			Constants.SCREEN_HEIGHT_OFFSET = 2 * 48;
		}

		// In landscape the metrics are swapped, so the stored values always describe portrait. For
		// example, 1280x720 metrics in landscape give screen_width 720, half_screen_width 360,
		// screen_widthmul2 1440 and screen_height 1280 minus the offset.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// landscape: width and height are swapped
			Constants.half_screen_width = metrics.heightPixels / 2;
			Constants.screen_density = metrics.density;
			Constants.screen_width = metrics.heightPixels;
			Constants.screen_height = metrics.widthPixels - Constants.SCREEN_HEIGHT_OFFSET;
			Constants.screen_widthmul2 = Constants.screen_width * 2;

			TaoLog.Logd(TAG,"config width:" + Constants.screen_width + " height:" + Constants.screen_height);


		} else {
			Constants.half_screen_width = metrics.widthPixels / 2;
			Constants.screen_density = metrics.density;
			Constants.screen_width = metrics.widthPixels;
			Constants.screen_height = metrics.heightPixels - Constants.SCREEN_HEIGHT_OFFSET;
			Constants.screen_widthmul2 = Constants.screen_width * 2;
			TaoLog.Logd(TAG,"config width:" + Constants.screen_width + " height:" + Constants.screen_height);
		}
	}

	@Priority(2)
	public void initImagePool() {
		// Image pool setup is skipped only while external storage is in the MEDIA_CHECKING state;
		// every other state goes ahead.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_CHECKING)) {
			ImagePool.instance().Init(
					getApplication(),
					"anclient",
					".*taobao.*|.*cdn.*");
			// initImageConfig reads Constants.screen_width, so initScreenConfig must already have
			// run, or the strategy gets whatever value the field holds.
			initImageConfig();
		}
	}

	public void initImageConfig() {
		// The strategy combines screen width with the remote config's 2G and WiFi quality values,
		// image suffixes and exception cases.
		IImageQualityStrategy strategy = new TBImageQuailtyStrategy(
				getApplication(),
				Constants.screen_width,
				RemoteConfigSyncer.getConfig().imageQuality2g,
				RemoteConfigSyncer.getConfig().imageQualityWifi,
				RemoteConfigSyncer.getConfig().imgSuffixes,
				RemoteConfigSyncer.getConfig().imgExceptCase,
				false);

		strategy.setStrategyMode(1);
		ImagePool.instance().setImageQualityStrategy(strategy);
	}

	@Priority(6)
	public void initReflectMethod(){
		ReflectMethod.init();
	}

	@Async
	public void initNetworkWap() {
		TaoLog.Logd(TAG,"initNetworkWap");
		// A build config flag chooses whether WAP support uses an ApnUriProvider or the default
		// NetWork lookup.
		if (BuiltConfig.getBoolean(R.string.useJinLiApnUriGetter)) {
			ApnUriProvider jlUriGetter = new ApnUriProvider();
			NetWork.supportWap(TaoApplication.context, jlUriGetter);
		} else {
			NetWork.supportWap(TaoApplication.context);
		}

		// Network permission is granted only after WAP support has been set up.
		TaoApplication.netPermit();
	}

	@Delayed
	public void initPlugAppUpdate() {
		TaoLog.Logd(TAG,"initPlugAppUpdate");
	}

	@Delayed
	public void initHybridCache() {
		// apiBaseUrl is set by the initTaoSdk thread.
		TaoSDK.waitInit();
		// The environment mode depends on the base URL: "waptest" gives 2 and "wapa" gives 1; any
		// other URL leaves the mode unchanged.
		if (TaoApplication.apiBaseUrl.contains("waptest")) {
			HybridPlugin.setEnvMode(2);
		} else if (TaoApplication.apiBaseUrl.contains("wapa")) {
			HybridPlugin.setEnvMode(1);
		}

		SDKConfig config = SDKConfig.getInstance();
		HybridPlugin.init(TaoApplication.context, config.getGlobalSaveFileRootDir(),
				CacheManager.Mode.MODE_NONE, "yyz.zip");

		HybridPlugin.initParameter(PhoneInfo.getImei(TaoApplication.context),
				PhoneInfo.getImsi(TaoApplication.context), config.getGlobalAppkey(),
				config.getGlobalTTID());
	}

	@Async
	public void initImagePoolMem() {
		TaoLog.Logd(TAG,"initImagePoolMem");
		long t = System.currentTimeMillis();
		final long maxMemory = Runtime.getRuntime().maxMemory();
		final long nativeSize = Debug.getNativeHeapSize();
		long memclass = 0;
		ActivityManager am = (ActivityManager) TaoApplication.context
				.getSystemService(Context.ACTIVITY_SERVICE);

		if (am != null) {
			// memclass is in megabytes and is converted to bytes; if there is no ActivityManager
			// it stays 0.
			memclass = am.getMemoryClass() * 1024 * 1024;
		}
		final int rate;
		// The budget is the smaller of memclass and the VM maximum heap. Above 32 MB a quarter of
		// it is used, otherwise a sixteenth. For example, 64 MB gives 16 MB, which is then capped
		// to 10 MB, while 24 MB gives 1.5 MB, which is raised to 2 MB.
		long properMemory = memclass < maxMemory ? memclass : maxMemory;
		if (properMemory > 32 * 1024 * 1024) {
			rate = 4;
		} else {
			rate = 16;
		}
		int imagePoolLimit = (int) (properMemory / rate);

		final int MIN_SIZE = 1024 * 1024 * 2;
		// The limit is kept between 2 MB and 10 MB, so a memclass of 0 still yields 2 MB.
		if (imagePoolLimit < MIN_SIZE)
			imagePoolLimit = MIN_SIZE;

		final int MAX_SIZE = 10 * 1024 * 1024;
		if (imagePoolLimit > MAX_SIZE)
			imagePoolLimit = MAX_SIZE;

		ImagePool.instance().setMaxMemory(imagePoolLimit);
		TaoLog.Logi(TAG,"setImagePoolSize:" + imagePoolLimit);
		TaoLog.Logi(TAG,"The max vm mem is " + maxMemory
				+ ",and native mem is " + nativeSize + ", memclass is"
				+ memclass);

		// Sends the same memory figures as a TBS event under EventID_MAX_MEMORY.
		TBS.Ext.commitEvent("Memory trace", Constants.EventID_MAX_MEMORY,
				"The max vm mem is " + maxMemory + ",and native mem is "
						+ nativeSize + ", memclass is" + memclass);
		TaoLog.Logi(TAG,"!!! memory init time:" + (System.currentTimeMillis() - t));
	}

	@Delayed
	public void initHTTPSVerifyRelate() {
		try {
			// Only the exact string "true" installs TaoX509TrustManager; any other value sets the
			// trust manager to null. An exception is printed and leaves the current setting as it
			// is.
			final boolean bHttpsv = "true".equals(RemoteConfigSyncer.getConfig().httpsVerify);
			if (bHttpsv) {
				X509TrustManagerStrategy
						.setX509TrustManager(new TaoX509TrustManager());
			} else {
				X509TrustManagerStrategy.setX509TrustManager(null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onInitializerException(Method method, Exception e) {
		// Exceptions thrown by any initializer method end up here and are only logged at debug
		// level, so startup carries on.
		TaoLog.Logd("Coord", e.toString());
	}

	/**
	 * 更新服务器时间和本地时间的信息
	 * 
	 * @param serverBaseTime
	 */
	public static void updateTimeInfo(long serverBaseTime) {
		// Stores the server time together with the elapsedRealtime reading taken at the same
		// moment, so later code can work out how much time has passed since the server time was
		// received.
		TaoApplication.mServerBaseTime = serverBaseTime;
		TaoApplication.mLocalTime = SystemClock.elapsedRealtime();
		TaoLog.Logd("TAG",
				"update time info--server time:" + new Date(TaoApplication.mServerBaseTime)
						+ " localTime(ns):" + TaoApplication.mLocalTime);
	}



	/**
	 * 
	 * save TTID to Preference and external storage
	 * 
	 * @param ttid
	 */
	private void saveTTID(String ttid) {
		// Writes to preferences first, then to external storage.
		saveTTIDPreference(ttid);
		saveTTIDExternal(ttid);
	}

	private void saveTTIDPreference(String ttid) {
		SharedPreferences storage = getApplication().getSharedPreferences(
				"TTID", Context.MODE_PRIVATE);
		if (storage == null) {
			TaoLog.Loge(TAG, "getSharedPreferences error");
			return;
		}
		SharedPreferences.Editor edit = storage.edit();

		if (edit == null) {
			TaoLog.Loge(TAG, "getSharedPreferences error");
			return;
		}
		edit.putString("ttid", ttid);
		// commit writes synchronously, so the value is on disk when this method returns.
		edit.commit();
	}

	private void saveTTIDExternal(String ttid) {
		String fileName = getTTIDSaveFileName();
		if (TextUtils.isEmpty(fileName))
			return;
		File ttidFile = new File(fileName);
		// The file is written only if it does not exist yet, so a TTID that was saved earlier is
		// never overwritten.
		if (!ttidFile.exists()) {
			try {
				// The IMEI bytes are the DESede key and the TTID's ISO-8859-1 bytes are the
				// plaintext. The ciphertext is Base64-encoded before it is written, and any
				// failure is only logged.
				byte[] td = DESede.encryptMode(PhoneInfo.getImei(
						getApplication()).getBytes(), ttid.getBytes("ISO-8859-1"));
				byte[] data = Base64.encodeBase64(td);
				FileAccesser.write(fileName, ByteBuffer.wrap(data));
			} catch (Exception e) {
				TaoLog.Loge(TAG, "save ttid to external failed");
			}
		}
	}

	public static String getTTID() {
		return TaoApplication.getTTID();
	}

	public static String getVersion() {
		return TaoHelper.getVersionName();
	}
	
	private String getTTIDPreference() {
		SharedPreferences storage = getApplication().getSharedPreferences(
				"TTID", Context.MODE_PRIVATE);
		// Returns null when no "ttid" entry has been saved.
		if (storage != null)
			return storage.getString("ttid", null);
		return null;
	}

	private String getTTIDExternal() {
		String ttid = null;
		String fileName = getTTIDSaveFileName();
		if (TextUtils.isEmpty(fileName))
			return null;
		File ttidFile = new File(fileName);
		// Reverses saveTTIDExternal: the file is read, Base64-decoded, then decrypted with the
		// IMEI key.
		if (ttidFile.exists()) {
			try {
				byte[] ttidBytes = FileAccesser.read(fileName);
				if (ttidBytes == null)
					return null;

				byte ttidTDEncryBytes[] = Base64.decodeBase64(ttidBytes);
				byte decryptedBytes[] = DESede.decryptMode(PhoneInfo.getImei(
						getApplication()).getBytes(), ttidTDEncryBytes);

				ttid = new String(decryptedBytes);
			} catch (Exception e) {
				// If reading or decrypting fails, the file is deleted and null is returned, which
				// lets a later save write it again.
				ttidFile.delete();
			}
		}
		return ttid;
	}

	private String getTTIDFromSystem() {
		String ttid = null;

		// Looks for a system app whose lowercase name contains "taobao" and takes the third
		// '_'-separated field. For example, "Taobao_v1_600123" yields "600123".
		File file = new File("system/app");
		if (file != null && file.isDirectory()) {
			String[] apkList = file.list();
			for (String apkName : apkList) {
				TaoLog.Logi(TAG, apkName);
				if (apkName.toLowerCase().indexOf("taobao") >= 0) {
					String[] strings = apkName.split("_");
					// A matching name with fewer than three fields, or with a non-numeric third
					// field, ends the whole scan with null.
					if (strings.length < 3)
						return null;
					ttid = strings[2];
					TaoLog.Logi(TAG, apkName + ", find taobao, ttid="
							+ ttid);
					int intTtid = 0;
					try {
						intTtid = Integer.valueOf(ttid);
					} catch (Exception e) {
						TaoLog.Logi(TAG, "read taobao ttid error from system");
						return null;
					}
					// A numeric field is accepted only if it has six characters and is at least
					// 600000; otherwise the scan moves on to the next entry.
					if (intTtid >= 600000 && ttid.length() == 6)
						return ttid;
				}
			}
		}
		return null;
	}

	private static String getTTIDSaveFileName() {
		File sd_dir = Environment.getExternalStorageDirectory();
		if (sd_dir == null)
			return null;

		// Both the read and write helpers use this fixed path under the external storage root.
		return sd_dir.getAbsolutePath() + "/.deviceidInfo/ddtid.dat";
	}

    /**
     * 初步验证TTID合法性 ： 不完全匹配
     * 
     * @param ttid
     * @return
     */
    private static boolean isTTIDInvalid(String ttid) {
        if (!TextUtils.isEmpty(ttid)) {
            Pattern p = Pattern.compile("^[A-Za-z0-9@_.]+$");
            return !p.matcher(ttid).matches();
        }

        return true;
    }

    public static String getTTIDPackage() {
        String ttid = BuiltConfig.getString(R.string.ttid);
        if (ttid == null) {
            ttid = "100000";
        }
        return ttid;
    }
}
