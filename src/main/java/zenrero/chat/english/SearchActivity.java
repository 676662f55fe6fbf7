/*
 * Shows a list of users fetched from a search endpoint, filtered by gender and an age range, and
 * lets the user send a chat request to one of them. onCreate fills the two age fields, and
 * onResume calls load, which posts the filters, builds the adapter from the reply and sets finish
 * so that loadnew may append more pages when a touch lands near the end of the list. search checks
 * the typed range and starts a new SearchActivity with the filters as extras, then finishes this
 * one instead of refreshing in place. load also registers a receiver for "NEW_GCM" broadcasts that
 * opens a profile dialog with a request button, and onPause and onDestroy unregister it.
 */
package zenrero.chat.english;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends ListActivity {
	/**
	 * These fields are static, so their values outlive each instance. load sets username from
	 * preferences on every resume, and building a profile dialog sets chatpartner.
	 */
	public static String username=null;
	public static String chatpartner=null;
	public static String cpgeschlecht=null;
	public static String cpgeburtsdatum=null;
	static Random rand = new Random();
	
	static String sender;
	/**
	 * Both are read from intent extras in onCreate and are null when no extras were passed. They
	 * are sent as request parameters only when non-null; search uses locals of the same names, not
	 * these fields.
	 */
	String altervon;
	String alterbis;
	String geschlecht;
	Activity _activity;
	/**
	 * Created only in load's success callback, so addNewUser must not run before that callback has
	 * set it.
	 */
	AwesomeAdapterSearch adapter;
	public Dialog dialog;
	LinearLayout layoutLaden;
	public WebView webview;
	public SharedPreferences prefs;
	public SharedPreferences.Editor editor ;
	Sqlite db = new Sqlite(this); 
	EditText text;
	private String fileName;
	private String filePath;
	private String filePathfolder;
	private String timestamp;
	
	/**
	 * Guards against registering the receiver twice and against unregistering it when it is not
	 * registered; load sets it, and onPause and onDestroy clear it.
	 */
	private  boolean isReceiverRegistered = false;
	/**
	 * Each Search entry holds two users. load and loadnew both append to this same list and never
	 * clear it, so the adapter shows everything fetched so far.
	 */
	ArrayList<Search> searches = new ArrayList<Search>();
	/**
	 * Banner state for backButton: true means the banner was last hidden. load and search reset it
	 * to true when they hide the banner.
	 */
	boolean set=true;
	
	/**
	 * Not read by load or loadnew, which each build their own local RequestParams.
	 */
	RequestParams params = new RequestParams();
	
	
	
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The private "Chatro" preferences supply "alter" (own age) and "username" to onCreate,
		// search and load.
		prefs = getSharedPreferences("Chatro", MODE_PRIVATE);
		editor = prefs.edit();
		// No title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set the layout.
		setContentView(R.layout.search_user_activity);
		
		getWindow().setBackgroundDrawableResource(R.drawable.test);
	
				_activity=this;
			
				EditText editAltervon  = (EditText) findViewById(R.id.editText1);
				EditText editAlterbis  = (EditText) findViewById(R.id.EditText01);
				
				
				
				// Default age range: own age +/- 10, clamped to the allowed limits.
				int alter=Integer.parseInt(prefs.getString("alter", "20"));
				int altervon2=alter-10;
				int alterbis2=alter+10;
				 
				// Worked examples: alter 20 gives 10..30, and the first check raises the minimum
				// to 18, so the range is 18..30. Alter 16 gives 6..26; the first check is skipped
				// because alter is under 18, and the second raises the minimum to 16. Alter 95
				// gives 85..105, and the maximum is capped to 99.
				if(altervon2<18 && alter>=18){altervon2=18; }
				if(altervon2<16){altervon2=16; }
				if(alterbis2>99){alterbis2=99; }
				
				
				
				editAltervon.setText(""+altervon2);
				editAlterbis.setText(""+alterbis2);
				
				// Extras written by search replace the computed defaults, so the restarted
				// activity shows the range the user typed.
				altervon=getIntent().getStringExtra("altervon");
				alterbis=getIntent().getStringExtra("alterbis");
				
				if(altervon!=null){
					editAltervon.setText(altervon);
				}
				if(alterbis!=null){
					editAlterbis.setText(alterbis);
				}
			 
	}
	/**
	 * Stays false until load's first successful reply, so loadnew does nothing before the adapter
	 * exists.
	 */
	boolean finish=false;
	 private int i=0;
	 /**
	  * Example: with 6 rows the threshold is 2, so the event fires once row 3 is the last visible.
	  * With no adapter the count is 0 and the last visible position is -1, which is above -4 and
	  * still calls loadnew; the finish flag stops it there. Both the down and the up of one tap
	  * pass the test, so a tap near the end can call loadnew twice.
	  */
	 public boolean dispatchTouchEvent(MotionEvent ev) {
	        // Load more results when the list is scrolled near its end.
	        if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_DOWN) && getListView().getLastVisiblePosition() > getListView().getCount()-4)
	        {
	             loadnew();
	        }
	        return super.dispatchTouchEvent(ev);
	    }
	 /**
	  * Sends the same filtered request as load and appends six more rows through addNewUser, which
	  * notifies the adapter after each one.
	  */
	 public void loadnew(){
		 	if(finish==true){
			 
		 		AsyncHttpClient client2 = new AsyncHttpClient();
				client2.addHeader("Accept", "application/json"); 
				client2.addHeader("Content-type", "application/json"); 
				// Reads the cookies stored for the service in the WebView cookie store and sends
				// them as a header, so the request carries the session held there.
				String cookies = CookieManager.getInstance ().getCookie ("http://chatservice.example");
				client2.addHeader("Cookie", cookies);
				
				RequestParams params = new RequestParams();
				// Only non-null filters are sent. Gender comes from load (extra or restored radio
				// button), and the ages come from the extras read in onCreate.
				if(geschlecht!=null){
				params.put("geschlecht", geschlecht);}
				if(altervon!=null){
				params.put("altervon", altervon);}
				if(alterbis!=null){
				params.put("alterbis", alterbis);}
				
		 
				client2.post("https://chatservice.example/smartphone/search.php", params,    
				    new AsyncHttpResponseHandler() {
				    @Override
				    public void onSuccess(String response) {
				    	
				    	try {
							// The reply must be an object whose "username", "aus" and "alter"
							// values are JSON text holding keys U0..U11, P0..P11 and A0..A11.
							// Every key is read before any row is added, so one missing or
							// non-numeric key throws JSONException and the whole page is dropped.
							JSONObject myObject = new JSONObject(response);
							
							String  usernames   =myObject.getString("username"); 
						
							String  regions   =myObject.getString("aus");
							
							String  ages   =myObject.getString("alter");
							
							JSONObject j1 = new JSONObject(usernames);
							JSONObject j2 = new JSONObject(regions);
							JSONObject j3 = new JSONObject(ages);
							
							
							String  s0  =j1.getString("U0");
							String  s1  =j1.getString("U1");
							String  s2  =j1.getString("U2");
							String  s3  =j1.getString("U3");
							String  s4  =j1.getString("U4");
							String  s5  =j1.getString("U5");
							String  s6  =j1.getString("U6");
							String  s7  =j1.getString("U7");
							String  s8  =j1.getString("U8");
							String  s9  =j1.getString("U9");
							String  s10  =j1.getString("U10");
							String  s11  =j1.getString("U11");
							
							
							int  a0  =j2.getInt("P0");
							int  a1  =j2.getInt("P1");
							int  a2  =j2.getInt("P2");
							int  a3  =j2.getInt("P3");
							int  a4  =j2.getInt("P4");
							int  a5  =j2.getInt("P5");
							int  a6  =j2.getInt("P6");
							int  a7  =j2.getInt("P7");
							int  a8  =j2.getInt("P8");
							int  a9  =j2.getInt("P9");
							int  a10  =j2.getInt("P10");
							int  a11  =j2.getInt("P11");
							
							
							int  b0  =j3.getInt("A0");
							int  b1  =j3.getInt("A1");
							int  b2  =j3.getInt("A2");
							int  b3  =j3.getInt("A3");
							int  b4  =j3.getInt("A4");
							int  b5  =j3.getInt("A5");
							int  b6  =j3.getInt("A6");
							int  b7  =j3.getInt("A7");
							int  b8  =j3.getInt("A8");
							int  b9  =j3.getInt("A9");
							int  b10  =j3.getInt("A10");
							int  b11  =j3.getInt("A11");
							
							// The current time in milliseconds is appended to every image URL as
							// the a parameter, so a page's picture URLs differ from those of
							// earlier fetches.
							String help2=System.currentTimeMillis()+"";
							// Users are paired: U0 with U1, U2 with U3, up to U10 with U11. Each
							// user gets its name, an image URL built from that name, its A value,
							// its P value, false and null, so 12 users become 6 rows.
							addNewUser(new Search(s0, "http://chatservice.example/smartphone/Profilbild/middle/"+s0+".jpg?a="+help2,b0,a0,false,null, s1 , "http://chatservice.example/smartphone/Profilbild/middle/"+s1+".jpg?a="+help2,b1,a1,false,null));	
							addNewUser(new Search(s2, "http://chatservice.example/smartphone/Profilbild/middle/"+s2+".jpg?a="+help2,b2,a2,false,null, s3 , "http://chatservice.example/smartphone/Profilbild/middle/"+s3+".jpg?a="+help2,b3,a3,false,null));
							addNewUser(new Search(s4, "http://chatservice.example/smartphone/Profilbild/middle/"+s4+".jpg?a="+help2,b4,a4,false,null, s5 , "http://chatservice.example/smartphone/Profilbild/middle/"+s5+".jpg?a="+help2,b5,a5,false,null));
							addNewUser(new Search(s6, "http://chatservice.example/smartphone/Profilbild/middle/"+s6+".jpg?a="+help2,b6,a6,false,null, s7 , "http://chatservice.example/smartphone/Profilbild/middle/"+s7+".jpg?a="+help2,b7,a7,false,null));
							addNewUser(new Search(s8, "http://chatservice.example/smartphone/Profilbild/middle/"+s8+".jpg?a="+help2,b8,a8,false,null, s9 , "http://chatservice.example/smartphone/Profilbild/middle/"+s9+".jpg?a="+help2,b9,a9,false,null));
							addNewUser(new Search(s10, "http://chatservice.example/smartphone/Profilbild/middle/"+s10+".jpg?a="+help2,b10,a10,false,null, s11 , "http://chatservice.example/smartphone/Profilbild/middle/"+s11+".jpg?a="+help2,b11,a11,false,null));
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
				    }
				 
				    @Override
					public void onFailure(Throwable e, String response) {
						// A failed request shows only a toast; nothing is added to the list.
						make("Verbindungsfehler");
				        // Response failed :(
				    }
				});
			}}
	 
	
	 /**
	  * Toggles the banner. When set is true it calls setVisibility(1) on the banner and clears
	  * set; the next call hides the banner with GONE and sets set back to true.
	  */
	 public void backButton(View v){
		 if(set==true){set=false;
		 LinearLayout banner =(LinearLayout) findViewById(R.id.mybanner);
				 banner.setVisibility(1);
		 }else{ 
			
			LinearLayout banner  =(LinearLayout) findViewById(R.id.mybanner);
			 banner.setVisibility(View.GONE);
			 set=true; 
		}
	 }
	 
	

	/**
	 * Reads the filters from the form and, if they pass the checks, starts a new SearchActivity
	 * carrying them as extras and finishes this one.
	 */
	public void search(View v){
		 RadioGroup rg = (RadioGroup)findViewById(R.id.radioGroup1);
			int selectedId = rg.getCheckedRadioButtonId();
			// The checked radio id is saved in Userdata so that load can restore the same
			// selection in the next instance.
			Userdata.lastNextGameRadio=selectedId;
			RadioButton rb = (RadioButton)findViewById(selectedId);
			String auswahl=""+rb.getText();		
			
		Intent myIntent = new Intent(this.getListView().getContext(),
				SearchActivity.class);
		
		RadioGroup rg2 = (RadioGroup)findViewById(R.id.radioGroup1);
		int selectedId2 = rg2.getCheckedRadioButtonId();
		Userdata.lastsearchRadio=selectedId2;
		
		
		// Only the labels "Male" and "Female" add a gender extra; any other label sends no gender
		// filter.
		if(auswahl.equals("Male"))myIntent.putExtra("geschlecht", "m");	
		else if(auswahl.equals("Female"))myIntent.putExtra("geschlecht", "w");
			    
		  EditText editAltervon  = (EditText) findViewById(R.id.editText1);
		  EditText editAlterbis  = (EditText) findViewById(R.id.EditText01);
		 
		 int altervon=18;
		 int alterbis=99;
		 // If either field is not a number, both ages fall back to 18..99 with a toast, and the
		 // checks below then run on those values.
		 try {
		 altervon = Integer.parseInt(""+editAltervon.getText());
		 alterbis = Integer.parseInt(""+editAlterbis.getText());
		 }
		     catch (Exception e) {
		    altervon=18; alterbis=99;
		    make("error reset age");
		   
		 		}
		 
		 int alter=Integer.parseInt(prefs.getString("alter", "20"));
		 // Only the first failing rule shows its toast, and nothing is started. Example: alter 25
		 // with 17..40 stops at the first rule. Alter 17 with 16..20 passes all four and is
		 // accepted. A range of 30..30 fails the last rule.
		 if(altervon<18 && alter>=18){make("Min age must be over 18");}
		 else if(altervon<16){make("Min age must be over 16");}
		 else if(alterbis>99){make("Min age must be under 100");}
		 else if(altervon>=alterbis){make("Max age should be bigger than min age");}	
		 else{
			
		 // The ages travel as strings and become this activity's altervon and alterbis fields in
		 // the new instance's onCreate.
		 myIntent.putExtra("altervon",""+ altervon);
		 myIntent.putExtra("alterbis",""+ alterbis);
		 LinearLayout banner  =(LinearLayout) findViewById(R.id.mybanner);
		 banner.setVisibility(View.GONE);
		 set=true;
		// The new instance is started before this one finishes, so it replaces this screen.
		startActivityForResult(myIntent, 0);  
		System.gc();
		finish();}
	}
	
	
	// use this method when u have a new user!
	void addNewUser(Search newUser) {
		searches.add(newUser);
		adapter.notifyDataSetChanged();
	}
	
	
	 @Override
		protected void onDestroy() {
		 super.onDestroy();
		 // IllegalArgumentException is swallowed in case the receiver is already unregistered, and
		 // the flag is cleared so load registers it again.
		 if (isReceiverRegistered == true) {
				try {unregisterReceiver(receiver);}
				catch (IllegalArgumentException e) {};
				isReceiverRegistered = false;
			}
	    }
	
	 @Override
		protected void onPause() {
		 super.onPause();
		 // Unregistering on pause and registering again in load keeps the receiver active only
		 // between onResume and onPause.
		 if (isReceiverRegistered == true) {
				try {unregisterReceiver(receiver);}
				catch (IllegalArgumentException e) {};
				isReceiverRegistered = false;
			}
	    }
	
	 @Override
		public void onResume() {
			super.onResume();
		
			// load runs on every resume, so it posts a new first request each time and appends
			// that page to the same uncleared list.
			load();
			
		}
	 
	 public void load(){
		
		 LinearLayout banner =(LinearLayout) findViewById(R.id.mybanner);
		 banner.setVisibility(View.GONE);
		 set=true; 
		 
    	 // Starts from the gender extra; a restored radio selection below can replace it.
    	 geschlecht=getIntent().getStringExtra("geschlecht");
	
	
				
			 RadioGroup rg = (RadioGroup)findViewById(R.id.radioGroup1);
			
				// A saved id of 0 means no earlier selection, and the extra value stays. Otherwise
				// the restored label decides the gender, and labels other than "Male" and "Female"
				// leave the extra value in place.
				if(Userdata.lastsearchRadio!=0){
					
				rg.check(Userdata.lastsearchRadio);	
				int selectedId2 = rg.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton)findViewById(selectedId2);
				String auswahl=""+rb.getText();	
				
				if(auswahl.equals("Male"))geschlecht="m";	
				else if(auswahl.equals("Female"))geschlecht="w";
				
					
		        }
			
									
				AsyncHttpClient client2 = new AsyncHttpClient();
				client2.addHeader("Accept", "application/json"); 
				client2.addHeader("Content-type", "application/json"); 
				// The CookieSyncManager instance is created here, before the cookie lookup;
				// loadnew reads cookies without doing this itself.
				CookieSyncManager.createInstance (getBaseContext ());
				String cookies = CookieManager.getInstance ().getCookie ("http://chatservice.example");
				client2.addHeader("Cookie", cookies);
				
				RequestParams params = new RequestParams();
				
				if(geschlecht!=null){
				params.put("geschlecht", geschlecht);}
				if(altervon!=null){
				params.put("altervon", altervon);}
				if(alterbis!=null){
				params.put("alterbis", alterbis);}
				
		 
				client2.post("https://chatservice.example/smartphone/search.php", params,    
				    new AsyncHttpResponseHandler() {
				    @Override
				    public void onSuccess(String response) {
				    	try {
							JSONObject myObject = new JSONObject(response);
							
							String  usernames   =myObject.getString("username"); 
							String  regions   =myObject.getString("aus");
							String  ages   =myObject.getString("alter");
							 
							JSONObject j1 = new JSONObject(usernames);
							JSONObject j2 = new JSONObject(regions);
							JSONObject j3 = new JSONObject(ages);
							
							
							String  s0  =j1.getString("U0");
							String  s1  =j1.getString("U1");
							String  s2  =j1.getString("U2");
							String  s3  =j1.getString("U3");
							String  s4  =j1.getString("U4");
							String  s5  =j1.getString("U5");
							String  s6  =j1.getString("U6");
							String  s7  =j1.getString("U7");
							String  s8  =j1.getString("U8");
							String  s9  =j1.getString("U9");
							String  s10  =j1.getString("U10");
							String  s11  =j1.getString("U11");
							
							
							int  a0  =j2.getInt("P0");
							int  a1  =j2.getInt("P1");
							int  a2  =j2.getInt("P2");
							int  a3  =j2.getInt("P3");
							int  a4  =j2.getInt("P4");
							int  a5  =j2.getInt("P5");
							int  a6  =j2.getInt("P6");
							int  a7  =j2.getInt("P7");
							int  a8  =j2.getInt("P8");
							int  a9  =j2.getInt("P9");
							int  a10  =j2.getInt("P10");
							int  a11  =j2.getInt("P11");
							
							
							int  b0  =j3.getInt("A0");
							int  b1  =j3.getInt("A1");
							int  b2  =j3.getInt("A2");
							int  b3  =j3.getInt("A3");
							int  b4  =j3.getInt("A4");
							int  b5  =j3.getInt("A5");
							int  b6  =j3.getInt("A6");
							int  b7  =j3.getInt("A7");
							int  b8  =j3.getInt("A8");
							int  b9  =j3.getInt("A9");
							int  b10  =j3.getInt("A10");
							int  b11  =j3.getInt("A11");
							
							String help2=System.currentTimeMillis()+"";
							searches.add(new Search(s0, "http://chatservice.example/smartphone/Profilbild/middle/"+s0+".jpg?a="+help2,b0,a0,false,null, s1 , "http://chatservice.example/smartphone/Profilbild/middle/"+s1+".jpg?a="+help2,b1,a1,false,null));	
							searches.add(new Search(s2, "http://chatservice.example/smartphone/Profilbild/middle/"+s2+".jpg?a="+help2,b2,a2,false,null, s3 , "http://chatservice.example/smartphone/Profilbild/middle/"+s3+".jpg?a="+help2,b3,a3,false,null));
							searches.add(new Search(s4, "http://chatservice.example/smartphone/Profilbild/middle/"+s4+".jpg?a="+help2,b4,a4,false,null, s5 , "http://chatservice.example/smartphone/Profilbild/middle/"+s5+".jpg?a="+help2,b5,a5,false,null));
							searches.add(new Search(s6, "http://chatservice.example/smartphone/Profilbild/middle/"+s6+".jpg?a="+help2,b6,a6,false,null, s7 , "http://chatservice.example/smartphone/Profilbild/middle/"+s7+".jpg?a="+help2,b7,a7,false,null));
							searches.add(new Search(s8, "http://chatservice.example/smartphone/Profilbild/middle/"+s8+".jpg?a="+help2,b8,a8,false,null, s9 , "http://chatservice.example/smartphone/Profilbild/middle/"+s9+".jpg?a="+help2,b9,a9,false,null));
							searches.add(new Search(s10, "http://chatservice.example/smartphone/Profilbild/middle/"+s10+".jpg?a="+help2,b10,a10,false,null, s11 , "http://chatservice.example/smartphone/Profilbild/middle/"+s11+".jpg?a="+help2,b11,a11,false,null));
							
							 // The adapter is built over the shared list only after a successful
							 // reply. Setting finish afterwards lets loadnew page from then on.
							 adapter = new AwesomeAdapterSearch(_activity, searches, _activity);

									setListAdapter(adapter);
									adapter.notifyDataSetChanged();
									finish=true;
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
				    }
				 
				    @Override
					public void onFailure(Throwable e, String response) {
						make("Verbindungsfehler");
				        // Response failed :(
				    }
				});
				
		// This check runs right after the request is sent, without waiting for the reply. A
		// missing username shows a toast, opens MainActivity and finishes this activity, even if
		// the reply arrives later.
		username=prefs.getString("username", null);
		
		if(prefs.getString("username", null)==null){
			make("Error username=null");
		 Intent myIntent = new Intent(this.getListView().getContext(),
					MainActivity.class);
					startActivityForResult(myIntent, 0);
			System.gc();
			finish();}
		
		
		if (isReceiverRegistered == false) {
			IntentFilter filter = new IntentFilter();   
		    filter.addAction("NEW_GCM");
		   
		    // Reacts only to broadcasts that carry an "openProfil" extra; any other "NEW_GCM"
		    // broadcast is ignored.
		    receiver = new BroadcastReceiver()  
		    {
		        @Override  
		        public void onReceive(Context context, Intent intent)
		        {
		        	
		        	String openProfil= intent.getStringExtra("openProfil");
		        	
		        	if(openProfil!=null ){
		        		
		        		// The dialog's onCreate inflates the profile layout, stores the profile
		        		// name in the static chatpartner and wires the request button. Title and
		        		// cancel behaviour are set after construction, before show.
		        		final Dialog dialog = new Dialog(_activity) 
			    		{ 	

			       		    LinearLayout layoutButton1;
			    	        LinearLayout layoutButton2;
			    	        LinearLayout layoutSet;
			    	        LinearLayout layoutLaden;
			    		    WebView webview;
			    		    ImageView imageOnline;
			    		    
			    	        @Override
			    	        protected void onCreate(Bundle savedInstanceState) {

			    	        	super.onCreate(savedInstanceState);
			    	        	setContentView(R.layout.searchuserdata);
			    	        	// Being static, chatpartner is overwritten by the next profile
			    	        	// dialog that is built.
			    	        	chatpartner=openProfil;
			    	        	
			    	        	Button button=(Button) findViewById(R.id.Button01);
			    	        	button.setOnClickListener(new View.OnClickListener() {
			    					
			    					@Override
			    					public void onClick(View v) {
			    						
			    						// Skips both a null reference and the literal text "null",
			    						// so no request is sent without a real partner name.
			    						if(chatpartner!=null && !chatpartner.equals("null")){
			    							
			    							AsyncHttpClient client = new AsyncHttpClient();
			    							
			    							// We need to parse all headers as json!
			    							client.addHeader("Accept", "application/json"); 
			    							client.addHeader("Content-type", "application/json"); 
			    							
			    							// After this we need the cookie from our singleton.
			    							String cookies = CookieManager.getInstance().getCookie("http://chatservice.example");
			    							// Found the cookie from our webview container, just a simple "add".
			    							client.addHeader("Cookie", cookies);
			    							
			    							RequestParams params = new RequestParams();
			    							params.put("chatpartner",chatpartner);
			    							
			    							final AlertDialog.Builder alert  =   new AlertDialog.Builder(SearchActivity.this);
			    						    // The progress dialog is cancelable, and both the
			    						    // success and the failure paths dismiss it.
			    						    final ProgressDialog progressBarBan  = ProgressDialog.show(SearchActivity.this, "Please wait...","Lade..");
			    						    
			    							alert.setNegativeButton("Abbrechen",new DialogInterface.OnClickListener() {
			    				           		public void onClick(DialogInterface dialog,int id) {
			    				           			progressBarBan.hide();
			    				           			
			    				           		}
			    				           	});
			    						    
			    						    alert.setCancelable(true);
			    						    
			    						    progressBarBan.setCancelable(true);
			    								    
			    						    progressBarBan.show();
			    							 
			    							client.post("https://chatservice.example/smartphone/addChatanfrage.php", params,    
			    								    new AsyncHttpResponseHandler() {
			    								    @Override
			    								    public void onSuccess(String response) {
			    								    	try {
			    								    		
			    											JSONObject myObject = new JSONObject(response);
			    											
			    											// The "fail" value picks the dialog: "0", "1", "2"
			    											// and "3" each show their own message. Any other
			    											// value shows nothing but still dismisses the
			    											// progress dialog.
			    											String    name   =myObject.getString("fail"); 
			    											
			    											AlertDialog.Builder builder ;
			    											AlertDialog alert ; 
			    											
			    											
			    											if(name.equals("1")){
			    												
			    												// 1. Instantiate an AlertDialog.Builder with its constructor
			    												
			    												builder    = new AlertDialog.Builder(_activity);
			    												

			    												// 2. Chain together various setter methods to set the dialog characteristics
			    												builder.setMessage("Um Chatanfragen zu versenden muss dein Profil ausgefüllt sein und du musst ein Profilbild von dir verwenden")
			    												       .setCancelable(false)

			    												       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    												           public void onClick(DialogInterface dialog, int id) {
			    												           
			    												      }});

			    												// 3. Get the AlertDialog from create()
			    												 alert = builder.create();
			    												alert.show();
			    												
			    											}
			    											
			    											if(name.equals("2")){
			    												
			    												// 1. Instantiate an AlertDialog.Builder with its constructor
			    												
			    												builder    = new AlertDialog.Builder(_activity);
			    												

			    												// 2. Chain together various setter methods to set the dialog characteristics
			    												builder.setMessage("Du hast bereits eine Chatanfrage versendet")
			    												       .setCancelable(false)

			    												       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    												           public void onClick(DialogInterface dialog, int id) {
			    												           
			    												      }});

			    												// 3. Get the AlertDialog from create()
			    												 alert = builder.create();
			    												alert.show();
			    												
			    											}
			    											
			    											
			    											if(name.equals("3")){
			    												
			    												// 1. Instantiate an AlertDialog.Builder with its constructor
			    												
			    												builder    = new AlertDialog.Builder(_activity);
			    												

			    												// 2. Chain together various setter methods to set the dialog characteristics
			    												builder.setMessage("Du hast das Tageslimit erreicht. Warte bis morgen oder kaufe Premium um unbegrenz Anfragen zu versenden")
			    												       .setCancelable(false)

			    												       .setNegativeButton("OK", new DialogInterface.OnClickListener() {
			    												           public void onClick(DialogInterface dialog, int id) {
			    												           
			    												      }})
			    												      
			    												      .setPositiveButton("Buy Premium", new DialogInterface.OnClickListener() {
			    												           public void onClick(DialogInterface dialog, int id) {
			    												        	   // Opens the store page for the premium app, then
			    												        	   // System.exit(0) ends the whole process right after
			    												        	   // the launch.
			    												        	   Intent intent = new Intent( Intent.ACTION_VIEW,Uri.parse( "market://details?id=com.example.chat.pro"));	
			    										   					startActivity(intent);
			    										   					System.exit(0);
			    												      }});
			    												

			    												// 3. Get the AlertDialog from create()
			    												 alert = builder.create();
			    												alert.show();
			    												
			    											}
			    											
			    											
			    											if(name.equals("0")){
			    												
			    												// 1. Instantiate an AlertDialog.Builder with its constructor
			    												
			    												builder    = new AlertDialog.Builder(_activity);
			    												

			    												// 2. Chain together various setter methods to set the dialog characteristics
			    												builder.setMessage("Chatanfrage erfolgreich versendet.")
			    												       .setCancelable(false)

			    												       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    												           public void onClick(DialogInterface dialog, int id) {
			    												           
			    												      }});

			    												// 3. Get the AlertDialog from create()
			    												 alert = builder.create();
			    												alert.show();
			    												
			    											}
			    											
			    										} catch (JSONException e) {
			    											e.printStackTrace();
			    										}
			    								    	// Placed after the try/catch, so the progress dialog
			    								    	// also goes away when the reply is not valid JSON.
			    								    	progressBarBan.dismiss();
			    								    }
			    								 
			    								    @Override
			    									public void onFailure(Throwable e, String response) {
			    										progressBarBan.dismiss();
			    										make("Verbindungsfehler");
			    								        // Response failed :(
			    								    }
			    								});
			    							
			    						}
			    					
			    					}});
			 
			    	        }
			    	        
			    		}; 
			    		
			    		// We set the title to the dialog and show it.
			    		dialog.setTitle(openProfil);
			    		// Touching outside or pressing back closes the profile dialog without
			    		// sending anything.
			    		dialog.setCanceledOnTouchOutside(true);
			    		dialog.setCancelable(true);
			    		dialog.show();
		        	
		        	}
		        	
		        }  
		    };  
		    // The receiver is registered on this activity's context for "NEW_GCM" actions; the
		    // flag below is what onPause and onDestroy check.
		    registerReceiver(receiver, filter);  
		    isReceiverRegistered = true;
		}
	
	 }
	 
	 /**
	  * Shows a long toast; the empty-string prefix turns a null message into the text "null"
	  * instead of passing null to makeText.
	  */
	 public void make(String message){
			Toast.makeText(this, ""+message, Toast.LENGTH_LONG).show();
		
		}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Back opens ChatauswahlActivity and finishes this one. Returning true stops the default
		// back handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent myIntent = new Intent(_activity.getBaseContext(),
					ChatauswahlActivity.class);
			startActivityForResult(myIntent, 0);
			System.gc();
			finish();
			handled = true;
		} else {
			// Every other key keeps the default handling.
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
	
	 /**
	  * Assigned in load each time it registers. onPause and onDestroy unregister it only while
	  * isReceiverRegistered is true.
	  */
	 private BroadcastReceiver receiver;
	 
}
