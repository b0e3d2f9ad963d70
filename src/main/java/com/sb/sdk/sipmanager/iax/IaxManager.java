package com.sb.sdk.sipmanager.iax;

import com.sb.sdk.sipmanager.common.codec.CodecFormat;
import com.sb.sdk.sipmanager.iax.log.IaxLog;
import com.sb.sdk.sipmanager.iaxstack.protocol.AccountState;
import com.sb.sdk.sipmanager.iaxstack.protocol.CallEngine;
import com.sb.sdk.sipmanager.iaxstack.protocol.FriendListener;
import com.sb.sdk.sipmanager.iaxstack.protocol.IaxHandler;
import com.sb.sdk.sipmanager.sipstack.Endpoint;
import com.sb.sdk.sipmanager.util.common.ByteUnpacker;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The IAX2 side of the SIP manager: one UDP socket and its receive loop for every IAX2 account,
 * one CallEngine per account id, received frames routed to the engine whose server sent them.
 */
public class IaxManager extends IaxHandler implements Runnable {
    /** IAX2's UDP port, used when an account's host names none ("host" or "host:port"). */
    public static final int DEFAULT_PORT = 4569;
    private static final CodecFormat[] CODECS = CodecFormat.values();

    private final DatagramSocket socket;
    private final FriendListener listener;
    private final Endpoint endpoint;
    private final String firmware;
    private final Map<Integer, CallEngine> engines = new ConcurrentHashMap<>();

    /**
     * Binds a UDP socket on a free local port and starts receiving on it.
     *
     * @param firmware the user agent, kept by each engine
     * @param endpoint the native endpoint that threads calling the listener register with; may be null
     */
    public IaxManager(String firmware, FriendListener listener, Endpoint endpoint) throws SocketException {
        this.firmware = firmware;
        this.listener = listener;
        this.endpoint = endpoint;
        socket = new DatagramSocket();
        Thread receiver = new Thread(this, "iax-receive");
        receiver.setDaemon(true);
        receiver.start();
    }

    /**
     * Registers the account at host, every 20 s until told otherwise; an engine is built for the
     * account at its first registration and whenever its server changes. A host that does not
     * resolve is told to the listener as a failed registration without engine.
     */
    public void register(int id, String user, String password, String host, boolean hostResolved) {
        InetSocketAddress server = toAddress(host);
        if (server.isUnresolved()) {
            IaxLog.error("IAX server not resolved: " + host);
            prepareListenerThread(listener).onRegistered(id, null, false);
            return;
        }
        CallEngine engine = engines.get(id);
        if (engine == null || !engine.getRemoteAddress().equals(server)) {
            if (engine != null) {
                engine.stop();
            }
            engine = new CallEngine(this, server, listener, firmware, id);
            Integer[] prefs = new Integer[CODECS.length];
            for (int i = 0; i < CODECS.length; i++) {
                prefs[i] = Integer.numberOfTrailingZeros(CODECS[i].getValue());
            }
            engine.setCodecs(CODECS, prefs);
            engines.put(id, engine);
        }
        engine.setHostResolved(hostResolved);
        engine.register(user, password);
    }

    /**
     * UNREGISTER, REMOVE and UPDATE start the account's unregistration; the listener hears its end
     * through onRegistered with the engine in that state. Unknown ids are ignored.
     */
    public void changeAccountState(int id, AccountState state) {
        CallEngine engine = engines.get(id);
        if (engine == null) {
            return;
        }
        switch (state) {
            case UNREGISTER:
                engine.unregister();
                break;
            case REMOVE:
                engine.remove();
                break;
            case UPDATE:
                engine.update();
                break;
            default:
                break;
        }
    }

    public void endAllCalls() {
        for (CallEngine engine : engines.values()) {
            engine.endAllCalls();
        }
    }

    /**
     * Ends every engine (the listener hears each account unregistered) and closes the socket.
     */
    public void stop() {
        for (CallEngine engine : engines.values()) {
            engine.terminate();
        }
        engines.clear();
        socket.close();
    }

    /**
     * The local UDP port.
     */
    public int getPort() {
        return socket.getLocalPort();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    IaxLog.error("IAX receive: " + e);
                }
                continue;
            }
            byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
            // a full frame has a 12-byte header, a mini frame a 4-byte one
            if (data.length < (data.length > 0 && data[0] < 0 ? 12 : 5)) {
                continue;
            }
            try {
                CallEngine engine = engineFor((InetSocketAddress) packet.getSocketAddress(), data);
                if (engine != null) {
                    engine.dispatchFrame(data);
                } else {
                    IaxLog.warn("IAX frame from unknown peer " + packet.getSocketAddress());
                }
            } catch (RuntimeException e) {
                IaxLog.logException(e);
            }
        }
    }

    /**
     * The engine of the server that sent the frame, the one holding the frame's call first when
     * several accounts share a server; else an engine whose transfer peer sent it.
     */
    private CallEngine engineFor(InetSocketAddress from, byte[] data) {
        Character source = CallEngine.parseSourceCallNumber(data);
        Character dest = CallEngine.parseDestCallNumber(data);
        CallEngine match = null;
        for (CallEngine engine : engines.values()) {
            if (engine.getRemoteAddress().equals(from)) {
                if (engine.findCall(source) != null || engine.hasCall(dest) || engine.getAwaitingCall(dest) != null) {
                    return engine;
                }
                if (match == null) {
                    match = engine;
                }
            } else if (match == null && engine.hasTransferCall(from.getAddress(), dest)) {
                match = engine;
            }
        }
        return match;
    }

    private static InetSocketAddress toAddress(String host) {
        int colon = host.lastIndexOf(':');
        if (colon > 0 && host.indexOf(':') == colon) {
            return new InetSocketAddress(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1)));
        }
        return new InetSocketAddress(host, DEFAULT_PORT);
    }

    /**
     * Sends a frame that a call of engine made.
     */
    @Override
    public void sendFrame(CallEngine engine, InetSocketAddress address, ByteUnpacker buffer) {
        byte[] data = buffer.array();
        try {
            socket.send(new DatagramPacket(data, data.length, address));
        } catch (IOException e) {
            IaxLog.error("IAX send to " + address + ": " + e);
        }
    }

    /**
     * Called on the thread that is about to tell the listener something: the listener calls into
     * the native stack, so the thread is registered with the endpoint first.
     */
    @Override
    public FriendListener prepareListenerThread(FriendListener friendListener) {
        try {
            if (endpoint != null && !endpoint.libIsThreadRegistered()) {
                endpoint.libRegisterThread(Thread.currentThread().getName());
            }
        } catch (Exception e) {
            IaxLog.error("IAX thread registration: " + e);
        }
        return friendListener;
    }

    /**
     * Called when an engine's registration ends (the second argument is the engine's account id):
     * the engine of a removed account is dropped.
     */
    @Override
    public void onRegistrationEnded(InetSocketAddress destination, int accountId) {
        CallEngine engine = engines.get(accountId);
        if (engine != null && engine.getAccountState() == AccountState.REMOVE && engines.remove(accountId, engine)) {
            engine.stop();
        }
    }
}
