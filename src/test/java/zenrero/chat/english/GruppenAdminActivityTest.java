/*
 * Tests the group-member screen against the member service. open starts it for the group named in
 * the "gruppenname" extra, then waits until the adapter shows the expected count, since members
 * load in the background. add opens the add dialog, types a name into its EditText and confirms.
 * The first test runs as admin: a non-friend is refused, a friend without an account is not found,
 * and a real friend is added, kicked, and then the remaining row opens a chat. The second test
 * checks that a non-admin is refused and that back returns to the group chat.
 */
package zenrero.chat.english;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J26: the members of a group and what its admin may do with them. */
@RunWith(RobolectricTestRunner.class)
public class GruppenAdminActivityTest {

	private static GruppenAdminActivity open(String group, int members) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GruppenAdminActivity.class).putExtra("gruppenname", group);
		GruppenAdminActivity activity = Robolectric.buildActivity(GruppenAdminActivity.class, intent).setup().get();
		// The adapter is null until loading finishes, so it is checked before its count is read.
		Members.waitFor(() -> activity.getListAdapter() != null && activity.getListAdapter().getCount() == members);
		return activity;
	}

	private static void add(GruppenAdminActivity activity, String name) {
		// Reset so that getLatestAlertDialog returns the dialog this call opens.
		ShadowAlertDialog.reset();
		activity.addButton(null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText(name);
		Members.click(ask, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void adminAddsFriendsAndKicks() {
		String me = Members.loginNew("admin", "m");
		String group = "#" + Members.name("grp");
		String friend = Members.name("friend");
		Members.register(friend, 30, "w");
		GruppenAdminActivity activity = open(group, 1);
		// Adding before this flag turns true would take the non-admin path.
		Members.waitFor(() -> activity.isGruppenAdmin);

		add(activity, friend);
		assertEquals(friend + " is not you Friend. You must have him/her in you Chat list.", Members.dialogText());
		Sqlite db = new Sqlite(activity);
		// Storing a chat with each name makes both count as friends here. nobody_here has no
		// account, so adding it ends in the "not found" toast.
		db.add(me, friend, "hi", 1, null);
		db.add(me, "nobody_here", "hi", 1, null);
		add(activity, "nobody_here");
		Members.waitFor(() -> "nobody_here not found".equals(ShadowToast.getTextOfLatestToast()));
		add(activity, friend);
		Members.waitFor(() -> activity.getListAdapter().getCount() == 2);

		ListAdapter members = activity.getListAdapter();
		ShadowAlertDialog.reset();
		// Position 1 is the friend just added, and the neutral button of its long-click dialog
		// kicks them.
		members.getView(1, null, activity.getListView()).findViewById(R.id.layout).performLongClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Members.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		Members.waitFor(() -> (friend + " kicked").equals(ShadowToast.getTextOfLatestToast()));
		Members.waitFor(() -> activity.getListAdapter().getCount() == 1);

		activity.getListAdapter().getView(0, null, activity.getListView()).findViewById(R.id.layout).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The only row left is the admin, and clicking it opens a chat with the admin as partner.
		assertEquals(me, shadowOf(activity).getNextStartedActivity().getStringExtra("chatpartner"));
	}

	@Test
	public void othersMayNotAddAndBackLeadsToTheGroupChat() {
		String group = "#" + Members.name("grp");
		String owner = Members.name("owner");
		// The owner asks for the group's members first, so when the second member opens the screen
		// it lists one member and that member is not the admin.
		Members.post("getGruppenMitglieder.php", Members.register(owner, 30, "m"), "chatpartner", group);
		Members.loginNew("member", "w");

		GruppenAdminActivity activity = open(group, 1);
		activity.addButton(null);
		assertEquals("only Groupadmin can do that", ShadowToast.getTextOfLatestToast());
		// Back from the member list returns to the group's own chat.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf(activity).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(group, back.getStringExtra("chatpartner"));
	}
}
