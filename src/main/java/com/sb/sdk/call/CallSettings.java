/*
 * Collects the settings for a call: host, token, mode and a list of header name/value pairs.
 * Values go in through setters or the four-argument constructor. The class has no getters, so
 * these values are only written here and never read back inside it. The timeout values are not
 * kept anywhere.
 */
package com.sb.sdk.call;

import java.util.AbstractMap;
import java.util.ArrayList;

public class CallSettings {

    private String host;
    private String token;
    /**
     * Each entry pairs a header name with a header value; the list may be null, which is what the
     * no-argument constructor leaves.
     */
    private ArrayList<AbstractMap.SimpleEntry<String, String>> headers;

    private CallMode mode;

    /**
     * Stores the caller's list itself, so later changes to that list show through here; passing
     * null clears the headers.
     */
    public void setHeaders(ArrayList<AbstractMap.SimpleEntry<String, String>> headers) {
        this.headers = headers;
    }

    public void setHost(String host) {
        this.host = host;
    }

    // Timeouts are accepted but not stored.
    public void setConnectTimeout(int connectTimeout) {
    }

    public void setReadTimeout(int readTimeout) {
    }


    public CallSettings(){
        // Starts with no headers and mode NONE; host and token are not set and stay null.
        this(null, CallMode.NONE, 5000, 5000);
    }

    // The timeout arguments are ignored.
    public CallSettings(ArrayList<AbstractMap.SimpleEntry<String, String>> headers, CallMode mode, int connectTimeout, int readTimeout) {
        this.headers = headers;
            this.mode = mode;
    }

    public void setMode(CallMode mode) {
        this.mode = mode;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
