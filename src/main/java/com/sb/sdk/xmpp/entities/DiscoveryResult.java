package com.sb.sdk.xmpp.entities;

import android.util.Base64;

import com.sb.sdk.messaging.databasemanager.DiscoveryResultsDataModel;

import org.json.JSONObject;

/**
 * A cached service discovery answer (entity capabilities), keyed by hash algorithm and
 * verification string.
 */
public class DiscoveryResult {
    private final String hash;
    private final byte[] ver;
    private final JSONObject result;

    public DiscoveryResult(String hash, byte[] ver, JSONObject result) {
        this.hash = hash;
        this.ver = ver;
        this.result = result;
    }

    /** The row stored for this result: ver as Base64, the answer as JSON text. */
    public DiscoveryResultsDataModel toDataModel() {
        DiscoveryResultsDataModel model = new DiscoveryResultsDataModel();
        model.setHash(hash);
        model.setVer(Base64.encodeToString(ver, Base64.NO_WRAP));
        model.setResult(result.toString());
        return model;
    }
}
