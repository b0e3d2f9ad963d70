package com.sb.sdk.aeroprobe;

import com.sb.sdk.aeroprobe.base.BaseModel;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.PreferenceStore;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Posts the submitted probes to the collector (PreferenceStore.getProbeServerUrl), each probe's
 * JSON to its own endpoint there, on one worker thread: categories of higher priority first, in
 * the order submitted within one. A probe that the collector did not take stays for the next flush.
 */
public class ProbeSender {

    private final List<BaseModel> pending = new ArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    synchronized void add(BaseModel probe) {
        pending.add(probe);
    }

    /** Sends what is pending; the future is done once each of those probes has been tried. */
    public Future<?> flush() {
        return worker.submit(this::sendPending);
    }

    private void sendPending() {
        List<BaseModel> probes;
        synchronized (this) {
            probes = new ArrayList<>(pending);
        }
        Collections.sort(probes, (a, b) -> b.type.priority - a.type.priority);
        for (BaseModel probe : probes) {
            // a probe without a body can never be sent
            String body = probe.toJson();
            if (body == null || post(probe.apiEndPoint, body)) {
                synchronized (this) {
                    pending.remove(probe);
                }
            }
        }
    }

    private static boolean post(String endPoint, String body) {
        try {
            URL url = new URL(new URL(PreferenceStore.getProbeServerUrl()), endPoint);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                return code / 100 == 2;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            AppUtils.logInfo("ProbeSender", "post to " + endPoint + ": " + e);
            return false;
        }
    }
}
