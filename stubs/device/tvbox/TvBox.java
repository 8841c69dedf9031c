// Stand-in for the TV box and its remote control (not a real device): it runs the app's activities
// under Robolectric as the box's system would (a stack of activities, results, dialogs on top),
// sends remote-control keys to the front window, lets the app's threads settle and reads back what
// the screen shows. The start (TvBoxSession) and the UI tests drive the app through it.
package tvbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

public class TvBox {

	/** One step of the box's clock: the main looper's time and real time go on together. */
	private static final long STEP_MS = 50;

	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
	private final List<String> outside = new ArrayList<String>();
	/** Activities the one below them started for a result: only these hand a result back. */
	private final List<Activity> forResult = new ArrayList<Activity>();
	private int toastsSeen;
	private View focused;

	/** Starts the manifest's launcher activity, as the box's home screen does. */
	public static TvBox launchApp() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
		if (found.isEmpty()) {
			throw new IllegalStateException("the manifest names no launcher activity");
		}
		launcher.setClassName(app, found.get(0).activityInfo.name);
		TvBox box = new TvBox();
		box.start(launcher);
		box.settle();
		return box;
	}

	/** Opens an intent as another app would (a deep link, a push), over what shows now. */
	public void start(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		if (intent.getComponent() == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info == null) {
				// An intent that nothing in the app handles is only recorded here. Android would
				// open the app on the device that handles it, or throw ActivityNotFoundException
				// when none does.
				outside.add(intent.toString());
				return;
			}
			intent.setClassName(app, info.activityInfo.name);
		}
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("no activity class " + intent.getComponent(), e);
		}
		ActivityController<? extends Activity> below = stack.peek();
		if (below != null && !below.get().isFinishing()) {
			below.pause();
		}
		// A box is driven by its remote: no window, a new one included, is in touch mode.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
		stack.push(Robolectric.buildActivity(cls, intent).setup());
		if (below != null && !below.get().isFinishing()) {
			below.stop();
		}
	}

	public Activity front() {
		return stack.isEmpty() ? null : stack.peek().get();
	}

	/** The dialog showing over the front activity, if any (an activity's dialog hides behind a newer activity). */
	public Dialog dialog() {
		// The newest one still showing: closing a dialog shows again the one it was opened over.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (!d.isShowing()) {
				continue;
			}
			android.content.Context owner = d.getContext();
			while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
				owner = ((android.content.ContextWrapper) owner).getBaseContext();
			}
			if (!(owner instanceof Activity) || owner == front()) {
				return d;
			}
		}
		return null;
	}

	/** Intents the app sent out of itself (a browser, the phone...), oldest first. */
	public List<String> outside() {
		return outside;
	}

	/** The window that has the remote's focus: the dialog over the front activity, or the activity. */
	private View frontWindow() {
		Dialog d = dialog();
		if (d != null) {
			return d.getWindow().getDecorView();
		}
		Activity a = front();
		return a == null ? null : a.getWindow().getDecorView();
	}

	/** Gives the front window the input focus, out of touch mode, as a box with a remote has it. */
	private void focusFront() {
		View window = frontWindow();
		// A window just added has no view root until its first layout: it gets the focus then.
		if (window == focused || window != null && window.getViewRootImpl() == null) {
			return;
		}
		if (focused != null && focused.getViewRootImpl() != null) {
			focused.getViewRootImpl().windowFocusChanged(false);
		}
		focused = window;
		if (window != null) {
			window.getViewRootImpl().windowFocusChanged(true);
			window.getViewRootImpl().touchModeChanged(false);
			// The focus message may wait behind a layout; keys sent before it lands are lost.
			runUntil(window::hasWindowFocus, 2000);
		}
	}

	/**
	 * Presses and releases a key of the remote: the event enters the front window's view root, so
	 * arrow keys move the focus as on the box.
	 */
	public void key(int keyCode) {
		focusFront();
		View window = frontWindow();
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent event = new KeyEvent(now, now, action, keyCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0,
					InputDevice.SOURCE_DPAD);
			if (window != null && window.getViewRootImpl() != null) {
				window.getViewRootImpl().dispatchInputEvent(event);
			} else if (window != null) {
				window.dispatchKeyEvent(event);
			}
			step();
		}
		settle();
	}

	/**
	 * Types text as the box's on-screen keyboard does: the characters' key events go to the front
	 * window, so the focused text field takes them.
	 */
	public void type(String text) {
		focusFront();
		View window = frontWindow();
		for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
			if (window != null && window.getViewRootImpl() != null) {
				window.getViewRootImpl().dispatchInputEvent(event);
			} else if (window != null) {
				window.dispatchKeyEvent(event);
			}
		}
		settle();
	}

	/** Clicks a view as a touch on it would. */
	public void click(View view) {
		// performClick runs the click without the touch events a real touch sends, so a view
		// acting on touch down or up sees nothing.
		view.performClick();
		settle();
	}

	/** Lets the box run for a while: the main looper's clock and the app's threads go on. */
	public void waitFor(long ms) {
		for (long t = 0; t < ms; t += STEP_MS) {
			step();
		}
		settle();
	}

	/**
	 * Runs until the app is quiet: nothing due on the main looper and nothing new started for a
	 * while (bounded), so network answers and their screens arrive.
	 */
	public void settle() {
		int quiet = 0;
		for (int i = 0; i < 200 && quiet < 8; i++) {
			boolean busy = step();
			quiet = busy ? 0 : quiet + 1;
		}
	}

	/** Runs the main looper and the app's threads until the condition holds or maxMs pass. */
	public static boolean runUntil(java.util.function.BooleanSupplier condition, long maxMs) {
		for (long t = 0; t < maxMs && !condition.getAsBoolean(); t += STEP_MS) {
			runStep();
		}
		return condition.getAsBoolean();
	}

	/**
	 * Runs the main looper for one step, a task at a time with the clock 1 ms on after each, as
	 * time passes while the box's main thread works: a task that posts itself again at once until
	 * the clock says it is done (a Gallery's scroll) comes to an end.
	 */
	private static void runStep() {
		org.robolectric.shadows.ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + STEP_MS;
		while (SystemClock.uptimeMillis() < end) {
			java.time.Duration next = main.getNextScheduledTaskTime();
			if (next.isZero() || next.toMillis() > end) {
				break;
			}
			drawNewWindows();
			main.runOneTask();
			ShadowSystemClock.advanceBy(1, TimeUnit.MILLISECONDS);
		}
		ShadowSystemClock.advanceBy(Math.max(0, end - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
		try {
			Thread.sleep(STEP_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Gives a window just added (a dialog) its first layout at once, before the looper's other
	 * work, as the box's next frame comes long before a network answer. Until then its views count
	 * as in touch mode (the framework default), where a TV box is never.
	 */
	private static void drawNewWindows() {
		try {
			Object global = android.view.WindowManagerGlobal.getInstance();
			java.lang.reflect.Field roots = global.getClass().getDeclaredField("mRoots");
			java.lang.reflect.Field first = android.view.ViewRootImpl.class.getDeclaredField("mFirst");
			java.lang.reflect.Field scheduled = android.view.ViewRootImpl.class.getDeclaredField("mTraversalScheduled");
			java.lang.reflect.Method traverse = android.view.ViewRootImpl.class.getDeclaredMethod("doTraversal");
			roots.setAccessible(true);
			first.setAccessible(true);
			scheduled.setAccessible(true);
			traverse.setAccessible(true);
			for (Object root : new ArrayList<Object>((List<?>) roots.get(global))) {
				if (first.getBoolean(root) && scheduled.getBoolean(root)) {
					traverse.invoke(root);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** One step; true when something happened. */
	private boolean step() {
		Looper main = Looper.getMainLooper();
		boolean busy = !shadowOf(main).isIdle();
		runStep();
		busy |= !shadowOf(main).isIdle();
		busy |= followActivities();
		focusFront();
		return busy;
	}

	/** Opens the activities the app started and closes the ones it finished, delivering results. */
	private boolean followActivities() {
		boolean changed = false;
		Activity top = front();
		while (top != null) {
			IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
			if (started == null) {
				break;
			}
			shadowOf(top).getNextStartedActivity();
			Activity starter = top;
			start(started.intent);
			top = front();
			if (started.requestCode >= 0 && top != starter) {
				forResult.add(top);
			}
			changed = true;
		}
		for (java.util.Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext();) {
			ActivityController<? extends Activity> done = it.next();
			if (!done.get().isFinishing()) {
				continue;
			}
			boolean wasFront = done == stack.peek();
			it.remove();
			Activity finished = done.get();
			if (wasFront) {
				done.pause();
			}
			changed = true;
			ActivityController<? extends Activity> below = stack.peek();
			boolean resultWanted = forResult.remove(finished);
			if (wasFront && below != null && !below.get().isFinishing()) {
				if (resultWanted) {
					shadowOf(below.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
							shadowOf(finished).getResultIntent());
				}
				below.restart().resume();
			}
			// As on the box, the one below is in front again before the finished one stops: the app
			// never counts as gone to the background in between.
			done.stop().destroy();
		}
		return changed;
	}

	/** The texts that show on the screen, top to bottom; the focused one is marked with '>'. */
	public List<String> texts() {
		List<Object[]> found = new ArrayList<Object[]>();
		Activity a = front();
		if (a != null) {
			collect(a.getWindow().getDecorView(), a.getCurrentFocus(), 0, found);
		}
		Dialog d = dialog();
		if (d != null) {
			collect(d.getWindow().getDecorView(), d.getCurrentFocus(), 100000, found);
		}
		java.util.Collections.sort(found, new java.util.Comparator<Object[]>() {
			@Override
			public int compare(Object[] x, Object[] y) {
				int c = Integer.compare((Integer) x[0], (Integer) y[0]);
				return c != 0 ? c : Integer.compare((Integer) x[1], (Integer) y[1]);
			}
		});
		List<String> lines = new ArrayList<String>();
		for (Object[] f : found) {
			lines.add((String) f[2]);
		}
		return lines;
	}

	private static void collect(View v, View focus, int layer, List<Object[]> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			int[] at = new int[2];
			v.getLocationOnScreen(at);
			boolean focused = focus != null && isWithin(v, focus);
			out.add(new Object[] { layer + at[1], at[0], (focused ? "> " : "  ") + ((TextView) v).getText() });
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), focus, layer, out);
			}
		}
	}

	private static boolean isWithin(View v, View ancestor) {
		for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
			if (p == ancestor) {
				return true;
			}
		}
		return false;
	}

	/** What shows, as text: the front screen's name, its texts, new toasts and anything sent outside. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		Activity a = front();
		sb.append("==== ").append(a == null ? "(no activity)" : a.getClass().getSimpleName());
		if (dialog() != null) {
			sb.append(" + dialog");
		}
		sb.append(" ====\n");
		for (String line : texts()) {
			sb.append(line).append('\n');
		}
		int shown = ShadowToast.shownToastCount();
		if (shown > toastsSeen && ShadowToast.getTextOfLatestToast() != null) {
			sb.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		toastsSeen = shown;
		for (String o : outside) {
			sb.append("[outside the app] ").append(o).append('\n');
		}
		outside.clear();
		return sb.toString();
	}

	/** Writes a PNG of what shows: the front activity and the dialog over it. */
	public void shot(String file) throws IOException {
		Activity a = front();
		if (a == null) {
			return;
		}
		View decor = a.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		decor.draw(canvas);
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			int[] at = new int[2];
			dv.getLocationOnScreen(at);
			canvas.drawARGB(128, 0, 0, 0);
			canvas.translate(at[0] != 0 ? at[0] : (decor.getWidth() - dv.getWidth()) / 2,
					at[1] != 0 ? at[1] : (decor.getHeight() - dv.getHeight()) / 2);
			dv.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
