package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.taobao.util.TaoLog;

import java.util.ArrayList;

/**
 * Keeps the services the app binds through it, so that release can unbind them all when the app
 * is torn down.
 */
public class ServiceManager {
	private static final String TAG = "ServiceManager";
	private static ServiceManager instance;
	/**
	 * Bindings are kept in bind order. A connection bound twice is kept, and unbound, twice.
	 */
	private final ArrayList<Binding> bindings = new ArrayList<Binding>();

	private static class Binding {
		final Context context;
		final ServiceConnection connection;

		Binding(Context context, ServiceConnection connection) {
			this.context = context;
			this.connection = connection;
		}
	}

	private ServiceManager() {
	}

	public static synchronized ServiceManager getInstance() {
		if (instance == null) {
			instance = new ServiceManager();
		}
		return instance;
	}

	/** Binds as Context.bindService does and keeps the binding when it succeeds. */
	public synchronized boolean bindService(Context context, Intent service, ServiceConnection connection, int flags) {
		boolean bound = context.bindService(service, connection, flags);
		if (bound) {
			// A failed bind is not kept, so release never unbinds it.
			bindings.add(new Binding(context, connection));
		}
		return bound;
	}

	/** Unbinds every kept service. */
	public synchronized void release() {
		for (Binding b : bindings) {
			try {
				// A connection already unbound elsewhere throws IllegalArgumentException. It is
				// logged, and the loop goes on to the rest.
				b.context.unbindService(b.connection);
			} catch (IllegalArgumentException e) {
				TaoLog.Logw(TAG, "already unbound: " + e.getMessage());
			}
		}
		// Cleared afterwards, so a second release does nothing.
		bindings.clear();
	}
}
