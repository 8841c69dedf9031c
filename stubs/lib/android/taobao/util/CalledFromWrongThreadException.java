// Stand-in for the Taobao SDK's CalledFromWrongThreadException: a main-thread-only method was called from another thread.
package android.taobao.util;

public class CalledFromWrongThreadException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public CalledFromWrongThreadException() {
		super("Only the main thread may call this method.");
	}
}
