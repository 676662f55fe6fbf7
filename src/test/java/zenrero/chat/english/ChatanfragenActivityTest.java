/*
 * Robolectric tests of the chat request screen against the server. A fresh user receives a request
 * from a new account with a picture, and the screen shows that sender. like stores the sender
 * locally and opens MessageActivity with them. dislike restarts the screen for the next request.
 * With no requests left, or with no session, the flow ends on the chat list.
 */
package zenrero.chat.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J19: chat requests, answered through ChatanfragenActivity. */
@RunWith(RobolectricTestRunner.class)
public class ChatanfragenActivityTest {

	@Test
	public void likeAcceptsTheRequestStoresItAndOpensTheChat() {
		String me = Members.loginNew("req", "w");
		String from = Members.name("from");
		String session = Members.registerWithPicture(from, 25, "m");
		assertEquals("200 {\"fail\":\"0\"}", Members.post("addChatanfrage.php", session, "chatpartner", me));

		ChatanfragenActivity activity = Robolectric.buildActivity(ChatanfragenActivity.class).setup().get();
		TextView name = (TextView) activity.findViewById(R.id.textView3);
		Members.waitFor(() -> from.equals(name.getText().toString()));
		// The sender registered as "m", which the screen shows as "Männlich".
		assertEquals("Männlich", ((TextView) activity.findViewById(R.id.textView2)).getText().toString());

		activity.like(null);
		Members.waitFor(() -> activity.isFinishing());
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(from, chat.getStringExtra("chatpartner"));
		// isFreund is true only if a local Sqlite row exists for this pair, so like must have
		// stored the chat.
		assertTrue(new Sqlite(activity).isFreund(me, from));
	}

	@Test
	public void dislikeLoadsTheNextAndNoneLeadsToTheChatList() {
		String me = Members.loginNew("req", "w");
		String from = Members.name("from");
		String session = Members.registerWithPicture(from, 25, "m");
		Members.post("addChatanfrage.php", session, "chatpartner", me);
		Members.post("profil.php", session, "aus", "");

		ChatanfragenActivity activity = Robolectric.buildActivity(ChatanfragenActivity.class).setup().get();
		TextView name = (TextView) activity.findViewById(R.id.textView3);
		Members.waitFor(() -> from.equals(name.getText().toString()));
		activity.dislike(null);
		Members.waitFor(() -> activity.isFinishing());
		// A dislike finishes this instance and starts a new one, which loads the next request.
		assertEquals(ChatanfragenActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		ChatanfragenActivity next = Robolectric.buildActivity(ChatanfragenActivity.class).setup().get();
		// The only request was dismissed, so this instance shows the no-request dialog, and its
		// positive button leads to the chat list.
		AlertDialog none = Members.dialog();
		assertEquals("There is no new chat request", shadowOf(none).getMessage().toString());
		Members.click(none, AlertDialog.BUTTON_POSITIVE);
		assertEquals(ChatauswahlActivity.class.getName(),
				shadowOf(next).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutASessionTheScreenGoesBackToTheChatList() {
		// This test logs no one in, so the screen finishes and returns to the chat list.
		ChatanfragenActivity activity = Robolectric.buildActivity(ChatanfragenActivity.class).setup().get();
		Members.waitFor(() -> activity.isFinishing());
		assertEquals(ChatauswahlActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
