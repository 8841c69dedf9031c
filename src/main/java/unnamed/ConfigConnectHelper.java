/*
 * Requests the remote switch configuration and maps the response's "data" object onto a new
 * SwitchConfig. Each public SwitchConfig field annotated with ConfigKey is filled by
 * applyJsonField, which reads the annotated key and falls back to the field's current value.
 * applyPrefField does the same from SharedPreferences and is used by RemoteConfigSyncer when
 * loading the stored config.
 */
package unnamed;

import android.content.SharedPreferences;
import android.taobao.apirequest.ConnectorHelper;
import android.taobao.apirequest.TaoApiRequest;
import android.taobao.common.TaoSDK;
import android.taobao.util.TaoLog;

import com.taobao.ecoupon.config.ConfigKey;
import com.taobao.tao.TaoApplication;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * Fetches the switch config and copies the keys found into a SwitchConfig. Keys that are absent keep
 * their current value.
 */
public class ConfigConnectHelper implements ConnectorHelper {

	/**
	 * 组装请求url
	 */
	@Override
	public String getApiUrl() {
		// apiBaseUrl is set by TaobaoInitializer's initTaoSdk thread.
		TaoSDK.waitInit();
		// Calls version 1.0 of the switcher API, with the app version suffixed by "@android" and
		// the ttid as data parameters.
		TaoApiRequest request = new TaoApiRequest();
		request.addParams("v", "1.0");
		request.addParams("api", "mtop.dd.client.switcher");
		request.addDataParam("versionid",TaoApplication.getVersion()+"@android");
		request.addDataParam("ttid", TaoApplication.getTTID() );
		String url = request.generalRequestUrl(TaoApplication.apiBaseUrl);
		TaoLog.Logd("ConfigHelper", "url=" + url);
		return url;
	}

	@Override
	public Object syncPaser(byte[] response) {
		SwitchConfig result = null;
		// A null or empty body returns null, which RemoteConfigSyncer treats as no new config.
		if (response == null || response.length <= 0) {
			return result;
		}
		// A fresh SwitchConfig starts at its field defaults, so keys missing from the response end
		// up at those defaults, not at previously cached values.
		result = new SwitchConfig();
		try {
			String responseString = new String(response, "UTF-8");
			TaoLog.Logd("ConfigReader", "get Config ");
			JSONObject jData = new JSONObject(responseString);
			// A missing or non-object "data" returns null, as does any exception thrown further
			// down.
			jData = jData.optJSONObject("data");
			if (jData == null)
				return null;

			// getFields returns only public fields, inherited ones included.
			Field[] fields = SwitchConfig.class.getFields();
			if (fields == null)
				return null;
			for (int i = 0; i < fields.length; ++i) {
				Field field = fields[i];
				applyJsonField(result, field, jData);
			}
			return result;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 从服务器返回的json中得到变量信息
	 */
	public static final void applyJsonField(SwitchConfig config, Field field, JSONObject jsObj) {
		// Fields without ConfigKey are left untouched.
		ConfigKey key = field.getAnnotation(ConfigKey.class);
		if (key != null) {
			String mKey = key.key();
			if (mKey != null) {
				Class<?> type = field.getType();
				try {
					// Integer-like types are written with setInt; for example {"payflow":2} sets
					// payFlowSwitch to 2, and without the key it keeps its current 0.
					if (type == int.class || type == Integer.class || type == short.class || type == Short.class
							|| type == char.class || type == Character.class || type == byte.class
							|| type == Byte.class) {
						field.setInt(config, jsObj.optInt(mKey, field.getInt(config)));
					} else if (type == long.class || type == Long.class) {
						field.setLong(config, jsObj.optLong(mKey, field.getLong(config)));
					} else if (type == float.class || type == Float.class || type == double.class
							|| type == Double.class) {
						// float and double fields are read and written as double.
						field.setDouble(config, jsObj.optDouble(mKey, field.getDouble(config)));
					} else if (type == boolean.class || type == Boolean.class) {
						field.setBoolean(config, jsObj.optBoolean(mKey, field.getBoolean(config)));
					} else if (type == String.class) {
						field.set(config, jsObj.optString(mKey, (String) field.get(config)));
					} else {
						// Other types are only logged. Any reflection exception is swallowed,
						// leaving that field at its previous value.
						TaoLog.Logw("ConfigHelper", "未知类型: " + type + ", " + mKey);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 查找preference共享中的配置信息
	 * 
	 * @param sharedPreferences
	 *            配置的sp
	 */
	public static final void applyPrefField(SwitchConfig config, Field field, SharedPreferences sharedPreferences) {
		ConfigKey key = field.getAnnotation(ConfigKey.class);
		if (key != null) {
			String mKey = key.key();
			if (mKey != null) {
				Class<?> type = field.getType();
				try {
					if (type == int.class || type == Integer.class || type == short.class || type == Short.class
							|| type == char.class || type == Character.class || type == byte.class
							|| type == Byte.class) {
						// Same type dispatch as applyJsonField, with the preferences as source and
						// the field's current value as default.
						field.setInt(config, sharedPreferences.getInt(mKey, field.getInt(config)));
					} else if (type == long.class || type == Long.class) {
						field.setLong(config, sharedPreferences.getLong(mKey, field.getLong(config)));
					} else if (type == float.class || type == Float.class || type == double.class
							|| type == Double.class) {
						// Preferences hold floating values as float, matching saveToPrefs, so a
						// double loses precision on the round trip.
						field.set(config, sharedPreferences.getFloat(mKey, (float) field.getDouble(config)));
					} else if (type == boolean.class || type == Boolean.class) {
						field.setBoolean(config, sharedPreferences.getBoolean(mKey, field.getBoolean(config)));
					} else if (type == String.class) {
						field.set(config, sharedPreferences.getString(mKey, (String) field.get(config)));
					} else {
						TaoLog.Logw("ConfigHelper", "未知类型: " + type + ", " + mKey);
					}
				} catch (Exception e) {
				}
			}
		}
	}

}
