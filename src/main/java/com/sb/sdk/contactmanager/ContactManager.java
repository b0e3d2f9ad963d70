/*
 * Answers contact queries for an Android app by driving ContactReader over the app's content
 * resolver. Each public lookup that builds a contact first installs a new SoftPhoneContactModel as
 * the shared model. It then creates a fresh reader bound to the resolver, the context and that
 * model, and chains the reader's load calls, which fill the same model through reflective setters.
 * The last load call returns that model, which is cast back to SoftPhoneContactModel. Photo
 * bitmaps are read directly through MediaStore using the stored resolver.
 */
package com.sb.sdk.contactmanager;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContactManager<T extends ContactListenerBase> {
    /**
     * Separate reader fields per lookup kind. Each is rebuilt right before use, so none carries
     * query state from an earlier call.
     */
    private ContactReader<T> contactReader;
    private ContactReader<T> phoneReader;
    private ContactReader<T> emailReader;
    private ContactReader<T> lookupReader;

    /**
     * Model the next reader writes into. Lookups that build a contact replace it with a new
     * SoftPhoneContactModel. getPhoneEntries, getContactIdString and parseContactId leave it as it
     * is.
     */
    private T model;

    private ContentResolver resolver;

    private Context context;

    private ArrayList<String> setterNames;


    private void initSetterNames() {
        this.setterNames = new ArrayList<String>();
        for (ContactUpdateType update : ContactUpdateType.values()) {
            this.setterNames.add(update.toString());
        }

    }

    private void initContactReader() {
        this.contactReader = new ContactReader<T>(this.resolver, this.model, this.context);
    }

    private void initEmailReader() {
        this.emailReader = new ContactReader<T>(this.resolver, this.model, this.context);
    }

    private void initLookupReader() {
        this.lookupReader = new ContactReader<T>(this.resolver, this.model, this.context);
    }

    private void initInitializer() {
        new Initializer();
    }

    /**
     * A null context is rejected up front because both the resolver and the readers' localized
     * type labels come from it.
     */
    public ContactManager(Context context) {
        if (context == null) {
            throw new NullPointerException("Context can not be null");
        }
        this.setResolver(context.getContentResolver());
        this.setContext(context);
        this.initSetterNames();
        this.initInitializer();
    }

    private void initPhoneReader() {
        this.phoneReader = new ContactReader<T>(this.resolver, this.model, this.context);
    }

    final class Initializer {

        public Initializer() {


        }

    }

    /**
     * A null or empty query lists all contacts; otherwise only contacts matching the name filter
     * are listed. Only contacts with a display name and a phone number are kept, sorted by the
     * model's compareTo. The result is null when the provider returns no cursor.
     */
    public List<T> searchContacts(String query) {
        this.setModel((T) new SoftPhoneContactModel());
        this.initContactReader();
        return (this.contactReader.loadContacts(null, query));
    }

    /**
     * Fills one model in a fixed order: name and photo by contact _id, then the postal, phone, web
     * and email lists. Each list setter runs only when rows exist.
     */
    public SoftPhoneContactModel getContactDetails(String contactId) {
        if (contactId != null) {
            this.setModel((T) new SoftPhoneContactModel());
            this.initContactReader();
            this.contactReader.loadContactById(contactId, null);
            this.contactReader.loadPostalAddresses(contactId);
            this.contactReader.loadPhoneNumbers(contactId);
            this.contactReader.loadWebAddresses(contactId);
            return (SoftPhoneContactModel) this.contactReader.loadEmailAddresses(contactId);
        } else {
            return null;
        }
    }


    /**
     * Reuses whatever model is current; loading phone entries never reads it.
     */
    public List<ContactSummary> getPhoneEntries() {
        this.initContactReader();
        return (this.contactReader.loadPhoneEntries());

    }

    /**
     * lookupIdByNumber also calls setId on the current model. A model returned by an earlier
     * lookup therefore gets its id overwritten, with null when nothing matches.
     */
    public String getContactIdString(String numberKey) {
        this.initContactReader();
        if (numberKey != null && numberKey.length() > 0) {
            return (this.contactReader.lookupIdByNumber(numberKey));
        } else {
            return null;
        }
    }


    /**
     * phoneId is used as a contact id. Only name, photo and the full phone list are loaded, with
     * no addresses.
     */
    public SoftPhoneContactModel getContactByPhone(String phoneId) {
        if (phoneId != null) {
            this.setModel((T) new SoftPhoneContactModel());
            this.initPhoneReader();
            this.phoneReader.loadContactById(phoneId, null);
            return (SoftPhoneContactModel) this.phoneReader.loadPhoneNumbers(phoneId);

        } else {
            return null;
        }
    }

    /**
     * emailId is used as a contact id. Only name, photo and the email list are loaded.
     */
    public SoftPhoneContactModel getContactByEmail(String emailId) {
        if (emailId != null) {
            this.setModel((T) new SoftPhoneContactModel());
            this.initEmailReader();
            this.emailReader.loadContactById(emailId, null);
            return (SoftPhoneContactModel) this.emailReader.loadEmailAddresses(emailId);

        } else {
            return null;
        }

    }

    /**
     * The found id goes through getContactById, which installs yet another model. The result
     * therefore holds the contact's first phone row, and a number with no match returns null.
     */
    public SoftPhoneContactModel getContactByNumber(String phoneId) {
        this.setModel((T) new SoftPhoneContactModel());
        this.initContactReader();
        String idPerhaps = this.contactReader.lookupIdByNumber(phoneId);
        return (this.getContactById(idPerhaps));
    }

    /**
     * The argument is passed to PhoneLookup as a phone number. On a match, name, photo, postal,
     * phone and email data are loaded, but not web addresses. The result is null when nothing
     * matches.
     */
    public SoftPhoneContactModel getContactByLookup(String aContactId) {
        this.setModel((T) new SoftPhoneContactModel());
        this.initLookupReader();
        String rtnContactId = this.lookupReader.lookupIdByNumber(aContactId);
        if (rtnContactId != null) {
            this.lookupReader.loadContactById(rtnContactId, null);
            this.lookupReader.loadPostalAddresses(rtnContactId);
            this.lookupReader.loadPhoneNumbers(rtnContactId);
            return (SoftPhoneContactModel) this.lookupReader.loadEmailAddresses(rtnContactId);
        }
        return null;
    }

    /**
     * The model is returned even when the contact has no phone rows, in which case this call sets
     * none of its fields.
     */
    public SoftPhoneContactModel getContactById(String aContactId) {
        this.setModel((T) new SoftPhoneContactModel());
        this.initContactReader();
        if (aContactId == null) {
            return null;
        }
        return (SoftPhoneContactModel) this.contactReader.loadPhoneContact(aContactId, null);
    }

    /**
     * Yields 0 for null or empty input, for no match, or for an id that does not parse as a long.
     * A match with id "42" gives 42.
     */
    public long parseContactId(String aPhoneNumber) {
        this.initContactReader();
        long contactId = 0;
        if (aPhoneNumber != null && aPhoneNumber.length() > 0) {
            String id = this.contactReader.lookupIdByNumber(aPhoneNumber);
            if (id != null) {
                try {
                    contactId = Long.parseLong(id);
                } catch (NumberFormatException nfe) {
                }
            }
        }
        return contactId;
    }

    private void setResolver(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * A null uri gives null. Read or decode failures surface as IOException from MediaStore.
     */
    public Bitmap getPhotoBitmap(Uri uri) throws IOException {
        Bitmap pic = null;
        if (uri != null) {
            pic = MediaStore.Images.Media.getBitmap(this.resolver, uri);
        }
        return pic;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Assigns whenever the reference differs; passing the current model changes nothing.
     */
    private void setModel(T model) {
        if (this.model == null || this.model != model) {
            this.model = model;

        }
    }


}
