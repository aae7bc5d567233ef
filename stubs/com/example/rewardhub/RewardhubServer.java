package com.example.rewardhub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Rewardhub ad server (rewardhub.example, www.rewardhub.example) that the
 * connect SDK calls; the real service can't be had. It answers each URL the SDK asks for from
 * rewardhub-apps.txt (user id^package^image^text^direct) and from what it was sent, and serves
 * rewardhub-app.png for every image. Runs reach it through a hosts file (stubs/rewardhub.hosts).
 * Start: java -cp target/classes com.example.rewardhub.RewardhubServer [port] (80 by default).
 */
public class RewardhubServer {
	static final String IMAGES = "http://www.rewardhub.example/images/";

	private final HttpServer server;
	private final List<String[]> apps = new ArrayList<String[]>();
	private final Map<String, List<String>> downloads = new ConcurrentHashMap<String, List<String>>();
	private final byte[] image;

	public RewardhubServer(int port, Path folder) throws IOException {
		for (String line : Files.readAllLines(folder.resolve("rewardhub-apps.txt")))
			if (!line.isBlank())
				apps.add(line.split("\\^"));
		image = Files.readAllBytes(folder.resolve("rewardhub-app.png"));
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		query.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String udid = query.get("udid"), body = null;
		if (path.equals("/android/connect-test.php"))
			body = "1";
		else if (path.equals("/android/exchange/app-listing.php")) {
			List<String> images = new ArrayList<String>(), texts = new ArrayList<String>();
			for (String[] app : apps)
				if (!app[1].equals(query.get("pn"))) {
					images.add(IMAGES + app[2]);
					texts.add(app[3]);
				}
			body = images.isEmpty() ? "" : String.join("^", images) + "*" + String.join("^", texts);
		} else if (path.equals("/android/exchange/direct-to-market.php")) {
			body = "0";
			for (String[] app : apps)
				if ((IMAGES + app[2]).equals(query.get("appImgUrl")))
					body = app[0] + "^" + app[1] + "^" + app[4];
		} else if (path.equals("/android/exchange/flag_app.php")) {
			downloads.computeIfAbsent(udid, k -> new CopyOnWriteArrayList<String>()).add(query.get("newappPN"));
			body = "1";
		} else if (path.equals("/android/exchange/android_app_user_history.php")) {
			body = "<html><body><h3>Downloads of " + udid + "</h3>";
			for (String app : downloads.getOrDefault(udid, List.of()))
				body += "<p>" + app + "</p>";
			for (String[] app : apps)
				body += "<p><a href=\"#\" onclick=\"Android.loadApp('" + app[0] + "','" + app[1] + "')\">Get " + app[3] + "</a></p>";
			body += "</body></html>";
		} else if (path.equals("/android/exchange/remote_member_check_reward_badge.php"))
			body = "<html><body><h3>Badge " + query.get("bID") + "</h3><p>Earned in app " + query.get("dippa")
					+ " by " + udid + " through " + query.get("pn") + "</p></body></html>";
		byte[] bytes = body != null ? body.getBytes(StandardCharsets.UTF_8) : path.startsWith("/images/") ? image : null;
		exchange.getResponseHeaders().set("Content-Type", body == null ? "image/png" : body.startsWith("<") ? "text/html" : "text/plain");
		exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null || bytes.length == 0 ? -1 : bytes.length);
		if (bytes != null && bytes.length > 0)
			exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> values = new HashMap<String, String>();
		if (form != null)
			for (String pair : form.split("&"))
				if (pair.contains("="))
					values.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
		return values;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		new RewardhubServer(port, Paths.get("stubs"));
		System.out.println("Rewardhub stand-in on port " + port);
	}
}
