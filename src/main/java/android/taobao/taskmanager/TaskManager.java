/*
 * A singleton scheduler that keeps up to 32 timed tasks, arms one AlarmManager broadcast for the
 * next useful time, and runs due tasks on a low-priority thread pool. addTask and removeTask
 * change the list under this object's lock and post message 100 to a dedicated looper thread,
 * where doSchedule sorts the tasks and arms the alarm. When the alarm fires, onReceive posts 101,
 * executeDueTasks hands due tasks to the pool, and each finished task posts 107 back so onTaskDone
 * reschedules or retires it on that same thread. Task callbacks onRemove, onStop and onResume run
 * on the main looper through callbackHandler.
 */
package android.taobao.taskmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.common.SDKConfig;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.TaoLog;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ScheduledTask2;

public class TaskManager extends BroadcastReceiver implements Comparator{
	/**
	 * Broadcast action shared by the alarm intent and this receiver's filter, so onReceive only
	 * reacts to its own alarm; it is built once, in the constructor.
	 */
	private static String actionName;
	private Context context = SDKConfig.getInstance().getGlobalContext();
	private AlarmManager alarmManager;
	private PendingIntent alarmIntent;
	private List<ScheduledTask2> tasks;
	/**
	 * Records a schedule request made before the worker thread created workerHandler.
	 */
	private AtomicBoolean pendingSchedule;
	private Handler workerHandler;
	private Thread workerThread;
	private Handler callbackHandler;
	private ThreadPage threadPool;
	private NetworkChangeReceiver networkReceiver;

	/**
	 * Last time the alarm was armed for; doSchedule skips re-arming when the computed time equals
	 * it, and onReceive resets it to 0 so the next pass always re-arms.
	 */
	private long nextAlarmTime;

	/**
	 * Holder class defers construction, and so the receiver registrations and worker thread, to
	 * the first getInstance call, relying on class initialisation for thread safety.
	 */
	static class InstanceHolder{
		public static TaskManager instance = new TaskManager();
	}

	public static TaskManager getInstance(){
		return InstanceHolder.instance;
	}

	/**
	 * Orders tasks by ascending next run time; doSchedule passes this object to Collections.sort.
	 */
	@Override
	public int compare(Object object1, Object object2) {
		return compareByNext((ScheduledTask2)object1, (ScheduledTask2)object2);
	}

	private TaskManager(){
		// Without an app key a random suffix keeps the action distinct, though it then differs on
		// every construction.
		if(TextUtils.isEmpty(SDKConfig.getInstance().getGlobalAppkey())){
			actionName = "action_start_task_msg:"+(new Random()).nextInt();
		}else{
			actionName = "action_start_task_msg:"+SDKConfig.getInstance().getGlobalAppkey();
		}

		IntentFilter filter = new IntentFilter(actionName);
		context.registerReceiver(this, filter);
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(actionName);
		// The same intent is reused, so every cancel and set in this class acts on a single
		// pending alarm.
		alarmIntent = PendingIntent.getBroadcast(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		tasks = new Vector<ScheduledTask2>();
		pendingSchedule = new AtomicBoolean(false);

		workerThread = new Thread(new Runnable() {

			public void run() {
				Looper.prepare();
				workerHandler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						// 100 schedules, 101 runs due tasks, 106 stops the looper, 107 reports a
						// finished task with arg1 > 0 meaning it should be removed.
						if(msg.what == 100){
							doSchedule();
						}
						else if(msg.what == 101){
							executeDueTasks();
						}
						else if(msg.what == 106){
							Looper.myLooper().quit();
						}
						else if(msg.what == 107){
							if(msg.obj == null || !(msg.obj instanceof ScheduledTask2))
								return ;
							onTaskDone((ScheduledTask2)msg.obj, msg.arg1 > 0);

						}

					}
				};
				// A schedule requested before workerHandler existed is only recorded in
				// pendingSchedule; it is replayed here once the handler is ready. The lock is
				// requestSchedule's, so a request either sees the handler or is replayed.
				synchronized(TaskManager.this){
					if(pendingSchedule.get()){
						requestSchedule();
						pendingSchedule.set(false);
					}
				}
				Looper.loop();
			}
		}, "task_manager_thread");
		// Daemon, so this looper thread does not keep the process alive.
		workerThread.setPriority(Thread.MIN_PRIORITY);
		workerThread.setDaemon(true);
		workerThread.start();

