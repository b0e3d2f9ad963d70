/*
 * Holds one account's settings: id, name, extension, password, domain, dial plans and three voice
 * flags. It is a plain bean that Android can pass as a Parcel. Callers fill it through setters and
 * read it through getters. To send it, writeToParcel flattens the fields in a fixed order. CREATOR
 * calls the protected Parcel constructor, which reads them back in that same order, so the two
 * methods must change together.
 */
package com.sb.app.profile.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sb.sdk.profilemanager.DialPlan;

public class AccountProfile extends BaseProfile implements Parcelable {

    public AccountProfile() {

    }
    private int profile_id;

    public void setProfileId(int profileId) {
        this.profile_id = profileId;
    }

    private String extension;

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return this.extension;
    }

    private String profile_name;

    public void setProfileName(String profileName) {
        this.profile_name = profileName;
    }

    public int getProfileId() {
        return this.profile_id;
    }

    public String getProfileName() {
        return this.profile_name;
    }

    /**
     * Backs isInBand and setInBand under this name. Like the other two voice flags, it is
     * parcelled as one byte.
     */
    private boolean inbadn;

    public boolean isInBand() {
        return this.inbadn;
    }

    private boolean outband;

    public boolean isOutband() {
        return this.outband;
    }

    private boolean securedVoice;

    public boolean isSecuredVoice() {
        return this.securedVoice;
    }

    /**
     * Text conversion of the object yields the profile name, not a field dump.
     */
    @Override
    public String toString() {
        return profile_name;
    }

    /**
     * Fields are written as id, name, extension, password, domain, dial plans, then securedVoice,
     * inbadn, outband. Adding or moving a field here without the same change in the Parcel
     * constructor shifts every later value into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.profile_id);
        dest.writeString(this.profile_name);
        dest.writeString(this.extension);
        dest.writeString(this.password);
        dest.writeString(this.domain);
        // writeTypedArray stores a length, or a null marker, followed by each DialPlan.
        // createTypedArray later rebuilds the array through DialPlan.CREATOR, so a null array
        // comes back null.
        dest.writeTypedArray(this.dialplan, flags);
        // Booleans go out as 1 or 0. The reader treats any nonzero byte as true.
        dest.writeByte(this.securedVoice ? (byte) 1 : (byte) 0);
        dest.writeByte(this.inbadn ? (byte) 1 : (byte) 0);
        dest.writeByte(this.outband ? (byte) 1 : (byte) 0);
    }

    protected AccountProfile(Parcel in) {
        this.profile_id = in.readInt();
        this.profile_name = in.readString();
        this.extension = in.readString();
        this.password = in.readString();
        this.domain = in.readString();
        this.dialplan = in.createTypedArray(DialPlan.CREATOR);
        this.securedVoice = in.readByte() != 0;
        this.inbadn = in.readByte() != 0;
        this.outband = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to unparcel instances. newArray also serves typed
     * array reads, such as ProfileGroup rebuilding its account array.
     */
    public static final Parcelable.Creator<AccountProfile> CREATOR = new Parcelable.Creator<AccountProfile>() {
        @Override
        public AccountProfile createFromParcel(Parcel source) {
            return new AccountProfile(source);
        }

        @Override
        public AccountProfile[] newArray(int size) {
            return new AccountProfile[size];
        }
    };
    private String domain;

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }
    private String password;

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }
    private DialPlan[] dialplan;

    public DialPlan[] getDialplan() {
        return dialplan;
    }

    public void setOutband(boolean outband) {
        this.outband = outband;
    }

    public void setSecuredVoice(boolean securedVoice) {
        this.securedVoice = securedVoice;
    }

    public void setDialplan(DialPlan[] dialplan) {
        this.dialplan = dialplan;
    }

    public void setInBand(boolean inbadn) {
        this.inbadn = inbadn;
    }

    /**
     * Zero, since no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
