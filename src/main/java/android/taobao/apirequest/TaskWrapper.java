/*
 * Gives scheduled tasks identity by their id object: wrappers with equal ids, or both ids null,
 * are equal and hash alike, so collections treat them as duplicates.
 */
package android.taobao.apirequest;

import unnamed.ScheduledTask2;

public abstract class TaskWrapper extends ScheduledTask2 {

	Object id;

	public TaskWrapper(Object obj) {
		id = obj;
	}

	@Override
	public boolean equals(Object anObject) {
		if (anObject == null || !(anObject instanceof TaskWrapper)) {
			return false;
		}
		TaskWrapper anst = (TaskWrapper) anObject;
		if (this.id != null) {
			return id.equals(anst.id);
		}
		return anst.id == null;
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}

}
