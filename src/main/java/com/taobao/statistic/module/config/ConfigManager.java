/*
 * Fetches configuration from the server on a background thread, merges it with the copy kept in
 * Preferences, saves the result and hands each registered business the values it asks for.
 * startBusinesses starts every business and then calls fetchConfig, which picks a URL by
 * configType and launches ConfigSyncThread. That thread loads the stored config and sends its
 * per-key "t" values as "cf". On a valid reply it runs handleResponse, which parses, merges,
 * stores and dispatches, and then passes the raw reply to every business and listener. The
 * synchronized methods guard the two receiver vectors and the closed flag, which callers and the
 * thread share; configType also selects the storage key and the merge rules.
 */
package com.taobao.statistic.module.config;

import com.taobao.statistic.business.BaseBusiness;
import com.taobao.statistic.core.LogUtil;
import com.taobao.statistic.core.StatisticRuntime;
import com.taobao.statistic.core.storage.Preferences;
import com.taobao.statistic.protocol.response.ResponseChecker;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.usertrack.android.utils.StringUtil;

import unnamed.Base64Util;

/**
 * 配置管理
 * 
 */
public class ConfigManager extends BaseBusiness {

    /**
     * Businesses get start and stop, applyConfig for the names they list, and the raw reply;
     * listeners get only the raw reply.
     */
    private Vector<ConfigBusiness> businesses = new Vector<ConfigBusiness>();
    private Vector<ConfigListener> listeners = new Vector<ConfigListener>();

    /**
     * Set by shutdown. A reply arriving afterwards is still merged and stored, but dispatchConfigs
     * returns before applying it.
     */
    private boolean closed = false;
    private final ConfigType configType;

    public ConfigManager(StatisticRuntime aRuntime, ConfigType pConfigType) {
        super(aRuntime);
        // A null type falls back to DEFAULT, so configType is never null in the comparisons below.
        configType = pConfigType==null?ConfigType.DEFAULT:pConfigType;
    }

    /**
     * 添加监听器以接收配置
     * @param aListener
     */
    public synchronized void addListener(ConfigListener aListener) {
        // Duplicates are not filtered, so a listener added twice hears each reply twice.
        if (aListener != null) {
            listeners.add(aListener);
        }
    }

    /**
     * 添加业务以接收配置
     * @param aBusiness
     */
    public synchronized void addBusiness(ConfigBusiness aBusiness) {
        if (aBusiness != null) {
            businesses.add(aBusiness);
        }
    }

