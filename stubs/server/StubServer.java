// Part of the small working replacement of the app's backend (stubs/server): the HTTP server. It binds 127.0.0.1,
// answers each endpoint registered by the areas (Account, Members, Community, Pay) and serves stored uploads.
// Start: java -cp target/classes server.StubServer   (address from the system property mivalio.server)
package server;

import com.mivalio.app.net.Config;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StubServer {
	private static final Map<String, Endpoint> routes = new HashMap<>();
	private static int port;

	static {
		Account.routes();
		Members.routes();
		Profile.routes();
		Mail.routes();
		Community.routes();
		Pay.routes();
	}

	/** Registers the endpoint behind one of the app's Config.BASEURL_* addresses. */
	static void route(String url, Endpoint e) {
		routes.put(url.substring(Config.HOST.length() + 1), e);
	}

	static String base() {
		return "http://127.0.0.1:" + port;
	}

	public static void start(int p) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", p), 0);
		http.createContext("/", StubServer::serve);
		http.start();
		port = http.getAddress().getPort();
	}

	public static void main(String[] a) throws Exception {
		start(new URI(Config.HOST).getPort());
		System.out.println("stub server on " + base());
	}

	private static void serve(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath().substring(1);
			byte[] body = x.getRequestBody().readAllBytes();
			if (path.startsWith("files/")) {
				byte[] f;
				synchronized (Db.class) {
					f = Db.files.get(path.substring(6));
				}
				if (f == null) send(x, 404, "text/plain", "not found".getBytes());
				else send(x, 200, "image/jpeg", f);
				return;
			}
			Endpoint e = routes.get(path);
			if (e == null) {
				send(x, 404, "text/plain", "not found".getBytes());
				return;
			}
			Req q = new Req();
			form(q, x.getRequestURI().getRawQuery());
			String type = x.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) multipart(q, body, type.substring(type.indexOf("boundary=") + 9));
			else form(q, new String(body, StandardCharsets.UTF_8));
			Json out;
			synchronized (Db.class) {
				try {
					out = e.handle(q);
				} catch (Refused r) {
					out = Json.obj().put("result", -1).put("notice", r.getMessage());
				}
			}
			send(x, 200, "application/json;charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception ex) {
			ex.printStackTrace();
			send(x, 500, "text/plain", String.valueOf(ex).getBytes(StandardCharsets.UTF_8));
		} finally {
			x.close();
		}
	}

	private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(b);
		}
	}

	private static void form(Req q, String s) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq <= 0) continue;
			q.fields.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** Splits a multipart/form-data body into text fields and file parts. */
	private static void multipart(Req q, byte[] body, String boundary) {
		if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, sep, 0);
		while (at >= 0) {
			int start = at + sep.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF after the boundary
			int next = indexOf(body, sep, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int end = next - 2; // CRLF before the boundary
			byte[] data = new byte[Math.max(0, end - headEnd - 4)];
			System.arraycopy(body, headEnd + 4, data, 0, data.length);
			String name = attr(head, "name");
			if (name != null) {
				if (attr(head, "filename") != null) q.files.put(name, data);
				else q.fields.put(name, new String(data, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) i = head.indexOf(";" + key + "=\"");
		if (i < 0) return null;
		int from = i + key.length() + 3;
		return head.substring(from, head.indexOf('"', from));
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}
}
