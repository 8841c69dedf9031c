package android.taobao.threadpool2;

import android.taobao.util.TaoLog;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The process-wide worker threads behind SingleTask and ThreadPage. Waiting tasks are taken by
 * priority, the lower value first and in arrival order among equal values. destoryNow stops the
 * threads and drops what waits; the next task starts a new pool.
 */
public class ThreadPool {
	private static final String TAG = "ThreadPool";
	private static final int THREAD_COUNT = 5;
	private static final AtomicLong sequence = new AtomicLong();
	private static final AtomicInteger threadNumber = new AtomicInteger();
	private static ThreadPoolExecutor executor;

	static synchronized void execute(AsyncTask task) {
		if (executor == null) {
			// With an unbounded queue the pool never grows past the five core threads.
			executor = new ThreadPoolExecutor(THREAD_COUNT, THREAD_COUNT, 30, TimeUnit.SECONDS,
					new PriorityBlockingQueue<Runnable>(16, new Comparator<Runnable>() {
						public int compare(Runnable r1, Runnable r2) {
							// Every queued Runnable is an Entry, since execute wraps each task.
							Entry e1 = (Entry) r1, e2 = (Entry) r2;
							if (e1.priority != e2.priority) {
								return e1.priority < e2.priority ? -1 : 1;
							}
							// The sequence breaks ties, so equal priorities run in arrival order.
							return e1.sequence < e2.sequence ? -1 : (e1.sequence == e2.sequence ? 0 : 1);
						}
					}), new ThreadFactory() {
						public Thread newThread(Runnable r) {
							Thread t = new Thread(r, "threadpool2-" + threadNumber.incrementAndGet());
							// Daemon threads do not keep the process alive.
							t.setDaemon(true);
							return t;
						}
					});
			// Threads idle for 30 seconds end, and new tasks start them again.
			executor.allowCoreThreadTimeOut(true);
		}
		executor.execute(new Entry(task, sequence.getAndIncrement()));
	}

	/**
	 * Interrupts the running tasks and drops the waiting ones.
	 */
	public static synchronized void destoryNow() {
		if (executor != null) {
			executor.shutdownNow();
			// Cleared so the next execute builds a new pool; shutdownNow only interrupts running
			// tasks.
			executor = null;
		}
	}

	private static class Entry implements Runnable {
		final AsyncTask task;
		final int priority;
		final long sequence;

		Entry(AsyncTask task, long sequence) {
			this.task = task;
			// Priority is read once when the task is queued; a later change does not reorder it.
			this.priority = task.getPriority();
			this.sequence = sequence;
		}

		public void run() {
			try {
				task.run();
			} catch (RuntimeException e) {
				// A failing task must not take its worker thread (and the process) down.
				TaoLog.Loge(TAG, "task failed: " + e);
				e.printStackTrace();
			}
		}
	}
}
