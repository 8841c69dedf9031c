package unnamed;

import android.taobao.threadpool2.SingleTask;
import android.taobao.util.TaoLog;

import java.util.ArrayList;

/**
 * Runs start-up work in the background: submit runs a task now, schedule keeps it until
 * runPending runs all kept tasks, in the order they came.
 */
public class TaskScheduler {
	private static final String TAG = "TaskScheduler";
	private static final int PRIORITY = 2;
	/**
	 * Guarded by the class lock: schedule is static synchronized and runPending locks
	 * TaskScheduler.class.
	 */
	private static final ArrayList<NamedTask> pending = new ArrayList<NamedTask>();

	/**
	 * A task with a name, which its thread bears while it runs.
	 */
	public static abstract class NamedTask implements Runnable {
		private final String name;

		public NamedTask(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public static void submit(final NamedTask task) {
		new SingleTask(new Runnable() {
			public void run() {
				Thread thread = Thread.currentThread();
				String old = thread.getName();
				// The name is restored in finally, even when the task throws.
				thread.setName(task.getName());
				TaoLog.Logd(TAG, "run " + task.getName());
				try {
					task.run();
				} finally {
					thread.setName(old);
				}
			}
		}, PRIORITY).start();
	}

	public static synchronized void schedule(NamedTask task) {
		pending.add(task);
	}

	public static void runPending() {
		NamedTask[] tasks;
		synchronized (TaskScheduler.class) {
			// The list is copied and emptied under the lock, then submitted outside it. A task
			// scheduled meanwhile waits for the next runPending.
			tasks = pending.toArray(new NamedTask[pending.size()]);
			pending.clear();
		}
		for (NamedTask task : tasks) {
			submit(task);
		}
	}
}
