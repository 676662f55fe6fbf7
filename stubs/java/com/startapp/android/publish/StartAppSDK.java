/*
 * Stand-in for the ad SDK, which no registry serves: it hands out the targeting preferences that the
 * app sets and shows no ads.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

	private static final StartAppSDK INSTANCE = new StartAppSDK();
	private final SDKAdPreferences adPrefs = new SDKAdPreferences();

	public static void init(Context context, String developerId, String appId, boolean returnAds) {
	}

	public static StartAppSDK getInstance() {
		return INSTANCE;
	}

	public SDKAdPreferences getSDKAdPrefs(Context context) {
		return adPrefs;
	}
}
