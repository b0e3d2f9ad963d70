package com.sb.sdk.contactmanager;

// Marker interface for contact listeners.
public interface ContactListenerBase {
}
