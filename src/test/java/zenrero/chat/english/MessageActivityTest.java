/*
 * Runs the chat screen MessageActivity against the test chat server. Members registers the members
 * and logs the app in, past messages go straight into Sqlite, and the activity opens with a
 * chatpartner extra. Each test then works the views, reads rows through the list adapter and the
 * public messages list, and waits with Members.waitFor while server replies change that list.
 * Incoming messages arrive through Members.push, as a real push would bring them.
 */
package zenrero.chat.english;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J15 and J16: the chat screen. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

	/**
	 * Builds and sets up the activity with only the chatpartner extra, so the conversation is
	 * loaded as the screen is created.
	 */
	private static MessageActivity open(String chatpartner) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("chatpartner", chatpartner);
		return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
	}

	/**
	 * Asks the adapter for a fresh row with no recycled view, so any position can be inspected or
	 * clicked without scrolling.
	 */
	private static View row(MessageActivity activity, int position) {
		return activity.getListAdapter().getView(position, null, activity.getListView());
	}

	/**
	 * Throws on an empty list, so callers first wait for the expected size.
	 */
	private static Message last(MessageActivity activity) {
		return activity.messages.get(activity.messages.size() - 1);
	}

	@Test
	public void showsTheChatMarksItReadSendsTextAndSmileys() {
		String me = Members.loginNew("talker", "m");
		String partner = Members.name("partner");
		Members.register(partner, 30, "w");
		Sqlite db = new Sqlite(RuntimeEnvironment.getApplication());
		// Two received messages (fourth argument 0) are still unread, so opening the screen can be
		// shown to mark them read.
		db.add(me, partner, "hello", 0, null);
		db.add(me, partner, "how are you", 0, null);

		MessageActivity activity = open(partner);
		assertEquals(partner, ((TextView) activity.findViewById(R.id.text_message)).getText().toString());
		// Rows keep insertion order, so position 1 is the second seeded message.
		assertEquals("how are you", ((TextView) row(activity, 1).findViewById(R.id.message_text)).getText().toString());
		assertEquals(0, db.anzahlNeueNachrichten(me));

		((EditText) activity.findViewById(R.id.text)).setText("fine");
		activity.send(null);
		// Two seeded messages plus the sent one make 3, and the wait covers the server round trip.
		Members.waitFor(() -> activity.messages.size() == 3);
		assertTrue(last(activity).isMine());
		assertEquals("fine", db.getMessages(me, partner).get(2)[0]);

		activity.smiley(null);
		// Button b3 of the smiley dialog sends its own message, the fourth, holding the code for
		// smiley 3.
		ShadowDialog.getLatestDialog().findViewById(R.id.b3).performClick();
		Members.waitFor(() -> activity.messages.size() == 4);
		assertEquals("#smi?3", last(activity).getMessage().toString());

		// A push for the open chat is shown at once and counts as read, so the unread count stays
		// 0.
		Members.push("message", "great", "meinTitle", partner, "von", partner, "an", me);
		assertEquals("great", last(activity).getMessage().toString());
		assertEquals(0, db.anzahlNeueNachrichten(me));

		// The partner name in the header opens the profile and passes the partner both as
		// chatpartner and as kommeVon.
		activity.findViewById(R.id.text_message).performClick();
		Intent profile = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserdataActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(partner, profile.getStringExtra("chatpartner"));
		assertEquals(partner, profile.getStringExtra("kommeVon"));
	}

	@Test
	public void failedSendShowsAnErrorRowThatSendsAgain() {
		Members.loginNew("talker", "m");
		// The name is made but not yet registered, so the first send fails on the server.
		String partner = Members.name("later");
		MessageActivity activity = open(partner);
		((EditText) activity.findViewById(R.id.text)).setText("are you there");
		activity.send(null);
		Members.waitFor(() -> activity.messages.size() == 1);
		assertTrue(last(activity).getError());

		// Once the partner exists, tapping the error row sends the same text again and adds a
		// second entry with no error.
		Members.register(partner, 30, "w");
		row(activity, 0).findViewById(R.id.message_text).performClick();
		Members.waitFor(() -> activity.messages.size() == 2);
		assertEquals("are you there", last(activity).getMessage().toString());
		assertTrue(!last(activity).getError());
	}

	@Test
	public void imageRowOpensThePicture() {
		String me = Members.loginNew("viewer", "m");
		String image = "http://chatservice.example/smartphone/Profilbild/middle/" + me + ".jpg";
		new Sqlite(RuntimeEnvironment.getApplication()).add(me, "anna", "picture", 0, image);
		MessageActivity activity = open("anna");
		row(activity, 0).findViewById(R.id.message_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The picture dialog's content holds a WebView as its first child, which loaded the stored
		// image URL.
		WebView shown = (WebView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(image, shadowOf(shown).getLastLoadedUrl());
	}

	@Test
	public void groupAndRoomRowsNameTheSenderAndLeadOn() throws Exception {
		String me = Members.loginNew("grouper", "m");
		// Clears the cached own name and fetches it again from the server, then waits for it to
		// match before any group message arrives.
		Userdata.username = null;
		Userdata.getDataFromServer(null, RuntimeEnvironment.getApplication());
		Members.waitFor(() -> me.equals(Userdata.username));

		MessageActivity group = open("#club");
		// A name starting with # opens as a group, and the group screen shows button2.
		assertEquals(View.VISIBLE, group.findViewById(R.id.button2).getVisibility());
		Members.push("message", "owner: welcome", "meinTitle", "#club", "von", "owner", "an", "#club", "gruppevon", "owner");
		// The gruppevon extra becomes the sender shown on the group row, and tapping that row
		// opens the sender's profile.
		assertEquals("owner", last(group).getGruppenChatVon());
		row(group, 0).findViewById(R.id.message_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("owner", shadowOf(group).getNextStartedActivity().getStringExtra("chatpartner"));
		group.gruppe(null);
		assertEquals("#club", shadowOf(group).getNextStartedActivity().getStringExtra("gruppenname"));

		MessageActivity room = open("Gruppenchat6");
		MessageActivity withAnna = open("anna");
		// gruppevon Gruppenchat6 sends the message to the room screen, not to the private chat
		// with anna, even though meinTitle and von both name her.
		Members.push("message", "anna: hi all", "meinTitle", "anna", "von", "anna", "an", "all", "gruppevon", "Gruppenchat6");
		assertEquals("anna", last(room).getGruppenChatVon());
		assertTrue(withAnna.messages.isEmpty());
		// Only the group is stored as a chat partner, and the room message is never stored.
		assertArrayEquals(new String[] { "#club" }, new Sqlite(RuntimeEnvironment.getApplication()).getChatpartners(me));
	}
}
