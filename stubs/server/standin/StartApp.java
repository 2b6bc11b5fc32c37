package standin;

import android.app.Activity;

import com.telsavio.gridview.app.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): Robolectric plays the device and its launcher. It starts the stand-in server, launches
 * SplashActivity as the launcher would, lets the app run on to each screen it opens, prints each screen's title and
 * visible texts and saves a PNG of it under target/screens/. With -Dstart.open=<text> it then taps the view (a
 * drawer item, a button) that shows that text and follows what opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		Activity screen = AppHost.start(SplashActivity.class, AppHost.launcherIntent(SplashActivity.class));
		int n = 0;
		while (screen != null) {
			AppHost.idle(1500);
			show(screen, ++n);
			screen = AppHost.next(20000);
		}
		String item = System.getProperty("start.open", "");
		Activity last = AppHost.current();
		if (item.length() > 0 && last != null && AppHost.click(last, item)) {
			AppHost.idle(2000);
			show(last, ++n);
			for (Activity opened = AppHost.next(20000); opened != null; opened = AppHost.next(5000)) {
				AppHost.idle(2000);
				show(opened, ++n);
			}
		}
	}

	private static void show(Activity screen, int n) throws Exception {
		System.out.println(AppHost.describe(screen));
		System.out.println("   saved " + AppHost.screenshot(screen, n + "-" + screen.getClass().getSimpleName()));
	}
}
