/*
 * Base for probe payloads: subclasses fix a ProbeCategory and endpoint name at construction and
 * supply their own JSON form.
 */
package com.sb.sdk.aeroprobe.base;

import com.sb.sdk.aeroprobe.ProbeCategory;

public abstract class BaseModel {
    public final ProbeCategory type;
    public final String apiEndPoint;

    protected BaseModel(ProbeCategory type, String apiEndPoint) {
        this.type = type;
        this.apiEndPoint = apiEndPoint;
    }

    public abstract String toJson();
}
