/*
 * Holds one VoIP account's login data, security flags, registration state and ZRTP, STUN and push
 * settings. Instances travel as a Parcel through CREATOR, the Parcel constructor and
 * writeToParcel, which must agree field by field. copy builds a new object with the same field
 * values. equals and hashCode agree on the same field set, so such a copy counts as the same
 * account in lists and hash-based collections.
 */
package com.sb.app.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.sb.sdk.sipmanager.RegistrationStatus;
import com.sb.sdk.sipmanager.VoipProtocol;

import java.util.Objects;

/**
 * Parcelable account value. equals and hashCode cover every field except useStun, so two accounts
 * that differ only in useStun compare equal.
 */
public class VoipAccount implements Parcelable {
    /**
     * Required by Parcelable to rebuild the class; createFromParcel hands the parcel to the
     * protected constructor.
     */
    public static final Parcelable.Creator<VoipAccount> CREATOR = new Parcelable.Creator<VoipAccount>() {
        @Override
        public VoipAccount createFromParcel(Parcel source) {
            return new VoipAccount(source);
        }

        @Override
        public VoipAccount[] newArray(int size) {
            return new VoipAccount[size];
        }
    };
    /**
     * -1 marks an account built with the no-argument constructor until setId is called.
     */
    private int id;
    /**
     * The port is kept as text and is never parsed in this class.
     */
    private String accountName, extension, password, port, domain;
    private boolean isSecuredAccount, isSecuredVoice, isDefault, isRegistered;
    /**
     * Both stay null until setStatus or setLastStatus is called; only the Parcel constructor sets
     * them otherwise.
     */
    private RegistrationStatus status, lastStatus;
    /**
     * useZRTP, zidFilePath and useStun are not set by either public constructor, so they start as
     * false, null and false.
     */
    private boolean useZRTP;
    private String zidFilePath;
    private boolean useStun;
    private String cabinName;
    private VoipProtocol protocol;
    /**
     * pushToken and pushAgent are the last two values in the parcel.
     */
    private String pushToken;
    private String pushAgent;

