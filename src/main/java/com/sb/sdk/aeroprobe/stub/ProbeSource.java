/*
 * getResult always throws a NullPointerException via throw null and never returns a ProbeResult.
 */
package com.sb.sdk.aeroprobe.stub;

public class ProbeSource {

    public ProbeResult getResult() {
        throw null;
    }
}
