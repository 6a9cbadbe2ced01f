/*
 * Both calls open a connection with fixed timeouts through open, read it through readBody, and
 * disconnect in a finally block on success and on error alike. retrievePost builds a form-encoded
 * body from the pairs and sends it with a fixed length. MyHttpRequest uses open, readBody and
 * encode directly, so the same timeouts, status check and encoding apply there.
 */
package com.calravel.vguo.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Plain HTTP calls to the content server. Bodies come back as ISO-8859-1 characters (one char per
 * byte), so callers re-decode them with StringUtil in the charset the server used.
 */
public class HttpRetriever {

	/**
	 * Milliseconds: 15 s to connect and 30 s of waiting between reads.
	 */
	static final int CONNECT_TIMEOUT = 15000;
	static final int READ_TIMEOUT = 30000;

	/**
	 * POSTs the parameters form-encoded (UTF-8) to url and returns the body.
	 */
	public String retrievePost(String url, List<NameValuePair> params) throws IOException {
		StringBuilder form = new StringBuilder();
		// With null or no parameters, an empty body of length 0 is sent.
		if (params != null) {
			for (NameValuePair param : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				// Example: the pairs (q, "a b") and (n, null) give q=a+b&n=.
				form.append(encode(param.getName())).append('=').append(encode(param.getValue()));
			}
		}
		byte[] data = form.toString().getBytes("UTF-8");
		HttpURLConnection conn = open(url);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Streaming with a fixed length needs the exact byte count, so it is taken from the
			// encoded bytes, not the string.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * GETs url and returns the body.
	 */
	public String retrieveGet(String url) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	/**
	 * Reads a 200 answer as ISO-8859-1 characters; any other status is an IOException.
	 */
	static String readBody(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// Any other code throws, 204 and unfollowed redirects included, so callers never receive
		// an error page as a body.
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + code + " for " + conn.getURL());
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			return new String(bytes.toByteArray(), "ISO-8859-1");
		} finally {
			in.close();
		}
	}

	static String encode(String value) throws IOException {
		// A null name or value becomes empty text instead of being passed to URLEncoder.
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}
}
