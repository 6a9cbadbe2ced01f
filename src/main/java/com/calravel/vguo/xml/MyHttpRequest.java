/*
 * Builds a query string from the parameters with HttpRetriever's encoding, joins it to the URL,
 * then uses HttpRetriever's open and readBody, so the timeouts and status handling match
 * retrieveGet.
 */
package com.calravel.vguo.xml;

import java.io.IOException;
import java.net.HttpURLConnection;

import weibo4j.model.PostParameter;

/**
 * HTTP GET with the parameters URL-encoded as the query. The body is returned as ISO-8859-1
 * characters, which callers re-decode with StringUtil (UTF-8 or GBK, as the server sent it).
 */
public class MyHttpRequest {

	public String get(String url, PostParameter... params) throws IOException {
		StringBuilder query = new StringBuilder();
		for (PostParameter param : params) {
			// A parameter without a value is left out, as ResponseOper.getColumns does for begin
			// and end.
			if (param.getValue() == null) {
				continue;
			}
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(HttpRetriever.encode(param.getName())).append('=')
					.append(HttpRetriever.encode(param.getValue()));
		}
		// If every value is null the URL is used unchanged.
		if (query.length() > 0) {
			// The query is joined with "?" when the URL has none yet, with "&" when it already has
			// one, and with nothing when the URL already ends in either; for example "x?a=1" plus
			// b=2 gives "x?a=1&b=2".
			if (url.indexOf('?') < 0) {
				url += "?";
			} else if (!url.endsWith("?") && !url.endsWith("&")) {
				url += "&";
			}
			url += query;
		}
		HttpURLConnection conn = HttpRetriever.open(url);
		try {
			return HttpRetriever.readBody(conn);
		} finally {
			conn.disconnect();
		}
	}
}
