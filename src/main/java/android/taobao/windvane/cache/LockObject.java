/*
 * One-shot gate: lwait blocks callers until lnotify first runs; interrupts are ignored and later
 * lnotify calls do nothing.
 */
package android.taobao.windvane.cache;

/**
 * 本地加载流程锁
 */
public class LockObject {
	public int result = 0;
	private boolean needwait = true;
	public synchronized void lwait() {
		while (needwait) {
			try {
				wait();
			} catch (InterruptedException x) {
			}
		}

	}
	public synchronized void lnotify() {
		if (needwait) {
			needwait = false;
			notify();
		}
	}
}
