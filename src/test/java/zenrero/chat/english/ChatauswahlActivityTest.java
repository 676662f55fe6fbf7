/*
 * Drives the chat-list screen under Robolectric. Each test first stores a username in the "Chatro"
 * preferences, and the first also seeds chats through Sqlite. row builds a fresh list row from the
 * activity's own adapter, so clicks reach the row's layout. startedScreen drains the main looper
 * before reading the next started activity, because clicks post their work. The tests check the
 * fixed entries and stored chats, a refresh on broadcast, deletion by long click, and the screen
 * that each menu item, button and the back key opens.
 */
package zenrero.chat.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J14: the chat list. */
@RunWith(RobolectricTestRunner.class)
public class ChatauswahlActivityTest {

	private static View row(ChatauswahlActivity activity, int position) {
		// Passing null as convertView makes the adapter inflate a new row on every call, so no
		// view from an earlier call is reused.
		return activity.getListAdapter().getView(position, null, activity.getListView());
	}

	private static String startedScreen(ChatauswahlActivity activity) {
		// Running posted messages first makes sure the intent queued by a click is recorded before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void listsChatsOpensDeletesAndRefreshes() {
		Context context = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the username is stored before the activity is built.
		context.getSharedPreferences("Chatro", Context.MODE_PRIVATE).edit().putString("username", "lister").commit();
		Sqlite db = new Sqlite(context);
		db.add("lister", "anna", "hello", 0, null);
		db.add("lister", "bert", "mine", 1, null);

		ChatauswahlActivity activity = Robolectric.buildActivity(ChatauswahlActivity.class).setup().get();
		ListAdapter list = activity.getListAdapter();
		// Two stored chats give a count of 5, so three entries come before the stored chats, among
		// them the main room at position 1. Here bert sits at 3 and anna at 4.
		assertEquals(5, list.getCount());
		assertEquals("R5 - Mainroom", ((TextView) row(activity, 1).findViewById(R.id.message_text)).getText().toString());
		assertEquals("bert", ((Chat) list.getItem(3)).getChatpartner());
		assertEquals("hello", ((TextView) row(activity, 4).findViewById(R.id.text_message)).getText().toString());
		assertFalse(((Chat) list.getItem(4)).isGelesen());

		db.add("lister", "carl", "new", 0, null);
		// The "NEW_GCM" broadcast makes the open screen reload from the database, so carl's chat
		// appears and the count goes from 5 to 6.
		context.sendBroadcast(new Intent("NEW_GCM").putExtra("message", "new"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, activity.getListAdapter().getCount());

		// With carl's chat added, position 3 is carl, 4 is bert and 5 is anna. Long clicking row 4
		// and confirming removes bert, so the count drops back to 5 and he is no longer a friend.
		row(activity, 4).findViewById(R.id.layout).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		Members.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(5, activity.getListAdapter().getCount());
		assertFalse(db.isFreund("lister", "bert"));

		// Once bert is gone, position 3 is still carl, and clicking it opens MessageActivity with
		// him in the "chatpartner" extra.
		row(activity, 3).findViewById(R.id.layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("carl", chat.getStringExtra("chatpartner"));
	}

	@Test
	public void aRecycledRowKeepsItsOwnPicture() {
		String pictured = Members.name("pictured");
		RuntimeEnvironment.getApplication().getSharedPreferences("Chatro", Context.MODE_PRIVATE).edit().putString("username", "lister").commit();
		Members.registerWithPicture(pictured, 30, "w");
		ChatauswahlActivity activity = Robolectric.buildActivity(ChatauswahlActivity.class).setup().get();
		Bitmap other = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// This chat has no bitmap, so the adapter must load it in the background, while anna's
		// chat already carries one.
		Chat late = new Chat(pictured, pictured, true, "hi", null);
		AwesomeAdapterChat adapter = new AwesomeAdapterChat(activity,
				new ArrayList<Chat>(List.of(late, new Chat("anna", "anna", true, "hi", other))), activity);
		View recycled = adapter.getView(0, null, activity.getListView());
		// The view built for row 0 is reused for row 1 before row 0's picture has arrived.
		adapter.getView(1, recycled, activity.getListView());
		Members.waitFor(() -> late.getBitmap() != null);
		ImageView picture = (ImageView) recycled.findViewById(R.id.imageView1);
		// The late picture for row 0 must not land on a view that now belongs to anna, so her own
		// bitmap is still shown.
		assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap() == other);
	}

	@Test
	public void opensTheScreensThatFindPartnersSettingsAndMain() {
		RuntimeEnvironment.getApplication().getSharedPreferences("Chatro", Context.MODE_PRIVATE).edit()
				.putString("username", "opener").commit();
		// The order matches the items of the dialog that row 0 opens: item i must start
		// screens[i].
		String[] screens = { SearchActivity.class.getName(), DailyMatchesActivity.class.getName(),
				NextGameActivity.class.getName(), ChatanfragenActivity.class.getName() };
		for (int i = 0; i < screens.length; i++) {
			// A new screen is built each round, because each click starts one screen and
			// getNextStartedActivity takes one intent off the queue.
			ChatauswahlActivity activity = Robolectric.buildActivity(ChatauswahlActivity.class).setup().get();
			row(activity, 0).findViewById(R.id.layout).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			assertEquals(screens[i], startedScreen(activity));
		}
		ChatauswahlActivity activity = Robolectric.buildActivity(ChatauswahlActivity.class).setup().get();
		activity.findViewById(R.id.buttonChatanfrage).performClick();
		assertEquals(ChatanfragenActivity.class.getName(), startedScreen(activity));
		// Called directly with a null view, as a layout onClick handler would be.
		activity.einstellungen(null);
		assertEquals(EinstellungenActivity.class.getName(), startedScreen(activity));
		// The back key leaves the chat list for the main screen.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), startedScreen(activity));
	}
}
