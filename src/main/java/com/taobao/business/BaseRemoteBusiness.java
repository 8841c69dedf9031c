/*
 * Base for remote business objects. It holds the listener that receives request results and the
 * base URL taken from the global SDK config. It also provides holder classes for the context of a
 * single request, a batch request and a delivered result. retryRequest and cancelRequest do
 * nothing here. destroy drops the listener before running the base teardown.
 */
package com.taobao.business;

import android.app.Application;
import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiResult;
import android.taobao.apirequest.MultiTaskAsyncDataListener;
import android.taobao.common.SDKConfig;

import java.util.List;

public class BaseRemoteBusiness extends BaseBusiness {
	protected IRemoteBusinessRequestListener mRequestListener;
	/**
	 * Read from SDKConfig when each instance is created, so a later change to the global URL does
	 * not reach existing instances.
	 */
	protected String BASE_URL = SDKConfig.getInstance().getGlobalBaseUrl();
	/**
	 * 无效的请求类型
	 */
	public static final int REQ_TYPE_INVALID = -1;
	/**
	 * 请求结果到达的消息id
	 */
	public static final int MSG_RQS_ARRIVED = 0;

	public BaseRemoteBusiness(Application app) {
		super(app);
	}

	/**
	 * Replaces any earlier listener; only one listener is held at a time.
	 */
	public void setRemoteBusinessRequestListener(
			IRemoteBusinessRequestListener listener) {
		this.mRequestListener = listener;
	}

	/**
	 * 重试特定请求
	 * 
	 * @param apiId
	 *            请求Id
	 */
	public void retryRequest(ApiID apiId) {

	}

	/**
	 * 取消一个业务里的某个请求
	 * 
	 * @param apiId
	 *            请求Id
	 */
	public void cancelRequest(ApiID apiId) {

	}

	@Override
	public void destroy() {
		// 清除监听响应
		mRequestListener = null;
		// The listener reference is cleared first, then the base destroy runs, so this object no
		// longer holds the listener once it is destroyed.
		super.destroy();
	}

	/**
	 * 请求状态
	 */
	public enum RequestStatus {
		REQUESTING, FINISHED,
	}

	public enum RequestMode {
		/**
		 * 请求是串行发起的
		 */
		SERIAL,
		/**
		 * 请求是并行发起的
		 */
		PARALLEL,
	}

	/**
	 * 辅助类，包裹了发送一个单独请求时所要用到的相关上下文
	 */
	public class ApiContextWrapper {
		/**
		 * Inner (non-static) class, so each instance is created through a BaseRemoteBusiness
		 * instance and keeps a reference to it.
		 */
		public Object requestDo;
		public ApiID apiId;
		public int requestType;
		public Object context;
	}

	/**
	 * 辅助类，包裹了同时发送多个请求时的相关上下文
	 */
	public class ApiContextBatchWrapper {
		/**
		 * Holds one async listener per task in the batch, together with the shared apiId, request
		 * type and context.
		 */
		public List<MultiTaskAsyncDataListener> listenerList;
		public ApiID apiId;
		public int requestType;
		public Object context;
	}

	/**
	 * Packs the request, its id, type, context and ApiResult into one object so they can travel
	 * together.
	 */
	public class MessageWrapper {
		public Object requestDo;
		public ApiID apiId;
		public int requestType;
		public Object context;
		public ApiResult apiResult;

		public MessageWrapper(Object requestDo, ApiID apiId, int requestType,
				Object context, ApiResult result) {
			this.requestDo = requestDo;
			this.apiId = apiId;
			this.requestType = requestType;
			this.context = context;
			this.apiResult = result;
		}
	}
}
