/*
 * Drives UserdataActivity under Robolectric against server state that the Members helper arranges.
 * Each test registers fresh members and posts straight to server paths to set up ratings, pictures
 * and earlier chat requests. It then opens the activity through open and calls its click handlers
 * with a null view. Results are checked in views, dialogs, toasts and the next started activity.
 * The open helper clears the static UserdataActivity.username and waits until it equals the chat
 * partner, so every check runs after the profile has loaded.
 */
package zenrero.chat.english;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J24: a member's profile, its chat request, message, rating and back paths. */
@RunWith(RobolectricTestRunner.class)
public class UserdataActivityTest {

	/**
	 * The static username outlives each activity. Without this reset, a second open for the same
	 * member, as in showsTheProfileAndRates, would pass the wait before the new profile loaded.
	 */
	static UserdataActivity open(String chatpartner, String kommeVon) {
		UserdataActivity.username = null;
		// kommeVon is "1", "2" or a member name; the back test below maps each to a different
		// target activity.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserdataActivity.class)
				.putExtra("chatpartner", chatpartner).putExtra("kommeVon", kommeVon);
		// setup() takes the activity through create, start and resume, so its profile loading
		// starts here.
		UserdataActivity activity = Robolectric.buildActivity(UserdataActivity.class, intent).setup().get();
		Members.waitFor(() -> chatpartner.equals(UserdataActivity.username));
		return activity;
	}

	/**
	 * A wrong id or a view that is no TextView fails with an exception, not with an assertion.
	 */
	private static String text(UserdataActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheProfileAndRates() {
		Members.loginNew("viewer", "m");
		String other = Members.name("rated");
		String otherSession = Members.registerWithPicture(other, 40, "w");
		// Each register call with a fresh name gives its own session, so the two ratings come from
		// two distinct members.
		Members.post("rate.php", Members.register(Members.name("rater"), 30, "m"), "chatpartner", other, "rate", "4.0");
		Members.post("rate.php", Members.register(Members.name("rater"), 30, "m"), "chatpartner", other, "rate", "3.0");

		UserdataActivity activity = open(other, "1");
		assertEquals(other, text(activity, R.id.textView3));
		assertEquals("Female", text(activity, R.id.textView2));
		assertEquals("International", text(activity, R.id.textView4));
		assertEquals("40", text(activity, R.id.textView6));
		// The two ratings 4.0 and 3.0 average to 3.5.
		assertEquals("3.5", text(activity, R.id.TextView03));
		assertEquals(View.GONE, activity.findViewById(R.id.ImageView03).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ImageView04).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView2).getVisibility());
		assertEquals("https://chatserver.example/smartphone/getProfilbild.php?user=" + other,
				shadowOf(activity.webview).getLastLoadedUrl());

		activity.vote(null);
		Dialog vote = ShadowDialog.getLatestDialog();
		// The first click comes before the bar is touched, so it must be refused while the dialog
		// stays open for the second click.
		vote.findViewById(R.id.button1).performClick();
		assertEquals("no rating selected", ShadowToast.getTextOfLatestToast());
		((RatingBar) vote.findViewById(R.id.ratingBar1)).setRating(5);
		vote.findViewById(R.id.button1).performClick();
		// The activity finishes by itself once a rating goes through, so this wait also marks the
		// request as done.
		Members.waitFor(() -> activity.isFinishing());
		assertEquals("Thank you", ShadowToast.getTextOfLatestToast());
		// After the rating of 5, the ratings are 4, 3 and 5, which average 4.0; the raw getProfil
		// reply must carry that as "400". The regex keeps only the digits of its rate field.
		assertEquals("400", Members.post("getProfil.php?user=" + other, null).replaceAll(".*\"rate\":\"(\\d+)\".*", "$1"));

