package com.sb.sdk.contactmanager;

// Marker interface extending ContactListenerBase.
public interface ExtendedContactListener extends ContactListenerBase {
}
