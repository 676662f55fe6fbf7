/*
 * Shows one suggested profile at a time and lets the user send it a chat request or skip it.
 * onResume calls load, which posts to the site with the session cookie and parses the JSON reply
 * into static fields. It then fills the profile views and the picture WebView. like sends a
 * request for the match held in username. A sent or duplicate request, or a dislike, restarts the
 * activity, whose onResume fetches the next match. A "null" or "3" in place of a username, a
 * network failure, and the back key all lead to ChatauswahlActivity.
 */
package zenrero.chat.english;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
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

public class DailyMatchesActivity extends Activity {

	/**
	 * These fields are static, so values from the last load outlive the instance. load resets
	 * username to null before each fetch, and like only sends while username holds a real name.
	 */
	public static String username = null;
	public static String geschlecht = null;
	public static String aus = null;
	public static String alter = null;
	public static String chatpartner = null;
	public static String ubermich = null;
	public SharedPreferences prefs;
	public Editor editor;
	public WebView webview;
	/**
	 * Overwritten from the reply's isEcht field; "1" shows the verified badge.
	 */
	public static String isEcht = "0";
	private BroadcastReceiver receiver;
	private boolean isReceiverRegistered = false;
	Sqlite db = new Sqlite(this);
	 /**
	  * Kept for the response callbacks and dialog listeners, which need this activity as a Context
	  * and as the owner of the views.
	  */
	 Activity _activity;
	 
	 
	 
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    	super.onCreate(savedInstanceState);
	    	// Must come before setContentView; Android throws if a window feature is requested
	    	// after the content is set.
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	setContentView(R.layout.daily_matches);
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    	getWindow().setBackgroundDrawableResource(R.drawable.test);
	    	_activity = this;
	    	
