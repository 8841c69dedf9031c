/*
 * Sends several ApiProxy requests, keyed by each input object's API_NAME, as one combined bigPipe
 * HTTP call, or issues them one by one once the static downgrade flag is set. In combined mode,
 * _asyncApiCall builds a signed JSON entry for each proxy and joins the entries into an "apis"
 * array parameter. It then connects with two listeners. BigPipeListenerImp gets each API's slice
 * of the streamed response and routes it to that API's listener. CombineListener gets the overall
 * result, forwards it to every listener when it is not an API success, and sets the downgrade flag
 * on some failures so that later calls fall back.
 */
package android.taobao.apirequest;

import android.taobao.common.SDKConstants;
import android.taobao.util.Parameter;
import android.taobao.util.TaoLog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.TimeProvider;

/**
 * 合并请求多个apiproxy
 */
public class CombineApiProxy implements IApiProxy {
	/**
	 * Used both as the request endpoint and as the URL fed into each per-API signature, so
	 * setDefaultUrl changes both.
	 */
	private static String defaultBigPipeUrl = "http://api.mobile.example:9999/rest/bigPipe.do";
	/**
	 * Static, so a failed combined call switches every instance to per-proxy calls until
	 * setmDowngrade(false).
	 */
	private static boolean mDowngrade = false;

	public static void setmDowngrade(boolean mDowngrade) {
		CombineApiProxy.mDowngrade = mDowngrade;
	}

	public static void setDefaultUrl(String url) {
		defaultBigPipeUrl = url;
	}

	private Object context;
	/**
	 * Keyed by the API_NAME value; a ConcurrentHashMap keeps no insertion order, so the APIs are
	 * sent in its iteration order.
	 */
	private Map<String, ApiProxy> proxyMap = new java.util.concurrent.ConcurrentHashMap<String, ApiProxy>();
	
	/**
	 * Holds listeners only for proxies that had one; proxies without a listener are still sent but
	 * receive no callbacks.
	 */
	private Map<String, MultiTaskAsyncDataListener> listenerMap = new java.util.concurrent.ConcurrentHashMap<String, MultiTaskAsyncDataListener>();
	
	public Object getContext() {
		return context;
	}

	public void setContext(Object context) {
		this.context = context;
	}
	
	/**
	 * Throws for a null or not-ready proxy and for a second proxy with the same API name, but
	 * returns false when API_NAME is missing or empty.
	 */
	public boolean addProxy(ApiProxy proxy) throws BadApiProxyException {
		if(proxy==null || proxy.isReadyToCall()==false)
			throw new BadApiProxyException("proxy miss param!");
		Object inputObj = proxy.getInputDO();
		String key = (String)ReflectUtil.getPublicFieldValueByName("API_NAME", inputObj);
		
		if(key==null || key.length()==0){
			TaoLog.Loge("TaoSdk.ApiRequest", "addProxy failed.proxy="+proxy.toString());
			return false;
		}
		
		if(proxyMap.containsKey(key)==true)
			throw new BadApiProxyException("duplicated proxy!");
		
		proxyMap.put(key, proxy);
		
		if(proxy.getListener()!=null)
			listenerMap.put(key, proxy.getListener());
		
		return true;
	}
	
	public ApiID asyncApiCall() {
		return _asyncApiCall(false, null);
	}

	public ApiID asyncApiCall(String ttid) {
		return _asyncApiCall(false, ttid);
	}

	/**
	 * 兼容老的模式
	 * 
	 * @return
	 */
	public ApiID _asyncDowngradeCall(boolean retry) {
		TaoLog.Logv("TaoSdk.ApiRequest", "_asyncDowngradeCall ");
		CombineApiID comApiID = new CombineApiID(null,null);
		for(Map.Entry<String,ApiProxy> entry:proxyMap.entrySet()) {
			if(entry.getValue()!=null) {
				ApiProxy apiProxy = entry.getValue();
				String key = entry.getKey();
				MultiTaskAsyncDataListener lis = listenerMap.get(key);
				
				if(lis!=null && apiProxy!=null){
					try {
						ApiID apiID = apiProxy.asyncApiCall(apiProxy.apiMetaData.baseUrl,
								 apiProxy.apiMetaData.inputDO,
								 apiProxy.apiMetaData.className, lis,
								 apiProxy.apiMetaData.property,
								 apiProxy.apiMetaData.convertor);
						comApiID.add(apiID);
					} catch (Exception e) {
						e.printStackTrace();
						TBS.Adv.onCaughException(e);
					}
				}
	
			}
		}
		
		return comApiID;
	}

