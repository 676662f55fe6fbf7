/*
 * Shows one candidate chat partner's profile picture at a time and lets the user swipe between
 * partners or like one. onCreate sets up the ad SDK from the "ispro", "alter" and "geschlecht"
 * preferences, then reloads the partner saved under "lastNextGame". dispatchTouchEvent drags the
 * web view with the finger and, on release, either goes back one partner, calls nextbutton or
 * snaps back. nextbutton and jabutton share the cookie-carrying HTTP setup; a successful jabutton
 * chains into nextbutton. chatpartner, lastchatpartner, the margin params pr and the preference
 * editor are shared by all of these.
 */
package zenrero.chat.english;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.startapp.android.publish.SDKAdPreferences;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;

import org.json.JSONException;
import org.json.JSONObject;

public class NextGameActivity extends Activity {

	
	/**
	 * Kept so the anonymous handlers can build intents from this activity's base context.
	 */
	Activity _activity;
	/**
	 * Partner whose picture is shown; null until one is restored or fetched, and jabutton and
	 * profilbutton do nothing while it is null.
	 */
	public String chatpartner = null;
	/**
	 * Holds only the one partner shown before chatpartner, so a back swipe can undo a single step;
	 * it is cleared after use.
	 */
	public String lastchatpartner = null;
	WebView webview;
	/**
	 * True while the settings panel R.id.set is hidden; set() flips it and the other buttons reset
	 * it to true when they hide the panel.
	 */
	public boolean set = true;
	/**
	 * lasttouch is the finger's x on ACTION_DOWN and anchors both the drag offset and the 200 px
	 * swipe tests.
	 */
	float touch,lasttouch;
	
