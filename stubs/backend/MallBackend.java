/*
 * Stand-in for the mall's HTTP API (the "base_url" host and its provider paths), which cannot be had.
 * A small loopback server on the JDK's com.sun.net.httpserver: the app's requests reach it through the
 * base_url* strings (http://127.0.0.1:18089[/provider]). Answers are computed from MallState, which a
 * test can read and change. Each area keeps its endpoints in its own Routes file, registered in the
 * constructor below (a provider's routes match its path prefix, e.g. "/linkc/auth/login").
 *
 * Use: MallBackend backend = new MallBackend(); backend.state().versaoObrigatoria = "9.0";
 * backend.start(MallBackend.PORT); ... backend.stop();
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MallBackend {

	public static final int PORT = 18089;

	/** Name of the header that carries the app's API key (RalratroPlazaApplication.getApiKeyName). */
	public static final String API_KEY_HEADER = "MP_API_KEY";

	/** One area's endpoints; register adds them to the route table. */
	public interface Routes {
		void register(MallBackend backend);
	}

	public interface Handler {
		Response handle(Request request) throws Exception;
	}

	public static class Request {
		public String method;
		public String path;
		public Map<String, String> query = new LinkedHashMap<String, String>();
		public Map<String, List<String>> headers;
		public String body;
		/** The body as sent (a multipart upload's file bytes). */
		public byte[] bytes;
		/** Groups captured by the route's path pattern. */
		public List<String> params = new ArrayList<String>();

		public String header(String name) {
			for (Map.Entry<String, List<String>> e : headers.entrySet()) {
				if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
					return e.getValue().get(0);
				}
			}
			return null;
		}

		/** Form fields of an x-www-form-urlencoded body. */
		public Map<String, String> form() {
			return parseQuery(body);
		}
	}

	public static class Response {
		public int status;
		public String body;
		public String contentType;
		public Map<String, String> headers = new LinkedHashMap<String, String>();
		/** A binary body (an image), sent instead of body when set. */
		public byte[] bytes;

		public Response(int status, String body, String contentType) {
			this.status = status;
			this.body = body;
			this.contentType = contentType;
		}

		public static Response json(int status, Object value) {
			return new Response(status, Json.write(value), "application/json; charset=utf-8");
		}

		public static Response binary(int status, byte[] bytes, String contentType) {
			Response response = new Response(status, null, contentType);
			response.bytes = bytes;
			return response;
		}

		public static Response text(int status, String text) {
			return new Response(status, text, "text/plain; charset=utf-8");
		}

		/** Error statuses carry a JSON body, as the app reads the error stream. */
		public static Response error(int status, String message) {
			Map<String, Object> body = new LinkedHashMap<String, Object>();
			List<Object> errors = new ArrayList<Object>();
			errors.add(message);
			body.put("errors", errors);
			return json(status, body);
		}
	}

	private static class Route {
		final String method;
		final Pattern path;
		final Handler handler;

		Route(String method, Pattern path, Handler handler) {
			this.method = method;
			this.path = path;
			this.handler = handler;
		}
	}

	private final MallState state;
	private final List<Route> routes = new ArrayList<Route>();
	private final Map<Class<?>, Routes> registered = new LinkedHashMap<Class<?>, Routes>();
	private HttpServer server;

	public MallBackend() {
		this(new MallState());
	}

	public MallBackend(MallState state) {
		this.state = state;
		add(new ConfigRoutes());
		add(new DestaquesRoutes());
		add(new ContentRoutes());
		add(new ParkingRoutes());
		add(new CouponRoutes());
		add(new AccountRoutes());
		add(new EasyPromoRoutes());
		add(new BackgroundRoutes());
		add(new ImageRoutes());
	}

	private void add(Routes area) {
		registered.put(area.getClass(), area);
		area.register(this);
	}

	/** The routes of one area registered here, for tests to reach their state. */
	public <T extends Routes> T routes(Class<T> type) {
		return type.cast(registered.get(type));
	}

	public MallState state() {
		return state;
	}

	/** Adds an endpoint; pathRegex is matched against the whole decoded path (query excluded). */
	public synchronized void route(String method, String pathRegex, Handler handler) {
		routes.add(new Route(method, Pattern.compile(pathRegex), handler));
	}

	public synchronized void start(int port) throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::dispatch);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		Response response;
		try {
			Request request = new Request();
			request.method = exchange.getRequestMethod();
			request.path = exchange.getRequestURI().getPath();
			request.query = parseQuery(exchange.getRequestURI().getRawQuery());
			request.headers = exchange.getRequestHeaders();
			request.bytes = readAll(exchange.getRequestBody());
			request.body = new String(request.bytes, StandardCharsets.UTF_8);
			response = handle(request);
		} catch (Exception e) {
			response = Response.error(500, String.valueOf(e));
		}
		byte[] bytes = response.bytes != null ? response.bytes
				: response.body == null ? new byte[0] : response.body.getBytes(StandardCharsets.UTF_8);
		if (response.contentType != null) {
			exchange.getResponseHeaders().set("Content-Type", response.contentType);
		}
		for (Map.Entry<String, String> h : response.headers.entrySet()) {
			exchange.getResponseHeaders().add(h.getKey(), h.getValue());
		}
		exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	Response handle(Request request) throws Exception {
		List<Route> snapshot;
		synchronized (this) {
			snapshot = new ArrayList<Route>(routes);
		}
		boolean pathFound = false;
		for (Route route : snapshot) {
			Matcher m = route.path.matcher(request.path);
			if (!m.matches()) {
				continue;
			}
			pathFound = true;
			if (!route.method.equalsIgnoreCase(request.method)) {
				continue;
			}
			request.params.clear();
			for (int i = 1; i <= m.groupCount(); i++) {
				request.params.add(m.group(i));
			}
			return route.handler.handle(request);
		}
		return pathFound ? Response.error(405, "method not allowed") : Response.error(404, "not found");
	}

	/** The key the mall shares with the app: the configured one, or else the one the client presents. */
	public String apiKey(Request request) {
		String configured = state.serverApiKey;
		return configured != null ? configured : request.header(API_KEY_HEADER);
	}

	/** True when the request carries the mall's API key. */
	public boolean authorized(Request request) {
		String sent = request.header(API_KEY_HEADER);
		return sent != null && sent.equals(apiKey(request));
	}

	static Map<String, String> parseQuery(String raw) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw == null || raw.isEmpty()) {
			return map;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(decode(key), decode(value));
		}
		return map;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
