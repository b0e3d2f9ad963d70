package com.sb.sdk.util;

import com.sb.sdk.dbmanager.ProfileDataModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account a recent call went through, as the JSON its meta data holds:
 * {"account": {"id": 3, "name": "Office"}}. RecentDetailsFragment reads account.name.
 */
public final class ProfileJsonBuilder {

    private ProfileJsonBuilder() {
    }

    public static String build(ProfileDataModel profile) throws JSONException {
        JSONObject account = new JSONObject().put("id", profile.getId()).put("name", profile.getProfile_name());
        return new JSONObject().put("account", account).toString();
    }
}
