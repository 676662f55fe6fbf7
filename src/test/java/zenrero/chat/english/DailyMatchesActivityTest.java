/*
 * Tests the daily-match screen against the member service through the Members helper. me registers
 * a member, narrows its wanted partner age to a single value and logs the app in, so each test
 * sees only the members it registers at that age. open clears the static username the screen fills
 * and the dialog record, then builds the screen. shown waits for that field, which holds either a
 * match's name or a code. The tests cover chat requests, the picture requirement and the
 * three-a-day limit.
 */
package zenrero.chat.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J20: daily matches, their chat requests and the daily limit. */
@RunWith(RobolectricTestRunner.class)
public class DailyMatchesActivityTest {

	/** The app's member, whose wishes only members of exactly that age fit. */
	private static String me(int age, boolean picture) {
		String me = Members.name("daily");
		String session = picture ? Members.registerWithPicture(me, 30, "m") : Members.register(me, 30, "m");
		// Setting minAlter and maxAlter to the same value leaves only members of exactly that age,
		// and cpgeschlecht "w" rules out the male member registered below.
		Members.post("profil.php", session, "minAlter", "" + age, "maxAlter", "" + age, "cpgeschlecht", "w");
		Members.loginApp(me, session);
		return me;
	}

	private static DailyMatchesActivity open() {
		// This must be cleared before building, because shown waits for a non-null value and a
		// name left by an earlier screen would return at once.
		DailyMatchesActivity.username = null;
		ShadowAlertDialog.reset();
		return Robolectric.buildActivity(DailyMatchesActivity.class).setup().get();
	}

	/** The match that the screen shows, or the code in its place. */
	private static String shown() {
		Members.waitFor(() -> DailyMatchesActivity.username != null);
		return DailyMatchesActivity.username;
	}

	@Test
	public void likeSendsARequestAndDislikeShowsTheNext() {
		me(71, true);
		String match = Members.name("match");
		Members.registerWithPicture(match, 71, "w");
		// A male member of the same age, who must not be offered because the wish is "w".
		Members.register(Members.name("male"), 71, "m");

		DailyMatchesActivity activity = open();
		assertEquals(match, shown());
		assertEquals("Weiblich", ((TextView) activity.findViewById(R.id.textView2)).getText().toString());
		activity.like(null);
		assertEquals("Chatanfrage erfolgreich versendet.", Members.dialogText());
		Members.click(Members.dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(DailyMatchesActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Reset so that dialogText reads the dialog from the second like, not the first.
		ShadowAlertDialog.reset();
		activity.like(null);
		assertEquals("Du hast bereits eine Chatanfrage versendet", Members.dialogText());

		activity.dislike(null);
		// After the only fitting match is disliked, a new screen finds no one: username becomes
		// the text "null" and the no-matches dialog shows.
		open();
		assertEquals("null", shown());
		assertEquals("Du hast keine neuen Daily Matches.\nVersuche es später noch einmal.", Members.dialogText());
	}

	@Test
	public void withoutAPictureTheRequestIsRefused() {
		// Registered without a picture, so a like is refused.
		me(72, false);
		Members.post("profil.php", Members.register(Members.name("match"), 72, "w"), "aus", "");
		DailyMatchesActivity activity = open();
		shown();
		activity.like(null);
		assertEquals("Um Chatanfragen zu versenden muss dein Profil ausgefüllt sein und du musst ein Profilbild von dir verwenden",
				Members.dialogText());
	}

	@Test
	public void threeMatchesADay() {
		me(73, true);
		// Four fitting members but only three opens that show a name. The fourth open gets code
		// "3" and the limit dialog.
		for (int i = 0; i < 4; i++) {
			Members.register(Members.name("match"), 73, "w");
		}
		for (int i = 0; i < 3; i++) {
			open();
			assertTrue(shown().startsWith("match"));
		}
		open();
		assertEquals("3", shown());
		assertEquals("Genug für heute. Schaue morgen wieder vorbei.\nNormale Nutzer haben bis zu 3 Daily Matches am Tag, Premium bis zu 6.",
				Members.dialogText());
	}
}
