/*
 * Receives GCM push messages and turns each one into a database row, an in-app broadcast and a
 * status-bar notification. onMessage first works out whether the message is for a group or a
 * person. It then reads two notification switches from text files in the external "Chatro" folder.
 * Finally it either stores and announces the message, or, when the push carries "noNoti", only
 * sends a presence request to the chat server. The in-app broadcasts use action "NEW_GCM" and
 * require the C2D_MESSAGE permission, so only receivers holding that permission get them.
 */
package zenrero.chat.english;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;

public class GCMIntentService extends GCMBaseIntentService {
	// debuging
	private static final String TAG = "===GCMIntentService===";
	/**
	 * Sqlite helper created at field initialisation with the service as its context; onMessage
	 * writes incoming messages to it and asks it for the unread count.
	 */
	@SuppressWarnings("deprecation")
	Sqlite db = new Sqlite(this); // sqlite
	/**
	 * Per-instance counter that starts at 0; onMessage uses it for both the notification number
	 * and the notification id.
	 */
	private int count = 0;

	public GCMIntentService() {
		// Sender ID handed to the GCM base class for registration.
		super("YOUR_GCM_SENDER_ID");

	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "unregistered = " + registrationId);

		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Accept", "application/json");
		client.addHeader("Content-type", "application/json");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "new message= ");

		// Both switches default to on, so notifications still appear when the setting files are
		// missing or unreadable.
		boolean notiPN = true;
		boolean notiG = true;
		boolean isGruppe = false;

		String message = intent.getStringExtra("message");
		String title = intent.getStringExtra("meinTitle");
		String username = intent.getStringExtra("von");
		String an = intent.getStringExtra("an");
		String image = intent.getStringExtra("image");
		String noNoti = intent.getStringExtra("noNoti");
		String vonGruppe = intent.getStringExtra("gruppevon");

		// mkdir creates only this one folder level inside external storage, and its result is not
		// checked.
		File storageDir = new File(Environment.getExternalStorageDirectory(),
				"Chatro");
		if (!storageDir.exists()) {
			storageDir.mkdir();
		}
		// An "an" starting with "#" marks a group message. The group becomes the chat partner, and
		// "an" is replaced by the own name read from data.txt. If that read fails, "an" keeps
		// the group name.
		if (an != null && an.startsWith("#")) {
			isGruppe = true;
			username = an;
			String userNamePath = "data.txt";
			File filePath = new File(storageDir + File.separator + userNamePath);

			try {
				String own = getStringFromFile(filePath.getAbsolutePath());
				// The file is split at the triple-apostrophe separator and the second part is
				// taken; content without a separator throws ArrayIndexOutOfBoundsException, which
				// the catch absorbs.
				an = own.split("\'\'\'")[1];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String fileName1 = "setNotiPN.txt";
		String fileName2 = "setNotiG.txt";

		File filePath = new File(storageDir + File.separator + fileName1);
		File filePathG = new File(storageDir + File.separator + fileName2);

		// Both switches are read in one try. If the private-message file fails, the group file is
		// never read and notiG stays true. Example: a file containing "x'''1'''" yields "1", so
		// the switch is on; any other second part turns it off.
		try {
			String text = getStringFromFile(filePath.getAbsolutePath());
			text = text.split("\'\'\'")[1];
			if (text.equals("1")) {
				notiPN = true;
			} else {
				notiPN = false;
			}
			// GRUPPE
			String textG = getStringFromFile(filePathG.getAbsolutePath());
			textG = textG.split("\'\'\'")[1];
			if (textG.equals("1")) {
				notiG = true;
			} else {
				notiG = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}


		Intent receiverIntent = new Intent();
		boolean wurdeWeitergeleitet = false;
		// A recipient of "all" is replaced by the stored own username and broadcast at once.
		// wurdeWeitergeleitet then skips storage, notification and the presence request below.
		if (an != null) {
			if (an.equals("all")) {
				SharedPreferences prefs = this.getSharedPreferences("Chatro",
						Context.MODE_PRIVATE);
				if (prefs.getString("username", null) != null) {
					an = prefs.getString("username", null);
				}
				receiverIntent.putExtra("vonGruppe", vonGruppe);
				wurdeWeitergeleitet = true;
				receiverIntent.setAction("NEW_GCM");
				receiverIntent.putExtra("message", message);
				receiverIntent.putExtra("username", an);
				receiverIntent.putExtra("chatpartner", username);
				sendBroadcast(receiverIntent, Manifest.permission.C2D_MESSAGE);
			}
		}
		receiverIntent.setAction("NEW_GCM");
		receiverIntent.putExtra("message", message);
		receiverIntent.putExtra("username", an);
		receiverIntent.putExtra("chatpartner", username);

		// Storing and notifying happen only when the push has no "noNoti" extra and was not
		// already forwarded as "all".
		if (noNoti == null && wurdeWeitergeleitet == false) {
			if (image != null && image.length() > 0) {
				receiverIntent.putExtra("newImage", image);
				// A sender of "1" is never written to the database, and its notification opens
				// ChatanfragenActivity instead of a chat.
				if (username != null && !username.equals("1")) {
					db.add(an, username, message, 0, image);
				}
			} else {
				if (username != null && !username.equals("1")) {
					db.add(an, username, message, 0, null);
				}
			}
			// The broadcast goes out after the insert, so a receiver that reads the database
			// already finds the new row.
			sendBroadcast(receiverIntent, Manifest.permission.C2D_MESSAGE);

			// When more than one new message is pending for the recipient, the title and text are
			// replaced by a summary, and the tap intent is marked with "vieleNeueNachrichten".
			int anzahlNachrichten = db.anzahlNeueNachrichten(an);

			if (anzahlNachrichten > 1) {
				title = "Chatro";
				message = "Neue Nachrichten von " + anzahlNachrichten
						+ " Chatpartnern";
			}

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification note = new Notification(R.drawable.ic_launcher, title,
					System.currentTimeMillis());

			Intent notificationIntent = null;

			if (username != null && !username.equals("1")) {
				notificationIntent = new Intent(context,
						ClickNotiActivity.class);
			} else {
				notificationIntent = new Intent(context,
						ChatanfragenActivity.class);
			}

			notificationIntent.putExtra("chatpartner", username);
			if (anzahlNachrichten > 1) {
				notificationIntent.putExtra("vieleNeueNachrichten", "true");
			}

			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// Request code 0 with FLAG_UPDATE_CURRENT means notifications that open the same
			// activity share one PendingIntent, whose extras are overwritten by the latest
			// message.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			note.setLatestEventInfo(context, title, message, pendingIntent);
			// Post-increment: on the first message, number is 0 and the notify id below is 1, so
			// every notification gets a fresh id and none replaces another.
			note.number = count++; // ZAHLEN HOCH
			note.defaults |= Notification.DEFAULT_SOUND;
			note.defaults |= Notification.DEFAULT_VIBRATE;
			note.defaults |= Notification.DEFAULT_LIGHTS;
			note.flags |= Notification.FLAG_AUTO_CANCEL;
			note.flags |= Notification.FLAG_SHOW_LIGHTS;
			note.ledARGB = Color.GREEN;
			note.ledOnMS = 300;
			note.ledOffMS = 1000;
			// Group messages obey the group switch and private ones obey the private switch; count
			// has already advanced even when the notification is suppressed.
			if (isGruppe) {
				if (notiG) {
					notificationManager.notify(count, note);
				}
			} else {
				if (notiPN) {
					notificationManager.notify(count, note);
				}
			}
		} else {
			// no notification wanted: only report presence to the server

			if (noNoti != null && wurdeWeitergeleitet == false) {
				// Presence request: an empty POST that carries the WebView session cookie; the
				// response body is not used.
				AsyncHttpClient client = new AsyncHttpClient();
				client.addHeader("Accept", "application/json");
				client.addHeader("Content-type", "application/json");

				// Initialises the WebView cookie store so CookieManager can be read from inside
				// this service.
				CookieSyncManager.createInstance(this);
				CookieManager cm = CookieManager.getInstance();
				String cookieString = cm.getCookie("http://chat-server.example");
				client.addHeader("Cookie", cookieString);

				RequestParams params = new RequestParams();

				client.post("https://chat-server.example/smartphone/ichbinda.php",
						params, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String response) {

							}
						});
			}
		}
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Reads the stream line by line and appends "\n" after every line, including the last. It
	 * closes the reader, and read errors propagate to the caller.
	 */
	public static String convertStreamToString(java.io.InputStream is)
			throws Exception {

		java.io.BufferedReader reader = new java.io.BufferedReader(
				new java.io.InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}
		reader.close();
		return sb.toString();
	}

	/**
	 * Throws when the file is missing or unreadable; callers in onMessage catch this and keep
	 * their defaults.
	 */
	public static String getStringFromFile(String filePath) throws Exception {
		File fl = new File(filePath);
		FileInputStream fin = new FileInputStream(fl);
		String ret = convertStreamToString(fin);
		fin.close();
		return ret;
	}

}
