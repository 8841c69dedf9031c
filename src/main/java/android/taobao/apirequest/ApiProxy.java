/*
 * Sends API requests through ApiRequestMgr, either blocking or asynchronously. It builds a TOP
 * request helper when the ApiProperty has m_bTop set, and an MTOP helper otherwise. Each async
 * call gets a ProxyListener that handles the reply: a -8 result schedules a delayed retry with
 * AsyncMtopTaskMgr, and a successful reply carrying only raw bytes is parsed by the helper and may
 * be cached. The outcome then goes to the proxy's listener together with apicontext. The returned
 * ApiID keeps the helper and property, which retry and cancel reuse later. Listener, helpers,
 * apiName and success are proxy fields shared by all calls made on one proxy.
 */
package android.taobao.apirequest;

import android.taobao.apirequest.top.TopConnectorHelper;
import android.taobao.common.SDKConfig;
import android.taobao.common.TaoSDK;
import android.taobao.util.Parameter;
import android.taobao.util.TaoLog;
import android.text.TextUtils;

import com.taobao.statistic.TBS;

import java.util.HashMap;
import java.util.Map;

public class ApiProxy implements IApiProxy {

	private static final String TAG = "ApiProxy"; 
	class ApiMetaData{
		
		Object inputDO;
		String baseUrl;
		Class<?> className;
		ApiProperty property;
		DataStrConvertor convertor;
	}
	String apiName = "";
	
	/**
	 * Stays null when the proxy is built with the one- or two-argument constructor, which makes
	 * isReadyToCall return false.
	 */
	ApiMetaData apiMetaData = null;
	Object apicontext;

	private MultiTaskAsyncDataListener listener;
	TopConnectorHelper topConnectorHelp;

	/**
	 * 
	 *异步调用api
	 * */
	class ProxyListener implements AsyncDataListener{

		
		/**
		 * apiID and proxy must both be set for a -8 reply to be re-sent; the retry task checks
		 * both before acting.
		 */
		ApiID apiID;
		ApiProxy proxy;
		
		MTOPConnectorHelper m_ch;
		ApiProperty m_property;
		
		ProxyListener(MTOPConnectorHelper ch, ApiProperty _property)
		{
			this.m_ch = ch;
			this.m_property = _property;
		}
		public void setProxy(ApiProxy proxy) {
			this.proxy = proxy;
		}

		public void setApiID(ApiID apiID) {
			this.apiID = apiID;
			
		}
		public ApiID getApiID() {
			return apiID;
		}
		public ApiProxy getProxy() {
			return proxy;
		}

		@Override
		public void onProgress(String desc, int size, int total) {
			// Reads the proxy's current listener field, so progress goes to whichever listener the
			// latest call on this proxy installed.
			if (listener != null)
				listener.onProgress(apicontext, desc, size, total);
		}