    /**
     * 发送请求配置包
     */
    public void fetchConfig() {
        // 获取请求的URL
        String configurationUrl = null;
        // If the URL lookup throws, the exception is printed and the URL stays null, which skips
        // the fetch below.
        try {
            if (configType==ConfigType.DEFAULT){
                configurationUrl = runtime.getUrlConfig().getConfigUrl();
            }else if(configType==ConfigType.TRACE_CONFIG){
                configurationUrl = runtime.getUrlConfig().getTraceConfigUrl();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a non-empty URL starts a thread; otherwise this call leads to no onResponse at all.
        if (StringUtil.isEmpty(configurationUrl) == false) {
            // 从网络同步配置
            ConfigSyncThread syncConfigurationThread = new ConfigSyncThread(configurationUrl);
            syncConfigurationThread.setName("SyncConfigurationThread");
            // Daemon, so a pending request does not keep the JVM alive.
            syncConfigurationThread.setDaemon(true);
            syncConfigurationThread.start();
        }
    }

    /**
     * 启动业务，并发送请求包
     */
    public synchronized void startBusinesses() {
        // Businesses are started before the fetch. Because this method holds the monitor, the sync
        // thread's synchronized calls wait until it returns.
        Iterator<ConfigBusiness> bizs = businesses.iterator();
        while (bizs.hasNext()) {
            bizs.next().start();
        }
        fetchConfig();
    }

    /**
     * 关闭业务
     */
    public synchronized void shutdown() {
        // The list is cleared after stopping, so later replies no longer reach any business;
        // listeners stay registered.
        Iterator<ConfigBusiness> bizs = businesses.iterator();
        while (bizs.hasNext()) {
            bizs.next().stop();
        }
        businesses.clear();
        closed = true;
    }

    /**
     * 分析并分发各模块的配置
     * @param aConfigurations
     */
    private synchronized void dispatchConfigs(JSONObject aConfigurations) {
        if (closed == true) {
            return;
        }

        if (aConfigurations == null) {
            return;
        }

        ConfigBusiness configurationBusiness = null;
        String configurationName = null;
        String configuration = null;
        Iterator<ConfigBusiness> bizs = null;
        List<String> configurationNameList = null;
        if (businesses != null) {
            bizs = businesses.iterator();
            while (bizs.hasNext()) {
                configurationBusiness = bizs.next();
                if (configurationBusiness != null) {
                    // A null or empty name list, such as the base class default, means this
                    // business gets no applyConfig calls.
                    configurationNameList = configurationBusiness.getConfigNames();
                    if (configurationNameList != null && configurationNameList.size() > 0) {
                        for (String _configurationName : configurationNameList) {
                            Object o;
                            try {
                                // get throws for a missing key, so absent names are skipped. For
                                // example, names ["A","B"] against a config holding only A give
                                // one applyConfig call, for "A".
                                o = aConfigurations.get(_configurationName);
                            } catch (JSONException e) {
                                continue;
                            }
                            // In merged data each value is the {t, content} object for that key;
                            // it is passed on as text and only when that text is non-empty.
                            configuration = StringUtil.convertToString(o);
                            if (StringUtil.isEmpty(configuration) == false) {
                                configurationBusiness.applyConfig(_configurationName, configuration);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * 将服务器返回的内容通知给所有业务和监听器
     * @param aResponseBody
     */
    private synchronized void notifyResponse(String aResponseBody) {
        // Businesses are notified first, then listeners, with the same raw text. An exception from
        // one receiver propagates and the rest are skipped.
        Iterator<ConfigBusiness> bizs = businesses.iterator();
        while (bizs.hasNext()) {
            bizs.next().onResponse(aResponseBody);
        }

        Iterator<ConfigListener> listenerList = listeners.iterator();
        while (listenerList.hasNext()) {
            listenerList.next().onResponse(aResponseBody);
        }
    }

    /**
     * 获取指定业务的配置信息
     * @param pBusinessName
     * @return
     */
    public synchronized JSONObject getBusinessConfig(String pBusinessName) {
        // Returns the stored {t, content} object for the name. It returns null when the name is
        // null, absent or not mapped to an object, since getJSONObject then throws and the
        // exception is swallowed.
        JSONObject lGrayRelaseConfig = null;
        if (pBusinessName != null) {
            JSONObject lServerConfig = loadServerConfig();
            if (lServerConfig != null) {
                try {
                    lGrayRelaseConfig = lServerConfig.getJSONObject(pBusinessName);
                } catch (JSONException e) {
                }
            }
        }
        return lGrayRelaseConfig;
    }

    /**
     * 删除指定业务的配置并保存
     * @param pBusinessName
     */
    public synchronized void removeBusinessConfig(String pBusinessName) {
        // Writes the reduced config back. For TRACE_CONFIG, storeConfig also runs the history
        // cleanup.
        if (pBusinessName != null) {
            JSONObject lServerConfig = loadServerConfig();
            if (lServerConfig != null) {
                try {
                    lServerConfig.remove(pBusinessName);
                    storeConfig(lServerConfig);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 处理服务器返回的内容
     * @param aConfiguration
     */
    private void handleResponse(String aConfiguration, JSONObject localData) {
        try {
            // Non-JSON text throws here; the exception is printed, and nothing is stored or
            // dispatched.
            JSONObject jResult = new JSONObject(aConfiguration);
            if (jResult != null) {
                // 获取 data:{} 数据节点
                JSONObject jData = null;
                if (jResult.has("data")) {
                    // A "data" of empty text leaves jData null. getJSONObject still throws if data
                    // holds something other than an object.
                    String vData = jResult.getString("data");
                    // data对应值是 "" 的特殊处理
                    if (StringUtil.isEmpty(vData) == false) {
                        jData = jResult.getJSONObject("data");
                    }
                }
                // With an empty jData the merge yields an empty object, and storing it replaces
                // everything previously saved under the store key.
                if (jData == null) {
                    jData = new JSONObject();
                }
                // 兼容老版本文本类型
                if (configType==ConfigType.DEFAULT){
                    // Legacy top-level "t" text is wrapped as an entry, but only for DEFAULT.
                    injectTextConfig(jResult, jData);
                }
                // =====保存配置
                JSONObject mergedData = mergeServerConfig(jData, localData);
                storeConfig(mergedData);
                // 分析并分发各模块的配置
                dispatchConfigs(mergedData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 兼容老版本中文本格式数据
     * @param jResult
     * @param jData
     * @throws JSONException 
     */
    private void injectTextConfig(JSONObject jResult, JSONObject jData) throws JSONException {
        // Example: a reply {"t":"abc"} adds B01N1 = {"content":"abc","t":0}. Its t of 0 keeps it
        // out of the next request's cf.
        if (jResult.has("t")) {
            String tValue = jResult.getString("t");
            if (StringUtil.isEmpty(tValue) == false) {
                JSONObject lJson = new JSONObject();
                lJson.put("content", tValue);
                lJson.put("t", 0);
                jData.put("B01N1", lJson);
            }
        }
    }

    /**
     * 合并本地缓存与服务端返回的数据
     * @param jData
     * @return
     */
    private JSONObject mergeServerConfig(JSONObject jData, JSONObject localData) {
        // Only keys whose server value is an object with "content" reach the result, so stored
        // keys missing from the reply are dropped. Any exception discards the partial result and
        // returns an empty object, which is then stored.
        JSONObject mergedData;
        try {
            mergedData = new JSONObject();
            // =========合并本地和服务端数据，生成新数据
            String bizK;
            JSONObject serverV;
            JSONObject localV;
            Iterator<String> kiter = jData.keys();
            while (kiter.hasNext()) {
                bizK = kiter.next();
                serverV = jData.optJSONObject(bizK);
                if (serverV != null && serverV.has("content")) {
                    JSONObject bizm = new JSONObject();
                    localV = localData.optJSONObject(bizK);
                    // "gc_304" keeps the stored t and content for the key. This branch needs a
                    // stored entry; without one, the exception is caught below and the whole merge
                    // result is empty.
                    if ("gc_304".equals(serverV.optString("content"))) {
                        bizm.put("t", localV.getLong("t"));
                        bizm.put("content", localV.get("content"));
                    }else{
                        // A missing server "t" becomes 0, which keeps the key out of later cf
                        // uploads.
                        bizm.put("t", serverV.optLong("t"));
                        mergeBizConfig(bizm, localV, serverV);
                    }
                    // ==========按照业务放入各自key=========
                    mergedData.put(bizK, bizm);
                }
            }
            LogUtil.log(2, "mergeServerConfig", mergedData.toString());

        } catch (Exception e) {
            mergedData = new JSONObject();
        }
        return mergedData;
    }
    
    /**
     * DEFAULT takes the server content whole. TRACE_CONFIG treats "clear" and "disable" as
     * commands, and otherwise merges page arrays keyed by each page's "x".
     */
    private void mergeBizConfig(JSONObject bizm, JSONObject localV, JSONObject serverV) throws JSONException{
        if (configType==ConfigType.DEFAULT){
            bizm.put("content", serverV.get("content"));
        }else if (configType==ConfigType.TRACE_CONFIG){
            //====清空埋点配置数据======
            if ("clear".equals(serverV.optString("content", null))){
                // Resetting t to 0 keeps this key out of the next request, so the server sends the
                // full state again.
                bizm.put("t", 0l);
                bizm.put("content", new JSONArray());
            //====禁用埋点配置数据======
            }else if ("disable".equals(serverV.optString("content", null))){
                bizm.put("t", 0l);
                bizm.put("content", "disable");
            }else{
                // Example: stored pages x=a,b,c and server pages a (new) and b with del "y" give
                // content [a (new), c]. Server pages come first, followed by stored pages that
                // were neither replaced nor deleted.
                JSONArray content = new JSONArray();
                Set<String> pagekeys = new HashSet<String>();
                Set<String> delPages = new HashSet<String>();
                //====合并有变化的内容======
                JSONArray serverpages = serverV.optJSONArray("content");
                JSONObject page;
                String x;
                if (serverpages!=null){
                    for (int i=0;i<serverpages.length();i++){
                        page = serverpages.optJSONObject(i);
                        if (page != null && page.has("x")){
                            x = page.optString("x", null);
                            if (x!=null){
                                // Only del equal to "y" deletes. A deleted page is not added here,
                                // and its stored copy is dropped below; server pages without "x"
                                // are dropped too.
                                if (page.has("del") && "y".equals(page.optString("del", null))){
                                    delPages.add(x);
                                }else{
                                    content.put(page);
                                    pagekeys.add(x);
                                }
                            }
                        }
                    }
                }
                //====保留没发生变化的内容======
                if (localV!=null){
                    JSONArray localpages = localV.optJSONArray("content");
                    if (localpages!=null){
                        for (int i=0;i<localpages.length();i++){
                            page = localpages.optJSONObject(i);
                            if (page != null && page.has("x")){
                                x = page.optString("x", null);
                                // Stored pages keep their relative order after the server pages.
                                if (x!=null && !pagekeys.contains(x) && !delPages.contains(x)){
                                    content.put(page);
                                }
                            }
                        }
                    }
                }
                bizm.put("content", content);
            }
        }
    }

    /**
     * The key is "UTConfCache_<appkey>" for DEFAULT. For TRACE_CONFIG it is
     * "UTTraceConfCache_<appkey>_<appversion>", giving each app version its own trace cache.
     * Missing app or version info contributes empty text.
     */
    private String getStoreKey(){
        String appkey = "";
        if (runtime.getAppConfig()!=null){
            appkey = runtime.getAppConfig().getAppKey();
        }
        String s = null;
        if (configType==ConfigType.DEFAULT){
            s = "UTConfCache_"+appkey;
        }else if (configType==ConfigType.TRACE_CONFIG){
            String appversion = "";
            if (runtime.getAppVersionInfo()!=null){
                appversion = runtime.getAppVersionInfo().getAppVersion();
            }
            s = "UTTraceConfCache_"+appkey+"_"+appversion;
        }else{
            s = "UTConfCache_"+appkey;
        }
        return s;
    }

    /**
     * 保存配置
     * @param mergedData
     */
    private synchronized void storeConfig(JSONObject mergedData) {
        // History cleanup runs before writing, so the key written below belongs to the current
        // version.
        if (configType==ConfigType.TRACE_CONFIG){
            //====移除历史埋点配置======
            removeHistoryConfig();
        }
        // 配置持久化存储
        String storeData = mergedData.toString();
        Preferences cpc = runtime.getStorageManager().getPreferences();
        if (cpc != null) {
            // Stored as Base64 of the JSON text's bytes in the platform default charset;
            // loadServerConfig reverses this with new String(bytes).
            String base64Value = Base64Util.encode(storeData.getBytes());
            // Nothing is persisted when preferences are unavailable.
            cpc.putString(getStoreKey(), base64Value);
            cpc.commit();
            LogUtil.log(2, "storeConfig", storeData);
        }
    }
    
    /**
     * 移除历史埋点配置
     */
    private void removeHistoryConfig() {
        Preferences cpc = runtime.getStorageManager().getPreferences();
        if (cpc != null){
            String appkey = "";
            if (runtime.getAppConfig()!=null){
                appkey = runtime.getAppConfig().getAppKey();
            }
            String appversion = "";
            if (runtime.getAppVersionInfo()!=null){
                appversion = runtime.getAppVersionInfo().getAppVersion();
            }
            // Example: recorded version "1.0" and current "1.1" remove
            // "UTTraceConfCache_<appkey>_1.0" and then record "1.1". When the versions match,
            // nothing is removed.
            String historyAppVersion = cpc.getString("UTTraceConfHisVersionCache_"+appkey);
            if (appversion!=null && !appversion.equals(historyAppVersion)){
                cpc.remove("UTTraceConfCache_"+appkey+"_"+historyAppVersion);
            }
            cpc.putString("UTTraceConfHisVersionCache_"+appkey, appversion);
            cpc.commit();
            LogUtil.log(2, "removeHistoryConfig", "historyAppVersion="+historyAppVersion+", appversion="+appversion);
        }
    }

    /**
     * 获取保存的配置
     * @return
     */
    private synchronized JSONObject loadServerConfig() {

        // Never returns null. Missing, empty, undecodable or non-JSON stored data all yield an
        // empty object, so callers can iterate without null checks.
        JSONObject object = null;
        try {
            String serverConfig = null;
            Preferences cpc = runtime.getStorageManager().getPreferences();
            String xmlServerConfig = null;
            if (cpc != null) {
                xmlServerConfig = cpc.getString(getStoreKey());
            }
            if (StringUtil.isEmpty(xmlServerConfig) == false) {
                byte[] xmlServerConfigByte = Base64Util.decode(xmlServerConfig);
                if (xmlServerConfigByte != null && xmlServerConfigByte.length > 0) {
                    serverConfig = new String(xmlServerConfigByte);
                    LogUtil.log(2, "loadServerConfig", serverConfig);
                }
            }

            if (serverConfig != null) {
                object = new JSONObject(serverConfig);
            } else {
                object = new JSONObject();
            }
            return object;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * 组装要上传的数据
     * @param localData
     * @return
     */
    private String prepareUpConfig(JSONObject localData) {
        // Example: stored {"A":{"t":5,...},"B":{"t":0,...}} yields {"A":{"t":5}}; keys with no
        // positive t are omitted. Returns "" if building the object throws.
        String s = "";
        try {
            JSONObject upData = new JSONObject();
            String bizK;
            JSONObject bizV;
            Iterator<String> kiter = localData.keys();
            while (kiter.hasNext()) {
                bizK = kiter.next();
                bizV = localData.optJSONObject(bizK);
                if (bizV != null && bizV.has("t") && bizV.optLong("t") > 0) {
                    JSONObject upBizV = new JSONObject();
                    upBizV.put("t", bizV.getLong("t"));
                    upData.put(bizK, upBizV);
                }
            }
            LogUtil.log(2, "prepareUpConfig", upData.toString());
            s = upData.toString();
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * 从网络获取配置
     */
    class ConfigSyncThread extends Thread {
        /**
         * The URL is checked again in run; fetchConfig only constructs this thread with a
         * non-empty one.
         */
        private String configurationUrl = null;

        public ConfigSyncThread(String aConfigurationUrl) {
            configurationUrl = aConfigurationUrl;
        }

        @Override
        public void run() {
            // 如果配置URL不存在，则直接用空内容通知所有模块
            if (StringUtil.isEmpty(configurationUrl) == true) {
                // With no URL, every receiver is told "" and no request is made.
                notifyResponse("");
                return;
            }
            // 请求，等待返回
            // 保留原来的配置
            JSONObject localData = loadServerConfig();
            //组装要上传的数据
            String cf = prepareUpConfig(localData);

            // localData is read once before the request and serves both as the cf timestamps and
            // as the base for the merge.
            Map<String, Object> postbody = new HashMap<String, Object>();
            postbody.put("cf", cf);
            byte[] data = com.taobao.statistic.module.data.DataRequester.post(3, configurationUrl, postbody, true);

            String responseText = "";
            // With a null or empty body nothing is merged, and receivers still get "" below.
            if (data != null && data.length > 0) {
                try {
                    responseText = new String(data, 0, data.length, "UTF-8");
                    LogUtil.log(2, "ConfigurationData", responseText);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // Returning here skips notifying any receiver.
                    return;
                }
                try {
                    // An invalid reply is neither stored nor dispatched but is still passed on
                    // raw. Exceptions from handling are swallowed so that notification still runs.
                    if (ResponseChecker.isValidResponse(responseText)) {
                        // 解析并广播配置内容
                        handleResponse(responseText, localData);
                    }
                } catch (Exception e) {
                }
            }
            try {
                // The reply, valid or not, is passed on raw; if a receiver throws, every receiver
                // is notified again with "".
                notifyResponse(responseText);
            } catch (Exception e) {
                // If a receiver throws again here, the exception escapes run and ends the thread.
                notifyResponse("");
            }
        }
    }

}
