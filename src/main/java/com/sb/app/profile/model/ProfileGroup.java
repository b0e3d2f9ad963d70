/*
 * A named group of AccountProfile entries that can be parcelled as one unit. The nested accounts
 * are written with writeTypedArray and rebuilt through AccountProfile.CREATOR, so each account
 * keeps its own field order inside the group's parcel.
 */
package com.sb.app.profile.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfileGroup extends BaseProfile implements Parcelable {

    public ProfileGroup() {

    }

    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * The name goes first and the account array second. The Parcel constructor reads in that same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeTypedArray(this.cabin_router, flags);
    }

    protected ProfileGroup(Parcel in) {
        this.name = in.readString();
        this.cabin_router = in.createTypedArray(AccountProfile.CREATOR);
    }

    public static final Parcelable.Creator<ProfileGroup> CREATOR = new Parcelable.Creator<ProfileGroup>() {
        @Override
        public ProfileGroup createFromParcel(Parcel source) {
            return new ProfileGroup(source);
        }

        @Override
        public ProfileGroup[] newArray(int size) {
            return new ProfileGroup[size];
        }
    };
    /**
     * Accounts in the group. The array stays null until setCabinRouter is called, and a null array
     * survives parcelling as null.
     */
    private AccountProfile[] cabin_router;

    public AccountProfile[] getCabinRouter() {
        return cabin_router;
    }

    public void setCabinRouter(AccountProfile[] cabin_router) {
        this.cabin_router = cabin_router;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
