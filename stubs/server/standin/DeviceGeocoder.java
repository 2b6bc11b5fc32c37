/*
 * Fixed true here; Android's Geocoder.isPresent returns false on a device that has no geocoding
 * backend.
 */
package standin;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: the device's geocoder (robolectric.properties names it for every run): names the places of a small
 * gazetteer within 40 km of the asked point.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

	private static final Object[][] PLACES = { { "New York", "New York", 40.7128, -74.0060 },
			{ "Ontario", "California", 34.0633, -117.6509 }, { "Miami", "Florida", 25.7617, -80.1918 } };

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		for (Object[] place : PLACES) {
			double lat = (Double) place[2], lon = (Double) place[3];
			double km = 111.2 * Math.hypot(lat - latitude, (lon - longitude) * Math.cos(Math.toRadians(latitude)));
			if (km < 40 && found.size() < maxResults) {
				Address address = new Address(Locale.US);
				address.setLocality((String) place[0]);
				address.setAdminArea((String) place[1]);
				address.setCountryName("United States");
				found.add(address);
			}
		}
		return found;
	}
}