    /**
     * cabinName, pushToken and pushAgent start as empty strings. status and lastStatus start as
     * null.
     */
    public VoipAccount(int id, VoipProtocol protocol, String userName, String extension, String password, String domain, String port, boolean isSecuredAccount, boolean isSecuredVoice, boolean isDefault, boolean isRegistered) {
        this.id = id;
        this.protocol = protocol;
        // The userName parameter is stored as accountName.
        this.accountName = userName;
        this.extension = extension;
        this.password = password;
        this.port = port;
        this.domain = domain;
        this.isSecuredAccount = isSecuredAccount;
        this.isSecuredVoice = isSecuredVoice;
        this.isDefault = isDefault;
        this.isRegistered = isRegistered;
        this.cabinName = "";
        this.pushToken = "";
        this.pushAgent = "";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field needs the same change on both sides, or later fields decode from the wrong bytes.
     */
    protected VoipAccount(Parcel in) {
        // The parcel carries no version marker, so data written with a different field layout is
        // read without any check.
        this.id = in.readInt();
        this.accountName = in.readString();
        this.extension = in.readString();
        this.password = in.readString();
        this.port = in.readString();
        this.domain = in.readString();
        this.isSecuredAccount = in.readByte() != 0;
        this.isSecuredVoice = in.readByte() != 0;
        this.isDefault = in.readByte() != 0;
        this.isRegistered = in.readByte() != 0;
        int tmpStatus = in.readInt();
        // -1 stands for null. Any other value is an ordinal, so writer and reader must share the
        // same RegistrationStatus constant order. An ordinal outside the array throws
        // ArrayIndexOutOfBoundsException.
        this.status = tmpStatus == -1 ? null : RegistrationStatus.values()[tmpStatus];
        int tmpLastStatus = in.readInt();
        this.lastStatus = tmpLastStatus == -1 ? null : RegistrationStatus.values()[tmpLastStatus];
        this.useZRTP = in.readByte() != 0;
        this.zidFilePath = in.readString();
        this.useStun = in.readByte() != 0;
        // cabinName, pushToken and pushAgent come back exactly as written, null included; the main
        // constructor's empty-string defaults do not apply on this path.
        this.cabinName = in.readString();
        int tmpProtocol = in.readInt();
        // Same -1/ordinal encoding as the status fields, applied to VoipProtocol.
        this.protocol = tmpProtocol == -1 ? null : VoipProtocol.values()[tmpProtocol];
        this.pushToken = in.readString();
        this.pushAgent = in.readString();
    }

    /**
     * Defaults: id -1, VoipProtocol.NONE passed as the protocol, all flags false. The string
     * fields are null, except the three that the main constructor sets to empty strings.
     */
    public VoipAccount() {
        this(-1, VoipProtocol.NONE, null, null, null, null, null,
                false, false, false, false);
    }

    /**
     * copy relies on this to overwrite the -1 id of the no-argument constructor.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    @Override
    public boolean equals(Object obj) {
        // The same reference is equal without comparing fields.
        if (this == obj)
            return true;
        // Compares exact classes, so an instance of a subclass is never equal to an VoipAccount.
        if (obj == null || VoipAccount.class != obj.getClass())
            return false;
        // The exact-class check above guarantees that this cast succeeds.
        VoipAccount account2 = (VoipAccount) obj;
        // Primitives and enum constants are compared with ==, and strings with Objects.equals, so
        // two null values match.
        return id == account2.id && isSecuredAccount == account2.isSecuredAccount &&
                isSecuredVoice == account2.isSecuredVoice && isDefault == account2.isDefault &&
                isRegistered == account2.isRegistered && useZRTP == account2.useZRTP &&
                Objects.equals(accountName, account2.accountName) &&
                Objects.equals(extension, account2.extension) &&
                Objects.equals(password, account2.password) &&
                Objects.equals(port, account2.port) &&
                Objects.equals(domain, account2.domain) &&
                status == account2.status && lastStatus == account2.lastStatus &&
                Objects.equals(zidFilePath, account2.zidFilePath) &&
                Objects.equals(cabinName, account2.cabinName) &&
                protocol == account2.protocol &&
                Objects.equals(pushToken, account2.pushToken) &&
                Objects.equals(pushAgent, account2.pushAgent);
    }

    public int getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }

    public String getPort() {
        return port;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, with useStun left out here too, so equal
        // accounts always hash equal; a field added to one of the two needs adding to the other.
        return Objects.hash(id, accountName, extension, password, port, domain,
                isSecuredAccount, isSecuredVoice, isDefault, isRegistered, status, lastStatus,
                useZRTP, zidFilePath, cabinName, protocol, pushToken, pushAgent);
    }

    /**
     * Can be null after setProtocol(null) or after reading a parcel that carries -1.
     */
    public VoipProtocol getProtocol() {
        return protocol;
    }

    /**
     * Null until a status is set.
     */
    public RegistrationStatus getStatus() {
        return status;
    }

    public String getZidFilePath() {
        return zidFilePath;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    public boolean isSecuredAccount() {
        return isSecuredAccount;
    }

    public boolean isSecuredVoice() {
        return isSecuredVoice;
    }

    public boolean isUseStun() {
        return useStun;
    }

    public boolean isUseZRTP() {
        return useZRTP;
    }

    @Override
    public String toString() {
        // Builds a one-line dump of every field, password, useStun and the push values included;
        // null strings print as null inside the quotes.
        return "Account{" +
                "id=" + id +
                ", accountName='" + accountName + '\'' +
                ", extension='" + extension + '\'' +
                ", password='" + password + '\'' +
                ", port='" + port + '\'' +
                ", domain='" + domain + '\'' +
                ", isSecuredAccount=" + isSecuredAccount +
                ", isSecuredVoice=" + isSecuredVoice +
                ", isDefault=" + isDefault +
                ", isRegistered=" + isRegistered +
                ", status=" + status +
                ", lastStatus=" + lastStatus +
                ", useZRTP=" + useZRTP +
                ", zidFilePath='" + zidFilePath + '\'' +
                ", useStun=" + useStun +
                ", cabinName='" + cabinName + '\'' +
                ", protocol=" + protocol +
                ", pushToken='" + pushToken + '\'' +
                ", pushAgent='" + pushAgent + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format read by the Parcel constructor: id, five strings, four
        // flag bytes, two status ints, then the ZRTP, STUN, cabin, protocol and push fields.
        dest.writeInt(this.id);
        dest.writeString(this.accountName);
        dest.writeString(this.extension);
        dest.writeString(this.password);
        dest.writeString(this.port);
        dest.writeString(this.domain);
        // Each boolean takes one byte, 1 or 0. The reader treats any non-zero byte as true.
        dest.writeByte(this.isSecuredAccount ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSecuredVoice ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isRegistered ? (byte) 1 : (byte) 0);
        // Null enum fields are written as -1, matching the reader's check.
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
        dest.writeInt(this.lastStatus == null ? -1 : this.lastStatus.ordinal());
        dest.writeByte(this.useZRTP ? (byte) 1 : (byte) 0);
        dest.writeString(this.zidFilePath);
        dest.writeByte(this.useStun ? (byte) 1 : (byte) 0);
        dest.writeString(this.cabinName);
        // The protocol follows cabinName rather than the other enums, so the reader's readInt for
        // it must stay right after its readString for cabinName.
        dest.writeInt(this.protocol == null ? -1 : this.protocol.ordinal());
        dest.writeString(this.pushToken);
        dest.writeString(this.pushAgent);
    }

    /**
     * A null protocol is written to a parcel as -1 and read back as null.
     */
    public void setProtocol(VoipProtocol protocol) {
        this.protocol = protocol;
    }

    public void setRegistered(boolean registered) {
        isRegistered = registered;
    }

    public void setSecuredAccount(boolean securedAccount) {
        isSecuredAccount = securedAccount;
    }

    public String getDomain() {
        return domain;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * There is no format check: any string, null included, is stored and parcelled as it is.
     */
    public void setPort(String port) {
        this.port = port;
    }

    public void setPushAgent(String pushAgent) {
        this.pushAgent = pushAgent;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setZidFilePath(String zidFilePath) {
        this.zidFilePath = zidFilePath;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Sets only status; lastStatus is not changed here.
     */
    public void setStatus(RegistrationStatus status) {
        this.status = status;
    }

    public String getCabinName() {
        return cabinName;
    }

    public void setSecuredVoice(boolean securedVoice) {
        isSecuredVoice = securedVoice;
    }

    public void setUseStun(boolean useStun) {
        this.useStun = useStun;
    }

    public void setUseZRTP(boolean useZRTP) {
        this.useZRTP = useZRTP;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    /**
     * Accepts null, which replaces the empty-string default; equals and hashCode treat null and
     * the empty string as different.
     */
    public void setCabinName(String cabinName) {
        this.cabinName = cabinName;
    }

    public void setLastStatus(RegistrationStatus lastStatus) {
        this.lastStatus = lastStatus;
    }

    /**
     * Starts from the no-argument constructor's defaults and overwrites fields through the
     * setters. The string and enum fields share their references with the original.
     */
    public VoipAccount copy() {
        // Using setters instead of the main constructor carries over the fields that constructor
        // never sets: useZRTP, zidFilePath, useStun, status and lastStatus.
        VoipAccount objectCopy = new VoipAccount();
        objectCopy.setId(this.id);
        objectCopy.setAccountName(this.accountName);
        objectCopy.setExtension(this.extension);
        objectCopy.setPassword(this.password);
        objectCopy.setPort(this.port);
        objectCopy.setDomain(this.domain);
        objectCopy.setSecuredAccount(this.isSecuredAccount);
        objectCopy.setSecuredVoice(this.isSecuredVoice);
        objectCopy.setDefault(this.isDefault);
        objectCopy.setRegistered(this.isRegistered);
        objectCopy.setStatus(this.status);
        objectCopy.setLastStatus(this.lastStatus);
        objectCopy.setUseZRTP(this.useZRTP);
        objectCopy.setZidFilePath(this.zidFilePath);
        objectCopy.setUseStun(this.useStun);
        objectCopy.setCabinName(this.cabinName);
        objectCopy.setProtocol(this.protocol);
        objectCopy.setPushToken(this.pushToken);
        objectCopy.setPushAgent(this.pushAgent);

        // copy sets every field, useStun included, so the result equals the original and also
        // matches it on useStun.
        return objectCopy;
    }
}
