package android.taobao.windvane.connect;

/**
 * Callback of a ConnectManager request; called on a pool thread.
 */
public interface HttpConnectListener {
	/**
	 * @param data the ConnResult
	 * @param id the id connect returned
	 */
	void onFinish(Object data, int id);
}
