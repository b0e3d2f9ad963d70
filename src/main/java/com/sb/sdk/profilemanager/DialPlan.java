/*
 * Holds one dial plan entry: a number to match, a prefix to remove, a prefix to add, a priority,
 * and the id of the profile it belongs to. It is Parcelable, so it can be passed between Android
 * components and written inside a Profile's parcel. writeToParcel and the Parcel constructor
 * handle the seven fields in the same order and with the same types, so they must always be
 * changed together. equals and hashCode use the same seven fields. The priority can only be set
 * through the full constructor or a parcel.
 */
package com.sb.sdk.profilemanager;

import android.os.Parcel;
import android.os.Parcelable;

public class DialPlan implements Parcelable {
    private int id;
    private String name;
    private String matchNumber;
    private String removePrefix;
    private String addPrefix;
    private int priority;
    private int profileId;

    /**
     * Leaves id, priority and profileId at 0 and all four strings null.
     */
    public DialPlan() {
    }

    public String getAddPrefix() {
        return addPrefix;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getProfileId() {
        return profileId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes rather than using instanceof means an instance of a subclass is never
        // equal to a plain DialPlan.
        if ((o == null) || (DialPlan.class != o.getClass())) {
            return false;
        }

        DialPlan dialPlan = (DialPlan) o;

        if (id != dialPlan.id) {
            return false;
        }
        if (priority != dialPlan.priority) {
            return false;
        }
        if (profileId != dialPlan.profileId) {
            return false;
        }
        // name, matchNumber, removePrefix and addPrefix may be null and count as equal when both
        // are null.
        if (name != null ? !name.equals(dialPlan.name) : dialPlan.name != null) {
            return false;
        }
        if (matchNumber != null ? !matchNumber.equals(dialPlan.matchNumber) : dialPlan.matchNumber != null) {
            return false;
        }
        if (removePrefix != null ? !removePrefix.equals(dialPlan.removePrefix) : dialPlan.removePrefix != null) {
            return false;
        }
        // The last of the seven fields, so its comparison is the result.
        return addPrefix != null ? addPrefix.equals(dialPlan.addPrefix) : dialPlan.addPrefix == null;
    }

    public String getRemovePrefix() {
        return removePrefix;
    }

    @Override
    public int hashCode() {
        // Combines the same seven fields as equals, with null strings adding 0, so equal plans
        // hash alike. For example, id 1 with null strings and zero priority and profileId gives 1,
        // 31, 961, 29791, 923521, 28629151 and then 887503681. Larger values simply wrap in int
        // arithmetic.
        int result = id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (matchNumber != null ? matchNumber.hashCode() : 0);
        result = 31 * result + (removePrefix != null ? removePrefix.hashCode() : 0);
        result = 31 * result + (addPrefix != null ? addPrefix.hashCode() : 0);
        result = 31 * result + priority;
        result = 31 * result + profileId;
        return result;
    }

    /**
     * Android uses this to rebuild DialPlan objects and arrays from a parcel; Profile passes it to
     * createTypedArrayList. Each instance comes from the protected Parcel constructor.
     */
    public static final Creator<DialPlan> CREATOR = new Creator<DialPlan>() {
        @Override
        public DialPlan createFromParcel(Parcel in) {
            return new DialPlan(in);
        }

        @Override
        public DialPlan[] newArray(int size) {
            return new DialPlan[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public String toString() {
        return "DialPlan{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", matchNumber='" + matchNumber + '\'' +
                ", removePrefix='" + removePrefix + '\'' +
                ", addPrefix='" + addPrefix + '\'' +
                ", priority=" + priority +
                ", profileId=" + profileId +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is one int, four strings, then two ints. A null string is written as null and
        // read back as null.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.matchNumber);
        dest.writeString(this.removePrefix);
        dest.writeString(this.addPrefix);
        dest.writeInt(this.priority);
        dest.writeInt(this.profileId);
    }

    /**
     * Sets every field, including priority, which has no setter.
     */
    public DialPlan(int id, String name, String matchNumber, String removePrefix, String addPrefix, int priority, int profileId) {
        this.id = id;
        this.name = name;
        this.matchNumber = matchNumber;
        this.removePrefix = removePrefix;
        this.addPrefix = addPrefix;
        this.priority = priority;
        this.profileId = profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public void setMatchNumber(String matchNumber) {
        this.matchNumber = matchNumber;
    }

    public String getMatchNumber() {
        return this.matchNumber;
    }

    public void setRemovePrefix(String removePrefix) {
        this.removePrefix = removePrefix;
    }

    public void setAddPrefix(String addPrefix) {
        this.addPrefix = addPrefix;
    }

    /**
     * Reads the values in exactly the order writeToParcel wrote them. Any difference in order or
     * type would shift every value that follows.
     */
    protected DialPlan(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.matchNumber = in.readString();
        this.removePrefix = in.readString();
        this.addPrefix = in.readString();
        this.priority = in.readInt();
        this.profileId = in.readInt();
    }
}
