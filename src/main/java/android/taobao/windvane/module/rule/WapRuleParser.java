/*
 * Parses rule text into RuleInfo, keeps up to ten parsed rules in memory, and saves the raw text
 * and save time in ConfigStorage. getRule checks memory and then storage, while setRule parses
 * downloaded text and saves it with the current time. isRuleNeedUpdate compares that time with
 * ConfigStorage.DEFAULT_MAX_AGE.
 */
package android.taobao.windvane.module.rule;

import android.app.Application;
import android.taobao.windvane.config.remote.ConfigStorage;
import android.taobao.windvane.util.TaoLog;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;

/**
 * 组件规则解析器，负责规则的解析、内存缓存与本地持久化
 */
public class WapRuleParser {
	/**
	 * 本地存储中规则内容和存储时间所用的名称
	 */
	private static final String SPNAME = "WapRuleStorage";
	private static final String SPTIME = "WapRuleStorage-Time";
	
	/**
	 * Iterates in insertion order, and updating an existing key keeps its place, so the first key
	 * is the one added earliest.
	 */
	private LinkedHashMap<String, RuleInfo> hashMap = new LinkedHashMap<String, RuleInfo>();
	/**
	 * 内存缓存的最大条数
	 */
	private static final int MAXSIZE = 10;
	
	/**
	 * 初始化本地存储，用于规则持久化
	 * 
	 * @param context Application instance
	 */
	public WapRuleParser(Application context) {
		ConfigStorage.init(context);
	}

	/**
	 * 判断本地获取的规则是否因为过期而需要更新
	 * 
	 * @param  moduleName
	 * @return boolean value
	 */
	public boolean isRuleNeedUpdate(String moduleName) {
		long sptime = ConfigStorage.getLongVal(SPTIME, moduleName);

		long interval = System.currentTimeMillis() - sptime;
		long maxAge = ConfigStorage.DEFAULT_MAX_AGE;

		// A negative interval, as when the clock moved back before the save time, also counts as
		// stale: saved at 1000 and now 500 gives -500.
		return (interval > maxAge || interval < 0 ) ? true : false;
	}

	/**
	 * 解析规则，成功后保存规则内容和存储时间
	 * 
	 * @param  ruleString 规则String
	 */
	public RuleInfo setRule(String moduleName,String ruleString) throws JSONException ,RuleTokenException{
		RuleInfo info = parseRule(moduleName,ruleString);
		if(info == null){
			return null;
		}
		
		// Saved only after parsing yields rule data; a JSON or token failure throws before
		// anything is stored.
		ConfigStorage.putStringVal(SPNAME, moduleName, ruleString);
		ConfigStorage.putLongVal(SPTIME, moduleName, System.currentTimeMillis());
		
		return info;
	}
	
	/**
	 * 返回规则对象，先查内存缓存，没有则从本地存储读取并解析
	 * 
	 * @param  moduleName
	 * @return RuleInfo 规则实例
	 */
	public RuleInfo getRule(String moduleName) {
		RuleInfo obj = null;
		
		obj = hashMap.get(moduleName);
		if (obj == null) {
			// 从本地存储里面寻找
			String content = ConfigStorage.getStringVal(SPNAME,
					moduleName);
			if (!TextUtils.isEmpty(content)) {
				try {
					// A rule read from storage also enters the memory cache through parseRule.
					// Parse failures are logged and give null, so the caller downloads again.
					obj = parseRule(moduleName, content);
				} catch (JSONException e) {
					TaoLog.e("WapRuleParser", "getRule error. JSONException: moduleName=" +moduleName+ ";content=" + content);
				} catch (RuleTokenException e) {
					TaoLog.e("WapRuleParser", "getRule error. RuleTokenException: moduleName=" +moduleName+ ";content=" + content);
				}
			}
		}
		return obj;
	}

	/**
	 * 进行规则的解析，并放入内存缓存
	 * 
	 * @param  ruleString 规则String
	 * @return RuleInfo 规则实例
	 * @throws RuleTokenException 规则校验失败
	 */
	private RuleInfo parseRule(String moduleName ,String ruleString) throws JSONException, RuleTokenException {
		RuleInfo ruleInfo = null;
		
		// An empty name skips parsing, so setRule returns null and saves nothing.
		if(TextUtils.isEmpty(moduleName)){
			return null;
		}
		ruleInfo = new RuleInfo(moduleName, ruleString);
		// No data means the response was not successful, and such a rule is neither cached nor
		// returned.
		if (ruleInfo != null && ruleInfo.data != null) {
			if (hashMap.containsKey(moduleName)) {
				// 已有缓存则更新
				hashMap.put(moduleName, ruleInfo);
			} else {
				// Example: with ten rules cached, an eleventh module removes the earliest added
				// one before it is put in.
				if (hashMap.size() >= MAXSIZE) {
					// 缓存已满，淘汰最早加入的规则
					Iterator<String> iterator = hashMap.keySet().iterator();
					if (iterator.hasNext()) {
						String value = iterator.next();
						hashMap.remove(value);
					}
					hashMap.put(moduleName,ruleInfo);
				} else {
					hashMap.put(moduleName, ruleInfo);
				}
			}
		}else{
			return null;
		}
		return ruleInfo;
	}
	/**
	 * 释放所有内存和引用
	 */
	public void destroy(){
		// Empties memory only; saved rule text and times remain in ConfigStorage.
		if(hashMap != null){
			hashMap.clear();
		}
	}
	
}
