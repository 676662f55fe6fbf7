/*
 * Launches MainActivity and BootUpReceiver under Robolectric and checks what they do first. On
 * launch: the folders on external storage, push registration through GCMRegistrar, the start page
 * in the WebView and the dialog when no network is active. After boot: the start of the main
 * screen.
 */
package zenrero.chat.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J1 launch and J27 boot. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launchMakesFoldersRegistersForPushAndLoadsStartPage() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		File chatro = new File(Environment.getExternalStorageDirectory(), "Chatro");
		// Chatro/pbild with its .nomedia file must exist after launch.
		assertTrue(new File(chatro, "pbild/.nomedia").exists());
		assertTrue(GCMRegistrar.isRegistered(activity));
		// Push registration starts GCMIntentService as a service.
		Intent registration = shadowOf(activity).getNextStartedService();
		assertEquals("zenrero.chat.english.GCMIntentService", registration.getComponent().getClassName());
		assertEquals("file:///android_asset/www/smartphone/start.html", shadowOf(activity.webview).getLastLoadedUrl());
	}

	@Test
	public void launchWithoutNetworkAsksToCheckTheConnection() {
		Context context = RuntimeEnvironment.getApplication();
		// No active network info means no connection at all.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		Robolectric.buildActivity(MainActivity.class).setup();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Please check your network connection.",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void bootStartsTheMainScreen() {
		Context context = RuntimeEnvironment.getApplication();
		new BootUpReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		// The receiver is not an activity, so it must start the screen with
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
