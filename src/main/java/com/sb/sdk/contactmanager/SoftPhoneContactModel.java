/*
 * Contact record with a name, an image Uri, a default number and lists of numbers, emails, postal
 * addresses and web addresses, all filled through setters. getTypeByNumber looks up a number's
 * type, and compareTo orders contacts by display name, ignoring case.
 */
package com.sb.sdk.contactmanager;

import android.net.Uri;

import com.sb.sdk.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SoftPhoneContactModel implements ExtendedContactListener, Comparable<SoftPhoneContactModel> {

    private String id;
    private String displayName;
    private Uri imageUri;
    private NumberAndType defaultNumberAndType;
    /**
     * The lists stay null until set. The setters store the given ArrayList itself, so later
     * changes by the caller show through the getters.
     */
    private List<NumberAndType> numberAndType;
    private List<EmailAddress> emailAddressAndType;
    private List<PostalAddress> postalAddressAndType;
    private List<WebAddress> webAddressAndType;

    public NumberAndType getDefaultNumberAndType() {
        return defaultNumberAndType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<EmailAddress> getEmailAddressAndType() {
        return emailAddressAndType;
    }

    public String getId() {
        return id;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public List<NumberAndType> getNumberAndType() {
        return numberAndType;
    }

    public List<PostalAddress> getPostalAddressAndType() {
        return postalAddressAndType;
    }

    /**
     * Returns the type of the first stored number whose AppUtils.keepAlphanumeric form equals
     * number exactly. The argument itself is not passed through keepAlphanumeric, so it must
     * already be in that form. A null list or no match gives an empty string.
     */
    public String getTypeByNumber(String number) {
        if (numberAndType != null) {
            for (NumberAndType numAndType : numberAndType) {
                if (AppUtils.keepAlphanumeric(numAndType.getNumber()).equals(number)) {
                    return numAndType.getType();
                }
            }
        }
        return "";
    }

    public List<WebAddress> getWebAddressAndType() {
        return webAddressAndType;
    }

    /**
     * defaultNumberAndType is kept apart from the numberAndType list; nothing here checks that it
     * is one of that list's entries.
     */
    public final void setDefaultNumberAndType(final NumberAndType defaultNumberAndType) {
        this.defaultNumberAndType = defaultNumberAndType;
    }

    public final void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    public final void setEmailAndType(final ArrayList<EmailAddress> emailAddressAndType) {
        this.emailAddressAndType = emailAddressAndType;
    }

    public final void setId(final String id) {
        this.id = id;
    }

    public final void setImageUri(final Uri imageUri) {
        this.imageUri = imageUri;
    }

    public final void setNumberAndType(final ArrayList<NumberAndType> numberAndType) {
        this.numberAndType = numberAndType;
    }

    public final void setPostalAddressAndType(final ArrayList<PostalAddress> postalAddressAndType) {
        this.postalAddressAndType = postalAddressAndType;
    }

    public void setWebAddressAndType(ArrayList<WebAddress> webAddressAndType) {
        this.webAddressAndType = webAddressAndType;
    }

    @Override
    public String toString() {
        return "SoftPhoneContactModel{" +
                "id='" + id + '\'' +
                ", displayName='" + displayName + '\'' +
                ", imageUri=" + imageUri +
                ", defaultNumberAndType=" + defaultNumberAndType +
                ", numberAndType=" + numberAndType +
                ", emailAddressAndType=" + emailAddressAndType +
                ", postalAddressAndType=" + postalAddressAndType +
                ", webAddressAndType=" + webAddressAndType +
                '}';
    }

    @Override
    public int compareTo(SoftPhoneContactModel softPhoneContactModel) {
        // Both display names must be non-null, since compareToIgnoreCase is called on one and
        // given the other. For example, alice sorts before Bob because case is ignored.
        return getDisplayName().compareToIgnoreCase(softPhoneContactModel.getDisplayName());
    }
}