		/**
		 * Strips the taskId and async headers that addTaskIdToHeader put in, so a later request
		 * with the same property does not carry a stale task id.
		 */
		private void clearAsyncHeaderParam(ApiProperty param)
		{
			if(param != null)
			{
				Map<String, String> heads = param.getInputConnectionHeader();
				if(heads != null)
				{
					heads.remove("taskId");
					heads.remove("async");
				}
			}
		}
		@Override
		public void onDataArrive(ApiResult res) {
			if(res == null)
			{
				// Turns a missing result into an internal error (-1000) so the code below never
				// handles null.
				res = new ApiResult(-1000, "内部错：结果对象为空", null);
			}
			
			if(m_property == null)
			{
				// A fallback property gives the retry counter somewhere to live when none was
				// supplied.
				m_property = new ApiProperty();
			}

			// Post-increment, so times is the count before this reply. Counting from 0, five -8
			// replies in a row each schedule a retry (times 0 to 4), and the sixth (times 5) ends
			// with an internal error.
			int times = m_property.asymtopRetryTime++;
			//等待超时则重试，超过最大次数返回内部错
			if(res.resultCode == -8)
			{
				if(times > 4)
				{
					res = new ApiResult(-1000, "内部错：重试超过最大次数", null);
				}else
				{
					AsyncMtopResult param = res.getAsyncResult();
					
					// Runs after the task's timeout. If cancelled, it reports -1 through this same
					// listener; otherwise it puts the task headers on the stored property and
					// re-sends the call.
					CancelableTask task = new CancelableTask(){
						@Override
						public boolean call() {
							if(cancel)
							{
								onDataArrive(new ApiResult(-1, "内部错：请求被取消", null));
							}else
							{
								if(proxy != null && apiID != null)
								{
									proxy.addTaskIdToHeader(apiID, param);
									proxy.asyncRetryApiCall(apiID);
								}
							}
							return false;
						}
					};
					
					boolean isAdd = AsyncMtopTaskMgr.getInstance().addTask(param.getTaskId(), task, param.getTimeout());
					// Once the task is queued the listener is not told anything yet; the final
					// answer arrives through the retried call.
					if(isAdd)
					{
						return;
					}
					else
					{
						res = new ApiResult(-1000, "内部错：异步化加入任务失败", null);
					}
				}
			}
			
			//每次都清空
			m_property.asymtopRetryTime = 0;
			
			// Reached only with a final result, so the counter reset above and this header cleanup
			// apply once per finished request.
			clearAsyncHeaderParam(m_property);
			if (listener != null) {
				if (res != null && res instanceof ApiResult && res.isSuccess()) {
					// A success without parsed data means the body is still raw bytes; the helper
					// parses them, and bytedata is then dropped so the bytes are not kept
					// alongside the parsed copy.
					if (res.data == null){ 
						ApiResult o = (ApiResult)(m_ch.syncPaser(res.bytedata));
						res.bytedata = null;
						
						if(m_property != null && o.isApiSuccess())
						{
							// Sets the proxy-wide flag read by isSuccess; nothing in this class
							// sets it back to false apart from setSuccess.
							success = true;
							if(m_property.getCacheKey() != null)
							{
								int i;
								// The cache entry lives for the shorter of the two expiry values;
								// for example, a response value of 300 and a property value of 60
								// give 60.
								if (res.expireTime < m_property.expireTime){
									i = res.expireTime;
								}
								else{
									i = m_property.expireTime;
								}
								ApiCache.getInstance().setCacheData(m_property.getCacheKey(), o, 
										m_property.getCachePolicy(),
										m_property.getCacheStoragePolicy(), i);
								
							}
						}
						else
						{
							// Builds an error text with code, description and, when a helper
							// exists, its URL, then writes it to the log and a statistics event
							// tagged with apiName.
							String errMsg = "Error Code," + o.errCode + ",DESC," + o.errDescription ;
							if(m_ch!=null){
								errMsg += ",URL,"+m_ch.getApiUrl();
							}
    						TaoLog.Loge("TaoSdk.ApiRequest", "api error caught:" + errMsg);
    						TBS.Ext.commitEvent("Api_PersistStat" ,17778, apiName, errMsg);
						}
						
						listener.onDataArrive(apicontext, o);
					} else
						listener.onDataArrive(apicontext, res);

				} else{ 
					listener.onDataArrive(apicontext, res);
					TaoLog.Logd(TAG , "Response obj is null or not instance of ApiResult");
				}
			}
		}

	}

	MultiTaskAsyncDataListener getListener() {
		return listener;
	}

	Object getInputDO() {
		return (apiMetaData != null) ? apiMetaData.inputDO : null;
	}

	String getBaseUrl() {
		return (apiMetaData != null) ? apiMetaData.baseUrl : null;
	}

	boolean success;

	boolean isSuccess() {
		return success;
	}

	void setSuccess(boolean suc) {
		success = suc;
	}

