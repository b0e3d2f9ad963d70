package com.sb.sdk.xmpp.entities;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The JIDs that reported a message as displayed, stored as a JSON array of strings.
 */
public class ReadMarkers {
    private final Set<String> readers = new LinkedHashSet<>();

    /** Reads the stored JSON array; null or unreadable text gives no markers. */
    public static ReadMarkers parse(String json) {
        ReadMarkers markers = new ReadMarkers();
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    markers.readers.add(array.getString(i));
                }
            } catch (JSONException e) {
                markers.readers.clear();
            }
        }
        return markers;
    }

    /** The stored form: a JSON array of the reader JIDs. */
    @Override
    public String toString() {
        return new JSONArray(readers).toString();
    }
}
