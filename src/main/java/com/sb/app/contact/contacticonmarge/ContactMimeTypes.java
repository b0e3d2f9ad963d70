package com.sb.app.contact.contacticonmarge;

/**
 * Both action rows written by ContactSyncJobService use this one type.
 */
public class ContactMimeTypes {
   // MIME type of the app's custom action rows in the contacts provider
   public static String mimeType = "vnd.android.cursor.item/com.brotecs.skylar";
}
