// Stands in for the shop's backend web server (the hosts api.shop.example, api.market.example and
// api.greengrocer.example that the app calls over http and https). A small HTTP/1.1 server on 127.0.0.1 that the
// JVM proxy settings point the app at: it takes absolute-URI requests and CONNECT (TLS inside the tunnel with a
// self-signed certificate made by the JDK's keytool), refuses other hosts with 502 and hands each request to
// ShopStore, which does the work in memory. Start alone: java -Dshop.port=8089 -cp ... com.renberel.server.ShopServer
package com.renberel.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.*;
import java.util.concurrent.*;
import javax.net.ssl.*;

public class ShopServer {
	/** The app's host names: the only ones served, through CONNECT or an absolute URI. */
	public static final Set<String> HOSTS = Set.of("api.shop.example", "api.market.example", "api.greengrocer.example", "localhost", "127.0.0.1");
	private static final char[] PASS = "shopserver".toCharArray();

	/** The in-memory data (users, orders, addresses, coupons, products and stock, comments, advices...). */
	public final ShopStore store;
	/** m&f of each request that carried a token, password, code or openid over plain http instead of TLS. */
	public final List<String> cleartext = Collections.synchronizedList(new ArrayList<>());
	private final ServerSocket serverSocket;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "shop-server");
		t.setDaemon(true);
		return t;
	});
	private final Set<Socket> open = ConcurrentHashMap.newKeySet();
	private final SSLContext ssl;
	private final Certificate cert;
	private volatile boolean running = true;

	private ShopServer(int port, ShopStore store) throws Exception {
		this.store = store;
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore())) {
			ks.load(in, PASS);
		}
		cert = ks.getCertificate("shop");
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, PASS);
		ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(kmf.getKeyManagers(), null, null);
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(this::acceptLoop, "shop-server-accept");
		accept.setDaemon(true);
		accept.start();
	}

	/** Starts on port (0 = any free port) with the data of stubs/server/seed.json (or -Dshop.seed). */
	public static ShopServer start(int port) {
		try (Reader r = new InputStreamReader(new FileInputStream(System.getProperty("shop.seed", "stubs/server/seed.json")), StandardCharsets.UTF_8)) {
			return new ShopServer(port, ShopStore.load(r));
		} catch (Exception e) {
			throw new IllegalStateException("shop server could not start: " + e, e);
		}
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void stop() {
		running = false;
		try {
			serverSocket.close();
		} catch (IOException ignored) {
		}
		for (Socket s : open) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
		pool.shutdownNow();
	}

	/** Points this JVM's http and https clients at this server and makes them trust its certificate. */
	public void useAsProxy() {
		String port = String.valueOf(getPort());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
		try {
			KeyStore ts = KeyStore.getInstance("PKCS12");
			ts.load(null, null);
			ts.setCertificateEntry("shop", cert);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
			tmf.init(ts);
			SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
			ctx.init(null, tmf.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		HostnameVerifier def = HttpsURLConnection.getDefaultHostnameVerifier();
		HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> HOSTS.contains(host) || def.verify(host, session));
	}

	/** The SMS code last "sent" to mobile (null if none). */
	public String lastSmsCode(String mobile) {
		synchronized (store) {
			ShopStore.Code c = store.smsCodes.get(mobile);
			return c == null ? null : c.code;
		}
	}

	/** The captcha text drawn for uid (drawn now if the uid's image was not fetched yet, as a WebView would). */
	public String captchaText(String uid) {
		return store.captchaText(uid);
	}

	public static void main(String[] args) throws Exception {
		ShopServer s = start(Integer.getInteger("shop.port", 8089));
		System.out.println("Shop server on 127.0.0.1:" + s.getPort() + " (use it as http/https proxy)");
		new CountDownLatch(1).await();
	}

	// ---------------------------------------------------------------- transport

	private void acceptLoop() {
		while (running) {
			try {
				Socket s = serverSocket.accept();
				open.add(s);
				pool.execute(() -> {
					try {
						serve(s, null);
					} catch (Exception ignored) {
					} finally {
						open.remove(s);
						try {
							s.close();
						} catch (IOException ignored) {
						}
					}
				});
			} catch (IOException | RuntimeException e) { // a connection accepted while stopping
				if (running) e.printStackTrace();
			}
		}
	}

	/** Serves the requests of one connection (keep-alive); tunnelHost is set inside a CONNECT tunnel. */
	private void serve(Socket s, String tunnelHost) throws Exception {
		s.setSoTimeout(60000);
		InputStream in = new BufferedInputStream(s.getInputStream());
		OutputStream out = new BufferedOutputStream(s.getOutputStream());
		while (running) {
			String line = readLine(in);
			if (line == null) return;
			if (line.isEmpty()) continue;
			int sp1 = line.indexOf(' '), sp2 = line.lastIndexOf(' ');
			if (sp1 < 0 || sp2 <= sp1) return;
			String[] rl = {line.substring(0, sp1), line.substring(sp1 + 1, sp2).trim(), line.substring(sp2 + 1)};
			Map<String, String> headers = new HashMap<>();
			for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
				int i = h.indexOf(':');
				if (i > 0) headers.put(h.substring(0, i).trim().toLowerCase(Locale.ROOT), h.substring(i + 1).trim());
			}
			String method = rl[0].toUpperCase(Locale.ROOT);
			if (method.equals("CONNECT")) {
				String host = rl[1].contains(":") ? rl[1].substring(0, rl[1].lastIndexOf(':')) : rl[1];
				if (!HOSTS.contains(host.toLowerCase(Locale.ROOT))) {
					write(out, 502, "text/plain; charset=utf-8", ("refused: " + host).getBytes(StandardCharsets.UTF_8), true);
					return;
				}
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(s, host, s.getPort(), true);
				tls.setUseClientMode(false);
				tls.startHandshake();
				serve(tls, host);
				return;
			}
			byte[] body = readBody(in, headers);
			String target = rl[1], host = tunnelHost != null ? tunnelHost : headers.getOrDefault("host", "localhost");
			if (target.matches("(?i)https?://.*")) { // absolute URI (a proxy request)
				String rest = target.substring(target.indexOf("//") + 2);
				int end = rest.length();
				for (char ch : new char[]{'/', '?'}) if (rest.indexOf(ch) >= 0) end = Math.min(end, rest.indexOf(ch));
				host = rest.substring(0, end);
				target = rest.substring(end);
			}
			host = host.replaceAll(":\\d+$", "");
			int q = target.indexOf('?');
			boolean close = "close".equalsIgnoreCase(headers.get("connection")) || rl[2].endsWith("1.0");
			if (!HOSTS.contains(host.toLowerCase(Locale.ROOT))) {
				write(out, 502, "text/plain; charset=utf-8", ("refused: " + host).getBytes(StandardCharsets.UTF_8), true);
				return;
			}
			Req req = new Req(method, host, q < 0 ? target : target.substring(0, q), headers);
			req.parseQuery(q < 0 ? null : target.substring(q + 1));
			req.parseBody(body, headers.getOrDefault("content-type", ""));
			if (tunnelHost == null && (ShopStore.notEmpty(req.token()) || req.p("password", "code", "openid") != null)) {
				cleartext.add(req.p("m") + "&" + req.p("f"));
			}
			Resp r = store.handle(req);
			write(out, r.status, r.type, r.body, close);
			if (close) return;
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') b.write(c);
		if (c == -1 && b.size() == 0) return null;
		String s = b.toString(StandardCharsets.UTF_8);
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			while (true) {
				String size = readLine(in);
				int n = Integer.parseInt(size.split(";")[0].trim(), 16);
				if (n == 0) {
					while (!readLine(in).isEmpty()) ;
					return b.toByteArray();
				}
				b.write(in.readNBytes(n));
				readLine(in);
			}
		}
		String len = headers.get("content-length");
		return len == null ? new byte[0] : in.readNBytes(Integer.parseInt(len));
	}

	private static void write(OutputStream out, int status, String type, byte[] body, boolean close) throws IOException {
		String reason = status == 200 ? "OK" : status == 502 ? "Bad Gateway" : "Not Found";
		String head = "HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type
				+ "\r\nCache-Control: no-cache, no-store\r\nContent-Length: " + body.length
				+ "\r\nConnection: " + (close ? "close" : "keep-alive") + "\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	/** The key store with the self-signed certificate for the app's hosts, made once with keytool. */
	private static synchronized File keystore() throws Exception {
		File dir = new File("target").isDirectory() ? new File("target") : new File(System.getProperty("java.io.tmpdir"));
		File f = new File(dir, "shop-server.p12");
		if (f.isFile() && f.length() > 0) return f;
		File tmp = new File(dir, "shop-server-" + ProcessHandle.current().pid() + ".p12");
		tmp.delete();
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "shop", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=api.shop.example",
				"-ext", "SAN=dns:api.shop.example,dns:api.market.example,dns:api.greengrocer.example,dns:localhost,ip:127.0.0.1",
				"-keystore", tmp.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASS), "-keypass", new String(PASS))
				.redirectErrorStream(true).start();
		String log = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + log);
		Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return f;
	}

	// ---------------------------------------------------------------- request / response

	/** One request: query and form parameters, and the JSON body's data ({"data":{..}}, {"data":[..]} or flat). */
	public static class Req {
		public final String method, host, path;
		public final Map<String, String> headers, params = new HashMap<>();
		public JsonElement data;

		Req(String method, String host, String path, Map<String, String> headers) {
			this.method = method;
			this.host = host;
			this.path = path.isEmpty() ? "/" : path;
			this.headers = headers;
		}

		void parseQuery(String q) {
			if (q == null) return;
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
				params.put(decode(k), decode(v));
			}
		}

		void parseBody(byte[] body, String type) {
			String text = new String(body, StandardCharsets.UTF_8).trim();
			if (text.isEmpty()) return;
			if (text.startsWith("{") || text.startsWith("[")) {
				try {
					JsonElement e = JsonParser.parseString(text);
					data = e.isJsonObject() && e.getAsJsonObject().has("data") && !e.getAsJsonObject().get("data").isJsonPrimitive()
							? e.getAsJsonObject().get("data") : e;
				} catch (RuntimeException ignored) {
				}
			} else if (type.contains("form") || text.contains("=")) {
				parseQuery(text);
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return s;
			}
		}

		/** A parameter from the body's data object, else from the query or form; null when absent. */
		public String p(String... names) {
			for (String n : names) {
				if (data != null && data.isJsonObject() && data.getAsJsonObject().has(n)) {
					JsonElement e = data.getAsJsonObject().get(n);
					if (e.isJsonNull()) continue;
					return e.isJsonPrimitive() ? e.getAsString() : e.toString();
				}
				if (params.containsKey(n)) return params.get(n);
			}
			return null;
		}

		/** The body's array: data itself, or data's member of one of the names (also as a JSON text). */
		public JsonArray arr(String... names) {
			if (data != null && data.isJsonArray()) return data.getAsJsonArray();
			for (String n : names) {
				String v = p(n);
				if (v != null && v.trim().startsWith("[")) return JsonParser.parseString(v).getAsJsonArray();
			}
			return new JsonArray();
		}

		public String token() {
			String t = headers.get("token");
			return t == null ? p("token") : t;
		}
	}

	public static class Resp {
		public final int status;
		public final String type;
		public final byte[] body;

		public Resp(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}
}