	/**
	 * The result depends only on whether apiMetaData was created; the second branch has an empty
	 * body.
	 */
	boolean isReadyToCall() {
		boolean isReady = true;
		if (apiMetaData == null)
			isReady = false;
		else if ((apiName != null) && (apiMetaData.inputDO != null)
				&& (apiMetaData.className == null))
			;

		return isReady;
	}

	public ApiProxy(Object apicontext) {
		this.apicontext = apicontext;
	}

	/**
	 * Uses the SDK-wide base URL and leaves property, convertor and apicontext null.
	 */
	public ApiProxy(Object inputDO, Class<?> className,
			MultiTaskAsyncDataListener listener) {
		this.apicontext = null;
		this.apiName = "";

		this.apiMetaData = new ApiMetaData();
		this.apiMetaData.inputDO = inputDO;
		this.apiMetaData.className = className;
		this.listener = listener;
		this.apiMetaData.baseUrl = SDKConfig.getInstance().getGlobalBaseUrl();
		this.apiMetaData.property = null;
		this.apiMetaData.convertor = null;
	}

	public ApiProxy(Object apicontext, String apiName) {
		this.apicontext = apicontext;
		this.apiName = apiName;
	}

	public ApiProxy(Object apicontext, String apiName, String baseUrl,
			Object inputDO, Class<?> className,
			MultiTaskAsyncDataListener listener, ApiProperty property,
			DataStrConvertor convertor) {
		this.apicontext = apicontext;
		this.apiName = apiName;

		this.apiMetaData = new ApiMetaData();
		this.apiMetaData.baseUrl = baseUrl;
		this.apiMetaData.inputDO = inputDO;
		this.apiMetaData.className = className;
		this.listener = listener;
		this.apiMetaData.property = property;
		this.apiMetaData.convertor = convertor;

	}

	public interface DataStrConvertor {
		String convert(String str);
	}

	/**
	 * A helper supplied from outside; while set, every MTOP call reuses it instead of building a
	 * new one.
	 */
	MTOPConnectorHelper mych;

	/**
	 * 
	 * mtop方式支持自己持有底层的请求句柄
	 * 使用该方法，则直接使用底层句柄
	 * 
	 * */
	public void setMtopConnectHelper(MTOPConnectorHelper myHelper) {
		this.mych = myHelper;
	}
	
	/**
	 * Reuses the stored helper URL and property; the new listener keeps the old ApiID and this
	 * proxy, so a further -8 on this path is retried again.
	 */
	@Override
	public ApiID asyncRetryApiCall(ApiID oldId)
	{
		if(oldId != null)
		{
			ProxyListener l = new ProxyListener(oldId.m_mtopConnectorHelper, oldId.m_apiProperty);
			l.setApiID(oldId);
			l.setProxy(this);
			return ApiRequestMgr.getInstance().asyncConnect(
					oldId.m_mtopConnectorHelper.getApiUrl(),
					l,
					oldId.m_apiProperty);
		}else
		{
			return null;
		}
	}

	/**
	 * The MTOP helper used by the most recent call, which setExcludeDataParam acts on.
	 */
	MTOPConnectorHelper ch;


	public ApiID asyncApiCall(String baseUrl, Object inputDO,
			Class<?> className, MultiTaskAsyncDataListener _listener, String sid) {
		
		return asyncApiCall(baseUrl, inputDO, className, _listener, new ApiProperty(), null, sid);
	}

	public ApiID asyncApiCall(String baseUrl, Object inputDO,
			Class<?> className, MultiTaskAsyncDataListener _listener) {
		
		return asyncApiCall(baseUrl, inputDO, className, _listener, new ApiProperty(), null);
	}
	
	public ApiID asyncApiCall(String baseUrl, Object inputDO,
			Class<?> className, MultiTaskAsyncDataListener _listener,
			ApiProperty input, DataStrConvertor convertor) {
		return asyncApiCall(baseUrl, inputDO, className, _listener, input, convertor, null, null);
	}
	
