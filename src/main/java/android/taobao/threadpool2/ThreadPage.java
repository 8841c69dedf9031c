package android.taobao.threadpool2;

import android.taobao.util.TaoLog;

import java.util.ArrayList;

/**
 * A group of tasks run on the ThreadPool with at most setSimulTask of them (1 unless set) at
 * once, each at the page's thread priority. Waiting tasks go by priority, the lower value first
 * and in arrival order among equal values. After destroy the waiting tasks are dropped and new
 * ones are refused; running ones finish.
 */
public class ThreadPage implements TaskHolder {
	private static final String TAG = "ThreadPage";
	private final int threadPriority;
	private final ArrayList<AsyncTask> waiting = new ArrayList<AsyncTask>();
	private int simulTask = 1;
	private int running;
	private boolean destroyed;

	public ThreadPage(int threadPriority) {
		this.threadPriority = threadPriority;
	}

	public void setSimulTask(int count) {
		synchronized (this) {
			simulTask = count;
		}
		// A larger count may start waiting tasks right away.
		dispatch();
	}

	public void execute(final Runnable runnable, int priority) {
		synchronized (this) {
			if (destroyed) {
				TaoLog.Logw(TAG, "execute after destroy");
				return;
			}
			waiting.add(new AsyncTask(priority, new Runnable() {
				public void run() {
					Thread thread = Thread.currentThread();
					int old = thread.getPriority();
					// Pool threads are shared, so the old priority is put back in finally.
					thread.setPriority(threadPriority);
					try {
						runnable.run();
					} catch (RuntimeException e) {
						// Caught here so taskFinsh still frees the slot.
						TaoLog.Loge(TAG, "task failed: " + e);
						e.printStackTrace();
					} finally {
						thread.setPriority(old);
					}
				}
			}, this));
		}
		dispatch();
	}

	public synchronized void destroy() {
		destroyed = true;
		// Running tasks are not stopped; their taskFinsh still lowers running.
		waiting.clear();
	}

	public void taskBegin(AsyncTask task) {
		// The slot was taken when the task was handed to the pool.
	}

	public void taskFinsh(AsyncTask task) {
		synchronized (this) {
			running--;
		}
		dispatch();
	}

	private void dispatch() {
		while (true) {
			AsyncTask next = null;
			synchronized (this) {
				// The task is chosen under the page's lock, but it is handed to the pool outside
				// it.
				if (running >= simulTask || waiting.isEmpty()) {
					return;
				}
				int best = 0;
				// The strict < keeps the earliest of equal values, so equal priorities go in
				// arrival order.
				for (int i = 1; i < waiting.size(); i++) {
					if (waiting.get(i).getPriority() < waiting.get(best).getPriority()) {
						best = i;
					}
				}
				next = waiting.remove(best);
				// The slot is counted here, not in taskBegin, so a second dispatch cannot pass
				// simulTask before the task starts.
				running++;
			}
			ThreadPool.execute(next);
		}
	}
}
