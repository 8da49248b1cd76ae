/*
 * Fetches a URL over HTTP and returns the whole body as UTF-8 text, turning any failure into an
 * empty string so callers need only check the parsed result.
 */
package com.zenmevia.thagyanahlann;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JSONDownloader {

	/**
	 * GETs the URL and returns the body as text. A failed download gives "", which the JSON
	 * parsing rejects like any malformed feed.
	 */
	public static String download(String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			// Both timeouts are 15 s, so a stalled host ends in the catch below rather than
			// holding the calling thread.
			con.setConnectTimeout(15000);
			con.setReadTimeout(15000);
			try (InputStream in = con.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1; ) {
					out.write(buf, 0, n);
				}
				// Decoding waits until every byte is in, so a multi-byte UTF-8 character split
				// across two 8 KB reads stays whole.
				return out.toString("UTF-8");
			} finally {
				con.disconnect();
			}
		} catch (Exception e) {
			Log.e("JSONDownloader", "Can't download " + url, e);
			return "";
		}
	}
}
