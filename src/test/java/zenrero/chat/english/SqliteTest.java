/*
 * Tests Sqlite, the local message store, on its own. Messages are added by own name and partner,
 * with flag 1 for an own message and 0 for a received one. The test then checks the count of
 * partners with unread messages, the partner list and the friend check.
 */
package zenrero.chat.english;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the local message database. */
@RunWith(RobolectricTestRunner.class)
public class SqliteTest {

	@Test
	public void countsPartnersWithUnreadMessagesAndKnowsFriends() {
		Sqlite db = new Sqlite(RuntimeEnvironment.getApplication());
		db.add("me", "anna", "hi", 0, null);
		db.add("me", "anna", "again", 0, null);
		db.add("me", "bert", "my own", 1, null);
		db.add("other", "carl", "not mine", 0, null);

		// Two unread messages from anna count as one partner. bert's own message is not counted,
		// nor carl's, which belongs to the owner other.
		assertEquals(1, db.anzahlNeueNachrichten("me"));
		db.add("me", "bert", "answer", 0, "picture.jpg");
		// A received message from bert adds a second partner.
		assertEquals(2, db.anzahlNeueNachrichten("me"));

		// bert, the latest partner, comes first, and carl is missing because he belongs to other.
		assertArrayEquals(new String[] { "bert", "anna" }, db.getChatpartners("me"));
		assertTrue(db.isFreund("me", "anna"));
		assertFalse(db.isFreund("me", "carl"));
	}
}
