/*
 * Reads Android contacts through a ContentResolver and writes the results into a caller-supplied
 * model of type T by calling its public setters via reflection. Each single-contact load runs one
 * provider query and pushes values into that same model, returning it so calls can be chained:
 * contact by id, phone numbers, emails, web addresses, postal addresses and first phone row.
 * loadContacts instead creates a new instance of the model's class per row and returns them
 * sorted, while loadPhoneEntries builds plain ContactSummary objects. Every query overwrites the
 * shared uri, projection and selection fields. A missing resolver, setter or row results in no
 * change rather than an error.
 */
package com.sb.sdk.contactmanager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public class ContactReader<T extends ContactListenerBase> {
    // Column names of the queried contact tables
    private static final String DISPLAY_NAME = "display_name";
    private static final String PHOTO_URI = "photo_uri";
    private static final String HAS_PHONE_NUMBER = "has_phone_number";
    /**
     * These are the generic ContactsContract data columns. In each kind's table, data1 holds the
     * value (number, email or URL), data2 the type code and data3 the custom label, which is why
     * three constants share one column name.
     */
    private static final String NUMBER = "data1";
    private static final String EMAIL_ADDRESS = "data1";
    private static final String WEB_ADDRESS = "data1";
    private static final String TYPE = "data2";
    private static final String LABEL = "data3";

    /**
     * Model that single-contact loads fill and return; loadContacts uses only its runtime class.
     */
    T model;
    ContentResolver resolver = null;

    Context context = null;

    public ContactReader(ContentResolver _resolver, T _model, Context _context) {
        this.resolver = _resolver;
        this.context = _context;
        this.model = _model;
    }

    /**
     * Each load call that filters by id sets this field before its query.
     */
    private String selectionColumn = ContactsContract.Data.CONTACT_ID;
    /**
     * Together with uri and projection, these hold only the most recent query; each load method
     * sets the ones it uses before querying.
     */
    private String[] selectionArgs = null;
    private Uri uri = null;
    private String[] projection = null;

    /**
     * Returns null when no resolver was given, so every caller checks the cursor before reading
     * and closing it.
     */
    private Cursor query(Uri aUri, String[] aProjection, String selection, String[] selectionArgs, String sort) {
        Cursor aCursor = null;
        if (resolver != null) {
            aCursor = resolver.query(aUri, aProjection, selection, selectionArgs, sort);
        }

        return aCursor;
    }

    /**
     * Queries the Contacts row whose _id equals id and reads only the first row. A non-empty
     * setters list applies just the names it recognises (id, display name, image uri), in list
     * order. A null or empty list applies all three. With no matching row, the model comes back
     * unchanged.
     */
    public T loadContactById(String id, ArrayList<String> setters) {
        uri = ContactsContract.Contacts.CONTENT_URI;
        projection = new String[]{
                DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_URI
        };
        selectionColumn = ContactsContract.Data._ID;
        selectionArgs = new String[]{id};
        Cursor aCursor = query(uri, projection, selectionColumn + " = ?", selectionArgs, null);
        if (aCursor != null) {
            if (aCursor.moveToNext()) {
                String displayName = aCursor.getString(aCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String imageUri = aCursor.getString(aCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                Uri aImageUri = null;
                // A stored photo uri string is parsed. A missing one stays null and is still
                // handed to setImageUri.
                if (imageUri != null) {
                    aImageUri = Uri.parse(imageUri);
                }
                if (setters != null && setters.size() > 0) {
                    for (String current : setters) {
                        if (current.equals(ContactUpdateType.setId.toString())) {
                            this.invokeSetter(model, id, current);
                        } else if (current.equals(ContactUpdateType.setDisplayName.toString())) {
                            this.invokeSetter(model, displayName, current);
                        } else if (current.equals(ContactUpdateType.setImageUri.toString())) {
                            this.invokeSetter(model, aImageUri, current);
                        }
                    }
                } else {
                    this.invokeSetter(model, id, "setId");
                    this.invokeSetter(model, displayName, "setDisplayName");
                    this.invokeSetter(model, aImageUri, "setImageUri");

                }
            }
            aCursor.close();

        }
        return model;
    }

    /**
     * Appends the URI-encoded number to PhoneLookup's filter URI and takes the first row's _id, or
     * null with no row. That result, null included, is also written into the model's id whenever a
     * model is set.
     */
    public String lookupIdByNumber(String number) {
        // find the contact ID for a phone number
        uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));

        projection = new String[]{ContactsContract.PhoneLookup._ID};
        String id = null;
        Cursor aCursor = query(uri, projection, null, null, null);
        if (aCursor != null) {
            if (aCursor.moveToNext()) {
                // Column 0 is _ID, the only projected column.
                id = aCursor.getString(0);
            }
            aCursor.close();
        }
        if (this.model != null) {
            invokeSetter(model, id, "setId");
        }

        return id;

    }

    /**
     * Collects every phone row of the contact into NumberAndType pairs, in the order the provider
     * returns them.
     */
    public T loadPhoneNumbers(String contactId) {
        uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        projection = new String[]{
                NUMBER,
                TYPE,
                LABEL};
        selectionArgs = new String[]{contactId};
        selectionColumn = ContactsContract.Data.CONTACT_ID;
        Cursor aCursor = query(uri, projection, selectionColumn + " = ?", selectionArgs, null);
        if (aCursor != null) {
            ArrayList<NumberAndType> contactInfo = new ArrayList<NumberAndType>();
            while (aCursor.moveToNext()) {
                String phoneNumber = aCursor.getString(aCursor.getColumnIndex(NUMBER));
                String phoneNumberType = aCursor.getString(aCursor.getColumnIndex(TYPE));
                if (phoneNumberType != null) {
                    if (this.context != null) {
                        // With an empty label argument, getTypeLabel returns the resource text for
                        // the code; when that text reads custom in any case, the row's own data3
                        // label replaces it. A non-numeric type throws NumberFormatException.
                        // Without a context, the raw code string is kept.
                        phoneNumberType = (ContactsContract.CommonDataKinds.Phone.getTypeLabel(this.context.getResources(),
                                Integer.parseInt(phoneNumberType), "").toString());

                        if (phoneNumberType.equalsIgnoreCase("custom")) {
                            phoneNumberType = aCursor.getString(aCursor.getColumnIndex(LABEL));
                        }
                    }
                }
                contactInfo.add(new NumberAndType(phoneNumber, phoneNumberType));
            }
            aCursor.close();
            // An empty result leaves any list already on the model in place rather than clearing
            // it.
            if (contactInfo.size() > 0) {
                this.invokeSetter(model, contactInfo, "setNumberAndType");
            }
        }

        return model;
    }

    /**
     * Reads the generic Data table, so the selection must pin both the contact and the Website
     * MIME type. Without the MIME condition, data1 values of other kinds for the same contact
     * would be returned too.
     */
    public T loadWebAddresses(String contactId) {
        //start to read the web addresses for the contact id
        uri = ContactsContract.Data.CONTENT_URI;
        projection = new String[]{
                WEB_ADDRESS,
                TYPE,
                LABEL
        };
        // Here selectionColumn holds the whole two-placeholder clause, bound in order to contactId
        // and the MIME type.
        selectionColumn = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Contacts.Data.MIMETYPE + " = ?";
        selectionArgs = new String[]{contactId, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE};
        Cursor aCursor = query(uri, projection, selectionColumn, selectionArgs, null);

        if (aCursor != null) {
            String webAddress = null;
            String webAddresstype = null;
            ArrayList<WebAddress> webAddrs = new ArrayList<WebAddress>();
            while (aCursor.moveToNext()) {
                webAddress = aCursor.getString(aCursor.getColumnIndex(WEB_ADDRESS));
                webAddresstype = aCursor.getString(aCursor.getColumnIndex(TYPE));
                if (webAddresstype != null) {
                    // Type codes map to fixed English labels, except 0, the custom type, which
                    // takes the label the user typed, from data3. 1 becomes "Homepage".
                    // A code outside 0..7 becomes "Unknown", while a non-numeric string throws
                    // NumberFormatException.
                    switch (Integer.valueOf(webAddresstype)) {
                        case ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM:
                            webAddresstype = aCursor.getString(aCursor.getColumnIndex(LABEL));
                            break;
                        case ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE:
                            webAddresstype = "Homepage";
                            break;
                        case ContactsContract.CommonDataKinds.Website.TYPE_BLOG:
                            webAddresstype = "Blog";
                            break;
                        case ContactsContract.CommonDataKinds.Website.TYPE_PROFILE:
                            webAddresstype = "Profile";
                            break;
                        case ContactsContract.CommonDataKinds.Website.TYPE_HOME:
                            webAddresstype = "Home";
                            break;
                        case ContactsContract.CommonDataKinds.Website.TYPE_WORK:
                            webAddresstype = "Work";
                            break;
                        case ContactsContract.CommonDataKinds.Website.TYPE_FTP:
                            webAddresstype = "FTP";
                            break;
                        case ContactsContract.CommonDataKinds.Website.TYPE_OTHER:
                            webAddresstype = "Other";
                            break;
                        default:
                            webAddresstype = "Unknown";
                            break;
                    }
                }
                // A row whose type is null is still added, with a null type string.
                webAddrs.add(new WebAddress(webAddress, webAddresstype));
            }
            aCursor.close();
            if (webAddrs.size() > 0) {
                this.invokeSetter(model, webAddrs, "setWebAddressAndType");
            }


        }
        return model;
    }

    /**
     * Phone rows also carry the contact's display name and photo uri, so a single query yields all
     * of these. Only whichever row the provider returns first is used, and its number becomes the
     * default number. Setter-list handling matches loadContactById plus setDefaultNumberAndType; a
     * null or empty list applies all four.
     */
    public T loadPhoneContact(String id, ArrayList<String> setters) {
        uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        projection = new String[]{
                NUMBER,
                TYPE,
                LABEL,
                DISPLAY_NAME,
                PHOTO_URI};
        selectionArgs = new String[]{id};
        selectionColumn = ContactsContract.Data.CONTACT_ID;
        Cursor aCursor = query(uri, projection, selectionColumn + " = ?", selectionArgs, null);
        if (aCursor != null) {
            if (aCursor.moveToNext()) {
                String phoneNumber = aCursor.getString(aCursor.getColumnIndex(NUMBER));
                String phoneNumberType = aCursor.getString(aCursor.getColumnIndex(TYPE));
                if (phoneNumberType != null) {
                    if (this.context != null) {
                        phoneNumberType = (ContactsContract.CommonDataKinds.Phone.getTypeLabel(this.context.getResources(),
                                Integer.parseInt(phoneNumberType), "").toString());

                        if (phoneNumberType.equalsIgnoreCase("custom")) {
                            phoneNumberType = aCursor.getString(aCursor.getColumnIndex(LABEL));
                        }
                    }
                }
                String displayName = aCursor.getString(aCursor.getColumnIndex(DISPLAY_NAME));
                String imageUri = aCursor.getString(aCursor.getColumnIndex(PHOTO_URI));
                Uri aImageUri = null;
                if (imageUri != null) {
                    aImageUri = Uri.parse(imageUri);
                }
                NumberAndType numberAndType = new NumberAndType(phoneNumber, phoneNumberType);
                if (setters != null && setters.size() > 0) {
                    for (String current : setters) {
                        if (current.equals(ContactUpdateType.setId.toString())) {
                            this.invokeSetter(model, id, current);
                        } else if (current.equals(ContactUpdateType.setDisplayName.toString())) {
                            this.invokeSetter(model, displayName, current);
                        } else if (current.equals(ContactUpdateType.setDefaultNumberAndType.toString())) {
                            this.invokeSetter(model, numberAndType, current);
                        } else if (current.equals(ContactUpdateType.setImageUri.toString())) {
                            this.invokeSetter(model, aImageUri, current);
                        }
                    }
                } else {
                    this.invokeSetter(model, id, "setId");
                    this.invokeSetter(model, displayName, "setDisplayName");
                    this.invokeSetter(model, aImageUri, "setImageUri");
                    this.invokeSetter(model, numberAndType, "setDefaultNumberAndType");

                }
            }
            aCursor.close();

        }
        return model;
    }

    /**
     * Reports whether the model's runtime class implements Comparable; a null model gives false.
     */
    private boolean isComparable(T aClient) {
		/* The instanceof operator returns true if an object is of a
		 * class type or one of its subclasses, AND all the interfaces
		 * it implements.
    	 */
        return (aClient instanceof Comparable<?> ? true : false);
    }

    /**
     * Gathers every email row of the contact. A missing type becomes an empty string, whereas
     * phone and web rows keep null.
     */
    public T loadEmailAddresses(String id) {
        uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        projection = new String[]{
                EMAIL_ADDRESS,
                TYPE,
                LABEL};
        //see if contact id has email addresses
        selectionArgs = new String[]{id};
        selectionColumn = ContactsContract.Data.CONTACT_ID;
        Cursor aCursor = query(uri, projection, selectionColumn + " = ?", selectionArgs, null);

        if (aCursor != null) {
            ArrayList<EmailAddress> emailAddresses = new ArrayList<EmailAddress>();
            while (aCursor.moveToNext()) {
                String emailAddress = aCursor.getString(aCursor.getColumnIndex(EMAIL_ADDRESS));
                String emailAddressType = aCursor.getString(aCursor.getColumnIndex(TYPE));
                if (emailAddressType != null && this.context != null) {
                    // Without a context, the raw numeric code string is kept as the type.
                    emailAddressType = (ContactsContract.CommonDataKinds.Email.getTypeLabel(this.context.getResources(),
                            Integer.parseInt(emailAddressType), "").toString());

                    if (emailAddressType.equalsIgnoreCase("custom")) {
                        emailAddressType = aCursor.getString(aCursor.getColumnIndex(LABEL));
                    }
                }

                emailAddresses.add(new EmailAddress(emailAddress, (emailAddressType != null ? emailAddressType : "")));
            }
            aCursor.close();
            // As with phone numbers, no rows means the model's existing email list is left
            // untouched.
            if (emailAddresses.size() > 0) {
                this.invokeSetter(model, emailAddresses, "setEmailAndType");
            }

        }
        return model;
    }

    /**
     * Lists contacts ordered by the primary sort key, optionally narrowed by a name filter
     * appended to CONTENT_FILTER_URI. Each row becomes a new instance of the model's class, filled
     * by the named or default setters. The list is then re-sorted by the elements' compareTo. A
     * null cursor returns null rather than an empty list.
     */
    public List<T> loadContacts(ArrayList<String> setters, String filter) {
        boolean test = this.isComparable(model);

        if (filter != null && filter.length() > 0) {
            uri = ContactsContract.Contacts.CONTENT_FILTER_URI;
            // Encoding keeps spaces or slashes in the filter from breaking the appended path
            // segment.
            uri = Uri.withAppendedPath(uri, Uri.encode(filter));
        } else {
            uri = ContactsContract.Contacts.CONTENT_URI;
        }
        projection = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_URI,
                ContactsContract.Contacts.HAS_PHONE_NUMBER
        };
        TreeSet<T> aClientList = new TreeSet<T>();
        Cursor aCursor = query(uri, projection, null, null, ContactsContract.Contacts.SORT_KEY_PRIMARY);
        List<T> returnedList = null;
        if (aCursor != null) {
            returnedList = new ArrayList<T>();
            while (aCursor.moveToNext()) {
                String id = aCursor.getString(aCursor.getColumnIndex(ContactsContract.Contacts._ID));
                String displayName = aCursor.getString(aCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String imageUri = aCursor.getString(aCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                String hasPhoneNumber = aCursor.getString(aCursor.getColumnIndex(HAS_PHONE_NUMBER));

                Uri aImageUri = null;
                if (imageUri != null) {
                    aImageUri = Uri.parse(imageUri);
                }
                // Requires a non-null model whose class has an accessible no-argument constructor;
                // the model object itself is never added to the list.
                T currentAddress = (T) this.createInstance(this.model);
                if (setters != null && setters.size() > 0) {
                    for (String current : setters) {
                        if (current.equals(ContactUpdateType.setId.toString())) {
                            this.invokeSetter(currentAddress, id, current);
                        } else if (current.equals(ContactUpdateType.setDisplayName.toString())) {
                            this.invokeSetter(currentAddress, displayName, current);
                        } else if (current.equals(ContactUpdateType.setImageUri.toString())) {
                            this.invokeSetter(currentAddress, aImageUri, current);
                        }
                    }
                } else {
                    this.invokeSetter(currentAddress, id, "setId");
                    this.invokeSetter(currentAddress, displayName, "setDisplayName");
                    this.invokeSetter(currentAddress, aImageUri, "setImageUri");

                }

                // A row is built before this check but kept only when it has a name and
                // has_phone_number is not "0". A contact named "Ann" with has_phone_number "1" is
                // kept; one with "0" is dropped.
                if (displayName != null && !hasPhoneNumber.equalsIgnoreCase("0")) {
                    returnedList.add(currentAddress);
                }

            }
            aCursor.close();
        }
        if (returnedList != null) {
            // The raw cast lets sort compile without T bounded by Comparable. At run time each
            // element must implement Comparable, and its ordering replaces the provider's sort-key
            // order.
            Collections.sort((List) returnedList);
        }

        return returnedList;
    }

    /**
     * Instantiates the class named by className through its no-argument constructor. If the class
     * is not found or construction fails, the exception is swallowed and null is returned.
     */
    private Object createInstance(T dataObj) {
        Object instance = null;
        Class<?> clazz = null;

        try {
            clazz = Class.forName(this.className(dataObj));
        } catch (ClassNotFoundException e) {
        }

        if (clazz != null) {
            try {
                instance = clazz.newInstance();
            } catch (InstantiationException e) {
            } catch (IllegalAccessException e) {
            }
        }
        return instance;
    }

    /**
     * createInstance builds whatever class name this returns; here that is the model's own runtime
     * class.
     */
    protected String className(T dataObj) {
        return dataObj.getClass().getName();
    }


    /**
     * Lists every phone row of all contacts with no filter or sort, so a contact with two numbers
     * yields two summaries. A null cursor gives an empty list, and the model is never read.
     */
    public List<ContactSummary> loadPhoneEntries() {
        ArrayList<ContactSummary> entryList = new ArrayList<ContactSummary>();
        uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI

        };

        Cursor aCursor = query(uri, projection, null, null, null);
        if (aCursor != null) {
            while (aCursor.moveToNext()) {
                String phoneNumber = aCursor.getString(aCursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String id = aCursor.getString(aCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                String displayName = aCursor.getString(aCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String imageUri = aCursor.getString(aCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                Uri aImageUri = null;
                if (imageUri != null) {
                    aImageUri = Uri.parse(imageUri);
                }
                entryList.add(new ContactSummary(phoneNumber, id, aImageUri, displayName));
            }
            aCursor.close();
        }

        return (entryList);
    }

    /**
     * Reads the contact's structured postal rows from the Data table with every column projected.
     * Each row becomes one display string plus a type label, which follows the same custom-label
     * rule as phone numbers.
     */
    public T loadPostalAddresses(String id) {
        uri = ContactsContract.Data.CONTENT_URI;
        selectionColumn = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Contacts.Data.MIMETYPE + " = ?";
        selectionArgs = new String[]{id, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
        Cursor aCursor = query(uri, null, selectionColumn, selectionArgs, null);
        if (aCursor != null) {
            ArrayList<PostalAddress> postalAddresses = new ArrayList<PostalAddress>();
            while (aCursor.moveToNext()) {

                String pobox = aCursor.getString(aCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
                String country = aCursor.getString(aCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                String neighborhood = aCursor.getString(aCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD));
                String street = aCursor.getString(aCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                String city = aCursor.getString(aCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                String state = aCursor.getString(aCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                String zip = aCursor.getString(aCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                String addrType = aCursor.getString(aCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                if (addrType != null && this.context != null) {
                    addrType = (ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(this.context.getResources(),
                            Integer.parseInt(addrType), "").toString());

                    if (addrType.equalsIgnoreCase("custom")) {
                        addrType = aCursor.getString(aCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL));
                    }
                }

                // Builds lines ending in <br/>: street, PO box and neighborhood, then a
                // city/region/postcode line, then country; null or empty parts are skipped. For
                // example, street "12 Oak Rd", city "Avon", region "CA", postcode "90000" and
                // country "USA" give "12 Oak Rd<br/>Avon, CA 90000<br/>USA<br/>".
                String mAddress = "";
                if (street != null && !street.isEmpty()) {
                    mAddress = mAddress + street + "<br/>";
                }
                if (pobox != null && !pobox.isEmpty()) {
                    mAddress = mAddress + pobox + "<br/>";
                }
                if (neighborhood != null && !neighborhood.isEmpty()) {
                    mAddress = mAddress + neighborhood + "<br/>";
                }
                if (city != null && !city.isEmpty()) {
                    mAddress = mAddress + city;
                    if (state != null && !state.isEmpty()) {
                        mAddress = mAddress + ", " + state;
                        if (zip != null && !zip.isEmpty()) {
                            mAddress = mAddress + " " + zip + "<br/>";
                        } else {
                            mAddress = mAddress + "<br/>";
                        }
                    } else {
                        // A city without a region puts the postcode after a space, as in "Avon
                        // 90000<br/>".
                        if (zip != null && !zip.isEmpty()) {
                            mAddress = mAddress + " " + zip + "<br/>";
                        } else {
                            mAddress = mAddress + "<br/>";
                        }
                    }
                } else {
                    if (state != null && !state.isEmpty()) {
                        mAddress = mAddress + state;
                        if (zip != null && !zip.isEmpty()) {
                            mAddress = mAddress + " " + zip + "<br/>";
                        } else {
                            mAddress = mAddress + "<br/>";
                        }
                    } else {
                        // A postcode alone has no leading space: "90000<br/>". With no city,
                        // region or postcode, no line is added.
                        if (zip != null && !zip.isEmpty()) {
                            mAddress = mAddress + zip + "<br/>";
                        }
                    }

                }
                if (country != null && !country.isEmpty()) {
                    mAddress = mAddress + country + "<br/>";
                }
                // An address whose parts are all empty is still added, as an empty string with its
                // type.
                postalAddresses.add(new PostalAddress(mAddress, addrType));
            }
            aCursor.close();
            if (postalAddresses.size() > 0) {
                this.invokeSetter(model, postalAddresses, "setPostalAddressAndType");
            }

        }

        return model;
    }

    /**
     * Calls a public one-argument method named setter on obj. The parameter type comes from the
     * name: NumberAndType for setDefaultNumberAndType, ArrayList for the four list setters, Uri
     * for setImageUri, and String otherwise. getMethod needs that exact type, so a setter declared
     * with a List parameter would not be found. A null obj, a missing method or an exception
     * thrown inside the setter all end silently with no change.
     */
    private void invokeSetter(T obj, Object val, String setter) {
        if (obj != null) {
            Class<?> klazz = obj.getClass();


            Method method = null;
            Class<?>[] paramSig = new Class<?>[1];
            if (setter.equals(ContactUpdateType.setDefaultNumberAndType.toString())) {
                paramSig[0] = NumberAndType.class;
            } else if (setter.equals(ContactUpdateType.setNumberAndType.toString())
                    || setter.equals(ContactUpdateType.setEmailAndType.toString())
                    || setter.equals(ContactUpdateType.setPostalAddressAndType.toString())
                    || setter.equals(ContactUpdateType.setWebAddressAndType.toString())) {
                paramSig[0] = ArrayList.class;
            } else if (setter.equals(ContactUpdateType.setImageUri.toString())) {
                paramSig[0] = Uri.class;
            } else {
                paramSig[0] = String.class;
            }
            try {
                method = klazz.getMethod(setter, paramSig);
            } catch (NoSuchMethodException mne) {
            }
            if (method != null) {
                try {
                    // val is passed as the single argument even when null, so the setter receives
                    // null, for example an unmatched lookup id.
                    method.invoke(obj, val);
                } catch (IllegalAccessException iae) {
                } catch (InvocationTargetException ite) {
                }
            }
        }
    }
}
