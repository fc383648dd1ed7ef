/*
 * Sends HTTP requests with HttpURLConnection and reads the response as UTF-8 text. requestByPost
 * writes the parameters either as a multipart body or as a url-encoded form, reads the reply
 * through read and parses it as JSON. requestByGet1 puts the encoded parameters into the query
 * string and returns the raw text. Every request goes through open for its timeouts, and any
 * IOException reaches the caller as NetConnectionException.
 */
package com.valnenix.utils.net;

import com.valnenix.exception.NetConnectionException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientUtils {
	private static final String UTF8 = "UTF-8";
	/**
	 * Timeouts are in milliseconds: 10 s to connect and 30 s for each read.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	// POST：有文件时为multipart/form-data，否则为表单编码；返回JSON
	public static JSONObject requestByPost(String url, List<NameValuePairEx> params)
			throws NetConnectionException, JSONException {
		String body;
		try {
			HttpURLConnection conn = open(url);
			conn.setDoOutput(true);
			// One file parameter is enough to switch the whole request to multipart.
			boolean multipart = false;
			for (NameValuePairEx p : params) {
				if (p.type == NameValuePairEx.TYPE_FILE) {
					multipart = true;
				}
			}
			OutputStream out;
			if (multipart) {
				// The boundary takes the current time so that it is unlikely to appear inside the
				// file data.
				String boundary = "----lulut" + System.currentTimeMillis();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				out = conn.getOutputStream();
				for (NameValuePairEx p : params) {
					// Each part opens with --boundary and its name; file parts add the file name
					// and an octet-stream type, text parts go straight to their value.
					String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.name + "\"";
					if (p.type == NameValuePairEx.TYPE_FILE) {
						File file = new File(p.value);
						out.write((head + "; filename=\"" + file.getName()
								+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(UTF8));
						InputStream in = new FileInputStream(file);
						copy(in, out);
						in.close();
					} else {
						out.write((head + "\r\n\r\n" + p.value).getBytes(UTF8));
					}
					// The CRLF ends the part's content before the next boundary line.
					out.write("\r\n".getBytes(UTF8));
				}
				// The closing boundary has a trailing "--", which marks the end of the multipart
				// body.
				out.write(("--" + boundary + "--\r\n").getBytes(UTF8));
			} else {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				out = conn.getOutputStream();
				out.write(encode(params).getBytes(UTF8));
			}
			out.close();
			// The request body must be fully written and closed before reading the response.
			body = read(conn);
		} catch (IOException e) {
			throw new NetConnectionException(e.getMessage(), e);
		}
		// Parsing is outside the try, so a reply that is not JSON reaches the caller as
		// JSONException, not as a network error.
		return new JSONObject(body);
	}

	// GET：返回响应文本
	public static String requestByGet1(String url, List<NameValuePairEx> params)
			throws NetConnectionException {
		try {
			if (!params.isEmpty()) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + encode(params);
			}
			return read(open(url));
		} catch (IOException e) {
			throw new NetConnectionException(e.getMessage(), e);
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	private static String encode(List<NameValuePairEx> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (NameValuePairEx p : params) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// URLEncoder uses form encoding, so name "a b" and value "1" become "a+b=1".
			sb.append(URLEncoder.encode(p.name, UTF8)).append('=').append(URLEncoder.encode(p.value, UTF8));
		}
		return sb.toString();
	}

	private static String read(HttpURLConnection conn) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		copy(in, out);
		in.close();
		conn.disconnect();
		// The whole body is buffered in memory and decoded as UTF-8 after the connection is
		// closed.
		return out.toString(UTF8);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// read returns -1 only at end of stream, so the loop copies everything in chunks of up to
		// 8192 bytes.
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
