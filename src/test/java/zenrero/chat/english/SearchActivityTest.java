/*
 * Runs SearchActivity against the test server, with members registered at ages 91 and 88 while the
 * seeker is 30. Each result row, a Search, holds up to two members (getName and getName2), six
 * rows a page. loadnew fetches the next page, and the tests wait on the size of the searches list.
 * Opened without result extras, the activity is the search form: it sets a default range from the
 * stored age, checks it, and starts the next screen with the range as extras.
 */
package zenrero.chat.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J22: member search, its paging, its age checks and the chat request from a result. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/**
	 * Stores the own age under alter in the Chatro preferences, where the form reads its default
	 * range.
	 */
	private static void setAge(String age) {
		RuntimeEnvironment.getApplication().getSharedPreferences("Chatro", Context.MODE_PRIVATE).edit()
				.putString("alter", age).commit();
	}

	@Test
	public void findsTwelveAPageMoreOnScrollAndAResultGetsARequest() {
		Members.loginNew("seeker", "m");
		String first = Members.name("found");
		Members.register(first, 91, "w");
		// Thirteen women of 91 in all, plus one man of 91 who must stay out of a women-only
		// search.
		for (int i = 0; i < 12; i++) {
			Members.register(Members.name("found"), 91, "w");
		}
		String man = Members.name("man");
		Members.register(man, 91, "m");

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
				.putExtra("geschlecht", "w").putExtra("altervon", "91").putExtra("alterbis", "91");
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		// At two members a row, the first 6 rows hold 12 members, the first registered woman
		// first.
		Members.waitFor(() -> activity.searches.size() == 6);
		assertEquals(first, activity.searches.get(0).getName());
		activity.loadnew();
		Members.waitFor(() -> activity.searches.size() == 12);
		// The seventh row, first of the second page, holds a found member and an empty second
		// slot.
		assertEquals("found", activity.searches.get(6).getName().substring(0, 5));
		assertEquals("", activity.searches.get(6).getName2());

		View row = activity.adapter.getView(0, null, activity.getListView());
		assertEquals(first, ((TextView) row.findViewById(R.id.text_name)).getText().toString());
		// Tapping a row opens the profile dialog, whose Button01 sends a chat request and answers
		// with a success dialog.
		row.findViewById(R.id.layout1).performClick();
		Members.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog profile = ShadowDialog.getLatestDialog();
		profile.findViewById(R.id.Button01).performClick();
		assertEquals("Chatanfrage erfolgreich versendet.", Members.dialogText());

		((RadioGroup) activity.findViewById(R.id.radioGroup1)).check(R.id.radio1);
		((EditText) activity.findViewById(R.id.editText1)).setText("90");
		activity.search(null);
		// again is opened without extras and must find the first woman and not the man.
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		List<String> names = new ArrayList<String>();
		// Reads six rows a page, loading more each round, until an empty name shows the results
		// have run out; read counts the rows already taken.
		for (int read = 0; !names.contains(""); read += 6) {
			final int shown = read;
			if (shown > 0) {
				again.loadnew();
			}
			Members.waitFor(() -> again.searches.size() == shown + 6);
			for (Search pair : again.searches.subList(shown, shown + 6)) {
				names.add(pair.getName());
				names.add(pair.getName2());
			}
		}
		assertTrue(names.contains(first));
		assertFalse(names.contains(man));
	}

	@Test
	public void aRowShowsTheRegionAndARecycledRowKeepsItsOwnPicture() {
		Members.loginNew("seeker", "m");
		String austrian = Members.name("found");
		// Setting aus to 10 on the profile makes the row show Austria.
		Members.post("profil.php", Members.registerWithPicture(austrian, 88, "w"), "aus", "10");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
				.putExtra("geschlecht", "w").putExtra("altervon", "88").putExtra("alterbis", "88");
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		Members.waitFor(() -> activity.searches.size() == 6);
		Search first = activity.searches.get(0);
		View row = activity.adapter.getView(0, null, activity.getListView());
		assertEquals("Austria", ((TextView) row.findViewById(R.id.TextView04)).getText().toString());

		Bitmap other = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		Search late = new Search(austrian, first.getBild(), 88, 10, false, null, "", "", 0, 0, false, other);
		// shown is an empty member carrying the bitmap other.
		Search shown = new Search("", "", 0, 0, false, other, "", "", 0, 0, false, other);
		AwesomeAdapterSearch adapter = new AwesomeAdapterSearch(activity, new ArrayList<Search>(List.of(late, shown)), activity);
		// The row made for late is reused for shown before late's picture has loaded. After the
		// load the view must still hold shown's bitmap, not late's picture.
		View recycled = adapter.getView(0, null, activity.getListView());
		adapter.getView(1, recycled, activity.getListView());
		Members.waitFor(() -> late.getBitmap() != null);
		ImageView picture = (ImageView) recycled.findViewById(R.id.imageView1);
		assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap() == other);
	}

	@Test
	public void defaultRangeIsOwnAgeAndBadRangesAreRefused() {
		Members.loginNew("seeker", "m");
		// Own age 25 gives a default range of 18 to 35.
		setAge("25");
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText von = (EditText) activity.findViewById(R.id.editText1);
		EditText bis = (EditText) activity.findViewById(R.id.EditText01);
		assertEquals("18", von.getText().toString());
		assertEquals("35", bis.getText().toString());

		String[][] refused = { { "17", "30", "Min age must be over 18" }, { "20", "100", "Min age must be under 100" },
				{ "40", "40", "Max age should be bigger than min age" } };
		// Each bad range shows its own toast.
		for (String[] range : refused) {
			von.setText(range[0]);
			bis.setText(range[1]);
			activity.search(null);
			assertEquals(range[2], ShadowToast.getTextOfLatestToast());
		}
		// With an own age of 17 the lower limit drops to 16, so 15 is refused and no screen
		// starts.
		setAge("17");
		von.setText("15");
		activity.search(null);
		assertEquals("Min age must be over 16", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// A valid range starts the next screen with altervon and alterbis as typed.
		von.setText("30");
		bis.setText("50");
		activity.search(null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("30", next.getStringExtra("altervon"));
		assertEquals("50", next.getStringExtra("alterbis"));
	}
}
