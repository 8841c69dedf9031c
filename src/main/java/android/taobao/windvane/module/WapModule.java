package android.taobao.windvane.module;

import android.app.Application;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.module.rule.ModuleRule;
import android.taobao.windvane.module.rule.RuleInfo;
import android.taobao.windvane.module.rule.RuleInfoListener;
import android.taobao.windvane.util.TaoLog;
import android.taobao.windvane.util.WVUrlUtil;
import android.text.TextUtils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WapModule implements RuleInfoListener{
	
	public static final String MODULE_PROTOCOL = "waplugin://";
	private static String TAG = "WapModule";
	
	private WapModuleListener listener;
	private ModuleRule moduleRule;
	public WapModule(Application context){
    	moduleRule = new ModuleRule(context);
	}

	/**
	 * 获得组件的真实URL
	 * @param mUrl：组件的标识url
	 * @param listener：请求的监听
	 */
    public void getRealUrl(String mUrl, WapModuleListener listener){
    	if(TaoLog.getLogStatus()){TaoLog.d(TAG, "getRealUrl, mUrl="+mUrl);}
    	
    	ModuleInfo moduleInfo = getModuleInfo(mUrl);
    	
    	// 普通链接不处理
    	if(moduleInfo == null && WVUrlUtil.isCommonUrl(mUrl)){
    		if(TaoLog.getLogStatus()){TaoLog.i(TAG, "getRealUrl: is common url, mUrl="+mUrl);}
        	// Status 1 with no module name means the original link is used as is.
        	listener.callback(null, mUrl, null, 1, null);
        	return;
    	}
    	
    	getRealUrl(moduleInfo, listener);
    	
    }
    
    
    /**
     * 获得组件的真实URL
     * @param info：组件的首页等信息
     * @param listener：请求的监听
     */
    public void getRealUrl(ModuleInfo info, WapModuleListener listener){
    	// Both are kept in fields because the answer may come later through onRuleGetResult, which
    	// has only these to work with.
    	this.listener = listener;
    	this.moduleInfo = info;
    	toRealUrl();
    }
	
    private ModuleInfo moduleInfo;
    
    private static final String MODULE_PARAM_TTID = "${ttid}";
    
    /**
     * 开始处理,如果本地有规则,直接用本地规则;没有下载规则
     */
    private void toRealUrl(){
    	
    	// A bad component gets error code 1, and callListener hands back the original link with
    	// status 0.
    	if(moduleInfo == null || TextUtils.isEmpty(moduleInfo.getModuleName())){
    		callListener(ModuleRule.RULE_ERROR_UNKNOW, "组件格式错误", "", null);
    		return;
    	}
    	
    	
    	String moduleName = moduleInfo.getModuleName();

    	RuleInfo rule = moduleRule.getRuleInfo(moduleName);
    	if(rule == null){
    		// 没有规则
    		if(TaoLog.getLogStatus()){TaoLog.i(TAG, "toRealUrl: rule is null, moduleName="+moduleName);}
    		// This instance is the listener, so the result comes back through onRuleGetResult on
    		// the main thread.
    		moduleRule.getRuleInfoAync(moduleName, this);
    	}else{
    		// 解析规则
    		ModuleRequest req = parseFromRule(rule);
    		// If the rule has no template address, parseFromRule returns null and callListener
    		// reports a failure even with RULE_SUCCESS.
    		callListener(ModuleRule.RULE_SUCCESS, "SUCCESS", rule.module, req);
    	}
    }

    /**
     * Matches "${", the shortest run of non-space characters, then "}", so "a=${x}&b=${y}" gives
     * two separate matches.
     */
    private static Pattern param_pat = Pattern.compile("\\$\\{\\S*?\\}");
    
    /**
     * 生成组件的信息
     */
    private ModuleInfo getModuleInfo(String mUrl){
    	ModuleInfo moduleInfo = null;
    	
    	if(mUrl != null && mUrl.startsWith(MODULE_PROTOCOL)){
    		// waplugin:// 链接
    		moduleInfo = new ModuleInfo();
    		moduleInfo.setmUrl(mUrl);
    		
    		int indexSep = mUrl.indexOf("?");
    		if(indexSep != -1 && indexSep+1 < mUrl.length()){
    			moduleInfo.setModuleName(mUrl.substring(MODULE_PROTOCOL.length(), indexSep));
    			
    			String qStr = mUrl.substring(indexSep+1);
    			if(qStr != null){
    				String[] paramsTmp = qStr.split("&");
    				for(String s:paramsTmp){
    					// The limit of 2 keeps later '=' in the value: "q=a=b" gives q -> "a=b".
    					String[] sp = s.split("=", 2);
    					if(sp.length >= 2){
    						moduleInfo.addParam(sp[0], sp[1]);
    					}
    				}
    			}
    			
    		}else{
    			moduleInfo.setModuleName(mUrl.substring(MODULE_PROTOCOL.length()));
    		}
    		
    	}
    	return moduleInfo;
    }

	@Override
	public void onRuleGetResult(int errorCode, String errDisc, String module,
			RuleInfo info) {
		// parseFromRule reads the moduleInfo field set by the request that started the download,
		// and a null info gives a null request, which is reported as a failure.
		ModuleRequest req = parseFromRule(info);
		callListener(errorCode, errDisc, module, req); 
	}
	
    /**
     * Holds the final address and, for post rules, the body taken from its query.
     */
    class ModuleRequest{
    	private String url;
    	private byte[] postData;
		private ModuleRequest() {
		}
		private String getUrl() {
			return url;
		}
		private void setUrl(String url) {
			this.url = url;
		}
		private byte[] getPostData() {
			return postData;
		}
		private void setPostData(byte[] postData) {
			this.postData = postData;
		}
    }
    
	private ModuleRequest parseFromRule(RuleInfo rule){

		ModuleRequest req = null;
		if(rule != null && rule.data != null){
			String url = rule.data.t;
			if(!TextUtils.isEmpty(url)){
				req = new ModuleRequest();;
				Map<String, String> params = moduleInfo.getParams();
				for(Map.Entry<String, String> entry : params.entrySet()){
					String key = entry.getKey();
    				if(!TextUtils.isEmpty(key)){
	    				String val = entry.getValue();
	    				String replaceString = "${"+key+"}";
	    				if(url.contains(replaceString)){
	    					// String.replace changes every occurrence of the placeholder, not just
	    					// the first.
	    					url = url.replace(replaceString, val);
	    				}else{
	    					url = WVUrlUtil.addParam(url, key, val);
	    				}
    				}
    			}
				
				// 处理${ttid}替换成ttid
				if(url.contains(MODULE_PARAM_TTID)){
					url = url.replace(MODULE_PARAM_TTID, GlobalConfig.getInstance().getTtid());
				}
				
				// 处理${.*?}
				if(url.contains("${")){
					Matcher m = param_pat.matcher(url);
					while(m.find()){
						String val = m.group();
						// Each match is removed everywhere in url. The matcher keeps scanning the
						// old text, so a repeated placeholder matched again is a harmless no-op.
						url = url.replace(val, "");
					}
				}
				
				// 如果是post，获取参数
				String rt = rule.data.rt;
				// The request type is compared case-insensitively, and the split happens only when
				// something follows '?'.
				if(rt != null && "post".equals(rt.toLowerCase())){
					// post消息
					int index = url.indexOf("?");
					if(index != -1 && url.length() > index + 1){
						String data = url.substring(index+1);
						url = url.substring(0, index);
						// getBytes uses the platform default charset.
						req.setPostData(data.getBytes());
					}
				}
				
				req.setUrl(url);
			}
		}
		
		return req;
    }
    /**
     * On success with a request the listener gets status 1, the module name, the final address and
     * any body. Otherwise it gets status 0, the original link (null without module info) and the
     * error text.
     */
    private void callListener(int errorCode, String errDisc, String moduleName, ModuleRequest request){
    	if(TaoLog.getLogStatus()){
			TaoLog.d(TAG, "callback, errorCode="+errorCode+";errDisc="+errDisc
					+";moduleName="+moduleName);
		}
    	
    	if(listener != null){
	    	if(errorCode == ModuleRule.RULE_SUCCESS && request != null){
	    		String url = request.getUrl();
	    		if(TaoLog.getLogStatus()){TaoLog.d(TAG, "callback success, moduleName="+moduleName+";url="+url);}
	        	listener.callback(moduleName, url, request.getPostData(), 1, errDisc);
	    	}else{
	    		String mUrl = null;
	    		if(moduleInfo != null){
	    			mUrl = moduleInfo.getmUrl();
	    		}
	    		listener.callback(moduleName, mUrl, null, 0, errDisc);
	    	}
    	}    	
    }
}