		callbackHandler = new Handler(context.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 103){
					if(msg.obj != null && msg.obj instanceof ScheduledTask2){
						((ScheduledTask2)msg.obj).onRemove();
					}
				}
				else if(msg.what == 104){
					if(msg.obj != null && msg.obj instanceof ScheduledTask2){
						((ScheduledTask2)msg.obj).onStop();
					}
				}
				else if(msg.what == 105){
					if(msg.obj != null && msg.obj instanceof ScheduledTask2){
						((ScheduledTask2)msg.obj).onResume();
					}
				}
			}
		};


		networkReceiver = new NetworkChangeReceiver();
		IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(networkReceiver, networkFilter);

		threadPool = new ThreadPage(Thread.MIN_PRIORITY);
		threadPool.setSimulTask(4);

	}

	/**
	 * Returns 0 on success, -1 for null task or negative delay, repeat or mode, -2 when 32 tasks
	 * are already queued, -4 when the task is already present (with dupButSkip 1 an equal queued
	 * task is rescheduled instead).
	 */
	public synchronized int addTask(ScheduledTask2 task, long delay, long repeat, int mode, int dupButSkip){
		if(task == null || delay <0 || repeat < 0 || mode < 0){
			return -1;
		}

		if(tasks.size() >= 32)
			return -2;

		if(dupButSkip != 1 && tasks.contains(task))
			return -4;

		// next is absolute wall-clock time in ms: delay 5000 at now 1,000,000 gives next
		// 1,005,000.
		task.next = System.currentTimeMillis()+delay;
		task.repeat = repeat;
		task.delay = delay;

		task.attribut.set(mode);

		return enqueue(task, dupButSkip);
	}

	private int enqueue(ScheduledTask2 task, int dupButSkip){
		boolean needAdd = true;
		// 1: reuse an equal task already queued, 2: reject the same instance
		if(dupButSkip == 1){
			ScheduledTask2 other = null;
			// Snapshot of the Vector so the search does not iterate the live list.
			ScheduledTask2 ts[] = new ScheduledTask2[tasks.size()];
			tasks.toArray(ts);
			for(ScheduledTask2 t: ts){
				if(t.equals(task)){
					other = t;
					break;
				}
			}
			// An equal task already queued takes the new timing and mode, and its state and run
			// count are reset to 0 so it becomes eligible again; the new instance is discarded.
			if(other != null){
				other.next = task.next;
				other.delay = task.delay;
				other.repeat = task.repeat;
				other.attribut = task.attribut;
				other.state.set(0);
				other.count.set(0);
				needAdd = false;
				task = other;
			}

		}
		else if(dupButSkip == 2){
			ScheduledTask2 ts[] = new ScheduledTask2[tasks.size()];
			tasks.toArray(ts);
			for(ScheduledTask2 t: ts){
				if(t == task){
					return -4;
				}
			}
		}
		if(needAdd)
			tasks.add(task);
		requestSchedule();
		return 0;
	}


	public synchronized int removeTask(ScheduledTask2 task){
		int ret = removeFromList(task);
		if(ret == 0)
			requestSchedule();

		return ret;
	}

	private synchronized int removeFromList(ScheduledTask2 task){
		if( task == null )
			return -1;

		int i, size;
		// Index i is valid for tasks because every add, remove and sort in this class holds this
		// lock.
		ScheduledTask2[] ts = new ScheduledTask2[tasks.size()];
		tasks.toArray(ts);
		for (i = 0, size = ts.length; i < size; i++) {
			if (ts[i] == task) {
				tasks.remove(i);
				// State 3 marks the task finished, so doSchedule and executeDueTasks skip it.
				task.state.set(3);
				sendTaskMessage(task, 103);
				// With no tasks left the pending alarm is cancelled rather than left to fire.
				if(tasks.size() == 0)
					alarmManager.cancel(alarmIntent);
				return 0;
			}
		}

		return -3;
	}

	void sendTaskMessage(ScheduledTask2 task, int message){
		if(callbackHandler != null){
			Message msg = Message.obtain();
			msg.what = message;
			msg.obj = task;
			callbackHandler.sendMessage(msg);
		}
	}


	/**
	 * Synchronized with the worker thread's replay block, so a request either reaches the handler
	 * or is replayed once.
	 */
	private synchronized void requestSchedule(){

		if(workerHandler != null){
			TaoLog.Logd("TaskManager", "send schedule" );
			workerHandler.sendEmptyMessage(100);
		}
		else
			pendingSchedule.set(true);
	}

	/**
	 * Eligible tasks are idle (state 0), not one-shot tasks that already ran, and not waiting for
	 * a network. An overdue one arms the alarm 100 ms ahead; otherwise the first sets next, and an
	 * accurate task within 60 s of it replaces next. Example: inexact task at now+10 s and
	 * accurate task at now+40 s give an alarm at now+40 s, and both run then.
	 */
	private void doSchedule(){
		TaoLog.Logd("TaskManager", "doSchedule" );
		long next = 0, time;

		//保证tasks是有序的
		synchronized(this){
			Collections.sort(tasks, this);
		}

		time = System.currentTimeMillis();
		ScheduledTask2[] ts = new ScheduledTask2[tasks.size()];
		tasks.toArray(ts);
		for(ScheduledTask2 task: ts){
			if(task == null)
				continue;
			if(task.state.get() != 0)
				continue;
			if(task.repeat <= 0 && task.count.get() >= 1)
				continue;
			if(task.isMustNetwork()&& !networkReceiver.connected)
				continue;

			if(task.next <= time){
				TaoLog.Logd("TaskManager", "expire:"+ task.next );
				next = time+100;
				break;
			}

			if(next == 0){

				next = task.next;
				if(task.isMustAccurate())
					break;
			}
			else{
				if(task.next < next + 60000){
					if(task.isMustAccurate()){
						next = task.next;
						break;
					}

				}
				else
					break;
			}


		}

		if(next != 0 && nextAlarmTime != next){
			Date date = new Date();
			date.setTime(next);
			TaoLog.Logd("TaskManager", "next time:"+date.toLocaleString());
			nextAlarmTime = next;
			alarmManager.cancel(alarmIntent);
			// RTC uses wall-clock time and, unlike RTC_WAKEUP, does not wake a sleeping device.
			alarmManager.set(AlarmManager.RTC, nextAlarmTime, alarmIntent);
		}
	}

	/**
	 * Runs every idle task due within the next 60 s, so inexact tasks run early in one batch;
	 * accurate tasks must be actually due. State 1 marks a task as running until onTaskDone.
	 */
	private void executeDueTasks(){
		long time;
		ScheduledTask2[] ts = new ScheduledTask2[tasks.size()];
		tasks.toArray(ts);
		for(final ScheduledTask2 task: ts){
			time = System.currentTimeMillis();
			if(task == null)
				continue;
			if(task.state.get() != 0)
				continue;
			if(task.next - time > 60000)
				continue;
			if(task.isMustAccurate() && task.next > time)
				continue;
			if(task.isMustNetwork()&& !networkReceiver.connected)
				continue;

			task.state.set(1);
			threadPool.execute(new Runnable() {

				public void run() {

					// call returning true asks for removal; a task with no repeat is always
					// removed after one run.
					boolean needRemove = task.call();
					if(task.repeat <= 0)
						needRemove = true;

					task.count.getAndIncrement();

					//post back to the scheduler
					if(workerHandler != null){
						Message msg = Message.obtain();
						msg.what = 107;
						msg.obj = task;
						msg.arg1 = needRemove?1:0;
						workerHandler.sendMessage(msg);
					}
				}

			}, 1);
		}

		// Arms the alarm for the tasks that were not run in this pass.
		requestSchedule();
	}

	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if(actionName.equals(action)){
			TaoLog.Logd("TaskManager", "onReceive "+actionName );
			// If the worker thread is not ready yet, the alarm is dropped.
			if(workerHandler != null){
				nextAlarmTime = 0;
				workerHandler.sendEmptyMessage(101);
			}
		}
	}

	/**
	 * A removed task is marked finished, but only taken out of the list when isAutoRemoved;
	 * otherwise it stays, skipped. A repeating task is timed from completion: repeat 60000
	 * finishing at T gives next T+60000.
	 */
	private void onTaskDone(ScheduledTask2 task, boolean removed){
		if(removed){
			task.state.set(3);
			if(task.isAutoRemoved())
				removeFromList(task);
		}
		else{
			task.state.set(0);
			if(task.repeat <= 0){
				task.state.set(3);
				task.next = 0;
			}
			else{
				task.next = System.currentTimeMillis() + task.repeat;
				task.state.set(0);
				requestSchedule();
			}
		}
	}

	public  int compareByNext(ScheduledTask2 task1, ScheduledTask2 task2) {
		// Comparison rather than subtraction, so widely apart long values cannot overflow the int
		// result.
		return task1.next < task2.next ? -1 : (task1.next == task2.next ? 0 : 1);
	}


	class NetworkChangeReceiver extends BroadcastReceiver{
		/**
		 * Starts false, so tasks that need a network wait for the first connectivity broadcast.
		 */
		boolean connected = false;

		private NetworkChangeReceiver(){}

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
			TaoLog.Logd("TaskManager",
					"NetworkChangeListener action:" + action + "---" + reason);

			 ConnectivityManager connectivityManager  
                     = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
			 if(connectivityManager == null)
				 return;

			 boolean tmpCon = false;
			 //check wifi 
             NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
             if(networkInfo != null) {  
            	NetworkInfo.DetailedState state = networkInfo.getDetailedState();  
                 if(NetworkInfo.DetailedState.CONNECTED == state) {  
                	 tmpCon = true; 
                 }  
             }  

             //check mobile 
             networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
             if(networkInfo != null) {  
            	NetworkInfo.DetailedState state = networkInfo.getDetailedState();  
                 if(NetworkInfo.DetailedState.CONNECTED == state) {  
                	 tmpCon = true; 
                 }  
             }  

             // Only a connection triggers a reschedule, letting network-bound tasks that were
             // skipped run now.
             if(tmpCon)
            	 requestSchedule();

             connected = tmpCon;
		}

	}
}
