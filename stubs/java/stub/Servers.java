// Stand-ins, started by the tests (see README): the app's own server, keeping users and locations in memory,
// and WeChat's token endpoint, a sign-in service, both over HTTPS with the tests' javax.net.ssl.keyStore.
package stub;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Servers {
	public static final List<JSONObject> users = new ArrayList<>();
	static final Set<String> usedCodes = new HashSet<>();
	static HttpsServer app;

	public static synchronized void start() throws Exception {
		if (app != null) return;
		app = https(8888);
		app.createContext("/user/create", Servers::serve);
		app.createContext("/user/location/save", Servers::serve);
		app.start();
		HttpsServer weixin = https(443);
		weixin.createContext("/sns/oauth2/access_token", Servers::serve);
		weixin.start();
	}

	static HttpsServer https(int port) throws Exception {
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		return server;
	}

	static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		JSONObject answer;
		try {
			if (path.endsWith("access_token")) answer = token(exchange.getRequestURI().getQuery());
			else {
				JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
				answer = path.equals("/user/create") ? create(request) : saveLocation(request);
			}
		} catch (JSONException e) {
			answer = new JSONObject();
		}
		byte[] body = answer.toString().getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/**
	 * Checks only that the code is non-empty and unused, ignoring appid and secret, and replies
	 * without refresh_token or scope, which WeChat's endpoint checks and returns.
	 */
	static JSONObject token(String query) throws JSONException {
		String code = query.replaceAll(".*\\bcode=([^&]*).*", "$1");
		if (code.isEmpty() || !usedCodes.add(code)) return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
		// Gives a new random openid for every code, where WeChat returns the same openid for the
		// same user and app.
		return new JSONObject().put("access_token", UUID.randomUUID()).put("expires_in", 7200).put("openid", UUID.randomUUID());
	}

	static JSONObject create(JSONObject request) throws JSONException {
		String type = request.optString("type"), id3rd = request.optString("id_3rd");
		if (request.optString("token").isEmpty() || id3rd.isEmpty()) return new JSONObject().put("status", "0");
		JSONObject user = null;
		for (JSONObject known : users) {
			if (known.getString("type").equals(type) && known.getString("id_3rd").equals(id3rd)) user = known;
		}
		if (user == null) {
			JSONObject result = new JSONObject();
			for (String field : "work_year current_salary current_position avatar first_name job_requirement school expected_salary fake_name company id_member gender step edu_level".split(" ")) {
				result.put(field, "");
			}
			user = new JSONObject().put("id_ybb", users.size() + 1).put("secret", UUID.randomUUID().toString())
				.put("type", type).put("id_3rd", id3rd).put("result", result);
			users.add(user);
		}
		JSONObject params = request.getJSONObject("params"), result = user.getJSONObject("result");
		for (String field : new String[] {"city", "device_type", "device_code"}) result.put(field, params.optString(field));
		user.put("token", request.getString("token"));
		return new JSONObject().put("status", "1").put("id_ybb", user.get("id_ybb")).put("secret", user.get("secret")).put("result", result)
			.put("contacts", new JSONArray().put(new JSONObject().put("contact", id3rd).put("contact_type", type)));
	}

	static JSONObject saveLocation(JSONObject request) throws JSONException {
		for (JSONObject user : users) {
			if (user.get("id_ybb").equals(request.opt("id_ybb")) && user.get("secret").equals(request.opt("secret"))) {
				user.put("location", request.getJSONObject("params"));
				return new JSONObject().put("status", "1");
			}
		}
		return new JSONObject().put("status", "0");
	}
}
