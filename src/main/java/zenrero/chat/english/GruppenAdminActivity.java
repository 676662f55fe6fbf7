/*
 * Shows the members of one chat group, named by the "gruppenname" intent extra, and lets the group
 * admin add friends or kick members. Each onResume calls load, which clears the list and starts
 * two independent server requests, one for the member list and one for the admin check. load also
 * registers, once, a receiver for "NEW_GCM" broadcasts that either jump to a chat or ask to kick a
 * member. onPause removes that receiver so the next load can register it again. Every server call
 * sends the WebView session cookie for the chat server. The admin flag and the member count come
 * only from those responses, so actions taken before the responses arrive use the default values.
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
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GruppenAdminActivity extends ListActivity {
	/**
	 * Shared "Chatro" preferences, read for the logged-in username when adding a member.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	@SuppressWarnings("deprecation")
	Sqlite db = new Sqlite(this); // sqlite
	/**
	 * Number of members in the last loaded response; addButton refuses further additions once it
	 * reaches 50.
	 */
	int anzahl = 0;
	String gruppenname;
	/**
	 * Becomes true only after checkGruppenAdmin answers "1"; both adding and kicking are refused
	 * while it is false.
	 */
	boolean isGruppenAdmin = false;
	/**
	 * Backing list for the adapter; load clears it before refilling, so reloading never duplicates
	 * rows.
	 */
	ArrayList<Chat> chat = new ArrayList<Chat>();
	private BroadcastReceiver receiver;
	private boolean isReceiverRegistered = false;
	/**
	 * Reference to this activity for use inside anonymous listeners, where "this" means the
	 * listener.
	 */
	Activity _activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.gruppenadmin);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		_activity = this;
		prefs = getSharedPreferences("Chatro", Context.MODE_PRIVATE);

		editor = prefs.edit();

	}

	/**
	 * Takes a View so it can serve as a click handler. Only the admin passes the first check, and
	 * only while the group has fewer than 50 members. Example: at 49 members one more may be
	 * added.
	 */
	public void addButton(View v) {
		if (isGruppenAdmin == false) {
			make("only Groupadmin can do that");
		} else {

			if (anzahl < 50) {
				final EditText input = new EditText(this);

				new AlertDialog.Builder(this)
						.setTitle("Add Friend")
						.setMessage("Username:")
						.setView(input)
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										Editable value = input.getText();
										// Concatenating with "" turns the Editable into a String;
										// empty input passes through unchanged.
										final String add = value + "";

										prefs = getSharedPreferences("Chatro",
												Context.MODE_PRIVATE);
										String myusername = prefs.getString(
												"username", null);

										editor = prefs.edit();

										// Friendship is checked in the local database against the
										// logged-in username; with no stored username, isfreund
										// stays false and the "No Friend" dialog appears.
										boolean isfreund = false;
										if (myusername != null) {
											isfreund = db.isFreund(myusername,
													add);
										}

										if (isfreund) {
											try {

												AsyncHttpClient client = new AsyncHttpClient();
												client.addHeader("Accept",
														"application/json");
												client.addHeader(
														"Content-type",
														"application/json");

												// COOKIE
												CookieManager cm = CookieManager
														.getInstance();
												String cookieString = cm
														.getCookie("http://chat-server.example");

												client.addHeader("Cookie",
														cookieString);

												RequestParams params = new RequestParams();
												params.put("username", add);
												params.put("gruppenname",
														gruppenname);
												final ProgressDialog progressBar = ProgressDialog
														.show(GruppenAdminActivity.this,
																"Bitte warten..",
																"Suche..");
												progressBar.setCancelable(true);
												progressBar.show();

												client.post(
														"https://chat-server.example/smartphone/addUserToGruppe.php",
														params,
														new AsyncHttpResponseHandler() {
															@Override
															public void onSuccess(
																	String response) {
																try {
																	JSONObject myObject = null;

																	myObject = new JSONObject(
																			response);

																	String chatpartner = myObject
																			.getString("chatpartner");

																	// A chatpartner longer than 3 characters counts as
																	// success and reloads the member list. "1" and "2"
																	// produce the two error toasts. Any other short
																	// value only closes the dialog. A missing key throws
																	// JSONException, which is caught.
																	if (chatpartner != null
																			&& chatpartner
																					.length() > 3) {

																		load();

																	} else if (chatpartner
																			.equals("1")) {
																		make(add
																				+ " want not write with you");
																	} else if (chatpartner
																			.equals("2")) {
																		make(add
																				+ " not found");
																	}
																	progressBar
																			.dismiss();

																} catch (JSONException e) {
																	e.printStackTrace();
																	progressBar.dismiss();
																}
															}

															@Override
															public void onFailure(
																	Throwable e,
																	String response) {
																progressBar
																		.dismiss();
																make("Connection error");
															}

														});
											} catch (Exception e) {
											}
										} else {

											AlertDialog.Builder builder = new AlertDialog.Builder(
													_activity);
											builder.setMessage(
													add
															+ " is not you Friend. You must have him/her in you Chat list.")
													.setTitle("No Friend")
													.setCancelable(false)

													.setPositiveButton(
															"OK",
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int id) {

																}
															});
											AlertDialog alert = builder
													.create();
											alert.show();
										}

									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Canceled.
									}
								}).show();
			} else {
				make("max 50 users");
			}
		}

	}

	/**
	 * Back opens MessageActivity for this group and finishes this screen instead of simply
	 * returning.
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent myIntent = new Intent(_activity.getBaseContext(),
					MessageActivity.class);

			myIntent.putExtra("chatpartner", gruppenname);

			startActivityForResult(myIntent, 0);
			System.gc();
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Prefixing "" makes a null argument show as the text "null" instead of throwing.
	 */
	public void make(String e) {
		Toast.makeText(this, "" + e, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Paired with onResume/load(), which registers the receiver again. The flag prevents a double
	 * registration, and the catch covers a receiver that is already gone.
	 */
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

	public void onResume() {
		super.onResume();
		load();
	}

	/**
	 * Reads the group name from the launching intent on every call. It fires both requests without
	 * waiting for either, so their answers may arrive in any order.
	 */
	public void load() {
		// gruppenname bekommen
		chat.clear();
		Intent myIntent = getIntent();
		gruppenname = myIntent.getStringExtra("gruppenname");

		TextView text1 = (TextView) findViewById(R.id.text_message);
		text1.setText(gruppenname);

		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Accept", "application/json");
		client.addHeader("Content-type", "application/json");

		// COOKIE
		CookieManager cm = CookieManager.getInstance();
		String cookieString = cm.getCookie("http://chat-server.example");
		client.addHeader("Cookie", cookieString);

		RequestParams params = new RequestParams();
		params.put("chatpartner", gruppenname);

		// Back cannot dismiss this dialog; its Cancel button restarts through ClickNotiActivity
		// with "restartMain" and finishes this screen.
		final ProgressDialog progressBar = new ProgressDialog(this);
		progressBar.setCancelable(false);
		progressBar.setMessage("Lade Mitglieder..");
		progressBar.setTitle("Bitte warten..");

		progressBar.setButton(Dialog.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent myIntent = new Intent(
								_activity.getBaseContext(),
								ClickNotiActivity.class);
						myIntent.putExtra("restartMain", "yes");
						startActivityForResult(myIntent, 0);
						System.gc();
						finish();
					}
				});
		progressBar.show();

		client.post("https://chat-server.example/smartphone/getGruppenMitglieder.php",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {

							JSONObject myObject = null;

							myObject = new JSONObject(response);

							// Members are expected under keys "0", "1", … up to the object's size.
							// Example: {"0":"u0","1":"u1"} gives anzahl 2 and two rows. A missing
							// numbered key throws, and the adapter is then never set.
							anzahl = myObject.length();
							for (int i = 0; i < myObject.length(); i++) {
								CharSequence sequenceB = Html
										.fromHtml("<font color='#FFFFFF'>"
												+ myObject.getString("" + i)
												+ "</font>");

								// Each row shows the name in white HTML and also carries the plain
								// name.
								chat.add(new Chat(sequenceB, myObject
										.getString("" + i), false, "", null));
							}
							AwesomeAdapterChat adapter = new AwesomeAdapterChat(
									_activity, chat, _activity);
							setListAdapter(adapter);
							getListView().setSelection(0);

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Placed after the try so the dialog closes even when parsing fails.
						progressBar.dismiss();
					}

					@Override
					public void onFailure(Throwable e, String response) {
						progressBar.dismiss();
						// Failure of either request leaves for ChatauswahlActivity, once.
						if (isFinishing()) return;
						Intent myIntent = new Intent(
								_activity.getBaseContext(),
								ChatauswahlActivity.class);

						startActivityForResult(myIntent, 0);
						System.gc();
						finish();

						make("Connection error");
					}
				});

		// Second, independent request that only sets isGruppenAdmin; it shows no progress dialog.
		AsyncHttpClient client2 = new AsyncHttpClient();
		client2.addHeader("Accept", "application/json");
		client2.addHeader("Content-type", "application/json");

		// COOKIE
		CookieManager cm2 = CookieManager.getInstance();
		String cookieString2 = cm2.getCookie("http://chat-server.example");
		client2.addHeader("Cookie", cookieString2);

		RequestParams params2 = new RequestParams();
		params2.put("chatpartner", gruppenname);

		client2.post("https://chat-server.example/smartphone/checkGruppenAdmin.php",
				params2, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {

							JSONObject myObject = null;

							myObject = new JSONObject(response);

							String check = myObject.getString("check");

							// "1" grants admin rights and "2" removes them; any other value leaves
							// the flag as it was.
							if (check != null && check.equals("1")) {
								isGruppenAdmin = true;
							} else if (check.equals("2")) {
								isGruppenAdmin = false;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable e, String response) {
						if (isFinishing()) return;
						Intent myIntent = new Intent(
								_activity.getBaseContext(),
								ChatauswahlActivity.class);

						startActivityForResult(myIntent, 0);
						System.gc();
						finish();
						make("Connection error");
					}
				});

		// The flag keeps repeated load calls, such as the one after a kick, from registering a
		// second receiver. Senders must hold C2D_MESSAGE.
		if (!isReceiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("NEW_GCM");
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// A "gotochat" extra opens that chat and finishes this screen; a "deleteChat"
					// extra names a member to kick. Both are checked on the same broadcast.
					final String deleteChat = intent
							.getStringExtra("deleteChat");

					try {
						String newGruppenChat = intent
								.getStringExtra("gotochat");
						if (newGruppenChat != null
								&& newGruppenChat.length() > 0) {
							Intent myIntent = new Intent(
									_activity.getBaseContext(),
									MessageActivity.class);

							myIntent.putExtra("chatpartner", newGruppenChat);

							startActivityForResult(myIntent, 0);
							System.gc();
							finish();
						}

					} catch (Exception e) {

					}

					if (deleteChat != null) {

						// Only the admin sees the kick dialog; everyone else gets a toast.
						if (isGruppenAdmin == true) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									_activity);
							builder.setTitle("Chat delete  / ignor");
							builder.setMessage(
									"Kick " + deleteChat + " out of group?")
									.setCancelable(true)
									.setNegativeButton(
											"Cancel",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
												}
											})
									.setNeutralButton(
											"Kick",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
													AsyncHttpClient client = new AsyncHttpClient();
													client.addHeader("Accept",
															"application/json");
													client.addHeader(
															"Content-type",
															"application/json");
													// COOKIE
													CookieManager cm = CookieManager
															.getInstance();
													String cookieString = cm
															.getCookie("http://chat-server.example");
													client.addHeader("Cookie",
															cookieString);

													RequestParams params = new RequestParams();

													params.put("chatpartner",
															deleteChat);
													params.put("gruppenname",
															gruppenname);

													AlertDialog.Builder alert = new AlertDialog.Builder(
															GruppenAdminActivity.this);
													// Shown while the kick request runs and dismissed on
													// both outcomes.
													final ProgressDialog progressBarBan = ProgressDialog
															.show(GruppenAdminActivity.this,
																	"Please wait...",
																	"kicken..");

													alert.setNegativeButton(
															"Abbrechen",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int id) {
																	progressBarBan
																			.hide();

																}
															});
													alert.setCancelable(true);
													progressBarBan
															.setCancelable(true);
													progressBarBan.show();

													client.post(
															"https://chat-server.example/smartphone/kickGruppe.php",
															params,
															new AsyncHttpResponseHandler() {
																@Override
																public void onSuccess(
																		String response) {

																	make(deleteChat
																			+ " kicked");
																	progressBarBan
																			.dismiss();
																	// Reloads the members and re-checks admin status;
																	// the receiver stays registered because of
																	// isReceiverRegistered.
																	load();
																}

																@Override
																public void onFailure(
																		Throwable e,
																		String response) {
																	progressBarBan
																			.dismiss();
																	make("Connection error");
																}

															});

												}

											});
							AlertDialog alert = builder.create();
							alert.show();
						} else {
							make("only groupadmin can do that");
						}

					}

				}
			};
			registerReceiver(receiver, filter,
					Manifest.permission.C2D_MESSAGE, null);
			isReceiverRegistered = true;
		}

	}
}
