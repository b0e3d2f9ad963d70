/*
 * Holds one router's configuration: id, name, manufacturer, an overall extension range, IAX and
 * SIP extension ranges with passwords for each passenger group, plus a password, domain and dial
 * plans. The @Expose marks are read by Gson when it is set to honor them; extension and
 * discovereState opt out of both serialization and deserialization. The object also crosses
 * Android component boundaries as a Parcelable. writeToParcel and the Parcel constructor must walk
 * the fields in exactly the same order, and CREATOR is the hook the framework calls to rebuild an
 * instance.
 */
package com.sb.sdk.router;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.sb.sdk.profilemanager.DialPlan;

import java.util.Arrays;

public class RouterProfile implements Parcelable {

    @Expose
    private int id;

    @Expose
    private String name;

    @Expose
    private String manufacturer;

    /**
     * Range bounds are kept as strings; nothing in this class parses them or checks that start is
     * below end.
     */
    @Expose
    private String start_ext;

    @Expose
    private String end_ext;

    /**
     * Each passenger group has six fields in the same order: IAX start, IAX end, IAX password,
     * then SIP start, SIP end, SIP password. toString, writeToParcel and the Parcel constructor
     * all repeat that order.
     */
    @Expose
    private String cabin_iax_start_ext;

    @Expose
    private String cabin_iax_end_ext;

    @Expose
    private String cabin_iax_password;

    @Expose
    private String cabin_sip_start_ext;

    @Expose
    private String cabin_sip_end_ext;

    @Expose
    private String cabin_sip_password;

    @Expose
    private String pilot_iax_start_ext;

    @Expose
    private String pilot_iax_end_ext;

    @Expose
    private String pilot_iax_password;

    @Expose
    private String pilot_sip_start_ext;

    @Expose
    private String pilot_sip_end_ext;

    @Expose
    private String pilot_sip_password;

    /**
     * Guest fields are declared before vvip and vip, which differs from the PassengerClass order
     * (PILOT, VVIP, VIP, GUEST, ...); the parcel order follows these declarations, not the enum.
     */
    @Expose
    private String guest_iax_start_ext;

    @Expose
    private String guest_iax_end_ext;

    @Expose
    private String guest_iax_password;

    @Expose
    private String guest_sip_start_ext;

    @Expose
    private String guest_sip_end_ext;

    @Expose
    private String guest_sip_password;

    @Expose
    private String vvip_iax_start_ext;

    @Expose
    private String vvip_iax_end_ext;

    @Expose
    private String vvip_iax_password;

    @Expose
    private String vvip_sip_start_ext;

    @Expose
    private String vvip_sip_end_ext;

    @Expose
    private String vvip_sip_password;

    @Expose
    private String vip_iax_start_ext;

    @Expose
    private String vip_iax_end_ext;

    @Expose
    private String vip_iax_password;

    @Expose
    private String vip_sip_start_ext;

    @Expose
    private String vip_sip_end_ext;

    @Expose
    private String vip_sip_password;

    @Expose
    private String secretary_iax_start_ext;

    @Expose
    private String secretary_iax_end_ext;

    @Expose
    private String secretary_iax_password;

    @Expose
    private String secretary_sip_start_ext;

    @Expose
    private String secretary_sip_end_ext;

    @Expose
    private String secretary_sip_password;

    /**
     * Excluded from JSON in both directions, so a profile parsed by Gson has a null extension. The
     * parcel still carries it.
     */
    @Expose(deserialize = false, serialize = false)
    private String extension;

    /**
     * Unlike extension, this password is included in JSON.
     */
    @Expose
    private String password;

    @Expose
    private String domain;

    /**
     * May be null; the parcel methods handle a null array, writing a marker that reads back as
     * null.
     */
    @Expose
    private DialPlan[] dialplan;

    /**
     * Excluded from JSON like extension, but still written to and read from the parcel.
     */
    @Expose(deserialize = false, serialize = false)
    private int discovereState;

