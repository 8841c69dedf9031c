package com.taobao.business;

import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiResult;

/** Receives a business request's result on the main thread. */
public interface IRemoteBusinessRequestListener {

	void onSuccess(BaseRemoteBusiness business, Object context, int requestType, Object data);

	/**
	 * result may be null; apiId is the one to pass to retryRequest or cancelRequest.
	 */
	void onError(BaseRemoteBusiness business, Object context, int requestType, ApiID apiId, ApiResult result);
}
