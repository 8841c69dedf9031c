// Stand-in for the lifecycle library's PanguInitializers: start(Application) runs the subclass's
// public no-argument methods that carry one of the nested annotations, through reflection.
package com.taobao.android.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A method is an initializer when it carries @Global, @Priority, @Async or @Delayed. start() runs,
 * each group ordered by @Priority (lower values first, none last, equal ones by method name):
 * <ul>
 * <li>the plain ones at once, on the calling thread;</li>
 * <li>the @Async ones afterwards, one after another on a background thread;</li>
 * <li>the @Delayed ones on the main thread once the first activity has resumed (on the background
 * thread then, if also @Async).</li>
 * </ul>
 * Only @Global initializers run in a secondary process (one whose name has a ":suffix").
 */
public abstract class PanguInitializers {
	private static final String TAG = "PanguInitializers";

	/** Runs in every process of the app. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface Global {
	}

	/** Order within a group: lower values run first. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface Priority {
		int value();
	}

	/** Runs on a background thread. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface Async {
	}

	/** Runs once the first activity is up. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface Delayed {
	}

	private volatile Application mApplication;
	private boolean mStarted;

	public Application getApplication() {
		return mApplication;
	}

	/** Called when an initializer throws; the others still run. */
	public void onInitializerException(Method method, Exception e) {
		Log.e(TAG, "initializer " + method.getName() + " failed", e);
	}

	public synchronized void start(final Application application) {
		if (mStarted) {
			return;
		}
		mStarted = true;
		mApplication = application;

		boolean mainProcess = isMainProcess();
		List<Method> now = new ArrayList<Method>();
		final List<Method> async = new ArrayList<Method>();
		final List<Method> delayed = new ArrayList<Method>();
		final List<Method> delayedAsync = new ArrayList<Method>();
		for (Method method : getClass().getMethods()) {
			if (!isInitializer(method) || (!mainProcess && !method.isAnnotationPresent(Global.class))) {
				continue;
			}
			boolean isAsync = method.isAnnotationPresent(Async.class);
			if (method.isAnnotationPresent(Delayed.class)) {
				(isAsync ? delayedAsync : delayed).add(method);
			} else {
				(isAsync ? async : now).add(method);
			}
		}

		runAll(now);
		if (!async.isEmpty()) {
			runInBackground(async, "PanguInitializers-async");
		}
		if (!delayed.isEmpty() || !delayedAsync.isEmpty()) {
			application.registerActivityLifecycleCallbacks(new FirstResume() {
				@Override
				void onFirstResume() {
					// Posted, so that they run after the activity's own resume has finished.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							runAll(delayed);
						}
					});
					if (!delayedAsync.isEmpty()) {
						runInBackground(delayedAsync, "PanguInitializers-delayed");
					}
				}
			});
		}
	}

	private static boolean isInitializer(Method method) {
		if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0) {
			return false;
		}
		return method.isAnnotationPresent(Global.class) || method.isAnnotationPresent(Priority.class)
				|| method.isAnnotationPresent(Async.class) || method.isAnnotationPresent(Delayed.class);
	}

	private static boolean isMainProcess() {
		String name;
		try {
			name = Application.getProcessName();
		} catch (RuntimeException e) {
			name = null;
		}
		return name == null || name.indexOf(':') < 0;
	}

	private static int priorityOf(Method method) {
		Priority priority = method.getAnnotation(Priority.class);
		return priority != null ? priority.value() : Integer.MAX_VALUE;
	}

	private void runAll(List<Method> methods) {
		Collections.sort(methods, new Comparator<Method>() {
			public int compare(Method a, Method b) {
				int pa = priorityOf(a);
				int pb = priorityOf(b);
				if (pa != pb) {
					return pa < pb ? -1 : 1;
				}
				return a.getName().compareTo(b.getName());
			}
		});
		for (Method method : methods) {
			run(method);
		}
	}

	private void runInBackground(final List<Method> methods, String threadName) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				runAll(methods);
			}
		}, threadName);
		thread.setDaemon(true);
		thread.start();
	}

	private void run(Method method) {
		try {
			method.invoke(this);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			onInitializerException(method, cause instanceof Exception ? (Exception) cause : e);
		} catch (IllegalAccessException e) {
			onInitializerException(method, e);
		}
	}

	/** Reports the first activity resume once, then unregisters itself. */
	private abstract class FirstResume implements Application.ActivityLifecycleCallbacks {
		abstract void onFirstResume();

		@Override
		public void onActivityResumed(Activity activity) {
			mApplication.unregisterActivityLifecycleCallbacks(this);
			onFirstResume();
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}
