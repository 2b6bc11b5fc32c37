package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part: the device and its launcher. Starts activities the way Android would, connects the services the
 * app binds, runs the main looper while the app's background work talks to the stand-in server, follows the
 * activities the app starts, and reads or saves what a screen shows.
 */
public final class AppHost {

	private static final long REAL_TIME_2020 = 1577836800000L;
	/** The back stack, bottom first: the top one is resumed, the others are stopped. */
	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** The request code each activity was started for (those started for a result). */
	private static final Map<Activity, Integer> requestCodes = new HashMap<>();
	private static Bitmap frame;

	private AppHost() {
	}

	/**
	 * Connects the services the app binds, as the device does: a bind of a service that the manifest declares creates
	 * that service (once, while anything binds it) and hands the binder from its onBind to the app's connection
	 * (Robolectric's real bound services). AppProcess calls it when the app's process starts, before the app binds.
	 */
	static void connectBoundServices() {
		System.setProperty("robolectric.bindRealServices", "true");
	}

	/** The launcher's intent for the app's launcher activity. */
	public static Intent launcherIntent(Class<? extends Activity> launcher) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(RuntimeEnvironment.getApplication(), launcher.getName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * Creates, starts and resumes an activity for an intent, as the system does: the one below pauses first, and
	 * then stops (or is destroyed, when it has finished).
	 */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		forgetEarlierTests();
		if (System.currentTimeMillis() < REAL_TIME_2020) {
			// the device's clock shows the real time (Robolectric's own clock starts in 1970)
			SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
		}
		if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
			// views animate and draw as on a device (see drawFrame)
			ShadowView.setUseRealViewAnimations(true);
			ShadowView.setUseRealDrawTraversals(true);
		}
		if (Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
			// the device's own id, as every device has one
			Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "3f9a6c21d07b84e5");
		}
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) {
			below.pause();
		}
		// as on a device, where a launch ends long before any network answer: the background tasks (AsyncTask.execute)
		// that the activity begins while it is created, started and resumed run once it is launched
		List<Runnable> begun = new ArrayList<>();
		AsyncTask.setDefaultExecutor(begun::add);
		ActivityController<T> controller;
		try {
			controller = Robolectric.buildActivity(type, intent).setup();
		} finally {
			AsyncTask.setDefaultExecutor(AsyncTask.SERIAL_EXECUTOR);
		}
		begun.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
		stack.add(controller);
		if (below != null) {
			below.stop();
			if (below.get().isFinishing()) {
				stack.remove(below);
				below.destroy();
			}
		}
		idle(50);
		return controller.get();
	}

	/** The activity on top (the one the user sees). */
	public static Activity current() {
		forgetEarlierTests();
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/**
	 * The app's process ends and a new one starts: its activities end with the old process (without callbacks, as
	 * when the system kills it), and the application is created again (AppProcess); stored files and preferences stay.
	 * A test can't stop the old process's threads, so it ends once its background tasks (AsyncTask) have answered:
	 * an answer that came later would reach an old activity and change the new process's static state.
	 */
	public static void newProcess() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		BooleanSupplier quiet = () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
				&& shadowOf(Looper.getMainLooper()).isIdle();
		long end = System.currentTimeMillis() + 30000;
		do {
			idleUntil(quiet, end - System.currentTimeMillis());
			// quiet still after a while: the serial executor hands on its next task only once the last has ended
			idle(100);
		} while (!quiet.getAsBoolean() && System.currentTimeMillis() < end);
		forgetActivities();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		RuntimeEnvironment.getApplication().onCreate();
	}

	/** Robolectric gives each test a new application: activities of an earlier test are not on this one's stack. */
	private static void forgetEarlierTests() {
		if (!stack.isEmpty() && stack.get(0).get().getApplication() != RuntimeEnvironment.getApplication()) {
			forgetActivities();
		}
	}

	private static void forgetActivities() {
		stack.clear();
		requestCodes.clear();
		frame = null;
	}

	/** Presses the back key on the top activity; the host then closes it if it finishes. */
	public static void back() {
		Activity top = current();
		if (top != null) {
			top.onBackPressed();
			idle(100);
		}
	}

	/**
	 * As the system does when activities finish: a finished top activity pauses, the one below restarts, gets
	 * the result (when it asked for one) and resumes, and the finished one stops and is destroyed; a finished
	 * one further down is destroyed.
	 */
	private static void settle() {
		forgetEarlierTests();
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> done = stack.get(i);
			if (!done.get().isFinishing()) {
				continue;
			}
			stack.remove(i);
			Integer code = requestCodes.remove(done.get());
			if (i == stack.size()) {
				done.pause();
				if (i > 0) {
					ActivityController<? extends Activity> below = stack.get(i - 1);
					below.restart();
					if (code != null && code >= 0) {
						shadowOf(below.get()).callOnActivityResult(code, shadowOf(done.get()).getResultCode(),
								shadowOf(done.get()).getResultIntent());
					}
					below.resume();
				}
				done.stop();
			}
			done.destroy();
		}
	}

	/**
	 * Taps the first shown view whose text is the given one (or whose parent takes the click), in the open drawer
	 * when one is open; false if none.
	 */
	public static boolean click(Activity activity, String text) {
		View root = activity.getWindow().getDecorView();
		DrawerLayout drawer = findDrawer(root);
		for (int i = 0; drawer != null && i < drawer.getChildCount(); i++) {
			// an open drawer covers the screen: taps go to it
			View child = drawer.getChildAt(i);
			if (((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY && drawer.isDrawerOpen(child)) {
				root = child;
			}
		}
		View view = find(root, text);
		while (view != null && !view.isClickable()) {
			if (view.getParent() instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				// tapped, whether or not a listener says it handled the tap
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				return true;
			}
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		return view != null && view.performClick();
	}

	/** Swipes the screen's navigation drawer open (the first DrawerLayout shown); false if it has none. */
	public static boolean openDrawer(Activity activity) {
		DrawerLayout drawer = findDrawer(activity.getWindow().getDecorView());
		if (drawer == null) {
			return false;
		}
		// without the slide: its steps run only while the screen is drawn
		drawer.openDrawer(GravityCompat.START, false);
		idle(500);
		return true;
	}

	private static DrawerLayout findDrawer(View view) {
		if (view instanceof DrawerLayout && view.isShown()) {
			return (DrawerLayout) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				DrawerLayout found = findDrawer(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Lets the main looper and the app's background threads run for about the given time. */
	public static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			settle();
			drawFrame();
			sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/** Lets the app run until the condition holds (true) or the time is up (false). */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			idle(40);
		}
		return true;
	}

	/** Drags a finger from near the top of the view half its height down and lifts it (a pull to refresh). */
	public static void pullDown(View view) {
		drag(view, view.getWidth() / 2f, 10, 0, view.getHeight() / 2f);
	}

	/** Drags a finger across three quarters of the view's width: toward the next page (leftward) or the previous one. */
	public static void swipe(View view, boolean toNext) {
		float by = 0.75f * view.getWidth();
		drag(view, toNext ? view.getWidth() * 0.9f : view.getWidth() * 0.1f, view.getHeight() / 2f, toNext ? -by : by, 0);
		idle(500);
	}

	/** A finger put down on the view at (x, y), moved by (dx, dy) in 10 steps of 30 ms and lifted, through the screen's window. */
	private static void drag(View view, float x, float y, float dx, float dy) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		Activity screen = current();
		long down = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
		for (int step = 1; step <= 10; step++) {
			screen.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 30, MotionEvent.ACTION_MOVE,
					at[0] + x + dx * step / 10, at[1] + y + dy * step / 10, 0));
		}
		screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 330, MotionEvent.ACTION_UP, at[0] + x + dx, at[1] + y + dy, 0));
		idle(100);
	}

	/**
	 * Draws the top screen when it has changed, as the device does each frame (Robolectric draws none): view
	 * animations, a sliding drawer and scrolls advance only while drawn.
	 */
	private static void drawFrame() {
		Activity top = current();
		View root = top == null ? null : top.getWindow().getDecorView();
		if (root == null || !root.isDirty() || root.getWidth() == 0 || root.getHeight() == 0) {
			return;
		}
		if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
			frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		}
		Object attached = ReflectionHelpers.getField(root, "mAttachInfo");
		if (attached == null) {
			return;
		}
		// the frame's time, which view animations read (the device's ViewRootImpl sets it before drawing)
		ReflectionHelpers.setField(attached, "mDrawingTime", SystemClock.uptimeMillis());
		root.draw(new Canvas(frame));
	}

	/**
	 * Runs the app until it starts an activity of the wanted class, starting each activity it asks for on the way
	 * (as the system would); returns the wanted activity, or null after the time-out.
	 */
	public static <T extends Activity> T runUntil(Class<T> wanted, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			idle(40);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null || next.getComponent() == null) {
				continue;
			}
			Activity activity = startIntent(next);
			if (activity != null && wanted.isInstance(activity)) {
				return wanted.cast(activity);
			}
		}
		return null;
	}

	/** The next activity the app asked for, started; null if it asked for none within the time. */
	public static Activity next(long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			idle(40);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				return startIntent(next);
			}
		}
		return null;
	}

	/** Starts the activity an intent names; notes the request code when the caller asked for a result. */
	@SuppressWarnings("unchecked")
	private static Activity startIntent(Intent intent) {
		Class<? extends Activity> type;
		try {
			type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("no activity " + intent.getComponent(), e);
		}
		Integer code = null;
		Activity caller = current();
		if (caller != null) {
			ShadowActivity.IntentForResult asked = shadowOf(caller).peekNextStartedActivityForResult();
			if (asked != null && asked.intent == intent) {
				code = shadowOf(caller).getNextStartedActivityForResult().requestCode;
			}
		}
		Activity activity = start(type, intent);
		if (code != null) {
			requestCodes.put(activity, code);
		}
		return activity;
	}

	/** The screen's title and every text shown on it, one a line. */
	public static String describe(Activity activity) {
		StringBuilder text = new StringBuilder();
		text.append("== ").append(activity.getClass().getSimpleName()).append(": ").append(activity.getTitle()).append('\n');
		collectTexts(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	/** Every text shown in a part of the screen, one a line. */
	public static String describe(View part) {
		StringBuilder text = new StringBuilder();
		collectTexts(part, text);
		return text.toString();
	}

	private static void collectTexts(View view, StringBuilder text) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence shown = ((TextView) view).getText();
			if (shown != null && shown.toString().trim().length() > 0) {
				text.append("  ").append(shown.toString().trim().replace('\n', ' ')).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), text);
			}
		}
	}

	/** Draws the screen into target/screens/<name>.png (needs Robolectric's native graphics). */
	public static File screenshot(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		int width = Math.max(1, root.getWidth());
		int height = Math.max(1, root.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
