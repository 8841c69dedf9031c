package android.taobao.datalogic;

/**
 * What ListDataLogic reports, on the main thread.
 */
public interface StateListener {

	/** A page load started. */
	void startReceive();

	/** The end of the list is reached. */
	void loadFinish();

	/** A page went into the adapter's list. */
	void dataReceived();

	/** A page load failed; code -2 with "timeout" when no answer came. */
	void error(String code, String msg);

	/**
	 * Items were taken off or put in at the head of the list: delta items (negative when taken
	 * off), mode 0 after a next page and 1 after a previous page, pos the position to select.
	 */
	void needUpdateSelection(int delta, int mode, int pos);
}
