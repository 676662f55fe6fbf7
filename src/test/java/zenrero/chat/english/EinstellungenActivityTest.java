/*
 * Checks the settings screen's two checkboxes. Both start checked and are stored in setNotiPN.txt
 * and setNotiG.txt inside a Chatro folder on external storage, as '''1''' or '''0''' followed by a
 * newline. A newly built screen reads them back. read builds that path and reads it with the
 * activity's own getStringFromFile.
 */
package zenrero.chat.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.CheckBox;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J21: notification settings kept in setNotiPN.txt and setNotiG.txt. */
@RunWith(RobolectricTestRunner.class)
public class EinstellungenActivityTest {

	private static String read(String name) throws Exception {
		File file = new File(new File(Environment.getExternalStorageDirectory(), "Chatro"), name);
		return EinstellungenActivity.getStringFromFile(file.getPath());
	}

	@Test
	public void settingsDefaultOnAreSavedAndReadBack() throws Exception {
		EinstellungenActivity first = Robolectric.buildActivity(EinstellungenActivity.class).setup().get();
		CheckBox privat = (CheckBox) first.findViewById(R.id.checkBox1);
		assertTrue(privat.isChecked());
		assertTrue(((CheckBox) first.findViewById(R.id.checkBox2)).isChecked());
		// The file already holds the default after setup, before any save.
		assertEquals("'''1'''\n", read("setNotiPN.txt"));

		privat.setChecked(false);
		// save writes both files, checkBox1 to setNotiPN.txt and checkBox2 to setNotiG.txt, then
		// opens the chat list.
		first.save(null);
		assertEquals("'''0'''\n", read("setNotiPN.txt"));
		assertEquals("'''1'''\n", read("setNotiG.txt"));
		assertEquals(ChatauswahlActivity.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		EinstellungenActivity second = Robolectric.buildActivity(EinstellungenActivity.class).setup().get();
		assertFalse(((CheckBox) second.findViewById(R.id.checkBox1)).isChecked());
		// Leaving through exit with the box unchanged keeps the stored '''0'''.
		second.exit(null);
		assertEquals("'''0'''\n", read("setNotiPN.txt"));
	}
}
