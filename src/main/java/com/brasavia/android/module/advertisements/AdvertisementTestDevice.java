/*
 * Creates request builders for the two ad APIs, adding a fixed list of device identifiers as test
 * devices only when the caller passes true; each call returns a new builder for the caller to
 * finish.
 */
package com.brasavia.android.module.advertisements;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

public class AdvertisementTestDevice {

	//declared all testing devices for advertisement to get ad working properly on these devices
	private static final String[] TEST_DEVICES = new String[]{
			"DB6170B517F42A3119DBC29DB366FF52",
			"5F62187F4304916E59669255907B1517",
			"86660F1DD1803B99E2153AF5E73233B1",
			"B3EEABB8EE11C2BE770B684D95219ECB"
	};
	
	public static AdRequest.Builder getAdRequestBuildWithTestDevices(boolean enabled) {
		AdRequest.Builder adRequestbuilder = new AdRequest.Builder();
		
		// With enabled false the builder is returned unchanged, so requests built from it carry no
		// test devices.
		if (enabled) {
			for(String device: TEST_DEVICES) {
				adRequestbuilder.addTestDevice(device);
			}
		}
		
		return adRequestbuilder;
	}
	
	/**
	 * Same steps as the method above, for the publisher request type and with the same
	 * identifiers.
	 */
	public static PublisherAdRequest.Builder getPublisherAdRequestBuildWithTestDevices(boolean enabled) {
		PublisherAdRequest.Builder adRequestbuilder = new PublisherAdRequest.Builder();
		
		if (enabled) {
			for(String device: TEST_DEVICES) {
				adRequestbuilder.addTestDevice(device);
			}
		}
		
		return adRequestbuilder;
	}
	
}