    /**
     * Gson uses a no-argument constructor when one exists, so parsed profiles also start with
     * discovereState at 0.
     */
    public RouterProfile() {
        discovereState = 0;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, including the two excluded from JSON.
        // Arrays.toString prints "null" for a null dialplan and otherwise calls each DialPlan's
        // toString.
        return "RouterProfile{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", start_ext='" + start_ext + '\'' +
                ", end_ext='" + end_ext + '\'' +
                ", cabin_iax_start_ext='" + cabin_iax_start_ext + '\'' +
                ", cabin_iax_end_ext='" + cabin_iax_end_ext + '\'' +
                ", cabin_iax_password='" + cabin_iax_password + '\'' +
                ", cabin_sip_start_ext='" + cabin_sip_start_ext + '\'' +
                ", cabin_sip_end_ext='" + cabin_sip_end_ext + '\'' +
                ", cabin_sip_password='" + cabin_sip_password + '\'' +
                ", pilot_iax_start_ext='" + pilot_iax_start_ext + '\'' +
                ", pilot_iax_end_ext='" + pilot_iax_end_ext + '\'' +
                ", pilot_iax_password='" + pilot_iax_password + '\'' +
                ", pilot_sip_start_ext='" + pilot_sip_start_ext + '\'' +
                ", pilot_sip_end_ext='" + pilot_sip_end_ext + '\'' +
                ", pilot_sip_password='" + pilot_sip_password + '\'' +
                ", guest_iax_start_ext='" + guest_iax_start_ext + '\'' +
                ", guest_iax_end_ext='" + guest_iax_end_ext + '\'' +
                ", guest_iax_password='" + guest_iax_password + '\'' +
                ", guest_sip_start_ext='" + guest_sip_start_ext + '\'' +
                ", guest_sip_end_ext='" + guest_sip_end_ext + '\'' +
                ", guest_sip_password='" + guest_sip_password + '\'' +
                ", vvip_iax_start_ext='" + vvip_iax_start_ext + '\'' +
                ", vvip_iax_end_ext='" + vvip_iax_end_ext + '\'' +
                ", vvip_iax_password='" + vvip_iax_password + '\'' +
                ", vvip_sip_start_ext='" + vvip_sip_start_ext + '\'' +
                ", vvip_sip_end_ext='" + vvip_sip_end_ext + '\'' +
                ", vvip_sip_password='" + vvip_sip_password + '\'' +
                ", vip_iax_start_ext='" + vip_iax_start_ext + '\'' +
                ", vip_iax_end_ext='" + vip_iax_end_ext + '\'' +
                ", vip_iax_password='" + vip_iax_password + '\'' +
                ", vip_sip_start_ext='" + vip_sip_start_ext + '\'' +
                ", vip_sip_end_ext='" + vip_sip_end_ext + '\'' +
                ", vip_sip_password='" + vip_sip_password + '\'' +
                ", secretary_iax_start_ext='" + secretary_iax_start_ext + '\'' +
                ", secretary_iax_end_ext='" + secretary_iax_end_ext + '\'' +
                ", secretary_iax_password='" + secretary_iax_password + '\'' +
                ", secretary_sip_start_ext='" + secretary_sip_start_ext + '\'' +
                ", secretary_sip_end_ext='" + secretary_sip_end_ext + '\'' +
                ", secretary_sip_password='" + secretary_sip_password + '\'' +
                ", extension='" + extension + '\'' +
                ", password='" + password + '\'' +
                ", domain='" + domain + '\'' +
                ", dialplan=" + Arrays.toString(dialplan) +
                ", discovereState=" + discovereState +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because the profile holds no file descriptors.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes 46 values in order: the int id, 43 strings (name, manufacturer, the overall
        // range, 36 group fields, extension, password, domain), the dialplan array, then
        // discovereState. The Parcel constructor must read exactly this sequence.
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(manufacturer);
        parcel.writeString(start_ext);
        parcel.writeString(end_ext);
        parcel.writeString(cabin_iax_start_ext);
        parcel.writeString(cabin_iax_end_ext);
        parcel.writeString(cabin_iax_password);
        parcel.writeString(cabin_sip_start_ext);
        parcel.writeString(cabin_sip_end_ext);
        parcel.writeString(cabin_sip_password);
        parcel.writeString(pilot_iax_start_ext);
        parcel.writeString(pilot_iax_end_ext);
        parcel.writeString(pilot_iax_password);
        parcel.writeString(pilot_sip_start_ext);
        parcel.writeString(pilot_sip_end_ext);
        parcel.writeString(pilot_sip_password);
        parcel.writeString(guest_iax_start_ext);
        parcel.writeString(guest_iax_end_ext);
        parcel.writeString(guest_iax_password);
        parcel.writeString(guest_sip_start_ext);
        parcel.writeString(guest_sip_end_ext);
        parcel.writeString(guest_sip_password);
        parcel.writeString(vvip_iax_start_ext);
        parcel.writeString(vvip_iax_end_ext);
        parcel.writeString(vvip_iax_password);
        parcel.writeString(vvip_sip_start_ext);
        parcel.writeString(vvip_sip_end_ext);
        parcel.writeString(vvip_sip_password);
        parcel.writeString(vip_iax_start_ext);
        parcel.writeString(vip_iax_end_ext);
        parcel.writeString(vip_iax_password);
        parcel.writeString(vip_sip_start_ext);
        parcel.writeString(vip_sip_end_ext);
        parcel.writeString(vip_sip_password);
        parcel.writeString(secretary_iax_start_ext);
        parcel.writeString(secretary_iax_end_ext);
        parcel.writeString(secretary_iax_password);
        parcel.writeString(secretary_sip_start_ext);
        parcel.writeString(secretary_sip_end_ext);
        parcel.writeString(secretary_sip_password);
        parcel.writeString(extension);
        parcel.writeString(password);
        parcel.writeString(domain);
        // Passes the same flags i on to each DialPlan's own writeToParcel.
        parcel.writeTypedArray(dialplan,i);
        // Written last, so the discovery state survives a parcel round trip even though JSON drops
        // it.
        parcel.writeInt(discovereState);
    }

    /**
     * Reads values back in the same order writeToParcel wrote them. A field added, dropped or
     * moved on only one side shifts every later read. For example, swapping name and manufacturer
     * here would put the manufacturer text into name. A string written as null reads back as null.
     */
    protected RouterProfile(Parcel in) {
        id = in.readInt();
        name = in.readString();
        manufacturer = in.readString();
        start_ext = in.readString();
        end_ext = in.readString();
        cabin_iax_start_ext = in.readString();
        cabin_iax_end_ext = in.readString();
        cabin_iax_password = in.readString();
        cabin_sip_start_ext = in.readString();
        cabin_sip_end_ext = in.readString();
        cabin_sip_password = in.readString();
        pilot_iax_start_ext = in.readString();
        pilot_iax_end_ext = in.readString();
        pilot_iax_password = in.readString();
        pilot_sip_start_ext = in.readString();
        pilot_sip_end_ext = in.readString();
        pilot_sip_password = in.readString();
        guest_iax_start_ext = in.readString();
        guest_iax_end_ext = in.readString();
        guest_iax_password = in.readString();
        guest_sip_start_ext = in.readString();
        guest_sip_end_ext = in.readString();
        guest_sip_password = in.readString();
        vvip_iax_start_ext = in.readString();
        vvip_iax_end_ext = in.readString();
        vvip_iax_password = in.readString();
        vvip_sip_start_ext = in.readString();
        vvip_sip_end_ext = in.readString();
        vvip_sip_password = in.readString();
        vip_iax_start_ext = in.readString();
        vip_iax_end_ext = in.readString();
        vip_iax_password = in.readString();
        vip_sip_start_ext = in.readString();
        vip_sip_end_ext = in.readString();
        vip_sip_password = in.readString();
        secretary_iax_start_ext = in.readString();
        secretary_iax_end_ext = in.readString();
        secretary_iax_password = in.readString();
        secretary_sip_start_ext = in.readString();
        secretary_sip_end_ext = in.readString();
        secretary_sip_password = in.readString();
        extension = in.readString();
        password = in.readString();
        domain = in.readString();
        // Builds DialPlan elements through DialPlan.CREATOR; this read must come after domain and
        // before discovereState to stay aligned.
        dialplan = in.createTypedArray(DialPlan.CREATOR);
        discovereState = in.readInt();

    }

    /**
     * The framework looks up this static field by name to recreate profiles from a Parcel. Outside
     * code reaches the protected Parcel constructor only through it.
     */
    public static final Creator<RouterProfile> CREATOR = new Creator<RouterProfile>() {
        @Override
        public RouterProfile createFromParcel(Parcel in) {
            return new RouterProfile(in);
        }

        @Override
        public RouterProfile[] newArray(int size) {
            // Returns an array of the requested size with every slot null; the framework fills the
            // slots.
            return new RouterProfile[size];
        }
    };
}