	public SharedPreferences prefs;
	public SharedPreferences.Editor editor;
	LinearLayout layoutLaden;
	private ViewGroup.MarginLayoutParams pr;
	/**
	 * The ad SDK is initialised before super.onCreate, so it is configured before the layout is
	 * built.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		prefs = this.getSharedPreferences("Chatro", MODE_PRIVATE);
		// Any "ispro" value containing "true" counts as pro here, and the default "false" counts
		// as non-pro.
		if (!prefs.getString("ispro", "false").contains("true")){
			StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);
			if (prefs.getString("alter", null) != null){
	         // The stored age must be a decimal integer string, or Integer.parseInt throws.
	         int helpalter = Integer.parseInt(prefs.getString("alter", "20"));
	         StartAppSDK.getInstance().getSDKAdPrefs(this).setAge(helpalter);
	         }
			// Gender mapping: no value (read as "null") gives FEMALE, "m" gives MALE and any other
			// value gives FEMALE.
			if (prefs.getString("geschlecht", "null").equals("null")){
				StartAppSDK.getInstance().getSDKAdPrefs(this).setGender(SDKAdPreferences.Gender.FEMALE);
			}
			else
			if (prefs.getString("geschlecht", null).equals("m")){
				StartAppSDK.getInstance().getSDKAdPrefs(this).setGender(SDKAdPreferences.Gender.MALE);
			}
			else
				StartAppSDK.getInstance().getSDKAdPrefs(this).setGender(SDKAdPreferences.Gender.FEMALE);
		}
			else{
		    StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", false);
			}

         // One editor is shared by the touch handler and nextbutton; each of them commits right
         // after writing "lastNextGame".
         editor = prefs.edit();
         
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.test);
		setContentView(R.layout.nextgame2);
		_activity = this;
		webview = (WebView)findViewById(R.id.webView1);
	
		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.loadUrl("file:///android_asset/www/smartphone/nextgame.html");
		// pr is the web view's own LayoutParams object, so later code edits its margins and hands
		// it back through setLayoutParams to move the view.
		pr = (ViewGroup.MarginLayoutParams) webview.getLayoutParams();
		LinearLayout layoutSet = (LinearLayout)findViewById(R.id.set);
		layoutSet.setVisibility(View.GONE);
		layoutLaden = (LinearLayout)findViewById(R.id.laden);
		layoutLaden.setVisibility(View.GONE);
		if (prefs.getString("lastNextGame", null) != null){
			// A saved partner is reused only when it is longer than 3 characters; otherwise the
			// local HTML page stays and chatpartner stays null.
			if (prefs.getString("lastNextGame", null).length() > 3){
			chatpartner = prefs.getString("lastNextGame", null);
			webview.loadUrl("https://chatservice.example/smartphone/getProfilbild.php?user="+ chatpartner);
			RadioGroup rg; 
		    rg = (RadioGroup) findViewById(R.id.radioGroup1);
		    // Zero means no radio choice was saved by nextbutton, so the layout's default
		    // selection is kept.
		    if(Userdata.lastNextGameRadio!=0){
				rg.check(Userdata.lastNextGameRadio);
			}
			}
		}
		RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.test2);
		   // Create the StartApp banner
		   Banner startAppBanner = new Banner(this);
		 
		   // Set the id of the banner (for the Rules)
		   startAppBanner.setId(R.id.AdBanner);
		 
		   // Define the LayoutParameters for the banner
		   RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams
		         (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		   // Set the banner to the top of the screen
		   bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
		   bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		   // The banner is always added so it keeps its place in the layout; non-pro users see it
		   // and pro users get it hidden.
		   mainLayout.addView(startAppBanner, bannerParameters); 
		   if (!prefs.getString("ispro", "false").contains("true") ){
			   startAppBanner.showBanner();
			   }
		   else startAppBanner.hideBanner();
	
	}
	
	public boolean dispatchTouchEvent(MotionEvent event)
    {
       int action = event.getAction();
       
      
       if(action==MotionEvent.ACTION_DOWN){

            lasttouch = event.getX(); 
       }
       
       // the web view follows the finger; a long swipe right goes back, a long swipe left loads the next partner
       pr.leftMargin = (int)event.getRawX() - (int)lasttouch;
     	pr.rightMargin =  -((int)event.getRawX() - (int)lasttouch);
			webview.setLayoutParams(pr);
       if(action==MotionEvent.ACTION_UP){

	         // A right swipe needs more than 200 px: down at 100 and up at 350 passes because 300
	         // < 350, while an up at 280 only snaps back.
	         if(lasttouch+200<event.getX()){
		     		if (lastchatpartner != null){
	        			webview.loadUrl("about:blank");
	        			// The saved value is overwritten so a restart shows the partner that was
	        			// restored.
	        			chatpartner = lastchatpartner;
	        			editor.putString("lastNextGame", chatpartner);
	        			editor.commit();
	        			webview.loadUrl("https://chatservice.example/smartphone/getProfilbild.php?user="+ chatpartner);
	        			// Clearing it makes a second back swipe show the toast instead of
	        			// repeating.
	        			lastchatpartner = null;
	        		 pr.leftMargin =  0;
	        		 pr.rightMargin =  0;
	        			webview.setLayoutParams(pr);
	        		}
	        		else{
	        			make("zur\u00fcck nicht m\u00f6glich");
	        		 pr.leftMargin =  0;
	        		 pr.rightMargin =  0;
	        			webview.setLayoutParams(pr);
	        		}
	        	}
	         else
	         if(lasttouch-200>event.getX()){
	        		// A long left swipe works like the next button; the margins are reset later,
	        		// in nextbutton's success handler.
	        		nextbutton(getWindow().getDecorView().findViewById(android.R.id.content));
	         }
	         else {
	        	 pr.leftMargin =  0;
	        	 pr.rightMargin =  0;
	         	webview.setLayoutParams(pr);
	         }
       
	         }
       // The event is always passed on, so buttons and the web view still get the touches that
       // drive the drag.
       return super.dispatchTouchEvent(event);
    }
	
	/**
	 * Likes the current partner: posts it to addnext.php and, on success, moves on to a new
	 * partner.
	 */
	public void jabutton(View v) {
		LinearLayout layoutSet = (LinearLayout)findViewById(R.id.set);
		layoutSet.setVisibility(View.GONE);
		set = true;
		if (chatpartner != null){	
	    	AsyncHttpClient client = new AsyncHttpClient(false,80,443);
	    	client.addHeader("Accept", "application/json");
	    	client.addHeader("Content-type", "application/json");
	    	// The WebView cookie store is copied into the HTTP client's Cookie header, so the
	    	// request carries the same session as the web pages.
	    	CookieSyncManager.createInstance(this);
	    	CookieManager cookieManager = CookieManager.getInstance();
	    	String cookies = cookieManager.getCookie("http://chatservice.example");
	    	client.addHeader("Cookie", cookies);
	    	RequestParams params = new RequestParams();
	    	params.add("chatpartner", chatpartner);
	     	
	    	// The loading overlay stays visible until one of the two callbacks hides it.
	    	layoutLaden.setVisibility(View.VISIBLE);
	    	
	         client.post("https://chatservice.example/smartphone/addnext.php",params,new AsyncHttpResponseHandler(){    	        		        
	             @SuppressLint("NewApi")
				public void onSuccess(String response){
	            	 layoutLaden.setVisibility(View.GONE);
	            	 webview.loadUrl("about:blank");
	            	 make("If he/she likes you too, you will get a notification");
	            	 // Liking then fetches the next partner with the current gender filter.
	            	 nextbutton(getWindow().getDecorView().findViewById(android.R.id.content));
	             }
	             public void onFailure(Throwable e,String response){
	            	 layoutLaden.setVisibility(View.GONE);
	            	 make("Connection error");
	             }	          

	         });
	      
		}
		
	}
	
