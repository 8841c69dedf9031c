/*
 * Tracks each request in three maps keyed by its ApiID: the proxy, the per-request context wrapper
 * and a status. startRequest fills them through track, and retryRequest, cancelRequest and destroy
 * empty them. Each call gets its own RequestListener holding its wrapper. The data callback is
 * posted to a main-looper Handler, and deliver then reports only if the wrapper is still mapped
 * under its current id.
 */
package com.taobao.business;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiProxy;
import android.taobao.apirequest.ApiResult;
import android.taobao.apirequest.MultiTaskAsyncDataListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Starts requests through ApiProxy and hands each result to the listener on the main thread:
 * onSuccess when the API answered SUCCESS, onError otherwise. A cancelled or destroyed request
 * reports nothing.
 */
public class RemoteBusinessExt extends BaseRemoteBusiness {

	protected Map<ApiID, ApiProxy> mApiProxyMap = new ConcurrentHashMap<ApiID, ApiProxy>();
	protected Map<ApiID, RequestStatus> mRequestStatusMap = new ConcurrentHashMap<ApiID, RequestStatus>();
	private final Map<ApiID, ApiContextWrapper> mContextMap = new ConcurrentHashMap<ApiID, ApiContextWrapper>();

	/**
	 * Bound to the main looper, so every delivery runs on the main thread whatever thread the
	 * callback arrives on.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public RemoteBusinessExt(Application app) {
		super(app);
	}

	public ApiID startRequest(String baseUrl, ApiProxy proxy, Object context, int requestType, Object inData,
			Class<?> out, RequestMode mode) {
		ApiContextWrapper wrapper = new ApiContextWrapper();
		wrapper.requestDo = inData;
		wrapper.requestType = requestType;
		wrapper.context = context;
		// The apiId and tracking are set only after asyncApiCall returns. When startRequest runs
		// on the main thread, the posted delivery runs after track, so deliver finds the wrapper
		// registered.
		ApiID apiId = proxy.asyncApiCall(baseUrl, inData, out, new RequestListener(wrapper));
		wrapper.apiId = apiId;
		track(apiId, proxy, wrapper);
		return apiId;
	}

	/**
	 * Every tracked id has an entry in all three maps, starting as REQUESTING.
	 */
	private void track(ApiID apiId, ApiProxy proxy, ApiContextWrapper wrapper) {
		mApiProxyMap.put(apiId, proxy);
		mContextMap.put(apiId, wrapper);
		mRequestStatusMap.put(apiId, RequestStatus.REQUESTING);
	}

	/** Sends the request again under a new ApiID; its result reaches the listener as before. */
	@Override
	public void retryRequest(ApiID apiId) {
		// The old id's entries are removed before retrying. If asyncRetryApiCall returns null, the
		// request stays untracked and deliver drops any result for it.
		ApiProxy proxy = mApiProxyMap.remove(apiId);
		ApiContextWrapper wrapper = mContextMap.remove(apiId);
		mRequestStatusMap.remove(apiId);
		if (proxy == null || wrapper == null) {
			return;
		}
		ApiID newId = proxy.asyncRetryApiCall(apiId);
		if (newId != null) {
			// The new id takes the old id's connector helper and API property, so the retried call
			// keeps those settings.
			newId.m_mtopConnectorHelper = apiId.m_mtopConnectorHelper;
			newId.m_apiProperty = apiId.m_apiProperty;
			wrapper.apiId = newId;
			track(newId, proxy, wrapper);
		}
	}

	@Override
	public void cancelRequest(ApiID apiId) {
		ApiProxy proxy = mApiProxyMap.remove(apiId);
		mContextMap.remove(apiId);
		mRequestStatusMap.remove(apiId);
		if (proxy != null) {
			proxy.cancelApiCall(apiId);
		}
	}

	@Override
	public void destroy() {
		// The iterator of a ConcurrentHashMap key set tolerates the removals cancelRequest makes
		// during the loop.
		for (ApiID apiId : mApiProxyMap.keySet()) {
			cancelRequest(apiId);
		}
		// A null token removes every pending runnable, so results already posted but not yet
		// delivered are dropped too.
		mHandler.removeCallbacksAndMessages(null);
		super.destroy();
	}

	private void deliver(ApiContextWrapper wrapper, ApiResult result) {
		// A wrapper with no id yet, or one no longer mapped (cancelled, destroyed or moved by a
		// retry), reports nothing.
		if (wrapper.apiId == null || mContextMap.get(wrapper.apiId) != wrapper) {
			return;
		}
		MessageWrapper message = new MessageWrapper(wrapper.requestDo, wrapper.apiId, wrapper.requestType,
				wrapper.context, result);
		// Marked FINISHED even when no listener is set; the entries stay in the maps after
		// finishing.
		mRequestStatusMap.put(message.apiId, RequestStatus.FINISHED);
		IRemoteBusinessRequestListener listener = mRequestListener;
		if (listener == null) {
			return;
		}
		// A null result counts as an error and goes to onError.
		if (result != null && result.isApiSuccess()) {
			listener.onSuccess(this, message.context, message.requestType, result.data);
		} else {
			listener.onError(this, message.context, message.requestType, message.apiId, result);
		}
	}

	/** One request's listener: it carries the request's context to the main thread. */
	private class RequestListener implements MultiTaskAsyncDataListener {
		private final ApiContextWrapper wrapper;

		RequestListener(ApiContextWrapper wrapper) {
			this.wrapper = wrapper;
		}

		@Override
		public void onProgress(Object context, String desc, int size, int total) {
		}

		@Override
		public void onDataArrive(Object context, final ApiResult result) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					deliver(wrapper, result);
				}
			});
		}
	}
}
