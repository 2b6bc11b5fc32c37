package standin;

import android.app.Activity;

import com.telsavio.gridview.app.SplashActivity;
import com.telsavio.gridview.app.TutorialActivity;
import com.telsavio.gridview.library.activity.PrestitialWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part: the device and its launcher, as the start command (README), on Robolectric through AppHost and
 * AppProcess (which also connect the services the app binds). It starts the stand-in server, launches SplashActivity
 * as the launcher would, lets the app run on to each screen it opens, prints each screen's title and visible texts
 * and saves a PNG of it under target/screens/. The first start's tutorial is left with the back key and the start's
 * prestitial (the publisher's ad page) with its Close button; then it swipes the news list's drawer open and shows
 * it. With -Dstart.open=<text> it then taps the view (a drawer item, a button) that shows that text and follows what
 * opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private int n;

	@Test
	public void start() throws Exception {
		StandInServer.start();
		Activity screen = AppHost.start(SplashActivity.class, AppHost.launcherIntent(SplashActivity.class));
		while (screen != null) {
			AppHost.idle(1500);
			show(screen);
			if (screen instanceof TutorialActivity) {
				AppHost.back();
			} else if (screen instanceof PrestitialWebViewActivity) {
				AppHost.click(screen, "Close");
			}
			screen = AppHost.next(n == 1 ? 20000 : 5000);
		}
		Activity top = AppHost.current();
		if (top != null && AppHost.openDrawer(top)) {
			show(top);
		}
		String item = System.getProperty("start.open", "");
		if (item.length() > 0 && top != null) {
			if (!AppHost.click(top, item)) {
				System.out.println("== no view shows \"" + item + "\"");
				return;
			}
			AppHost.idle(2000);
			show(AppHost.current());
			for (Activity opened = AppHost.next(20000); opened != null; opened = AppHost.next(5000)) {
				AppHost.idle(2000);
				show(opened);
			}
		}
	}

	private void show(Activity screen) throws Exception {
		n++;
		System.out.println(AppHost.describe(screen));
		System.out.println("   saved " + AppHost.screenshot(screen, n + "-" + screen.getClass().getSimpleName()));
	}
}
