package android.taobao.windvane.module;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A module link "waplugin://name?k=v": the link, the module name and its query parameters.
 */
public class ModuleInfo {
	private String mUrl;
	private String moduleName;
	/**
	 * Link order; a repeated key keeps its first position and takes the last value.
	 */
	private Map<String, String> params = new LinkedHashMap<String, String>();

	public String getmUrl() {
		return mUrl;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public void addParam(String key, String value) {
		params.put(key, value);
	}

	/**
	 * The query parameters in link order; never null.
	 */
	public Map<String, String> getParams() {
		return params;
	}
}
