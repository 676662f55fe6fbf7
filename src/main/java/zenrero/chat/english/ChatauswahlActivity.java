/*
 * Shows the chat picker: three fixed rows followed by the user's stored chats from Sqlite, rebuilt
 * on every resume. A NEW_GCM receiver registered in load handles the actions: "gotochat" opens a
 * screen or the "Add new" menu, "deleteChat" asks before deleting, and a broadcast with neither
 * reloads the list. The receiver lives from load until onPause, and isReceiverRegistered lets load
 * run again without registering twice. All navigation goes through open, which starts the next
 * screen and finishes this one.
 */
package zenrero.chat.english;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The chat list: "Add new", the rooms and the own chats from the local database. A tap opens the
 * chat, a long press offers to delete it, and every other NEW_GCM reloads the list.
 */
public class ChatauswahlActivity extends ListActivity {

	SharedPreferences prefs;
	/**
	 * Built while the activity is still being constructed, but only queried from load onward,
	 * after onCreate has run.
	 */
	Sqlite db = new Sqlite(this);
	/**
	 * Backing list for the adapter; load clears and refills it, so index 0 is always the "Add new"
	 * row.
	 */
	ArrayList<Chat> chat = new ArrayList<Chat>();
	private BroadcastReceiver receiver;
	/**
	 * load runs on each onResume and after a delete but registers only while this is false;
	 * onPause resets it.
	 */
	private boolean isReceiverRegistered = false;
	Activity _activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chatauswahl);
		_activity = this;
		// Same prefs file that Userdata fills after a server fetch; load reads "username" from it.
		prefs = getSharedPreferences("Chatro", Context.MODE_PRIVATE);

		findViewById(R.id.buttonChatanfrage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(ChatanfragenActivity.class, null);
			}
		});
	}

	public void einstellungen(View v) {
		open(EinstellungenActivity.class, null);
	}

	/**
	 * Adds the extra only for a non-null partner, and finishes this screen so the list is not left
	 * on the back stack.
	 */
	void open(Class<?> screen, String chatpartner) {
		Intent myIntent = new Intent(_activity.getBaseContext(), screen);
		if (chatpartner != null) {
			myIntent.putExtra("chatpartner", chatpartner);
		}
		startActivityForResult(myIntent, 0);
		System.gc();
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isReceiverRegistered) {
			// unregisterReceiver throws IllegalArgumentException for a receiver it does not know;
			// the flag is reset either way, so the next load registers a fresh receiver.
			try {
				unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
			}
			isReceiverRegistered = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		load();
	}

	/** Builds the list anew and listens for NEW_GCM while shown. */
	public void load() {
		final String username = prefs.getString("username", null);
		// Without a stored username nothing is built and no receiver is registered; the user goes
		// back to MainActivity.
		if (username == null) {
			make("Error username=null");
			open(MainActivity.class, null);
			return;
		}
		chat.clear();
		// The receiver matches "Add new" by name, and the two room ids are the ones
		// MessageActivity.isRoom recognises.
		chat.add(new Chat("Add new", "Add new", true, "", null));
		chat.add(new Chat("R5 - Mainroom", "Gruppenchat5", true, "", null));
		chat.add(new Chat("R6 - Worldroom", "Gruppenchat6", true, "", null));
		// getChats returns the latest conversation first, so the newest chat sits right under the
		// fixed rows.
		chat.addAll(db.getChats(username));
		setListAdapter(new AwesomeAdapterChat(_activity, chat, _activity));

		if (!isReceiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("NEW_GCM");
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String gotochat = intent.getStringExtra("gotochat");
					final String deleteChat = intent.getStringExtra("deleteChat");
					// Checked before the general gotochat case; otherwise "Add new" would open a
					// MessageActivity with that name as partner.
					if (gotochat != null && gotochat.equals("Add new")) {
						CharSequence[] screens = { "Search", "Daily Matches", "Next Game", "Chat requests" };
						// Parallel to screens: the chosen index picks the class, e.g. 1 opens
						// DailyMatchesActivity.
						final Class<?>[] classes = { SearchActivity.class, DailyMatchesActivity.class,
								NextGameActivity.class, ChatanfragenActivity.class };
						new AlertDialog.Builder(_activity).setTitle("Add new")
								.setItems(screens, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										open(classes[which], null);
									}
								}).show();
					} else if (gotochat != null) {
						open(MessageActivity.class, gotochat);
					} else if (deleteChat != null) {
						new AlertDialog.Builder(_activity).setTitle("Chat delete")
								.setMessage("Delete the chat with " + deleteChat + "?")
								.setNegativeButton("Cancel", null)
								.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// Removes every stored row for that partner. The receiver
										// is still registered, so the following load only rebuilds
										// the list.
										db.deleteChat(username, deleteChat);
										load();
									}
								}).show();
					} else {
						load();
					}
				}
			};
			// Only broadcasts from senders holding the C2D_MESSAGE permission are delivered.
			registerReceiver(receiver, filter, Manifest.permission.C2D_MESSAGE, null);
			isReceiverRegistered = true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leads to MainActivity instead of the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			open(MainActivity.class, null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void make(String e) {
		Toast.makeText(this, "" + e, Toast.LENGTH_LONG).show();
	}
}
