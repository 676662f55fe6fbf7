package zenrero.chat.english;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Window;

/**
 * The chat with one partner ("chatpartner"), a group ("#name") or a room.
 */
public class MessageActivity extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat);
	}
}
