/*
 * Shows and sends the messages of one conversation, whose id load reads from the "chatpartner"
 * extra on every resume. Stored rows from Sqlite fill the list, and the conversation is marked
 * read on load and whenever a matching broadcast message arrives. sendText posts asynchronously;
 * on success the message is stored (except in rooms) and appended, otherwise an error row is
 * appended. NEW_GCM broadcasts also carry resend, image-open and group-switch requests. As in the
 * chat list, isReceiverRegistered pairs registration in load with removal in onPause.
 */
package zenrero.chat.english;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat with one partner ("chatpartner"), a group ("#name") or a room (Gruppenchat5 /
 * Gruppenchat6). Group and room messages come as "sender: text", and each row names its sender.
 */
public class MessageActivity extends ListActivity {

	/**
	 * Button ids in the smileys layout. Position decides the code sent: index i sends "#smi?" + (i
	 * + 1), so reordering changes which smiley is sent.
	 */
	static final int[] SMILEYS = { R.id.button1, R.id.b2, R.id.b3, R.id.b4, R.id.b5, R.id.b6, R.id.b7, R.id.b8,
			R.id.b9, R.id.b10, R.id.b11, R.id.b12, R.id.b13, R.id.b14, R.id.b15, R.id.b16, R.id.b17, R.id.b18,
			R.id.b19, R.id.b20 };

