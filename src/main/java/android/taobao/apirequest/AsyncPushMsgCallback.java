/*
 * Receives one pushed message as a string.
 */
package android.taobao.apirequest;

public interface AsyncPushMsgCallback {

	void onPushMessage(String msg);
}
