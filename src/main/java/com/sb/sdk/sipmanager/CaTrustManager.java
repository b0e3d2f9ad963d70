/*
 * Builds an X509 trust manager whose only trust anchor is one CA certificate passed in as PEM
 * text. It then forwards every trust check to the platform trust manager built over that
 * certificate. The constructor does all the work: it decodes the text, parses the certificate,
 * stores it in an empty in-memory key store and initializes a TrustManagerFactory from that store.
 */
package com.sb.sdk.sipmanager;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that trusts the given CA certificate.
 */
final class CaTrustManager  implements X509TrustManager {
        private X509TrustManager m_x509TrustManager;
        private TrustManagerFactory factory;

        /**
         * Header and footer markers and newlines are stripped so only the Base64 body is decoded;
         * a payload that does not parse as X.509 makes the constructor throw CertificateException.
         */
        CaTrustManager(String caCert) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
            // Try to load from the X509 encoded certificate
            byte[] decodedCaCert = Base64.decode(caCert.replaceAll("-----(BEGIN|END) CERTIFICATE-----", "")
                    .replaceAll("\n", ""), Base64.DEFAULT);
            InputStream caInputStream = new ByteArrayInputStream(decodedCaCert);
            X509Certificate ca = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(caInputStream);
            try {
                caInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream creates an empty store; a KeyStore must be loaded before
            // setCertificateEntry or it throws KeyStoreException.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            factory = TrustManagerFactory.getInstance(tmAlgorithm);
            factory.init(keyStore);
            // An empty trust manager array is reported as NoSuchAlgorithmException, one of the
            // exceptions the constructor already declares.
            if (factory.getTrustManagers().length == 0) {
                throw new NoSuchAlgorithmException("no trust manager found");
            }
            // Only the first trust manager is kept, cast to X509TrustManager, and every check
            // below routes through it.
            this.m_x509TrustManager = (X509TrustManager) factory.getTrustManagers()[0];
        }


        @Override
        public void checkClientTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
            m_x509TrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
            m_x509TrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return m_x509TrustManager.getAcceptedIssuers();
        }
    }
