package android.taobao.apirequest;

/** The server's word that a call runs on as an async task: its id, how long to wait, its mode. */
public class AsyncMtopResult {

	private final String taskId;
	private final int timeout;
	private final int async;

	/**
	 * Built from the taskId, timeout and async response headers. timeout defaults to 30 and async
	 * to 1.
	 */
	public AsyncMtopResult(String taskId, int timeout, int async) {
		this.taskId = taskId;
		this.timeout = timeout;
		this.async = async;
	}

	public String getTaskId() {
		return taskId;
	}

	/** Seconds. */
	public int getTimeout() {
		return timeout;
	}

	public int getAsync() {
		return async;
	}
}
