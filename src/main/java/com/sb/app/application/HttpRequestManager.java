package com.sb.app.application;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.sb.sdk.util.AppUtils;
import com.sbsoftphonesdk.BuildConfig;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps one Volley RequestQueue. create() chooses the pinned or the plain queue from
 * BuildConfig.ENABLE_SSL_PINNING.
 */
public class HttpRequestManager {

	private com.android.volley.RequestQueue requestQueue;

	public HttpRequestManager(Context ctx, String postUrl) {

		try {
			// The host (with its port, as the web URL setting holds it) selects the certificate
			// resource; the host alone builds the https base URL. Scheme and path are dropped.
			URL url = new URL( postUrl );

			// Retrieve the raw id of the certificate that corresponds to the host
			int certResId = AppSettings.getHostToRawMap().get( url.getAuthority() );
			// Create the base server URL with https
			String baseUrl = "https://" + url.getHost();

			// Create the pinned SSL socket factory
			SSLSocketFactory SSLSocketFactory = createSslSocketFactory( AppUtils.certificatePublicKeyHash( certResId, ctx ), baseUrl );
			// Create the request queue with the desired SSL socket factory
			requestQueue = com.android.volley.toolbox.Volley.newRequestQueue( ctx, new com.android.volley.toolbox.HurlStack(null, SSLSocketFactory) );
		}
		catch (MalformedURLException e) {
			// On a malformed URL requestQueue stays null, and addRequest then ignores every
			// request.
			e.printStackTrace();
		}

	}

	public HttpRequestManager(Context ctx) {
		// No pinning here; Volley's default stack is used.
		requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(ctx);
	}

	public static HttpRequestManager create(Context ctx, String postUrl) {
		if (BuildConfig.ENABLE_SSL_PINNING == true) {
			return new HttpRequestManager(ctx, postUrl);
		} else {
			return new HttpRequestManager(ctx);
		}
	}

	@Override
	public void finalize() {
		// requestQueue is null when the pinned constructor failed on the URL.
		if (requestQueue != null) {
			requestQueue.stop();
		}
	}

	/**
	 * Any key, certificate or I/O failure is printed and this returns null.
	 */
	private SSLSocketFactory createSslSocketFactory( String certificatePublicKeyHash, String baseURL) {
		try {
			return new PinnedSocketFactory( certificatePublicKeyHash, baseURL );
		} catch (KeyManagementException | NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	public <T> void addRequest(com.android.volley.Request<T> req, Object tag, int maxNumRetries, int timeoutMs) {
		if (requestQueue != null) {
			req.setTag(tag);
			// Volley raises the timeout by timeout × multiplier on each retry, so 1f doubles it.
			// For example, timeoutMs 5000 with 2 retries allows attempts of 5000, 10000 and 20000
			// ms.
			req.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxNumRetries, 1f));
			requestQueue.add(req);
		}
	}
}
