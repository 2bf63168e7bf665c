/*
 * Each list is rebuilt from catalogue.txt on every POST and depends only on p; v and m are printed
 * but never change it. No handler here answers /tj.php, so the report URLs in tjUrl would get 404
 * from this server.
 */
package listserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the two list servers, https://applist.example/list.php (the app list) and
 * https://ads.example/ss_list.php (the promotion pictures), which can't be had here. It serves TLS
 * on 127.0.0.1 with a certificate for both names that keytool makes at each start (its SSLContext,
 * {@link #tls}, also trusts it), and is reached through a CONNECT proxy on 127.0.0.1 named in the
 * JVM's proxy setting (https.proxyHost / https.proxyPort), so the app's URLs stay as written. A
 * form POST of p, v and m gets the list XML that ParseSSListXML reads, built from
 * stubs/data/catalogue.txt less the requesting app; a POST without p gets 400. Each item's
 * picture is served from stubs/data/pics.
 */
public class ListServer {
	private static final File DATA = new File("stubs/data");
	public static SSLContext tls;

	/** Starts the server and its proxy, and returns the proxy's port. */
	public static int start() throws Exception {
		tls = selfSigned();
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/list.php", exchange -> answerList(exchange, "https://applist.example", "icon", ".png"));
		server.createContext("/ss_list.php", exchange -> answerList(exchange, "https://ads.example", "promo", ".jpg"));
		server.createContext("/pics/", ListServer::answerPicture);
		server.start();
		ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Socket client = proxy.accept();
					new Thread(() -> tunnel(client, server.getAddress().getPort())).start();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		accept.setDaemon(true);
		accept.start();
		return proxy.getLocalPort();
	}

	private static SSLContext selfSigned() throws Exception {
		File store = new File("target/listserver.p12");
		store.delete();
		char[] password = "listserver".toCharArray();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keystore", store.getPath(), "-storepass", new String(password), "-alias", "listserver",
				"-keyalg", "RSA", "-validity", "2", "-dname", "CN=applist.example",
				"-ext", "SAN=dns:applist.example,dns:ads.example").inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(keys);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		return context;
	}

	/** Answers one CONNECT request with a tunnel to the TLS server. */
	private static void tunnel(Socket client, int port) {
		try (Socket c = client; Socket server = new Socket("127.0.0.1", port)) {
			InputStream in = client.getInputStream();
			StringBuilder head = new StringBuilder();
			while (head.indexOf("\r\n\r\n") < 0) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				head.append((char) b);
			}
			if (!head.toString().startsWith("CONNECT ")) {
				return;
			}
			OutputStream out = client.getOutputStream();
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			Thread up = new Thread(() -> {
				try {
					in.transferTo(server.getOutputStream());
					server.shutdownOutput();
				} catch (IOException e) {
					// the other side closed first
				}
			});
			up.start();
			server.getInputStream().transferTo(out);
		} catch (IOException e) {
			// the other side closed first
		}
	}

	private static void answerList(HttpExchange exchange, String host, String picPrefix, String picSuffix) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		System.out.println("[list server] " + exchange.getRequestMethod() + " https://" + exchange.getRequestHeaders().getFirst("Host")
				+ exchange.getRequestURI() + " p=" + form.get("p") + " v=" + form.get("v") + " m=" + form.get("m"));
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
		System.out.println("[list server] " + exchange.getRequestMethod() + " https://" + exchange.getRequestHeaders().getFirst("Host")
				+ exchange.getRequestURI());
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