	public ApiID asyncApiCall(String baseUrl, Object inputDO,
			Class<?> className, MultiTaskAsyncDataListener _listener,
			ApiProperty input, DataStrConvertor convertor, String sid) {
		return asyncApiCall(baseUrl, inputDO, className, _listener, input, convertor, sid, null);
	}

	/**
	 * @param sid : user's top session
	 */
	public ApiID asyncApiCall(String baseUrl, Object inputDO,
			Class<?> className, MultiTaskAsyncDataListener _listener,
			ApiProperty input, DataStrConvertor convertor, String sid, String ttid) {
		// Every async overload ends up here.
		TaoSDK.waitInit();
		
		ApiID apiID;
		if(input == null)
		{
			input = new ApiProperty();
		}
		// Overwrites the shared listener, so replies to earlier calls still pending on this proxy
		// are delivered to this newer listener.
		listener = _listener;

		// When no api name was given, the result class's simple name is used for statistics;
		// className must then be non-null.
		if (apiName.equalsIgnoreCase("")) {
			apiName = className.getSimpleName();
		}
		if(input.m_bTop == true) //using TOP protocol
		{
			topConnectorHelp = new TopConnectorHelper(className, baseUrl);
			topConnectorHelp.setInputObj(inputDO);
			// Priority is always forced to 1, whatever the caller put in the property.
			input.m_priority = 1;
			if (convertor != null) {
				topConnectorHelp.setConvertor(convertor);
			}
			ProxyListener l = new ProxyListener(topConnectorHelp, input);
			apiID = ApiRequestMgr.getInstance().asyncConnect(topConnectorHelp.getApiUrl(), l, input);
			// Like the MTOP branch, so a pending (-8) TOP call is retried too.
			l.setApiID(apiID);
			l.setProxy(this);
			//记录 connector helper
			apiID.m_mtopConnectorHelper = topConnectorHelp;
			
		}else
		{
			// The externally set helper, when present, is reused, so its state (input, ttid, sid)
			// is overwritten by this call.
			if (this.mych != null) { 
				ch = mych;
			} else {
				ch = new MTOPConnectorHelper(className, baseUrl);
			}
			ch.setInputObj(inputDO);
			ch.setCustomTtid(ttid);
			
			if(!TextUtils.isEmpty(sid)){
				ch.updateSid(sid);
			}
				
			input.m_priority = 1;
			if (convertor != null) {
				ch.setConvertor(convertor);
			}
			ProxyListener l = new ProxyListener(ch, input);
			ch.setMachineCheck(
					input.getMachineCheck());
			apiID = ApiRequestMgr.getInstance().asyncConnect(ch.getApiUrl(), l, input);
			l.setApiID(apiID);
			l.setProxy(this);
			//记录 connector helper
			apiID.m_mtopConnectorHelper = ch;
		}
		
		// Storing the property lets asyncRetryApiCall and the retry counter keep using this same
		// object.
		apiID.m_apiProperty = input;
		return apiID;
	}

	public ApiID asyncApiCall(Object inputDO,
			Class<?> className, 
			MultiTaskAsyncDataListener _listener,
			ApiProperty input)
	{
		return asyncApiCall(null, inputDO, className, _listener, input, null);
	}
	
	public ApiID asyncApiCall(Object inputDO,
			Class<?> className, 
			MultiTaskAsyncDataListener _listener,
			ApiProperty input,
			String ttid)
	{
		return asyncApiCall(null, inputDO, className, _listener, input, null, null, ttid);
	}


	public ApiID asyncApiCall(Object inputDO,
			Class<?> className, MultiTaskAsyncDataListener _listener) {
		return asyncApiCall(null, inputDO, className, _listener);
	}

	/**
	 * Drops any queued -8 retry task for this call before cancelling the connection, so a pending
	 * retry does not resend it.
	 */
	@Override
	public boolean cancelApiCall(ApiID apiID) {
		//移除被取消的异步任务
		AsyncMtopTaskMgr.getInstance().removeTask(apiID.getTaskId());

		return ApiRequestMgr.getInstance().cancelConnect(apiID);
	}

