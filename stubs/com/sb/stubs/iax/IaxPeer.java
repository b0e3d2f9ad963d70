/*
 * Runs a daemon thread that reads each datagram and handles it while holding the peer's lock. The
 * public methods take the same lock, so calls, registrations and received digits stay consistent
 * between the test thread and that receiver.
 */
package com.sb.stubs.iax;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for an IAX2 server (PBX), which cannot be had here: a small IAX2 peer (RFC 5456) on
 * 127.0.0.1. It registers its users after an MD5 challenge (REGREQ, REGAUTH, REGACK or REGREJ;
 * REGREL the same way), challenges a NEW with AUTHREQ and answers it (ACCEPT, RINGING, ANSWER),
 * acknowledges every full frame, echoes voice and DTMF back, answers PING, POKE and LAGRQ, readies
 * a transfer it is asked for (TXREQ, then TXREADY), hangs up its calls on request and calls a
 * registered user. It does not retransmit (loopback loses nothing).
 */
public class IaxPeer implements AutoCloseable {
    private static final int DTMF = 1, VOICE = 2, CONTROL = 4, IAX = 6;
    private static final int NEW = 1, PING = 2, PONG = 3, ACK = 4, HANGUP = 5, REJECT = 6, ACCEPT = 7,
            AUTHREQ = 8, AUTHREP = 9, LAGRQ = 11, LAGRP = 12, REGREQ = 13, REGAUTH = 14, REGACK = 15,
            REGREJ = 16, REGREL = 17, TXREQ = 22, TXCNT = 23, TXACC = 24, TXREADY = 25, TXREL = 26, POKE = 30;
    private static final int RINGING = 3, ANSWER = 4;
    private static final int IE_CALLED_NUMBER = 1, IE_CALLING_NUMBER = 2, IE_CALLING_NAME = 4, IE_USERNAME = 6,
            IE_CAPABILITY = 8, IE_FORMAT = 9, IE_VERSION = 11, IE_AUTHMETHODS = 14, IE_CHALLENGE = 15,
            IE_MD5_RESULT = 16, IE_REFRESH = 19, IE_CAUSECODE = 38;
    private static final int ULAW = 4;

    /** One call number of this peer: a call, a registration or a probe. */
    private static class Leg {
        final char local;
        char remote;
        final InetSocketAddress address;
        int oseq;
        int iseq;
        String user;
        String challenge;
        int format = ULAW;
        boolean up;
        final long start = System.currentTimeMillis();

        Leg(char local, char remote, InetSocketAddress address) {
            this.local = local;
            this.remote = remote;
            this.address = address;
        }
    }

    private final DatagramSocket socket;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, InetSocketAddress> registered = new HashMap<>();
    private final Map<Character, Leg> legs = new HashMap<>();
    private final StringBuilder digits = new StringBuilder();
    private final Random random = new Random();
    private char nextCallNumber = 1;
    private int transfersReleased;

    /**
     * Listens on 127.0.0.1:port; port 0 takes a free one (see getPort).
     */
    public IaxPeer(int port) throws SocketException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread receiver = new Thread(this::receive, "iax-peer");
        receiver.setDaemon(true);
        receiver.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public synchronized void addUser(String user, String password) {
        passwords.put(user, password);
    }

    public synchronized boolean isRegistered(String user) {
        return registered.containsKey(user);
    }

    /** The DTMF digits received so far, in order. */
    public synchronized String digits() {
        return digits.toString();
    }

    /** How many TXREL (transfer release) frames arrived. */
    public synchronized int transfersReleased() {
        return transfersReleased;
    }

    /**
     * Calls a registered user from callingNumber; false when the user is not registered.
     */
    public synchronized boolean call(String user, String callingNumber) {
        InetSocketAddress address = registered.get(user);
        if (address == null) {
            return false;
        }
        Leg leg = newLeg((char) 0, address);
        leg.user = user;
        send(leg, IAX, NEW, -1, new Elements().putShort(IE_VERSION, 2).put(IE_CALLED_NUMBER, user)
                .put(IE_CALLING_NUMBER, callingNumber).put(IE_CALLING_NAME, callingNumber)
                .putInt(IE_FORMAT, ULAW).putInt(IE_CAPABILITY, ULAW | 8 | 2));
        return true;
    }

