/*
 * Routes to another screen based on intent extras, then finishes, so it never stays on screen
 * itself. load runs from onCreate and from onResume. It checks a chatpartner extra against the
 * stored "username" preference, then checks the "restartChatauswahl" and "restartMain" extras.
 * None of these checks returns, so each one that matches starts its own activity. Other screens
 * use it as a relay; for example, the daily-match Cancel button sends "restartMain" here to reach
 * MainActivity.
 */
package zenrero.chat.english;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Random;

public class ClickNotiActivity extends ListActivity  {

	public static String username = null;
	public static String chatpartner = null;
	static Random rand = new Random();
	AwesomeAdapter adapter;
	  private BroadcastReceiver receiver;
	private boolean isReceiverRegistered = false;
	EditText text;
	Sqlite db = new Sqlite(this);
	ArrayList<Message> messages = new ArrayList<Message>();
	static String sender;
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.chat);
	    load();
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();

	    // The flag guards unregisterReceiver. An IllegalArgumentException, which Android throws
	    // for a receiver that is not registered, is ignored so that teardown continues.
	    if (isReceiverRegistered) {
      	 	try {
    			unregisterReceiver(receiver);
    	    } catch (IllegalArgumentException e) { }
     	    
	    	isReceiverRegistered = false;
	    }

	   }
	
	@Override
	protected void onPause() {
	    super.onPause();

	    // Mirrors onDestroy, so the receiver is released whenever the activity leaves the
	    // foreground.
	    if (isReceiverRegistered) {
	   	 try {
	 			unregisterReceiver(receiver);
	 	    } catch (IllegalArgumentException e) { }
	    	
		    	isReceiverRegistered = false;
     	    
	    }

	   }
	
	 public void onResume() {
	        super.onResume();
	        load();
	    }

	 public void load() {
		 String chatpartner = getIntent().getStringExtra("chatpartner");
			// Removing the extra from the activity's own intent stops any later load call on the
			// same intent from starting the chat screen again.
			getIntent().removeExtra("chatpartner");
			String restartchatauswahl = getIntent().getStringExtra("restartChatauswahl");
			String restartMain = getIntent().getStringExtra("restartMain");
			String vnNachrichten = getIntent().getStringExtra("vieleNeueNachrichten");
			// Only a value longer than 3 characters counts as a partner; for example, "abc" is
			// ignored and "abcd" goes on.
			if(chatpartner != null && chatpartner.length() > 3)
			{
				
				SharedPreferences prefs = getSharedPreferences("Chatro", MODE_PRIVATE);
		    		String clientUsername = prefs.getString("username", null);
		    		if(clientUsername == null)
		    		{
		    			Intent myIntent = new Intent(getListView().getContext(), MainActivity.class);
						startActivityForResult(myIntent, 0);
						System.gc();
						finish();
		    		}
		    		else
		    		{	
		    			// The value must be exactly "true", so "TRUE" or "1" opens the single chat
		    			// instead of the chat list.
		    			if(vnNachrichten != null && vnNachrichten.equals("true"))
		    				{
		    				Intent myIntent = new Intent(getListView().getContext(), ChatauswahlActivity.class);
								startActivityForResult(myIntent, 0);
								System.gc();
								finish();
			    			
		    				}
		    			else
		    				{					
								Intent myIntent = new Intent(getListView().getContext(), MessageActivity.class);
								myIntent.putExtra("chatpartner", chatpartner);
								startActivityForResult(myIntent, 0);
								System.gc();
								finish();
		    				}
		    		}
					
				
				
			}
			
			if(restartchatauswahl != null && restartchatauswahl.length() > 0)
			{
    			Intent myIntent = new Intent(getListView().getContext(), ChatauswahlActivity.class);
				startActivityForResult(myIntent, 0);
				System.gc();
				finish();
		    		
			}
			
			if(restartMain != null && restartMain.length() > 0)
			{
    			Intent myIntent = new Intent(getListView().getContext(), MainActivity.class);
				startActivityForResult(myIntent, 0);
				System.gc();
				finish();
		    		
			}
			
			
			// Every path reaches this point, so the activity closes even when no extra matched.
			System.gc();
			finish();
	 }
}