	void setExcludeDataParam(Parameter alias){
		// Has no effect until an MTOP call has set ch.
		if(ch!=null){
			ch.setExcludeDataParam(alias);
		}
	}
	
	public ApiResult syncApiCall(Object inputDO, Class<?> className, String sid)
	{
		return syncApiCall(null, inputDO, className, null, null, sid);
	}
	
	public ApiResult syncApiCall(Object inputDO, Class<?> className)
	{
		return syncApiCall(null, inputDO, className, null, null ,null);
	}

	/**
	 * @param sid : user's top session
	 */
	public ApiResult syncApiCall(String baseUrl, Object inputDO,
			Class<?> className,
			ApiProperty input, DataStrConvertor convertor, String sid) {
		
		// Blocking version with the same helper choice. It sets neither ttid nor machine check,
		// and a -8 reply is not retried here.
		if(input == null)
		{
			input = new ApiProperty();
		}


		if (apiName.equalsIgnoreCase("")) {
			apiName = className.getSimpleName();
		}
		Object result;
		ApiResult res = null;
		if(input.m_bTop == true) //using top protocol
		{
			topConnectorHelp = new TopConnectorHelper(className, baseUrl);
			topConnectorHelp.setInputObj(inputDO);
			input.m_priority = 1;
			if (convertor != null) {
				topConnectorHelp.setConvertor(convertor);
			}
			result = ApiRequestMgr.getInstance().syncConnect(topConnectorHelp, input);
			// Anything other than an ApiResult leaves res null, so null is returned.
			if(result instanceof ApiResult)
			{
				res = (ApiResult)result;
				// Storing the helper on the result's ApiID lets syncRetryApiCall reuse its URL.
				if(res.syncApiID != null)
				{
					res.syncApiID.m_mtopConnectorHelper = topConnectorHelp;
				}
			}
			
		}else
		{
			if (this.mych != null) { 
				ch = mych;
			} else {
				ch = new MTOPConnectorHelper(className, baseUrl);
			}
			ch.setInputObj(inputDO);
			
			if(!TextUtils.isEmpty(sid)){
				ch.updateSid(sid);
			}
			
			input.m_priority = 1;
			if (convertor != null) {
				ch.setConvertor(convertor);
			}
			result = ApiRequestMgr.getInstance().syncConnect(ch, input);
			if(result instanceof ApiResult)
			{
				res = (ApiResult)result;
				if(res.syncApiID != null)
				{
					res.syncApiID.m_mtopConnectorHelper = ch;
				}
			}
		}
		
		if(res != null && res.syncApiID != null)
		{
			res.syncApiID.m_apiProperty = input;
		}
		
		return res;
	}

	public ApiResult syncRetryApiCall(ApiID oldId)
	{
		ApiResult res = null;
		if(oldId != null)
		{
			// Resends using the URL of the stored helper and the stored property; returns null
			// when oldId is null.
			res = ApiRequestMgr.getInstance().syncConnect(oldId.m_mtopConnectorHelper.getApiUrl(), oldId.m_apiProperty);
		}
		return res;
	}
	
	public void addTaskIdToHeader(ApiID apiID, AsyncMtopResult param)
	{
		
		if(apiID != null 
				&& apiID.m_apiProperty != null
				&& param != null)
		{
			// Creates the header map on first use so the two puts below always have a map to write
			// into.
			if(apiID.m_apiProperty.getInputConnectionHeader() == null)
			{
				apiID.m_apiProperty.setInputConnectionHeader(new HashMap<String, String>());
			}
			
			apiID.m_apiProperty.getInputConnectionHeader().put("taskId", param.getTaskId());
			// The async value is joined with an empty string, so it is sent as its string form;
			// clearAsyncHeaderParam removes both headers once a final result arrives.
			apiID.m_apiProperty.getInputConnectionHeader().put("async", param.getAsync() + "");
		}
	}

	
}
