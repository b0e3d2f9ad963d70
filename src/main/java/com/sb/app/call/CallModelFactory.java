/*
 * Builds a CallModel from the SDK's SipCallInfo by copying its protocol, account, extension,
 * contact, codec, state, type, duration, start time, secure-voice flag and active flag. The only
 * choices made are where the call id comes from for each protocol and which extension string is
 * kept.
 */
package com.sb.app.call;

import com.sb.sdk.sipmanager.SipCallInfo;
import com.sb.sdk.sipmanager.VoipProtocol;

public class CallModelFactory {

    public static CallModel fromSipCall(SipCallInfo callInfo) {
        CallModel callModel = new CallModel();
        callModel.setProtocol(callInfo.getProtocol());
        // SIP calls take the SIP call's id and IAX calls take the IAX local number's char value as
        // an int; any other protocol leaves the call id at CallModel's default.
        if (callInfo.getProtocol() == VoipProtocol.SIP) {
            callModel.setCallId(callInfo.getCall().getId());
        } else if (callInfo.getProtocol() == VoipProtocol.IAX) {
            callModel.setCallId(callInfo.getIaxCall().getLocalNo().charValue());
        }
        callModel.setAccountId(callInfo.getAccount().getAccountId());
        // When the raw extension is the literal "mod_sofia", the display extension is stored
        // instead, so screens built from the model show that value.
        if (callInfo.getExtension().equals("mod_sofia")){
            callModel.setExtension(callInfo.getDisplayExtension());
        } else {
            callModel.setExtension(callInfo.getExtension());
        }
        callModel.setContactId(callInfo.getContactId());
        callModel.setCodec(callInfo.getCodec());
        callModel.setState(callInfo.getState());
        callModel.setType(callInfo.getType());
        callModel.setCallDuration(callInfo.getCallDuration());
        callModel.setCallTime(callInfo.getCallStartTimestamp());

        callModel.setSecuredVoice(callInfo.isSecureVoice());

        callModel.setActiveCall(callInfo.isActive());

        return callModel;
    }
}
