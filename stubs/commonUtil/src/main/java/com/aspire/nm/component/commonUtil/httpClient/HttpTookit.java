// Stand-in for the maker's commonUtil library, with only the members this project calls.
package com.aspire.nm.component.commonUtil.httpClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Plain HTTP(S) GET and POST. The system property
 * commonUtil.redirect = FROM=TO[,FROM=TO...] replaces a URL's FROM prefix by TO, so that remote
 * services can be answered by a local stand-in.
 */
public class HttpTookit {

	public String doGet(String url, Map<String, String> params) {
		return doGet(url, params, "UTF-8");
	}

	public String doGet(String url, Map<String, String> params, String charset) {
		StringBuilder sb = new StringBuilder(url);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(sb.indexOf("?") == -1 ? '?' : '&').append(entry.getKey()).append('=')
						.append(URLEncoder.encode(entry.getValue(), Charset.forName(charset)));
			}
		}
		try {
			return read(open(sb.toString()), charset);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String doPost(String url, String body) {
		try {
			return post(open(url), body);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	HttpURLConnection open(String url) throws IOException {
		String redirect = System.getProperty("commonUtil.redirect", "");
		for (String rule : redirect.split(",")) {
			int i = rule.indexOf('=');
			if (i > 0 && url.startsWith(rule.substring(0, i).trim())) {
				url = rule.substring(i + 1).trim() + url.substring(rule.substring(0, i).trim().length());
				break;
			}
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(30000);
		return connection;
	}

	static String post(HttpURLConnection connection, String body) throws IOException {
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		return read(connection, "UTF-8");
	}

	private static String read(HttpURLConnection connection, String charset) throws IOException {
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		try (InputStream stream = in) {
			return stream == null ? "" : new String(stream.readAllBytes(), charset);
		}
	}
}
