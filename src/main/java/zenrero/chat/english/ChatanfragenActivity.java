/*
 * Shows one pending chat request from the server and lets the user accept or decline it. Each
 * onResume calls load, which clears username and posts to getChatanfragen.php with the WebView's
 * session cookie. It then fills the static fields and the profile views from the JSON reply, or
 * offers a way back when the server reports no request. like and dislike read the static username,
 * so they only act after a reply has set it, and they post status 1 or 2 to answerChatanfrage.php.
 * Accepting stores a local entry through Sqlite and opens MessageActivity, declining restarts this
 * activity to fetch the next request, and Back, load failures and an empty queue go to
 * ChatauswahlActivity.
 */
package zenrero.chat.english;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatanfragenActivity extends Activity{

	/**
	 * These static fields hold the request last loaded by load(). like and dislike read username from
	 * here, and the string "null" means no request is pending.
	 */
	public static String username = null;
	public static String geschlecht = null;
	public static String aus = null;
	public static String alter = null;
	public static String chatpartner = null;
	public static String ubermich = null;
	/**
	 * Starts as "0"; only the value "1" shows the verified badge.
	 */
	public static String isEcht = "0";
	
	public SharedPreferences prefs;
	public SharedPreferences.Editor editor;
	public WebView webview;
	Activity activity;
	
	Sqlite db = new Sqlite(this);


	private BroadcastReceiver receiver;
	private boolean isReceiverRegistered = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The fullscreen flags are set before super.onCreate, and requestWindowFeature must come
		// before setContentView or Android throws.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chatanfrage);
		
		getWindow().setBackgroundDrawableResource(R.drawable.test);

		activity = this;
		// These Chatro preferences supply the logged-in username that is stored when a request is
		// accepted.
		prefs = getSharedPreferences("Chatro", Context.MODE_PRIVATE);
		editor = prefs.edit();


		webview = (WebView) findViewById(R.id.webView1);
		// Transparent, so the window background shows behind the page loaded into it.
		webview.setBackgroundColor(Color.TRANSPARENT);

		
		
	}



	/**
	 * Accepts the request held in username by posting status 1. When username is null or the
	 * string "null", which holds until load has received a request, it only shows a toast.
	 */
	public void like(View v)
	{	
		
		if(username != null && !username.equals("null"))
		{
			AsyncHttpClient client = new AsyncHttpClient();
	
			client.addHeader("Accept", "application/json");
			client.addHeader("Content-type", "application/json");
	
	
			// The cookie stored by the WebView's CookieManager for the service host is forwarded,
			// so the post carries the same session as the WebView.
			String cookies = CookieManager.getInstance().getCookie("http://chatservice.example");
			client.addHeader("Cookie", cookies);
	
	
			RequestParams params = new RequestParams();
	
	
	
			params.put("chatpartner", username);
			params.put("status", "1");
			
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			 
			// ProgressDialog.show already displays the dialog. It is cancelable, so the user can
			// dismiss it, but the post and its callbacks still run.
			final ProgressDialog progressBarBan = ProgressDialog.show(this, "Please wait", "Load data...");
			alert.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {
					
			    @Override
			    public void onClick(DialogInterface dialog, int id) {
			    	progressBarBan.hide();
			    }
			});
			alert.setCancelable(true);
			progressBarBan.setCancelable(true);
			progressBarBan.show();
	
	
			client.post("https://chatservice.example/smartphone/answerChatanfrage.php", params,
					new AsyncHttpResponseHandler() 
					{
				
				@Override
				public void onSuccess(String response) 
				{

					// The user's own name comes from the Chatro preferences and is null if none
					// was saved. It is passed with the partner and a fixed text to db.add before
					// the chat opens.
					String clientUsername = prefs.getString("username", null);

					Sqlite db = new Sqlite(activity);
					db.add(clientUsername, username, "Chatrequest accepted", 1, null);


					
					// Opens MessageActivity for the accepted partner and closes this screen, so
					// Back does not return to the answered request.
					Intent myIntent = new Intent(activity.getBaseContext(),
							MessageActivity.class);
					myIntent.putExtra("chatpartner", username);
					startActivityForResult(myIntent, 0);
					System.gc();
					finish();  


					progressBarBan.dismiss();
				}

				@Override
				public void onFailure(Throwable e, String response)
				{
					progressBarBan.dismiss();
					make("Connection error");
				}
			});//Ende Chatanfragenbeantwortung
		}
		else
		{
			make("no new request");
		}
	}


	/**
	 * Declines the request by posting status 2, with the same precondition on username and the
	 * same cookie handling as like.
	 */
	public void dislike(View v)
	{	
		if(username != null && !username.equals("null"))
		{
			
			AsyncHttpClient client = new AsyncHttpClient();
	
			client.addHeader("Accept", "application/json");
			client.addHeader("Content-type", "application/json");
	
	
			String cookies = CookieManager.getInstance().getCookie("http://chatservice.example");
			client.addHeader("Cookie", cookies);
	
			RequestParams params = new RequestParams();
	
	
			params.put("chatpartner", username);
			params.put("status", "2");
			
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			 
			final ProgressDialog progressBarBan = ProgressDialog.show(this, "Please wait...", "Load..");
			alert.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {
					
			    @Override
			    public void onClick(DialogInterface dialog, int id) {
			    	progressBarBan.hide();
			    }
			});
			alert.setCancelable(true);
			progressBarBan.setCancelable(true);
			progressBarBan.show();
	
	
			client.post("https://chatservice.example/smartphone/answerChatanfrage.php", params,
					new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(String response) {
	
					// On decline the screen restarts itself, so load() runs again and loads the next
					// pending request.
					progressBarBan.dismiss();
					Intent myIntent = new Intent(activity.getBaseContext(),
							ChatanfragenActivity.class);
					startActivityForResult(myIntent, 0);
					System.gc();
					finish();
					
					
				}
	
				@Override
				public void onFailure(Throwable e, String response){
					progressBarBan.dismiss();
					make("Connection error");
				}
			});
		}
		else
		{
			make("no new request");
		}
	}




	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		// Unregisters only when the flag is set and then clears it, so a later call does nothing.
		// An IllegalArgumentException for a receiver that is not registered is ignored.
		if (isReceiverRegistered) 
		{
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
            }
            isReceiverRegistered = false;
		}
	}



	@Override
	protected void onPause() 
	{
		super.onPause();

		// Same guarded unregister as onDestroy, so pausing and then destroying does not unregister
		// twice.
		if (isReceiverRegistered) 
		{
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
            }
            isReceiverRegistered = false;
		}
	}




	@Override
	public void onResume() 
	{
		super.onResume();
		// Reloads on every resume, so returning to this screen fetches the current pending request
		// and replaces the values in the static fields.
		load();
	}

	
	
	
	public void load()
	{
		// Clearing username first makes like and dislike answer "no new request" until a reply has
		// arrived.
		username = null;
		AsyncHttpClient client = new AsyncHttpClient();

		client.addHeader("Accept", "application/json");
		client.addHeader("Content-type", "application/json");

		// The CookieSyncManager instance is created before CookieManager is read, which older
		// Android versions require.
		CookieSyncManager.createInstance(this);

		String cookies = CookieManager.getInstance().getCookie("http://chatservice.example");

		client.addHeader("Cookie", cookies);


		RequestParams params = new RequestParams();
		
		
		
		ProgressDialog progressBar = new ProgressDialog(this);
		
		progressBar.setMessage("Load");
		progressBar.setTitle("Please wait..");
		
		// Cancelling the wait leaves for ClickNotiActivity with restartMain set to "yes" and
		// closes this screen.
		progressBar.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
						Intent myIntent = new Intent(activity.getBaseContext(),
								ClickNotiActivity.class);
						myIntent.putExtra("restartMain", "yes");
						ChatanfragenActivity.this.startActivityForResult(myIntent, 0);
						finish(); 
			}
		});

		progressBar.show();

		client.post("https://chatservice.example/smartphone/getChatanfragen.php", params,
				new AsyncHttpResponseHandler() {

		
			@Override
			public void onSuccess(String response) {
				progressBar.dismiss();
				try 
				{
					// getString throws if any key is absent, and parseInt if the region is not a number.
					// The rest of the update is then skipped and only the stack trace is printed.
					JSONObject myObject = new JSONObject(response);

					username  = myObject.getString("username");
					geschlecht = myObject.getString("geschlecht");
					aus = myObject.getString("aus");
					alter = myObject.getString("alter");
					ubermich = myObject.getString("ubermich");
					String isPro = myObject.getString("isPro");
					isEcht = myObject.getString("isEcht");
					
					String adminmessage = myObject.getString("adminmessage");


					// The server signals that no request is pending with the string "null". The
					// dialog cannot be cancelled, so OK, which leads to ChatauswahlActivity, is
					// the only way on.
					if(username.equals("null"))
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage("There is no new chat request")
						.setTitle("No request")
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								Intent myIntent = new Intent(activity,
										ChatauswahlActivity.class);
								startActivityForResult(myIntent, 0);
								System.gc();
								finish();  
									

							}});
						AlertDialog alert = builder.create();
						alert.show();
					}
					else
					{
						if(isEcht != null && isEcht.equals("1"))
						{
							ImageView img2 = (ImageView) activity.findViewById(R.id.ImageView01);
			            	img2.setImageResource(R.drawable.verify);
				            
				            
				            TextView text1 = (TextView) activity.findViewById(R.id.TextView01);
				            text1.setText("Überprüftes Mitglied");
						}
						
						TextView text3 = (TextView) activity.findViewById(R.id.textView3);
						TextView text7 = (TextView) activity.findViewById(R.id.textView7);

						if(ubermich != null)
						{
							text7.setText(ubermich);
	
						}
						
						// The admin message is shown only when it is longer than four characters:
						// "abcd" stays hidden, while "Hello" appears with the admin icon.
						if(username != null && adminmessage != null && adminmessage.length() > 4)
						{
							
							ImageView img2 = (ImageView) activity.findViewById(R.id.ImageView02);
			            	img2.setImageResource(R.drawable.admin);
				            
				            
				            TextView text1 = (TextView) activity.findViewById(R.id.TextView02);
				            text1.setText(adminmessage);
							
						}

						if(username != null)
						{
							text3.setText(username);
						}
						else
						{
							text3.setText("Keine Angabe");
						}

		

						TextView text2 = (TextView) activity.findViewById(R.id.textView2);

						// data starts true and is cleared only by a gender value other than "m" or
						// "w". Once cleared, the region and alter fields also show Keine Angabe.
						boolean data = true;
						if(geschlecht != null)
						{
							if(geschlecht.equals("m")) //m
							{
								text2.setText("Männlich");
							}
							else if(geschlecht.equals("w")) //w
							{
								text2.setText("Weiblich");
							}
							else 
							{
								text2.setText("Keine Angabe");
								//the user has no gender no age and no country
								data = false;

							}
						}


						TextView text4 = (TextView) activity.findViewById(R.id.textView4);
						
						if(data)
						{
							// A region code below 10 is shown as the code followed by XXXX, so "5"
							// gives "5XXXX". 10, 11 and 99 show a name, and any other number, such
							// as 12, leaves textView4 with its earlier text.
							if(Integer.parseInt(aus) < 10) // Germany
							{
								
								
								text4.setText(aus+"XXXX");
							}
							else if(Integer.parseInt(aus) == 10) // Austria
							{
								
								text4.setText("Österreich");
							}
							else if(Integer.parseInt(aus) == 11) // Switzerland
							{
								
								text4.setText("Schweiz");
							}
							else if(Integer.parseInt(aus) == 99) // International
							{
								text4.setText("International");
							}
								
						}
						else
						{
							text4.setText("Keine Angabe");
						}
						
						

						TextView text6 = (TextView) activity.findViewById(R.id.textView6);
						if(data)
						{
							text6.setText(alter);
						}
						else
						{
							text6.setText("Keine Angabe");

						}


						// isPro "1" adds the premium label and the gold icon; other values leave
						// those views unchanged.
						if(isPro.equals("1"))
						{
							TextView text = (TextView) activity.findViewById(R.id.text_message);
							text.setText("Premium Mitglied");
							 
							ImageView image = (ImageView) activity.findViewById(R.id.imageView1);
							image.setImageResource(R.drawable.gold);
						}
						
						// The WebView loads the server's picture page for this request, with
						// username passed as the user parameter.
						webview.loadUrl("https://chatservice.example/smartphone/getProfilbild.php?user="+username);

					
					
					} // ENDE ELSE
					
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable e, String response)
			{
				// Any connection failure shows a toast and leaves for ChatauswahlActivity, so the
				// screen is not left empty.
				progressBar.dismiss();
				make("Connection error");
				
				Intent myIntent = new Intent(activity, ChatauswahlActivity.class);
				startActivityForResult(myIntent, 0);
				System.gc();
				finish();  
			}
		});
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to ChatauswahlActivity and finishes, returning true so the default back action
        // does not also run; other keys go to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
        	Intent myIntent = new Intent(activity, ChatauswahlActivity.class);
			startActivityForResult(myIntent, 0);
			System.gc();
			finish();  
        	
        	
			return true;
        }
        else
        {
                return super.onKeyDown(keyCode, event);
        }
		
		
	}

	
	public void make(String text)
	{
		// The empty-string prefix turns a null text into "null", so Toast always receives a
		// string.
		Toast.makeText(this, ""+text, Toast.LENGTH_LONG).show();
	}

}
