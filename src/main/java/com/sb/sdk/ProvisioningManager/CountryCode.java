/*
 * Gson maps the server's country entry onto a CountryCode, with its nested City, Province and
 * SpecialSelection lists, by the @SerializedName keys, so a field's JSON key and not its Java name
 * decides what it receives. Keys missing from the JSON leave the Java defaults: false, 0, 0.0 or
 * null. The two constructors serve code that builds entries by hand: the short one sets only the
 * identity fields, and the long one chains to it before setting the rest. The getters and setters
 * read and write the fields directly, and toString prints a short summary for logs.
 */
package com.sb.sdk.ProvisioningManager;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A country of the provider's country list (did_country_list), stored in the preferences with Gson.
 * The serialized names are the keys of the server's country entries: "code" is the dial code and
 * "ISO" the country code. Provinces or states come keyed by the location tag and are kept as a list.
 */
public class CountryCode {

    /**
     * Taken from the "did" key; when the entry has no such key it stays false, the same as an
     * explicit false.
     */
    @SerializedName("did")
    private boolean didStatus;
    @SerializedName("name")
    private String name;
    @SerializedName("code")
    private String dialCode;
    /**
     * getCode returns this ISO value, so callers that need the dialling prefix must use
     * getDialCode instead.
     */
    @SerializedName("ISO")
    private String code;
    /**
     * Holds the "flag" string exactly as the server sends it.
     */
    @SerializedName("flag")
    private String image;
    @SerializedName("voice")
    private boolean voice;
    @SerializedName("sms")
    private boolean sms;
    @SerializedName("city_selection")
    private boolean citySelection;
    /**
     * Null, not empty, when the entry has no "city" key, so callers must check for null before
     * iterating.
     */
    @SerializedName("city")
    private List<City> city;
    @SerializedName("special_selection")
    private List<SpecialSelection> specialSelection;
    /**
     * The JSON key is "national_selection" while the field and its accessors use the shorter name
     * national.
     */
    @SerializedName("national_selection")
    private boolean national;
    @SerializedName("voice_only")
    private boolean voice_only;
    @SerializedName("voice_sms")
    private boolean voice_sms;
    /**
     * The subscription groups are ints and the prices are doubles, so a price is held as a binary
     * floating-point value; a missing key reads back as 0 or 0.0.
     */
    @SerializedName("voice_sms_subscription_group")
    private int voice_sms_subscription_group;
    @SerializedName("voice_sms_subscription_price")
    private double voice_sms_subscription_price;
    @SerializedName("voice_subscription_group")
    private int voice_subscription_group;
    @SerializedName("voice_subscription_price")
    private double voice_subscription_price;
    @SerializedName("location_tag")
    private String location_tag;
    /**
     * "default" is a Java keyword, so it cannot be the field name. The value is an int, not a
     * boolean.
     */
    @SerializedName("default")
    private int defaultSelection;
    @SerializedName("province_or_state")
    private List<Province> provinceOrState;
    /**
     * Gson reads each entry through its Integer adapter, so every element of the JSON array must
     * be an integral number.
     */
    @SerializedName("area_code_list")
    private List<Integer> areaCodeList;

    /**
     * Gson calls this no-argument constructor to create the instance and then sets the fields
     * reflectively from the JSON.
     */
    public CountryCode() {
    }

    /**
     * Sets only the five identity fields; the flags stay false, the numbers 0, and the lists and
     * location_tag null.
     */
    public CountryCode(boolean didStatus, String name, String dialCode, String code, String image) {
        this.didStatus = didStatus;
        this.name = name;
        this.dialCode = dialCode;
        this.code = code;
        this.image = image;
    }

