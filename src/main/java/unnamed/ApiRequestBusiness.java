/*
 * Starts API requests by wrapping an ApiInData and an output class in a connect helper, attaching
 * it to a new ApiProxy and passing both to the inherited startRequest in parallel mode. Plain
 * requests use ApiConnectHelper and paged lists use ListConnectHelper. Callers may instead pass a
 * helper they configured themselves. On retry the helper's sid is refreshed from UserInfo before
 * the request is resent.
 */
package unnamed;

import android.app.Application;
import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiProxy;

import com.taobao.business.BaseRemoteBusiness;
import com.taobao.business.RemoteBusinessExt;
import com.taobao.ecoupon.model.UserInfo;

public class ApiRequestBusiness extends RemoteBusinessExt {

	public ApiRequestBusiness(Application context) {
		super(context);
	}

	@Override
	public void retryRequest(ApiID apiId) {
		// The sid must be refreshed before the base retry so the rebuilt URL carries the current
		// session.
		apiId.m_mtopConnectorHelper.updateSid(UserInfo.getSid());
		
		super.retryRequest(apiId);
	}
	
	/**
	 * Removes the request from both inherited bookkeeping maps once its result is no longer
	 * needed.
	 */
	public void releaseApiID(ApiID apiID) {
		mApiProxyMap.remove(apiID);
		mRequestStatusMap.remove(apiID);
	}
	
	protected ApiID startRequest(ApiInData inData, Class<?> out, int request_type){
		ApiProxy tcApiProxy;
		// A null output type selects an ApiProxy constructed with an extra name argument;
		// otherwise the default proxy is used.
		if(out==null){
			tcApiProxy = new ApiProxy(null,"tongchengapi");
		}else{
			tcApiProxy = new ApiProxy(null);
		}
		ApiConnectHelper helper = new ApiConnectHelper(inData,out);
		tcApiProxy.setMtopConnectHelper(helper);
		return startRequest(BASE_URL, tcApiProxy, null, request_type, inData, out, BaseRemoteBusiness.RequestMode.PARALLEL);
	}
	
	/**
	 * Takes a helper built beforehand so its sid or Parameter can be set first; the input data and
	 * output type are read back from it.
	 */
	protected ApiID startRequest(ApiConnectHelper helper, int request_type){
		ApiProxy tcApiProxy = new ApiProxy(null);
		tcApiProxy.setMtopConnectHelper(helper);
		return startRequest(BASE_URL, tcApiProxy, null, request_type, helper.getInData(), helper.getOutType(), BaseRemoteBusiness.RequestMode.PARALLEL);
	}
	
	protected ApiID startListRequest(ApiInData inData,Class<?> out, int request_type){
		ApiProxy tcApiProxy = new ApiProxy(null);
		ListConnectHelper helper = new ListConnectHelper(inData,out);
		tcApiProxy.setMtopConnectHelper(helper);
		return startRequest(BASE_URL, tcApiProxy, null, request_type, inData, out, BaseRemoteBusiness.RequestMode.PARALLEL);
	}
	
	protected ApiID startListRequest(ListConnectHelper myHelper, int request_type){
		ApiProxy tcApiProxy = new ApiProxy(null);
		tcApiProxy.setMtopConnectHelper(myHelper);
		return startRequest(BASE_URL, tcApiProxy, null, request_type, myHelper.getInData(), myHelper.getOutType(), BaseRemoteBusiness.RequestMode.PARALLEL);
	}
	
	/**
	 * resume, pause and stop do nothing here.
	 */
	public void resume() {
	}

	public void pause() {
		
	}

	public void stop() {
	}

	@Override
	public void destroy() {
		super.destroy();
	}
}
