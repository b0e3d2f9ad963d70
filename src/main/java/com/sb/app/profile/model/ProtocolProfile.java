/*
 * Wraps a single ProfileType value so a protocol can sit beside groups and accounts as a
 * BaseProfile. It is parcelled as an int, and its text is the protocol's getValue() string.
 */
package com.sb.app.profile.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sb.sdk.profilemanager.ProfileType;

public class ProtocolProfile extends BaseProfile implements Parcelable {


    public ProtocolProfile(ProfileType protocol) {
        this.protocol = protocol;
    }
    private ProfileType protocol;

    public ProfileType getProtocol() {
        return this.protocol;
    }

    @Override
    public String toString() {
        return protocol.getValue();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stored as the enum ordinal, with -1 meaning no protocol. For example, the third constant
        // is written as 2 and read back as values()[2]. Reordering ProfileType constants therefore
        // changes what an existing parcel decodes to.
        dest.writeInt(this.protocol == null ? -1 : this.protocol.ordinal());
    }

    public ProtocolProfile() {

    }

    protected ProtocolProfile(Parcel in) {
        int tmpProtocol = in.readInt();
        this.protocol = tmpProtocol == -1 ? null : ProfileType.values()[tmpProtocol];
    }

    public static final Parcelable.Creator<ProtocolProfile> CREATOR = new Parcelable.Creator<ProtocolProfile>() {
        @Override
        public ProtocolProfile createFromParcel(Parcel source) {
            return new ProtocolProfile(source);
        }

        @Override
        public ProtocolProfile[] newArray(int size) {
            return new ProtocolProfile[size];
        }
    };
}
