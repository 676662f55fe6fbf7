package zenrero.chat.english;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test helper: members of the chat server replacement, made over HTTP as other devices would, and
 * the app's own login as the logged-in WebView would hold it.
 */
final class Members {

	static final String[] HOSTS = { "chatservice.example", "www.chatservice.example", "chatsite.example",
			"chat-server.example", "chatserver.example", "profiles.example" };
	private static final AtomicInteger COUNT = new AtomicInteger();
	private static final String RUN = Long.toString(System.nanoTime() % 100000, 36);

	/** A new member name, unique in this run of the server. */
	static String name(String prefix) {
		return prefix + RUN + "_" + COUNT.incrementAndGet();
	}

	static String born(int age) {
		return LocalDate.now().minusYears(age).minusDays(3).toString();
	}

	/** Registers a member of that age and gender ("m"/"w") and returns its session cookie. */
	static String register(String name, int age, String gender) {
		String location = post("regist.php", null, "username", name, "password", "pw", "geburtsdatum", born(age),
				"geschlecht", gender, "gcmid", "gcm-" + name, "deviceid", "device");
		assertTrue(location, location.startsWith("session="));
		return location;
	}

	/** Registers a member with a picture, as one that may send chat requests. */
	static String registerWithPicture(String name, int age, String gender) {
		String session = register(name, age, gender);
		post("uploadProfilbild2.php", session, "image", jpeg());
		return session;
	}

	static String jpeg() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
			return Base64.getEncoder().encodeToString(out.toByteArray());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Posts to /smartphone/PATH; returns the session cookie of a login, the Location of another
	 * redirect, or the body.
	 */
	static String post(String path, String session, String... keysAndValues) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("https://chatservice.example/smartphone/" + path).openConnection();
			c.setInstanceFollowRedirects(false);
			c.setDoOutput(true);
			if (session != null) {
				c.setRequestProperty("Cookie", session);
			}
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < keysAndValues.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
						.append(URLEncoder.encode(keysAndValues[i + 1], StandardCharsets.UTF_8));
			}
			c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
			String cookie = c.getHeaderField("Set-Cookie");
			if (cookie != null) {
				return cookie.split(";")[0];
			}
			if (c.getResponseCode() == 302) {
				return c.getHeaderField("Location");
			}
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			return c.getResponseCode() + (in == null ? "" : " " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The app as this member: the WebView's session cookie for each name, and the stored profile name. */
	static void loginApp(String name, String session) {
		for (String host : HOSTS) {
			CookieManager.getInstance().setCookie("http://" + host, session);
			CookieManager.getInstance().setCookie("https://" + host, session);
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("Chatro", Context.MODE_PRIVATE).edit()
				.putString("username", name).commit();
	}

	/** Registers a member aged 30 and logs the app in as it. */
	static String loginNew(String prefix, String gender) {
		String name = name(prefix);
		loginApp(name, registerWithPicture(name, 30, gender));
		return name;
	}

	/** Delivers a push as the push service would, with the extras that the server prints. */
	static void push(String... extras) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		Robolectric.setupService(GCMIntentService.class).onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a button of an alert dialog and runs what the click posts. */
	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the latest alert dialog that is not a progress dialog. */
	static AlertDialog dialog() {
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The message of that dialog. */
	static String dialogText() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Runs the main looper until the condition holds, while the server's replies come in. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
