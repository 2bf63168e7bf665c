package listserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the two list servers, http://applist.example/list.php (the app list) and
 * http://ads.example/ss_list.php (the promotion pictures), which can't be had here. It listens on
 * 127.0.0.1 and is reached through the JVM's proxy setting (http.proxyHost / http.proxyPort), so
 * the app's URLs stay as written. A form POST of p, v and m gets the list XML that ParseSSListXML
 * reads, built from stubs/data/catalogue.txt less the requesting app; a POST without p gets 400.
 * Each item's picture is served from stubs/data/pics.
 */
public class ListServer {
	private static final File DATA = new File("stubs/data");

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/list.php", exchange -> answerList(exchange, "http://applist.example", "icon", ".png"));
		server.createContext("/ss_list.php", exchange -> answerList(exchange, "http://ads.example", "promo", ".jpg"));
		server.createContext("/pics/", ListServer::answerPicture);
		server.start();
		return server;
	}

	private static void answerList(HttpExchange exchange, String host, String picPrefix, String picSuffix) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		System.out.println("[list server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
				+ " p=" + form.get("p") + " v=" + form.get("v") + " m=" + form.get("m"));
		String p = form.get("p");
		if (p == null || p.isEmpty()) {
			send(exchange, 400, "no p".getBytes(StandardCharsets.UTF_8));
			return;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<list>\n");
		List<String> lines = Files.readAllLines(new File(DATA, "catalogue.txt").toPath(), StandardCharsets.UTF_8);
		for (String line : lines) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\t", -1);
			if (f[1].equals(p)) {
				continue;
			}
			String picName = picPrefix + f[0] + picSuffix;
			xml.append("<item id=\"").append(escape(f[0]))
					.append("\" name=\"").append(escape(f[6]))
					.append("\" desc=\"").append(escape(f[7]))
					.append("\" picName=\"").append(picName)
					.append("\" picUrl=\"").append(host).append("/pics/").append(picName)
					.append("\" jumpType=\"").append(escape(f[3]))
					.append("\" url=\"").append(escape(f[4]))
					.append("\" tjUrl=\"").append(host).append("/tj.php")
					.append("\" type=\"").append(escape(f[2]))
					.append("\" marketName=\"").append(escape(f[5]))
					.append("\"/>\n");
		}
		send(exchange, 200, xml.append("</list>\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void answerPicture(HttpExchange exchange) throws IOException {
		System.out.println("[list server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
		String name = exchange.getRequestURI().getPath().substring("/pics/".length());
		File picture = new File(DATA, "pics/" + name);
		if (name.contains("/") || !picture.isFile()) {
			send(exchange, 404, new byte[0]);
			return;
		}
		send(exchange, 200, Files.readAllBytes(picture.toPath()));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
