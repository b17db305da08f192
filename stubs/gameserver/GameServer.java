// Stand-in for the game's own API server (not to be had), the one that
// net.valsarex.onlinegame.util.ValsarexAPI posts to: url + project + "/" with form fields (action,
// format, the action's fields and, where the project has a secret, sig = md5 of project + the
// sorted key=value pairs + secret), answered in JSON (error_code, error_str, error_detail and the
// action's fields). It serves the actions the app sends: user, purchase, log, track and access.
// Its data (projects and secrets, users by session, items and prices, SN users and tokens, events
// that ask for feedback) is a properties file; each request it receives is appended with its
// answer, one JSON line, to a file a run can read back.
// System properties: gameserver.port (8090), gameserver.data (stubs/gameserver/data.properties),
// gameserver.received (target/gameserver/received.jsonl).
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class GameServer implements HttpHandler {

	/** Fields each action must carry. */
	private static final Map<String, String[]> REQUIRED = new HashMap<String, String[]>();
	static {
		REQUIRED.put("user", new String[] {"session"});
		REQUIRED.put("purchase", new String[] {"purchase"});
		REQUIRED.put("log", new String[] {"log"});
		REQUIRED.put("track", new String[] {"event", "time"});
		REQUIRED.put("access", new String[] {"user_id", "token", "app"});
	}
	/** Fields the purchase start reads from the user answer. */
	private static final String[] USER_FIELDS = {"action_text", "action_notify", "action_url",
			"action_last", "personal_promo_text", "personal_promo_url", "log", "old"};

	private final Properties data = new Properties();
	private final File received;
	private HttpServer http;
	private int lastOrder;

	public GameServer(File dataFile, File received) throws IOException {
		Reader in = new InputStreamReader(new FileInputStream(dataFile), "UTF-8");
		try {
			data.load(in);
		} finally {
			in.close();
		}
		this.received = received;
	}

	/** Serves http://localhost:port/api/PROJECT/ and returns the port (0 picks a free one). */
	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/api/", this);
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		GameServer server = new GameServer(
				new File(System.getProperty("gameserver.data", "stubs/gameserver/data.properties")),
				new File(System.getProperty("gameserver.received", "target/gameserver/received.jsonl")));
		int port = server.start(Integer.getInteger("gameserver.port", 8090));
		System.out.println("Game API stand-in at http://localhost:" + port + "/api/, keeping what it receives in "
				+ server.received);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String project = exchange.getRequestURI().getPath().substring("/api/".length()).replace("/", "");
		JSONObject request = new JSONObject();
		byte[] body;
		try {
			List<String[]> fields = parse(read(exchange.getRequestBody()));
			for (String[] field : fields) request.put(field[0], field[1]);
			JSONObject answer = answer(project, fields, request);
			record(new JSONObject().put("project", project).put("request", request).put("answer", answer));
			body = answer.toString().getBytes("UTF-8");
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject answer(String project, List<String[]> fields, JSONObject request) throws JSONException {
		String secret = data.getProperty("project." + project);
		if (secret == null) return error(1, "Unknown project", project);
		if (secret.length() > 0) {
			List<String> pairs = new ArrayList<String>();
			for (String[] field : fields) {
				if (!field[0].equals("sig")) pairs.add(field[0] + "=" + field[1]);
			}
			Collections.sort(pairs);
			StringBuilder signed = new StringBuilder(project);
			for (String pair : pairs) signed.append(pair);
			if (!md5(signed + secret).equals(request.optString("sig"))) return error(2, "Bad signature", "");
		}
		String action = request.optString("action");
		String[] required = REQUIRED.get(action);
		if (required == null) return error(3, "Unknown action", action);
		for (String name : required) {
			if (request.optString(name).length() == 0) return error(4, "Missing field", name);
		}
		JSONObject answer = new JSONObject().put("error_code", 0);
		if (action.equals("user")) {
			String user = "user." + request.getString("session") + ".";
			if (data.getProperty(user + "uid") != null) {
				answer.put("uid", data.getProperty(user + "uid"));
				for (String name : USER_FIELDS) answer.put(name, data.getProperty(user + name, ""));
			}
		} else if (action.equals("purchase")) {
			JSONObject purchase;
			try {
				purchase = new JSONObject(request.getString("purchase"));
			} catch (JSONException e) {
				return error(4, "Bad field", "purchase");
			}
			String price = data.getProperty("item." + purchase.optString("productId"));
			if (price == null) return error(4, "Unknown item", purchase.optString("productId"));
			int order = nextOrder();
			answer.put("order_id", String.valueOf(order));
			answer.put("order_url", data.getProperty("order_url", "") + order);
			answer.put("price", price);
			answer.put("success", purchase.optInt("purchaseState", 0) == 0 ? "1" : "0");
		} else if (action.equals("track")) {
			String prefix = "feedback." + request.getString("event") + ".";
			List<String> names = new ArrayList<String>();
			for (String key : data.stringPropertyNames()) {
				if (key.startsWith(prefix)) names.add(key.substring(prefix.length()));
			}
			Collections.sort(names);
			for (String name : names) answer.put(name, data.getProperty(prefix + name));
			if (!names.isEmpty()) answer.put("feedback", String.join(",", names));
		} else if (action.equals("access")) {
			String user = request.getString("user_id");
			if (!request.getString("token").equals(data.getProperty("sn." + user))) {
				return error(5, "Access refused", user);
			}
			answer.put("sig", md5(request.getString("app") + user + request.getString("token") + secret));
		}
		return answer;
	}

	private synchronized int nextOrder() {
		return ++lastOrder;
	}

	private synchronized void record(JSONObject entry) throws IOException {
		received.getAbsoluteFile().getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(received, true);
		try {
			out.write((entry.toString() + "\n").getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	private static JSONObject error(int code, String text, String detail) throws JSONException {
		return new JSONObject().put("error_code", code).put("error_str", text).put("error_detail", detail);
	}

	private static List<String[]> parse(String form) throws IOException {
		List<String[]> fields = new ArrayList<String[]>();
		for (String pair : form.split("&")) {
			if (pair.length() == 0) continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.add(new String[] {URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8")});
		}
		return fields;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
		return bytes.toString("UTF-8");
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