	private ApiID _asyncApiCall(boolean retry, String ttid) {
		ApiID id = null;
		if (mDowngrade) {
			id = _asyncDowngradeCall(retry);
		} else {
			ApiProperty property = new ApiProperty();
			property.setBigPipeMode(true);
			property.m_bigPipeListener = new BigPipeListenerImp();
			
			// One seconds value is passed to both the per-API signing and the URL builder, so all
			// the signatures and the URL use the same time.
			long time = TimeProvider.getInstance().getCurrentTime()/1000L;
			List<String> apisList = _genBigPipeHttpParamsMap(proxyMap, retry, time);
			
			String apis = convertApisListToStr(apisList);

			MTOPBigPipeConnectorHelper ch = new MTOPBigPipeConnectorHelper(null, defaultBigPipeUrl);
			
			// Signing is off for the outer request; each API entry carries its own sign, built in
			// _genBigPipeHttpParamsMap.
			ch.setSign(false);
			ch.setCustomTtid(ttid);
			Parameter mParam = new Parameter();
			mParam.putParam("apis", apis);
			ch.setExcludeDataParam(mParam);
			String requestUrl = ch.getApiUrlBigPipe(time);
			
			TaoLog.Logw("bigpipe", "url="+requestUrl);
			// The returned ID is a single connection, which cancelApiCall hands to ApiRequestMgr.
			id = ApiRequestMgr.getInstance().asyncConnect(requestUrl, new CombineListener(),property);
		}
		return id;
	}
	
	private List<String> _genBigPipeHttpParamsMap(Map<String, ApiProxy> proxyMap, boolean isRetry, long time) {
		// An empty map gives null, which convertApisListToStr turns into "[]".
		if(proxyMap==null || proxyMap.size()<1)
			return null;
		
		List<String> apiList = new ArrayList<String>();
		
		for(Map.Entry<String,ApiProxy> entry:proxyMap.entrySet()){
			if(entry.getValue()!=null){
				HashMap<String, String> paramMap = new HashMap<String, String>();
				ApiProxy apiProxy = entry.getValue();
				//0.重试,检测api是否已经成功，成功了就不再请求
				if (isRetry) {
					if (apiProxy.isSuccess()) {
						continue;
					}
				} else {
					apiProxy.setSuccess(false);
				}
				//1.v
				Object inputObj = apiProxy.getInputDO();
				Object versionObject = ReflectUtil.getPublicFieldValueByName("VERSION", inputObj);
				if(versionObject!=null) {
					paramMap.put("v", versionObject.toString());
				}
				
				//2.api
				Object apiObject = ReflectUtil.getPublicFieldValueByName("API_NAME", inputObj);
				if(apiObject!=null) {
					paramMap.put("api", apiObject.toString());
				}
				
				boolean bNeedEcode = false;
				Object o = ReflectUtil.getPublicFieldValueByName("NEED_ECODE", inputObj);
				if(o!=null)
					bNeedEcode = ((Boolean)o).booleanValue();
				
				//3.对参数进行转换
				MTaoApiRequest request = ReflectUtil.convert(inputObj,true);
				request.processDataParam();
				
				//4.data
				String dataStr = request.params.get("data");
				paramMap.put("data", dataStr);
				
				//5.params(time,ecode,sign)
				//sign
				//tip:此处的paramMap已经有了data,api和v参数
				HashMap<String,String> signMap = (HashMap<String,String>)paramMap.clone();//防止paramMap内容被修改
				
				// System parameters go only into the copy, and the signature is computed over it;
				// only sign, and ecode when NEED_ECODE is true, are copied back, so each entry
				// carries v, api, data, sign and possibly ecode.
				request.addSysParamBigPipe(signMap,time,bNeedEcode);
				String sign = request.doSign(defaultBigPipeUrl, signMap);
				paramMap.put("sign", sign);
				
				//ecode
				String ecode = signMap.get("ecode");
				if (bNeedEcode && ecode != null)
					paramMap.put("ecode", ecode);
				
				//生成json
				String apiParamUrl = JSON.toJSONString(paramMap);
				if(apiParamUrl!=null && apiParamUrl.length()>0){
					apiList.add(apiParamUrl);
				}
			}
		}
		return apiList;
	}

	/**
	 * Wraps the non-empty entries in a JSON array: entries x and y build "x,y,", and the trailing
	 * comma is cut to give "[x,y]"; with no usable entries the result is "[]".
	 */
	private String convertApisListToStr(List<String> apisList) {
		StringBuilder sb = new StringBuilder();
		if (apisList != null && apisList.size() > 0) {
			for (String apiStr : apisList) {
				if (apiStr != null && apiStr.length() > 0) {
					sb.append(apiStr).append(",");
				}
			}
			StringBuilder tmpSb = new StringBuilder();
			// A length above 1 means at least one entry and its comma were appended.
			if(sb.toString().length() > 1){
				tmpSb.append("[").append(
						sb.substring(0,sb.toString().length() - 1));
				tmpSb.append("]");
				return tmpSb.toString();
			}
		}
		return "[]";
	}

	public boolean cancelApiCall(ApiID apiID) {
		boolean ret;
		if(apiID instanceof CombineApiID){
			CombineApiID ids = (CombineApiID)apiID;
			ret=CombineApiID.cancelConnect(ids);
		}
		else
			ret = ApiRequestMgr.getInstance().cancelConnect(apiID);
		return ret;
	}
	
