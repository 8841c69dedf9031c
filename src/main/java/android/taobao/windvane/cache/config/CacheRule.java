/*
 * Parses a JSON response string into cache rules: the lock and log switches, a trusted-domain
 * regex, and a map of URL keys to per-key rule data. CacheRuleParser builds it and later reads the
 * map and domain. The map stays null unless the response parses as successful, and the parser
 * treats a null map as a failed parse.
 */
package android.taobao.windvane.cache.config;

import android.taobao.windvane.connect.mtop.ApiResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述缓存规则的实体类。
 */
public class CacheRule {

    private int lock = 0;// 锁的设定，1-锁定 0-不锁定
    private int log = 1;// log的设定，1-打开 0-关闭
    private String domain;// alidomain,正则表达式的可信域名设定
    private Map<String, RuleData> urlcache = null; // 某项资源下某资源要用的缓存规则存储

    public CacheRule(String result) throws JSONException {
        ApiResponse response = new ApiResponse();
        // When the response is not successful, no exception is thrown. All fields keep their
        // defaults and urlcache stays null.
        if(response.parseResult(result).success) {
            urlcache = new HashMap<String, RuleData>();
            JSONObject jsObj = response.data;
            // getInt and getString throw JSONException when lock, log or alidomain is absent, so
            // the whole constructor fails.
            lock = jsObj.getInt("lock");
            log = jsObj.getInt("log");
            domain = jsObj.getString("alidomain");
            if (jsObj.has("urlcache")) {
                JSONObject res = jsObj.getJSONObject("urlcache");
                Iterator<String> it = res.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // Each value must be a JSON object with an int cp. tp and v fall back to an
                    // empty string and ispagerule to 0 through the opt* getters.
                    JSONObject value = (JSONObject) res.get(key);
                    RuleData resdata = new RuleData();
                    resdata.cp = value.getInt("cp");
                    resdata.tp = value.optString("tp");
                    resdata.v = value.optString("v");
                    resdata.ispagerule = value.optInt("ispagerule");
                    urlcache.put(key, resdata);
                }
            }
        }
    }

    /**
     * cp decides how CacheRuleParser uses the key. Value 1 is an exact lookup in getRuleData and a
     * prefix match in isMatched; value 0 treats the key as a regex.
     */
    public static class RuleData {
        public int cp;//  1-完全匹配、0-通配符
        public String tp;// 类型
        public String v; // 版本标记
        public int ispagerule; // 标记是不是page中的资源(1 表示是page中的，0表示不是)
    }

    /**
     * Only the exact value 1 counts as on; any other number is off.
     */
    public boolean isLock() {
        return lock == 1;
    }

    public boolean isLog() {
        return log == 1;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public Map<String, RuleData> getUrlcache() {
        return urlcache;
    }

    public void setUrlcache(Map<String, RuleData> urlcache) {
        this.urlcache = urlcache;
    }
}
