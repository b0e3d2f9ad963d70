/*
 * Holds a type name, voice and SMS flags, city and national selection flags, a default selection,
 * a subscription group and price, plus an optional list of City entries. writeToParcel and the
 * Parcel constructor must write and read the same fields in the same order, and CREATOR routes
 * unmarshalling through that constructor. copy builds a fresh instance through the setters.
 */
package com.sb.sdk.ProvisioningManager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Special Type class holding voice, sms, selection and subscription settings.
 */
public class SpecialType implements Parcelable {

    private String type;
    private boolean voice, sms, citySelection, national_selection;
    private int defaultSelection, subscription_group;
    private double subscription_price;
    private List<City> city;

    /**
     * Reads in exactly the order writeToParcel writes: one string, four flag bytes, two ints, then
     * one double. Any byte other than 0 reads as true. Adding a field means changing both methods
     * at the same position.
     */
    public SpecialType(Parcel in) {
        type = in.readString();
        voice = in.readByte() != 0;
        sms = in.readByte() != 0;
        citySelection = in.readByte() != 0;
        national_selection = in.readByte() != 0;
        defaultSelection = in.readInt();
        subscription_group = in.readInt();
        subscription_price = in.readDouble();

    }

    /**
     * Leaves every field at its Java default: false, 0, 0.0, and null for type and city.
     */
    public SpecialType() {

    }

    /**
     * Copies voice, sms, both selection flags, the default selection, and the subscription group
     * and price onto a new no-arg instance through the setters.
     */
    public SpecialType copy() {

        SpecialType specialType = new SpecialType();
        specialType.setVoice(voice);
        specialType.setSms(sms);
        specialType.setCitySelection(citySelection);
        specialType.setNationalSelection(national_selection);
        specialType.setDefaultSelection(defaultSelection);
        specialType.setSubscriptionGroup(subscription_group);
        specialType.setSubscriptionPrice(subscription_price);

        return specialType;
    }

    public void setSubscriptionGroup(int subscription_group) {
        this.subscription_group = subscription_group;
    }

    public int getSubscriptionGroup() {
        return subscription_group;
    }

    public double getSubscriptionPrice() {
        return subscription_price;
    }

    public String getType() {
        return type;
    }

    public boolean isNationalSelection() {
        return national_selection;
    }

    public boolean isSms() {
        return sms;
    }

    public boolean isVoice() {
        return voice;
    }

    @Override
    public String toString() {
        // city is printed through List.toString, which calls City.toString for each entry; a null
        // list prints as null.
        return "SpecialType{" +
                "type='" + type + '\'' +
                ", voice=" + voice +
                ", sms=" + sms +
                ", citySelection=" + citySelection +
                ", national_selection=" + national_selection +
                ", defaultSelection=" + defaultSelection +
                ", subscription_group=" + subscription_group +
                ", subscription_price=" + subscription_price +
                ", city=" + city +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        // Each boolean is written as one byte, 1 or 0, which matches the != 0 test in the Parcel
        // constructor.
        dest.writeByte((byte) (voice ? 1 : 0));
        dest.writeByte((byte) (sms ? 1 : 0));
        dest.writeByte((byte) (citySelection ? 1 : 0));
        dest.writeByte((byte) (national_selection ? 1 : 0));
        dest.writeInt(defaultSelection);
        dest.writeInt(subscription_group);
        dest.writeDouble(subscription_price);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public void setNationalSelection(boolean national_selection) {
        this.national_selection = national_selection;
    }

    public void setSms(boolean sms) {
        this.sms = sms;
    }

    public void setVoice(boolean voice) {
        this.voice = voice;
    }

    public List<City> getCity() {
        return city;
    }

    public void setSubscriptionPrice(double subscription_price) {
        this.subscription_price = subscription_price;
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild instances; newArray
     * returns an array of nulls of the requested size.
     */
    public static final Creator<SpecialType> CREATOR = new Creator<SpecialType>() {
        @Override
        public SpecialType createFromParcel(Parcel in) {
            return new SpecialType(in);
        }

        @Override
        public SpecialType[] newArray(int size) {
            return new SpecialType[size];
        }
    };

    public void setType(String type) {
        this.type = type;
    }

    public void setCitySelection(boolean citySelection) {
        this.citySelection = citySelection;
    }

    public void setDefaultSelection(int defaultSelection) {
        this.defaultSelection = defaultSelection;
    }

    public void setCity(List<City> city) {
        this.city = city;
    }

    /**
     * Plain holder for a city name and id; it is not Parcelable.
     */
    public static class City {

        private String cityName, cityId;

        public String getCityId() {
            return cityId;
        }

        public String getCityName() {
            return cityName;
        }

        @Override
        public String toString() {
            return "City{" +
                    "cityName='" + cityName + '\'' +
                    ", cityId='" + cityId + '\'' +
                    '}';
        }

        public void setCityId(String cityId) {
            this.cityId = cityId;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

    }
}
