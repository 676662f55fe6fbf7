package zenrero.chat.english;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The app's local database of chat messages: per own user (me) and partner, each message, whether
 * it is one's own (1) or received (0), its image, whether it was read, and its time. Screens build
 * it in field initialisers, before they have a context, so the constructor only keeps the context.
 */
public class Sqlite extends SQLiteOpenHelper {

	private static final String TABLE = "nachrichten";

	public Sqlite(Context context) {
		super(context, "chatro.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, me TEXT, partner TEXT,"
				+ " message TEXT, mine INTEGER, image TEXT, gelesen INTEGER, zeit INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Stores one message; an own message counts as read, a received one as unread. */
	public void add(String me, String partner, String message, int mine, String image) {
		ContentValues values = new ContentValues();
		values.put("me", me);
		values.put("partner", partner);
		values.put("message", message);
		values.put("mine", mine);
		values.put("image", image);
		values.put("gelesen", mine == 1 ? 1 : 0);
		values.put("zeit", System.currentTimeMillis());
		getWritableDatabase().insert(TABLE, null, values);
	}

	/** How many partners have unread messages for me. */
	public int anzahlNeueNachrichten(String me) {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT COUNT(DISTINCT partner) FROM " + TABLE + " WHERE me = ? AND gelesen = 0", new String[] { me });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** My chat partners, the latest conversation first. */
	public String[] getChatpartners(String me) {
		ArrayList<String> partners = new ArrayList<String>();
		for (Chat chat : getChats(me)) {
			partners.add(chat.getChatpartner());
		}
		return partners.toArray(new String[0]);
	}

	/** My chats, the latest first: partner, last message, and read when no message is unread. */
	public ArrayList<Chat> getChats(String me) {
		ArrayList<Chat> chats = new ArrayList<Chat>();
		Cursor c = getReadableDatabase().rawQuery("SELECT n.partner, n.message, (SELECT MIN(gelesen) FROM " + TABLE
				+ " WHERE me = n.me AND partner = n.partner) FROM " + TABLE + " n WHERE n.id IN (SELECT MAX(id) FROM "
				+ TABLE + " WHERE me = ? GROUP BY partner) ORDER BY n.id DESC", new String[] { me });
		try {
			while (c.moveToNext()) {
				chats.add(new Chat(c.getString(0), c.getString(0), c.getInt(2) == 1, c.getString(1), null));
			}
		} finally {
			c.close();
		}
		return chats;
	}

	/** A chat's messages in order, each as message, mine ("1"/"0") and image. */
	public ArrayList<String[]> getMessages(String me, String partner) {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		Cursor c = getReadableDatabase().rawQuery("SELECT message, mine, image FROM " + TABLE
				+ " WHERE me = ? AND partner = ? ORDER BY id", new String[] { me, partner });
		try {
			while (c.moveToNext()) {
				rows.add(new String[] { c.getString(0), c.getString(1), c.getString(2) });
			}
		} finally {
			c.close();
		}
		return rows;
	}

	public void markRead(String me, String partner) {
		ContentValues values = new ContentValues();
		values.put("gelesen", 1);
		getWritableDatabase().update(TABLE, values, "me = ? AND partner = ?", new String[] { me, partner });
	}

	public void deleteChat(String me, String partner) {
		getWritableDatabase().delete(TABLE, "me = ? AND partner = ?", new String[] { me, partner });
	}

	/** Whether other is in my chat list. */
	public boolean isFreund(String me, String other) {
		Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM " + TABLE + " WHERE me = ? AND partner = ? LIMIT 1",
				new String[] { me, other });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}
}
