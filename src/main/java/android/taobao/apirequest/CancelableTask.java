package android.taobao.apirequest;

/** A scheduled task that can be cancelled before it runs; call() sees the flag. */
public abstract class CancelableTask {

	/**
	 * Volatile so that a cancel set on another thread is seen by call().
	 */
	protected volatile boolean cancel;

	public abstract boolean call();

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
