/*
 * Converts a manufacturer and a cabin router value to and from one JSON string through
 * JsonConverter, using the private MetaData holder. getMetaDataString builds the string, and
 * getManufacturer and getCabin each parse it and return one of the two values. Every method
 * returns null when conversion fails.
 */
package com.sb.sdk.profilemanager;

import com.sb.sdk.util.JsonConverter;

public class ProfileMetaDataParser {

    /**
     * Carries only the two values through JsonConverter in both directions.
     */
    private static class MetaData {
        private String manufacturer;
        private String cabin_router;

        public MetaData(String manufactuer, String cabin) {
            this.manufacturer = manufactuer;
            this.cabin_router = cabin;
        }

        public String getCabin_router() {
            return cabin_router;
        }

        public String getManufacturer() {
            return manufacturer;
        }

        public void setCabin_router(String cabin_router) {
            this.cabin_router = cabin_router;
        }

        public void setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
        }
    }

    /**
     * If toJson throws, the stack trace is printed and null is returned.
     */
    public static String getMetaDataString(String manufactuer, String cabin) {
        try {
            return JsonConverter.toJson(new MetaData(manufactuer, cabin));

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Any exception, including a NullPointerException if fromJson returns null, makes this return
     * null without printing anything.
     */
    public static String getManufacturer(String M_string) {
        try {
            MetaData meta = JsonConverter.fromJson(M_string, MetaData.class);
            return meta.getManufacturer();

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses the whole string again and reads only cabin_router; any exception gives null.
     */
    public static String getCabin(String C_string) {
        try {
            MetaData meta = JsonConverter.fromJson(C_string, MetaData.class);
            return meta.getCabin_router();
        } catch (Exception e) {
            return null;
        }
    }


}
