/*
 * Retries a call from its old handle, or cancels one.
 */
package android.taobao.apirequest;

public interface IApiProxy {

	ApiID asyncRetryApiCall(ApiID oldId);

	boolean cancelApiCall(ApiID apiID);
}
