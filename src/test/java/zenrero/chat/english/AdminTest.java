/*
 * Robolectric tests of the admin tools against the server, driven through the Members helpers. An
 * admin session is made by registering or logging in and then forcing "isadmin" to "true" in the
 * Chatro prefs. The tests drive PBildAdminActivity and the admin menu of UserdataActivity by
 * clicking list items, then check the result with further posts, such as login replies and profile
 * JSON.
 */
package zenrero.chat.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J25: the admin tools, for the accounts in the server's admins setting. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {

	private static void loginAdmin(String name) {
		// Tries registration first; a reply not starting with "session=" falls back to login.php
		// with the same password.
		String session = Members.post("regist.php", null, "username", name, "password", "pw", "geburtsdatum",
				Members.born(40), "geschlecht", "m");
		if (!session.startsWith("session=")) {
			session = Members.post("login.php", null, "username", name, "password", "pw");
		}
		Members.loginApp(name, session);
		// Written after loginApp, so this value is the one in the prefs when the admin screens
		// read it.
		RuntimeEnvironment.getApplication().getSharedPreferences("Chatro", Context.MODE_PRIVATE).edit()
				.putString("isadmin", "true").commit();
	}

	/** Opens the admin menu of a profile and picks an entry, then one of the next list. */
	private static void pick(UserdataActivity activity, int entry, int then) {
		// Reset so getLatestAlertDialog returns the menu that admin opens. The second click goes
		// to the list that the first choice opens.
		ShadowAlertDialog.reset();
		activity.admin(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(then);
	}

	private static String login(String name) {
		return Members.post("login.php", null, "username", name, "password", "pw");
	}

	@Test
	public void pictureReviewShowsTheNextAndDeletes() {
		String shown = Members.name("pictured");
		Members.registerWithPicture(shown, 30, "w");
		// A plain account must get 403 from the picture review endpoint.
		assertEquals("403", Members.post("pbildadmin.php", Members.register(Members.name("plain"), 30, "m")).trim());
		loginAdmin("adminuser");

		PBildAdminActivity activity = Robolectric.buildActivity(PBildAdminActivity.class).setup().get();
		TextView name = (TextView) activity.findViewById(R.id.text_message);
		// Steps through the review queue, at most 500 times, until the registered name shows; each
		// step waits for the name to change before reading it again.
		for (int i = 0; i < 500 && !shown.equals(name.getText().toString()); i++) {
			String before = name.getText().toString();
			activity.nextbutton(null);
			Members.waitFor(() -> !before.equals(name.getText().toString()));
		}
		assertEquals(shown, name.getText().toString());
		assertEquals("https://chatservice.example/smartphone/getProfilbild.php?user=" + shown,
				shadowOf(activity.webview).getLastLoadedUrl());
		// Confirming moves the screen on, and afterwards the middle-size picture file answers 404.
		activity.jabutton(null);
		Members.waitFor(() -> !shown.equals(name.getText().toString()));
		assertEquals("404", Members.post("Profilbild/middle/" + shown + ".jpg", null).trim());
	}

	@Test
	public void banOnlyOnJaAndVerifiedMark() {
		loginAdmin("adminuser");
		String banned = Members.name("banned");
		Members.register(banned, 30, "m");

		UserdataActivity profile = UserdataActivityTest.open(banned, "1");
		// Entry 1 then item 16 must leave login working; only item 17 bans, which the toast text
		// and the changed login reply confirm.
		pick(profile, 1, 16);
		assertTrue(login(banned).startsWith("session="));
		pick(profile, 1, 17);
		Members.waitFor(() -> (banned + " wurde f\u00fcr 24 Stunden blockiert").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("zenrero://makeToast/You%20are%20banned", login(banned));

		String checked = Members.name("checked");
		Members.register(checked, 30, "m");
		UserdataActivity other = UserdataActivityTest.open(checked, "1");
		// Entry 2 then item 0 closes the profile screen. The regex reduces the whole profile reply
		// to the isEcht digit, which must be "1".
		pick(other, 2, 0);
		Members.waitFor(() -> other.isFinishing());
		assertEquals("1", Members.post("getProfil.php?user=" + checked, null).replaceAll(".*\"isEcht\":\"(\\d)\".*", "$1"));
	}

	@Test
	public void permbanOnlyForAdminuser() {
		loginAdmin("otheradmin");
		String target = Members.name("target");
		Members.register(target, 30, "m");
		UserdataActivityTest.open(target, "1").admin(null);
		// Another admin sees 3 entries; adminuser sees 4, and the extra entry 3 is the permanent
		// ban checked below.
		assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);

		loginAdmin("adminuser");
		UserdataActivity profile = UserdataActivityTest.open(target, "1");
		ShadowAlertDialog.reset();
		profile.admin(null);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(4, shadowOf(menu).getItems().length);
		pick(profile, 3, 17);
		Members.waitFor(() -> (target + " perman erfolgreich").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("zenrero://makeToast/You%20are%20banned", login(target));
	}
}
