/*
 * Sends raw bytes as an HTTP POST and returns the status code and the body as an HttpResponse. For
 * https URLs, the connection gets a socket factory from a TLS context whose only trust manager is
 * a PinnedTrustManager built for the URL's host. That trust manager therefore decides alone
 * whether the server is accepted. The body is streamed with a fixed length, and the response comes
 * from the error stream when the status is 400 or above.
 */
package com.dravalor.liblite.internal;

import com.dravalor.liblite.security.PinnedTrustManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import app.nix.api.platform.HttpClient;
import app.nix.api.platform.HttpResponse;

/**
 * Posts the wallet's request bytes with HttpURLConnection. https connections trust only the pinned
 * server key, checked for the URL's host.
 */
public class RequestFactory implements HttpClient {

	@Override
	public HttpResponse post(String url, byte[] data) throws IOException {
		URL address = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) address.openConnection();
		if (connection instanceof HttpsURLConnection) {
			try {
				SSLContext sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, new TrustManager[] { new PinnedTrustManager(address.getHost()) }, null);
				((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
			} catch (GeneralSecurityException e) {
				// Wrapping keeps IOException as the only checked exception that post declares, so
				// callers treat a TLS set-up failure like a network failure.
				throw new IOException(e);
			}
		}
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			// Fixed-length streaming sends the exact Content-Length up front and writes the bytes
			// straight through rather than buffering them inside the connection.
			connection.setFixedLengthStreamingMode(data.length);
			OutputStream out = connection.getOutputStream();
			out.write(data);
			out.close();

			HttpResponse response = new HttpResponse();
			response.statusCode = connection.getResponseCode();
			// A status such as 404 is read from the error stream, which can be null; the null
			// check below then leaves an empty body.
			InputStream in = response.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1; ) {
					body.write(buffer, 0, n);
				}
				in.close();
			}
			// Never null: an empty body is an empty array.
			response.body = body.toByteArray();
			return response;
		} finally {
			// Runs on both success and exception, so no connection is left open after the body has
			// been copied or the request has failed.
			connection.disconnect();
		}
	}
}
