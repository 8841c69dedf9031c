package android.taobao.windvane.connect;

import android.taobao.windvane.thread.WVThreadPool;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asynchronous HTTP GET: runs on WVThreadPool and then calls the listener.
 */
public class ConnectManager {
	private static ConnectManager instance;

	private final AtomicInteger nextId = new AtomicInteger(0);

	public static synchronized ConnectManager getInstance() {
		if (instance == null) {
			instance = new ConnectManager();
		}
		return instance;
	}

	private ConnectManager() {
	}

	/**
	 * @return the request id, passed back to the listener
	 */
	public int connect(final String url, final HttpConnectListener listener) {
		// Ids start at 1 and only grow, so a listener shared by several requests can tell their
		// answers apart.
		final int id = nextId.incrementAndGet();
		WVThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Always default settings: 10 s connect and 15 s read timeouts, redirects
				// followed.
				ConnResult result = new HttpConnector().syncConnect(url, new ConnProperty());
				if (listener != null) {
					listener.onFinish(result, id);
				}
			}
		});
		return id;
	}
}