	SharedPreferences prefs;
	Sqlite db = new Sqlite(this);
	ArrayList<Message> messages = new ArrayList<Message>();
	AwesomeAdapter adapter;
	EditText text;
	String chatpartner;
	String username;
	private BroadcastReceiver receiver;
	private boolean isReceiverRegistered = false;
	Activity _activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat);
		_activity = this;
		prefs = getSharedPreferences("Chatro", Context.MODE_PRIVATE);
		text = (EditText) findViewById(R.id.text);
		adapter = new AwesomeAdapter(this, messages, this);
		setListAdapter(adapter);
	}

	/**
	 * Needs chatpartner, which load sets from the intent before any row is added.
	 */
	boolean isRoom() {
		return chatpartner.equals("Gruppenchat5") || chatpartner.equals("Gruppenchat6");
	}

	/** Adds a row; in groups and rooms a received "sender: text" names its sender. */
	void addMessage(String message, boolean mine, String image, boolean senderror) {
		String gruppenChatVon = null;
		// Only received group or room messages are split, at the first ": ": "anna: hi: there"
		// names sender "anna". Own messages never get a sender.
		if (!mine && (chatpartner.startsWith("#") || isRoom()) && message.contains(": ")) {
			gruppenChatVon = message.substring(0, message.indexOf(": "));
		}
		messages.add(new Message(message, mine, image, gruppenChatVon, senderror, mine ? null : chatpartner));
		adapter.notifyDataSetChanged();
		// Scrolls to the newest row; after the add the list has at least one row, so the index is
		// never negative.
		getListView().setSelection(messages.size() - 1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isReceiverRegistered) {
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

	/** Shows the conversation from the local database, marks it read and listens for NEW_GCM. */
	public void load() {
		// Re-read on every resume. button2 leads to gruppe, so it shows only for "#" groups.
		chatpartner = getIntent().getStringExtra("chatpartner");
		username = prefs.getString("username", null);
		((TextView) findViewById(R.id.text_message)).setText(chatpartner);
		findViewById(R.id.button2).setVisibility(chatpartner.startsWith("#") ? View.VISIBLE : View.GONE);

		// Cleared first, or every resume would append the stored conversation again.
		messages.clear();
		for (String[] row : db.getMessages(username, chatpartner)) {
			// Rows come as [message, "1"/"0" for mine, image]. Stored rows are never shown as send
			// errors.
			addMessage(row[0], row[1].equals("1"), row[2], false);
		}
		// Runs after the rows are shown, so the chat list then counts this conversation as read.
		db.markRead(username, chatpartner);

		if (!isReceiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("NEW_GCM");
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String sendErrorAgain = intent.getStringExtra("sendErrorAgain");
					String openImage = intent.getStringExtra("openImage");
					String clickGruppenChat = intent.getStringExtra("clickGruppenChat");
					String message = intent.getStringExtra("message");
					String vonGruppe = intent.getStringExtra("vonGruppe");
					// Only the first non-null extra in this order is handled; a broadcast with
					// several is treated as that one.
					if (sendErrorAgain != null) {
						sendText(sendErrorAgain);
					} else if (openImage != null) {
						WebView image = new WebView(_activity);
						image.loadUrl(openImage);
						Dialog dialog = new Dialog(_activity);
						dialog.setContentView(image);
						dialog.show();
					} else if (clickGruppenChat != null) {
						Intent myIntent = new Intent(_activity.getBaseContext(), MessageActivity.class);
						myIntent.putExtra("chatpartner", clickGruppenChat);
						startActivityForResult(myIntent, 0);
						System.gc();
						finish();
					} else if (message != null && chatpartner.equals(vonGruppe != null ? vonGruppe
							: intent.getStringExtra("chatpartner"))) {
						addMessage(message, false, intent.getStringExtra("newImage"), false);
						// Marks every row for this partner stored at this moment as read, so the
						// open chat does not add to anzahlNeueNachrichten.
						db.markRead(username, chatpartner);
					}
				}
			};
			registerReceiver(receiver, filter, Manifest.permission.C2D_MESSAGE, null);
			isReceiverRegistered = true;
		}
	}

	public void send(View v) {
		String message = text.getText().toString();
		// Empty input sends nothing. The field is cleared before the answer comes, so a failed
		// send shows only as an error row.
		if (message.length() > 0) {
			text.setText("");
			sendText(message);
		}
	}

	/** Offers the smileys; a choice is sent as "#smi?1" .. "#smi?20". */
	public void smiley(View v) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.smileys);
		for (int i = 0; i < SMILEYS.length; i++) {
			// A fresh final string for each pass, so each listener keeps its own code: i = 0 sends
			// "#smi?1".
			final String smiley = "#smi?" + (i + 1);
			dialog.findViewById(SMILEYS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					sendText(smiley);
				}
			});
		}
		dialog.show();
	}

	/** In a chat with one partner, a tap on the name opens the partner's profile. */
	public void profil(View v) {
		// Groups and rooms have no profile, so the tap does nothing.
		if (chatpartner.startsWith("#") || isRoom()) {
			return;
		}
		Intent myIntent = new Intent(_activity.getBaseContext(), UserdataActivity.class);
		myIntent.putExtra("chatpartner", chatpartner);
		myIntent.putExtra("kommeVon", chatpartner);
		startActivityForResult(myIntent, 0);
		System.gc();
		finish();
	}

	public void gruppe(View v) {
		Intent myIntent = new Intent(_activity.getBaseContext(), GruppenAdminActivity.class);
		myIntent.putExtra("gruppenname", chatpartner);
		startActivityForResult(myIntent, 0);
		System.gc();
		finish();
	}

	/**
	 * Sends a message; one the server did not take shows as an error row whose text holds it
	 * between ''' marks, which a tap sends again.
	 */
	void sendText(final String message) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Accept", "application/json");
		client.addHeader("Content-type", "application/json");
		// Sends the WebView's stored site cookie, so the request goes out with the user's session.
		client.addHeader("Cookie", CookieManager.getInstance().getCookie("http://chatservice.example"));
		RequestParams params = new RequestParams();
		params.put("chatpartner", chatpartner);
		params.put("message", message);
		client.post("https://chatservice.example/smartphone/sendMessage.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					// Only status "1" counts as sent. Any other status or unparsable JSON falls
					// through to onFailure(null, response), so both show the same error row.
					if (new JSONObject(response).getString("status").equals("1")) {
						// Room messages are not kept locally. Other chats store the message with
						// mine = 1, which Sqlite.add saves as already read.
						if (!isRoom()) {
							db.add(username, chatpartner, message, 1, null);
						}
						addMessage(message, true, null, false);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				onFailure(null, response);
			}

			@Override
			public void onFailure(Throwable e, String response) {
				// e.g. "hi" becomes "Not sent, tap to send again: '''hi'''", added as an own row
				// with senderror set; a resend comes back through "sendErrorAgain".
				addMessage("Not sent, tap to send again: '''" + message + "'''", true, null, true);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back opens the chat list and finishes this screen instead of returning to an earlier
			// one.
			Intent myIntent = new Intent(_activity.getBaseContext(), ChatauswahlActivity.class);
			startActivityForResult(myIntent, 0);
			System.gc();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