    /** Hangs up every call that is set up. */
    public synchronized void hangupAll() {
        for (Leg leg : legs.values()) {
            if (leg.up) {
                leg.up = false;
                send(leg, IAX, HANGUP, -1, new Elements().put(IE_CAUSECODE, new byte[]{16}));
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }

    private void receive() {
        byte[] buffer = new byte[4096];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                ByteBuffer data = ByteBuffer.wrap(buffer, 0, packet.getLength());
                synchronized (this) {
                    onPacket(data, (InetSocketAddress) packet.getSocketAddress());
                }
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void onPacket(ByteBuffer in, InetSocketAddress from) {
        int source = in.getShort() & 0xffff;
        if ((source & 0x8000) == 0) {
            // mini voice frame: echo it on the leg of that call
            Leg leg = findLeg(from, (char) source);
            if (leg != null) {
                byte[] frame = new byte[in.limit()];
                in.get(0, frame);
                frame[0] = (byte) (leg.local >> 8);
                frame[1] = (byte) leg.local;
                transmit(leg.address, frame);
            }
            return;
        }
        char src = (char) (source & 0x7fff);
        char dest = (char) (in.getShort() & 0x7fff);
        long timestamp = in.getInt() & 0xffffffffL;
        int oseq = in.get() & 0xff;
        // The sender's acknowledgement number is skipped, because there is no retransmission queue
        // for it to clear.
        in.get();
        int type = in.get() & 0xff;
        int subclass = in.get() & 0xff;
        byte[] payload = new byte[in.remaining()];
        in.get(payload);
        Map<Integer, byte[]> ies = type == IAX ? Elements.parse(payload) : new HashMap<>();

        Leg leg = dest == 0 ? null : legs.get(dest);
        if (leg == null) {
            if (dest != 0 || type != IAX || !(subclass == NEW || subclass == REGREQ || subclass == REGREL || subclass == POKE)) {
                return;
            }
            leg = newLeg(src, from);
            // a client may reuse a call number whose exchange it gave up: start from its number
            leg.iseq = oseq;
        }
        if (leg.remote == 0) {
            leg.remote = src;
        }
        boolean unnumbered = type == IAX && (subclass == ACK || subclass == TXCNT || subclass == TXACC);
        if (!unnumbered) {
            // Any frame out of sequence, whether ahead or behind, is treated as a repeat and only
            // acknowledged again; it is dropped, not kept for later.
            if (oseq != leg.iseq) {
                // a repeat of a frame already handled: acknowledge it again
                send(leg, IAX, ACK, timestamp, null);
                return;
            }
            leg.iseq = (leg.iseq + 1) % 256;
        }
        if (type == IAX) {
            onIax(leg, subclass, timestamp, ies);
            return;
        }
        send(leg, IAX, ACK, timestamp, null);
        if (type == DTMF) {
            digits.append((char) subclass);
            send(leg, DTMF, subclass, -1, null);
        } else if (type == VOICE) {
            send(leg, VOICE, subclass, -1, new Elements().raw(payload));
        }
    }

    private void onIax(Leg leg, int subclass, long timestamp, Map<Integer, byte[]> ies) {
        String user = ies.containsKey(IE_USERNAME) ? text(ies.get(IE_USERNAME)) : leg.user;
        switch (subclass) {
            case ACK:
                return;
            case PING:
            case POKE:
                send(leg, IAX, PONG, timestamp, null);
                return;
            case LAGRQ:
                send(leg, IAX, LAGRP, timestamp, null);
                return;
            case REGREQ:
            case REGREL:
                if (!passwords.containsKey(user)) {
                    send(leg, IAX, REGREJ, -1, null);
                } else if (!ies.containsKey(IE_MD5_RESULT)) {
                    challenge(leg, REGAUTH, user);
                } else if (authentic(leg, ies)) {
                    if (subclass == REGREQ) {
                        registered.put(user, leg.address);
                    } else {
                        registered.remove(user);
                    }
                    send(leg, IAX, REGACK, -1, new Elements().put(IE_USERNAME, user).putShort(IE_REFRESH, 60));
                } else {
                    send(leg, IAX, REGREJ, -1, null);
                }
                return;
            case NEW:
                leg.format = chooseFormat(ies);
                if (passwords.containsKey(user)) {
                    challenge(leg, AUTHREQ, user);
                } else {
                    send(leg, IAX, REJECT, -1, null);
                }
                return;
            case AUTHREP:
                if (authentic(leg, ies)) {
                    send(leg, IAX, ACCEPT, -1, new Elements().putInt(IE_FORMAT, leg.format));
                    // Ringing and answer follow the accept at once, so a call is up as soon as
                    // authentication succeeds.
                    send(leg, CONTROL, RINGING, -1, null);
                    send(leg, CONTROL, ANSWER, -1, null);
                    leg.up = true;
                } else {
                    send(leg, IAX, REJECT, -1, null);
                }
                return;
            default:
                break;
        }
        send(leg, IAX, ACK, timestamp, null);
        if (subclass == ACCEPT) {
            leg.up = true;
        } else if (subclass == HANGUP || subclass == REJECT) {
            leg.up = false;
        } else if (subclass == TXREQ) {
            // TXREADY goes out at once, with no TXCNT sent to the other end first as an RFC 5456
            // transfer has.
            send(leg, IAX, TXREADY, -1, null);
        } else if (subclass == TXREL) {
            transfersReleased++;
            leg.up = false;
        }
    }

    /** The caller's preferred format if it is one we take, else u-law. */
    private static int chooseFormat(Map<Integer, byte[]> ies) {
        int wanted = number(ies.get(IE_FORMAT));
        return wanted == ULAW || wanted == 8 || wanted == 2 ? wanted : ULAW;
    }

    private void challenge(Leg leg, int subclass, String user) {
        leg.user = user;
        leg.challenge = String.valueOf(100000000 + random.nextInt(900000000));
        send(leg, IAX, subclass, -1, new Elements().putShort(IE_AUTHMETHODS, 2)
                .put(IE_CHALLENGE, leg.challenge).put(IE_USERNAME, user));
    }

    /** Whether the MD5_RESULT is the MD5 of the leg's challenge followed by the user's password. */
    private boolean authentic(Leg leg, Map<Integer, byte[]> ies) {
        String password = passwords.get(leg.user);
        if (leg.challenge == null || password == null || !ies.containsKey(IE_MD5_RESULT)) {
            return false;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((leg.challenge + password).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest)).equalsIgnoreCase(text(ies.get(IE_MD5_RESULT)));
        } catch (Exception e) {
            return false;
        }
    }

    private Leg newLeg(char remote, InetSocketAddress address) {
        Leg leg = new Leg(nextCallNumber++, remote, address);
        if (nextCallNumber > 0x7fff) {
            nextCallNumber = 1;
        }
        legs.put(leg.local, leg);
        return leg;
    }

    private Leg findLeg(InetSocketAddress from, char remote) {
        for (Leg leg : legs.values()) {
            if (leg.remote == remote && leg.address.equals(from)) {
                return leg;
            }
        }
        return null;
    }

    /**
     * Sends a full frame on the leg; timestamp -1 means the leg's own clock. ACK takes no
     * sequence number.
     */
    private void send(Leg leg, int type, int subclass, long timestamp, Elements elements) {
        byte[] payload = elements == null ? new byte[0] : elements.toByteArray();
        ByteBuffer out = ByteBuffer.allocate(12 + payload.length);
        out.putShort((short) (0x8000 | leg.local));
        out.putShort((short) leg.remote);
        out.putInt((int) (timestamp >= 0 ? timestamp : System.currentTimeMillis() - leg.start));
        out.put((byte) leg.oseq);
        out.put((byte) leg.iseq);
        out.put((byte) type);
        out.put((byte) subclass);
        out.put(payload);
        if (!(type == IAX && subclass == ACK)) {
            leg.oseq = (leg.oseq + 1) % 256;
        }
        transmit(leg.address, out.array());
    }

    private void transmit(InetSocketAddress to, byte[] data) {
        try {
            socket.send(new DatagramPacket(data, data.length, to));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String text(byte[] value) {
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    private static int number(byte[] value) {
        int n = 0;
        if (value != null) {
            for (byte b : value) {
                n = (n << 8) | (b & 0xff);
            }
        }
        return n;
    }

    /** IAX information elements: id, length, value. */
    private static class Elements {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        static Map<Integer, byte[]> parse(byte[] payload) {
            Map<Integer, byte[]> ies = new HashMap<>();
            ByteBuffer in = ByteBuffer.wrap(payload);
            while (in.remaining() >= 2) {
                int id = in.get() & 0xff;
                int length = in.get() & 0xff;
                if (length > in.remaining()) {
                    break;
                }
                byte[] value = new byte[length];
                in.get(value);
                ies.put(id, value);
            }
            return ies;
        }

        Elements put(int id, byte[] value) {
            out.write(id);
            out.write(value.length);
            out.write(value, 0, value.length);
            return this;
        }

        Elements put(int id, String value) {
            return value == null ? this : put(id, value.getBytes(StandardCharsets.UTF_8));
        }

        Elements putShort(int id, int value) {
            return put(id, new byte[]{(byte) (value >> 8), (byte) value});
        }

        Elements putInt(int id, int value) {
            return put(id, ByteBuffer.allocate(4).putInt(value).array());
        }

        Elements raw(byte[] bytes) {
            out.write(bytes, 0, bytes.length);
            return this;
        }

        byte[] toByteArray() {
            return out.toByteArray();
        }
    }
}
