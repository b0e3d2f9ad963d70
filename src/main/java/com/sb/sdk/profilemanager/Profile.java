/*
 * Holds the full settings and state of one account profile: credentials, server domain and port,
 * call and message security flags, registration and message status, dial plans, and several
 * routing attributes. Callers fill it through the long constructor or the setters. copy()
 * duplicates every field into a new instance but keeps the same dialPlans list. It is Parcelable:
 * writeToParcel and the Parcel constructor walk the fields in one fixed order. Enums travel as
 * ordinals, with -1 for null, and booleans travel as single bytes. toString masks the password so
 * the text never appears in its output.
 */
package com.sb.sdk.profilemanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Profile implements Parcelable {
    private int id;
    private String name;
    private String phoneNumber;
    /**
     * The password is kept and parcelled as plain text; only toString hides it.
     */
    private String password;
    private String domain;
    private String port;
    private boolean securedCall;
    private boolean useZRTP;
    private boolean securedAccount;
    private boolean useStun;
    private boolean isInBand;
    private boolean isOutBand;
    /**
     * Null until set by setDialPlans, copy or a parcel; the long constructor does not set it.
     */
    private ArrayList<DialPlan> dialPlans;
    private boolean isEnabled;
    private boolean isDefault;
    private boolean isRegistered;
    private String registrationMessage;
    /**
     * Explicitly false, which matches the boolean default; the long constructor sets it false
     * again.
     */
    private boolean isHeader = false;
    /**
     * Holds a ConnectionMode despite the field's name; it is parcelled by ordinal.
     */
    private ConnectionMode sipProfileType;
    private ProfileType profileType;
    private String metaData;
    private boolean messageStatus;
    private String messageStatusMessage;
    private String uuid;
    private boolean secureMessage;
    private String displayName;
    private int ringGroup;
    private String account_type;
    private String manufacturer;
    private String cabin_router;
    private boolean active;
    private boolean modified;
    /**
     * A boxed Long, so it may be null. That is why it is parcelled with writeValue rather than as
     * a primitive.
     */
    private Long timestamp;
    private int passengerClass;

    /**
     * Leaves every object field null, including dialPlans, both enums and timestamp, and every
     * flag false.
     */
    public Profile() {
    }

    public boolean isSecuredCall() {
        return securedCall;
    }

    public boolean isUseStun() {
        return useStun;
    }

    public boolean isUseZRTP() {
        return useZRTP;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list affect this profile.
     */
    public void setDialPlans(ArrayList<DialPlan> dialPlans) {
        this.dialPlans = dialPlans;
    }

    /**
     * Returns the internal list; adding or removing entries through it changes this profile, and
     * any copy made from it, directly.
     */
    public ArrayList<DialPlan> getDialPlans() {
        return dialPlans;
    }

    public void setHeader(boolean header) {
        this.isHeader = header;
    }

    public String getDomain() {
        return domain;
    }

    public int getId() {
        return id;
    }

    public void setOutBand(boolean outBand) {
        isOutBand = outBand;
    }

    public void setRegistered(boolean registered) {
        isRegistered = registered;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPort() {
        return port;
    }

    public void setUseZRTP(boolean useZRTP) {
        this.useZRTP = useZRTP;
    }

    public String getRegistrationMessage() {
        return registrationMessage;
    }

    public int getRingGroup() {
        return ringGroup;
    }

    public ConnectionMode getSipProfileType() {
        return sipProfileType;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public boolean isHeader() {
        return isHeader;
    }

    @Override
    public String toString() {
        // The password shows as an empty string when null or empty and as "****" otherwise. Dial
        // plans print through ArrayList.toString, which calls DialPlan.toString for each entry.
        return "Profile{" +
                "isHeader=" + isHeader +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", password='" + (password == null || password.isEmpty() ? "" : "****") + '\'' +
                ", domain='" + domain + '\'' +
                ", port='" + port + '\'' +
                ", securedCall=" + securedCall +
                ", useZRTP=" + useZRTP +
                ", securedAccount=" + securedAccount +
                ", isInBand=" + isInBand +
                ", isOutBand=" + isOutBand +
                ", dialPlans=" + dialPlans +
                ", isEnabled=" + isEnabled +
                ", isDefault=" + isDefault +
                ", isRegistered=" + isRegistered +
                ", registrationMessage='" + registrationMessage + '\'' +
                ", sipProfileType=" + sipProfileType +
                ", profileType=" + profileType +
                ", metaData='" + metaData + '\'' +
                ", messageStatus=" + messageStatus +
                ", messageStatusMessage='" + messageStatusMessage + '\'' +
                ", uuid='" + uuid + '\'' +
                ", secureMessage=" + secureMessage + '\'' +
                ", displayName='" + displayName + '\'' +
                ", ringGroup='" + ringGroup + '\'' +
                ", account_type='" + account_type + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", cabin_router=" + cabin_router +
                ", active=" + active +
                ", modified=" + modified +
                ", timestamp=" + timestamp +
                ", passengerClass=" + passengerClass +
                '}';
    }

    public boolean isInBand() {
        return isInBand;
    }

    public boolean isMessageStatus() {
        return messageStatus;
    }

    public boolean isOutBand() {
        return isOutBand;
    }

    /**
     * Android uses this to rebuild Profile objects and arrays from a parcel through the protected
     * Parcel constructor.
     */
    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // Order matters here: the Parcel constructor reads the same sequence, starting with
        // isHeader. Each boolean is written as byte 1 or 0.
        dest.writeByte(this.isHeader ? (byte) 1 : (byte) 0);
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.password);
        dest.writeString(this.domain);
        dest.writeString(this.port);
        dest.writeByte(this.securedCall ? (byte) 1 : (byte) 0);
        dest.writeByte(this.useZRTP ? (byte) 1 : (byte) 0);
        dest.writeByte(this.securedAccount ? (byte) 1 : (byte) 0);
        dest.writeByte(this.useStun ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isInBand ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isOutBand ? (byte) 1 : (byte) 0);
        // writeTypedList writes a count and then each DialPlan through its own writeToParcel. A
        // null list is written as -1 and comes back as null from createTypedArrayList.
        dest.writeTypedList(this.dialPlans);
        dest.writeByte(this.isEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isRegistered ? (byte) 1 : (byte) 0);
        dest.writeString(this.registrationMessage);
        // Enums are written as their ordinal, with -1 for null. For example, OFFLINE is written as
        // 2 and ProfileType.HEADER as 5. The reader maps the number back through values(), so both
        // sides depend on the same constant order.
        dest.writeInt(sipProfileType == null ? -1 : sipProfileType.ordinal());
        dest.writeInt(profileType == null ? -1 : profileType.ordinal());
        dest.writeString(this.metaData);
        dest.writeByte(this.messageStatus ? (byte) 1 : (byte) 0);
        dest.writeString(this.messageStatusMessage);
        dest.writeString(this.uuid);
        dest.writeByte(this.secureMessage ? (byte) 1 : (byte) 0);
        dest.writeString(this.displayName);
        dest.writeInt(this.ringGroup);
        dest.writeString(this.account_type);
        dest.writeString(this.manufacturer);
        dest.writeString(this.cabin_router);
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
        dest.writeByte(this.modified ? (byte) 1 : (byte) 0);
        // writeValue writes a type marker first, so a null timestamp survives the round trip.
        dest.writeValue(this.timestamp);
        dest.writeInt(this.passengerClass);
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    public boolean isSecureMessage() {
        return secureMessage;
    }

    public boolean isSecuredAccount() {
        return securedAccount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEnabled(boolean enabled) {
        this.isEnabled = enabled;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setMessageStatus(boolean isMessageStatus) {
        this.messageStatus = isMessageStatus;
    }

    public String getMessageStatusMessage() {
        return messageStatusMessage;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setRegistrationMessage(String registrationMessage) {
        this.registrationMessage = registrationMessage;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Sets isHeader, isEnabled and isDefault to false. It leaves dialPlans, registration and
     * message status, metaData, uuid, active, modified, timestamp and passengerClass at their
     * defaults. The accountType parameter is stored in account_type.
     */
    public Profile(int id, String name, String phoneNumber, String password, String domain, String port, boolean securedCall, boolean useZRTP, boolean securedAccount, boolean useStun, boolean isInBand, boolean isOutBand, ConnectionMode sipProfileType, ProfileType profileType, boolean secureMessage, String displayName, int ringGroup, String accountType, String manufacturer, String cabin_router) {
        this.id = id;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.password = password;
        this.domain = domain;
        this.port = port;
        this.securedCall = securedCall;
        this.useZRTP = useZRTP;
        this.securedAccount = securedAccount;
        this.useStun = useStun;
        this.isInBand = isInBand;
        this.isOutBand = isOutBand;
        this.isHeader = false;
        this.isEnabled = false;
        this.isDefault = false;
        this.sipProfileType = sipProfileType;
        this.profileType = profileType;
        this.secureMessage = secureMessage;
        this.displayName = displayName;
        this.ringGroup = ringGroup;
        this.account_type = accountType;
        this.manufacturer = manufacturer;
        this.cabin_router = cabin_router;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public void setRingGroup(int ringGroup) {
        this.ringGroup = ringGroup;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setInBand(boolean inBand) {
        isInBand = inBand;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setMessageStatusMessage(String messageStatusMessage) {
        this.messageStatusMessage = messageStatusMessage;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public void setSecureMessage(boolean secureMessage) {
        this.secureMessage = secureMessage;
    }

    public void setSecuredAccount(boolean securedAccount) {
        this.securedAccount = securedAccount;
    }

    public void setSecuredCall(boolean securedCall) {
        this.securedCall = securedCall;
    }

    public void setUseStun(boolean useStun) {
        this.useStun = useStun;
    }

    public ProfileType getProfileType() {
        return profileType;
    }

    public void setProfileType(ProfileType profileType) {
        this.profileType = profileType;
    }

    public void setCabinRouter(String cabinRouter) {
        this.cabin_router = cabinRouter;
    }

    public void setSipProfileType(ConnectionMode sipProfileType) {
        this.sipProfileType = sipProfileType;
    }

    public void setAccountType(String accountType) {
        this.account_type = accountType;
    }

    /**
     * Builds a new profile through the setters, one per field. Strings and the boxed timestamp are
     * shared references, as is the dialPlans list.
     */
    public Profile copy() {
        Profile p = new Profile();
        p.setHeader(this.isHeader);
        p.setId(this.id);
        p.setName(this.name);
        p.setPhoneNumber(this.phoneNumber);
        p.setPassword(this.password);
        p.setDomain(this.domain);
        p.setPort(this.port);
        p.setSecuredCall(this.securedCall);
        p.setUseZRTP(this.useZRTP);
        p.setSecuredAccount(this.securedAccount);
        p.setUseStun(this.useStun);
        p.setInBand(this.isInBand);
        p.setOutBand(this.isOutBand);
        // Only the list reference is copied, so adding a DialPlan to one profile's list also shows
        // up in the copy's list.
        p.setDialPlans(this.dialPlans);
        p.setEnabled(this.isEnabled);
        p.setDefault(this.isDefault);
        p.setRegistered(this.isRegistered);
        p.setRegistrationMessage(this.registrationMessage);
        p.setSipProfileType(this.sipProfileType);
        p.setProfileType(this.profileType);
        p.setMetaData(this.metaData);
        p.setMessageStatus(this.messageStatus);
        p.setMessageStatusMessage(this.messageStatusMessage);
        p.setUuid(this.uuid);
        p.setSecureMessage(this.secureMessage);
        p.setDisplayName(this.displayName);
        p.setRingGroup(this.ringGroup);
        p.setAccountType(this.account_type);
        p.setManufacturer(this.manufacturer);
        p.setCabinRouter(this.cabin_router);
        p.setActive(this.active);
        p.setModified(this.modified);
        p.setTimestamp(this.timestamp);
        p.setPassengerClass(this.passengerClass);
        return p;
    }

    /**
     * Reads fields in the same order and with the same types as writeToParcel. A mismatch would
     * shift every later value or throw.
     */
    protected Profile(Parcel in) {
        this.isHeader = in.readByte() != 0;
        this.id = in.readInt();
        this.name = in.readString();
        this.phoneNumber = in.readString();
        this.password = in.readString();
        this.domain = in.readString();
        this.port = in.readString();
        this.securedCall = in.readByte() != 0;
        this.useZRTP = in.readByte() != 0;
        this.securedAccount = in.readByte() != 0;
        this.useStun = in.readByte() != 0;
        this.isInBand = in.readByte() != 0;
        this.isOutBand = in.readByte() != 0;
        // Returns null when the list was written as null; otherwise each element is rebuilt with
        // DialPlan.CREATOR.
        this.dialPlans = in.createTypedArrayList(DialPlan.CREATOR);
        this.isEnabled = in.readByte() != 0;
        this.isDefault = in.readByte() != 0;
        this.isRegistered = in.readByte() != 0;
        this.registrationMessage = in.readString();
        int sipProfileTypeTempInt = in.readInt();
        // -1 restores null; any other value indexes values(). For example, 3 gives AUTO_DISCOVER,
        // and a number outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        this.sipProfileType = sipProfileTypeTempInt == -1 ? null : ConnectionMode.values()[sipProfileTypeTempInt];
        int profileTypeTempInt = in.readInt();
        // The same decoding as above: 5 gives HEADER, and numbers outside 0 to 5 other than -1
        // throw.
        this.profileType = profileTypeTempInt == -1 ? null : ProfileType.values()[profileTypeTempInt];
        this.metaData = in.readString();
        this.messageStatus = in.readByte() != 0;
        this.messageStatusMessage = in.readString();
        this.uuid = in.readString();
        this.secureMessage = in.readByte() != 0;
        this.displayName = in.readString();
        this.ringGroup = in.readInt();
        this.account_type = in.readString();
        this.manufacturer = in.readString();
        this.cabin_router = in.readString();
        this.active = in.readByte() != 0;
        this.modified = in.readByte() != 0;
        // readValue returns null when null was written; otherwise the stored value is cast back to
        // Long.
        this.timestamp = (Long) in.readValue(Long.class.getClassLoader());
        // The last value in the parcel, matching the final write in writeToParcel.
        this.passengerClass = in.readInt();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public int getPassengerClass() {
        return passengerClass;
    }

    public void setPassengerClass(int passengerClass) {
        this.passengerClass = passengerClass;
    }
}
