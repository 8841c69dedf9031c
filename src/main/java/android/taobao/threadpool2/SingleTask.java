package android.taobao.threadpool2;

/**
 * One Runnable run once on the shared ThreadPool; a lower priority value is taken first.
 */
public class SingleTask extends AsyncTask {

	public SingleTask(Runnable executor, int priority) {
		// Passes null as the holder.
		super(priority, executor, null);
	}

	public void start() {
		// The priority orders it against every waiting task of the pool, ThreadPage ones too.
		ThreadPool.execute(this);
	}
}
