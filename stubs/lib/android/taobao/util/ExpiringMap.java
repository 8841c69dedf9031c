// Stand-in for the Taobao SDK's ExpiringMap: a map whose entries expire a set time after they were
// put. Expired entries are never returned; the expirer thread also clears them out.
package android.taobao.util;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExpiringMap<K, V> {
	private static final int DEFAULT_EXPIRATION_SECONDS = 60;

	private final Map<K, Entry<V>> mEntries = new ConcurrentHashMap<K, Entry<V>>();
	private volatile long mExpirationMillis = DEFAULT_EXPIRATION_SECONDS * 1000L;
	private final Expirer mExpirer = new Expirer();

	private static class Entry<V> {
		final V value;
		final long putAt;

		Entry(V value, long putAt) {
			this.value = value;
			this.putAt = putAt;
		}
	}

	/** Sets how long, in seconds, an entry lives after it was put. */
	public void setExpirationInterval(int seconds) {
		mExpirationMillis = Math.max(1, seconds) * 1000L;
	}

	public Expirer getExpirer() {
		return mExpirer;
	}

	public V put(K key, V value) {
		Entry<V> old = mEntries.put(key, new Entry<V>(value, now()));
		return old == null || expired(old) ? null : old.value;
	}

	public V get(Object key) {
		Entry<V> e = mEntries.get(key);
		if (e == null) {
			return null;
		}
		if (expired(e)) {
			mEntries.remove(key, e);
			return null;
		}
		return e.value;
	}

	public boolean containsKey(Object key) {
		Entry<V> e = mEntries.get(key);
		if (e != null && expired(e)) {
			mEntries.remove(key, e);
			return false;
		}
		return e != null;
	}

	private boolean expired(Entry<V> e) {
		return now() - e.putAt >= mExpirationMillis;
	}

	private void removeExpired() {
		Iterator<Entry<V>> it = mEntries.values().iterator();
		while (it.hasNext()) {
			if (expired(it.next())) {
				it.remove();
			}
		}
	}

	private static long now() {
		return System.nanoTime() / 1000000L;
	}

	/** A daemon thread that removes expired entries about once per expiration interval. */
	public class Expirer implements Runnable {
		private Thread mThread;

		public synchronized void startExpiring() {
			if (mThread != null) {
				return;
			}
			mThread = new Thread(this, "ExpiringMap-expirer");
			mThread.setDaemon(true);
			mThread.start();
		}

		public void run() {
			while (true) {
				try {
					Thread.sleep(Math.min(mExpirationMillis, 60 * 1000L));
				} catch (InterruptedException e) {
					return;
				}
				removeExpired();
			}
		}
	}
}
