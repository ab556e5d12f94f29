// Stands in for Google Drive v2 REST, the part the app calls (files.list with q, files.get, media
// download, insert and update with media), serving a folder tree on disk on 127.0.0.1: a folder is
// a directory, a file is a file, and an id is "root" or the relative path in base64url (see idOf).
// It shares nothing with the user, so a sharedWithMe query always finds nothing.
package drive;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

public class DriveServer {
	static final String FOLDER = "application/vnd.google-apps.folder";
	private static final String STR = "'((?:[^'\\\\]|\\\\.)*)'";
	private static final Pattern TERM = Pattern.compile(STR + "\\s*in\\s+parents|(title|mimeType)\\s*(!?=)\\s*" + STR
			+ "|trashed\\s*=\\s*(\\w+)|sharedWithMe");
	private final File root;
	private final Map<String, Object[]> sessions = new HashMap<>();
	private HttpServer server;
	private String base;
	private int uploads;

	public DriveServer(File root) {
		this.root = root.getAbsoluteFile().toPath().normalize().toFile();
	}

	/** Starts on a free loopback port and returns the root URL, "http://127.0.0.1:port/". */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** The Drive id of f under root: "root" for root itself, else its relative path ("a/b") in base64url. */
	public static String idOf(File root, File f) {
		Path r = root.getAbsoluteFile().toPath().normalize();
		Path rel = r.relativize(f.getAbsoluteFile().toPath().normalize());
		StringBuilder b = new StringBuilder();
		for (Path p : rel) {
			b.append(b.length() > 0 ? "/" : "").append(p);
		}
		return b.length() == 0 ? "root" : Base64.getUrlEncoder().withoutPadding()
				.encodeToString(b.toString().getBytes(StandardCharsets.UTF_8));
	}

