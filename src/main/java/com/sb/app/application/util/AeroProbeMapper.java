/*
 * Converts the app's call record and SIP call statistics into the aeroprobe SDK's models.
 * buildProbeCallModel flattens one call into a CallModel: the call type and state enums become
 * display strings, each boolean flag becomes 1 or 0, and the caller's extension and dial plan
 * rules are attached. buildProbeCallStatistics copies the codec, the voice quality and the Rx and
 * Tx link figures into a CallStatisticsModel. Both methods are static and keep no state between
 * calls.
 */
package com.sb.app.application.util;

import com.sb.sdk.aeroprobe.model.CallModel;
import com.sb.sdk.aeroprobe.model.CallStatisticsModel;
import com.sb.sdk.aeroprobe.model.DialplanModel;
import com.sb.sdk.dbmanager.DialPlanDataModel;
import com.sb.sdk.sipmanager.CallStatistics;

public class AeroProbeMapper {

    /**
     * userAgent is the base (the caller's own extension). dialPlanDataModel must be non-null,
     * because it is dereferenced without checks.
     */
    public static CallModel buildProbeCallModel(com.sb.app.call.CallModel source , String userAgent , DialPlanDataModel dialPlanDataModel) {
        CallModel output = new CallModel();

        // A call type not listed in the switch leaves typ as the empty string, not null.
        String callType = "";

        switch (source.getType()) {

            case IncomingCall:
                callType = "Incoming";
                break;
            case MissCall:
                callType = "Miss";
                break;
            case OutgoingCall:
                callType = "Outgoing";
                break;

        }

        output.setTyp(callType);
        output.setBase(userAgent);
        output.setDest(source.getExtension());
        // Sectype takes the numeric value of the secure call progress, not its name, while dest is
        // the remote party's extension.
        output.setSectype(source.getSecureCallProgress().getValue());
        output.setTime(source.getCallTime());

        // Each of the eleven handled states maps to a fixed label, and any other state leaves stat
        // empty.
        String callStatus = "";
        switch (source.getState()) {
            case CONNECTING:
                callStatus = "Connecting";
                break;
            case IN_COMING_CALL:
                callStatus = "Incoming call";
                break;
            case CALLING:
                callStatus = "Calling";
                break;
            case IN_CALL:
                callStatus = "In call";
                break;
            case NOT_IN_USE:
                callStatus = "Not in use";
                break;
            case REMOTE_RINGING:
                callStatus = "Remote Ringing";
                break;

            case DISCONNECTED:
                callStatus = "Disconnected";
                break;

            case FORCE_DISCONNECTED:
                callStatus = "Force Disconnected";
                break;

            case TRANSFERRING:
                callStatus = "Transferring";
                break;

            case TRANSFER_SUCCESS:
                callStatus = "Transfer Success";
                break;

            case TRANSFER_FAILED:
                callStatus = "Transfer Failed";
                break;


        }

        output.setStat(callStatus);
        // Flags are sent as ints, so a muted call on hold and on speaker gives mute 1, hld 1 and
        // spk 1, and each false flag gives 0.
        output.setMute(source.isMuteStatus() ? 1 : 0);
        output.setHld(source.isHoldStatus() ? 1 : 0);
        output.setSpk(source.isSpeakerStatus() ? 1 : 0);
        output.setSec(source.isSecuredVoice() ? 1 : 0);
        output.setDual(source.isDualCall() ? 1 : 0);
        output.setMrg(source.isMerged() ? 1 : 0);
        // The duration is sent as its decimal string, so a duration of 125 becomes "125".
        output.setDur(String.valueOf(source.getCallDuration()));
        output.setSasver(source.isSasVerified() ? 1 : 0);
        output.setSas(source.getSas());

        // The dial plan copies the match number, the removed prefix and the added prefix one to
        // one from the stored row.
        DialplanModel dialplanModel = new DialplanModel();
        dialplanModel.setMatch(dialPlanDataModel.getMatch_number());
        dialplanModel.setRem(dialPlanDataModel.getRemove_prefix());
        dialplanModel.setAdd(dialPlanDataModel.getAdd_prefix());

        output.setDialplan(dialplanModel);

        return output;
    }


    /**
     * Copies each Rx and Tx figure into the objects returned by the output's getters. A new
     * CallStatisticsModel must therefore already hold non-null Rx and Tx stats.
     */
    public static CallStatisticsModel buildProbeCallStatistics(CallStatistics source) {
        // The output's own Rx and Tx objects are filled in place, and no new stats objects are
        // created here.
        CallStatisticsModel output = new CallStatisticsModel();

        output.setCodec(source.getCodec());
        // The quality is stored as its name here, e.g. "GOOD".
        output.setVoiceQuality(String.valueOf(source.getVoiceQuality()));

        output.getRx().setLat(source.getRx().getLatency());
        output.getRx().setThr(source.getRx().getThroughput());
        output.getRx().setPloss(source.getRx().getPacketLoss());
        output.getRx().setJit(source.getRx().getJitter());
        output.getRx().setDis(source.getRx().getDiscard());

        // Tx mirrors Rx field by field: latency, throughput, packet loss, jitter and discard.
        output.getTx().setLat(source.getTx().getLatency());
        output.getTx().setThr(source.getTx().getThroughput());
        output.getTx().setPloss(source.getTx().getPacketLoss());
        output.getTx().setJit(source.getTx().getJitter());
        output.getTx().setDis(source.getTx().getDiscard());

        return output;
    }
}