	/**
	 * The given ID is not used; the retry rebuilds the request from the proxies not yet
	 * successful.
	 */
	public ApiID asyncRetryApiCall(ApiID apiID) {
		return _asyncApiCall(true, null);
	}
	
	class CombineListener implements AsyncDataListener{
		
		public void onDataArrive(ApiResult res) {
			TaoLog.Logv("TaoSdk.ApiRequest", "CombineListener "+res);
			for(Map.Entry<String,ApiProxy> entry:proxyMap.entrySet()){
				if(entry.getValue()!=null){
					ApiProxy apiProxy = entry.getValue();
					String key = entry.getKey();
					MultiTaskAsyncDataListener lis = 
						listenerMap.get(key);
					
					if (lis != null && apiProxy != null) {
						// Every listener gets the combined result only when it is not an API
						// success.
						if (!res.isApiSuccess()) {
							try {
								lis.onDataArrive(apiProxy.apicontext, res);
							} catch (Exception e) {
								e.printStackTrace();
								TBS.Adv.onCaughException(e);
							}
						} else {
							TaoLog.Logw("TaoSdk.ApiRequest", "null listener or aproxy!");
						}
					}
				}
			}
	
			// A failure without a timeout whose description is not the network-unavailable message
			// switches later calls to downgrade mode; a timeout or a missing network does not.
			if (!res.isSuccess()&& res.timeoutTime == 0
					&& !res.getDescription().equalsIgnoreCase("网络不可用，请检查您的手机是否联网！")) {
				TBS.Ext.commitEvent("Page_Cert",
						SDKConstants.ID_PAGE_SDK_BIGPIPE_DOWNGRADE,"res:"+res.resultCode+",des:"+res.description);
				mDowngrade = true;
			}
			
			// Any API-level failure of the combined call also switches to downgrade mode.
			if( !res.isApiSuccess()){
				TBS.Ext.commitEvent("Page_Cert",
						SDKConstants.ID_PAGE_SDK_BIGPIPE_DOWNGRADE,"res2:"+res.errCode+",des:"+res.getDescription());
				mDowngrade = true;
			}
		
		}
		
		/**
		 * Progress goes to every proxy that has a listener.
		 */
		public void onProgress(String desc,int size, int total) {
			for(Map.Entry<String,ApiProxy> entry:proxyMap.entrySet()){
				if(entry.getValue()!=null){
					ApiProxy apiProxy = entry.getValue();
					String key = entry.getKey();
					MultiTaskAsyncDataListener lis = 
						listenerMap.get(key);
					
					if(lis!=null && apiProxy!=null){
						try{
							lis.onProgress(apiProxy.apicontext, desc, size, total);
						} catch (Exception e) {
							e.printStackTrace();
							TBS.Adv.onCaughException(e);
						}
					}
					else
						TaoLog.Logw("TaoSdk.ApiRequest", "null listener or aproxy!");
				}
			}
		}
	}
	
	class BigPipeListenerImp implements BigPipeListener {
		@Override
		public ApiResult onApiReceived(int len, byte[] data) {
			String str = new String(data);
			TaoLog.Logv("bigpipe", "onApiReceived " + len + ", Data："+str);
			JSONObject o = (JSONObject) JSON.parse(data);
			
			String key = o.getString("api");
			ApiResult result = null;
			// With no api field, the slice is taken as the overall status: code 200, with errCode
			// and description parsed from the ret array; any parsing error becomes
			// FAIL_INTERNAL_EXCEPTION.
			if (key == null) {
				// 解析ret
				result = new ApiResult(200);
				try {
					JSONArray retJson = o.getJSONArray("ret");
					String[] ret = new String[retJson.size()];
					for (int i = 0; i < retJson.size(); i++) {
						ret[i] = retJson.getString(i);
					}

					if (ret != null && ret.length > 0) {
						ApiResponse response = new ApiResponse();
						response.parserRet(ret);
						result.setErrCode(response.errCode);
						result.setErrDescription(response.errInfo);
					}
				} catch (Exception e) {
					result.setErrCode("FAIL_INTERNAL_EXCEPTION");
					result.setErrDescription(e.getMessage());
				}
			} else {
				// 解析data
				ApiProxy proxy = proxyMap.get(key);

				MultiTaskAsyncDataListener lis = listenerMap.get(key);
				if(proxy!=null && lis!=null) { // 正确返回后通知回调对象
					MTOPConnectorHelper helper = new MTOPConnectorHelper(
							null);
					// Parses the slice with the proxy's result class and hands the result straight
					// to its listener.
					result = helper.syncParser(data, proxy.apiMetaData.className);
					try {
						lis.onDataArrive(proxy.apicontext, result);
					} catch (Exception e) {
						e.printStackTrace();
						TBS.Adv.onCaughException(e);
					}
					// Returns null once the slice has been delivered, as it also does for an
					// unknown api; only a ret-only slice returns its result to the caller.
					result = null;
				} else {
					TaoLog.Logw("TaoSdk.ApiRequest", "null listener or aproxy in onApiReceived api =!"+key);
				}
			}
			return result;
		}
	}
}
