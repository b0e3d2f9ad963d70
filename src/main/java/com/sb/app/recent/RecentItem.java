/*
 * Holds one row of the recent-calls list: contact display fields together with the RecentDataModel
 * record the fragment uses for dialing, details and deletion. Only the contact name and the model
 * have getters; the number, number type and image URI are read only by toString.
 */
package com.sb.app.recent;

import com.sb.sdk.dbmanager.RecentDataModel;

public class RecentItem {
    private String contactName;
    private String phoneNumber;
    private String phoneNumberType;
    private String contactImageUri;
    /**
     * Package-private, so classes in this package can also read it directly, not only through the
     * getter.
     */
    RecentDataModel recentDataModel;

    public RecentItem(String contactName, String phoneNumber, String phoneNumberType, String contactImageUri, RecentDataModel recentDataModel) {
        this.contactName = contactName;
        this.phoneNumber = phoneNumber;
        this.phoneNumberType = phoneNumberType;
        this.contactImageUri = contactImageUri;
        this.recentDataModel = recentDataModel;
    }

    public String getContactName() {
        return contactName;
    }

    public RecentDataModel getRecentDataModel() {
        return recentDataModel;
    }

    @Override
    public String toString() {
        return "RecentListModel{" +
                "contactName='" + contactName + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", phoneNumberType='" + phoneNumberType + '\'' +
                ", contactImageUri='" + contactImageUri + '\'' +
                ", recentDataModel=" + recentDataModel +
                '}';
    }
}
