/*
 * Keeps the current CacheRule in memory and persists its raw JSON and save time through
 * ConfigStorage. getCacheRule loads it lazily from storage. setConfigData replaces it and clears
 * the compiled regex caches. The lookup methods use that rule to answer whether a URL is a trusted
 * domain and which rule entry applies to a URL. isNeedUpdate compares the stored save time with
 * the current time.
 */
package android.taobao.windvane.cache.config;

import android.app.Application;
import android.taobao.windvane.cache.config.CacheRule.RuleData;
import android.taobao.windvane.config.remote.ConfigStorage;
import android.taobao.windvane.util.TaoLog;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;

/**
 * 解析缓存规则配置,生成kv的键值对
 */
public class CacheRuleParser {

    private static final String SPNAME = "CacheRuleStorage";
    private static final String SP_CONTENT_KEY = "ConfigData";
    private static final String SP_TIME_KEY = "ConfigTime";

    private CacheRule cacheRule = null;
    private Pattern domainPat = null;
    private Map<String, Pattern> rulePat = new HashMap<String, Pattern>();

    /**
     * ConfigStorage is initialised here because every get and put below depends on it.
     */
    public CacheRuleParser(Application context) {
        ConfigStorage.init(context);
    }

    /**
     * 获取配置信息,优先从内存获取,如果没有则从文件获取并解析
     */
    public CacheRule getCacheRule() {
        // If the stored content is missing or does not parse, cacheRule stays null and storage is
        // read again on every call.
        if (cacheRule == null) {
            String content = ConfigStorage.getStringVal(SPNAME, SP_CONTENT_KEY);
            cacheRule = parseRule(content);
            return cacheRule;
        } else {
            return cacheRule;
        }
    }

    /**
     * Exact key lookup that returns only entries with cp 1; wildcard entries (cp 0) are matched
     * only by isMatched.
     */
    public RuleData getRuleData(String url) {
        CacheRule rule = getCacheRule();
        RuleData ruleData = null;

        if (rule != null) {
            Map<String, RuleData> urlcache = rule.getUrlcache();

            if (urlcache != null) {
                ruleData = urlcache.get(url);
                if (ruleData != null && 1 == ruleData.cp)
                    return ruleData;
            }
        }

        return null;
    }

    public boolean isNeedUpdate(boolean isFirst) {
        long last = ConfigStorage.getLongVal(SPNAME, SP_TIME_KEY);
        long svr;
        // svr is the time elapsed since the last successful setConfigData.
        svr = System.currentTimeMillis() - last;

        /**6小时更新一次*/
        long OFFSET_TIME = ConfigStorage.DEFAULT_MAX_AGE;

        /**首次更新使用短时间(20分钟)，非首次更新长时间(6小时)*/
        if (isFirst) {
            OFFSET_TIME = ConfigStorage.DEFAULT_SMALL_MAX_AGE;
        } else {
            OFFSET_TIME = ConfigStorage.DEFAULT_MAX_AGE;
        }

        // isFirst 是否是首次
        if ((isFirst && svr > OFFSET_TIME) || svr > OFFSET_TIME || svr < 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 重新设置配置文件信息
     */
    public void setConfigData(String content) {
        // 更新cacheRule，保存配置信息
        CacheRule data = parseRule(content);
        // Unparseable content leaves the previous rule, the pattern caches and the stored copy
        // unchanged.
        if(data != null) {
            cacheRule = data;
            // The cached patterns were compiled from the old rule, so they are dropped here and
            // rebuilt on demand.
            domainPat = null;
            rulePat.clear();
            ConfigStorage.putStringVal(SPNAME, SP_CONTENT_KEY, content);
            ConfigStorage.putLongVal(SPNAME, SP_TIME_KEY, System.currentTimeMillis());
        }
    }

    /**
     * Returns null for empty content, malformed JSON, or an unsuccessful response (urlcache null),
     * so callers only need a null check.
     */
    private CacheRule parseRule(String content) {
        CacheRule data = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                data = new CacheRule(content);
            } catch (JSONException e) {
                TaoLog.e("CacheRuleParser", "parseRule error. content=" + content);
            }
        }
        if (data == null || data.getUrlcache() == null) {
            if (TaoLog.getLogStatus()) {
                TaoLog.w("CacheRuleParser", "parseRule: cacheRule is null. content=" + content);
            }
            data = null;
        }
        return data;
    }

    /**
     * 判断是否可信域名
     */
    public int isTrustedUrl(String url) {
        boolean result = false;
        // The domain regex is compiled once and cached. If there is no domain or the regex is
        // invalid, compilation is tried again on each call.
        if (domainPat == null) {
            CacheRule rule = getCacheRule();
            String pat;
            if (rule != null) {
                pat = rule.getDomain();
                if (!TextUtils.isEmpty(pat)) {
                    try {
                        domainPat = Pattern.compile(pat);
                        if (TaoLog.getLogStatus()) {
                            TaoLog.v("CacheRuleParser", "compile pattern rule, " + pat);
                        }
                    } catch (PatternSyntaxException e) {
                        TaoLog.e("CacheRuleParser", " PatternSyntaxException pattern:" + pat);
                    }
                }
            }
        }

        // Returns -1 without a pattern, 1 when the whole url matches, and 0 otherwise. matches()
        // needs the entire string, so a pattern for only the host fails on a full URL.
        if (domainPat != null) {
            Matcher matcher = domainPat.matcher(url);
            result = matcher.matches();
        } else {
            return -1;
        }

        return result ? 1 : 0;
    }


    /**
     * log日志打印是否打开
     */
    public boolean isLogOpen() {
        // With no rule loaded, logging is treated as on.
        boolean result = true;
        CacheRule rule = getCacheRule();
        if (rule != null) {
            result = rule.isLog();
        }

        return result;
    }

    /**
     * 判断是否符合过滤规则
     */
    public RuleData isMatched(String url) {
        // This reads the field directly rather than getCacheRule(), so it matches nothing until a
        // rule has been loaded or set.
        if (url == null || cacheRule == null || cacheRule.getUrlcache() == null) {
            return null;
        }
        boolean isMatched = false;
        Set<Map.Entry<String, RuleData>> rules = cacheRule.getUrlcache().entrySet();

        // HashMap iteration order is unspecified, so when several keys match, which one is
        // returned is not fixed.
        for (Map.Entry<String, RuleData> entry : rules) {
            RuleData data = entry.getValue();
            if (data != null) {
                String patStr = entry.getKey();

                //1 为前缀匹配，0 为通配符
                if (data.cp == 0) {
                    Pattern pat = rulePat.get(patStr);
                    // An invalid regex is never cached, so compilation is retried on every call
                    // and the entry is skipped.
                    if (pat == null) {
                        try {
                            pat = Pattern.compile(patStr);
                            rulePat.put(patStr, pat);
                        } catch (PatternSyntaxException e) {
                            TaoLog.e("CacheRuleParser", "PatternSyntaxException, pattern:" + patStr);
                        }
                    }
                    if (pat != null) {
                        Matcher matcher = pat.matcher(url);
                        isMatched = matcher.matches();
                        if (isMatched) {
                            return data;
                        }
                    }
                } else if (data.cp == 1) { // 前缀匹配
                    isMatched = url.startsWith(patStr);
                    if (isMatched) {
                        return data;
                    }
                }
            }
        }
        return null;
    }
}
