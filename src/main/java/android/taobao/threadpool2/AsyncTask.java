/*
 * Runnable with a priority that calls its optional owner's taskBegin before and taskFinsh after
 * running the wrapped runnable.
 */
package android.taobao.threadpool2;

import android.taobao.util.Priority;

public class AsyncTask implements Priority, Runnable{
	private int priority;
	private Runnable executor;
	private TaskHolder owner;
	public AsyncTask(int priority, Runnable executor, TaskHolder owner) {
		this.priority = priority;
		this.executor = executor;
		this.owner = owner;
	}



	public void run() {
		if(owner!=null)
			owner.taskBegin(this);
		// If executor throws, taskFinsh is not called.
		if(executor != null)
			executor.run();
		if(owner!=null)
			owner.taskFinsh(this);
	}



	public int getPriority() {
		return priority;
	}


}
