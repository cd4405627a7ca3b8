/*
 * Stand-in for the licence server that ValidTask posts to, which can't be had here.
 * It serves POST /validate on 127.0.0.1 and always refuses: status -6 when a field is missing
 * or the hash is not the sha1 of the fields as ValidParam.sign joins them, else -5. Never 0.
 * Run: java stubs/licenseserver/LicenseServer.java 8089
 */
package licenseserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

public class LicenseServer {
	private static final String[] FIELDS = { "sdk", "version", "type", "appid", "appkey", "t", "v", "hash" };

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/validate", exchange -> {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] answer = ("{\"status\":" + status(form) + ",\"info\":\"refused\"}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		return server;
	}

	private static int status(String form) {
		Map<String, String> field = new HashMap<>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				field.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		for (String name : FIELDS) {
			if (!field.containsKey(name))
				return -6;
		}
		String ori = field.get("sdk") + "/1/" + field.get("version") + "/2/" + field.get("type") + "/3/" + field.get("appid")
				+ "/4/" + field.get("appkey") + "/5/" + field.get("t") + "/6/" + field.get("v");
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(ori.getBytes(StandardCharsets.UTF_8));
			return HexFormat.of().formatHex(digest).equals(field.get("hash")) ? -5 : -6;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("licence server stand-in on 127.0.0.1:" + args[0]);
	}
}