    public CountryCode(boolean didStatus, String name, String dialCode, String code, String image, boolean voice, boolean sms,
                       boolean citySelection, List<City> city, List<SpecialSelection> specialSelection, boolean national,
                       boolean voice_only, boolean voice_sms, int voice_sms_subscription_group, double voice_sms_subscription_price,
                       int voice_subscription_group, double voice_subscription_price, String location_tag, int defaultSelection,
                       List<Province> provinceOrState, List<Integer> areaCodeList) {
        // Chaining sets the five identity fields in one place, so both constructors agree on them.
        this(didStatus, name, dialCode, code, image);
        this.voice = voice;
        this.sms = sms;
        this.citySelection = citySelection;
        // The lists are stored as the references passed in, so a later change to the caller's list
        // also shows through this object.
        this.city = city;
        this.specialSelection = specialSelection;
        this.national = national;
        this.voice_only = voice_only;
        this.voice_sms = voice_sms;
        this.voice_sms_subscription_group = voice_sms_subscription_group;
        this.voice_sms_subscription_price = voice_sms_subscription_price;
        this.voice_subscription_group = voice_subscription_group;
        this.voice_subscription_price = voice_subscription_price;
        this.location_tag = location_tag;
        this.defaultSelection = defaultSelection;
        this.provinceOrState = provinceOrState;
        this.areaCodeList = areaCodeList;
    }

    public boolean isDidStatus() {
        return didStatus;
    }

