package unnamed;

/** The current time in milliseconds, corrected by the offset of the server's clock when known. */
public class TimeProvider {

	private static final TimeProvider instance = new TimeProvider();
	/**
	 * 0 until a server time arrives. Volatile so that other threads see the latest value.
	 */
	private volatile long offset;

	public static TimeProvider getInstance() {
		return instance;
	}

	public long getCurrentTime() {
		return System.currentTimeMillis() + offset;
	}

	/** serverTime: the server's clock in milliseconds, e.g. from an answer's Date header. */
	public void setServerTime(long serverTime) {
		// A time of zero or less is ignored, and the previous offset is kept.
		if (serverTime > 0) {
			offset = serverTime - System.currentTimeMillis();
		}
	}
}
