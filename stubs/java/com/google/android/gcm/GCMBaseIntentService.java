/*
 * Stand-in for the GCM push client library's base service, which no registry serves. It hands a
 * registration intent to onRegistered / onUnregistered / onError and every other intent, a push
 * message with its extras, to onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		if (!ACTION_REGISTRATION.equals(intent.getAction())) {
			onMessage(this, intent);
		} else if (intent.getStringExtra(EXTRA_ERROR) != null) {
			onError(this, intent.getStringExtra(EXTRA_ERROR));
		} else if (intent.hasExtra(EXTRA_UNREGISTERED)) {
			onUnregistered(this, intent.getStringExtra(EXTRA_UNREGISTERED));
		} else {
			onRegistered(this, intent.getStringExtra(EXTRA_REGISTRATION_ID));
		}
	}
}
