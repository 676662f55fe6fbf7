package zenrero.chat.english;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.startapp.android.publish.SDKAdPreferences;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	
	/**
	 * Request code for the camera shot started by the web page's file chooser; it differs from 1
	 * (gallery) and 2 (profile camera) so onActivityResult can route each result.
	 */
	private static final int CAPTURE_RESULTCODE = 3;

	/**
	 * Set in onCreate to the newest instance and used as the Context for dialogs, GCM calls and
	 * intents inside callbacks, where the enclosing this would be the callback object.
	 */
	public static MainActivity _activity;
	
	/**
	 * Set false by shouldOverrideUrlLoading and onPageStarted, set true in onPageFinished only
	 * when no redirect is pending; a navigation that arrives while it is false marks redirect.
	 */
	boolean loadingFinished = true;
	/**
	 * When true, the next onPageFinished belongs to a page that was replaced by another
	 * navigation, so it skips dismissing the splash and just clears this flag.
	 */
	boolean redirect = false;
	private boolean already = false;
	private int i = 0;
	/**
	 * Set true by the login and start links and false by loggedout and schliesen; onPageFinished
	 * pairs it with a missing stored username to load noUsername.html.
	 */
	private boolean loggedin = false;
	private TextView mDisplay;
	/**
	 * Callback handed over by the page's file chooser; kept until onActivityResult receives
	 * CAPTURE_RESULTCODE, which delivers the picture or null and drops it.
	 */
	private ValueCallback<Uri> mUploadMessage;

	private String TAG = "** pushAndroidActivity **";
	private String cookies = null;
	private String regId;
	AlertDialog alertDialog;
	public Dialog dialog;
	public SharedPreferences prefs;
	public SharedPreferences.Editor editor;
	/**
	 * Shown by onPageStarted for most pages and hidden in onPageFinished; it stays null when no
	 * network was found in onCreate.
	 */
	ProgressDialog progressBar;
	/**
	 * Shown while the registration, login or gcmIdwrong page waits for GCMRegistrar to report a
	 * registration, hidden once it does.
	 */
	ProgressDialog progressBarGCM;
	ProgressBar progressBar1;
	/**
	 * Set just before a camera intent starts; onActivityResult reads filePath to find the picture,
	 * so these must still hold the same values when the result comes back.
	 */
	private String timestamp;
	private String fileName;
	private String filePath;
	private String filePathfolder;
	/**
	 * Copied from preferences each time user.html finishes loading, then used to tick the matching
	 * radio buttons.
	 */
	String cpgeschlecht=null;
	String geschlecht=null;
	String geburtsdatum=null;
	/**
	 * Reset to 0 when the popup browser opens; countplus raises it once per finished popup page.
	 */
	public int count;
	
	/**
	 * Stamped with the current time in milliseconds at each onPageStarted of the main WebView.
	 */
	long loadtolong=0;
	/**
	 * Built with this at field initialisation, before onCreate runs; the startchat branch writes
	 * through it, while other branches make their own instance.
	 */
	Sqlite db = new Sqlite(this);
	
	public double lat = 100;
	public double lon = 100;

	
	 private StartAppAd startAppAd = new StartAppAd(this);
	
	 /**
	  * Starts as "0", is replaced by the telephony device id and, if that is null or under five
	  * characters, by an email-shaped Google account name; the registration and login pages get it
	  * in their deviceid field.
	  */
	 String deviceid="0";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 
		// Portrait is requested before the window is built; requestWindowFeature must come before
		// any content is set.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		
		//init userdata
		prefs= getSharedPreferences("Chatro", MODE_PRIVATE);
		
		
		//startapp
		if (!prefs.getString("ispro", "false").contains("true")){
			// Users without a stored "ispro" containing "true" get the ad SDK started with true
			// plus age and gender targeting; pro users get it started with false and no targeting.
			StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID",true);
	          if (!prefs.getString("alter", "null").equals("null")){
	        	  // Runs only when "alter" is stored with a value other than "null", so the "20"
	        	  // default is never parsed; a stored value that is not a whole number makes
	        	  // parseInt throw NumberFormatException and ends onCreate.
	        	  int helpalter=Integer.parseInt(prefs.getString("alter", "20"));
	        	  StartAppSDK.getInstance().getSDKAdPrefs(this).setAge(helpalter);
	          } 
	          // Only a stored "m" selects MALE; a missing value or any other string, "w" included,
	          // falls to FEMALE.
	          if (!prefs.getString("geschlecht", "null").equals("null") && prefs.getString("geschlecht", null).equals("m")){
	        	  StartAppSDK.getInstance().getSDKAdPrefs(this).setGender(SDKAdPreferences.Gender.MALE);
	          }
	          else {
	        	  StartAppSDK.getInstance().getSDKAdPrefs(this).setGender(SDKAdPreferences.Gender.FEMALE);
	          }
		}
		else {
			StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", false);
		}
		
		
		// Every later preference write in this class goes through this one editor, each followed
		// by commit.
		this.editor = prefs.edit();
		
		// Cleared here and created only on the connected branch below, which is why onPageFinished
		// checks it for null before hiding it.
		MainActivity.this.progressBar = null;

		// Request progress bar
	    getWindow().requestFeature(Window.FEATURE_PROGRESS);
	    _activity = this;
		// The progress feature requested on the window just above has to be requested before this
		// call adds content.
		setContentView(R.layout.main);
		
		 webview = (WebView) findViewById(R.id.webView1);
		 // CookieSyncManager needs this instance before onPageFinished calls getInstance().sync().
		 CookieSyncManager.createInstance(this);
		 
		 //StartApp
		 Banner banner = (Banner) findViewById(R.id.startAppBanner);
		 // The banner stays hidden until a start link decides by the pro flag.
		 banner.hideBanner();
		 
		 // The presence of the zenrero.chat.pro package marks the user as pro; the greeting shows
		 // only while the flag is not yet stored, and the flag is written again on each launch.
		 // Nothing in this class sets it back to false.
		 if (isPackageInstalled("zenrero.chat.pro", MainActivity.this)){
			 if (!prefs.getString("ispro", "false").contains("true")){
				 makeToast("Hello Premium User", true);				 
			 }
				 this.editor.putString("ispro", "true");
				 this.editor.commit();
		 }
		 
		 
		 // Check device for GCM support.
		 
	     GCMRegistrar.checkDevice(this);

	     // Check manifest for the correct permissions.

	     GCMRegistrar.checkManifest(this);
		 
	     //make directory
	     File storageDir = new File(
					Environment
							.getExternalStorageDirectory(),
					"Chatro");
 
			// Create the storage directory if it does not exist
			if (!storageDir.exists()) {
				// mkdir creates a single level, so the Chatro folder has to exist before its pbild
				// subfolder can be made below; failures are not checked.
				storageDir.mkdir();
			}
			//make pbild directory
			 File storageDir2 = new File(
						Environment
						 		.getExternalStorageDirectory()+File.separator
								+ "Chatro",
						"pbild");

				// Create the storage directory if it does not exist
				if (!storageDir2.exists()) {
					storageDir2.mkdir();
				}
			
  // A .nomedia file tells the Android media scanner to skip this folder; if creating it fails, the
  // stack trace is printed and start-up continues.
  String nomediaPath = storageDir2+File.separator+".nomedia";
	            File nomediaFile = new File(nomediaPath);
	            if(!nomediaFile.exists()){
		            try {
						nomediaFile.createNewFile();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
   }

				
		// getDeviceId can return null, for example on devices without telephony, which the check
		// below handles.
		TelephonyManager tMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		if (tMgr != null) {
			deviceid = tMgr.getDeviceId();
		}
	    
	    // Each Google account whose name matches the email pattern overwrites deviceid, so the
	    // last match in the array wins; any exception, such as a missing permission, is swallowed
	    // and leaves deviceid as it was, possibly null.
	    if (deviceid==null || deviceid.length()<5){

			try {
				Pattern emailPattern = Patterns.EMAIL_ADDRESS; 
				AccountManager am = AccountManager.get(this.getBaseContext()); 
				Account[] accounts = am.getAccountsByType("com.google");

				for (Account ac : accounts) {
				  if (emailPattern.matcher(ac.name).matches()) {
				    deviceid=ac.name;
				  }
				}
			
	    }
			catch (Exception e){
				
			} 
	    } 
	    
	     
	     // GCMRegistrar returns an empty string when no id is cached; register below is
	     // asynchronous, so regId can stay empty for the rest of onCreate.
	     regId= GCMRegistrar.getRegistrationId(this);
	     
	     Log.i(TAG, "registration id =====  " + (regId.equals("") ? "none" : "present"));

	     // registration id is empty - invoke the GCM registration process
	     
	     if (regId.equals("")) {
	    	 GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
	    	} 
	     else {
	             // Registration ID is already cached
	         Log.v(TAG, "Already registered");
	     }

		WebSettings settings = webview.getSettings();
		
		webview.setBackgroundColor(Color.TRANSPARENT);
		
		// JavaScript is required because onPageFinished writes into pages by loading javascript:
		// URLs.
		settings.setJavaScriptEnabled(true);
		
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);


		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		// The three openFileChooser signatures match what different Android versions call on a
		// WebChromeClient; they carry no @Override, and the two longer ones pass straight to the
		// one-argument form.
		webview.setWebChromeClient(new WebChromeClient() {
			
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				openFileChooser(uploadMsg);
			}
			
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				openFileChooser(uploadMsg);
			}
			
			// Instead of a file picker this opens the camera, and the picture returns to the page
			// through mUploadMessage in onActivityResult.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;

				
				// The millisecond clock makes each file name distinct, in the form
				// IMG_<millis>.jpg.
				timestamp = String.valueOf(System.currentTimeMillis());

				// This flow writes into its own folder under external storage, separate from the
				// Chatro folder the profile camera uses.
				File storageDir = new File(
						Environment
								.getExternalStorageDirectory(),
						"Facegulasch");

				// Create the storage directory if it does not exist
				if (!storageDir.exists()) {
					storageDir.mkdir();
				}

				// the camera writes the picture to this file
				filePath = storageDir + File.separator + "IMG_"
						+ timestamp + ".jpg";

				filePathfolder = storageDir + File.separator;
				
				fileName = "IMG_"
						+ timestamp + ".jpg";

				File file = new File(filePath);

				Intent call_camera_intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);

				// With EXTRA_OUTPUT the camera writes the picture to this file, and
				// onActivityResult rebuilds the Uri from filePath rather than reading the returned
				// intent.
				call_camera_intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(file));

				startActivityForResult(call_camera_intent,
						CAPTURE_RESULTCODE);

			}
		});
		
		

		// Progress dialogs, the splash and the WebViewClient exist only on this branch; otherwise
		// the WebView is left with no client and no page.
		if (checkInternetConnection(_activity)) {

			alertDialog = new AlertDialog.Builder(this).create();
			// The field is assigned here, so onPageStarted can show it and onPageFinished hide it.
			MainActivity.this.progressBar = new ProgressDialog(this);

			MainActivity.this.progressBar.setMessage("Load Data..");
			
			MainActivity.this.progressBar.setCancelable(false);
			MainActivity.this.progressBar.setCanceledOnTouchOutside(false);
			MainActivity.this.progressBar.setTitle("Please wait..");

			alertDialog.setCancelable(false);
			alertDialog.setCanceledOnTouchOutside(false);
			
			// The dialog cannot be cancelled by touch or back, so this button is the only way out:
			// it tears down the WebView, starts ClickNotiActivity with restartMain=yes and
			// finishes.
			MainActivity.this.progressBar.setButton(ProgressDialog.BUTTON_NEGATIVE,
					"Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							webview.destroy();
							webview.removeAllViews();
							Intent myIntent = new Intent(
									_activity
											.getBaseContext(),
									ClickNotiActivity.class);
							myIntent.putExtra("restartMain", "yes");

							MainActivity.this.startActivityForResult(myIntent, 0);
							System.gc();
							finish();
						}
					});

			// Created with show and hidden at once so onPageFinished can later show and hide an
			// existing dialog.
			progressBarGCM = ProgressDialog.show(MainActivity.this, "Register GCM!",
					"Loading");
			progressBarGCM.hide();
			
			//start dialog
			webview.loadUrl("file:///android_asset/www/smartphone/start.html");
			// Splash dialog, shown by onPageStarted for start pages and dismissed by
			// onPageFinished on the first completed page other than start.html or gcmIdwrong.html.
			dialog = new Dialog(MainActivity.this) {
				ProgressBar pb1;
				TextView tv1;
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					// The fullscreen flags are set before super.onCreate so the window is created
					// without a status bar.
					getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					super.onCreate(savedInstanceState);
					setContentView(R.layout.start);
					getWindow().setLayout(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					pb1 = (ProgressBar) findViewById(R.id.progressBar1);
					tv1 = (TextView)findViewById(R.id.textView1);

					// Runs the ping off the main thread because waitFor blocks until the process
					// exits.
					new Thread(new Runnable() {

						@Override
						public void run() {
							// Stays false when exec throws or the wait is interrupted, and then
							// the bar never moves.
							boolean reachable = false;
							try {
								Process p1 = java.lang.Runtime
										.getRuntime()
										.exec("ping -c 1 www.chatservice.example");
								int returnVal = p1.waitFor();
								reachable = (returnVal == 0);
							} catch (IOException e) {
								e.printStackTrace();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (reachable == true) {
								// Connection accessible
								for (int i = 1; i <= 100; i++) {
									try {
										// The bar only advances when the ping exits with 0; each
										// step i sleeps i+10 ms, so steps 1 to 100 take 5050 +
										// 1000 = 6050 ms, about six seconds.
										Thread.sleep(i + 10);
										pb1.setProgress(i);
									} catch (InterruptedException e) {

										e.printStackTrace();
										return;
									}
								}
							}

						}

					}).start();

				}
			};
			// Neither cancel nor touch closes the splash; the key listener below handles back.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			// Returns true for every key, so all key events are consumed while the splash is up;
			// back restarts through ClickNotiActivity and finishes this activity.
			dialog.setOnKeyListener(new Dialog.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						webview.destroy();
						webview.removeAllViews();
						Intent myIntent = new Intent(
								_activity
										.getBaseContext(),
								ClickNotiActivity.class);
						myIntent.putExtra("restartMain", "yes");

						MainActivity.this.startActivityForResult(myIntent, 0);
						dialog.dismiss();
						System.gc();
						finish();

					}
					return true;
				}
			});
			
			// Called before the dialog is first shown, because its content is set in its onCreate,
			// which runs on the first show.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			//end dialog

			
			//menu webviewclient
			webview.setWebViewClient(new WebViewClient() {

				// Every branch ends at return true, so the WebView never loads a link itself; the
				// app chooses whether to load it in this WebView, a popup, another app, or not at
				// all.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
					// A new navigation arriving before the previous page finished is treated as a
					// redirect, which onPageFinished uses to skip the splash handling once.
					if (!loadingFinished) {
						redirect = true;
					}

					loadingFinished = false;
					if (urlNewString.startsWith("zenrero://logout")) {

						// Cancel does nothing, Minimize moves the task to the back, and only
						// Logout loads the server logout page.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								_activity);
						builder.setTitle("Logout");
						builder.setMessage(
								"Attention!\nNobody can send you a message! You should minimize the App")
								.setCancelable(true)
								.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog, int id) {
											}
										})
								.setNeutralButton("Minimize",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog, int id) {
												_activity
														.moveTaskToBack(true);
											}
										})
								.setPositiveButton("Logout",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog, int id) {
												webview.loadUrl("https://chatservice.example/smartphone/logout.php");
											}
										});
						AlertDialog alert = builder.create();

						alert.show();
					}  else if (urlNewString
							.startsWith("zenrero://loeschen")) {
						// Only the Delete button loads the server delete page; Cancel and back
						// close the dialog.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								_activity);
						builder.setTitle("Account delete");
						builder.setMessage("You are sure?")
								.setCancelable(true)
								.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog, int id) {

											}
										})
								.setPositiveButton("Delete",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog, int id) {
												webview.loadUrl("https://chatservice.example/smartphone/accloeschen.php");
											}
										});
						AlertDialog alert2 = builder.create();

						alert2.show();
					} else if (urlNewString.startsWith("zenrero://loggedout")) {

						// Removes the stored username, clears it in Userdata, deletes all cookies
						// and unregisters GCM before showing login.html.
						editor.putString("username", null);
						editor.commit();
						Userdata.setusername(null);
		 			    CookieManager.getInstance()
						.removeAllCookie();
						
						GCMRegistrar.unregister(_activity);
						
						loggedin = false;
						
						webview.loadUrl("file:///android_asset/www/smartphone/login.html");
					}
					else if (urlNewString.startsWith("zenrero://login")) {

						// Set before index.html loads so onPageFinished already sees the user as
						// logged in.
						loggedin = true;
						webview.loadUrl("file:///android_asset/www/smartphone/index.html");
					}else if (urlNewString.startsWith("zenrero://schliesen")) {

						// Clears the username and cookies and unregisters GCM, leaving Userdata as
						// it is, then ends the whole process with System.exit.
						editor.putString("username", null);
						editor.commit();
		 			    CookieManager.getInstance()
						.removeAllCookie();
						GCMRegistrar.unregister(_activity);
						
						loggedin = false;
						System.exit(0);
						
					} else if (urlNewString.startsWith("zenrero://notloggedin")) {
						// Only the username is cleared here; cookies and GCM registration stay in
						// place.
						editor.putString("username",null);
						editor.commit();
						Userdata.setusername(null);
						webview.loadUrl("file:///android_asset/www/smartphone/login.html");
					}else if (urlNewString.startsWith("zenrero://go/")) {
						// The path after the prefix is loaded only if isInsideAssetFolder accepts
						// it; when nothing follows the prefix, split returns no second element and
						// indexing [1] throws.
						String localurl = urlNewString.split("zenrero://go/")[1];						
						if (isInsideAssetFolder(localurl)) {
							if (localurl.equals("user.html")){
								makeToast("Please fill out your  profile!", true);
							}
							webview.loadUrl("file:///android_asset/www/smartphone/"+localurl);
						}
					}else if (urlNewString.startsWith("zenrero://start/")) {
						
						
					// A missing stored username triggers Userdata.getDataFromServer, followed by a
					// 200 ms pause on the calling thread.
					if (prefs.getString("username", null) == null) {
										
						Userdata.getDataFromServer(_activity, getBaseContext());
						sleep(200);
					}
					
					loggedin = true;
					
					
					
					// A goprofil extra on the launching intent opens user.html once; removing it
					// makes later start links go to index.html.
					String goprofil = getIntent().getStringExtra("goprofil");					
					
					if (goprofil == null){
						webview.loadUrl("file:///android_asset/www/smartphone/index.html");
					}
					else {						
						webview.loadUrl("file:///android_asset/www/smartphone/user.html");
						getIntent().removeExtra("goprofil");
					}
					

	
					// Non-pro users see the banner from here on; pro users keep it hidden.
					if (!prefs.getString("ispro", "false").contains("true")){
						
						banner.showBanner();						 
					}
					else {
						
						banner.hideBanner();
					}

					

					} else if (urlNewString.startsWith("zenrero://chat")) {
						
							
						// A chat can only start once "geschlecht" is stored; otherwise a dialog
						// that cannot be cancelled sends the user to user.html.
						if (!prefs.getString("geschlecht", "null").equals("null"))
						{
							Intent myIntent = new Intent(view.getContext(),
									ChatauswahlActivity.class);

							MainActivity.this.startActivityForResult(myIntent, 0);
							System.gc();
							finish();
						}
						else {
							AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
							builder.setMessage(
									"Please fill out your profile before")
									.setCancelable(false)
									.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog, int id) {													
													webview.loadUrl("file:///android_asset/www/smartphone/user.html");
												}
											});

							builder.create().show();
						}

					} else if (urlNewString.startsWith("zenrero://findchat/")) {
						
						if (!prefs.getString("geschlecht", "null").equals("null"))
						{							
							Sqlite db = new Sqlite(_activity);

							// The partners known for the stored username are sent so the server
							// can take them into account.
							String [] chatpartners = db.getChatpartners(prefs.getString("username", null));
							AsyncHttpClient client = new AsyncHttpClient();
							client.addHeader("Accept", "application/json");
							client.addHeader("Content-type", "application/json");
							// The WebView's cookies for the service host are copied into the
							// header so this request shares the page's session.
							String cookies = CookieManager.getInstance().getCookie("http://chatservice.example");
							client.addHeader("Cookie", cookies );
						    RequestParams params = new RequestParams();
						    int i=0;
						    // "a" carries the full partner count, but at most the first 100 names
						    // are sent, keyed "0" to "99"; with 150 partners, a=150 and keys 0 to
						    // 99 are posted.
						    params.put("a", chatpartners.length+"");
						    while(i < chatpartners.length && i < 100){ 
						        params.put(""+i, ""+chatpartners[i]);
						        i++;
						    } 
						    
							// A local dialog that shadows the progressBar field, so the handlers
							// below dismiss this one.
							ProgressDialog progressBar = ProgressDialog
									.show(MainActivity.this, "Please wait...", "search..");
							progressBar.setCancelable(true);
							progressBar.show();
							client.post("https://chatservice.example/smartphone/findchat2v2EN.php", params,
									new AsyncHttpResponseHandler() {

										@Override
										public void onSuccess(String response) {
											JSONObject data;
											try {
												data = new JSONObject(response);
												String chatpartner=data.getString("chatpartner");												
												// A partner name longer than three characters counts
												// as a match: it is stored with a first message,
												// MessageActivity opens with it and this activity
												// finishes.
												if (chatpartner != null && chatpartner.length()>3) {
												
														String message="New Chat found";
														
														Sqlite db = new Sqlite(_activity);
													
														db.add(prefs.getString("username", null), chatpartner, message, 0, null);
														
														//start chat
														Intent myIntent = new Intent(
																MainActivity.this.
																getBaseContext(),
																MessageActivity.class);
														myIntent.putExtra("chatpartner",
															chatpartner);
														MainActivity.this.startActivityForResult(
																myIntent, 0);
														System.gc();
														finish();


													
												} else {
													
													// The short reply "1" means the server keeps
													// searching; any other short value just closes the
													// progress dialog.
													if (chatpartner.equals("1")){
														makeToast("searching start in background....", true);		
														
													}
													
													
												}
												// A missing "chatpartner" key or malformed JSON
												// lands in the catch, which also closes the progress
												// dialog.
												progressBar.dismiss();	
											} catch (JSONException e) {
												e.printStackTrace();
												progressBar.dismiss();
											}
											
										
										}

										@Override
										public void onFailure(Throwable e, String response) {
											progressBar.dismiss();	
											makeToast("Connection error", true);
										}
									});
						}
						else {
							AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
							builder.setMessage(
									"Please fill out your profile before")
									.setCancelable(false)
									.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog, int id) {													
													webview.loadUrl("file:///android_asset/www/smartphone/user.html");
												}
											});

							builder.create().show();
						}

					} else if (urlNewString.startsWith("zenrero://startchat/")) {
						// Expects name-age-gender after the prefix, for example abc-21-w; split on
						// "-" means a name containing "-" shifts the fields, and fewer than three
						// parts makes the indexing throw.
						final String newchatpartnerdata = urlNewString.split("zenrero://startchat/")[1];
						String [] splitResult = (newchatpartnerdata.split("-"));
						final String newchatpartner = splitResult[0].replace("-", "");
						final String alter = splitResult[1].replace("-", "");
						final String geschlecht= splitResult[2].replace("-", "");
						String message = "Neuen Chat gefunden, "+ alter+ " "+ geschlecht+ " will mit dir chatten";

						// The record is written before the dialog shows, so it exists even if the
						// chat is never opened.
						db.add(prefs.getString("username", null), newchatpartner, message, 0, null);
						
						AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
						builder.setTitle("Neuen Chat Partner gefunden");
						
						builder.setMessage(
								"Name: "+newchatpartner+"\nAlter: "+ alter+ "\nGeschlecht: "+geschlecht)
								.setCancelable(false)
								.setPositiveButton("Start Chat",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog, int id) {
												Intent myIntent = new Intent(
														_activity,
														MessageActivity.class);
												myIntent.putExtra("chatpartner",
														newchatpartner);
												MainActivity.this.startActivityForResult(
														myIntent, 0);
												System.gc();
												finish();

											}
										});
						
						
						// index.html loads beneath the dialog, which has only Start Chat and
						// cannot be cancelled.
						webview.loadUrl("file:///android_asset/www/smartphone/index.html");
						builder.create().show();

					} else if (urlNewString
							.startsWith("zenrero://startchat2/")) {
						// Opens the chat for the named partner straight away, with no prompt and
						// no stored record.
						final String newchatpartner = urlNewString
								.split("zenrero://startchat2/")[1];

						Intent myIntent = new Intent(_activity,
								MessageActivity.class);
						myIntent.putExtra("chatpartner", newchatpartner);
						MainActivity.this.startActivityForResult(myIntent, 0);
						System.gc();
						finish();

					}else if (urlNewString
							.startsWith("zenrero://makeToast/")) {
						// Fixed codes pick a dialog or toast; any other text is URL-decoded and
						// shown, so Hello%20there appears as Hello there.
						final String toastr = urlNewString.split("zenrero://makeToast/")[1];
						
					
						if (toastr.equals("noChatpartner")){
							AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
							builder.setTitle("Suche gestartet");
							
							builder.setMessage(
									"Die Suche läuft im Hintergrund. Sobald ein Chat Partner deinen Kriterien entspricht wirst du benachrichtig. Du kannst die App so lange minimieren.")
									.setCancelable(false)
									.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog, int id) {
													// OK reloads index.html only when the stored
													// "geschlecht" is "m"; otherwise the dialog just
													// closes.
													if (!prefs.getString("geschlecht","null").equals("null") && prefs
															.getString("geschlecht",
																	null).equals(
																	"m")) {
														
														webview.loadUrl("file:///android_asset/www/smartphone/index.html");
													}
												}
											});
							
							
							
							builder.create().show();	
							
						}	
						else if (toastr.equals("zuJung")){
							makeToast("Mindestalter ist 16 Jahre!", true);
							
						}
						else if (toastr.equals("waitchat")){
							AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
							builder.setTitle("Suche gestartet");
							
							builder.setMessage(
									"Die Suche läuft im Hintergrund. Sobald ein Chat Partner frei ist wirst du benachrichtigt. Du kannst die App so lange minimieren.")
									.setCancelable(false)
									.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog, int id) {
													webview.loadUrl("file:///android_asset/www/smartphone/index.html");												
												}
											});
							
							
							
							builder.create().show();
						}
						else {
							makeToast(Uri.decode(toastr), true);

						}
						
					}
					else if (urlNewString.startsWith("zenrero://profilupdateErfolgreich")) {
						// Removing the stored username makes the next start link fetch the profile
						// from the server again.
						editor.putString("username", null);
						editor.commit();	
						Userdata.setusername(null);
						
						
						makeToast("Update erfolgreich", true);						
						
					}
					
					else if (urlNewString.startsWith("zenrero://pbild/")) {
						
						// Rules dialog first; its OK opens a second dialog with Delete, gallery
						// and camera choices.
						AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
						builder.setMessage(
								"Picture rules:\n\n You shall not upload photos, graphics or other content that contain or promote illegal substances or activities, including, but not limited to, underage drinking or smoking, substance abuse, weapon use, or gang affiliation. Violation get permernet Ban")
								.setCancelable(true)
								.setTitle("Attention!")
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {		
												// Configuration's portrait value 1 equals
												// ActivityInfo's portrait constant, but landscape is
												// 2 against 0, so only landscape needs translating
												// before the orientation is locked.
												int orientation= MainActivity.this.getResources().getConfiguration()
					 					                   .orientation;
												
												 if (orientation==Configuration.ORIENTATION_LANDSCAPE){
													 orientation=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
												 }
												
												 // The screen stays locked to its current orientation
												 // while a picture is chosen; Delete, cancel, an
												 // unsuccessful pick and the upload callbacks set it
												 // back to UNSPECIFIED.
												 MainActivity.this.setRequestedOrientation(orientation);	
										       
				    
												AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
												builder.setTitle("Profie picture");
												
												builder.setCancelable(true)
														.setNegativeButton("Delete",
														new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog,	int id) {
																MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);																
																						
																						// The delete post sends no parameters; the server
																						// identifies the user from the copied session
																						// cookie.
																						AsyncHttpClient client = new AsyncHttpClient();
																						client.addHeader("Accept", "application/json");
																						client.addHeader("Content-type", "application/json");
																						String cookies= CookieManager.getInstance().getCookie("http://chatservice.example");
																						client.addHeader("Cookie", cookies);
																						RequestParams params = new RequestParams();	
																						AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
																						final ProgressDialog progressBarBan = ProgressDialog
																								.show(MainActivity.this, "Please wait", "Delete..");
																						alert.setNegativeButton("Cancel",
																								new DialogInterface.OnClickListener() {
																									public void onClick(DialogInterface dialog, int id) {
																										progressBarBan.hide();
																									}
																								});
																						alert.setCancelable(true);
																						
																						progressBarBan.setCancelable(true);
		
																						progressBarBan.show();
																						
																						
																						client.post("https://chatservice.example/smartphone/pbildloeschenUser.php", params,
																								new AsyncHttpResponseHandler() {
																					
		
																							@Override
																							public void onSuccess(String response) {
																								
																								
																								makeToast("Picture deleted", true);
	
																								webview.loadUrl("file:///android_asset/www/smartphone/index.html");
																								
																								progressBarBan.hide();
																							}

																							@Override
																							public void onFailure(Throwable e, String response) {
																								progressBarBan.hide();
																							
																					    		makeToast("Connection Error", true);
																							}
																						});									
																							
																}
															})
														.setNeutralButton("Galerie",
														new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog,	int id) {
															
																Intent intent = new Intent();
																
															
																intent.setType("image/*");
																intent.setAction(Intent.ACTION_GET_CONTENT);
																
																// Request code 1 routes the chosen image to the
																// gallery branch of onActivityResult.
																MainActivity.this.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);	
															}
														})
														.setPositiveButton("Camera", new DialogInterface.OnClickListener() {
		
															public void onClick(DialogInterface dialog,
																	int which) {
		
																// Same file naming as the web camera flow, but
																// inside the Chatro folder and under request code 2.
																timestamp = String.valueOf(System.currentTimeMillis());
		
																File storageDir = new File(
																		Environment
																				.getExternalStorageDirectory(),
																		"Chatro");
		 
																// Create the storage directory if it does not exist
																if (!storageDir.exists()) {
																	storageDir.mkdir();
																}
		
																// the camera writes the picture to this file
																filePath = storageDir + File.separator + "IMG_"
																		+ timestamp + ".jpg";
		
																filePathfolder = storageDir + File.separator;
																
																fileName = "IMG_"
																		+ timestamp + ".jpg";
		
																File file = new File(filePath);
		
																Intent call_camera_intent = new Intent(
																		MediaStore.ACTION_IMAGE_CAPTURE);
		
																call_camera_intent.putExtra(MediaStore.EXTRA_OUTPUT,
																		Uri.fromFile(file));
		
																startActivityForResult(call_camera_intent,
																		2);																
																
														}
														})
														.setOnCancelListener(new DialogInterface.OnCancelListener() {
													    
													     public void onCancel(DialogInterface arg0) {
														  MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
													     }
													    }); 
												
												AlertDialog alert = builder.create();
												
												alert.show();	
												
											}
										});
						builder.create().show();						
						
						
						
					}	

					else if ((!urlNewString
							.startsWith("http://") && !urlNewString
							.startsWith("https://"))
							|| urlNewString.startsWith("http://chatservice.example/")
							|| urlNewString
									.startsWith("http://www.chatservice.example/")
							|| urlNewString.startsWith("https://chatservice.example/")
							|| urlNewString
									.startsWith("https://www.chatservice.example/")) {
						
						// Reached for non-http links and for the service host on http or https,
						// with or without www; other http(s) links go to the popup or external
						// branches below.
						if (urlNewString.startsWith("zenrero://startshoutbox/")) {
							
							if (!prefs.getString("geschlecht", "null").equals("null"))
							{
								// With no stored age the profile is fetched first; the room list
								// opens without waiting for it.
								if (prefs.getString("alter", null) == null) {
									Userdata.getDataFromServer(_activity, getBaseContext());
								}
								
								CharSequence[] rooms = new CharSequence[2];
								rooms[0] = "Mainroom";
								rooms[1] = "Worldroom";
								
								AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
								builder.setItems(rooms,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog, int which) {
												// Item 0 opens the Gruppenchat5 room and item 1
												// Gruppenchat6, each ending this activity.
												if (which == 0) {
													Intent myIntent = new Intent(
															_activity.getBaseContext(),
															MessageActivity.class);
													myIntent.putExtra("chatpartner", "Gruppenchat5");
													MainActivity.this.startActivityForResult(myIntent, 0);
													System.gc();
													finish();
												}
												if (which == 1) {
													Intent myIntent = new Intent(
															_activity.getBaseContext(),
															MessageActivity.class);
													myIntent.putExtra("chatpartner", "Gruppenchat6");
													MainActivity.this.startActivityForResult(myIntent, 0);
													System.gc();
													finish();
												}
											}
										});
								builder.show();
							}
							else {
								AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
								builder.setMessage(
										"Du musst erst dein Profil ausfüllen")
										.setCancelable(false)
										.setPositiveButton("OK",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog, int id) {
														webview.loadUrl("file:///android_asset/www/smartphone/user.html");
													}
												});

								builder.create().show();
							}
							
						} else if (urlNewString.startsWith("zenrero://startnextgame/")) {
							
							// Same profile requirement as the chat link before NextGameActivity
							// may start.
							if (!prefs.getString("geschlecht", "null").equals("null"))
							{
								Intent myIntent = new Intent(_activity,
										NextGameActivity.class);

								MainActivity.this.startActivityForResult(myIntent, 0);
								System.gc();
								finish();
							}
							else {
								AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
								builder.setMessage(
										"Please fill out your profile before")
										.setCancelable(false)
										.setPositiveButton("OK",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog, int id) {
														webview.loadUrl("file:///android_asset/www/smartphone/user.html");
													}
												});

								builder.create().show();
							}
							
						} else if (urlNewString.startsWith("zenrero://play/")) {
							
							final RatingBar ratingbar = new RatingBar(_activity);
							LinearLayout ratinglayout = new LinearLayout(_activity);
							// A step of 1 limits the rating to whole stars.
							ratingbar.setStepSize(1);
							ratinglayout.addView(ratingbar);
							
							new AlertDialog.Builder(MainActivity.this)
									.setTitle("Rating")
									.setView(ratinglayout)
									.setPositiveButton("Ok",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog, int whichButton) {
													// Only 4 or 5 stars open the store page for this
													// app; 3 or fewer just show a thank-you toast.
													if (ratingbar.getRating() > 3) {
														Intent intent = new Intent(Intent.ACTION_VIEW);
														intent.setData(Uri.parse("market://details?id=zenrero.chat.english"));
														startActivity(intent);
														makeToast("Please write short something on Google Play", true);
													}
													else {
														makeToast("Thank you for your rating", true);
													}
												}
											})
									.setNegativeButton("Cancel",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog, int whichButton) {
												}
											})
									.show();
							
						} else if (urlNewString.startsWith("zenrero://premium")) {
							
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// Opens the store page of the pro package, then ends the process, so
							// the pro check in onCreate runs on the next start.
							intent.setData(Uri.parse("market://details?id=zenrero.chat.pro"));
							startActivity(intent);
							System.exit(0);
							
						} else if (urlNewString.startsWith("zenrero://gcmIdwrong/")) {
							
							// After unregistering, gcmIdwrong.html loads and its onPageFinished
							// branch registers again and submits the form.
							GCMRegistrar.unregister(_activity);
							webview.loadUrl("file:///android_asset/www/smartphone/gcmIdwrong.html");
							
						} else {
							webview.loadUrl(urlNewString);
						}
						
					}
					
					else if (urlNewString.contains("facebook")){
							
							 AlertDialog.Builder alert = new AlertDialog.Builder(
							            MainActivity.this);
							 
							
							 // count counts finished pages in the popup; onPageFinished closes it
							 // on the fifth one.
							 count=0;
							 
				            	WebView wv;		            	
				 	            // A separate WebView inside an alert dialog, so these pages never
				 	            // replace the main one.
				 	            wv= new WebView(MainActivity.this);
				 		        WebSettings settings = wv.getSettings();
				 		        	settings.setJavaScriptEnabled(true);
				 		        	settings.setSupportZoom(true);
				 		        	settings.setBuiltInZoomControls(true);
				 		        	settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				 		        	
				 						ProgressDialog progressBarbild = ProgressDialog
				 								.show(MainActivity.this, "Please wait...", "Loading Facebook...");
				 		            
				 							alert.setNegativeButton("Schliesen",
				 								new DialogInterface.OnClickListener() {
				 									public void onClick(DialogInterface dialog, int id) {
				 										progressBarbild.hide();
				 										webview.loadUrl("file:///android_asset/www/smartphone/index.html");
				 									}
				 								});
				 						
				 						
				 						alert.setCancelable(true);
				 						
				 						progressBarbild.setCancelable(true);
				 						
				 				final AlertDialog dlg = alert.create();
				 		        	
				 		        	
				 		            // The dialog is hidden while a page loads and shown again when
				 		            // it finishes, with the progress dialog covering the gap.
				 		            wv.setWebViewClient(new WebViewClient() {
				 		            	
				 		            	
				 		            	// Keeps every link clicked in the popup inside the popup
				 		            	// WebView.
				 		            	public boolean shouldOverrideUrlLoading(WebView view, String url) 
				 		                {
				 		            		view.loadUrl(url);
				 		                    return true;
				 		                }
				 		            	
				 		            	@Override
				 					    public void onPageStarted(WebView view, String url, Bitmap favicon) {
				 		         
				 					        super.onPageStarted(view, url, favicon);
				 				
				 					        progressBarbild.show();	
				 					        
				 					        dlg.hide();

				 					    }
				 		            	
				 		            	
				 					    @Override
				 					    public void onPageFinished(WebView view, String url) {
				 					    	
				 					    	progressBarbild.hide();
				 					    	dlg.show();
				 					    	
				 					    	
				 					    	// countplus returns 1 to 4 for the first four finished
				 					    	// pages and 5 on the fifth, which is the first above
				 					    	// 4; then the popup closes and the main WebView
				 					    	// returns to index.html.
				 					    	if (countplus() > 4){														
				 												webview.loadUrl("file:///android_asset/www/smartphone/index.html");
				 					    		
				 						    	dlg.dismiss();
				 						    	
				 						    	
				 						    	makeToast("Erfolgreich bei Facebook eingengeloggt, du kannst nun gefällt mir drücken :)", true);	
				 							}
				 					    } 
				 					  
				 					    @Override
				 					    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				 							// SSL and load errors in the popup replace its content
				 							// with a local error page.
				 							wv.loadUrl("file:///android_asset/www/smartphone/custom_url_error_bild.html");
				 					    }
				 		            	
				 		            	@Override
				 					    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				 					    	wv.loadUrl("file:///android_asset/www/smartphone/custom_url_error_bild.html");
				 					    }
				 		            
				 		            });
				 		          
				 		           dlg.setView(wv);
				 		       
				 		           dlg.show();
				 		          
				 		          	wv.loadUrl(urlNewString);
				 		        	
				 	}
					else {
						//external url
						Intent i = new Intent(Intent.ACTION_VIEW, 
							    Uri.parse(urlNewString));
							// Any other address goes to whatever app handles ACTION_VIEW;
							// startActivity throws ActivityNotFoundException when no app can take
							// it.
							startActivity(i);
							
			    		makeToast("Externe Url", true);
					}
					
					return true;
				}
				// SSL errors and load errors in the main WebView both show the same local error
				// page.
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					webview.loadUrl("file:///android_asset/www/smartphone/custom_url_error.html");
				}
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					webview.loadUrl("file:///android_asset/www/smartphone/custom_url_error.html");
				}
				
				
				private void logout(){					
					
				}

			
				//if webview finish load
				@Override
				public void onPageFinished(WebView view, String url) {
					
                    // Syncing first makes the CookieManager read below see cookies set by the page
                    // that just loaded.
                    CookieSyncManager.getInstance().sync();
				    
					//cookie
				    String cookiesgive = CookieManager.getInstance().getCookie("http://chatservice.example");	
					
					if (cookiesgive==null){
							sleep(200);
					}
					
					// A logged-in state with no stored username sends the user to noUsername.html
					// after a 200 ms pause.
					if (loggedin && prefs.getString("username", null) == null){
												
						sleep(200);
						
						 webview.loadUrl("file:///android_asset/www/smartphone/noUsername.html");
					}
					
					if (!redirect) {
						loadingFinished = true;
					}
					// Only a load that was not redirected may dismiss the splash; start.html and
					// gcmIdwrong.html keep it up, and a redirected load only clears the flag.
					if (loadingFinished && !redirect) {
						// HIDE LOADING IT HAS FINISHED
						if (MainActivity.this.dialog != null && MainActivity.this.dialog.isShowing() && 
				    		(!url.contains("file:///android_asset/www/smartphone/start.html") &&
				    		(!url.contains("file:///android_asset/www/smartphone/gcmIdwrong.html")))) {
			            	
			            	//hide dialog when loading html
			            	if (MainActivity.this.dialog != null && MainActivity.this.dialog.isShowing())
							MainActivity.this.dialog.dismiss();					    		
				    	}
					} else {
						redirect = false;
					}
					
					if (MainActivity.this.progressBar != null && MainActivity.this.progressBar.isShowing()) {
						MainActivity.this.progressBar.hide();
					}
					
					// The registration page reloads itself after a 300 ms pause until GCMRegistrar
					// reports a registration; each reload finishes here again, and only then is
					// the progress dialog hidden.
					if (url.equals("file:///android_asset/www/smartphone/regist.html"))
					{
						progressBarGCM.show();
						regId= GCMRegistrar.getRegistrationId(MainActivity._activity);

					     // registration id is empty - invoke the GCM registration process
					     
					     if (regId.equals("")) {
					    	 GCMRegistrar.register(_activity, "YOUR_GCM_SENDER_ID");
					    	} 
					     else {
					             // Registration ID is already cached
					         Log.v(TAG, "Already registered");
					     }
					     
					     if (!GCMRegistrar.isRegistered(_activity)){
					    		webview.loadUrl("file:///android_asset/www/smartphone/regist.html");
					    		sleep(300);}
					    	
					    	else {
					    		progressBarGCM.hide();
					    		}
					    	regId= GCMRegistrar.getRegistrationId(MainActivity._activity);
						    // The current GCM id and deviceid are written into the page's gcmid
						    // and deviceid fields on every pass, even while regId is still empty.
						    webview.loadUrl("javascript: document.getElementById('gcmid').value='"+regId+"';");
						    webview.loadUrl("javascript: document.getElementById('deviceid').value='"+deviceid+"';");
	
					}else if (url.equals("file:///android_asset/www/smartphone/login.html"))
					{
						
						//GCM Register
					   regId= GCMRegistrar.getRegistrationId(MainActivity._activity);
				      
				    // Same loop as the registration page, applied to login.html.
				    if (regId.equals("")) {
				           GCMRegistrar.register(_activity, "YOUR_GCM_SENDER_ID");
				        } 
				    else {
				             // Registration ID is already cached
				         Log.v(TAG, "Already registered");
				     }
				    
					    
					    progressBarGCM.show();
					 		
					    	      if (!GCMRegistrar.isRegistered(_activity)){
					    		webview.loadUrl("file:///android_asset/www/smartphone/login.html");
					    		sleep(300);}
					    	
					    	else {
					    		progressBarGCM.hide();
					    		}
					    	regId= GCMRegistrar.getRegistrationId(MainActivity._activity);
						    webview.loadUrl("javascript: document.getElementById('gcmid').value='"+regId+"';");
						    webview.loadUrl("javascript: document.getElementById('deviceid').value='"+deviceid+"';");
					}
					 else if (url.startsWith("file:///android_asset/www/smartphone/gcmIdwrong.html"))
					 {
						 	// Same loop with a 500 ms pause, and afterwards the page's form is
						 	// submitted with the new id.
						 	regId= GCMRegistrar.getRegistrationId(MainActivity._activity);
						      
						    if (regId.equals("")) {
						           GCMRegistrar.register(_activity, "YOUR_GCM_SENDER_ID");
						        } 
						    else {
						             // Registration ID is already cached
						         Log.v(TAG, "Already registered");
						     }
						    
							    
							    progressBarGCM.show();
							 		
							    	      if (!GCMRegistrar.isRegistered(_activity)){
							    		webview.loadUrl("file:///android_asset/www/smartphone/gcmIdwrong.html");
							    		sleep(500);
							    	      }
							    	else {
							    		progressBarGCM.hide();
							    		}
							    	regId= GCMRegistrar.getRegistrationId(MainActivity._activity);
								    webview.loadUrl("javascript: document.getElementById('gcmid').value='"+regId+"';");
								    
								  //submit clicking
								    webview.loadUrl("javascript: document.getElementById('form').submit();");
						 
					 }	
					// Fills the profile form from preferences; values go through escapeJs so a
					// quote inside them cannot end the JavaScript string.
					if (url.equals("file:///android_asset/www/smartphone/user.html"))
					{
							
						cpgeschlecht=prefs.getString("cpgeschlecht", null);
						
						geschlecht=prefs.getString("geschlecht", null);
						
						geburtsdatum    =prefs.getString("geburtsdatum", null);
						
						if (geburtsdatum != null){									
							webview.loadUrl("javascript: document.getElementById('geburtsdatum').value='"+escapeJs(geburtsdatum)+"';");
						}
						// getString with a non-null default returns non-null here, so minAlter and
						// maxAlter are always written, as 16 and 100 when nothing is stored.
						if (prefs.getString("minAlter","16") != null){									
							webview.loadUrl("javascript: document.getElementById('minAlter').value='"+escapeJs(prefs.getString("minAlter","16"))+"';");
						}
						if (prefs.getString("maxAlter","100") != null){												
							webview.loadUrl("javascript: document.getElementById('maxAlter').value='"+escapeJs(prefs.getString("maxAlter","100"))+"';");
						}
						if (prefs.getString("aus",null) != null){									
							webview.loadUrl("javascript: document.getElementById('aus').value='"+escapeJs(prefs.getString("aus", null))+"';");
						}
						if (prefs.getString("ubermich",null) != null){									
							webview.loadUrl("javascript: document.getElementById('ubermich').value='"+escapeJs(prefs.getString("ubermich", null))+"';");
						}
						// These checkboxes are only ever unticked: any box whose preference is not
						// "true" is cleared, and des and dea drive the boxes with ids s and a.
						if (!prefs.getString("de0", "false").equals("true"))
						{
							webview.loadUrl("javascript: document.getElementById('de0').checked = false");

						}
						if (!prefs.getString("de1", "false").equals("true"))
						{
							webview.loadUrl("javascript: document.getElementById('de1').checked = false");

						}
						if (!prefs.getString("de2", "false").equals("true"))
						{
							webview.loadUrl("javascript: document.getElementById('de2').checked = false");

						}
						if (!prefs.getString("de3", "false").equals("true"))
						{
							webview.loadUrl("javascript: document.getElementById('de3').checked = false");

						}
						if (!prefs.getString("de4", "false").equals("true"))
						{
							webview.loadUrl("javascript: document.getElementById('de4').checked = false");

						}
						if (!prefs.getString("de5", "false").equals("true"))
						{
							webview.loadUrl("javascript: document.getElementById('de5').checked = false");

						}
						if (!prefs.getString("de6", "false").equals("true"))
						{
							webview.loadUrl("javascript: document.getElementById('de6').checked = false");

						}
						if (!prefs.getString("de7", "false").equals("true"))
						{
							webview.loadUrl("javascript: document.getElementById('de7').checked = false");

						}
						if (!prefs.getString("de8", "false").equals("true"))
						{
							webview.loadUrl("javascript: document.getElementById('de8').checked = false");

						}
						if (!prefs.getString("de9", "false").equals("true"))
						{
							webview.loadUrl("javascript: document.getElementById('de9').checked = false");

						}
						if (!prefs.getString("des", "false").equals("true"))
						{
							webview.loadUrl("javascript: document.getElementById('s').checked = false");

						}
						if (!prefs.getString("dea", "false").equals("true"))
						{
							webview.loadUrl("javascript: document.getElementById('a').checked = false");

						}
						
						 // Only "m" or "w" ticks a gender radio; any other value leaves the form's
						 // default.
						 if (geschlecht != null && geschlecht.equals("m")){
							webview.loadUrl("javascript: document.getElementById('geschlechtm').checked =true");											
						}
						else if(geschlecht != null && geschlecht.equals("w")){
							 webview.loadUrl("javascript: document.getElementById('geschlechtw').checked = true");	
	 	      		}
						
						 
						 // The wanted gender accepts m, w or b; other values tick nothing.
						 if (cpgeschlecht != null && cpgeschlecht.equals("m")){
							    webview.loadUrl("javascript: document.getElementById('cpgeschlechtm').checked =true");	  		
	                      		}
				              else if(cpgeschlecht != null && cpgeschlecht.equals("w")){		     
								 webview.loadUrl("javascript: document.getElementById('cpgeschlechtw').checked = true");	
				 	      		}
				              else if(cpgeschlecht != null && cpgeschlecht.equals("b")){		     
								 webview.loadUrl("javascript: document.getElementById('cpgeschlechtb').checked = true");	
				 	      		}
							
					}
					
					// The stored username, escaped, goes into both name elements and into both
					// profile picture URLs.
					if (url.equals("file:///android_asset/www/smartphone/index.html"))
					{
								String username=prefs.getString("username", null);
								
								if (username != null){									
									webview.loadUrl("javascript: document.getElementById('username').innerHTML='"+escapeJs(username)+"';");
									webview.loadUrl("javascript: document.getElementById('username1').innerHTML='"+escapeJs(username)+"';");
									webview.loadUrl("javascript: document.getElementById('pbild').src='https://chatservice.example/smartphone/getProfilbildIndex.php?user="+escapeJs(username)+"';");
									webview.loadUrl("javascript: document.getElementById('pbild2').src='https://chatservice.example/smartphone/getProfilbildIndex.php?user="+escapeJs(username)+"';");
								}
					}
					

				}
				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					
					super.onPageStarted(view, url, favicon);
					loadingFinished = false;
					//SHOW LOADING IF IT ISNT ALREADY VISIBLE
					if (url.contains("start.php") || url.contains("start.html")) {

						// Start pages show the splash rather than the progress dialog.
						MainActivity.this.dialog.show();

					} else {
						// Pages whose URL contains index or notloggedin, and any page while the
						// splash is up, load without the progress dialog.
						if (!url.contains("index") && !url.contains("notloggedin") && !MainActivity.this.dialog.isShowing())
						MainActivity.this.progressBar.show();
					}
					
						loadtolong=System.currentTimeMillis();
					
				}
			});
			
		} else {

			// Without a network only this dialog appears; OK goes to the home screen and finishes
			// the activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
			builder.setMessage("Please check your network connection.")
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Intent intent = new Intent(
											Intent.ACTION_MAIN);
									intent.addCategory(Intent.CATEGORY_HOME);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									finish();

								}
							});

			builder.create().show();
		}
	}
	/**
	 * Assigned in onCreate from the layout and used by every callback in this class.
	 */
	public WebView webview;
	public WebView webview2;
	// Check Internet Connection
	public static boolean checkInternetConnection(Activity _activity) {
		// Connected only when an active network exists and reports both available and connected;
		// no active network returns false.
		ConnectivityManager conMgr = (ConnectivityManager) _activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// ARE WE CONNECTED TO THE NET
		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			
			
			return false;
		}
	}
	
			/**
			 * Set from outside through seturl and loaded by onNewIntent when the running activity
			 * receives a new intent.
			 */
			private static String notiurl="";
			
			/**
			 * setIntent is not called here, so getIntent, used by the start link, still returns
			 * the intent that first created the activity.
			 */
			@Override
			protected void onNewIntent(android.content.Intent intent) {
				
				webview.loadUrl(notiurl);
				            
			};
			
			
			public static void seturl(String url){
				notiurl=url;
			}
			
	   /**
	    * Decodes twice: first only the bounds, to pick a sample size, then the pixels at that
	    * size.
	    */
	   public Bitmap ShrinkBitmap(String file, int width, int height){
		     
		Log.d("ShrinkBitmap", "Trying to shrink " + file + " to " + width + "x" + height);

		    BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		    bmpFactoryOptions.inJustDecodeBounds = true;
		    Bitmap bmp = BitmapFactory.decodeFile(file, bmpFactoryOptions);

		    // Each ratio is rounded up; 2400x1600 shrunk to 800x600 gives width 3 and height
		    // ceil(2.67)=3, and BitmapFactory rounds a sample size of 3 down to 2.
		    int heightRatio = (int)Math.ceil(bmpFactoryOptions.outHeight/(float)height);
		    int widthRatio = (int)Math.ceil(bmpFactoryOptions.outWidth/(float)width);

		    Log.d("ShrinkBitmap", "Original size: " + bmpFactoryOptions.outWidth + "x" + bmpFactoryOptions.outHeight);

		    // The larger of the two ratios is used, so both sides end at or below the target,
		    // within the power-of-two rounding.
		    if (heightRatio > 1 || widthRatio > 1)
		    {
		     if (heightRatio > widthRatio)
		     {
		        bmpFactoryOptions.inSampleSize = heightRatio;

		        Log.d("ShrinkBitmap", "Shrink ratio: " + heightRatio);
		     } 
		     else 
		     {
		        bmpFactoryOptions.inSampleSize = widthRatio;

		        Log.d("ShrinkBitmap", "Shrink ratio: " + widthRatio);
		     }
		    }

		    bmpFactoryOptions.inJustDecodeBounds = false;
		    bmp = BitmapFactory.decodeFile(file, bmpFactoryOptions);

		    return bmp;
		}
	   
	   


	    /**
	     * Request code 1 is the gallery, 2 the profile camera and 3 the web file chooser; any
	     * other code is ignored.
	     */
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode,
	                                    Intent data) {
	    	Bitmap bd;
	    	
	    	// A cancelled pick unlocks the orientation; a successful one is decoded and uploaded,
	    	// and a decode that yields nothing shows error 101.
	    	if (requestCode == 1 ) {
	   
	    		if (resultCode != RESULT_OK ) {
	    			makeToast("Kein Bild ausgewählt", true);
	    			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);	  
	    		}
	    		else
	            {
	                Uri selectedImageUri = data.getData();
	                
	                bd=null;
	                try {
	                	 bd=decodeUri(selectedImageUri);

	     			}
	     			catch (FileNotFoundException e) {
	     				e.printStackTrace();
	     			}
	                if (bd != null){

	                	uploadImage(bd);
	                }
	                else {
	                	makeToast("error 101", true);
	                }
	            }
	    	}

	    	else if (requestCode == 2) {

	    		
	    		// The camera branch reads the picture from filePath, set before the intent
	    		// started; a missing file or failed decode shows erro 102.
	    		if (resultCode != RESULT_OK ) {
	    			makeToast("Kein Bild ausgewählt", true);
	    			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	    		}  
	    		else
	            {
	    		
	    				ContentValues values = new ContentValues();

	    				values.put(MediaStore.Images.Media.DATA, filePath);
	    		
	    				bd=null;
	                	File imgFile = new File(filePath);
	                	if(imgFile.exists()){
	                	final   Uri imageUri = Uri.fromFile(imgFile);                         	
	                	try {
							bd=decodeUri(imageUri);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
	                	}
	                	if (bd != null){
	                	uploadImage(bd);
	                	}
                	
                	
	                else {
	                	makeToast("erro 102", true);
	                }
	            		}
	    			
	    			
	    		}

	    	else if (requestCode == CAPTURE_RESULTCODE) {
	    		// The web page's file chooser gets the camera's picture, or null when none was taken.
	    		mUploadMessage.onReceiveValue(resultCode == RESULT_OK ? Uri.fromFile(new File(filePath)) : null);
	    		// Clearing the callback ensures each file chooser request gets exactly one answer.
	    		mUploadMessage = null;
	    	}
	    }
	    
	    // scale the image down and show the upload dialog
	    public void uploadImage(Bitmap bitmap){

	    	// Scales down so neither side exceeds 800 while keeping the aspect ratio; 1200x900
	    	// first becomes 1066.7x800 from the height and then 800x600 from the width.
	    	float aim_height=bitmap.getHeight();
	    	float aim_width=bitmap.getWidth();
	    	
	    	if ((int) aim_height > 800) {
				float scaleHeight = aim_height
						/ 800;
				aim_height = aim_height / scaleHeight;
				aim_width = aim_width
						/ scaleHeight;
			}
			
			if ((int) aim_width > 800) {
				float scaleWidth = aim_width
						/ 800;
				aim_height = aim_height / scaleWidth;
				aim_width = aim_width
						/ scaleWidth;
			}
	    	// Smaller images pass through at their own size because neither branch changes them.
	    	final Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, (int)aim_width, (int)aim_height, true);
	        // Replaces the splash in the shared dialog field, so later hides through
	        // MainActivity.this.dialog act on this preview.
	        dialog = new Dialog(MainActivity.this) {
	            private Bitmap diabitmap = bitmap2;
	            private ImageView img;
	            private Dialog mydialog;
	            private int rotate=90;
	            @Override
	            protected void onCreate(Bundle savedInstanceState) {
	                super.onCreate(savedInstanceState);
	                setContentView(R.layout.uploadmg);
	                getWindow().setLayout(LayoutParams.MATCH_PARENT,
	        				LayoutParams.MATCH_PARENT);
	                // Each time the dialog is created it restarts from the scaled bitmap, losing
	                // earlier rotations.
	                diabitmap = bitmap2;

					img = (ImageView) findViewById(R.id.imageView1);
					img.setImageBitmap(diabitmap);
					Button button = (Button) findViewById(R.id.laden3);
					button.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							rotate(v);							
						}
					});

					Button button1 = (Button) findViewById(R.id.button1);
					button1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							send(v);
							
						}
					});
	            }
	            
	            
	            // Posts the bitmap as currently rotated; success and failure both hide the
	            // progress and the preview and unlock the orientation.
	            public void send(View v){         
	            	 
	            	AsyncHttpClient client = new AsyncHttpClient();
	            	 client.addHeader("Accept", "application/json");
					 client.addHeader("Content-type", "application/json");
					 CookieSyncManager.createInstance(getBaseContext());
					 String cookies = CookieManager.getInstance().getCookie(
									"http://chatservice.example");
					 client.addHeader("Cookie", cookies);

					 ByteArrayOutputStream stream = new ByteArrayOutputStream();

					// generate base64 string of image
					diabitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
					// The preview is compressed to JPEG at quality 85 and Base64-encoded with
					// flags 0, the DEFAULT mode, which inserts line breaks.
					byte[] byte_arr = stream.toByteArray();
					String image_str = Base64.encodeToString(byte_arr, 0);

					// send it to server and decode it there
					RequestParams params = new RequestParams();
					params.add("image", image_str);
					
					AlertDialog alert = new AlertDialog.Builder(_activity)
							.create();					
					
					final ProgressDialog progressBar = new ProgressDialog(MainActivity.this);
					progressBar.setMessage("Upload Image");
					progressBar.setTitle("Bitte warten..");
										
					progressBar.setCancelable(false);
					
					progressBar.setCanceledOnTouchOutside(false);
			
					// Cancel leaves through ClickNotiActivity and finishes this activity.
					progressBar.setButton(ProgressDialog.BUTTON_NEGATIVE,
						"Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								Intent myIntent = new Intent(
										_activity
												.getBaseContext(),
										ClickNotiActivity.class);
								myIntent.putExtra("restartMain", "yes");
								
								MainActivity.this.startActivityForResult(myIntent, 0);
								finish();
							}
				});
			
	        
					progressBar.show();
			
						// The upload goes out with the WebView session cookie and the image in the
						// "image" parameter.
						client.post("https://chatservice.example/smartphone/uploadProfilbild2.php",
										params, new AsyncHttpResponseHandler() {

											@Override
											public void onSuccess(String response) {

												makeToast("successful send", true);
												
												webview.loadUrl("file:///android_asset/www/smartphone/index.html");
												
												progressBar.hide();											
												MainActivity.this.dialog.hide();
												
											    MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);	
											}

											@Override
											public void onFailure(Throwable e,String response) {
												
												
												makeToast("picture send error", true);

												progressBar.hide();											
												
												
												MainActivity.this.dialog.hide();
												
												
												MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);	
											}
										});            	            	 
	            }
	            
	            
	            
	            // Each press turns the preview by a further 90 degrees and swaps its width and
	            // height; the turned bitmap replaces diabitmap, so the next send uploads it.
	            public void rotate(View v){      
        			
        			//rotate by 90 degrees
        			Matrix matrix = new Matrix();
        			matrix.preRotate(90);
        			   
        			Bitmap rotatedBitmap = Bitmap.createBitmap(diabitmap, 0, 0, diabitmap.getWidth(), diabitmap.getHeight(), matrix, true);
        	
        			   diabitmap=rotatedBitmap;
        				
        			img.setImageBitmap(diabitmap);
        }   
	            

	       };
	       
	       dialog.setCancelable(false);
	       dialog.setCanceledOnTouchOutside(false);
	       // Back relaunches MainActivity and finishes this one; every key returns true, so all
	       // keys are consumed while the preview is shown.
	       dialog.setOnKeyListener(new Dialog.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						Intent myIntent = new Intent(_activity.getBaseContext(), MainActivity.class);
					
					MainActivity.this.startActivityForResult(myIntent, 0);
					System.gc();
					finish();

					}
					return true;
				}
				});
				
				dialog.setTitle("Profilbild ändern");
			
					dialog.show();					

	    }	
	    
	    
	    
	    /**
	     * Reads the bounds first, then decodes again with a power-of-two sample size; the stream
	     * is opened twice because the first decode uses it up.
	     */
	    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

	        // Decode image size
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        o.inJustDecodeBounds = true;
	        InputStream in = getContentResolver().openInputStream(selectedImage);
	        BitmapFactory.decodeStream(in, null, o);
	        close(in);

	        // The new size we want to scale to
	        final int REQUIRED_SIZE = 300;

	        // Find the correct scale value. It should be the power of 2.
	        int width_tmp = o.outWidth, height_tmp = o.outHeight;
	        int scale = 1;
	        // Halves while both halves stay at least 300: 2000x1500 goes to 1000x750 and 500x375,
	        // stops before 250, and decodes with scale 4 to about 500x375.
	        while(true){
	            if(width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
	                break;
	            }
	            width_tmp /= 2;
	            height_tmp /= 2;
	            scale *= 2;
	        }

	        // Decode with inSampleSize
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        o2.inSampleSize = scale;
	        in = getContentResolver().openInputStream(selectedImage);
	        // openInputStream throws FileNotFoundException for an unreadable Uri, which reaches
	        // the caller.
	        Bitmap scaled = BitmapFactory.decodeStream(in, null, o2);
	        close(in);
	        return scaled;


	    }
	    
	    
	    /**
	     * An IOException on close is only printed, so decoding goes on.
	     */
	    private static void close(InputStream in) {
	        try {
	            in.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }

	    @Override
	    public void onPause() {
	    
	        super.onPause();
	        
	
	    }
	
	// back key navigates back in the webview, except on the listed pages
	  @Override
      public boolean onKeyDown(int keyCode, KeyEvent event) {
          // Back is always consumed; the WebView steps back only when it has history and the
          // current URL does not end in one of the listed pages, where back does nothing.
          boolean result = false;

          if (keyCode == KeyEvent.KEYCODE_BACK) {
        	 
        	  String url =webview.getUrl();
        	 
        if (webview.canGoBack()) {
            
            if (url.endsWith("custom_url_error.html")) {
            	result = true;
              } else if (url.endsWith("login.html")) 
              {
            	  result = true;
              } else if (url.endsWith("index.html")) 
              {
            	  result = true;
              }  else if (url.endsWith("accloeschen.php")) 
              {
            	  result = true;
              }
              
              else 
              {
                  webview.goBack();
                  result = true;
              }
          }
        // This assignment applies to every back press, whether or not the WebView had history.
        result = true;
          } else {
              result = super.onKeyDown(keyCode, event);
          }

          return result;
      }
	  	
	  	/**
	  	 * The ""+ turns a null message into the text null instead of throwing.
	  	 */
	  	public void makeToast(String message, boolean longt){
	  		if (longt){
	  			
	  	  		Toast.makeText(MainActivity.this, ""+ message, Toast.LENGTH_LONG).show();

	  		}
	  		else {
	  			Toast.makeText(MainActivity.this, ""+ message, Toast.LENGTH_SHORT).show();

	  		}

	  	}
	  	
	  	/**
	  	 * Blocks the calling thread for the given milliseconds; the WebView callbacks call it on
	  	 * the main thread, which pauses the screen for that long.
	  	 */
	  	public void sleep(int time){
	  		try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				
				e.printStackTrace();
			}
	  	}
	  	
	  	/**
	  	 * Raises the shared count and returns the new value, so the first call after a reset
	  	 * returns 1.
	  	 */
	  	public int countplus(){
	        count++;
	        return count;
	    }
	  	
	  	// escape a value for use inside a single-quoted javascript string
	  	private static String escapeJs(String value) {
	  		// Backslashes are doubled first so the ones added for quotes and line breaks are not
	  		// doubled again; it's becomes it\'s, and a null value throws, so callers check for
	  		// null.
	  		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	  	}
	  	
	  	// check that a relative page path resolves inside the app's smartphone asset folder
	  	private static boolean isInsideAssetFolder(String relative) {
	  		// The path is URL-decoded and backslashes turned into slashes before normalising, so
	  		// %2e%2e and \ segments are resolved too.
	  		String base = "/android_asset/www/smartphone";
	  		String path = Uri.decode(relative).replace('\\', '/');
	  		try {
	  			String normalized = new URI(null, null, base + "/" + path, null).normalize().getPath();
	  			return normalized != null && normalized.startsWith(base + "/");
	  		} catch (URISyntaxException e) {
	  			return false;
	  		}
	  	}
	  	
	  	/**
	  	 * getPackageInfo throws NameNotFoundException for a missing package, which becomes false.
	  	 */
	  	private boolean isPackageInstalled(String packagename, Context context) {
	  	    PackageManager pm = context.getPackageManager();
	  	    try {
	  	        pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	  	        return true;
	  	    } catch (PackageManager.NameNotFoundException e) {
	  	        return false;
	  	    }
	  	}

}
