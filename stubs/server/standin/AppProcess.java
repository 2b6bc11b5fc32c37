package standin;

import android.util.SparseBooleanArray;

import com.lorsavan.SharedVariables;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's part: the device starting the app's process (robolectric.properties names it as the application; it is
 * the app's own SharedVariables). Robolectric makes a new application and data folder for each test but keeps the
 * app's classes, and so their static state, from test to test; a device starts each process with that state new.
 * The first start in this JVM notes the static fields of the classes below as a new process has them; each later
 * start puts them back (an empty collection or map anew) before the app's own start runs, which binds its services
 * (the host connects them: AppHost.connectBoundServices).
 */
public class AppProcess extends SharedVariables {

	/** The app's classes that keep process-wide state in static fields. */
	private static final String[] STATEFUL = { "com.lorsavan.SharedVariables", "com.lorsavan.PSetup",
			"com.telsavio.gridview.app.RSSActivity", "com.telsavio.gridview.app.SplashActivity",
			"com.quadevia.paywall.TaMeteredPaywall", "com.telsavio.gridview.app.module.database.Favorites",
			"com.telsavio.gridview.app.module.database.Breaking", "com.lorsavan.LocationMgr",
			"com.telsavio.gridview.app.module.advertisement.BannerManager",
			"com.brasavia.android.module.advertisements.AdvertisementService",
			"com.brasavia.android.module.articlemode.ArticleModeViewPagerAdapter",
			"com.telsavio.gridview.app.module.baronweather.WeatherHome",
			"com.telsavio.gridview.app.module.baronweather.MapModel" };
	private static Map<Field, Object> fresh;

	@Override
	public void onCreate() {
		try {
			if (fresh == null) {
				fresh = new LinkedHashMap<Field, Object>();
				for (String name : STATEFUL) {
					for (Field field : Class.forName(name).getDeclaredFields()) {
						if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
							field.setAccessible(true);
							fresh.put(field, field.get(null));
						}
					}
				}
			} else {
				for (Map.Entry<Field, Object> e : fresh.entrySet()) {
					Object value = e.getValue();
					if (value instanceof Collection || value instanceof Map || value instanceof SparseBooleanArray) {
						value = value.getClass().newInstance();
					}
					e.getKey().set(null, value);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("process state: " + e, e);
		}
		AppHost.connectBoundServices();
		super.onCreate();
	}
}
