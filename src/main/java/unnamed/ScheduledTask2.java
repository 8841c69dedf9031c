/*
 * Base class for a timed task. call does the work, and the bit flags in attribut describe how the
 * task is scheduled. The state, count, repeat, next and delay fields hold per-task scheduling
 * data. Equality goes by runtime class name, so two instances of the same subclass are equal and
 * share a hash code, and a set or map keeps at most one task per subclass.
 */
package unnamed;

import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * 定时触发的任务
 */
public abstract class ScheduledTask2 {

	/**
	 * Bit flags OR-ed into attribut; PERMANENT | MUST_NETWORK gives 0x03, for which isPermanent
	 * and isMustNetwork both return true.
	 */
	public static final int AUTO_REMOVED = 0x04;
	public static final int MUST_NETWORK = 0x02;
	public static final int PERMANENT = 0x01;
	/**
	 * 需要准时执行的任务设置此属性
	 */
	public static final int MUST_ACCURATE = 0x08;
	/**
	 * Values for the state counter.
	 */
	static final int STATE_FINISHED = 3;
	static final int STATE_PENDING = 0;
	static final int STATE_RUNNING = 1;
	static final int STATE_STOP = 2;
	public long repeat = 0;
	public long next = 0;
	public long delay = 0;
	/**
	 * Starts at STATE_PENDING and is atomic so several threads can change it.
	 */
	public AtomicInteger state = new AtomicInteger(STATE_PENDING);
	public AtomicInteger attribut = new AtomicInteger(0x00);
	public AtomicInteger count = new AtomicInteger(0);

	@Override
	public boolean equals(Object obj) {
		if (obj !=null) {
			// Compares class names only, so instances of the same class are equal whatever their
			// field values.
			return TextUtils.equals(getClass().getName(), obj.getClass().getName());
		}
		return super.equals(obj);
	}

	public abstract boolean call();

	@Override
	public int hashCode() {
		return getClass().getName().hashCode();
	}

	boolean isPermanent() {
		return (attribut.get() & PERMANENT) > 0;
	}

	public boolean isMustNetwork() {
		return (attribut.get() & MUST_NETWORK) > 0;
	}

	/**
	 * 触发一次以后，是否需要在管理器内部移除
	 */
	public boolean isAutoRemoved() {
		return (attribut.get() & AUTO_REMOVED) > 0;
	}

	public boolean isMustAccurate() {
		return (attribut.get() & MUST_ACCURATE) > 0;
	}

	/**
	 * 将任务临时移除的回调
	 */
	public void onRemove() {

	}
	
	/**
	 * 此任务的执行被取消
	 */
	public void onStop() {
		
	}
	
	/**
	 * 此任务恢复
	 */
	public void onResume() {
		
	}
}
