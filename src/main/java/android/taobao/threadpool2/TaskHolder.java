package android.taobao.threadpool2;

/**
 * The owner of AsyncTasks, told when each one starts and when it has run to its end.
 */
public interface TaskHolder {

	void taskBegin(AsyncTask task);

	/**
	 * ThreadPage frees one of its running slots here.
	 */
	void taskFinsh(AsyncTask task);
}
