// Stand-in for the analytics SDK's TBS: calls are logged through android.util.Log, nothing is sent.
package com.taobao.statistic;

import android.content.Context;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * Keeps what the SDK would report with each event (app key, channel, user, current page) and logs
 * every call under the tag "TBS": at INFO once turnDebug was called, else at DEBUG. Calls made
 * before init are logged too, marked as such.
 */
public class TBS {

	private static final String TAG = "TBS";

	private static Context context;
	private static boolean debug = false;
	private static boolean initialized = false;
	private static String appKey;
	private static String channel;
	private static String userAccount = "";

	static void log(String message) {
		StringBuilder s = new StringBuilder(message);
		if (!initialized) {
			s.append(" (before init)");
		}
		if (appKey != null) {
			s.append(" [appkey=").append(appKey);
			s.append(", channel=").append(channel);
			s.append(", user=").append(userAccount).append(']');
		}
		Log.println(debug ? Log.INFO : Log.DEBUG, TAG, s.toString());
	}

	public static synchronized void setEnvironment(Context aContext) {
		context = aContext == null || aContext.getApplicationContext() == null ? aContext : aContext.getApplicationContext();
		log("setEnvironment " + (context == null ? null : context.getPackageName()));
	}

	public static synchronized void turnDebug() {
		debug = true;
		log("turnDebug");
	}

	/** The secret is only kept as a flag: it is never logged. */
	public static synchronized void setKey(String aAppKey, String aAppSecret) {
		appKey = aAppKey;
		log("setKey secret " + (aAppSecret == null || aAppSecret.length() == 0 ? "missing" : "set"));
	}

	public static synchronized void setChannel(String aChannel) {
		channel = aChannel;
		log("setChannel " + aChannel);
	}

	/** Installs the crash logger unless CrashHandler.turnOff was called before. */
	public static synchronized void init() {
		if (context == null) {
			log("init without environment: events are only logged");
		}
		initialized = true;
		CrashHandler.install();
		log("init");
	}

	public static synchronized void uninit() {
		initialized = false;
		Page.clear();
		CrashHandler.uninstall();
		log("uninit");
	}

	public static synchronized void updateUserAccount(String nick) {
		userAccount = nick == null ? "" : nick;
		log("updateUserAccount " + userAccount);
	}

	/** Page life and clicks; the page entered last is the one clicks are reported on. */
	public static class Page {

		private static final Deque<String> pages = new ArrayDeque<String>();
		private static boolean backPending = false;

		static synchronized void clear() {
			pages.clear();
			backPending = false;
		}

		static synchronized String current() {
			return pages.isEmpty() ? "-" : pages.peek();
		}

		public static synchronized void create(String page) {
			log("Page.create " + page);
		}

		public static synchronized void enter(String page) {
			pages.remove(page);
			pages.push(page);
			log("Page.enter " + page + (backPending ? " (back)" : ""));
			backPending = false;
		}

		public static synchronized void leave(String page) {
			log("Page.leave " + page);
		}

		public static synchronized void destroy(String page) {
			pages.remove(page);
			log("Page.destroy " + page);
		}

		/** Marks the next enter as reached by going back. */
		public static synchronized void goBack() {
			backPending = true;
			log("Page.goBack from " + current());
		}

		public static synchronized void ctrlClicked(CT type, String name) {
			log("Page.ctrlClicked " + current() + " " + type + " " + name);
		}
	}

	/** Custom events: a page (or the current one), an event id and free arguments. */
	public static class Ext {

		public static void commitEvent(String page, int eventId, Object... args) {
			log("Ext.commitEvent " + page + " " + eventId + " " + Arrays.toString(args));
		}

		public static void commitEvent(int eventId, Object... args) {
			commitEvent(Page.current(), eventId, args);
		}
	}

	/** Clicks and selections with arguments, and caught exceptions. */
	public static class Adv {

		public static void ctrlClicked(CT type, String name, String... args) {
			log("Adv.ctrlClicked " + Page.current() + " " + type + " " + name + " " + Arrays.toString(args));
		}

		public static void itemSelected(CT type, String name, int position) {
			log("Adv.itemSelected " + Page.current() + " " + type + " " + name + " #" + position);
		}

		public static void onCaughException(Throwable e) {
			Log.println(debug ? Log.WARN : Log.DEBUG, TAG, "Adv.onCaughException on " + Page.current() + ": "
					+ Log.getStackTraceString(e));
		}
	}

	/**
	 * The SDK's crash catcher: once installed it logs an uncaught exception and hands it on to the
	 * handler it replaced. turnOff keeps it out (or takes it out); disableEffect keeps it but only
	 * logging, which is all it does here.
	 */
	public static class CrashHandler {

		private static boolean off = false;
		private static boolean effectDisabled = false;
		private static Thread.UncaughtExceptionHandler previous;
		private static Thread.UncaughtExceptionHandler installed;

		public static synchronized void turnOff() {
			off = true;
			uninstall();
			log("CrashHandler.turnOff");
		}

		public static synchronized void disableEffect() {
			effectDisabled = true;
			log("CrashHandler.disableEffect");
		}

		static synchronized void install() {
			if (off || installed != null) {
				return;
			}
			previous = Thread.getDefaultUncaughtExceptionHandler();
			installed = new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread t, Throwable e) {
					Log.e(TAG, "crash on thread " + t.getName() + (effectDisabled ? " (log only)" : ""), e);
					if (previous != null) {
						previous.uncaughtException(t, e);
					}
				}
			};
			Thread.setDefaultUncaughtExceptionHandler(installed);
		}

		static synchronized void uninstall() {
			if (installed != null && Thread.getDefaultUncaughtExceptionHandler() == installed) {
				Thread.setDefaultUncaughtExceptionHandler(previous);
			}
			installed = null;
			previous = null;
		}
	}
}
