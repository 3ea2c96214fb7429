/* Stand-in for the app's back ends: the stub server's proxy, TLS listener and test API (README, "The network setting"). */
package stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's back ends (api, billing, tokenizing, card-token and card-entry hosts): an HTTP proxy
 * on 127.0.0.1:{stub.port} that tunnels CONNECT for the hosts it serves to its own HTTPS listener
 * and refuses every other host. Tests use the static methods below.
 */
public final class StubServer {

	private static final Set<String> HOSTS = Set.of("api.orderapp.example", "billing.orderapp.example",
			"core.spreedly.com", "api.stripe.com", "connect.squareup.com");
	private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stub");
		t.setDaemon(true);
		return t;
	});
	private static volatile Backend backend;
	private static File seed;
	private static int httpsPort;
	private static int httpPort;
	private static volatile String[] override;

	private StubServer() {
	}

	/** Starts the proxy and the HTTPS listener once per JVM, seeded from {stub.dir}/seed.json. */
	public static synchronized void start() {
		if (backend != null) {
			return;
		}
		try {
			System.setProperty("java.awt.headless", "true");
			seed = new File(System.getProperty("stub.dir", "stubs"), "seed.json");
			backend = new Backend(seed);
			char[] pass = "stubstub".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create();
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			ServerSocket proxy = new ServerSocket();
			proxy.setReuseAddress(true);
			proxy.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("stub.port", 18443)), 50);
			httpsPort = listen(https);
			httpPort = listen(HttpServer.create());
			POOL.submit(() -> accept(proxy));
		} catch (Exception e) {
			backend = null;
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	/** Drops all state and reads the seed again. */
	public static void reset() {
		override = null;
		try {
			backend = new Backend(seed);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Until the next reset (or a call with a null prefix), requests whose path starts with the prefix get this status
	 * and JSON body instead of the back end's answer: a failing back end, or data the seed does not hold; status 0
	 * closes the connection unanswered, as a network failure does.
	 */
	public static void override(String prefix, int status, String body) {
		override = prefix == null ? null : new String[] {prefix, String.valueOf(status), body};
	}

	/** The last SMS code sent to this phone (any format: digits are compared), or null. */
	public static String lastCode(String phone) {
		return backend.lastCode(phone);
	}

	/** A new session token for the user with this phone, made if needed (sign-in without SMS). */
	public static String token(String phone) {
		return backend.token(phone);
	}

	/** Drops the user's check-in and cart, as when the cart expires. */
	public static void checkOut(String phone) {
		backend.checkOut(phone);
	}

	/**
	 * Moves an order to a state (pending_preparation, pending_delivery, closed, rejected with a
	 * reason, payment_failed) and answers the push data the app gets for it: info, alert, title.
	 */
	public static Map<String, String> setOrderState(String orderId, String state, String reason) {
		return backend.setOrderState(orderId, state, reason);
	}

	public static JsonObject user(String phone) {
		return backend.user(phone);
	}

	/** The current order (cart) of the user, as GET /users/v1/orders/current answers it. */
	public static JsonObject cart(String phone) {
		return backend.cart(phone);
	}

	public static List<JsonObject> orders(String phone) {
		return backend.orders(phone);
	}

	/** The user's cards at the payment service. */
	public static List<JsonObject> cards(String phone) {
		return backend.cards(phone);
	}

	/** The user's card token at the merchant (the api host's credit-card), or null. */
	public static JsonObject creditCard(String phone) {
		return backend.creditCard(phone);
	}

	public static List<JsonObject> addresses(String phone) {
		return backend.addresses(phone);
	}

	/** The push ids registered for the user's devices. */
	public static List<String> devices(String phone) {
		return backend.devices(phone);
	}

	private static int listen(HttpServer server) throws Exception {
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
		server.setExecutor(POOL);
		server.createContext("/", StubServer::exchange);
		// the dispatcher thread takes the daemon flag of the thread that starts it
		POOL.submit(server::start).get();
		return server.getAddress().getPort();
	}

	private static void accept(ServerSocket proxy) {
		while (true) {
			try {
				Socket s = proxy.accept();
				POOL.submit(() -> proxy(s));
			} catch (IOException e) {
				return;
			}
		}
	}

	/** One client connection: CONNECT or a plain request for a served host goes on, anything else gets 403. */
	private static void proxy(Socket client) {
		try {
			InputStream in = client.getInputStream();
			String head = readHead(in);
			String[] line = head.split("\r\n", 2)[0].split(" ");
			String target = line.length == 3 ? line[1] : "";
			boolean connect = "CONNECT".equals(line[0]);
			String host = connect ? target.replaceFirst(":\\d+$", "")
					: target.replaceFirst("^http://", "").replaceFirst("[:/].*$", "");
			OutputStream out = client.getOutputStream();
			if (!HOSTS.contains(host) || connect && !target.endsWith(":443")) {
				System.out.println("stub: refused " + line[0] + " " + target);
				out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				client.close();
				return;
			}
			Socket server = new Socket(InetAddress.getLoopbackAddress(), connect ? httpsPort : httpPort);
			if (connect) {
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			} else {
				// origin-form request line, one request per connection
				String rest = head.substring(head.indexOf("\r\n") + 2).replaceAll("(?im)^(proxy-)?connection:.*\r\n", "");
				String path = target.replaceFirst("^http://[^/]*", "");
				server.getOutputStream().write((line[0] + " " + (path.isEmpty() ? "/" : path) + " " + line[2] + "\r\nConnection: close\r\n" + rest)
						.getBytes(StandardCharsets.ISO_8859_1));
			}
			POOL.submit(() -> pipe(server, client));
			pipe(client, server);
		} catch (IOException e) {
			close(client);
		}
	}

	private static String readHead(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1) {
			sb.append((char) c);
			if (sb.length() > 3 && sb.substring(sb.length() - 4).equals("\r\n\r\n")) {
				break;
			}
		}
		return sb.toString();
	}

	/** Copies one direction; when either ends, both sockets close. */
	private static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException ignored) {
		}
		close(from);
		close(to);
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException ignored) {
		}
	}

	private static void exchange(HttpExchange ex) throws IOException {
		Backend b = backend;
		Backend.Res res;
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		String path = ex.getRequestURI().getRawPath();
		String[] o = override;
		boolean down = o != null && path.startsWith(o[0]);
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			if (down && o[1].equals("0")) {
				throw new IOException("stub: dropped " + path);
			}
			res = down ? new Backend.Res(Integer.parseInt(o[1]), o[2].getBytes(StandardCharsets.UTF_8), "application/json")
					: path.startsWith("/images/") ? new Backend.Res(200, b.image(path), path.endsWith(".jpg") ? "image/jpeg" : "image/png")
					: b.handle(ex.getRequestMethod(), host, path, ex.getRequestURI().getRawQuery(),
					ex.getRequestHeaders().getFirst("Authorization"), new String(body, StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			res = Backend.json(500, Backend.obj("message", e.toString()));
		}
		System.out.println("stub: " + ex.getRequestMethod() + " " + host + ex.getRequestURI() + " -> " + res.status);
		ex.getResponseHeaders().set("Content-Type", res.type);
		ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(res.body);
		}
	}

	/** A small solid-colour PNG whose colour follows the path. */
	static byte[] png(String path) {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
