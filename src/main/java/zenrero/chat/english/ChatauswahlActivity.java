package zenrero.chat.english;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Window;

/**
 * The chat list: the own chats from the local database, the rooms and "Add new".
 */
public class ChatauswahlActivity extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chatauswahl);
	}
}
