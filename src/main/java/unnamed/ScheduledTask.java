package unnamed;

/**
 * A task for android.taobao.task.TaskManager: it runs at triggerTime (wall-clock ms) and, when
 * interval is above 0, again every interval ms after each run; 0 means once.
 */
public abstract class ScheduledTask {
	public long triggerTime;
	/**
	 * Any value of 0 or below runs the task only once.
	 */
	public long interval;

	public abstract void execute();
}
