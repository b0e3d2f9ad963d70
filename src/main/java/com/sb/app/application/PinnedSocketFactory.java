/*
 * SSL socket factory whose sockets accept a server only if PinnedTrustManager approves its
 * certificate chain for a set hostname and public-key hash. The constructor builds a TLS
 * SSLContext around that trust manager and keeps the context's factory as a delegate. Every
 * createSocket overload forwards to the delegate and then turns on TLS 1.1 and 1.2 on the new
 * socket, in addition to the protocols already enabled on it.
 */
package com.sb.app.application;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

class PinnedSocketFactory extends SSLSocketFactory{

    private SSLSocketFactory delegate;

    private BaseTrustManager trustManager;

    PinnedSocketFactory(String expectedHash,
                        String hostname)
                                throws KeyManagementException,
                                   NoSuchAlgorithmException {

        // The null key managers mean no client certificate is offered, and the null SecureRandom
        // selects the default source.
        SSLContext context = SSLContext.getInstance("TLS");

        this.trustManager = new PinnedTrustManager(expectedHash, hostname);
        context.init(null, new TrustManager[] { this.trustManager }, null);
        // Sockets from this delegate run their handshakes through the pinned trust manager, so
        // every overload below is checked by it.
        this.delegate = context.getSocketFactory();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port,
            boolean autoClose) throws IOException {
        // Layers TLS over the already connected socket s; autoClose decides whether closing the
        // new socket also closes s.
        Socket sock = this.delegate.createSocket(s, host, port, autoClose);
        return enableTls12(sock);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket sock = this.delegate.createSocket(host, port);
        return enableTls12(sock);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost,
            int localPort) throws IOException {
        Socket sock = this.delegate.createSocket(host, port, localHost, localPort);
        return enableTls12(sock);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket sock = this.delegate.createSocket(host, port);
        return enableTls12(sock);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
            int localPort) throws IOException {
        Socket sock = this.delegate.createSocket(address, port, localAddress, localPort);
        return enableTls12(sock);
    }

    private Socket enableTls12(Socket sock) {

        // Sockets that are not SSLSocket are returned unchanged.
        if (sock instanceof SSLSocket) {

            String[] protocols = ((SSLSocket) sock).getEnabledProtocols();

            ((SSLSocket) sock).setEnabledProtocols(
                    this.addTlsProtocols(protocols));
        }

        return sock;
    }

    private String[] addTlsProtocols(String[] existing) {

        // Keeps the existing protocols in their order and appends only the missing ones: {"TLSv1"}
        // becomes {"TLSv1","TLSv1.1","TLSv1.2"}, and a list that already has both is returned
        // unchanged.
        List<String> protocols = new ArrayList<String>(
                Arrays.asList(existing));

        boolean found11 = false;
        boolean found12 = false;

        for (String protocol : existing) {
            if (protocol.equals(PROTO_TLSV11)) {
                found11 = true;
            }

            if (protocol.equals(PROTO_TLSV12)) {
                found12 = true;
            }
        }

        if (!found11) {
            protocols.add(PROTO_TLSV11);
        }

        if (!found12) {
            protocols.add(PROTO_TLSV12);
        }

        return protocols.toArray(new String[protocols.size()]);
    }

    private static final String PROTO_TLSV11 = "TLSv1.1";
    private static final String PROTO_TLSV12 = "TLSv1.2";
}
