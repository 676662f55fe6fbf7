/*
 * Tests the main screen by handing URLs straight to its WebView's client, as the pages' links
 * reach it. Each test checks the loaded URL, started intent, dialog, toast or stored preferences
 * that follow. link resets the dialog record, calls shouldOverrideUrlLoading and drains the main
 * looper. finished calls onPageFinished so the page-filling scripts run. record swaps in a WebView
 * that logs every loadUrl while keeping the same client, because the shadow keeps only the last
 * URL. Some tests log in against the member service through Members and read the profile the
 * screen fetches.
 */
package zenrero.chat.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.google.android.gcm.GCMRegistrar;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J2 to J13: the main screen's links, as its WebView hands them to its WebViewClient. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static final String PAGES = "file:///android_asset/www/smartphone/";
	/**
	 * The preferences the screen reads; username, geschlecht and alter together make a filled
	 * profile here.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Chatro", Context.MODE_PRIVATE);

	private static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void link(MainActivity activity, String url) {
		ShadowAlertDialog.reset();
		// The client is looked up on each call, because record may have replaced activity.webview.
		shadowOf(activity.webview).getWebViewClient().shouldOverrideUrlLoading(activity.webview, url);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void finished(MainActivity activity, String url) {
		shadowOf(activity.webview).getWebViewClient().onPageFinished(activity.webview, url);
	}

	/** Puts a WebView in the screen's place that keeps every URL it is given. */
	private static List<String> record(MainActivity activity) {
		final List<String> urls = new ArrayList<String>();
		WebViewClient client = shadowOf(activity.webview).getWebViewClient();
		activity.webview = new WebView(activity) {
			@Override
			public void loadUrl(String url) {
				urls.add(url);
				super.loadUrl(url);
			}
		};
		// Without this, the new view's shadow would have no client for finished and link to call.
		activity.webview.setWebViewClient(client);
		return urls;
	}

	private static String loaded(MainActivity activity) {
		return shadowOf(activity.webview).getLastLoadedUrl();
	}

	private static String started(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Intents with a component give their class name, others give their data URI, and no
		// intent gives null.
		return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
	}

	private void profile() {
		prefs.edit().putString("username", "mainuser").putString("geschlecht", "m").putString("alter", "30").commit();
	}

	@Test
	public void sessionLinks() {
		profile();
		MainActivity activity = launch();
		link(activity, "zenrero://login");
		assertEquals(PAGES + "index.html", loaded(activity));

		link(activity, "zenrero://logout");
		// The logout and delete links ask first, and confirming loads the matching server page.
		Members.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("https://chatservice.example/smartphone/logout.php", loaded(activity));
		link(activity, "zenrero://loeschen");
		Members.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("https://chatservice.example/smartphone/accloeschen.php", loaded(activity));

		// A cookie is set so the loggedout link can be seen clearing it.
		CookieManager.getInstance().setCookie("http://chatservice.example", "session=x");
		link(activity, "zenrero://loggedout");
		assertNull(prefs.getString("username", null));
		assertNull(CookieManager.getInstance().getCookie("http://chatservice.example"));
		// loggedout also clears the username and unregisters push, then shows the login page.
		assertFalse(GCMRegistrar.isRegistered(activity));
		assertEquals(PAGES + "login.html", loaded(activity));

		// The profile is filled again so that notloggedin can be seen clearing the username too.
		profile();
		link(activity, "zenrero://notloggedin");
		assertNull(prefs.getString("username", null));
		assertEquals(PAGES + "login.html", loaded(activity));
	}

	@Test
	public void startFetchesTheOwnProfileThenShowsIndexWithBanner() {
		String me = Members.name("starter");
		String session = Members.register(me, 33, "w");
		Members.post("profil.php", session, "cpgeschlecht", "m", "minAlter", "20", "maxAlter", "40", "aus", "3", "de3", "on", "a", "on");
		Members.loginApp(me, session);
		// Both stores of the username are cleared, so only the start link's fetch can fill them.
		prefs.edit().remove("username").commit();
		Userdata.username = null;

		MainActivity activity = launch();
		link(activity, "zenrero://start/");
		assertEquals(PAGES + "index.html", loaded(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.startAppBanner).getVisibility());
		// The fetch runs in the background, so the page and banner show before the preferences are
		// filled.
		Members.waitFor(() -> me.equals(prefs.getString("username", null)));
		assertEquals("w", prefs.getString("geschlecht", null));
		assertEquals("33", prefs.getString("alter", null));
		// The posted "de3" and "a" as on become "true" for de3 and dea, the unposted de4 becomes
		// "false", and a new member is not admin.
		assertEquals("true", prefs.getString("de3", null));
		assertEquals("false", prefs.getString("de4", null));
		assertEquals("true", prefs.getString("dea", null));
		assertEquals("false", prefs.getString("isadmin", null));

		// The goprofil extra makes the start link load user.html instead of index.html.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("goprofil", "1");
		MainActivity toProfile = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		link(toProfile, "zenrero://start/");
		assertEquals(PAGES + "user.html", loaded(toProfile));
	}

	@Test
	public void pagesOnlyFromTheAssetFolderAreFilledWhenLoaded() throws Exception {
		profile();
		prefs.edit().putString("geburtsdatum", "1990-05-06").putString("cpgeschlecht", "b").putString("de2", "true").commit();
		MainActivity activity = launch();
		link(activity, "zenrero://go/index.html");
		assertEquals(PAGES + "index.html", loaded(activity));
		// A go path that climbs out of the asset folder is not loaded, so the last URL stays
		// index.html.
		link(activity, "zenrero://go/../../../data/secret.html");
		assertEquals(PAGES + "index.html", loaded(activity));
		link(activity, "zenrero://go/user.html");
		assertEquals(PAGES + "user.html", loaded(activity));
		assertEquals("Please fill out your  profile!", ShadowToast.getTextOfLatestToast());

		// The WebView is swapped before finished, so every script it loads is caught.
		List<String> scripts = record(activity);
		finished(activity, PAGES + "user.html");
		// Each stored value becomes one script: the birth date's value and the m and b radio
		// buttons. de1, never stored, is unchecked, while de2, stored as "true", gets no
		// unchecking script.
		assertTrue(scripts.contains("javascript: document.getElementById('geburtsdatum').value='1990-05-06';"));
		assertTrue(scripts.contains("javascript: document.getElementById('geschlechtm').checked =true"));
		assertTrue(scripts.contains("javascript: document.getElementById('cpgeschlechtb').checked = true"));
		assertTrue(scripts.contains("javascript: document.getElementById('de1').checked = false"));
		assertFalse(scripts.contains("javascript: document.getElementById('de2').checked = false"));

		finished(activity, PAGES + "index.html");
		assertTrue(scripts.contains("javascript: document.getElementById('username').innerHTML='mainuser';"));
		finished(activity, PAGES + "login.html");
		// On the login page the deviceid script is the last load, after the gcmid one.
		assertEquals("javascript: document.getElementById('deviceid').value='" + activity.deviceid + "';", loaded(activity));
		assertTrue(scripts.contains(
				"javascript: document.getElementById('gcmid').value='" + GCMRegistrar.getRegistrationId(activity) + "';"));

		// A load error on a page brings up the bundled error page.
		shadowOf(activity.webview).getWebViewClient().onReceivedError(activity.webview, -2, "offline", PAGES + "x");
		assertEquals(PAGES + "custom_url_error.html", loaded(activity));

		String me = Members.name("saver");
		String session = Members.register(me, 30, "m");
		Members.loginApp(me, session);
		// The server's reply to a profile save is handed over as a link. It clears the stored
		// username, so the next link fetches the profile again.
		link(activity, Members.post("profil.php", session, "cpgeschlecht", "w", "minAlter", "20", "maxAlter", "40"));
		assertNull(prefs.getString("username", null));
		// The Back link is taken from the bundled user.html, so the test follows the link that
		// page really holds. It refetches the profile and loads index.html.
		Matcher back = Pattern.compile("href=\"([^\"]*)\">Back<").matcher(new String(
				activity.getAssets().open("www/smartphone/user.html").readAllBytes(), StandardCharsets.UTF_8));
		assertTrue(back.find());
		link(activity, back.group(1));
		Members.waitFor(() -> me.equals(prefs.getString("username", null)));
		assertEquals(PAGES + "index.html", loaded(activity));
	}

	@Test
	public void backStepsBackExceptOnTheListedPages() {
		profile();
		MainActivity activity = launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// On login.html back does not step the history back, while on user.html it calls goBack
		// once.
		shadowOf(activity.webview).pushEntryToHistory(PAGES + "index.html");
		shadowOf(activity.webview).pushEntryToHistory(PAGES + "login.html");
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(0, shadowOf(activity.webview).getGoBackInvocations());
		shadowOf(activity.webview).pushEntryToHistory(PAGES + "user.html");
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadowOf(activity.webview).getGoBackInvocations());
	}

	@Test
	public void screensThatNeedAProfileAskForItFirst() {
		prefs.edit().putString("username", "mainuser").commit();
		// With only a username stored, each of these links asks about the profile, and confirming
		// loads user.html.
		for (String url : new String[] { "zenrero://chat", "zenrero://findchat/", "zenrero://startshoutbox/", "zenrero://startnextgame/" }) {
			MainActivity activity = launch();
			link(activity, url);
			assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().toLowerCase().contains("profil"));
			Members.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
			assertEquals(PAGES + "user.html", loaded(activity));
		}

		profile();
		MainActivity activity = launch();
		link(activity, "zenrero://chat");
		assertEquals(ChatauswahlActivity.class.getName(), started(activity));
		activity = launch();
		link(activity, "zenrero://startnextgame/");
		assertEquals(NextGameActivity.class.getName(), started(activity));
		activity = launch();
		link(activity, "zenrero://startshoutbox/");
		// Item 1 of the room dialog opens the group chat "Gruppenchat6".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent room = shadowOf(activity).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), room.getComponent().getClassName());
		assertEquals("Gruppenchat6", room.getStringExtra("chatpartner"));
	}

	@Test
	public void findchatStoresTheFoundPartnerOrSearchesInTheBackground() {
		String me = Members.name("finder");
		String session = Members.register(me, 30, "m");
		// An age band of 64 to 64 and the wish "w" leave the partner registered below as the only
		// fit.
		Members.post("profil.php", session, "cpgeschlecht", "w", "minAlter", "64", "maxAlter", "64");
		Members.loginApp(me, session);
		prefs.edit().putString("geschlecht", "m").commit();
		String partner = Members.name("found");
		Members.register(partner, 64, "w");

		MainActivity activity = launch();
		link(activity, "zenrero://findchat/");
		// Once a partner is found, the screen stores them as a friend, opens their chat and
		// finishes.
		Members.waitFor(() -> activity.isFinishing());
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(partner, chat.getStringExtra("chatpartner"));
		assertTrue(new Sqlite(activity).isFreund(me, partner));

		// A second search from a new screen does not open a chat; it reports a search in the
		// background.
		MainActivity again = launch();
		link(again, "zenrero://findchat/");
		Members.waitFor(() -> "searching start in background....".equals(ShadowToast.getTextOfLatestToast()));

		// With no cookies left, the search ends in a connection error toast.
		CookieManager.getInstance().removeAllCookie();
		link(again, "zenrero://findchat/");
		Members.waitFor(() -> "Connection error".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void startchatLinksStoreAndOpenTheChat() {
		profile();
		MainActivity activity = launch();
		// The startchat path carries name, age and gender split by '-'. The name is stored as a
		// friend and all three are shown in a dialog whose confirm opens the chat.
		link(activity, "zenrero://startchat/anna-25-w");
		assertTrue(new Sqlite(activity).isFreund("mainuser", "anna"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Name: anna\nAlter: 25\nGeschlecht: w", shadowOf(dialog).getMessage().toString());
		Members.click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("anna", shadowOf(activity).getNextStartedActivity().getStringExtra("chatpartner"));

		MainActivity other = launch();
		// startchat2 carries only a name and opens the chat without a dialog.
		link(other, "zenrero://startchat2/bert");
		assertEquals("bert", shadowOf(other).getNextStartedActivity().getStringExtra("chatpartner"));
	}

	@Test
	public void makeToastWordsAndProfileUpdate() {
		profile();
		MainActivity activity = launch();
		link(activity, "zenrero://makeToast/zuJung");
		assertEquals("Mindestalter ist 16 Jahre!", ShadowToast.getTextOfLatestToast());
		// A failed login reply handed over as a link shows the wrong-credentials toast.
		link(activity, Members.post("login.php", null, "username", Members.name("nobody"), "password", "x"));
		assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast());
		link(activity, "zenrero://makeToast/waitchat");
		Members.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(PAGES + "index.html", loaded(activity));
		link(activity, "zenrero://makeToast/noChatpartner");
		assertEquals("Suche gestartet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		link(activity, "zenrero://profilupdateErfolgreich");
		assertEquals("Update erfolgreich", ShadowToast.getTextOfLatestToast());
		// This link clears the username, as a profile save does.
		assertNull(prefs.getString("username", null));
	}

	private static int[] uploadSize(MainActivity activity, int width, int height) {
		// Uploads a blank bitmap of the given size and reads back the size of the preview in the
		// upload dialog.
		activity.uploadImage(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.dialog.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
		return new int[] { shown.getWidth(), shown.getHeight() };
	}

	@Test
	public void pictureIsScaledToAtMost800AndUploadedOrDeleted() throws Exception {
		String me = Members.loginNew("pictured", "m");
		profile();
		prefs.edit().putString("username", me).commit();
		MainActivity activity = launch();
		// The longer side is capped at 800: 1700x1000 gives a width of 800 and 1000x1700 a height
		// of 800, while 600x400 is under the cap and stays 600 wide.
		assertEquals(800, uploadSize(activity, 1700, 1000)[0]);
		assertEquals(800, uploadSize(activity, 1000, 1700)[1]);
		assertEquals(600, uploadSize(activity, 600, 400)[0]);

		// button1 sends the last picture, and the server then serves it with a reply starting with
		// 200.
		activity.dialog.findViewById(R.id.button1).performClick();
		Members.waitFor(() -> "successful send".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(PAGES + "index.html", loaded(activity));
		assertTrue(Members.post("Profilbild/middle/" + me + ".jpg", null).startsWith("200"));

		link(activity, "zenrero://pbild/");
		// Confirming the pbild question opens a choice dialog: its neutral button opens a chooser
		// and its negative button deletes the picture, after which the server answers 404.
		Members.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		Members.click(choice, AlertDialog.BUTTON_NEUTRAL);
		Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
		activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
		assertEquals("Kein Bild ausgewählt", ShadowToast.getTextOfLatestToast());

		Members.click(choice, AlertDialog.BUTTON_NEGATIVE);
		Members.waitFor(() -> "Picture deleted".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("404", Members.post("Profilbild/middle/" + me + ".jpg", null).trim());

		WebChromeClient pages = shadowOf(activity.webview).getWebChromeClient();
		List<Uri> chosen = new ArrayList<Uri>();
		// Called through reflection because openFileChooser is not a public WebChromeClient
		// method.
		pages.getClass().getMethod("openFileChooser", ValueCallback.class).invoke(pages, (ValueCallback<Uri>) chosen::add);
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		// An OK result with no data hands the camera's EXTRA_OUTPUT URI to the page's callback.
		activity.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), chosen.get(0));
	}

	@Test
	public void ratingStorePageAndPushIdRenewal() {
		profile();
		MainActivity activity = launch();
		link(activity, "zenrero://play/");
		AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
		((RatingBar) ((ViewGroup) shadowOf(rating).getView()).getChildAt(0)).setRating(5);
		Members.click(rating, AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=zenrero.chat.english", started(activity));
		link(activity, "zenrero://play/");
		Members.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Thank you for your rating", ShadowToast.getTextOfLatestToast());

		// gcmIdwrong unregisters push and loads its own page.
		link(activity, "zenrero://gcmIdwrong/");
		assertFalse(GCMRegistrar.isRegistered(activity));
		assertEquals(PAGES + "gcmIdwrong.html", loaded(activity));
	}

	@Test
	public void otherLinksGoToTheirPlace() {
		profile();
		MainActivity activity = launch();
		// A service link loads in the WebView, the social-network link opens in a dialog WebView,
		// and other links start an outside view with a toast. A host that only begins with the
		// service's name counts as outside.
		link(activity, "https://chatservice.example/smartphone/start.php");
		assertEquals("https://chatservice.example/smartphone/start.php", loaded(activity));
		link(activity, "https://www.facebook.com/chatro");
		WebView facebook = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("https://www.facebook.com/chatro", shadowOf(facebook).getLastLoadedUrl());
		link(activity, "https://elsewhere.example/page");
		assertEquals("https://elsewhere.example/page", started(activity));
		assertEquals("Externe Url", ShadowToast.getTextOfLatestToast());
		link(activity, "https://chatservicereviews.example/page");
		assertEquals("https://chatservicereviews.example/page", started(activity));
	}
}
