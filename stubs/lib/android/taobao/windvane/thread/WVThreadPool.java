// Stand-in for the WindVane SDK's WVThreadPool: a shared pool of four daemon threads for the
// container's background work (downloads, cache writes).
package android.taobao.windvane.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class WVThreadPool {
	private static final WVThreadPool sInstance = new WVThreadPool();

	private final ExecutorService executor;

	private WVThreadPool() {
		final AtomicInteger count = new AtomicInteger();
		executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "WVThreadPool-" + count.incrementAndGet());
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static WVThreadPool getInstance() {
		return sInstance;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
