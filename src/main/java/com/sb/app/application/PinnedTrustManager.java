/*
 * Checks a server chain in two stages. First, the platform's default X509 trust manager, through
 * X509TrustManagerExtensions, checks the chain against the system trust anchors and the stored
 * hostname. Then the SHA-256 hash of the first certificate's public key, Base64-encoded with no
 * line breaks, must equal the expected hash, ignoring case. A failure in either stage ends as a
 * CertificateException.
 */
package com.sb.app.application;

import android.net.http.X509TrustManagerExtensions;
import android.util.Base64;

import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class PinnedTrustManager extends BaseTrustManager {

    private String expectedHash;

    private String hostname;

    /**
     * Looked up again on every checkServerTrusted call and null before the first one.
     */
    X509TrustManager defaultTrustManager;

    public PinnedTrustManager(String expectedHash, String hostname) {
                this.expectedHash = expectedHash;
        this.hostname = hostname;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // A null or empty chain throws IllegalArgumentException, not CertificateException.
        if (chain == null) {
            throw new IllegalArgumentException(
                    "checkServerTrusted: X509Certificate array is null");
        }

        if (!(chain.length > 0)) {
            throw new IllegalArgumentException(
                    "checkServerTrusted: X509Certificate is empty");
        }

        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            // A null KeyStore sets the factory up with the system's default trust anchors.
            tmf.init((KeyStore) null);

            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    defaultTrustManager = (X509TrustManager) tm;
                    break;
                }
            }

            X509TrustManagerExtensions extension;
            extension = new X509TrustManagerExtensions(defaultTrustManager);

            extension.checkServerTrusted(chain, authType, hostname);
        } catch (Exception e) {
            // Turns any failure of the default check, including a hostname mismatch, into a
            // CertificateException that carries the original exception's text.
            throw new CertificateException(e.toString());
        }       

        // chain[0] is the server's own certificate. The pin covers its encoded public key rather
        // than the whole certificate, so a new certificate for the same key still matches.
        PublicKey key = chain[0].getPublicKey();

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] publicKey = md.digest(key.getEncoded());
        byte[] baseData = Base64.encode(publicKey, Base64.NO_WRAP);
        String pin = new String(baseData);

        // The comparison ignores case.
        if (!this.expectedHash.equalsIgnoreCase(pin)) {
            throw new CertificateException("Not trusted");
        }       
    }

    public X509Certificate[] getAcceptedIssuers() {
        // Returns an empty array until a checkServerTrusted call has looked up the default
        // manager.
        if (this.defaultTrustManager == null) {
            return new X509Certificate[0];
        }
        return this.defaultTrustManager.getAcceptedIssuers();
    }
}
