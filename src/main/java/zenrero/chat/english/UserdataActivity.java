/*
 * Shows another user's profile fetched from the chat server and offers actions on that user:
 * rating, chat requests, direct messages and, for admins, moderation. The user to show comes from
 * the launching Intent's "chatpartner" extra; load() runs on every resume, writes the parsed
 * profile into static fields and fills the views. The rating, chat-request and admin handlers read
 * those static fields afterwards, so they act on whichever profile was loaded last. Every request
 * sends the cookies stored for the chat server, and most results restart this or another activity
 * and then finish this one.
 */
package zenrero.chat.english;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.startapp.android.publish.SDKAdPreferences.Gender;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserdataActivity extends Activity {

	private String filePathfolder;
	private String filePath;
	private String fileName;
	public SharedPreferences.Editor editor;
	private BroadcastReceiver receiver;
	private boolean isReceiverRegistered = false;
	public boolean set = false;
	public WebView webview;
	/**
	 * Static profile fields are filled by load()'s success handler and shared by every instance;
	 * they start null (geschlecht starts as the string "null", isEcht as "0") until a profile
	 * response arrives.
	 */
	public static String username = null;
	public static String geschlecht = "null";
	public static String aus = null;
	public static String alter = null;
	public static String chatpartner = null;
	public static String ubermich = null;
	public static String isEcht = "0";
	/**
	 * Local database helper; anschreiben() uses it only to check whether the shown user is a
	 * friend of the stored own username.
	 */
	Sqlite db = new Sqlite(this);
	private Activity _activity;
	LinearLayout layoutLaden;
	LinearLayout layoutSet;
	LinearLayout layoutButton1;
	LinearLayout layoutButton2;
	ImageView imageOnline;
	public SharedPreferences prefs;
	/**
	 * Ad object whose onResume() is called only from set(), not from the lifecycle methods.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The "Chatro" preferences hold the own account data ("ispro", "alter", "geschlecht",
		// "username", "isadmin") that this class reads.
		prefs = getSharedPreferences("Chatro", Context.MODE_PRIVATE);
		String isPro = prefs.getString("ispro", "false");
		// Any stored "ispro" value containing "true" counts as premium; premium users get the SDK
		// initialised with the last flag false and no ad targeting.
		if(!isPro.contains("true"))
		{	
			StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID",true);
			// Ad targeting age is set only when an age is stored; the stored string is parsed as
			// an int.
			String helpage = prefs.getString("alter", null);
			if(helpage!=null)
			{
				int helpalter = Integer.parseInt(prefs.getString("alter", "20"));
				StartAppSDK.getInstance().getSDKAdPrefs(this).setAge(helpalter);
			}
			
			// Gender targeting is MALE only when the stored value is exactly "m"; an unset value
			// ("null" default) or any other value, such as "w", falls to FEMALE.
			String hel = prefs.getString("geschlecht", "null");
			if(!hel.equals("null")&&prefs.getString("geschlecht", null).equals("m"))
			{
				StartAppSDK.getInstance().getSDKAdPrefs(this).setGender(Gender.MALE);			
			}
			else
			{
				StartAppSDK.getInstance().getSDKAdPrefs(this).setGender(Gender.FEMALE);																
			}
		}
		else
		{
			StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID",false);
		}
		// Window features must be requested before setContentView below, otherwise the no-title
		// request would be too late to take effect.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Vollbildmodus
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.userdata2);
		getWindow().setBackgroundDrawableResource(R.drawable.test);

		_activity = this;
		layoutLaden = (LinearLayout) findViewById(R.id.laden2);
		layoutSet = (LinearLayout) findViewById(R.id.set);
		layoutButton1 = (LinearLayout) findViewById(R.id.layoutButton1);
		layoutButton2 = (LinearLayout) findViewById(R.id.layoutButton2);
		imageOnline = (ImageView) findViewById(R.id.imageView2);
		// The online marker stays hidden unless load() later receives online "1".
		imageOnline.setVisibility(View.GONE);

		webview = (WebView) findViewById(R.id.webView1);
		webview.setBackgroundColor(Color.TRANSPARENT);

		super.onCreate(savedInstanceState);

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.test2);
		// The banner is always added to the layout; only its visibility depends on premium status,
		// checked again with the same contains("true") rule.
		Banner startAppBanner = new Banner(this);
	    startAppBanner.setId(R.id.AdBanner); 
	    RelativeLayout.LayoutParams bannerParameters =
	    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
	    RelativeLayout.LayoutParams.WRAP_CONTENT);
		bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_TOP);  
		rl.addView(startAppBanner,bannerParameters);
		
		if(!isPro.contains("true"))
		{
			startAppBanner.showBanner();
		}
		else
		{
			startAppBanner.hideBanner();
		}

	}

	/**
	 * Opens a full-screen rating dialog for the current chatpartner; the rating is posted and, on
	 * a parsed reply, this activity is restarted so the profile and its stars are reloaded.
	 */
	public void vote(View v) {
		
		final Dialog dialog = new Dialog(this) {

			protected void onCreate(Bundle savedInstanceState) {

			
				super.onCreate(savedInstanceState);

				super.requestWindowFeature(Window.FEATURE_NO_TITLE);
				super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

				setContentView(R.layout.vote);

				getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

				Button button1 = (Button) findViewById(R.id.button1);

				button1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
						float rate = ratingBar.getRating();
						// A RatingBar value of 0 means nothing was picked, so no request is sent
						// and only a toast is shown.
						if (rate > 0) {

							AsyncHttpClient client = new AsyncHttpClient();
							client.addHeader("Accept", "application/json");
							client.addHeader("Content-type", "application/json");
							// Cookies come from the WebView cookie store so the request carries
							// the same session as the web views; if none are stored the header
							// value may be null.
							String cookies = CookieManager.getInstance().getCookie("http://chatserver.example");
							client.addHeader("Cookie", cookies);
							RequestParams params = new RequestParams();
							params.put("chatpartner", chatpartner);
							// The rating is sent as its float text, e.g. 3.5 stars gives "3.5".
							params.put("rate", rate + "");

							final ProgressDialog progressBar = ProgressDialog.show(UserdataActivity.this,"Bitte warten...", "Laden..");
							progressBar.setCancelable(true);
							progressBar.show();
							client.post("https://chatserver.example/smartphone/rate.php", params,
									new AsyncHttpResponseHandler() {

										@Override
										public void onSuccess(String response) {
											JSONObject c;
											try {
												c = new JSONObject(response);

												String status = c.getString("status");
												// Any status not containing "true" is taken to mean
												// the user already rated this person.
												if (!status.contains("true")) {
													make( "You allready rate this person");
												} else {
													make("Thank you");
												}
												// Restarts this activity with the same chatpartner
												// and the original kommeVon so the Back routing in
												// onKeyDown still works after the reload.
												Intent myIntent = new Intent(_activity.getBaseContext(),
														UserdataActivity.class);
												myIntent.putExtra("chatpartner", chatpartner);
												String kommeVon2 = getIntent().getStringExtra("kommeVon");
												myIntent.putExtra("kommeVon", kommeVon2);
												startActivityForResult(myIntent, 0);
												System.gc();
												finish();
											} catch (JSONException e) {
												e.printStackTrace();
											}
											// Reached both after a parsed reply and after a
											// JSONException, so the progress dialog closes in
											// either case; only the parsed path restarts the
											// activity.
											progressBar.dismiss();

										}

										@Override
										public void onFailure(Throwable e, String response) {
											progressBar.dismiss();
											make("Connection error");
										}
									});
						} else {
							make("no rating selected");
						}
					}
				});

			}
		};
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		// The listener returns true for every key, so the dialog consumes all key events; Back
		// only hides it rather than dismissing it.
		dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.hide();
				}
				return true;
			}
		});
		dialog.setTitle("Rate");
		dialog.show();
	}

	/**
	 * Toggles the settings layout; the flag starts false, so the first tap hides the layout and
	 * the next shows it again.
	 */
	public void set(View v) {
		startAppAd.onResume();
		if (set) {
			set = false;
			layoutSet.setVisibility(View.VISIBLE);
		} else {
			layoutSet.setVisibility(View.GONE);
			set = true;
		}
	}

	/**
	 * Sends a chat request to the loaded user; nothing happens until load() has stored a username
	 * that is neither null nor the text "null".
	 */
	public void chatanfrage(View v) {
		if (username != null && !username.equals("null")) {
			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("Accept", "application/json");
			client.addHeader("Content-type", "application/json");
			String cookies = CookieManager.getInstance().getCookie("http://chatserver.example");
			client.addHeader("Cookie", cookies);
			RequestParams params = new RequestParams();
			// The loaded profile's username, not the Intent extra, is sent as the chatpartner
			// parameter.
			params.put("chatpartner", username);

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			final ProgressDialog progressBarBan = ProgressDialog.show(UserdataActivity.this, "Please wait...", "Load..");
			alert.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {

					progressBarBan.hide();
				}
			});

			alert.setCancelable(true);
			progressBarBan.setCancelable(true);
			progressBarBan.show();
			client.post("https://chatserver.example/smartphone/addChatanfrage.php", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String response) {
				
					JSONObject c;
					try {
						c = new JSONObject(response);

						// The server answers with a "fail" code: 1 missing own profile picture, 2
						// already sent, 3 daily limit reached, 0 success; any other value shows no
						// dialog but still closes the progress dialog.
						String fail = c.getString("fail");
						
						if(fail.equals("1"))
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
							builder.setMessage("You need a profil picture to send a chat request")
									.setCancelable(false)
									.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
												}
											});
							AlertDialog alert = builder.create();
							alert.show();
						}
						if(fail.equals("2"))
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
							builder.setMessage("Chatrequest allready sended")
									.setCancelable(false)
									.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
												}
											});
							AlertDialog alert = builder.create();
							alert.show();
						}
						if (fail.equals("3")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
							builder.setMessage("Daily limit is over. Buy Premium to send endless requests.")
									.setCancelable(false)
									.setNegativeButton("OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
												}
											})
									.setPositiveButton("Buy Premium", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											Intent intent = new Intent(
													Intent.ACTION_VIEW);
											intent.setData(Uri.parse("market://details?id=zenrero.chat.pro"));
											startActivity(intent);
											// After opening the store page the whole process is
											// terminated, so no further code in this activity
											// runs.
											System.exit(0);
										}
									});
							AlertDialog alert = builder.create();
							alert.show();
						}
						if(fail.equals("0"))
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
							builder.setMessage("Chatrequest successfull send")
									.setCancelable(false)
									.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
												}
											});
							AlertDialog alert = builder.create();
							alert.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Dismissed after the JSON handling, so a malformed reply still closes the
					// progress dialog but shows no message.
					progressBarBan.dismiss();
				}

				@Override
				public void onFailure(Throwable e, String response) {
					progressBarBan.dismiss();
					make("connection error");
				}
			});
		}

	}

	/**
	 * Opens the message screen for chatpartner unless the premium rule blocks it.
	 */
	public void anschreiben(View v) {
		prefs = getSharedPreferences("Chatro", Context.MODE_PRIVATE);
		String myusername = prefs.getString("username", null);
		editor = prefs.edit();
		
		boolean isfreund = false;
		
		// The friend check needs the own username; without one the user is treated as not a
		// friend.
		if(myusername!=null)
		{
			isfreund = db.isFreund(myusername, chatpartner);
		}
		
		// Blocked only when all three hold: not premium, the loaded geschlecht is not "m", and not
		// a friend; e.g. a non-premium user viewing a "w" profile with no friendship gets the
		// premium dialog, while a friend or a premium user goes straight to messaging.
		if (!prefs.getString("ispro", "false").equals("true") && !geschlecht.equals("m")&&!isfreund) {
			AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
			builder.setMessage("Only Premium users can send direct a messages to female users")
					.setCancelable(false)
					.setNegativeButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {

								}
							})
					.setPositiveButton("Buy Premium",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse("market://details?id=zenrero.chat.pro"));
									startActivity(intent);
									System.exit(0);
								}
							});
			AlertDialog alert = builder.create();
			alert.show();

		} else {
			// Moving on replaces this screen: the message activity is started and this one
			// finished.
			Intent myIntent = new Intent(getBaseContext(), MessageActivity.class);
			myIntent.putExtra("chatpartner", chatpartner);
			startActivityForResult(myIntent, 0);
			System.gc();
			finish();
		}
	}

	/**
	 * Admin menu, shown only when the stored "isadmin" is exactly "true"; item indexes map to
	 * actions below and must stay in step with the item arrays.
	 */
	public void admin(View v) {
		SharedPreferences prefs = getSharedPreferences("Chatro", Context.MODE_PRIVATE);
		if ("true".equals(prefs.getString("isadmin", null))) {
			make("Hallo Admin");
			CharSequence[] items;
			String help = prefs.getString("username", null);
			// Only one stored username gets the fourth item, so which == 3 can fire only for that
			// account.
			if (help != null && help.equals("adminuser")) {
				CharSequence[] itemshelp = { "Profilbilder \u00fcberpr\u00fcfen","24 Stunden Bannen", "\u00dcberpr\u00fcftes Mitglied", "permban" };
				items = itemshelp;
			} else {
				CharSequence[] itemshelp = { "Profilbilder \u00fcberpr\u00fcfen","24 Stunden Bannen", "\u00dcberpr\u00fcftes Mitglied" };
				items = itemshelp;
			}

			final AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// only index 17 ("Ja") confirms the ban
			final CharSequence[] confirmItems = { "Nein", "Nein", "Nein", "Nein", "Nein", "Nein", "Nein", "Nein", "Nein",
					"Nein", "Nein", "Nein", "Nein", "Nein", "Nein", "Nein", "Nein", "Ja", "Nein", "Nein" };

			final CharSequence[] verifyItems = { "Haken hinzuf\u00fcgen", "Haken entfernen", };

			final AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			final AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// Item 0 leaves this screen for the profile-picture review activity.
					if (which == 0) {
						Intent myIntent = new Intent(_activity.getBaseContext(), PBildAdminActivity.class);
						startActivityForResult(myIntent, 0);
						System.gc();
						finish();
					}

					// Item 1 asks for confirmation through confirmItems and, on the confirming
					// entry, posts the 24-hour ban for chatpartner.
					if (which == 1) {
						builder2.setItems(confirmItems, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								if (which == 17) {
									AsyncHttpClient client = new AsyncHttpClient();
									client.addHeader("Accept", "application/json");
									client.addHeader("Content-type", "application/json");
									String cookies = CookieManager.getInstance().getCookie("http://chatserver.example");
									client.addHeader("Cookie", cookies);
									RequestParams params = new RequestParams();
									params.put("chatpartner", chatpartner);
									AlertDialog.Builder alert = new AlertDialog.Builder(UserdataActivity.this);
									final ProgressDialog progressBarBan = ProgressDialog.show(UserdataActivity.this,"Please wait...", "Blockieren..");
									alert.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											progressBarBan.hide();
										}
									});
									alert.setCancelable(true);

									progressBarBan.setCancelable(true);
									progressBarBan.show();
									client.post("https://chatserver.example/smartphone/gban.php", params,
											new AsyncHttpResponseHandler() {

												@Override
												public void onSuccess(String response) {
													make(chatpartner + " wurde f\u00fcr 24 Stunden blockiert");
													progressBarBan.dismiss();
												}

												@Override
												public void onFailure(Throwable e, String response) {
													progressBarBan.dismiss();
													make("connection error");
												}
											});
								}

							}

						});

						// builder2 is shared with item 3; setItems replaces its listener each
						// time, so the list shown always calls the handler set just before show().
						builder2.show();
					}

					if (which == 2) {

						builder3.setItems(verifyItems, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								// Entry 0 adds the verified mark and entry 1 removes it, sent as
								// isecht "1" or "0".
								if (which == 0 || which == 1) {

									AsyncHttpClient client = new AsyncHttpClient();
									client.addHeader("Accept", "application/json");
									client.addHeader("Content-type", "application/json");
									String cookies = CookieManager.getInstance().getCookie("http://chatserver.example");
									client.addHeader("Cookie", cookies);
									RequestParams params = new RequestParams();
									params.put("chatpartner", chatpartner);
									String isecht = "1";
									if (which == 1) {
										isecht = "0";
									}

									params.put("isecht", isecht);

									AlertDialog.Builder alert = new AlertDialog.Builder(UserdataActivity.this);
									final ProgressDialog progressBarBan = ProgressDialog.show(UserdataActivity.this,"Please wait...", "loading..");
									alert.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											progressBarBan.hide();
										}
									});
									alert.setCancelable(true);
									progressBarBan.setCancelable(true);
									progressBarBan.show();
									client.post("https://chatserver.example/smartphone/adduberpruftesMitglied.php", params,
											new AsyncHttpResponseHandler() {

												@Override
												public void onSuccess(String response) {
													// The raw server reply is shown as a toast before
													// the success message.
													make(response);
													make(chatpartner + " wurrde erfolgreich bearbeitet");
													progressBarBan.dismiss();
													Intent myIntent = new Intent(_activity.getBaseContext(),
																UserdataActivity.class);
													myIntent.putExtra("chatpartner", chatpartner);
													// kommeVon is set to the chatpartner, so Back from
													// the reloaded screen opens the message screen for
													// that user.
													myIntent.putExtra("kommeVon", chatpartner);
													startActivityForResult(myIntent, 0);
													System.gc();
													finish();

												}

												@Override
												public void onFailure(Throwable e, String response) {
													progressBarBan.dismiss();
													make("connection error");
												}
											});
								}
							}

						});
						builder3.show();
					}
					// Item 3 uses the same confirmation list as item 1 but posts to the
					// permanent-ban endpoint.
					if (which == 3) {
						builder2.setItems(confirmItems, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								if (which == 17) {
									AsyncHttpClient client = new AsyncHttpClient();
									client.addHeader("Accept", "application/json");
									client.addHeader("Content-type", "application/json");
									String cookies = CookieManager.getInstance().getCookie("http://chatserver.example");
									client.addHeader("Cookie", cookies);
									RequestParams params = new RequestParams();
									params.put("chatpartner", chatpartner);
									AlertDialog.Builder alert = new AlertDialog.Builder(UserdataActivity.this);
									final ProgressDialog progressBarBan = ProgressDialog.show(UserdataActivity.this,"Please wait...", "permban..");
									alert.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											progressBarBan.hide();
										}
									});
									alert.setCancelable(true);

									progressBarBan.setCancelable(true);
									progressBarBan.show();
									client.post("https://chatserver.example/smartphone/permban.php", params,
											new AsyncHttpResponseHandler() {

												@Override
												public void onSuccess(String response) {
													make(chatpartner + " perman erfolgreich");
													progressBarBan.dismiss();
												}

												@Override
												public void onFailure(Throwable e, String response) {
													progressBarBan.dismiss();
													make("connection error");
												}
											});
								}

							}

						});
						builder2.show();
					}
				}
			});
			builder.show();

		}
	}

	/**
	 * onPause and onDestroy both unregister the receiver only while the flag is set, swallow the
	 * IllegalArgumentException thrown for an unregistered receiver, and clear the flag so a later
	 * call does nothing.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isReceiverRegistered) {
			try {
				unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
			}
			isReceiverRegistered = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isReceiverRegistered) {
			try {
				unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
			}
			isReceiverRegistered = false;
		}

	}

	/**
	 * Reloads the profile on every resume, including the first start after onCreate and every
	 * return from another screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		load();
	}

	/**
	 * Reads chatpartner from the Intent, removes its cached profile picture, hides the action
	 * layouts and posts a profile request; the success handler fills the static fields and every
	 * profile view, and the WebView then loads the picture.
	 */
	public void load() {
		chatpartner = this.getIntent().getStringExtra("chatpartner");

		File imageStorageDir = new File(Environment.getExternalStorageDirectory(), "Chatro");
		if (!imageStorageDir.exists()) {
			imageStorageDir.mkdir();
		}
		File imageStorageDir2 = new File(Environment.getExternalStorageDirectory() + File.separator + "Chatro",
				"pbild");
		if (!imageStorageDir2.exists()) {
			imageStorageDir2.mkdir();
		}

		// The cache path is built from chatpartner as given, so a name with path parts could point
		// outside the pbild folder.
		String filename = imageStorageDir2 + File.separator + chatpartner + ".png";

		File file = new File(filename);
		// The cached file is deleted only when its canonical path lies under the pbild folder;
		// e.g. a chatpartner of "../x" resolves to Chatro/x.png and is left alone.
		if (isInsideFolder(imageStorageDir2, file) && file.exists()) {
			file.delete();
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Accept", "application/json");
		client.addHeader("Content-type", "application/json");
		CookieSyncManager.createInstance(this);
		String cookies = CookieManager.getInstance().getCookie("http://chatserver.example");
		client.addHeader("Cookie", cookies);
		RequestParams params = new RequestParams();
		// The action layouts stay hidden until a reply arrives; on failure they remain hidden and
		// the loading layout stays shown.
		layoutSet.setVisibility(View.GONE);
		layoutButton1.setVisibility(View.GONE);
		layoutButton2.setVisibility(View.GONE);
		client.post("https://chatserver.example/smartphone/getProfil.php?user=" + chatpartner, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						
						JSONObject c;
						// Layouts are switched before parsing, so the buttons appear even when the
						// reply cannot be parsed.
						layoutLaden.setVisibility(View.GONE);
						layoutButton1.setVisibility(View.VISIBLE);
						layoutButton2.setVisibility(View.VISIBLE);
						layoutSet.setVisibility(View.VISIBLE);
						try {
							c = new JSONObject(response);

							username = c.getString("username");
							geschlecht = c.getString("geschlecht");
							aus = c.getString("aus");
							alter = c.getString("alter");
							ubermich = c.getString("ubermich");
							String isPro = c.getString("isPro");
							String rateS = c.getString("rate");
							float rate = 0;
							// A "rate" value containing "null" means no ratings yet and leaves
							// rate at 0, which hides all five stars.
							if (!rateS.contains("null")) {
								rate = Float.parseFloat(rateS);
							}
							isEcht = c.getString("isEcht");
							String online = c.getString("online");
							String adminmessage = c.getString("adminmessage");

							ImageView star5 = (ImageView) _activity.findViewById(R.id.ImageView03);
							ImageView star4 = (ImageView) _activity.findViewById(R.id.ImageView04);
							ImageView star3 = (ImageView) _activity.findViewById(R.id.ImageView05);
							ImageView star2 = (ImageView) _activity.findViewById(R.id.ImageView06);
							ImageView star1 = (ImageView) _activity.findViewById(R.id.ImageView07);

							// rate is scaled by 100; hide the stars the rating does not reach
							if (rate < 450) {
								star5.setVisibility(View.GONE);
							}
							if (rate < 350) {
								star4.setVisibility(View.GONE);
							}
							if (rate < 250) {
								star3.setVisibility(View.GONE);
							}
							if (rate < 150) {
								star2.setVisibility(View.GONE);
							}
							if (rate < 50) {
								star1.setVisibility(View.GONE);
							}

							// Converts to stars with two decimals; e.g. rate 347.6 gives 3.476,
							// times 100 rounds to 348, divided by 100 shows 3.48, and the
							// thresholds above keep stars 1 to 3 visible.
							double rateF = rate / 100.0F;
							rateF = (double) Math.round(rateF * 100) / 100;

							TextView rateT = (TextView) _activity.findViewById(R.id.TextView03);
							rateT.setText("" + rateF);

							if (online.equals("1")) {
								imageOnline.setVisibility(View.VISIBLE);
							}
							if (isEcht != null && isEcht.equals("1")) {
								ImageView img2 = (ImageView) _activity.findViewById(R.id.ImageView01);
								img2.setImageResource(R.drawable.verify);
								TextView text1 = (TextView) _activity.findViewById(R.id.TextView01);
								text1.setText("\u00dcberpr\u00fcftes Mitglied");

							}

							TextView text3 = (TextView) _activity.findViewById(R.id.textView3);
							TextView text7 = (TextView) _activity.findViewById(R.id.textView7);

							if (ubermich != null) {
								text7.setText(ubermich);
							}

							// An admin message is shown only when longer than four characters, so
							// short placeholder values leave the default admin view unchanged.
							if (username != null && adminmessage != null && adminmessage.length() > 4) {
								ImageView img2 = (ImageView) _activity.findViewById(R.id.ImageView02);
								img2.setImageResource(R.drawable.admin);
								TextView text1 = (TextView) _activity.findViewById(R.id.TextView02);
								text1.setText(adminmessage);

							}

							if (username != null) {
							
								text3.setText(username);
							} else {
								text3.setText("N/A");
							}

							// data turns false only when geschlecht is present but neither "m" nor
							// "w"; then country and age show "N/A" instead of being read.
							boolean data = true;
							TextView text2 = (TextView) _activity.findViewById(R.id.textView2);
							if (geschlecht != null) {
								if (geschlecht.equals("m")) {
									text2.setText("Male");
								} 
								else if (geschlecht.equals("w")) {
									text2.setText("Female");
								}
								else
								{
									text2.setText("N/A");
									data = false;
								}
							}

							TextView text4 = (TextView) _activity.findViewById(R.id.textView4);
							if (data) {
								// aus is parsed as an int: below 10 shows Germany, 10 Austria, 11
								// Switzerland, 99 International; any other number leaves the text
								// as it was, and non-numeric text throws NumberFormatException,
								// which skips age, premium badge and picture below.
								if (Integer.parseInt((aus)) < 10) {
									text4.setText("Germany");
								} else if (Integer.parseInt((aus)) == 10) {
									text4.setText("Austria");
								} else if (Integer.parseInt((aus)) == 11) {
									text4.setText("Switzerland");
								} else if (Integer.parseInt((aus)) == 99) {
									text4.setText("International");
								 }
							} else {
								text4.setText("N/A");
							}

							TextView text6 = (TextView) _activity.findViewById(R.id.textView6);
							if (data) {
								text6.setText(alter);
							} else {
								text6.setText("N/A");
							}

							// Premium status of the shown user comes from the reply, independent
							// of the own "ispro" preference.
							if (isPro.equals("1")) {
								TextView text1 = (TextView) _activity.findViewById(R.id.text_message);
								text1.setText("Premium Mitglied");
								ImageView image1 = (ImageView) _activity.findViewById(R.id.imageView1);
								image1.setImageResource(R.drawable.gold);
							}
							
							// Loaded last, so any exception earlier in this block leaves the
							// picture unloaded.
							webview.loadUrl("https://chatserver.example/smartphone/getProfilbild.php?user="+chatpartner);
						} catch (JSONException | NumberFormatException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable e, String response) {
						// On failure no view is changed except the toast, so the previous static
						// profile values stay as they were.
						make("connection error");
					}
				});
	}

	/**
	 * Back never just closes this screen: it always starts a replacement chosen by the kommeVon
	 * extra and finishes this one; other keys use the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			String kommeVon = getIntent().getStringExtra("kommeVon");
			
			// kommeVon "1" leads to the chat selection screen and "2" to the game screen.
			if(kommeVon!=null&&kommeVon.equals("1"))
			{
				Intent myIntent = new Intent(_activity, ChatauswahlActivity.class);
				startActivityForResult(myIntent, 0);
				System.gc();
				finish();
			}
			else if(kommeVon!=null&&kommeVon.equals("2"))
			{
				Intent myIntent = new Intent(_activity, NextGameActivity.class);
				startActivityForResult(myIntent, 0);
				System.gc();
				finish();				
			}
			else
			{
				// Any other kommeVon, including null, is treated as a username and passed as
				// chatpartner to the message screen.
				Intent myIntent = new Intent(_activity, MessageActivity.class);
				myIntent.putExtra("chatpartner", kommeVon);
				startActivityForResult(myIntent, 0);
				System.gc();
				finish();
			}
	
			handled = true;
		}

		else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * Prefixing "" turns a null message into the text "null" instead of failing.
	 */
	public void make(final String e) {
		Toast.makeText(this, "" + e,Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns true only when the file's canonical path starts with the folder's canonical path
	 * plus a separator; the separator stops a sibling such as "pbild2" from matching "pbild", and
	 * an IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	
	
}
