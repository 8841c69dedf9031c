/*
 * Parses a rule response through ApiResponse and, on success, fills RuleData from its data object:
 * resource entries, template address t, request type rt, pk and tk. When tk is present it must
 * equal the MD5 hex of t + pk + ttid + a fixed salt, or RuleTokenException is thrown. For an
 * unsuccessful response, data stays null, which WapRuleParser treats as no rule.
 */
package android.taobao.windvane.module.rule;

import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.connect.mtop.ApiResponse;
import android.taobao.windvane.util.DigestUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 规则对象
 *
 */
public class RuleInfo {
	public static class ResData{
		public int cp;
		public String tp;
		public String v;
	}
	
	public static class RuleData{
		public HashMap<String, ResData> res;
		/**
		 * Template address with ${name} placeholders, and rt is the request type that WapModule
		 * checks for "post".
		 */
		public String t;
		public String pk;
		public String rt;
		public String tk;
	}
	
	public RuleData data;
	public String module;
	
	public RuleInfo(String module,String value) throws JSONException,RuleTokenException{
		this.module = module;
		ApiResponse result = new ApiResponse();
		if(result.parseResult(value).success){
			JSONObject jsObj = result.data;
			
			data = new RuleData();
			if(jsObj.has("res")){
				JSONObject res = jsObj.getJSONObject("res");
				data.res = new HashMap<String, ResData>();
				Iterator<String> it = res.keys();
				while(it.hasNext()){
					String key = it.next();
					JSONObject item = (JSONObject)res.get(key);
					ResData resdata = new ResData();
					// getInt throws JSONException when "cp" is missing, while "tp" and "v" fall
					// back to an empty string.
					resdata.cp = item.getInt("cp");
					resdata.tp = item.optString("tp");
					resdata.v = item.optString("v");
					data.res.put(key, resdata);
				}
			}
			if(jsObj.has("t")){
				data.t = jsObj.getString("t");
			}
			if(jsObj.has("rt")){
				data.rt = jsObj.getString("rt");
			}
			if(jsObj.has("pk")){
				data.pk = jsObj.getString("pk");
			}
			if(jsObj.has("tk")){
				data.tk = jsObj.getString("tk");
				// A missing t or pk enters the string as "null" through Java string concatenation.
				String mdtk = data.t+data.pk+GlobalConfig.getInstance().getTtid()
						+ "<RULE_TOKEN_SALT>" ;
				
				String md5 = DigestUtils.md5ToHex(mdtk);
				
				if(!data.tk.equals(md5)){
					throw new RuleTokenException("the rule token is error");
				}
					
			}
		}
	}
	
}