	private File fileOf(String id) {
		if ("root".equals(id)) {
			return root;
		}
		try {
			File f = new File(root, new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8));
			return f.exists() && f.toPath().normalize().startsWith(root.toPath()) ? f : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * No Authorization header is checked here, unlike Drive, which answers 401 without a valid
	 * token.
	 */
	private void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath(), m = x.getRequestMethod();
			Map<String, String> p = new HashMap<>();
			String rq = x.getRequestURI().getRawQuery();
			for (String kv : rq == null ? new String[0] : rq.split("&")) {
				int i = kv.indexOf('=');
				p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
			InputStream in = x.getRequestBody();
			if ("gzip".equalsIgnoreCase(x.getRequestHeaders().getFirst("Content-Encoding"))) {
				in = new GZIPInputStream(in);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			if (m.equals("GET") && path.equals("/drive/v2/files")) {
				send(x, 200, "application/json; charset=UTF-8", list(p.get("q")));
			} else if (m.equals("GET") && path.startsWith("/drive/v2/files/")) {
				File f = fileOf(path.substring(16));
				if (f == null) {
					error(x, 404, "File not found");
				} else if ("media".equals(p.get("alt")) && f.isFile()) {
					send(x, 200, mime(f), Files.readAllBytes(f.toPath()));
				} else {
					send(x, 200, "application/json; charset=UTF-8", meta(f));
				}
			} else if (path.startsWith("/upload/drive/v2/files") && "resumable".equals(p.get("uploadType"))) {
				String json = new String(body.toByteArray(), StandardCharsets.UTF_8);
				File target;
				if (m.equals("PUT")) {
					target = fileOf(path.substring(Math.min(path.length(), 23)));
				} else {
					Matcher t = Pattern.compile("\"title\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
					Matcher ps = Pattern.compile("\"parents\"\\s*:\\s*\\[[^\\]]*?\"id\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
					File dir = fileOf(ps.find() ? ps.group(1) : "root");
					// When the folder already holds a file with that title, the insert targets it
					// and its content is replaced, whereas Drive creates a second file with the
					// same title.
					target = dir == null || !dir.isDirectory() || !t.find() ? null : new File(dir, unescape(t.group(1), false));
				}
				if (target == null || target.isDirectory()) {
					error(x, 404, "File not found");
					return;
				}
				String sid = Integer.toString(++uploads);
				sessions.put(sid, new Object[] { target, new ByteArrayOutputStream() });
				x.getResponseHeaders().set("Location", base + "upload/session/" + sid);
				send(x, 200, null, new byte[0]);
			} else if (m.equals("PUT") && path.startsWith("/upload/session/") && sessions.containsKey(path.substring(16))) {
				Object[] s = sessions.get(path.substring(16));
				ByteArrayOutputStream content = (ByteArrayOutputStream) s[1];
				body.writeTo(content);
				String range = x.getRequestHeaders().getFirst("Content-Range");
				String total = range == null ? null : range.substring(range.lastIndexOf('/') + 1);
				if (total != null && (total.equals("*") || content.size() < Long.parseLong(total))) {
					if (content.size() > 0) {
						x.getResponseHeaders().set("Range", "bytes=0-" + (content.size() - 1));
					}
					send(x, 308, null, new byte[0]);
				} else {
					File f = (File) s[0];
					Files.write(f.toPath(), content.toByteArray());
					sessions.remove(path.substring(16));
					send(x, 200, "application/json; charset=UTF-8", meta(f));
				}
			} else {
				// Any other call, such as a delete or a trash, gets 404 here, though Drive
				// supports it.
				error(x, 404, "Not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			error(x, 500, String.valueOf(e));
		}
	}

	/**
	 * Each recognized term must hold, as if all were joined by and. Or, not and terms such as
	 * contains are skipped and restrict nothing, unlike Drive's query language.
	 */
	private byte[] list(String q) throws IOException {
		List<Predicate<File>> tests = new ArrayList<>();
		Matcher m = TERM.matcher(q == null ? "" : q);
		while (m.find()) {
			if (m.group(1) != null) {
				File d = fileOf(unescape(m.group(1), true));
				tests.add(f -> f.getParentFile().equals(d));
			} else if (m.group(2) != null) {
				boolean title = m.group(2).equals("title"), eq = m.group(3).equals("=");
				String v = unescape(m.group(4), true);
				tests.add(f -> eq == v.equals(title ? f.getName() : mime(f)));
			} else {
				// trashed=true finds nothing, as nothing is in the trash; sharedWithMe finds nothing too.
				boolean none = m.group(5) == null || m.group(5).equals("true");
				tests.add(f -> !none);
			}
		}
		StringBuilder b = new StringBuilder();
		try (Stream<Path> s = Files.walk(root.toPath())) {
			for (Path p : (Iterable<Path>) s::iterator) {
				File f = p.toFile();
				if (!f.equals(root) && tests.stream().allMatch(t -> t.test(f))) {
					b.append(b.length() > 0 ? "," : "").append(new String(meta(f), StandardCharsets.UTF_8));
				}
			}
		}
		// All matches come back in one response with no nextPageToken, and maxResults and
		// pageToken are ignored, unlike Drive, which pages the list.
		return ("{\"kind\":\"drive#fileList\",\"items\":[" + b + "]}").getBytes(StandardCharsets.UTF_8);
	}

	private byte[] meta(File f) throws IOException {
		String id = idOf(root, f);
		StringBuilder b = new StringBuilder("{\"kind\":\"drive#file\",\"id\":\"").append(id).append("\",\"title\":")
				.append(quote(f.getName())).append(",\"mimeType\":").append(quote(mime(f))).append(",\"parents\":[");
		if (!f.equals(root)) {
			b.append("{\"id\":\"").append(idOf(root, f.getParentFile())).append("\"}");
		}
		// Every item is reported as editable and owned by "me", whatever Drive would report for
		// it.
		b.append("],\"editable\":true,\"ownerNames\":[\"me\"]");
		if (f.isFile()) {
			try {
				byte[] d = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()));
				b.append(",\"md5Checksum\":\"").append(String.format("%032x", new BigInteger(1, d)));
			} catch (java.security.NoSuchAlgorithmException e) {
				throw new IOException(e);
			}
			b.append("\",\"fileSize\":\"").append(f.length()).append("\",\"downloadUrl\":\"").append(base)
					.append("drive/v2/files/").append(id).append("?alt=media\"");
		}
		return b.append('}').toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String mime(File f) {
		// The type is guessed from the name each time, so a mimeType sent in upload metadata is
		// dropped, whereas Drive keeps it.
		String t = f.isDirectory() ? FOLDER : URLConnection.guessContentTypeFromName(f.getName());
		return t == null ? "application/octet-stream" : t;
	}

	private static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return b.append('"').toString();
	}

	/** Undoes a query value's \' and \\ escapes, or (json) a JSON string's escapes. */
	private static String unescape(String s, boolean query) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i);
				int k = query ? -1 : "bfnrtu".indexOf(c);
				if (k == 5) {
					c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
					i += 4;
				} else if (k >= 0) {
					c = "\b\f\n\r\t".charAt(k);
				}
			}
			b.append(c);
		}
		return b.toString();
	}

	private static void error(HttpExchange x, int code, String message) throws IOException {
		send(x, code, "application/json; charset=UTF-8", ("{\"error\":{\"code\":" + code + ",\"message\":"
				+ quote(message) + ",\"errors\":[{\"message\":" + quote(message) + "}]}}").getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
		if (type != null) {
			x.getResponseHeaders().set("Content-Type", type);
		}
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	/** Serves the directory args[0] (default ".") and prints the root URL and each folder's id. */
	public static void main(String[] args) throws IOException {
		DriveServer s = new DriveServer(new File(args.length > 0 ? args[0] : "."));
		System.out.println(s.start());
		try (Stream<Path> w = Files.walk(s.root.toPath())) {
			w.filter(Files::isDirectory).forEach(p -> System.out.println(idOf(s.root, p.toFile()) + "  /" + s.root.toPath().relativize(p)));
		}
	}
}
