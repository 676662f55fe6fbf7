/*
 * Sends pushes through GCMIntentService with Members.push and reads the results from Robolectric's
 * shadows: rows in Sqlite, the NEW_GCM broadcast, the posted notifications and the intent each one
 * opens on a tap. Notification settings are set by writing files under Chatro on external storage.
 * The last test starts ClickNotiActivity directly with each extra it routes on and checks the
 * screen it starts next.
 */
package zenrero.chat.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J17 and J18: pushes through GCMIntentService and the tap on their notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Every notification currently posted, as recorded by the shadow NotificationManager.
	 */
	private List<Notification> notifications() {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private List<Intent> broadcasts() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
	}

	/**
	 * Creates the Chatro folder if needed and writes the value between triple single quotes, so
	 * setting("setNotiPN.txt", "0") writes '''0'''.
	 */
	private static void setting(String file, String value) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "Chatro");
		dir.mkdirs();
		try (FileWriter out = new FileWriter(new File(dir, file))) {
			out.write("'''" + value + "'''");
		}
	}

	/**
	 * The intent a tap would start, taken from the notification's pending intent.
	 */
	private Intent tapped(Notification note) {
		return shadowOf(note.contentIntent).getSavedIntent();
	}

	@Test
	public void messageIsStoredBroadcastAndNotifiedThenSummarised() {
		// No member is logged in, so the message is stored under the an extra "me" with anna as
		// partner.
		Members.push("message", "hi there", "meinTitle", "anna", "von", "anna", "an", "me");
		assertTrue(new Sqlite(context).isFreund("me", "anna"));
		Intent broadcast = broadcasts().get(0);
		assertEquals("NEW_GCM", broadcast.getAction());
		assertEquals("anna", broadcast.getStringExtra("chatpartner"));
		assertEquals(1, notifications().size());
		assertEquals("hi there", shadowOf(notifications().get(0)).getContentText().toString());
		assertEquals(ClickNotiActivity.class.getName(), tapped(notifications().get(0)).getComponent().getClassName());

		// A second sender turns the single notification into one summary: still one notification,
		// counting 2 partners and opening with vieleNeueNachrichten.
		Members.push("message", "me too", "meinTitle", "bert", "von", "bert", "an", "me");
		assertEquals(1, notifications().size());
		Notification summary = notifications().get(0);
		assertEquals("Neue Nachrichten von 2 Chatpartnern", shadowOf(summary).getContentText().toString());
		assertEquals("true", tapped(summary).getStringExtra("vieleNeueNachrichten"));
	}

	@Test
	public void settingsOffStoreWithoutNotifying() throws Exception {
		// With setNotiPN.txt at 0, carl's message is still stored, but no notification is posted.
		setting("setNotiPN.txt", "0");
		setting("setNotiG.txt", "1");
		Members.push("message", "quiet", "meinTitle", "carl", "von", "carl", "an", "me");
		assertTrue(new Sqlite(context).isFreund("me", "carl"));
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void requestFromOneOpensTheRequestsAndIsNotStored() {
		// A Chatrequest push from von 1 is not stored as a partner, and its notification opens the
		// chat request list.
		Members.push("message", "x sent you a chat request", "meinTitle", "Chatrequest", "von", "1", "an", "me");
		assertFalse(new Sqlite(context).isFreund("me", "1"));
		assertEquals(ChatanfragenActivity.class.getName(), tapped(notifications().get(0)).getComponent().getClassName());
	}

	@Test
	public void groupMessageIsStoredForTheOwnNameFromUserdata() throws Exception {
		String me = Members.loginNew("grouped", "m");
		Userdata.username = null;
		Userdata.getDataFromServer(null, context);
		File data = new File(new File(Environment.getExternalStorageDirectory(), "Chatro"), "data.txt");
		// data.txt appearing shows that the profile fetch has finished, so the own name from
		// Userdata is set before the group push.
		Members.waitFor(() -> data.exists());

		setting("setNotiPN.txt", "1");
		// With setNotiG.txt at 0, the group message is stored under the own name, and nothing is
		// notified.
		setting("setNotiG.txt", "0");
		Members.push("message", "owner: hello group", "meinTitle", "#club", "von", "owner", "an", "#club", "gruppevon", "owner");
		assertTrue(new Sqlite(context).isFreund(me, "#club"));
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void roomMessageIsOnlyForwarded() {
		// A push with gruppevon is only broadcast, with vonGruppe set; nothing is stored for "all"
		// and nothing is notified.
		Members.push("message", "anna: hi all", "meinTitle", "anna", "von", "anna", "an", "all", "gruppevon", "Gruppenchat5");
		assertEquals(1, broadcasts().size());
		assertEquals("Gruppenchat5", broadcasts().get(0).getStringExtra("vonGruppe"));
		assertTrue(new Sqlite(context).getChatpartners("all").length == 0);
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void noNotiOnlyTellsTheServerThatTheUserIsThere() throws Exception {
		String me = Members.loginNew("there", "m");
		// With noNoti set, there is no broadcast and no notification; the app only calls
		// ichbinda.php, which the test server logs with the session.
		Members.push("message", "ping", "von", "server", "an", me, "noNoti", "1");
		assertTrue(broadcasts().isEmpty());
		assertTrue(notifications().isEmpty());
		// The WebView's cookie up to the first semicolon is the session that loginApp set.
		String session = android.webkit.CookieManager.getInstance().getCookie("http://chat-server.example").split(";")[0];
		Members.waitFor(() -> {
			try {
				// Reads the log again each round until the request appears; a missing or
				// unreadable log counts as not yet.
				return Files.readString(Paths.get("target/chatserver.log")).contains("REQ ichbinda.php " + session);
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void notificationTapOpensTheRightScreen() {
		context.getSharedPreferences("Chatro", Context.MODE_PRIVATE).edit().putString("username", "tapper").commit();
		// Each route is an extra key, its value and the screen it must start; a stored username is
		// needed for any of them.
		String[][] routes = { { "chatpartner", "anna", MessageActivity.class.getName() },
				{ "vieleNeueNachrichten", "true", ChatauswahlActivity.class.getName() },
				{ "restartChatauswahl", "yes", ChatauswahlActivity.class.getName() },
				{ "restartMain", "yes", MainActivity.class.getName() } };
		for (String[] route : routes) {
			Intent intent = new Intent(context, ClickNotiActivity.class).putExtra(route[0], route[1]);
			// vieleNeueNachrichten wins over a chatpartner that is also present and opens the chat
			// list.
			if (route[0].equals("vieleNeueNachrichten")) {
				intent.putExtra("chatpartner", "anna");
			}
			ClickNotiActivity activity = Robolectric.buildActivity(ClickNotiActivity.class, intent).setup().get();
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(route[2], next.getComponent().getClassName());
			// ClickNotiActivity only forwards, then finishes.
			assertTrue(activity.isFinishing());
		}
		assertEquals("anna", shadowOf(Robolectric.buildActivity(ClickNotiActivity.class,
				new Intent(context, ClickNotiActivity.class).putExtra("chatpartner", "anna")).setup().get())
				.getNextStartedActivity().getStringExtra("chatpartner"));

		// Without a stored username, even a tap carrying a chatpartner goes to MainActivity.
		context.getSharedPreferences("Chatro", Context.MODE_PRIVATE).edit().remove("username").commit();
		ClickNotiActivity noUser = Robolectric.buildActivity(ClickNotiActivity.class,
				new Intent(context, ClickNotiActivity.class).putExtra("chatpartner", "anna")).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(noUser).getNextStartedActivity().getComponent().getClassName());
	}
}
