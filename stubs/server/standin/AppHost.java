package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Stands in for the device and its launcher (the host program): starts activities the way Android would, runs the
 * main looper while the app's background work talks to the stand-in server, follows the activities the app starts,
 * and reads or saves what a screen shows.
 */
public final class AppHost {

	private static final long REAL_TIME_2020 = 1577836800000L;
	private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

	private AppHost() {
	}

	/** The launcher's intent for the app's launcher activity. */
	public static Intent launcherIntent(Class<? extends Activity> launcher) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(RuntimeEnvironment.getApplication(), launcher.getName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/** Creates, starts and resumes an activity for an intent, as the system does. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		if (System.currentTimeMillis() < REAL_TIME_2020) {
			// the device's clock shows the real time (Robolectric's own clock starts in 1970)
			android.os.SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		idle(50);
		return controller.get();
	}

	/** The activity started last. */
	public static Activity current() {
		return started.isEmpty() ? null : started.get(started.size() - 1).get();
	}

	/** Taps the first shown view whose text is the given one (or whose parent takes the click); false if none. */
	public static boolean click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		while (view != null && !view.isClickable()) {
			if (view.getParent() instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				return list.performItemClick(view, position, list.getItemIdAtPosition(position));
			}
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		return view != null && view.performClick();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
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
			sleep(20);
		} while (System.currentTimeMillis() < end);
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

	@SuppressWarnings("unchecked")
	private static Activity startIntent(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return start(type, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("no activity " + intent.getComponent(), e);
		}
	}

	/** The screen's title and every text shown on it, one a line. */
	public static String describe(Activity activity) {
		StringBuilder text = new StringBuilder();
		text.append("== ").append(activity.getClass().getSimpleName()).append(": ").append(activity.getTitle()).append('\n');
		collectTexts(activity.getWindow().getDecorView(), text);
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
