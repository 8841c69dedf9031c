/*
 * Like AsyncDataListener, but each callback also carries a context object.
 */
package android.taobao.apirequest;

public interface MultiTaskAsyncDataListener {

	void onProgress(Object context, String desc, int size, int total);

	void onDataArrive(Object context, ApiResult result);
}