	    	prefs = getSharedPreferences("Chatro", MODE_PRIVATE);
			editor = prefs.edit();
			
		
			webview = (WebView) findViewById(R.id.webView1);
			 // Transparent, so the window background shows around the profile picture the WebView
			 // loads.
			 webview.setBackgroundColor(Color.TRANSPARENT);
		    	
			
		
	    }
	    
	   
	   
	     public void like(View v)
	     {
	    	 // getString turns a JSON null into the text "null", so that text is treated as no
	    	 // match. Before a load succeeds, username is null and the tap does nothing.
	    	 if(username != null && !username.equals("null"))
	 		{
	    		
	    		 	AsyncHttpClient client = new AsyncHttpClient();
					client.addHeader("Accept", "application/json");
					client.addHeader("Content-type", "application/json");
					// The request carries the same cookies the WebView's cookie store holds for
					// the site.
					String cookies = CookieManager.getInstance().getCookie("http://chatsite.example");
					client.addHeader("Cookie", cookies);
					RequestParams params = new RequestParams();
					
					// The match on screen is sent as chatpartner, together with dailyMatch set to
					// "1".
					params.put("chatpartner", username);
					params.put("dailyMatch", "1");
					AlertDialog.Builder alert = new AlertDialog.Builder(DailyMatchesActivity.this);
					final ProgressDialog progressBarBan = ProgressDialog.show(DailyMatchesActivity.this, "Please wait...","Lade..");
					alert.setNegativeButton("Abbrechen", new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
								
								progressBarBan.hide();
								
						   }
						});
					alert.setCancelable(true);
		    		// Cancelable, so the back key can close the wait dialog while the request is
		    		// still running.
		    		progressBarBan.setCancelable(true);
		    		progressBarBan.show();
					
					client.post("https://chatsite.example/smartphone/addChatanfrage.php", params, new AsyncHttpResponseHandler() {
		 			     
		 			    @Override
		 			    public void onSuccess(String response) {
		 			        
		 			    	
		 			        
		 			    		try {
									JSONObject myObject = new JSONObject(response);
									// fail picks the outcome. "1" keeps the user on this match and
									// shows a notice. "0" and "2" restart the screen on OK to
									// fetch the next match. Any other value shows nothing. A reply
									// without a fail key throws JSONException, which is only
									// logged.
									String fail = myObject.getString("fail");
									if(fail.equals("1"))
									{
										AlertDialog.Builder builder;
								    	
										builder = new AlertDialog.Builder(_activity);
											
											builder.setMessage("Um Chatanfragen zu versenden muss dein Profil ausgefüllt sein und du musst ein Profilbild von dir verwenden")
											       .setCancelable(false)
										       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
										           public void onClick(DialogInterface dialog, int id) {
										           }
										       });
										AlertDialog alert = builder.create();
										alert.show();
									}
									
									if(fail.equals("2"))
									{
										AlertDialog.Builder builder;
								    	
										builder = new AlertDialog.Builder(_activity);
											
											builder.setMessage("Du hast bereits eine Chatanfrage versendet")
											       .setCancelable(false)
										       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
										           public void onClick(DialogInterface dialog, int id) {
										        	   // Starting a new instance and finishing this one
										        	   // makes onResume run load again, which is how the
										        	   // next match appears.
										        	   Intent myIntent = new Intent(_activity.getBaseContext(), DailyMatchesActivity.class);
														startActivityForResult(myIntent, 0);
														System.gc();
														finish();
										           }
										       });
										AlertDialog alert = builder.create();
										alert.show();
									}
									
									if(fail.equals("0"))
									{
										AlertDialog.Builder builder;
								    	
										builder = new AlertDialog.Builder(_activity);
											
											builder.setMessage("Chatanfrage erfolgreich versendet.")
											       .setCancelable(false)
										       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
										           public void onClick(DialogInterface dialog, int id) {
										        	   Intent myIntent = new Intent(_activity.getBaseContext(), DailyMatchesActivity.class);
														startActivityForResult(myIntent, 0);
														System.gc();
														finish();
										           }
										       });
										AlertDialog alert = builder.create();
										alert.show();
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							
							// This call sits outside the try, so the wait dialog closes even when
							// the reply does not parse.
							progressBarBan.dismiss();
							
		 			       
		 			    }
		 			    @Override
		 			    public void onFailure(Throwable e, String response){
		 			    	progressBarBan.dismiss();
		 			    	make("connection error");
		 			       
		 			    }
		 			});
	 		}
	     }
	 	
	     public void dislike(View v)
	     {
	    	 Intent myIntent = new Intent(_activity.getBaseContext(), DailyMatchesActivity.class);
				startActivityForResult(myIntent, 0);
				System.gc();
				finish();
	     }
	     
	   

		    @Override
		    protected void onDestroy() {
		        super.onDestroy();
		         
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
		    
		
		
		    /**
		     * Loads the next daily match and fills the profile views. A missing key makes
		     * getString throw JSONException, which skips the whole view update. The progress
		     * dialog is already dismissed by then.
		     */
		    public void load()
		    {
		    	// Cleared first, so like cannot send a request for the previous match while this
		    	// fetch is pending or after its reply fails to parse.
		    	username = null;
		    	AsyncHttpClient client = new AsyncHttpClient();
				client.addHeader("Accept", "application/json");
				client.addHeader("Content-type", "application/json");
				CookieSyncManager.createInstance(this);
				String cookies = CookieManager.getInstance().getCookie("http://chatsite.example");
				client.addHeader("Cookie", cookies);
				// Sent empty; only the headers, including the cookie, go with the request.
				RequestParams params = new RequestParams();
			
					
				final ProgressDialog progressBar = new ProgressDialog(this);
				progressBar.setMessage("Lade Profil");
				progressBar.setTitle("Bitte warten..");
				progressBar.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int which) {
						   // Cancel relays through ClickNotiActivity with restartMain set, and
						   // ClickNotiActivity then opens MainActivity.
						   Intent myIntent = new Intent(_activity.getBaseContext(), ClickNotiActivity.class);
							myIntent.putExtra("restartMain", "yes");
							startActivityForResult(myIntent, 0);
							finish();
					   }
					});
				
				progressBar.show();
				
				
				client.post("https://chatsite.example/smartphone/getDailyMatch.php", params, new AsyncHttpResponseHandler() {
	 			     
	 			    @Override
	 			    public void onSuccess(String response) {
	 			        progressBar.dismiss();
	 			    	try {
							JSONObject myObject = new JSONObject(response);
							username = myObject.getString("username");
							geschlecht = myObject.getString("geschlecht");
							aus = myObject.getString("aus");
							alter = myObject.getString("alter");
							ubermich = myObject.getString("ubermich");
							String isPro = myObject.getString("isPro");
							isEcht = myObject.getString("isEcht");
							String adminmessage = myObject.getString("adminmessage");
							
							// The text "null", which is what getString yields for a JSON null,
							// means no match is left to show.
							if(username.equals("null"))
							{
								AlertDialog.Builder builder;
						    	
								builder = new AlertDialog.Builder(_activity);
									
									builder.setMessage("Du hast keine neuen Daily Matches.\nVersuche es später noch einmal.")
									       .setTitle("Keine Daily Matches")
									       .setCancelable(false)
								       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
								           public void onClick(DialogInterface dialog, int id) {

								        	   Intent myIntent = new Intent(_activity, ChatauswahlActivity.class);
												startActivityForResult(myIntent, 0);
												System.gc();
												finish();
								           }
								       });
								AlertDialog alert = builder.create();
								alert.show();
							}
							else
							{
								// The text "3" in the username field brings up the daily-limit
								// dialog in place of a match.
								if(username.equals("3"))
								{
									AlertDialog.Builder builder;
							    	
									builder = new AlertDialog.Builder(_activity);
										
										builder.setMessage("Genug für heute. Schaue morgen wieder vorbei.\nNormale Nutzer haben bis zu 3 Daily Matches am Tag, Premium bis zu 6.")
										       .setTitle("Daily Matches")
										       .setCancelable(false)
									       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
									           public void onClick(DialogInterface dialog, int id) {

									        	   Intent myIntent = new Intent(_activity, ChatauswahlActivity.class);
													startActivityForResult(myIntent, 0);
													System.gc();
													finish();
									           }
									       });
									AlertDialog alert = builder.create();
									alert.show();
									// Returns here, so neither the views nor the picture are
									// touched for the limit reply.
									return;
								}
								
							
								if(isEcht != null && isEcht.equals("1"))
								{
									ImageView i1 = (ImageView) _activity.findViewById(R.id.ImageView01);
									i1.setImageResource(R.drawable.verify);
									
									TextView t1 = (TextView) _activity.findViewById(R.id.TextView01);
									t1.setText("Überprüftes Mitglied");
								}
								TextView t7 = (TextView) _activity.findViewById(R.id.textView7);
								if(ubermich != null)
								{
									t7.setText(ubermich);
								}
								// Only text longer than 4 characters is shown. An empty value, or
								// the 4-character "null" that a JSON null becomes, leaves the
								// admin badge hidden.
								if(username != null && adminmessage != null && adminmessage.length() > 4)
								{
									ImageView i2 = (ImageView) _activity.findViewById(R.id.ImageView02);
									i2.setImageResource(R.drawable.admin);
									TextView t2 = (TextView) _activity.findViewById(R.id.TextView02);
									t2.setText(adminmessage);
								}
								// data turns false only for a gender other than "m" or "w", and
								// then country and age also show "N/A". For example, geschlecht
								// "x" gives N/A in all three views.
								boolean data = true;
								TextView text2 = (TextView) _activity.findViewById(R.id.textView2);
								if(geschlecht != null)
								{
									if(geschlecht.equals("m"))
									{
										text2.setText("Männlich");
									}
									else
									{
										if(geschlecht.equals("w"))
										{
											text2.setText("Weiblich");
										}
										else
										{
											text2.setText("N/A");
											data = false;
										}
									}
								}
								TextView text4 = (TextView) _activity.findViewById(R.id.textView4);
								if(data == true)
								{
									
									// aus must be a decimal integer string; other text ends the
									// update here. Below 10 maps to
									// Germany, 10 to Austria, 11 to Switzerland and 99 to
									// International. Any other value leaves the view's previous
									// text.
									if(Integer.parseInt(aus) < 10)
									{
										text4.setText("Germany");
									}
									else
									{
										if(Integer.parseInt(aus) == 10)
										{
											text4.setText("Austria");
										}
										else
										{
											if(Integer.parseInt(aus) == 11)
											{
												text4.setText("Switzerland");
											}
											else
											{
												if(Integer.parseInt(aus) == 99)
												{
													text4.setText("International");
												}
											}
										}
									}
								}
								else
								{
									text4.setText("N/A");
								}

								TextView text6 = (TextView) _activity.findViewById(R.id.textView6);
								if(data == true)
								{
									// The age is shown exactly as the server sent it.
									text6.setText(alter);
								}
								else
								{
									text6.setText("N/A");
								}
								
								// Any value other than "1" leaves the layout's default text and
								// image in place.
								if(isPro.equals("1"))
								{
									TextView text_message = (TextView) _activity.findViewById(R.id.text_message);
									text_message.setText("Premium Mitglied");
									ImageView i = (ImageView) _activity.findViewById(R.id.imageView1);
							    	i.setImageResource(R.drawable.gold);
								}
								// The picture is fetched by name into the WebView, with the
								// username placed in the query exactly as the reply gave it.
								webview.loadUrl("https://chatsite.example/smartphone/getProfilbild.php?user="+username);
							}
							
						} catch (JSONException | NumberFormatException e) {
							e.printStackTrace();
						}
	 			       
	 			    }
	 			    @Override
	 			    public void onFailure(Throwable e, String response){
	 			    	progressBar.dismiss();
	 			    	make("connection error");
	 			    	// When the fetch fails, the screen is left for the chat list.
	 			    	Intent myIntent = new Intent(_activity, ChatauswahlActivity.class);
						startActivityForResult(myIntent, 0);
						System.gc();
						finish();
	 			         
	 			      	
	 			    }
	 			});

		    	}
		  
	  	 
		   
		   @Override
			    public boolean onKeyDown(int keyCode, KeyEvent event) {
			        boolean result = true;
			       
			        // Back starts a new ChatauswahlActivity instead of using the normal back
			        // stack, and returns true so the key counts as handled.
			        if (keyCode == KeyEvent.KEYCODE_BACK) {
			           
			        	
			        Intent myIntent = new Intent(_activity, ChatauswahlActivity.class);
			    	startActivityForResult(myIntent, 0);
			    	System.gc();
			        	finish();
			        } else {
			            result = super.onKeyDown(keyCode, event);
			        }
			        return result;
			    }
		   
		   public void make(String e)
		   {
			   // Prefixing "" turns a null message into the text "null" instead of throwing.
			   Toast.makeText(this, ""+e, Toast.LENGTH_LONG).show();
		   }
		   
}