	/**
	 * Toggles the settings panel; the set flag tracks whether it is hidden.
	 */
	public void set(View v) {
		if (set) {
			set = false;
		LinearLayout layoutSet = (LinearLayout)findViewById(R.id.set);
		layoutSet.setVisibility(1);
		}
		else {
			LinearLayout layoutSet = (LinearLayout)findViewById(R.id.set);
			layoutSet.setVisibility(View.GONE);
			set = true;
		}
	}
	
	/**
	 * Fetches a new partner matching the checked radio button and shows that partner's picture.
	 */
	public void nextbutton(View v) {
		webview.loadUrl("about:blank");
		LinearLayout layoutSet = (LinearLayout)findViewById(R.id.set);
		layoutSet.setVisibility(View.GONE);
		set = true;
		
		// get selected radio button from radioGroup
		RadioGroup rg = (RadioGroup) this.findViewById(R.id.radioGroup1);
		int selectedId = rg.getCheckedRadioButtonId();
		// Saving the checked id lets onCreate restore the same filter next time.
		Userdata.lastNextGameRadio = selectedId;
		// find the radiobutton by returned id
		RadioButton rb = (RadioButton) findViewById(selectedId);
		String auswahl = rb.getText()+"";
		String geschlecht;
		// Radio labels map to the server code: "Male" gives "m", "Female" gives "w", and any other
		// label gives "b".
		if (auswahl.equals("Male")) geschlecht = "m";
		else 
			if (auswahl.equals("Female")) geschlecht = "w";
			else geschlecht = "b";
		
		
    	AsyncHttpClient client = new AsyncHttpClient(false,80,443);
    	client.addHeader("Accept", "application/json");
    	client.addHeader("Content-type", "application/json");
    	CookieSyncManager.createInstance(this);
    	CookieManager cookieManager = CookieManager.getInstance();
    	String cookies = cookieManager.getCookie("http://chatservice.example");
    	client.addHeader("Cookie", cookies);
    	RequestParams params = new RequestParams();
    	params.add("geschlecht", geschlecht);
     	
    	layoutLaden.setVisibility(View.VISIBLE);
    	
         client.post("https://chatservice.example/smartphone/nextgame.php",params,new AsyncHttpResponseHandler(){    	        		        
             @SuppressLint("NewApi")
			public void onSuccess(String response){
            	 layoutLaden.setVisibility(View.GONE);
            	 pr.leftMargin =  0;
     	        	 pr.rightMargin =  0;
     	         	webview.setLayoutParams(pr);
            	try {
					JSONObject myObject = new JSONObject(response);
					// The outgoing partner becomes lastchatpartner so a right swipe can return to
					// it.
					lastchatpartner = chatpartner;
					// The response must be a JSON object with a "chatpartner" string; otherwise
					// the exception leaves both partner fields unchanged and the view blank from
					// the earlier about:blank.
					chatpartner = myObject.getString("chatpartner");
					editor.putString("lastNextGame", chatpartner);
	    			editor.commit();
	    			webview.loadUrl("https://chatservice.example/smartphone/getProfilbild.php?user="+ chatpartner);
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	
            	 
             }
             public void onFailure(Throwable e,String response){
            	 layoutLaden.setVisibility(View.GONE);
            	 make("connection error");
            	 
             }	     
         });	    	
	}
	
	/**
	 * Only an "ispro" value exactly equal to "true" opens the profile, which is stricter than the
	 * contains check in onCreate.
	 */
	public void profilbutton(View v) {
		if (!prefs.getString("ispro", "false").equals("true")){
			make("Only Premium user can send direct a message");
		}
		else 
		if (chatpartner != null){
		Intent myIntent = new Intent(_activity.getBaseContext(), UserdataActivity.class);
	    myIntent.putExtra("chatpartner", chatpartner);
	    // kommeVon "2" is passed on to the profile screen, and this activity then finishes instead
	    // of staying on the back stack.
	    myIntent.putExtra("kommeVon", "2");
	    startActivityForResult(myIntent, 0);
	    System.gc();
		finish();
		}
	}
	
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Back does not simply return; it starts the chat selection screen and finishes this
	        // one.
	        if (keyCode == KeyEvent.KEYCODE_BACK ) {
	        	Intent myIntent = new Intent(_activity.getBaseContext(), ChatauswahlActivity.class);
	        	startActivityForResult(myIntent, 0);
	        	System.gc();
	        	finish();
	        	return true;
	        }return super.onKeyDown(keyCode, event);}
	 
	 /**
	  * Shows the text as a long toast; the empty-string concatenation turns a null argument into
	  * the text "null".
	  */
	 public void make(String e){
			Toast.makeText(this, e+"", Toast.LENGTH_LONG).show();
		}
}
