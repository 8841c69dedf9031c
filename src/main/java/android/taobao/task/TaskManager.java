/*
 * Runs ScheduledTask objects from a single AlarmManager broadcast that this receiver sends to
 * itself. The constructor registers for a package-specific action and builds one PendingIntent, so
 * each new alarm replaces the last. onReceive runs due tasks on new threads, reschedules repeating
 * tasks and removes one-shot ones, then scheduleAlarm sorts the Vector by trigger time and sets
 * the next wake-up.
 */
package android.taobao.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.taobao.common.SDKConfig;
import android.taobao.util.TaoLog;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import unnamed.ScheduledTask;

public class TaskManager extends BroadcastReceiver implements Comparator{

	/**
	 * Static, so it is overwritten by each new instance; the package name keeps the action
	 * distinct per application.
	 */
	private static String actionName;
	
	private AlarmManager alarmManager;
	
	private PendingIntent alarmIntent;
	
	private  Vector<ScheduledTask> tasks;
	
	/**
	 * Registers itself, on the SDK's context, for its own alarm broadcast.
	 */
	public TaskManager() {
		Context context = SDKConfig.getInstance().getGlobalContext();
		actionName = "action_scheduled_task:" + context.getPackageName();
		context.registerReceiver(this, new IntentFilter(actionName));
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The same request code and intent with FLAG_UPDATE_CURRENT yield one PendingIntent, so
		// each set replaces the pending alarm and cancel clears it.
		alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(actionName), PendingIntent.FLAG_UPDATE_CURRENT);
		tasks = new Vector<ScheduledTask>();
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		return compareTasks((ScheduledTask)o1, (ScheduledTask)o2);
	}
	
	public void removeTask(ScheduledTask task) {
		tasks.remove(task);
		// The alarm is cancelled only when the last task is removed.
		if (tasks.size() == 0) {
			alarmManager.cancel(alarmIntent);
		}
	}
	
	private void scheduleAlarm() {
		/*A是最早的未到期任务的触发时间，B是A之后一分钟内最晚的触发时间*/
		long A = 0;
		long B = 0;
		boolean overdue = false;
		Collections.sort(tasks, this);
		long current = System.currentTimeMillis();
		for (ScheduledTask task : tasks) {
			if (task == null) continue;
			// Overdue tasks never become A; they run whenever the next alarm fires.
			if (task.triggerTime <= current) {
				overdue = true;
			} else {
				if (A == 0) {
					A = task.triggerTime;
				} else if (task.triggerTime < A + 1000*60) {
					B = task.triggerTime;
				} else {
					break;
				}
			}
		}
		if (A != 0) {
			if (B == 0) {
				alarmManager.set(AlarmManager.RTC, A, alarmIntent);
			} else {
				// Example: future tasks at now+10s, now+40s and now+90s give A=now+10s and
				// B=now+40s, while the third breaks the loop; the alarm lands at now+25s, and
				// onReceive's 30-second window then runs both.
				alarmManager.set(AlarmManager.RTC, (A + B) / 2, alarmIntent);
			}
		} else if (overdue) {
			// Used only when no task lies ahead; a time 100 ms after the epoch is in the past, so
			// AlarmManager fires at once.
			alarmManager.set(AlarmManager.RTC, 100, alarmIntent);
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (actionName.equals(action)) {
			TaoLog.Logd("TaskManager", "onReceive " + TaskManager.actionName);
			// Works on a copy because removeTask changes the Vector inside the loop.
			ScheduledTask[] copyTasks = new ScheduledTask[tasks.size()];
			tasks.toArray(copyTasks);
			for (final ScheduledTask task : copyTasks) {
				if (task == null) continue;
				long current = System.currentTimeMillis();
				// Tasks more than 30 seconds away wait; late ones run.
				if (task.triggerTime - current > 30*1000) {
					continue;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Each task runs on its own thread, and its exceptions are only
							// printed.
							task.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				if (task.interval == 0) {
					removeTask(task);
				} else {	
					// Interval 0 means one-shot; otherwise the next trigger counts from now, not
					// from the old trigger time.
					task.triggerTime = System.currentTimeMillis() + task.interval;
				}
			}
			scheduleAlarm();
		}
	}

	//按触发时间升序比较
	public int compareTasks(ScheduledTask t1, ScheduledTask t2) {
		return Long.compare(t1.triggerTime, t2.triggerTime);
	}
}
