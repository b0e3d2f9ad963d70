/*
 * Runs two in-process listeners on the loopback address, one over HTTPS and one over plain HTTP,
 * and routes both to one handler that picks its action from the last path segment. A GET with an
 * empty segment or "checkip" echoes the caller's address. Bodies sent to "store_" paths are parsed
 * as JSON, then kept per endpoint. All other requests are form-decoded and answered under the
 * instance lock, using in-memory countries, numbers and accounts that seed() fills and that are
 * keyed by phone number and found through the Authorization token. Sign-up takes a fixed order of
 * calls: get_code for a Uid, a start that uses up that code and sets a six-digit code, a check
 * that marks the number verified, then create_account, then signup to get the token that later
 * calls need. Unknown endpoints give 404, a RuntimeException gives 500, and the public helpers
 * (signUp, subscriber, recordCall, deliverSms) change the same state under the same lock.
 */
package com.sb.stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the provider's HTTPS API (https://web_url/api/v2/...), which cannot be had here: a
 * small working server on 127.0.0.1 that keeps its own state (countries and their numbers,
 * verification codes, accounts with their profile, balance, number, features, subscription,
 * SMS, call records and invoices, rates, FAQ) and answers every endpoint the app calls from it.
 * Form-encoded POST in, {status, error, data} JSON out, as the app reads it. The verification
 * "call" cannot ring a phone: the code it would speak is printed and kept (see lastSpokenCode).
 * It also serves the telemetry collector (store_data, store_reg_data, store_call_data: JSON bodies
 * kept per endpoint) and the public-IP lookup (GET / or /checkip: the caller's address). The same handler
 * answers over HTTPS (with the certificate the app pins, res/raw) and over plain HTTP. Its admin
 * password (verify_password) is the setting "adminPassword" (a system property), as the
 * provider's operator sets it, or else made up at each start.
 */
public final class ProviderApiServer {
    private static final String KEYSTORE = "provider-api.p12";
    private static final char[] KEYSTORE_PASSWORD = "standin".toCharArray();
    private static ProviderApiServer running;

    private final HttpsServer https;
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();

    private final List<Country> countries = new ArrayList<>();
    private final List<Number> numbers = new ArrayList<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> apiCodes = new HashMap<>();
    private final Map<String, String> pendingCodes = new HashMap<>();
    private final Map<String, String> spokenCodes = new HashMap<>();
    private final List<String> verifiedNumbers = new ArrayList<>();
    private final List<String> usedPurchaseTokens = new ArrayList<>();
    private final Map<String, List<String>> collected = new HashMap<>();
    private final Map<String, String[]> faq = new LinkedHashMap<>();
    private final Map<String, String[]> provisioned = new HashMap<>();
    private String adminPassword;
    private final String sipDomain = "127.0.0.1";
    private final String sipPort = "5060";

    /** One customer: the number it signed up with and what the provider keeps for it. */
    private static final class Account {
        String phone, token, pushToken, firstName = "", lastName = "", email = "", emailVerified = "0";
        String created, balance = "0.00";
        Number did;
        String purchaseToken = "", sipPassword = "";
        long expires;
        boolean vm;
        final Map<String, String> features = new HashMap<>();
        final List<String[]> inbox = new ArrayList<>();
        final List<String[]> sent = new ArrayList<>();
        final List<String[]> cdrs = new ArrayList<>();
    }

    /** A country the provider knows: dial code, flag, and what numbers it offers there. */
    private static final class Country {
        final String iso, name, code, flag;
        boolean did, voice, sms, citySelection, national, voiceOnly, voiceSms;
        int voiceGroup, voiceSmsGroup, defaultSelection;
        double voicePrice, voiceSmsPrice, callRate, smsRate;
        String locationTag = "";
        final Map<String, String> cities = new LinkedHashMap<>();
        final Map<String, Map<String, String>> regions = new LinkedHashMap<>();
        String requirements = "";

        Country(String iso, String name, String code, Color flag) {
            this.iso = iso;
            this.name = name;
            this.code = code;
            this.flag = flagImage(flag);
        }
    }

    /** A number the provider can sell, with the plan group it is sold under. */
    private static final class Number {
        final String number, id, iso, cityId;
        final int group;
        Account owner;

        Number(String number, String id, String iso, String cityId, int group) {
            this.number = number;
            this.id = id;
            this.iso = iso;
            this.cityId = cityId;
            this.group = group;
        }
    }

    private ProviderApiServer(int port) throws Exception {
        seed();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = ProviderApiServer.class.getResourceAsStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        https = HttpsServer.create(new InetSocketAddress(loopback, port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handle);
        https.start();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Starts the server (HTTPS on 127.0.0.1:port, 0 = a free port; plain HTTP on a free port) and
     * returns it; a running one is stopped first. Point the app at it with the web_url setting
     * getWebUrl() gives. This machine's trust store is set to the server's certificate, as a
     * device that has the provider's certificate installed trusts it.
     */
    public static synchronized ProviderApiServer start(int port) throws Exception {
        stop();
        File trustStore = File.createTempFile("provider-api", ".p12");
        trustStore.deleteOnExit();
        try (InputStream in = ProviderApiServer.class.getResourceAsStream(KEYSTORE)) {
            Files.copy(in, trustStore.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(KEYSTORE_PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        running = new ProviderApiServer(port);
        System.out.println("Provider API stand-in on https://" + running.getWebUrl() + " and http://"
                + running.getPlainWebUrl() + " (admin password " + running.adminPassword + ")");
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.https.stop(0);
            running.http.stop(0);
            running = null;
        }
    }

    /** The running server, or null. */
    public static synchronized ProviderApiServer get() {
        return running;
    }

    /** host:port of the HTTPS listener, the form the web_url setting takes. */
    public String getWebUrl() {
        return "127.0.0.1:" + https.getAddress().getPort();
    }

    /** host:port of the plain HTTP listener (collector and public-IP lookup). */
    public String getPlainWebUrl() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized String getAdminPassword() {
        return adminPassword;
    }

    /** The code the verification call or SMS to this full number (+dial code and number) carried. */
    public synchronized String lastSpokenCode(String fullNumber) {
        return spokenCodes.get(fullNumber);
    }

    /** The JSON bodies the collector received at this endpoint (store_data, ...), oldest first. */
    public synchronized List<String> received(String endpoint) {
        return new ArrayList<>(collected.getOrDefault(endpoint, new ArrayList<>()));
    }

    /** True when an account exists for this customer number. */
    public synchronized boolean hasAccount(String customerNumber) {
        return accounts.containsKey(customerNumber);
    }

    /** The number (without "+") this customer subscribes to, or null. */
    public synchronized String numberOf(String customerNumber) {
        Account account = accounts.get(customerNumber);
        return account == null || account.did == null ? null : account.did.number;
    }

    /**
     * The customer number signed up as the app's wizard leaves it (a verified number, the account
     * created and signed in): returns the account's API token.
     */
    public synchronized String signUp(String customerNumber) {
        verifiedNumbers.add(customerNumber);
        Map<String, String> form = new HashMap<>();
        form.put("twilio", "true");
        form.put("phoneNumber", customerNumber);
        createAccount(form);
        Account account = accounts.get(customerNumber);
        account.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        return account.token;
    }

    /** A call that the provider's switch recorded for this customer (calltype OUT, IN, MISS...). */
    public synchronized void recordCall(String customerNumber, String callType, String source, String destination,
                                        int durationSeconds, double cost) {
        recordCall(customerNumber, callType, source, destination, durationSeconds, cost, System.currentTimeMillis());
    }

    /** The same, for a call that started at the given time. */
    public synchronized void recordCall(String customerNumber, String callType, String source, String destination,
                                        int durationSeconds, double cost, long startMillis) {
        Account account = accounts.get(customerNumber);
        if (account != null) {
            account.cdrs.add(new String[]{callType, destination, source, String.valueOf(durationSeconds),
                    gmt("yyyy-MM-dd HH:mm:ss", startMillis), String.format(Locale.US, "%.4f", cost)});
        }
    }

    /**
     * A customer as sign-up and a paid subscription with SMS leave it: an account for this number,
     * signed in, owning the first free number of the country (ISO code). Returns {auth token, number}.
     */
    public synchronized String[] subscriber(String phone, String iso) {
        Account account = new Account();
        account.phone = phone;
        account.created = gmt("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
        account.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        for (Number number : numbers) {
            if (account.did == null && number.owner == null && number.iso.equals(iso)) {
                number.owner = account;
                account.did = number;
            }
        }
        account.expires = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
        account.features.put("voice", "1");
        account.features.put("sms", "1");
        accounts.put(phone, account);
        return new String[]{account.token, account.did.number};
    }

    /** The SMS this customer sent through send_sms, each {destination, text}, oldest first. */
    public synchronized List<String[]> sentSms(String customerNumber) {
        Account account = accounts.get(customerNumber);
        return account == null ? new ArrayList<>() : new ArrayList<>(account.sent);
    }

    /** An SMS from outside to the account owning this DID (number without "+"). */
    public synchronized boolean deliverSms(String didNumber, String source, String text) {
        for (Account account : accounts.values()) {
            if (account.did != null && account.did.number.equals(didNumber)) {
                account.inbox.add(new String[]{source, text});
                return true;
            }
        }
        return false;
    }

    private void seed() {
        adminPassword = System.getProperty("adminPassword", Long.toString(Math.abs(random.nextLong()) % 1_000_000_000L, 36));
        Country de = new Country("DE", "Germany", "49", new Color(0xCC0000));
        de.did = de.voice = de.sms = de.citySelection = de.national = de.voiceOnly = de.voiceSms = true;
        de.voiceGroup = 1;
        de.voicePrice = 4.99;
        de.voiceSmsGroup = 2;
        de.voiceSmsPrice = 6.99;
        de.locationTag = "city";
        de.cities.put("30", "Berlin");
        de.cities.put("89", "Munich");
        de.callRate = 0.02;
        de.smsRate = 0.07;
        Country gb = new Country("GB", "United Kingdom", "44", new Color(0x00247D));
        gb.did = gb.voice = gb.national = gb.voiceOnly = true;
        gb.voiceGroup = 1;
        gb.voicePrice = 3.99;
        gb.defaultSelection = 1;
        gb.callRate = 0.015;
        gb.smsRate = 0.05;
        gb.requirements = "A proof of address in the United Kingdom.";
        Country us = new Country("US", "United States", "1", new Color(0x3C3B6E));
        us.did = us.voice = us.sms = us.citySelection = us.voiceSms = true;
        us.voiceSmsGroup = 3;
        us.voiceSmsPrice = 2.99;
        us.locationTag = "state";
        us.regions.put("California", new LinkedHashMap<>(Map.of("415", "San Francisco")));
        us.regions.put("New York", new LinkedHashMap<>(Map.of("212", "New York City")));
        us.callRate = 0.01;
        us.smsRate = 0.02;
        Country fr = new Country("FR", "France", "33", new Color(0x0055A4));
        fr.callRate = 0.03;
        fr.smsRate = 0.08;
        countries.add(de);
        countries.add(gb);
        countries.add(us);
        countries.add(fr);
        String[][] pool = {{"4930", "DE", "30", "1"}, {"4930", "DE", "30", "2"}, {"4989", "DE", "89", "2"},
                {"4932", "DE", "national", "1"}, {"4932", "DE", "national", "2"}, {"4420", "GB", "national", "1"},
                {"1415", "US", "415", "3"}, {"1212", "US", "212", "3"}};
        for (String[] entry : pool) {
            for (int i = 0; i < 2; i++) {
                String number = entry[0] + (5550100 + numbers.size());
                numbers.add(new Number(number, String.valueOf(1000 + numbers.size()), entry[1], entry[2],
                        Integer.parseInt(entry[3])));
            }
        }
        faq.put("Getting started", new String[]{"How do I get a number?",
                "Verify your own number, then pick a country, a city and a number and subscribe."});
        faq.put("Billing", new String[]{"How do I add credit?",
                "Open Credit in the menu and choose an amount.", "Where are my invoices?",
                "Billing lists one invoice per month."});
    }

    private static String flagImage(Color color) {
        BufferedImage image = new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 24; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, y < 2 || y > 13 ? 0xFFFFFF : color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static String gmt(String pattern, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    private String randomDigits(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(random.nextInt(10));
        }
        return builder.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            byte[] body = exchange.getRequestBody().readAllBytes();
            Object answer;
            if ((endpoint.isEmpty() || endpoint.equals("checkip")) && exchange.getRequestMethod().equals("GET")) {
                answer = exchange.getRemoteAddress().getAddress().getHostAddress() + "\n";
            } else if (endpoint.startsWith("store_")) {
                synchronized (this) {
                    JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                    collected.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(new String(body, StandardCharsets.UTF_8));
                }
                answer = reply(true, "", null);
            } else {
                Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
                synchronized (this) {
                    answer = answer(endpoint, exchange.getRequestMethod(), exchange.getRequestHeaders().getFirst("Authorization"),
                            exchange.getRequestHeaders().getFirst("Uid"), form);
                }
            }
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/pdf"
                    : answer instanceof String ? "text/plain" : "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static JsonObject reply(boolean status, String error, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("error", error);
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    private Account byToken(String token) {
        for (Account account : accounts.values()) {
            if (token != null && token.equals(account.token)) {
                return account;
            }
        }
        return null;
    }

    private Country country(String iso) {
        for (Country country : countries) {
            if (country.iso.equalsIgnoreCase(iso)) {
                return country;
            }
        }
        return null;
    }

    /** Answers one API call: a JSON reply, PDF bytes, or null (404) for an unknown endpoint. */
    private Object answer(String endpoint, String method, String authorization, String uid, Map<String, String> form) {
        if (endpoint.endsWith("_twilio_start") || endpoint.endsWith("_twilio_check")) {
            return verification(endpoint.endsWith("start"), authorization, uid, form);
        }
        switch (endpoint) {
            case "get_code":
                if (!method.equals("GET") || uid == null || uid.isEmpty()) {
                    return reply(false, "missing_uid", new com.google.gson.JsonPrimitive(""));
                }
                String apiCode = Long.toHexString(random.nextLong());
                apiCodes.put(uid, apiCode);
                return reply(true, "", new com.google.gson.JsonPrimitive(apiCode));
            case "create_account":
                return createAccount(form);
            case "signup": {
                Account account = accounts.get(form.get("phone_number"));
                if (account == null) {
                    return reply(false, "account_not_found", null);
                }
                account.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                account.pushToken = form.get("push_token");
                JsonObject data = new JsonObject();
                data.addProperty("auth", account.token);
                return reply(true, "", data);
            }
            case "did_country_list":
                return countryList(form);
            case "activate_provision":
            case "provisioning_status":
            case "lock_user":
                return carrier(endpoint, form);
            case "verify_password":
                return adminPassword.equals(form.get("password")) ? reply(true, "", null)
                        : reply(false, "Wrong password", null);
            default:
                break;
        }
        Account account = byToken(authorization);
        if (account == null) {
            return endpoint.equals("invoice_generate") ? reply(false, "unauthorized", null).toString().getBytes(StandardCharsets.UTF_8)
                    : reply(false, "unauthorized", null);
        }
        String customer = form.get("customer_number");
        boolean own = customer == null || customer.equals(account.phone);
        switch (endpoint) {
            case "did_list":
                return didList(form);
            case "purchase_did":
                return own ? purchaseDid(account, form) : reply(false, "customer_mismatch", null);
            case "get_all_data":
                return own ? allData(account, form.getOrDefault("transaction_id", "")) : reply(false, "customer_mismatch", null);
            case "update_profile":
                if (!own) {
                    return reply(false, "customer_mismatch", null);
                }
                if (!form.getOrDefault("email", "").equals(account.email)) {
                    account.emailVerified = "0";
                }
                account.firstName = form.getOrDefault("first_name", "");
                account.lastName = form.getOrDefault("last_name", "");
                account.email = form.getOrDefault("email", "");
                return reply(true, "", null);
            case "feature_activate":
                if (!own || account.did == null || !account.did.number.equals(stripPlus(form.get("did_no")))) {
                    return reply(false, "no_service_found", null);
                }
                account.features.put(form.get("feature_name"), "1".equals(form.get("feature_action")) ? "1" : "0");
                return reply(true, "", null);
            case "voicemail_action":
                if (!own || account.did == null || !account.did.number.equals(stripPlus(form.get("did_number")))) {
                    return reply(false, "no_service_found", null);
                }
                account.vm = "true".equals(form.get("vm_action"));
                return reply(true, "", null);
            case "change_alternate_number":
                if (!own || account.did == null || !account.purchaseToken.equals(form.get("token"))) {
                    return reply(false, "transaction_not_found", null);
                }
                account.did.owner = null;
                account.did = null;
                account.expires = 0;
                return reply(true, "", null);
            case "add_balance_to_customer":
                return own ? addBalance(account, form) : reply(false, "customer_mismatch", null);
            case "update_push_token":
                account.pushToken = form.get("push_token");
                return reply(true, "", null);
            case "get_cdr":
                return cdrs(account, form);
            case "send_sms":
                return sendSms(account, form);
            case "get_sms": {
                JsonArray sms = new JsonArray();
                for (String[] message : account.inbox) {
                    JsonObject item = new JsonObject();
                    item.addProperty("source", message[0]);
                    item.addProperty("content", Base64.getEncoder().encodeToString(message[1].getBytes(StandardCharsets.UTF_8)));
                    sms.add(item);
                }
                account.inbox.clear();
                JsonObject data = new JsonObject();
                data.add("sms", sms);
                return reply(true, "", data);
            }
            case "invoice_generate":
                return invoice(account, form.getOrDefault("Y-m", gmt("yyyy-MM", System.currentTimeMillis())));
            case "get_rate":
                return rates(form.get("number"));
            case "get_faq": {
                JsonArray topics = new JsonArray();
                for (Map.Entry<String, String[]> topic : faq.entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("topic", topic.getKey());
                    JsonArray questions = new JsonArray();
                    for (int i = 0; i + 1 < topic.getValue().length; i += 2) {
                        JsonObject question = new JsonObject();
                        question.addProperty("tag", topic.getValue()[i]);
                        question.addProperty("answer", topic.getValue()[i + 1]);
                        questions.add(question);
                    }
                    item.add("questions", questions);
                    topics.add(item);
                }
                return reply(true, "", topics);
            }
            default:
                return null;
        }
    }

    private static String stripPlus(String number) {
        return number == null ? "" : number.startsWith("+") ? number.substring(1) : number;
    }

    /** get_code's code authorises one start; the start "calls" (or texts) a new code to the number. */
    private JsonObject verification(boolean start, String authorization, String uid, Map<String, String> form) {
        if (authorization == null || !authorization.startsWith("Basic ") || uid == null) {
            return reply(false, "unauthorized", null);
        }
        String fullNumber = form.getOrDefault("country_code", "") + form.getOrDefault("phone_number", "");
        if (start) {
            String apiCode = apiCodes.remove(uid);
            if (apiCode == null || !apiCode.equals(form.get("api_code"))) {
                return reply(false, "invalid_api_code", null);
            }
            String code = randomDigits(6);
            pendingCodes.put(fullNumber, code);
            spokenCodes.put(fullNumber, code);
            System.out.println("Provider API stand-in: " + ("call".equals(form.get("via")) ? "calling " : "texting ")
                    + fullNumber + ": your verification code is " + code);
            return reply(true, "", null);
        }
        String code = pendingCodes.get(fullNumber);
        if (code == null || !code.equals(form.get("verification_code"))) {
            return reply(false, "invalid_code", null);
        }
        pendingCodes.remove(fullNumber);
        verifiedNumbers.add(fullNumber);
        return reply(true, "", null);
    }

    /**
     * Carrier provisioning of Wi-Fi calling: a registration (code 100, or 101 for the same device
     * again; 200 when incomplete) is provisioned two seconds later (status 3 until then, 1 after,
     * 2 unknown); lock_user locks it for the device that registered (1, else 0).
     */
    private JsonObject carrier(String endpoint, Map<String, String> form) {
        String msisdn = form.getOrDefault("msisdn", "");
        String[] entry = provisioned.get(msisdn);
        int code;
        if (endpoint.equals("activate_provision")) {
            String device = form.getOrDefault("device_id", "");
            if (msisdn.isEmpty() || device.isEmpty() || form.getOrDefault("first_name", "").isEmpty()) {
                code = 200;
            } else if (entry != null && entry[0].equals(device)) {
                code = 101;
            } else {
                provisioned.put(msisdn, new String[]{device, String.valueOf(System.currentTimeMillis())});
                code = 100;
            }
        } else {
            boolean ready = entry != null && System.currentTimeMillis() - Long.parseLong(entry[1]) >= 2000;
            if (endpoint.equals("provisioning_status")) {
                code = entry == null ? 2 : ready ? 1 : 3;
            } else {
                code = ready && entry[0].equals(form.get("device_id")) ? 1 : 0;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        return reply(code != 200 && (code != 0 || endpoint.equals("provisioning_status")), "", data);
    }

    private JsonObject createAccount(Map<String, String> form) {
        if (!"true".equals(form.get("twilio"))) {
            // An SMS sign-in token can only come from the sign-in service, which is not here.
            return reply(false, "invalid_otp_auth_token", null);
        }
        String phone = form.get("phoneNumber");
        if (!verifiedNumbers.contains(phone)) {
            return reply(false, "number_not_verified", null);
        }
        if (accounts.containsKey(phone)) {
            return reply(false, "account_exists", null);
        }
        Account account = new Account();
        account.phone = phone;
        account.pushToken = form.get("push_token");
        account.created = gmt("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
        account.features.put("dnd", "0");
        account.features.put("wifi_calling", "1");
        account.features.put("call_forward", "0");
        accounts.put(phone, account);
        return reply(true, "", null);
    }

    private JsonObject countryList(Map<String, String> form) {
        JsonArray data = new JsonArray();
        for (Country country : countries) {
            if ("true".equals(form.get("country_changed_list"))) {
                JsonObject item = new JsonObject();
                item.addProperty("did", country.did);
                item.addProperty("name", country.name);
                item.addProperty("code", country.code);
                item.addProperty("ISO", country.iso);
                item.addProperty("flag", country.flag);
                data.add(item);
            } else if ("true".equals(form.get("did_country_list"))) {
                if (country.did) {
                    data.add(country.iso);
                }
            } else {
                data.add(fullCountry(country));
            }
        }
        return reply(true, "", data);
    }

    private static JsonObject fullCountry(Country country) {
        JsonObject item = new JsonObject();
        item.addProperty("ISO", country.iso);
        item.addProperty("did", country.did);
        item.addProperty("name", country.name);
        item.addProperty("code", country.code);
        item.addProperty("voice", country.voice);
        item.addProperty("sms", country.sms);
        item.addProperty("city_selection", country.citySelection);
        item.addProperty("national_selection", country.national);
        item.addProperty("voice_only", country.voiceOnly);
        item.addProperty("voice_sms", country.voiceSms);
        JsonArray areaCodes = new JsonArray();
        for (String id : country.cities.keySet()) {
            areaCodes.add(Integer.parseInt(id));
        }
        item.add("area_code_list", areaCodes);
        if (country.voiceOnly) {
            item.addProperty("voice_subscription_group", country.voiceGroup);
            item.addProperty("voice_subscription_price", country.voicePrice);
        }
        if (country.voiceSms) {
            item.addProperty("voice_sms_subscription_group", country.voiceSmsGroup);
            item.addProperty("voice_sms_subscription_price", country.voiceSmsPrice);
        }
        item.addProperty("location_tag", country.locationTag);
        item.addProperty("default", country.defaultSelection);
        item.add("special_selection", new JsonArray());
        item.add("city", idNameList(country.cities));
        if (!country.regions.isEmpty()) {
            JsonObject regions = new JsonObject();
            for (Map.Entry<String, Map<String, String>> region : country.regions.entrySet()) {
                regions.add(region.getKey(), idNameList(region.getValue()));
            }
            item.add(country.locationTag, regions);
        }
        return item;
    }

    private static JsonArray idNameList(Map<String, String> entries) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("id", entry.getKey());
            item.addProperty("name", entry.getValue());
            list.add(item);
        }
        return list;
    }

    private static String skuSuffix(int group) {
        return group == 1 ? "_subscription_did_1" : group == 3 ? "_subscription_did_3" : "_subscription_did";
    }

    private JsonObject didList(Map<String, String> form) {
        Country country = country(form.get("country_code"));
        if (country == null || !country.did) {
            return reply(false, "no_did_country", null);
        }
        String plan = form.getOrDefault("subscription_plan", "");
        String city = "true".equals(form.get("national_selection")) ? "national"
                : "true".equals(form.get("city_selection")) ? form.get("city_id") : null;
        JsonArray data = new JsonArray();
        for (Number number : numbers) {
            if (number.owner == null && number.iso.equals(country.iso) && String.valueOf(number.group).equals(plan)
                    && (city == null || city.equals(number.cityId))) {
                JsonObject item = new JsonObject();
                item.addProperty("number", number.number);
                item.addProperty("did_id", number.id);
                item.addProperty("sku_id", "did" + skuSuffix(number.group));
                item.addProperty("group_id", String.valueOf(number.group));
                data.add(item);
            }
        }
        JsonObject registration = new JsonObject();
        registration.addProperty("needs_registration", !country.requirements.isEmpty());
        registration.addProperty("requirements", country.requirements);
        registration.addProperty("original_requirements", country.requirements);
        JsonObject reply = reply(true, "", data);
        reply.add("registration", registration);
        return reply;
    }

    private JsonObject purchaseDid(Account account, Map<String, String> form) {
        String token = form.getOrDefault("token", "");
        if (token.isEmpty()) {
            return reply(false, "purchase_token_missing", null);
        }
        if (usedPurchaseTokens.contains(token)) {
            return reply(false, "DID already purchase for this transaction", null);
        }
        Number number = null;
        for (Number candidate : numbers) {
            if (candidate.id.equals(form.get("did_id")) && candidate.number.equals(stripPlus(form.get("did_no")))) {
                number = candidate;
            }
        }
        if (number == null || number.owner != null) {
            return reply(false, "did_not_available", null);
        }
        if (!form.getOrDefault("productId", "").endsWith(skuSuffix(number.group))) {
            return reply(false, "product_does_not_match_plan", null);
        }
        usedPurchaseTokens.add(token);
        if (account.did != null) {
            account.did.owner = null;
        }
        number.owner = account;
        account.did = number;
        account.purchaseToken = token;
        account.expires = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
        account.sipPassword = Long.toString(Math.abs(random.nextLong()), 36);
        account.features.put("voice", "1");
        account.features.put("sms", "true".equals(form.get("sms")) ? "1" : "0");
        account.features.put("registration_required", "true".equals(form.get("registration")) ? "1" : "0");
        account.features.put("register_status", "0");
        JsonObject data = new JsonObject();
        data.addProperty("password", account.sipPassword);
        data.addProperty("balance", account.balance);
        data.addProperty("domain", sipDomain);
        data.addProperty("port", sipPort);
        return reply(true, "", data);
    }

    private JsonObject allData(Account account, String transactionId) {
        if (account.did == null) {
            return reply(false, "no_service_found", null);
        }
        if (!transactionId.isEmpty() && !transactionId.equals(account.purchaseToken) && !transactionId.equals(account.token)) {
            return reply(false, "transaction_not_found", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("first_name", account.firstName);
        data.addProperty("last_name", account.lastName);
        data.addProperty("email", account.email);
        data.addProperty("account_create_date", account.created);
        data.addProperty("email_verified", account.emailVerified);
        data.addProperty("balance", account.balance);
        data.addProperty("country_update", false);
        data.addProperty("did_country_update", false);
        JsonObject subscription = new JsonObject();
        subscription.addProperty("active", account.expires > System.currentTimeMillis());
        subscription.addProperty("expires_date_ms", String.valueOf(account.expires));
        data.add("subscription", subscription);
        JsonObject feature = new JsonObject();
        feature.addProperty("did_number", account.did.number);
        for (String name : new String[]{"dnd", "wifi_calling", "call_forward", "voice", "sms", "registration_required", "register_status"}) {
            feature.addProperty(name, account.features.getOrDefault(name, "0"));
        }
        JsonArray features = new JsonArray();
        features.add(feature);
        data.add("feature", features);
        Country country = country(account.did.iso);
        JsonObject device = new JsonObject();
        device.addProperty("username", account.did.number);
        device.addProperty("password", account.sipPassword);
        device.addProperty("domain", sipDomain);
        device.addProperty("port", sipPort);
        device.addProperty("vm_enabled", account.vm);
        device.addProperty("country", country.name);
        device.addProperty("country_code", country.code);
        device.addProperty("country_iso", country.iso);
        JsonArray devices = new JsonArray();
        devices.add(device);
        data.add("sip_devices", devices);
        return reply(true, "", data);
    }

    private JsonObject addBalance(Account account, Map<String, String> form) {
        String token = form.getOrDefault("token", "");
        String product = form.getOrDefault("productId", "");
        int tier = product.lastIndexOf("_credit_add_tier");
        if (token.isEmpty() || usedPurchaseTokens.contains(token) || tier < 0) {
            return reply(false, "invalid_purchase", null);
        }
        usedPurchaseTokens.add(token);
        double amount = Double.parseDouble(product.substring(tier + "_credit_add_tier".length()));
        account.balance = String.format(Locale.US, "%.2f", Double.parseDouble(account.balance) + amount);
        JsonObject data = new JsonObject();
        data.addProperty("balance", account.balance);
        return reply(true, "", data);
    }

    private JsonObject cdrs(Account account, Map<String, String> form) {
        int offset = 0;
        try {
            offset = Integer.parseInt(form.getOrDefault("offset", "0"));
        } catch (NumberFormatException ignored) {
        }
        JsonArray list = new JsonArray();
        int end = Math.min(account.cdrs.size(), offset + 50);
        for (int i = Math.max(0, offset); i < end; i++) {
            String[] record = account.cdrs.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("calltype", record[0]);
            item.addProperty("destination", record[1]);
            item.addProperty("source", record[2]);
            item.addProperty("duration", record[3]);
            item.addProperty("callstart", record[4]);
            item.addProperty("cost", record[5]);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("cdrs", list);
        data.addProperty("offset", String.valueOf(Math.max(end, offset)));
        data.addProperty("date_start", form.getOrDefault("start_date", ""));
        return reply(true, "", data);
    }

    private JsonObject sendSms(Account account, Map<String, String> form) {
        if (account.did == null || !account.did.number.equals(stripPlus(form.get("did_no")))) {
            return reply(false, "no_service_found", null);
        }
        String text = new String(Base64.getMimeDecoder().decode(form.getOrDefault("content", "")), StandardCharsets.UTF_8);
        String destination = stripPlus(form.get("destination"));
        String id = String.valueOf(1 + account.sent.size());
        account.sent.add(new String[]{destination, text});
        boolean delivered = deliverSms(destination, account.did.number, text);
        JsonObject data = new JsonObject();
        data.addProperty("sms_id", id);
        data.addProperty("sent_status", delivered);
        return reply(true, "", data);
    }

    private JsonObject rates(String number) {
        Country match = null;
        if (number != null) {
            String digits = number.replaceAll("[^0-9]", "");
            for (Country country : countries) {
                if (digits.startsWith(country.code) && (match == null || country.code.length() > match.code.length())) {
                    match = country;
                }
            }
            if (match == null) {
                return reply(false, "no_rate_found", null);
            }
            return reply(true, "", rate(match));
        }
        JsonArray data = new JsonArray();
        for (Country country : countries) {
            data.add(rate(country));
        }
        return reply(true, "", data);
    }

    private static JsonObject rate(Country country) {
        JsonObject detail = new JsonObject();
        detail.addProperty("country_name", country.name);
        detail.addProperty("call", "{\"minimum_rate\":\"" + country.callRate + "\"}");
        detail.addProperty("sms", "{\"minimum_rate\":\"" + country.smsRate + "\"}");
        JsonObject item = new JsonObject();
        item.add(country.iso, detail);
        return item;
    }

    /** A one-page PDF listing the month's calls and SMS of the account. */
    private byte[] invoice(Account account, String month) {
        // The app asks for "year-month" without zero-padding ("2026-9").
        String[] ym = month.split("-");
        month = ym.length == 2 && ym[1].matches("\\d{1,2}") ? ym[0] + "-" + (ym[1].length() == 1 ? "0" : "") + ym[1] : month;
        List<String> lines = new ArrayList<>();
        lines.add("Invoice " + month + " for " + account.phone);
        double total = 0;
        for (String[] record : account.cdrs) {
            if (record[4].startsWith(month)) {
                lines.add(record[4] + "  " + record[0] + "  " + record[1] + "  " + record[3] + " s  " + record[5]);
                total += Double.parseDouble(record[5]);
            }
        }
        lines.add(String.format(Locale.US, "Total calls: %.4f  Balance: %s", total, account.balance));
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 50 800 Td 14 TL");
        for (String line : lines) {
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
