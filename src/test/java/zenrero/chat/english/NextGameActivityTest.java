/*
 * Tests NextGameActivity, which shows members one at a time. Two women with pictures are
 * registered, the filter is set, and the test waits until the server's reply fills the chatpartner
 * field. It then checks the like, the swipe back and the premium-only message button.
 */
package zenrero.chat.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J23: the next game, member by member. */
@RunWith(RobolectricTestRunner.class)
public class NextGameActivityTest {

	@Test
	public void showsMembersOneByOneLikesAndSwipesBack() {
		Members.loginNew("player", "m");
		Members.registerWithPicture(Members.name("woman"), 30, "w");
		Members.registerWithPicture(Members.name("woman"), 30, "w");

		NextGameActivity activity = Robolectric.buildActivity(NextGameActivity.class).setup().get();
		((RadioGroup) activity.findViewById(R.id.radioGroup1)).check(R.id.radio1);
		activity.nextbutton(null);
		Members.waitFor(() -> activity.chatpartner != null);
		String first = activity.chatpartner;
		// Pulls the gender out of the raw getProfil.php reply with a regex that keeps the one
		// character after "geschlecht":", which confirms the radio1 filter.
		assertEquals("w", Members.post("getProfil.php?user=" + first, null).replaceAll(".*\"geschlecht\":\"(\\w)\".*", "$1"));
		assertEquals("https://chatservice.example/smartphone/getProfilbild.php?user=" + first,
				shadowOf(activity.webview).getLastLoadedUrl());

		// A like moves on to another member and shows the mutual-like toast.
		activity.jabutton(null);
		Members.waitFor(() -> !first.equals(activity.chatpartner));
		assertNotEquals(null, activity.chatpartner);
		assertEquals("If he/she likes you too, you will get a notification", ShadowToast.getTextOfLatestToast());

		long now = SystemClock.uptimeMillis();
		// A swipe from x 10 to x 400 at the same height, 390 pixels to the right, brings back the
		// member shown before.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 400, 100, 0));
		assertEquals(first, activity.chatpartner);

		// Without premium, the direct-message button only shows a refusal toast.
		activity.profilbutton(null);
		assertEquals("Only Premium user can send direct a message", ShadowToast.getTextOfLatestToast());
	}
}
