/*
 * Ties each probe model class to a category and a priority, and builds a reverse lookup from model
 * class to category. The static block runs after all constants exist. It fills mapping and stores
 * the largest priority in MAX_PRIORITY, which is 3 for the values here.
 */
package com.sb.sdk.aeroprobe;

import android.annotation.SuppressLint;

import com.sb.sdk.aeroprobe.base.BaseModel;
import com.sb.sdk.aeroprobe.model.SipCallModel;
import com.sb.sdk.aeroprobe.model.DeviceInfoModel;
import com.sb.sdk.aeroprobe.model.ErrorModel;
import com.sb.sdk.aeroprobe.model.RegistrationModel;
import com.sb.sdk.aeroprobe.model.SettingModel;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("all")
public enum ProbeCategory {

    DEVICE_INFO(DeviceInfoModel.class, 1),

    ERROR(ErrorModel.class, 3),

    CALL(SipCallModel.class, 3),

    REGISTER(RegistrationModel.class, 3),

    SETTING(SettingModel.class, 0);

    static final Map<Class<? extends BaseModel>, ProbeCategory> mapping;

    static {

        int cnt = 0;
        mapping = new HashMap<>();

        for (final ProbeCategory category : ProbeCategory.values()) {

            // Each model class appears once here; a repeated class would keep only the last
            // category put.
            mapping.put(category.klass, category);
            if (category.priority > cnt) cnt = category.priority;
        }

        MAX_PRIORITY = cnt;
    }

    /**
     * Highest priority among all categories, computed in the static block.
     */
    public static final int MAX_PRIORITY;

    final Class<? extends BaseModel> klass;
    final int priority;

    ProbeCategory(Class<? extends BaseModel> klass, int priority) {
        this.klass = klass;
        this.priority = priority;

    }

}
