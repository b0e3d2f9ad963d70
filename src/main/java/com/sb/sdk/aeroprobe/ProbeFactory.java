package com.sb.sdk.aeroprobe;

import com.sb.sdk.aeroprobe.model.CallModel;
import com.sb.sdk.aeroprobe.model.SipCallModel;
import com.sb.sdk.aeroprobe.model.CallStatisticsModel;

/**
 * Provide a collection of methods for creating probes
 */
public class ProbeFactory extends BaseProbe {

    /**
     * Construct a CallModel probe from model provided
     *
     * @param callInfo call data model
     * @param logInfo  call statistics data model
     * @return SipCallModel probe instance
     */
    public static SipCallModel createProbe(CallModel callInfo, CallStatisticsModel logInfo) {

        // Stamps the probe with this device's id and the current epoch milliseconds. The call and
        // log models are set without checks, so null models pass through.
        SipCallModel m = new SipCallModel();
        m.setUuid(BaseProbe.getDeviceId());
        m.setCall(callInfo);
        m.setLog(logInfo);
        m.setTs(BaseProbe.getCurrentTimeMillis());

        return m;
    }


}
