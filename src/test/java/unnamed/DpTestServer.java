package unnamed;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * A device-protection server for the tests on 127.0.0.1 at /m/um.htm: it checks a request's
 * signature and opens its payload with the same security calls the client uses, hands the action,
 * data and token to the test's Answer and sends back its code and data, sealed and signed.
 */
final class DpTestServer {

	interface Answer {
		/** {code, data text} for a request; requests seen so far are in `requests`. */
		Object[] reply(String action, JSONObject data, String token) throws Exception;
	}

	/** "action token data" of every well-signed request, in order. */
	final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer http;

	DpTestServer(final Context context, final Answer answer) throws IOException {
		// Port 0 lets the system pick a free port, and only the loopback address is bound.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/m/um.htm", exchange -> {
			try {
				String query = exchange.getRequestURI().getRawQuery();
				// Everything after the first "c=" is taken, so c has to come last in the query.
				JSONObject c = new JSONObject(URLDecoder.decode(query.substring(query.indexOf("c=") + 2), "UTF-8"));
				// The signed text is these fields in this order; fourth, the signature itself, is
				// left out.
				String signed = c.getString("first") + c.getString("second") + c.getString("third") + c.getString("fifth")
						+ c.getString("sixth") + c.getString("seventh");
				if (!c.getString("fourth").equals(SecurityBridge.getExternalSign(signed, context))) {
					send(exchange, 403, "bad signature");
					return;
				}
				JSONObject request = new JSONObject(SecurityBridge.getValue(c.getString("sixth"), context));
				String action = request.getString("first");
				// An absent token gives null, which is recorded as "null".
				String token = request.optString("third", null);
				requests.add(action + " " + token + " " + request.getString("second"));
				Object[] out = answer.reply(action, new JSONObject(request.getString("second")), token);
				JSONObject payload = new JSONObject().put("code", out[0]).put("data", out[1]).put("message", "");
				// The reply echoes the request's app key (third). It is signed over service,
				// version, app, payload and timestamp, in that order.
				JSONObject reply = new JSONObject().put("service", "com.taobao.tdp").put("version", "1.0.1")
						.put("app", c.getString("third")).put("timestamp", System.currentTimeMillis())
						.put("payload", SecurityBridge.putValue(payload.toString(), context));
				reply.put("signature", SecurityBridge.getExternalSign(reply.getString("service") + reply.getString("version")
						+ reply.getString("app") + reply.getString("payload") + reply.getLong("timestamp"), context));
				send(exchange, 200, reply.toString());
			} catch (Exception e) {
				// Any failure, the answer's own exceptions included, becomes a 500 carrying the
				// exception's text.
				send(exchange, 500, e.toString());
			}
		});
		http.start();
		// The URL is static, so clients use whichever server was made last.
		DeviceSecurityImpl.URL = "http://127.0.0.1:" + http.getAddress().getPort() + "/m/um.htm";
	}

	void stop() {
		http.stop(0);
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
