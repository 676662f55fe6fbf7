/*
 * Stand-in for the GCM push client library, which no registry serves. There is no push service
 * here: register() makes up a registration id, keeps it in the app's preferences and hands it to
 * the app's GCMIntentService, as the push service would; unregister() drops it again.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFS = "com.google.android.gcm";
	private static final String REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** The real library checks for the push framework on the device; here every device has it. */
	public static void checkDevice(Context context) {
	}

	/** The real library checks the manifest's permissions; the stand-in needs none of them. */
	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String... senderIds) {
		String regId = "stand-in-" + UUID.randomUUID();
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(REG_ID, regId).commit();
		context.startService(registrationIntent(context).putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId));
	}

	public static void unregister(Context context) {
		String regId = getRegistrationId(context);
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(REG_ID).commit();
		context.startService(registrationIntent(context).putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, regId));
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(REG_ID, "");
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	private static Intent registrationIntent(Context context) {
		return new Intent(GCMBaseIntentService.ACTION_REGISTRATION).setComponent(
				new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService"));
	}
}