    public void setDidStatus(boolean didStatus) {
        this.didStatus = didStatus;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDialCode() {
        return dialCode;
    }

    public void setDialCode(String dialCode) {
        this.dialCode = dialCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isVoice() {
        return voice;
    }

    public void setVoice(boolean voice) {
        this.voice = voice;
    }

    public boolean isSms() {
        return sms;
    }

    public void setSms(boolean sms) {
        this.sms = sms;
    }

    public boolean isCitySelection() {
        return citySelection;
    }

    public void setCitySelection(boolean citySelection) {
        this.citySelection = citySelection;
    }

    /**
     * Returns the stored list itself, or null, so changing it changes this entry.
     */
    public List<City> getCity() {
        return city;
    }

    public void setCity(List<City> city) {
        this.city = city;
    }

    public List<SpecialSelection> getSpecialSelection() {
        return specialSelection;
    }

    public void setSpecialSelection(List<SpecialSelection> specialSelection) {
        this.specialSelection = specialSelection;
    }

    public boolean isNational() {
        return national;
    }

    public void setNational(boolean national) {
        this.national = national;
    }

    public boolean isVoice_only() {
        return voice_only;
    }

    public void setVoice_only(boolean voice_only) {
        this.voice_only = voice_only;
    }

    public boolean isVoice_sms() {
        return voice_sms;
    }

    public void setVoice_sms(boolean voice_sms) {
        this.voice_sms = voice_sms;
    }

    public int getVoice_sms_subscription_group() {
        return voice_sms_subscription_group;
    }

    public void setVoice_sms_subscription_group(int voice_sms_subscription_group) {
        this.voice_sms_subscription_group = voice_sms_subscription_group;
    }

    public double getVoice_sms_subscription_price() {
        return voice_sms_subscription_price;
    }

    public void setVoice_sms_subscription_price(double voice_sms_subscription_price) {
        this.voice_sms_subscription_price = voice_sms_subscription_price;
    }

    public int getVoice_subscription_group() {
        return voice_subscription_group;
    }

    public void setVoice_subscription_group(int voice_subscription_group) {
        this.voice_subscription_group = voice_subscription_group;
    }

    public double getVoice_subscription_price() {
        return voice_subscription_price;
    }

    public void setVoice_subscription_price(double voice_subscription_price) {
        this.voice_subscription_price = voice_subscription_price;
    }

    public String getLocation_tag() {
        return location_tag;
    }

    public void setLocation_tag(String location_tag) {
        this.location_tag = location_tag;
    }

    /**
     * Despite the is prefix, this returns the stored int unchanged and not a boolean.
     */
    public int isDefaultSelection() {
        return defaultSelection;
    }

    public void setDefaultSelection(int defaultSelection) {
        this.defaultSelection = defaultSelection;
    }

    public List<Province> getProvinceOrState() {
        return provinceOrState;
    }

    public void setProvinceOrState(List<Province> provinceOrState) {
        this.provinceOrState = provinceOrState;
    }

    public List<Integer> getAreaCodeList() {
        return areaCodeList;
    }

    public void setAreaCodeList(List<Integer> areaCodeList) {
        this.areaCodeList = areaCodeList;
    }

    @Override
    public String toString() {
        // Only five fields appear in the output: the lists, flags and prices are left out, and a
        // null field prints as "null".
        return "CountryCode{name='" + name + "', code='" + code + "', dialCode='" + dialCode + "', didStatus=" + didStatus
                + ", location_tag='" + location_tag + "'}";
    }

    /** A city of a country or of a province; the server sends it as {"id", "name"}. */
    public static class City {

        /**
         * "name" fills cityName and "id" fills cityId.
         */
        @SerializedName("name")
        private String cityName;
        /**
         * Kept as a String, so Gson's string adapter also accepts a numeric id; for example, 42
         * reads as "42".
         */
        @SerializedName("id")
        private String cityId;

        public City() {
        }

        public City(String cityName, String cityId) {
            this.cityName = cityName;
            this.cityId = cityId;
        }

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public String getCityId() {
            return cityId;
        }

        public void setCityId(String cityId) {
            this.cityId = cityId;
        }

        @Override
        public String toString() {
            return "City{cityName='" + cityName + "', cityId='" + cityId + "'}";
        }
    }

    /** A province or state (its name is the key the server sends it under) with its cities. */
    public static class Province {

        /**
         * Province declares no constructor, so Gson uses the implicit no-argument one. Its name
         * comes from the "name" key.
         */
        @SerializedName("name")
        private String provinceName;
        /**
         * Each province carries its own city list, parsed as the same City type that the country's
         * top-level list uses.
         */
        @SerializedName("city")
        private List<City> city;

        public String getProvinceName() {
            return provinceName;
        }

        public void setProvinceName(String provinceName) {
            this.provinceName = provinceName;
        }

        public List<City> getCity() {
            return city;
        }

        public void setCity(List<City> city) {
            this.city = city;
        }
    }

    /** One entry of a country's "special_selection": another number type the country offers. */
    public static class SpecialSelection {

        @SerializedName("default")
        private int defaultSelection;
        @SerializedName("voice")
        private boolean voice;
        @SerializedName("sms")
        private boolean sms;
        @SerializedName("city_selection")
        private boolean citySelection;
        /**
         * Uses the same "national_selection" key that CountryCode maps to national.
         */
        @SerializedName("national_selection")
        private boolean nationalSelection;
        /**
         * Filled from the same "location_tag" key as the outer class's location_tag, although this
         * field is named in camel case.
         */
        @SerializedName("location_tag")
        private String locationTag;

        public int getDefaultSelection() {
            return defaultSelection;
        }

        public void setDefaultSelection(int defaultSelection) {
            this.defaultSelection = defaultSelection;
        }

        public boolean isVoice() {
            return voice;
        }

        public void setVoice(boolean voice) {
            this.voice = voice;
        }

        public boolean isSms() {
            return sms;
        }

        public void setSms(boolean sms) {
            this.sms = sms;
        }

        public boolean isCitySelection() {
            return citySelection;
        }

        public void setCitySelection(boolean citySelection) {
            this.citySelection = citySelection;
        }

        public boolean isNationalSelection() {
            return nationalSelection;
        }

        public void setNationalSelection(boolean nationalSelection) {
            this.nationalSelection = nationalSelection;
        }

        public String getLocationTag() {
            return locationTag;
        }

        public void setLocationTag(String locationTag) {
            this.locationTag = locationTag;
        }
    }
}