		UserdataActivity again = open(other, "1");
		again.vote(null);
		Dialog second = ShadowDialog.getLatestDialog();
		((RatingBar) second.findViewById(R.id.ratingBar1)).setRating(1);
		second.findViewById(R.id.button1).performClick();
		Members.waitFor(() -> again.isFinishing());
		// The same viewer rating the same member again must be refused.
		assertEquals("You allready rate this person", ShadowToast.getTextOfLatestToast());

		Members.post("profil.php", otherSession, "aus", "");
		// A profile post that sends only an empty aus must leave the gender as it was.
		assertEquals("Female", text(open(other, "1"), R.id.textView2));
	}

	@Test
	public void chatRequestAnswersEachFailCode() {
		String me = Members.name("asker");
		String session = Members.register(me, 30, "m");
		// The app and the direct posts below act as the same member, so all of their requests
		// count toward one daily limit.
		Members.loginApp(me, session);
		String other = Members.name("asked");
		Members.register(other, 30, "w");

		UserdataActivity activity = open(other, "1");
		activity.chatanfrage(null);
		assertEquals("You need a profil picture to send a chat request", Members.dialogText());

		Members.post("uploadProfilbild2.php", session, "image", Members.jpeg());
		// Clearing the recorded dialogs keeps the next check from reading the previous dialog.
		ShadowAlertDialog.reset();
		activity.chatanfrage(null);
		assertEquals("Chatrequest successfull send", Members.dialogText());
		ShadowAlertDialog.reset();
		// A repeated request to the same member is refused as a duplicate; by the count below, it
		// uses none of the allowance.
		activity.chatanfrage(null);
		assertEquals("Chatrequest allready sended", Members.dialogText());

		// These two, plus the accepted request to other, make three ordinary requests today.
		for (int i = 0; i < 2; i++) {
			String more = Members.name("asked");
			Members.register(more, 30, "w");
			assertEquals("200 {\"fail\":\"0\"}", Members.post("addChatanfrage.php", session, "chatpartner", more));
		}
		String daily = Members.name("asked");
		Members.register(daily, 30, "w");
		// A dailyMatch request still succeeds at three, and the next step shows it is not counted.
		assertEquals("200 {\"fail\":\"0\"}", Members.post("addChatanfrage.php", session, "chatpartner", daily, "dailyMatch", "1"));
		String fourth = Members.name("asked");
		Members.register(fourth, 30, "w");
		UserdataActivity limited = open(fourth, "1");
		ShadowAlertDialog.reset();
		limited.chatanfrage(null);
		// The fourth ordinary request is the one that hits the limit.
		assertEquals("Daily limit is over. Buy Premium to send endless requests.", Members.dialogText());
	}

	@Test
	public void writingNeedsPremiumForWomenAndBackFollowsKommeVon() {
		String me = Members.loginNew("writer", "m");
		String woman = Members.name("woman");
		Members.register(woman, 30, "w");
		String man = Members.name("man");
		Members.register(man, 30, "m");

		UserdataActivity toWoman = open(woman, "2");
		toWoman.anschreiben(null);
		assertEquals("Only Premium users can send direct a messages to female users", Members.dialogText());
		// A stored local message between the two members lets the next anschreiben open the chat
		// despite the premium rule.
		new Sqlite(toWoman).add(me, woman, "hi", 1, null);
		toWoman.anschreiben(null);
		assertEquals(MessageActivity.class.getName(), shadowOf(toWoman).getNextStartedActivity().getComponent().getClassName());

		UserdataActivity toMan = open(man, "2");
		toMan.anschreiben(null);
		assertEquals(man, shadowOf(toMan).getNextStartedActivity().getStringExtra("chatpartner"));

		// Each row pairs a kommeVon value with the activity class that back must start.
		String[][] back = { { "1", ChatauswahlActivity.class.getName() }, { "2", NextGameActivity.class.getName() },
				{ man, MessageActivity.class.getName() } };
		for (String[] from : back) {
			UserdataActivity activity = open(man, from[0]);
			// onKeyDown is called directly, so only the activity's own back handling is under
			// test.
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals(from[1], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
