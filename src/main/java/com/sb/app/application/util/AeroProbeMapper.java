package com.sb.app.application.util;

import com.sb.sdk.aeroprobe.model.CallInfoModel;
import com.sb.sdk.aeroprobe.model.CallStatisticsModel;
import com.sb.sdk.aeroprobe.model.DialplanModel;
import com.sb.sdk.dbmanager.DialPlanDataModel;
import com.sb.sdk.sipmanager.CallStatistics;

/**
 * Static converters from app and SIP call objects to the models of com.sb.sdk.aeroprobe.
 */
public class AeroProbeMapper {

    /**
     * source.getSipStatus() and dialPlanDataModel must be non-null, because both are dereferenced
     * without checks.
     */
    public static CallInfoModel buildCallInfo(com.sb.app.call.CallModel source , String userAgent , DialPlanDataModel dialPlanDataModel) {
        CallInfoModel output = new CallInfoModel();

        String callType = "";

        // A call type with no case here leaves callType as the empty string.
        switch (source.getCallType()) {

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

        output.setCallType(callType);
        output.setUserAgent(userAgent);
        output.setRemoteNumber(source.getRemoteNumber());
        output.setCallId(String.valueOf(source.getCallId()));
        output.setStartTime(source.getStartTime());

        String callStatus = "";
        // A state with no case here gives an empty status string.
        switch (source.getCallState()) {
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

        output.setCallStatus(callStatus);
        // Each flag goes in as 1 for true and 0 for false.
        output.setMuted(source.isMuted() ? 1 : 0);
        output.setOnHold(source.isOnHold() ? 1 : 0);
        output.setSpeakerOn(source.isSpeakerOn() ? 1 : 0);
        output.setBluetoothOn(source.isBluetoothOn() ? 1 : 0);
        output.setVideoCall(source.isVideoCall() ? 1 : 0);
        output.setRecording(source.isRecording() ? 1 : 0);
        output.setDuration(source.getDuration());
        output.setTransferred(source.isTransferred() ? 1 : 0);
        output.setSipStatusCode(source.getSipStatus().getCode());

        DialplanModel dialplanModel = new DialplanModel();
        dialplanModel.setMatchNumber(dialPlanDataModel.getMatch_number());
        dialplanModel.setRemovePrefix(dialPlanDataModel.getRemove_prefix());
        dialplanModel.setAddPrefix(dialPlanDataModel.getAdd_prefix());

        output.setDialplan(dialplanModel);

        return output;
    }


    /**
     * Copies each Rx and Tx counter into the objects returned by the output's getters. A new
     * CallStatisticsModel must therefore already hold non-null Rx and Tx stats.
     */
    public static CallStatisticsModel buildSipCallInfo(CallStatistics source) {
        CallStatisticsModel output = new CallStatisticsModel();

        output.setCallId(source.getCallId());
        // The code is stored as its decimal text here, e.g. 486 becomes "486".
        output.setSipStatusCode(String.valueOf(source.getSipStatus().getCode()));

        output.getRxStats().setPackets(source.getRxStats().getPackets());
        output.getRxStats().setBytes(source.getRxStats().getBytes());
        output.getRxStats().setLoss(source.getRxStats().getLoss());
        output.getRxStats().setJitter(source.getRxStats().getJitter());
        output.getRxStats().setDiscard(source.getRxStats().getDiscard());

        output.getTxStats().setPackets(source.getTxStats().getPackets());
        output.getTxStats().setBytes(source.getTxStats().getBytes());
        output.getTxStats().setLoss(source.getTxStats().getLoss());
        output.getTxStats().setJitter(source.getTxStats().getJitter());
        output.getTxStats().setDiscard(source.getTxStats().getDiscard());

        return output;
    }
}
