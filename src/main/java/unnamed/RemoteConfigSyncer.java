/*
 * Keeps a process-wide SwitchConfig that is loaded from the "CONFIG" preferences and refreshed
 * from the server. The constructor fills the cache from preferences. run fetches the remote config
 * through ConfigConnectHelper, writes any result back to preferences, replaces the cache and then
 * signals the handler. The fetch in run is a synchronous network request, so run belongs on a
 * background thread.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.util.SafeHandler;
import android.taobao.util.TaoLog;

import com.taobao.ecoupon.config.ConfigKey;
import com.taobao.tao.TaoApplication;
import com.taobao.tao.util.StringParseUtil;

import java.lang.reflect.Field;

/** 服务器开关配置读取 */
public class RemoteConfigSyncer implements Runnable {
	
	private Handler handler;
	private int message;
	private Context context;
	
	/**
	 * volatile so a config swapped in by run is seen by other threads calling getConfig.
	 */
	private static volatile SwitchConfig cachedConfig = null;
	
	/**
	 * 构造函数
	 * @param handler 读取完成后，通知上层数据
	 * @param message : handler回调标识
	 */
	public RemoteConfigSyncer(Context context, Handler handler, int message) {
		this.context = context;
		this.handler = handler;
		this.message = message;
		// Each construction reloads the cache from preferences, replacing whatever was cached.
		cachedConfig = loadFromPrefs(context);
	}
	
	@Override
	public void run() {
		if(shouldLoad()){
			SwitchConfig config = (SwitchConfig)ApiRequestMgr.getInstance().syncConnect(new ConfigConnectHelper(), null);
			// A failed fetch keeps the cached config and the stored preferences; the handler is
			// notified either way.
			if (config != null) {
				saveToPrefs(config, this.context);
				cachedConfig = config;
				
			}
			if(handler !=null){
			handler.sendEmptyMessage(message);
			}
		}
	}

	/**
	 * Returns true unconditionally, so every run fetches.
	 */
	public static boolean shouldLoad(){
		return true;
	}
	
	/**
	 * 将配置信息写入共享中
	 */
	public static void saveToPrefs(SwitchConfig config, Context context) {
		if (config == null)
			return;
		SharedPreferences sharedPreferences = context.getSharedPreferences("CONFIG",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		Field[] fields = SwitchConfig.class.getFields();
		if (fields == null){
			return;
		}
		for (int i = 0; i < fields.length; ++i) {
			Field field = fields[i];
			// Each field is stored under its ConfigKey key, the same key loadFromPrefs reads back.
			ConfigKey key = field.getAnnotation(ConfigKey.class);
			String mKey = key.key();
			Class<?> type = field.getType();
			try {
				if (type == int.class || type == Integer.class
						|| type == short.class || type == Short.class
						|| type == char.class || type == Character.class
						|| type == byte.class || type == Byte.class) {
					int value = field.getInt(config);
					editor.putInt(mKey, value);
				} else if (type == long.class || type == Long.class) {
					long value = field.getLong(config);
					editor.putLong(mKey, value);
				} else if (type == float.class || type == Float.class
						|| type == double.class || type == Double.class) {
					double value = field.getDouble(config);
					// Stored as float because SharedPreferences has no double type.
					editor.putFloat(mKey, (float)value);
				} else if (type == boolean.class || type == Boolean.class) {
					boolean value = field.getBoolean(config);
					editor.putBoolean(mKey, value);
				} else if (type == String.class) {
					String value = (String) field.get(config);
					editor.putString(mKey, value);
				} else {
					TaoLog.Logw("ConfigReader", "未知类型: " + type + ", " + mKey);
				}
			} catch (Exception e) {
			}
		}
		//日志上传开关单独做
		if (config.exceptUploadPercent  != null) {
			// The upload percentage is parsed from its string and applied to SafeHandler at once,
			// before the editor is committed.
			int p = StringParseUtil.parseInt(config.exceptUploadPercent);
				SafeHandler.setExceptionUpLoadPercent(p);
		}
		// commit writes synchronously and blocks until the preferences are saved.
		editor.commit();
	}
	
	/**
	 * 当前最新配置
	 */
	public static SwitchConfig getConfig() {
		// Loads lazily from preferences with the application context when no syncer has filled the
		// cache yet.
		if(cachedConfig == null){
			cachedConfig = loadFromPrefs(TaoApplication.context);
		}
		return cachedConfig;
		
		
	}
	/**
	 * 读取配置信息
	 */
	private static SwitchConfig loadFromPrefs(Context context) {
		SwitchConfig config = new SwitchConfig();
		// A null context yields a config holding only the field defaults.
		if (context == null)
			return config;
		SharedPreferences sharedPref = context.getSharedPreferences(
				"CONFIG", Context.MODE_PRIVATE);

		Field[] fields = SwitchConfig.class.getFields();
		if (fields == null)
			return config;
		for (int i = 0; i < fields.length; ++i) {
			Field field = fields[i];
			ConfigConnectHelper.applyPrefField(config, field, sharedPref);
		}
		return config;
	}

}
