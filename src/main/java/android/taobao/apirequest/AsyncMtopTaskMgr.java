/*
 * Keeps pending asynchronous MTOP tasks keyed by task id until one of three events finishes them:
 * a timeout scheduled through TaskManager, a server push whose JSON names the id, or an explicit
 * remove or clear. addTask wraps each CancelableTask in a TaskWrapperImpl, schedules it, and
 * records it in taskMap only if scheduling succeeds. Every finishing path goes through the
 * wrapper's doCall under the taskMap lock, which runs the task and drops its entry. A second
 * finishing event for the same id therefore does not run the task again.
 */
package android.taobao.apirequest;

import android.taobao.taskmanager.TaskManager;
import android.taobao.util.TaoLog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 管理AynscTask的Map
 * 包含AsyncTask的MAp，定义了TaskWrapper用于加入到taskmanager的
 * 接口。
 */
public class AsyncMtopTaskMgr implements AsyncPushMsgCallback {
	private static final String TAG = "AsyncMtopTaskMgr";
	/**
	 * Created lazily by getInstance, which is synchronized so that concurrent first calls share
	 * one manager.
	 */
	static AsyncMtopTaskMgr instance;
	
	public class TaskWrapperImpl extends TaskWrapper  {
		private CancelableTask task;
		private String taskId;

		public TaskWrapperImpl(CancelableTask task,String taskId) {
			super(taskId);
			this.task = task;
			this.taskId = taskId;
		}

		@Override
		public boolean call() { //超时的情况下
			doCall();
			TBS.Ext.commitEvent(29015,
					taskId);
			return false;
		}

		public void onPushMsg() { //服务器通知结果
			doCall();
			TBS.Ext.commitEvent(29014, taskId);
		}
		
		/**
		 * Whichever of timeout, push or remove reaches this first runs the task; later ones find
		 * the entry gone and only log.
		 */
		private void doCall() {

			TaoLog.Logi("AsyncMtopTaskMgr", "接收到超时/完成的消息,发notify,线程可以再去获取结果");
			// Holds the same lock as addTask, removeTask, clearTask and onPushMessage, so
			// the check-then-remove cannot interleave with them.
			synchronized (taskMap) {
				if (taskMap.get(taskId)!=null) {
					taskMap.remove(taskId);
					task.call();
				} else {
					TaoLog.Loge("AsyncMtopTaskMgr", "Cannot found task");
				}
			}
		}
	}
	
	/**
	 * 单例
	 * @return
	 */
	public synchronized static AsyncMtopTaskMgr getInstance() {
		if (instance==null) {
			instance = new AsyncMtopTaskMgr();
		}
		return instance;
	}
	
	private AsyncMtopTaskMgr() {
		
	}

	/**
	 * Holds only wrappers that TaskManager accepted; entries leave through doCall or clearTask.
	 */
	private Map<String,TaskWrapperImpl> taskMap = new HashMap<String,TaskWrapperImpl>();
	

	/**
	 * 移除任务 执行call
	 * @param taskId
	 */
	public void removeTask(String taskId) {
		TaoLog.Logi("AsyncMtopTaskMgr", "[removeTask]移除任务 taskId:" + taskId);
		
		if (taskId==null) {
			return;
		}
		synchronized (taskMap) {
			TaskWrapperImpl task = taskMap.get(taskId);
			if (task!=null) {
				if (task.task!=null) {
					task.task.setCancel(true); //将MTOPTASK设置为cancel
				}
				// call() re-enters doCall, which takes the same lock again (Java monitors are
				// reentrant), removes the entry and runs the task after it was flagged as
				// cancelled.
				task.call();
				// Unschedules the timeout, so TaskManager does not fire call() later for a task
				// that already ran.
				TaskManager.getInstance().removeTask(task); 
			}
		}
	}
	
	public void clearTask() {
		TaoLog.Logi("AsyncMtopTaskMgr", "[clearTask]清除所有任务 ");
		
		synchronized (taskMap) {
			// A copy, because each task's call() takes its own entry out of the map.
			Collection<TaskWrapperImpl> tasks = new ArrayList<TaskWrapperImpl>(taskMap.values());
			for (Iterator<TaskWrapperImpl> iterator = tasks.iterator();iterator.hasNext();) {
				TaskWrapperImpl task = iterator.next();
				TaskManager.getInstance().removeTask(task); 
				if (task!=null) {
					if (task.task!=null) {
						task.task.setCancel(true); //将MTOPTASK设置为cancel
					}
					
					task.call();
				}
			}
			// Clears anything left, although each call() above has already removed its own entry.
			taskMap.clear();
		}
	}

	@Override
	public void onPushMessage(String content) {
		TaoLog.Logi("AsyncMtopTaskMgr","[onPushMessage]接收到push消息，服务器任务已经完成 content:" + content);
		// Null when the content is not a JSON object with a taskId, and such a message is ignored.
		String taskId = parseTaskId(content);
		if (taskId != null) {
			synchronized (taskMap) {
				TaskWrapperImpl task = taskMap.get(taskId);
				if (task != null) {
					task.onPushMsg();
				} else {
					TaoLog.Logd("AsyncMtopTaskMgr","task is null,没有查到相关任务");
				}
			}
		}
	}

	/**
	 * {"taskId":"1234"}
	 * 解析taskId
	 * @param content
	 * @return
	 */
	private String parseTaskId(String content) {
		// A parse failure, a non-object root or a missing key all leave this null; for example
		// {"taskId":"1234"} yields "1234", while [1] yields null.
		String taskId = null;
		try {
			Object object = JSON.parse(content);
			if (object != null && object instanceof JSONObject) {
				JSONObject json = (JSONObject) object;
				if (json != null && json.containsKey("taskId")) {
					taskId = json.getString("taskId");
				}
			}
		} catch (Exception e) {
		}

		TaoLog.Logi("AsyncMtopTaskMgr","push接收到消息taskId:" + taskId
						+ "已经可以获取数据");
		return taskId;
	}


	/**
	 * 往任务队列中添加任务
	 * @param taskId
	 * @param task
	 * @param timeout
	 * @return
	 */
	public boolean addTask(String taskId, CancelableTask task, int timeout) {
		boolean isAdd = false;
		TaoLog.Logi("AsyncMtopTaskMgr", "[addTask]加入任务 taskId:" + taskId +" task:"+task + " timeout:"+timeout);
		if (taskId == null || task == null) {
			return isAdd;
		}
		TaskWrapperImpl taskWrapper = new TaskWrapperImpl(task,taskId);
		// The timeout is scaled by 1000 before scheduling, so 30 becomes 30000; a return value of
		// 0 counts as accepted.
		if(TaskManager.getInstance().addTask(taskWrapper, timeout*1000,
				0L, 12,
				2) == 0){
			isAdd = true;
		}
		
		// The entry is added only after TaskManager accepts the wrapper, so a rejected task can
		// never be reached by a push or by removeTask.
		if (isAdd) {
			synchronized (taskMap) {
				taskMap.put(taskId, taskWrapper);
			}
		}
		TaoLog.Logd("AsyncMtopTaskMgr", "[addTask] taskId:" + taskId+"isAdd:" +isAdd);
		return isAdd;
	}
}
