/*
 * Stand-in for the app's content server (ResponseOper.url and the activation address): a small
 * HTTP server on 127.0.0.1 that answers the app's requests from the data files beside this class
 * (channels.tsv, columns.tsv, posts.tsv, version.properties, placeholder.png). The app reaches it
 * through the JVM's standard proxy setting (http.proxyHost / http.proxyPort), which start() sets,
 * so no host or address that the app names is ever contacted.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ContentServer {

	private static HttpServer server;
	private static final Map<String, String> versionOverrides = new HashMap<String, String>();

	/**
	 * Starts the server once (later calls return the same port) and points the JVM's HTTP proxy
	 * at it.
	 */
	public static synchronized int start() {
		if (server == null) {
			HttpServer s;
			try {
				s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			s.createContext("/", new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					try {
						answer(exchange);
					} catch (RuntimeException e) {
						e.printStackTrace();
						send(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, "text/plain", "error".getBytes("UTF-8"));
					} finally {
						exchange.close();
					}
				}
			});
			s.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "content-server");
					t.setDaemon(true);
					return t;
				}
			}));
			// Started from a daemon thread, so the server's dispatcher thread is a daemon too and
			// doesn't keep the JVM alive.
			Thread starter = new Thread(new Runnable() {
				public void run() {
					s.start();
				}
			});
			starter.setDaemon(true);
			starter.start();
			try {
				starter.join();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			server = s;
		}
		String port = String.valueOf(server.getAddress().getPort());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		return server.getAddress().getPort();
	}

	/**
	 * Overrides one field of version.xml (in_version, dis_version, hot_index, hot_time, slip, ...);
	 * a null value restores the data file's value.
	 */
	public static synchronized void setVersion(String field, String value) {
		if (value == null) {
			versionOverrides.remove(field);
		} else {
			versionOverrides.put(field, value);
		}
	}

	private static void answer(HttpExchange exchange) throws IOException {
		// Proxy requests carry the absolute URI; direct ones carry a path and the Host header.
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getRawAuthority() : exchange.getRequestHeaders().getFirst("Host");
		String base = "http://" + host;
		String path = uri.getPath();
		Map<String, String> params = parseQuery(uri.getRawQuery());
		if ("POST".equals(exchange.getRequestMethod())) {
			params.putAll(parseQuery(new String(readAll(exchange.getRequestBody()), "UTF-8")));
		}
		String lower = path.toLowerCase();

		if (path.endsWith("/client.php")) {
			String action = params.get("action");
			if ("channel".equals(action)) {
				sendXml(exchange, channelXml(), "UTF-8", false);
			} else if ("column".equals(action) && params.get("id") != null) {
				sendXml(exchange, columnXml(base, params.get("id"), params.get("begin"), params.get("end")), "UTF-8", true);
			} else if ("list".equals(action) && params.get("id") != null) {
				sendXml(exchange, listXml(base, params.get("id")), "UTF-8", false);
			} else {
				send(exchange, HttpURLConnection.HTTP_BAD_REQUEST, "text/plain", "bad request".getBytes("UTF-8"));
			}
		} else if (path.endsWith("/version/version.xml")) {
			sendXml(exchange, versionXml(base), "GBK", false);
		} else if (path.endsWith("/bf_static.cgi")) {
			// The activation ping: accepted when it names the app version.
			if (params.get("vcode") == null) {
				send(exchange, HttpURLConnection.HTTP_BAD_REQUEST, "text/plain", "no vcode".getBytes("UTF-8"));
			} else {
				send(exchange, HttpURLConnection.HTTP_OK, "text/plain", "OK".getBytes("UTF-8"));
			}
		} else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".gif")) {
			// Every .png, .jpg or .gif path gets the same placeholder.png bytes, sent as image/png
			// whatever the extension, whereas a real picture server answers with the picture that
			// the path names.
			send(exchange, HttpURLConnection.HTTP_OK, "image/png", readAll(resource("placeholder.png")));
		} else if (lower.endsWith(".apk")) {
			// The update package: 64 KB of filler, so the download shows progress.
			byte[] apk = new byte[64 * 1024];
			for (int i = 0; i < apk.length; i++) {
				apk[i] = (byte) i;
			}
			send(exchange, HttpURLConnection.HTTP_OK, "application/vnd.android.package-archive", apk);
		} else {
			send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "not found".getBytes("UTF-8"));
		}
	}

	private static String channelXml() throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
		for (String[] row : rows("channels.tsv")) {
			xml.append("<channel>");
			element(xml, "id", row[0]);
			element(xml, "name", row[1]);
			element(xml, "enname", row[2]);
			xml.append("</channel>");
		}
		return xml.append("</root>").toString();
	}

	/**
	 * The channel's columns dated within begin..end (yyyy-MM-dd, both days included), newest
	 * first.
	 */
	private static String columnXml(String base, String channelId, String begin, String end) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
		element(xml, "channelid", channelId);
		for (String[] row : rows("channels.tsv")) {
			if (row[0].equals(channelId)) {
				element(xml, "channelname", row[1]);
			}
		}
		List<String[]> columns = new ArrayList<String[]>();
		for (String[] row : rows("columns.tsv")) {
			String day = columnDate(row).substring(0, 10);
			if (row[1].equals(channelId) && (begin == null || day.compareTo(begin) >= 0)
					&& (end == null || day.compareTo(end) <= 0)) {
				columns.add(row);
			}
		}
		Collections.sort(columns, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				return columnDate(b).compareTo(columnDate(a));
			}
		});
		Map<String, String[]> posts = posts();
		for (String[] row : columns) {
			String[] ids = row[8].split(",");
			xml.append("<column>");
			element(xml, "id", row[0]);
			element(xml, "name", row[7]);
			element(xml, "pic", "-".equals(row[6]) ? "" : base + "/pic/" + row[6]);
			element(xml, "color", row[5]);
			element(xml, "date", columnDate(row));
			element(xml, "shape", row[4]);
			element(xml, "last_content", posts.get(ids[ids.length - 1])[5]);
			xml.append("</column>");
		}
		return xml.append("</root>").toString();
	}

	/**
	 * The column's posts: the first listed is the top one; each is dated 40 minutes before the
	 * one listed before it, starting at the column's time.
	 */
	private static String listXml(String base, String columnId) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
		element(xml, "columnid", columnId);
		String[] column = null;
		for (String[] row : rows("columns.tsv")) {
			if (row[0].equals(columnId)) {
				column = row;
			}
		}
		if (column == null) {
			element(xml, "totalresult", "0");
			return xml.append("</root>").toString();
		}
		String[] ids = column[8].split(",");
		element(xml, "columnname", column[7]);
		element(xml, "totalresult", String.valueOf(ids.length));
		element(xml, "pageno", "1");
		Map<String, String[]> posts = posts();
		Calendar time = Calendar.getInstance();
		time.setTime(parse(columnDate(column)));
		for (int i = 0; i < ids.length; i++) {
			String[] post = posts.get(ids[i]);
			xml.append("<arc>");
			element(xml, "id", postId(post[0]));
			element(xml, "is_top", i == 0 ? "1" : "0");
			element(xml, "re_hide", "0");
			element(xml, "title", post[5]);
			element(xml, "wb_time", format(time.getTime(), "yyyy-MM-dd HH:mm:ss"));
			element(xml, "user_avatar", base + "/pic/u" + post[0] + ".png");
			element(xml, "user_name", post[1]);
			element(xml, "wb_image", "-".equals(post[2]) ? "" : base + "/pic/" + post[2]);
			// Every post gets the same fixed source text, and the reposted post's avatar and
			// picture below are always empty, whatever posts.tsv holds for that post.
			element(xml, "wb_source", "客户端");
			element(xml, "wb_reposts_count", post[3]);
			element(xml, "wb_comments_count", post[4]);
			if (post.length > 7) {
				element(xml, "re_user_avatar", "");
				element(xml, "re_user_name", post[6]);
				element(xml, "re_wb_text", post[7]);
				element(xml, "re_wb_image", "");
			}
			xml.append("</arc>");
			time.add(Calendar.MINUTE, -40);
		}
		return xml.append("</root>").toString();
	}

	private static String versionXml(String base) throws IOException {
		Properties p = new Properties();
		InputStream in = resource("version.properties");
		try {
			p.load(new InputStreamReader(in, "UTF-8"));
		} finally {
			in.close();
		}
		Calendar hot = Calendar.getInstance();
		// hot_time is made from the clock, not read from the data file: today plus hot_day days,
		// so a hot_day of 3 gives the yyyyMMdd of three days ahead. The overrides are put in
		// afterwards, so setVersion can still replace hot_time. The same order means an overridden
		// download is used as given, without base in front.
		hot.add(Calendar.DATE, Integer.parseInt(p.getProperty("hot_day")));
		p.setProperty("hot_time", format(hot.getTime(), "yyyyMMdd"));
		p.setProperty("download", base + p.getProperty("download"));
		synchronized (ContentServer.class) {
			p.putAll(versionOverrides);
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"GBK\"?><response>");
		String[] fields = { "update", "in_version", "dis_version", "release", "desc", "update_note", "download" };
		for (String field : fields) {
			element(xml, field, p.getProperty(field));
		}
		xml.append("<img big_lenth=\"").append(p.getProperty("big_lenth")).append("\" big_height=\"")
				.append(p.getProperty("big_height")).append("\" small_lenth=\"").append(p.getProperty("small_lenth"))
				.append("\" small_height=\"").append(p.getProperty("small_height")).append("\"/>");
		String[] hotFields = { "hot_index", "hot_title", "hot_context", "hot_time", "slip" };
		for (String field : hotFields) {
			element(xml, field, p.getProperty(field));
		}
		return xml.append("</response>").toString();
	}

	/** "yyyy-MM-dd HH:mm" of the column: day days before today at its time. */
	private static String columnDate(String[] column) {
		Calendar day = Calendar.getInstance();
		// Column dates are not stored. The third field is a count of days before the day of the
		// request, and the fourth field is the time. A row with 2 and 09:30 is dated two days
		// before today at 09:30, so the same data file gives dates that move with the clock.
		day.add(Calendar.DATE, -Integer.parseInt(column[2]));
		return format(day.getTime(), "yyyy-MM-dd") + " " + column[3];
	}

	private static String postId(String n) {
		return "35000000000000" + (n.length() == 1 ? "0" + n : n);
	}

	private static Map<String, String[]> posts() throws IOException {
		Map<String, String[]> posts = new HashMap<String, String[]>();
		for (String[] row : rows("posts.tsv")) {
			posts.put(row[0], row);
		}
		return posts;
	}

	/** The data file's rows split on tabs; lines starting with # are comments. */
	private static List<String[]> rows(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(resource(name), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.length() > 0 && !line.startsWith("#")) {
					rows.add(line.split("\t"));
				}
			}
		} finally {
			reader.close();
		}
		return rows;
	}

	private static InputStream resource(String name) throws IOException {
		InputStream in = ContentServer.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("missing data file " + name);
		}
		return in;
	}

	private static void element(StringBuilder xml, String name, String text) {
		xml.append('<').append(name).append('>');
		if (text != null) {
			xml.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		xml.append("</").append(name).append('>');
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	private static Date parse(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date);
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(date);
		}
	}

	private static Map<String, String> parseQuery(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (pair.length() > 0) {
					params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	/** The column answer starts with a UTF-8 byte order mark, as the app expects. */
	private static void sendXml(HttpExchange exchange, String xml, String charset, boolean bom) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (bom) {
			body.write(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF });
		}
		body.write(xml.getBytes(charset));
		send(exchange, HttpURLConnection.HTTP_OK, "text/xml; charset=" + charset, body.toByteArray());
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}
}
