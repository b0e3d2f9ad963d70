// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins): the
// library instance. It keeps what its callers set (transports, codec priorities, accounts, calls,
// sound device settings) and runs the library's callbacks on its own worker thread, as the native
// library does; what would cross the network arrives NET_MS later. There is no network: the
// registrar and proxy are the library itself, so a call reaches the account of this library that is
// registered under the dialled user and domain, and a call to anyone else is answered 404.
package com.sb.sdk.sipmanager.sipstack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Endpoint {
    static final int NET_MS = 50;
    /** The codecs built in, with the bit rate of their payload. */
    static final String[] CODECS = {"PCMU/8000/1", "PCMA/8000/1", "G722/16000/1", "GSM/8000/1", "G729/8000/1",
            "iLBC/8000/1", "speex/8000/1", "speex/16000/1", "speex/32000/1", "opus/48000/2", "iSVC/8000/1",
            "CODEC2/8000/1", "G723/8000/1"};
    static final int[] BIT_RATES = {64000, 64000, 64000, 13200, 8000, 15200, 15000, 27800, 34200, 24000, 16000,
            3200, 6300};
    private static final Pattern AOR = Pattern.compile("sips?:([^@;>]+)@([^:;>]+)");
    static final Object LOCK = new Object();
    static Endpoint instance;

    final Map<Integer, Account> accounts = new HashMap<>();
    final Map<Integer, Call.Leg> calls = new HashMap<>();
    private final Map<Integer, Transport> transports = new HashMap<>();
    private final Map<String, Short> codecs = new LinkedHashMap<>();
    private final Set<Thread> threads = ConcurrentHashMap.newKeySet();
    private final AudDevManager audDevManager = new AudDevManager();
    private ScheduledExecutorService worker;
    private LogConfig logConfig = new LogConfig();
    /** 0 new, 1 created, 2 initialized, 3 started. */
    private int stage;
    private int nextTransportId;
    int nextAccountId;
    int nextCallId;
    int defaultAccount = -1;

    private static class Transport {
        final sbsip_transport_type_e type;
        final long port;
        boolean enabled = true;

        Transport(sbsip_transport_type_e type, long port) {
            this.type = type;
            this.port = port;
        }
    }

    public Endpoint() {
        instance = this;
        for (String codec : CODECS) {
            codecs.put(codec, (short) 128);
        }
    }

    public void libCreate() throws Exception {
        synchronized (LOCK) {
            if (stage != 0) {
                throw new Exception("library already created");
            }
            worker = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "sbsip-worker");
                thread.setDaemon(true);
                threads.add(thread);
                return thread;
            });
            threads.add(Thread.currentThread());
            stage = 1;
        }
    }

    public void libInit(EpConfig config) throws Exception {
        synchronized (LOCK) {
            require(1);
            logConfig = config.getLogConfig();
            stage = 2;
            log(4, "library initialized, user agent " + config.getUaConfig().userAgent);
        }
    }

    public void libStart() throws Exception {
        synchronized (LOCK) {
            require(2);
            stage = 3;
            log(4, "library started");
        }
    }

    /** Hangs up every call and deletes every account; returns once the callbacks due have run. */
    public void libDestroy() throws Exception {
        synchronized (LOCK) {
            hangupAllCalls();
            for (Account account : new ArrayList<>(accounts.values())) {
                account.delete();
            }
            transports.clear();
            stage = 0;
        }
        if (worker != null) {
            worker.shutdown();
            if (!Thread.currentThread().getName().equals("sbsip-worker")) {
                worker.awaitTermination(1, TimeUnit.SECONDS);
            }
        }
    }

    public void delete() {
        synchronized (LOCK) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public boolean libIsThreadRegistered() {
        return threads.contains(Thread.currentThread());
    }

    public void libRegisterThread(String name) throws Exception {
        threads.add(Thread.currentThread());
    }

    public int transportCreate(sbsip_transport_type_e type, TransportConfig config) throws Exception {
        synchronized (LOCK) {
            require(2);
            for (Transport transport : transports.values()) {
                if (transport.type == type && transport.port == config.getPort()) {
                    throw new Exception("address already in use: " + type + " port " + config.getPort());
                }
            }
            transports.put(nextTransportId, new Transport(type, config.getPort()));
            log(4, type + " transport " + nextTransportId + " on port " + config.getPort());
            return nextTransportId++;
        }
    }

    public void transportClose(int id) throws Exception {
        synchronized (LOCK) {
            if (transports.remove(id) == null) {
                throw new Exception("no transport " + id);
            }
        }
    }

    public void transportSetEnable(int id, boolean enabled) throws Exception {
        synchronized (LOCK) {
            Transport transport = transports.get(id);
            if (transport == null) {
                throw new Exception("no transport " + id);
            }
            transport.enabled = enabled;
        }
    }

    public void hangupAllCalls() throws Exception {
        synchronized (LOCK) {
            for (Call.Leg leg : new ArrayList<>(calls.values())) {
                if (!leg.ended) {
                    Call.end(this, leg, null);
                }
            }
        }
    }

    public CodecInfoVector codecEnum() throws Exception {
        CodecInfoVector infos = new CodecInfoVector();
        synchronized (LOCK) {
            for (String codec : codecs.keySet()) {
                infos.add(new CodecInfo(codec, ""));
            }
        }
        return infos;
    }

    /** Sets every codec whose id starts with codecId (e.g. "PCMU/8000/"); priority 0 disables it. */
    public void codecSetPriority(String codecId, short priority) throws Exception {
        synchronized (LOCK) {
            boolean found = false;
            for (String codec : codecs.keySet()) {
                if (codec.toLowerCase().startsWith(codecId.toLowerCase())) {
                    codecs.put(codec, priority);
                    found = true;
                }
            }
            if (!found) {
                throw new Exception("codec not found: " + codecId);
            }
        }
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    public void onTransportState(OnTransportStateParam param) {
    }

    public void onTimer(OnTimerParam param) {
    }

    private void require(int atLeast) throws Exception {
        if (stage < atLeast) {
            throw new Exception("library not " + (atLeast == 1 ? "created" : atLeast == 2 ? "initialized" : "started"));
        }
    }

    static Endpoint ready(int stage) throws Exception {
        if (instance == null) {
            throw new Exception("no library instance");
        }
        instance.require(stage);
        return instance;
    }

    /** Runs event on the worker thread after delayMs, holding the library lock. */
    void post(long delayMs, Runnable event) {
        try {
            worker.schedule(() -> {
                synchronized (LOCK) {
                    try {
                        event.run();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }, delayMs, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            // destroyed
        }
    }

    void log(int level, String message) {
        LogWriter writer = logConfig.writer;
        if (writer != null && level <= logConfig.level) {
            long decor = logConfig.decor;
            writer.write(new LogEntry(level, message
                    + ((decor & sb_log_decoration.SB_LOG_HAS_CR.swigValue()) != 0 ? "\r" : "")
                    + ((decor & sb_log_decoration.SB_LOG_HAS_NEWLINE.swigValue()) != 0 ? "\n" : "")));
        }
    }

    /** Whether an enabled transport of the URI's kind (transport parameter, UDP if none) exists. */
    boolean hasTransport(String uri) {
        Matcher param = Pattern.compile(";transport=(\\w+)").matcher(uri == null ? "" : uri);
        String kind = param.find() ? param.group(1).toUpperCase() : "UDP";
        for (Transport transport : transports.values()) {
            if (transport.enabled && transport.type.name().endsWith("_" + kind)) {
                return true;
            }
        }
        return false;
    }

    /** The highest priority codec that is enabled, as its index in CODECS; -1 if none. */
    int bestCodec() {
        int best = -1;
        for (int i = 0; i < CODECS.length; i++) {
            short priority = codecs.get(CODECS[i]);
            if (priority > 0 && (best < 0 || priority > codecs.get(CODECS[best]))) {
                best = i;
            }
        }
        return best;
    }

    /** User and domain of a SIP URI, or null. */
    static String[] aor(String uri) {
        Matcher matcher = AOR.matcher(uri == null ? "" : uri);
        return matcher.find() ? new String[]{matcher.group(1), matcher.group(2).toLowerCase()} : null;
    }

    /** The registered account of the URI's user and domain, or null. */
    Account registered(String uri) {
        String[] wanted = aor(uri);
        for (Account account : accounts.values()) {
            String[] own = aor(account.config.idUri);
            if (account.registered && wanted != null && own[0].equals(wanted[0]) && own[1].equals(wanted[1])) {
                return account;
            }
        }
        return null;
    }
}
