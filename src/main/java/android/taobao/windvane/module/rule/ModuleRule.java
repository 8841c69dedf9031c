/*
 * Finds a module's rule locally or downloads it, and passes download results to a listener on the
 * main thread. getRuleInfo returns the rule from WapRuleParser and, when the stored copy is stale,
 * starts a background refresh with token 5, whose result is saved but not reported.
 * getRuleInfoAync starts a download thread with token 4 unless that module already has one
 * running. The downloader calls callback, which parses and saves the rule and posts a message;
 * handleMessage turns it into onRuleGetResult on the single, most recently set listener.
 */
package android.taobao.windvane.module.rule;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.windvane.connect.WebListener;
import android.taobao.windvane.thread.WVThreadPool;
import android.taobao.windvane.util.TaoLog;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * 组件规则
 *
 */
public class ModuleRule implements Handler.Callback, WebListener {
	private static final String TAG = "ModuleRule";
	/**
	 * Result codes are used both as the message "what" and as the code given to onRuleGetResult.
	 */
	public static final int RULE_SUCCESS = 0;
	public static final int RULE_ERROR_UNKNOW = 1;
	public static final int RULE_ERROR_TOKEN = 2;
	/**
	 * Header key that carries the module name from the downloader back to callback.
	 */
	public static final String MODULE_NAME = "moduleName";
	
	private WapRuleParser mParser;
	private Set<String> mThreadSet;
	private RuleInfoListener mListener;
	/**
	 * Bound to the main looper, so handleMessage and the listener run on the main thread.
	 */
	private Handler mHandler;
	public ModuleRule(Application context){
		mParser = new WapRuleParser(context);
		// Shared with the downloader threads, which remove their module from it.
		mThreadSet = Collections.synchronizedSet(new HashSet<String>());
		mHandler = new Handler(Looper.getMainLooper(), this);
	}
	
	/**
	 * 获取规则
	 * @param : moduleName,url中的host
	 * @return :规则
	 */
	public RuleInfo getRuleInfo(String moduleName){
		RuleInfo rI = null;
		if(moduleName != null){
			rI = mParser.getRule(moduleName);
			// A stale rule is still returned for use now, while a pool thread refreshes it.
			if(rI != null && mParser.isRuleNeedUpdate(moduleName)){
				// 本地有规则，但已经过期，需要静默更新（token 5 不回调监听）
				RuleDownloader d = new RuleDownloader(moduleName,this, 5);
				WVThreadPool.getInstance().execute(d);
			}
		}
		
		return rI;
	}
	
	/**
	 * 异步获取规则
	 * @param moduleName
	 * @param l
	 */
	public void getRuleInfoAync(String moduleName,RuleInfoListener l){
		// A repeat request for a module whose download is running starts nothing; the listener set
		// below still gets that running download's result.
		if (!mThreadSet.contains(moduleName)) {
			RuleDownloader d = new RuleDownloader(moduleName, this,
					4);
			Thread thread = new Thread(d, "RuleDownloader-" + moduleName);
			mThreadSet.add(moduleName);
			thread.start();
		} else {
			if (TaoLog.getLogStatus()) {
				TaoLog.d(TAG, "getRuleInfoAync-" + moduleName
						+ " thread is running");
			}
		}
		// Set even when no thread starts, and it replaces any earlier listener.
		mListener = l;
	}

	/**
	 * 清理规则缓存和正在下载的模块记录
	 */
	public void destroy(){
		// Clears only the memory cache and the download records; stored rule text is left in
		// place.
		if(mParser != null ){
			mParser.destroy();
		}
		if(mThreadSet != null){
			mThreadSet.clear();
		}
	}

	@Override
	public void callback(byte[] data, Map<String, String> header, int silent) {
		Message msg = Message.obtain();
		// Starts as unknown error and becomes success only when parsing and saving work.
		msg.what = RULE_ERROR_UNKNOW;
		String module = null;
		try {
			if (data != null && header != null) {
				String str = new String(data, "UTF-8");
				if (TaoLog.getLogStatus()) {
					TaoLog.d(TAG, "callback. content=" + str + ";silent" + silent);
				}
				if (mParser != null) {
					try {
						// 规则在这里解析并存储
						module = header.get(MODULE_NAME);
						RuleInfo info = mParser.setRule(module, str);
						// setRule may return null, for example for an unsuccessful response, and
						// handleMessage then reports a system error.
						msg.what = RULE_SUCCESS;
						msg.obj = info;
					} catch (JSONException e) {
						TaoLog.e(TAG, "callback error. JSONException: module="
								+ module + ";content=" + str);
						msg.what = RULE_ERROR_UNKNOW;
					} catch (RuleTokenException e) {
						TaoLog.e(TAG, "callback error. RuleTokenException: module="
								+ module + ";content=" + str);
						msg.what = RULE_ERROR_TOKEN;
					}
				}
			}else{
				msg.what = RULE_ERROR_UNKNOW;
			}
		}catch (UnsupportedEncodingException ete) {
			msg.what = RULE_ERROR_UNKNOW;
		}finally {
			if (mThreadSet != null) {
				// Runs in finally, even after an error, so a later request for this module can
				// start a new download.
				mThreadSet.remove(header != null ? header.get(MODULE_NAME) : module);
			}
			// A silent refresh with token 5 saves the rule but sends no message.
			if(silent != 5) {
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean result = true;
		switch(msg.what){
		case RULE_SUCCESS:
			if(mListener != null){
				Object infoObj = msg.obj;
				
				if(infoObj != null){
					RuleInfo info = (RuleInfo)infoObj;
					mListener.onRuleGetResult(RULE_SUCCESS, "SUCCESS", info.module, info);
				}else{
					mListener.onRuleGetResult(RULE_ERROR_UNKNOW, "系统错误", "", null);
				}
			}
			break;
		case RULE_ERROR_UNKNOW:
			if(mListener != null){
				mListener.onRuleGetResult(RULE_ERROR_UNKNOW, "未知错误", "", null);
			}
			break;
		case RULE_ERROR_TOKEN:
			if(mListener != null){
				mListener.onRuleGetResult(RULE_ERROR_TOKEN, "数据校验出错", "", null);
			}
			break;
		default:
			// Returning false lets the Handler treat other message codes as unhandled.
			result = false;
		}
		return result;
	}
}
