/*
 * Replacement for the app's chat server, which can't be had: one small program that serves the
 * paths under /smartphone/ that the app and its pages call, on http (80) and https (443) of
 * 127.0.0.1, with its state in memory. The names that the app uses point here through a hosts
 * file. It prints each request as "REQ path cookie". It can't reach a device, so it prints each
 * push that it would send, one line each:
 * PUSH {"to": receiver's push id, and the extras that GCMIntentService reads}.
 *
 * Start: java stubs/ChatServer.java KEYSTORE.p12 PASSWORD   (admins: -Dadmins=adminuser,other)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ChatServer {

	static final long MINUTE = 60_000L, DAY = 24 * 60 * MINUTE;
	static final Set<String> ADMINS = new HashSet<>(Arrays.asList(System.getProperty("admins", "adminuser").split(",")));

	static class Member {
		String name, password, geburtsdatum, geschlecht, gcmid, deviceid;
		String cpgeschlecht = "b", minAlter = "16", maxAlter = "99", aus = "99", ubermich = "", cpaus = "";
		String isEcht = "0", adminmessage = "";
		byte[] picture;
		boolean pictureReviewed, permbanned;
		long bannedUntil, lastSeen;
		Map<String, Double> ratings = new HashMap<>();
		Set<String> dailyShown = new HashSet<>();
		List<Long> dailyShownAt = new ArrayList<>();
		List<Long> requestsAt = new ArrayList<>();
		Map<String, Integer> nextGameAt = new HashMap<>();
		Object searchKey;
		int searchOffset;

		Integer alter() {
			try {
				return Period.between(LocalDate.parse(geburtsdatum), LocalDate.now()).getYears();
			} catch (Exception e) {
				return null;
			}
		}

		boolean banned() {
			return permbanned || bannedUntil > System.currentTimeMillis();
		}
	}

	static class Request {
		String from, to;
		boolean dailyMatch;
		int status; // 0 pending, 1 accepted, 2 declined
	}

	static final Map<String, Member> members = new LinkedHashMap<>();
	static final Map<String, String> sessions = new HashMap<>();
	static final List<Request> requests = new ArrayList<>();
	static final Set<String> likes = new HashSet<>();
	static final Map<String, String> groupAdmins = new HashMap<>();
	static final Map<String, Set<String>> groups = new HashMap<>();

	public static void main(String[] args) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(args[0])) {
			store.load(in, args[1].toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, args[1].toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, new SecureRandom());
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/smartphone/", ChatServer::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		System.out.println("chat server ready, admins " + ADMINS);
	}

	// ---- HTTP plumbing

	static class Call {
		HttpExchange ex;
		Map<String, String> p = new HashMap<>();
		Member me;
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body = new byte[0];
		String location, cookie;

		String p(String key) {
			return p.get(key);
		}

		void json(Object... keysAndValues) {
			body = Json.object(keysAndValues).getBytes(StandardCharsets.UTF_8);
		}

		void redirect(String url) {
			status = 302;
			location = url;
		}
	}

	static void handle(HttpExchange ex) throws IOException {
		Call c = new Call();
		c.ex = ex;
		try {
			parse(ex.getRequestURI().getRawQuery(), c.p);
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), c.p);
			String path = ex.getRequestURI().getPath().substring("/smartphone/".length());
			System.err.println("REQ " + path + " " + ex.getRequestHeaders().getFirst("Cookie"));
			synchronized (members) {
				String cookies = ex.getRequestHeaders().getFirst("Cookie");
				for (String part : cookies == null ? new String[0] : cookies.split(";")) {
					String[] kv = part.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals("session") && sessions.containsKey(kv[1])) {
						c.me = members.get(sessions.get(kv[1]));
					}
				}
				if (c.me != null && c.me.banned()) {
					c.me = null;
				}
				if (c.me != null) {
					c.me.lastSeen = System.currentTimeMillis();
				}
				route(path, c);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			c.status = 500;
			c.body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", c.type);
		if (c.location != null) {
			ex.getResponseHeaders().set("Location", c.location);
		}
		if (c.cookie != null) {
			ex.getResponseHeaders().add("Set-Cookie", "session=" + c.cookie + "; Path=/");
		}
		ex.sendResponseHeaders(c.status, c.body.length == 0 ? -1 : c.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(c.body);
		}
	}

	static void parse(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
	}

	// ---- the paths

	static void route(String path, Call c) {
		if (path.startsWith("Profilbild/")) {
			String name = URLDecoder.decode(path.replaceFirst("^Profilbild/(middle|small)/", "").replaceFirst("\\.jpg$", ""),
					StandardCharsets.UTF_8);
			picture(c, members.get(name));
			return;
		}
		switch (path) {
		case "start.php" -> c.redirect(c.me != null ? "zenrero://start/" : "zenrero://notloggedin");
		case "login.php" -> login(c);
		case "regist.php" -> regist(c);
		case "getProfilbild.php", "getProfilbildIndex.php" -> picture(c, members.get(c.p("user")));
		case "getProfil.php" -> profil(c, members.get(c.p("user")));
		default -> {
			if (c.me == null) {
				sessionless(path, c);
			} else {
				withSession(path, c);
			}
		}
		}
	}

	/** Without a session only getUsername.php answers (all null); the pages go to the login. */
	static void sessionless(String path, Call c) {
		if (path.equals("getUsername.php")) {
			c.json("username", null, "isadmin", null, "geschlecht", null, "cpgeschlecht", null, "geburtsdatum", null,
					"minAlter", null, "maxAlter", null, "aus", null, "ubermich", null, "cpaus", null, "alter", null);
		} else if (Arrays.asList("logout.php", "accloeschen.php", "profil.php", "gcm.php").contains(path)) {
			c.redirect("zenrero://notloggedin");
		} else {
			c.status = 403;
		}
	}

	static void withSession(String path, Call c) {
		Member me = c.me;
		boolean admin = ADMINS.contains(me.name);
		switch (path) {
		case "getUsername.php" -> c.json("username", me.name, "isadmin", String.valueOf(admin), "geschlecht", me.geschlecht,
				"cpgeschlecht", me.cpgeschlecht, "geburtsdatum", me.geburtsdatum, "minAlter", me.minAlter,
				"maxAlter", me.maxAlter, "aus", me.aus, "ubermich", me.ubermich, "cpaus", me.cpaus, "alter", str(me.alter()));
		case "profil.php" -> {
			for (String key : new String[] { "geburtsdatum", "geschlecht", "cpgeschlecht", "minAlter", "maxAlter", "aus", "ubermich" }) {
				if (c.p(key) != null) {
					set(me, key, c.p(key));
				}
			}
			StringBuilder cpaus = new StringBuilder();
			for (String key : new String[] { "de0", "de1", "de2", "de3", "de4", "de5", "de6", "de7", "de8", "de9", "s", "a" }) {
				if (c.p(key) != null) {
					cpaus.append(key);
				}
			}
			me.cpaus = cpaus.toString();
			c.redirect("zenrero://profilupdateErfolgreich");
		}
		case "gcm.php" -> {
			me.gcmid = c.p("gcmid");
			c.redirect("zenrero://start/");
		}
		case "logout.php" -> {
			sessions.values().removeIf(me.name::equals);
			c.redirect("zenrero://loggedout");
		}
		case "accloeschen.php" -> {
			sessions.values().removeIf(me.name::equals);
			members.remove(me.name);
			requests.removeIf(r -> r.from.equals(me.name) || r.to.equals(me.name));
			groups.values().forEach(g -> g.remove(me.name));
			c.redirect("zenrero://loggedout");
		}
		case "ichbinda.php" -> c.json("status", "1");
		case "getChatanfragen.php" -> {
			Request open = requests.stream().filter(r -> r.to.equals(me.name) && r.status == 0 && visible(r.from)).findFirst().orElse(null);
			card(c, open == null ? null : members.get(open.from));
		}
		case "answerChatanfrage.php" -> {
			for (Request r : requests) {
				if (r.to.equals(me.name) && r.from.equals(c.p("chatpartner")) && r.status == 0) {
					r.status = "1".equals(c.p("status")) ? 1 : 2;
					if (r.status == 1) {
						push(members.get(r.from), "message", "Chatrequest accepted", "meinTitle", me.name, "von", me.name, "an", r.from);
					}
				}
			}
			c.json("status", "1");
		}
		case "addChatanfrage.php" -> addChatanfrage(c, me);
		case "getDailyMatch.php" -> {
			long now = System.currentTimeMillis();
			me.dailyShownAt.removeIf(t -> t < now - DAY);
			if (me.dailyShownAt.size() >= 3) {
				c.json("username", "3", "geschlecht", null, "aus", null, "alter", null, "ubermich", null, "isPro", "0",
						"isEcht", "0", "adminmessage", "");
				return;
			}
			Member match = members.values().stream().filter(m -> fits(me, m) && !me.dailyShown.contains(m.name)).findFirst().orElse(null);
			if (match != null) {
				me.dailyShown.add(match.name);
				me.dailyShownAt.add(now);
			}
			card(c, match);
		}
		case "findchat2v2EN.php" -> {
			Set<String> known = new HashSet<>();
			int count = parseInt(c.p("a"), 0);
			for (int i = 0; i < count; i++) {
				known.add(c.p("" + i));
			}
			Member found = members.values().stream().filter(m -> fits(me, m) && !known.contains(m.name)).findFirst().orElse(null);
			c.json("chatpartner", found == null ? "1" : found.name);
		}
		case "search.php" -> search(c, me);
		case "uploadProfilbild2.php" -> {
			me.picture = Base64.getMimeDecoder().decode(c.p("image"));
			me.pictureReviewed = false;
			c.json("status", "1");
		}
		case "pbildloeschenUser.php" -> {
			me.picture = null;
			c.json("status", "1");
		}
		case "nextgame.php" -> {
			String g = c.p("geschlecht") == null ? "b" : c.p("geschlecht");
			List<Member> list = members.values().stream()
					.filter(m -> m != me && !m.banned() && m.picture != null && (g.equals("b") || g.equals(m.geschlecht))).toList();
			if (list.isEmpty()) {
				c.json("chatpartner", "null");
				return;
			}
			int at = me.nextGameAt.getOrDefault(g, 0) % list.size();
			me.nextGameAt.put(g, at + 1);
			c.json("chatpartner", list.get(at).name);
		}
		case "addnext.php" -> {
			String other = c.p("chatpartner");
			if (likes.add(me.name + ">" + other) && likes.contains(other + ">" + me.name)) {
				push(me, "message", "You and " + other + " like each other", "meinTitle", other, "von", other, "an", me.name);
				push(members.get(other), "message", "You and " + me.name + " like each other", "meinTitle", me.name, "von", me.name, "an", other);
			}
			c.json("status", "1");
		}
		case "rate.php" -> {
			Member other = members.get(c.p("chatpartner"));
			boolean first = other != null && !other.ratings.containsKey(me.name);
			if (first) {
				other.ratings.put(me.name, Double.parseDouble(c.p("rate")));
			}
			c.json("status", String.valueOf(first));
		}
		case "getGruppenMitglieder.php" -> {
			List<Object> list = new ArrayList<>();
			int i = 0;
			for (String name : group(c.p("chatpartner"), me)) {
				list.add("" + i++);
				list.add(name);
			}
			c.json(list.toArray());
		}
		case "checkGruppenAdmin.php" -> {
			group(c.p("chatpartner"), me);
			c.json("check", me.name.equals(groupAdmins.get(c.p("chatpartner"))) ? "1" : "2");
		}
		case "addUserToGruppe.php", "kickGruppe.php" -> {
			String group = c.p("gruppenname");
			if (!me.name.equals(groupAdmins.get(group))) {
				c.status = 403;
			} else if (path.equals("kickGruppe.php")) {
				groups.get(group).remove(c.p("chatpartner"));
				c.json("status", "1");
			} else if (!visible(c.p("username"))) {
				c.json("chatpartner", "2");
			} else {
				groups.get(group).add(c.p("username"));
				push(members.get(c.p("username")), "message", me.name + ": added you to " + group, "meinTitle", group,
						"von", me.name, "an", group, "gruppevon", me.name);
				c.json("chatpartner", c.p("username"));
			}
		}
		case "sendMessage.php" -> sendMessage(c, me);
		default -> {
			if (admin) {
				adminPath(path, c);
			} else {
				c.status = isAdminPath(path) ? 403 : 404;
			}
		}
		}
	}

	static boolean isAdminPath(String path) {
		return Arrays.asList("pbildadmin.php", "pbildloeschen.php", "gban.php", "permban.php", "adduberpruftesMitglied.php").contains(path);
	}

	static void adminPath(String path, Call c) {
		Member other = members.get(c.p("chatpartner"));
		switch (path) {
		case "pbildadmin.php" -> {
			Member next = members.values().stream().filter(m -> m.picture != null && !m.pictureReviewed).findFirst().orElse(null);
			if (next != null) {
				next.pictureReviewed = true;
			}
			c.json("chatpartner", next == null ? "null" : next.name);
		}
		case "pbildloeschen.php", "gban.php", "permban.php", "adduberpruftesMitglied.php" -> {
			if (other == null) {
				c.status = 404;
				return;
			}
			if (path.equals("pbildloeschen.php")) {
				other.picture = null;
			} else if (path.equals("adduberpruftesMitglied.php")) {
				other.isEcht = "1".equals(c.p("isecht")) ? "1" : "0";
				c.type = "text/plain; charset=utf-8";
				c.body = ("isEcht " + other.name + " = " + other.isEcht).getBytes(StandardCharsets.UTF_8);
				return;
			} else {
				if (path.equals("gban.php")) {
					other.bannedUntil = System.currentTimeMillis() + DAY;
				} else {
					other.permbanned = true;
				}
				sessions.values().removeIf(other.name::equals);
			}
			c.json("status", "1");
		}
		default -> c.status = 404;
		}
	}

	// ---- the rules

	static void login(Call c) {
		Member m = members.get(c.p("username"));
		if (m == null || !m.password.equals(c.p("password"))) {
			c.redirect("zenrero://makeToast/" + encode("Wrong username or password"));
		} else if (m.banned()) {
			c.redirect("zenrero://makeToast/" + encode("You are banned"));
		} else {
			startSession(c, m);
		}
	}

	static void regist(Call c) {
		String name = c.p("username");
		Member m = new Member();
		m.geburtsdatum = c.p("geburtsdatum");
		if (name == null || !name.matches("[A-Za-z0-9_]{4,20}") || c.p("password") == null || c.p("password").isEmpty()) {
			c.redirect("zenrero://makeToast/" + encode("A name of 4 to 20 letters, digits or _ and a password are needed"));
		} else if (members.containsKey(name)) {
			c.redirect("zenrero://makeToast/" + encode("This name is taken"));
		} else if (m.alter() == null || m.alter() < 16) {
			c.redirect("zenrero://makeToast/zuJung");
		} else {
			m.name = name;
			m.password = c.p("password");
			m.geschlecht = "w".equals(c.p("geschlecht")) ? "w" : "m";
			members.put(name, m);
			startSession(c, m);
		}
	}

	static void startSession(Call c, Member m) {
		m.gcmid = c.p("gcmid");
		m.deviceid = c.p("deviceid");
		m.lastSeen = System.currentTimeMillis();
		c.cookie = UUID.randomUUID().toString();
		sessions.put(c.cookie, m.name);
		c.redirect("zenrero://start/");
	}

	static void set(Member m, String key, String value) {
		switch (key) {
		case "geburtsdatum" -> m.geburtsdatum = value;
		case "geschlecht" -> m.geschlecht = value;
		case "cpgeschlecht" -> m.cpgeschlecht = value;
		case "minAlter" -> m.minAlter = value;
		case "maxAlter" -> m.maxAlter = value;
		case "aus" -> m.aus = value;
		default -> m.ubermich = value;
		}
	}

	/** The members of a group; a group nobody is in yet is made, with me as its admin. */
	static Set<String> group(String name, Member me) {
		if (!groups.containsKey(name)) {
			groups.put(name, new LinkedHashSet<>(List.of(me.name)));
			groupAdmins.put(name, me.name);
		}
		return groups.get(name);
	}

	static boolean visible(String name) {
		Member m = name == null ? null : members.get(name);
		return m != null && !m.banned();
	}

	/** Whether member m fits the wishes of me: gender, age range and region. */
	static boolean fits(Member me, Member m) {
		if (m == me || m.banned() || m.geschlecht == null || m.alter() == null) {
			return false;
		}
		if (!"b".equals(me.cpgeschlecht) && !m.geschlecht.equals(me.cpgeschlecht)) {
			return false;
		}
		if (m.alter() < parseInt(me.minAlter, 16) || m.alter() > parseInt(me.maxAlter, 99)) {
			return false;
		}
		int aus = parseInt(m.aus, 99);
		return aus == 99 || (aus < 10 && me.cpaus.contains("de" + aus)) || (aus == 10 && me.cpaus.contains("a"))
				|| (aus == 11 && me.cpaus.contains("s"));
	}

	static void addChatanfrage(Call c, Member me) {
		Member other = members.get(c.p("chatpartner"));
		boolean daily = "1".equals(c.p("dailyMatch"));
		long now = System.currentTimeMillis();
		me.requestsAt.removeIf(t -> t < now - DAY);
		if (other == null || other.banned()) {
			c.status = 404;
		} else if (me.geschlecht == null || me.geburtsdatum == null || me.picture == null) {
			c.json("fail", "1");
		} else if (requests.stream().anyMatch(r -> r.from.equals(me.name) && r.to.equals(other.name) && r.status == 0)) {
			c.json("fail", "2");
		} else if (!daily && me.requestsAt.size() >= 3) {
			c.json("fail", "3");
		} else {
			Request r = new Request();
			r.from = me.name;
			r.to = other.name;
			r.dailyMatch = daily;
			requests.add(r);
			if (!daily) {
				me.requestsAt.add(now);
			}
			push(other, "message", me.name + " sent you a chat request", "meinTitle", "Chatrequest", "von", "1", "an", other.name);
			c.json("fail", "0");
		}
	}

	static void search(Call c, Member me) {
		String g = c.p("geschlecht");
		Integer von = c.p("altervon") == null ? null : parseInt(c.p("altervon"), 0);
		Integer bis = c.p("alterbis") == null ? null : parseInt(c.p("alterbis"), 999);
		List<Object> key = Arrays.asList(g, von, bis);
		if (!key.equals(me.searchKey)) {
			me.searchKey = key;
			me.searchOffset = 0;
		}
		List<Member> found = members.values().stream().filter(m -> m != me && !m.banned()
				&& (g == null || g.equals(m.geschlecht))
				&& (von == null || (m.alter() != null && m.alter() >= von))
				&& (bis == null || (m.alter() != null && m.alter() <= bis))).toList();
		List<Object> names = new ArrayList<>(), aus = new ArrayList<>(), alter = new ArrayList<>();
		for (int i = 0; i < 12; i++) {
			int at = me.searchOffset + i;
			Member m = at < found.size() ? found.get(at) : null;
			names.addAll(List.of("U" + i, m == null ? "" : m.name));
			aus.addAll(List.of("P" + i, m == null ? 0 : parseInt(m.aus, 99)));
			alter.addAll(List.of("A" + i, m == null || m.alter() == null ? 0 : m.alter()));
		}
		me.searchOffset += 12;
		c.json("username", Json.object(names.toArray()), "aus", Json.object(aus.toArray()), "alter", Json.object(alter.toArray()));
	}

	static void sendMessage(Call c, Member me) {
		String to = c.p("chatpartner"), text = c.p("message");
		if (to == null || text == null) {
			c.status = 400;
			return;
		}
		if (to.equals("Gruppenchat5") || to.equals("Gruppenchat6")) {
			for (Member m : members.values()) {
				if (m != me && !m.banned()) {
					push(m, "message", me.name + ": " + text, "meinTitle", me.name, "von", me.name, "an", "all", "gruppevon", to);
				}
			}
		} else if (to.startsWith("#")) {
			if (!groups.getOrDefault(to, Set.of()).contains(me.name)) {
				c.status = 403;
				return;
			}
			for (String name : groups.get(to)) {
				if (!name.equals(me.name)) {
					push(members.get(name), "message", me.name + ": " + text, "meinTitle", to, "von", me.name, "an", to, "gruppevon", me.name);
				}
			}
		} else if (visible(to)) {
			push(members.get(to), "message", text, "meinTitle", me.name, "von", me.name, "an", to);
		} else {
			c.status = 404;
			return;
		}
		c.json("status", "1");
	}

	static void picture(Call c, Member m) {
		if (m == null || m.picture == null || m.banned()) {
			c.status = 404;
		} else {
			c.type = "image/jpeg";
			c.body = m.picture;
		}
	}

	static void profil(Call c, Member m) {
		if (m == null || m.banned()) {
			c.json("username", null, "geschlecht", null, "aus", null, "alter", null, "ubermich", null, "isPro", "0",
					"rate", null, "isEcht", "0", "online", "0", "adminmessage", "");
			return;
		}
		String rate = m.ratings.isEmpty() ? null
				: String.valueOf(Math.round(m.ratings.values().stream().mapToDouble(d -> d).average().orElse(0) * 100));
		c.json("username", m.name, "geschlecht", m.geschlecht, "aus", m.aus, "alter", str(m.alter()), "ubermich", m.ubermich,
				"isPro", "0", "rate", rate, "isEcht", m.isEcht,
				"online", m.lastSeen > System.currentTimeMillis() - 10 * MINUTE ? "1" : "0", "adminmessage", m.adminmessage);
	}

	/** A member's card as getChatanfragen.php and getDailyMatch.php give it; all null for none. */
	static void card(Call c, Member m) {
		c.json("username", m == null ? null : m.name, "geschlecht", m == null ? null : m.geschlecht,
				"aus", m == null ? null : m.aus, "alter", m == null ? null : str(m.alter()), "ubermich", m == null ? null : m.ubermich,
				"isPro", "0", "isEcht", m == null ? "0" : m.isEcht, "adminmessage", m == null ? "" : m.adminmessage);
	}

	static void push(Member to, Object... extras) {
		if (to != null) {
			Object[] all = new Object[extras.length + 2];
			all[0] = "to";
			all[1] = to.gcmid;
			System.arraycopy(extras, 0, all, 2, extras.length);
			System.out.println("PUSH " + Json.object(all));
		}
	}

	static int parseInt(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	static String str(Object o) {
		return o == null ? null : o.toString();
	}

	static class Json {
		static String object(Object... keysAndValues) {
			StringBuilder sb = new StringBuilder("{");
			for (int i = 0; i < keysAndValues.length; i += 2) {
				sb.append(i == 0 ? "" : ",").append(quote(keysAndValues[i].toString())).append(':');
				Object v = keysAndValues[i + 1];
				sb.append(v == null ? "null" : v instanceof Number ? v.toString() : quote(v.toString()));
			}
			return sb.append('}').toString();
		}

		static String quote(String s) {
			StringBuilder sb = new StringBuilder("\"");
			for (char ch : s.toCharArray()) {
				if (ch == '"' || ch == '\\') {
					sb.append('\\').append(ch);
				} else if (ch < 0x20) {
					sb.append(String.format("\\u%04x", (int) ch));
				} else {
					sb.append(ch);
				}
			}
			return sb.append('"').toString();
		}
	}
}
