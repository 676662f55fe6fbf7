/*
 * Admin screen for checking users' profile pictures one at a time. onCreate stops the process
 * unless the "isadmin" preference is exactly "true". A swipe of more than 200 px in either
 * direction calls nextbutton, which asks pbildadmin.php for a user, shows the name and loads that
 * user's picture. jabutton posts the shown user to pbildloeschen.php and, on success, loads the
 * next one. Both requests show a blocking progress dialog whose Cancel button leaves for
 * ClickNotiActivity.
 */
package zenrero.chat.english;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PBildAdminActivity extends Activity {

	
	Activity _activity;
	/**
	 * Null until the first successful nextbutton call, since onCreate loads no user; jabutton does
	 * nothing before that.
	 */
	public String chatpartner = null;
	/**
	 * Set on every fetch but never read anywhere in this screen.
	 */
	public String lastchatpartner = null;
	WebView webview;
	
	float touch,lasttouch;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.pbildadmin);
		_activity = this;
		webview = (WebView)findViewById(R.id.webView1);
		
		SharedPreferences prefs = this.getSharedPreferences("Chatro", MODE_PRIVATE);
        	// A missing preference reads as null and fails this check, just like any value other
        	// than "true".
        	if (!"true".equals(prefs.getString("isadmin", null))){
        		make("kein Admin");
        		System.exit(0);
        		
        }
	
	}
	
	public boolean dispatchTouchEvent(MotionEvent event)
    {
       int action = event.getAction();
       
      
       // Only the down x is stored; unlike the partner browser, the view does not move during the
       // drag.
       if(action==MotionEvent.ACTION_DOWN){

            lasttouch = event.getX(); 
       }
       else if(action==MotionEvent.ACTION_UP){

	         // a long swipe in either direction loads the next picture
	         if(lasttouch+200<event.getX()){
	        		// Both swipe directions do the same thing, so swiping only skips ahead.
	        		nextbutton(getWindow().getDecorView().findViewById(android.R.id.content));
	        		
	        	}
	         else
	         if(lasttouch-200>event.getX()){
		        	nextbutton(getWindow().getDecorView().findViewById(android.R.id.content));
		        	}
       
	         }
       return super.dispatchTouchEvent(event);
    }
	
	/**
	 * Sends the shown user to the deletion endpoint, then moves to the next user on success.
	 */
	public void jabutton(View v) {
	if (chatpartner != null){	
    	AsyncHttpClient client = new AsyncHttpClient(false,80,443);
    	client.addHeader("Accept", "application/json");
    	client.addHeader("Content-type", "application/json");
    	// The WebView's cookies for the service host are sent so the request uses the same
    	// logged-in session.
    	CookieSyncManager.createInstance(this);
    	CookieManager cookieManager = CookieManager.getInstance();
    	String cookies = cookieManager.getCookie("http://chatservice.example");
    	client.addHeader("Cookie", cookies);
    	RequestParams params = new RequestParams();
    	params.add("chatpartner", chatpartner);
     	
    	final ProgressDialog progressBar = new ProgressDialog(this);
    	progressBar.setMessage("Lade...");
    	progressBar.setTitle("Bitte warten..");
    	// The dialog cannot be dismissed by back or outside taps, so Cancel is the only way out
    	// while a request is running.
    	progressBar.setCancelable(false);
    	progressBar.setCanceledOnTouchOutside(false);
	       progressBar.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	Intent myIntent = new Intent(_activity.getBaseContext(), ClickNotiActivity.class);
			    	myIntent.putExtra("restartMain", "yes");
			    	// restartMain "yes" is passed on to ClickNotiActivity, and this screen
			    	// finishes.
			    	startActivityForResult(myIntent, 0);
			    	System.gc();
			    	finish();
			   				    	
			       }
			       });
           progressBar.show();
     	

         client.post("https://chatservice.example/smartphone/pbildloeschen.php",params,new AsyncHttpResponseHandler(){    	        		        
             @SuppressLint("NewApi")
			public void onSuccess(String response){
               
            	 progressBar.dismiss();
            	 make("gelöscht");
            	 // After a successful deletion the next user is fetched at once.
            	 nextbutton(getWindow().getDecorView().findViewById(android.R.id.content));
            
             }
             public void onFailure(Throwable e,String response){
                 progressBar.dismiss();
            	 make("Verbindungsfehler");
            	 
             }	          

         });
      
	}
	}
	
	public void nextbutton(View v) {
		
		
    	AsyncHttpClient client = new AsyncHttpClient(false,80,443);
    	client.addHeader("Accept", "application/json");
    	client.addHeader("Content-type", "application/json");
    	CookieSyncManager.createInstance(this);
    	CookieManager cookieManager = CookieManager.getInstance();
    	String cookies = cookieManager.getCookie("http://chatservice.example");
    	client.addHeader("Cookie", cookies);
    	// The request has no parameters; the server alone picks which user comes next.
    	RequestParams params = new RequestParams();
    	     	
    	final ProgressDialog progressBar = new ProgressDialog(this);
    	progressBar.setMessage("Lade...");
    	progressBar.setTitle("Bitte warten..");
    	progressBar.setCancelable(false);
    	progressBar.setCanceledOnTouchOutside(false);
	       progressBar.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	Intent myIntent = new Intent(_activity.getBaseContext(), ClickNotiActivity.class);
			    	myIntent.putExtra("restartMain", "yes");
			    	startActivityForResult(myIntent, 0);
			    	System.gc();
			    	finish();
			   				    	
			       }
			       });
           progressBar.show();
     	

         client.post("https://chatservice.example/smartphone/pbildadmin.php",params,new AsyncHttpResponseHandler(){    	        		        
             @SuppressLint("NewApi")
			public void onSuccess(String response){
                  progressBar.dismiss();
            	try {
					JSONObject myObject = new JSONObject(response);
					lastchatpartner = chatpartner;
					// The response must be JSON with a "chatpartner" string; on a parse error the
					// dialog is already dismissed and the old user stays shown.
					chatpartner = myObject.getString("chatpartner");
					TextView t1 = (TextView) findViewById(R.id.text_message);
					t1.setText(chatpartner);
					 // The name is URI-encoded here, so names with spaces or '&' still form a
					 // valid query.
					 webview.loadUrl("https://chatservice.example/smartphone/getProfilbild.php?user="+ Uri.encode(chatpartner));
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	
            	 
             }
             public void onFailure(Throwable e,String response){
                 progressBar.dismiss();
            	 make("Verbindungsfehler");
            	 
             }	          

         });
      
	
	}
	
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Back opens the chat selection screen and finishes this one.
	        if (keyCode == KeyEvent.KEYCODE_BACK ) {
	        	Intent myIntent = new Intent(_activity.getBaseContext(), ChatauswahlActivity.class);
	        	startActivityForResult(myIntent, 0);
	        	System.gc();
	        	finish();
	        	return true;
	        }return super.onKeyDown(keyCode, event);}
	 
	 public void make(String e){
			Toast.makeText(this, e+"", Toast.LENGTH_LONG).show();
		}
}
