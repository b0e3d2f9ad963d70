/*
 * Holds a contact's id, display name, image URI and lookup key, each set once in the constructor
 * and exposed only through getters.
 */
package com.sb.sdk.contactmanager;

import android.net.Uri;

public class ContactSummary {
	
	private Uri imageUri;
	private String displayName;
	private String lookupKey;
	private String id;
	
	/**
	 * Arguments are stored as given, with no null or format checks.
	 */
	public ContactSummary(String id, String displayName, Uri imageUri, String lookupKey) {
		super();
		this.id = id;
		this.displayName = displayName;
		this.imageUri = imageUri;
		this.lookupKey = lookupKey;
	}
	
	public Uri getImageUri() {
		return imageUri;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public String getLookupKey() {
		return lookupKey;
	}
	
	public String getId() {
		return id;
	}
	
}
