/*
 * Holds the settings and registration state of one VoIP account. The account can be backed by a
 * normal SIP account, a second SIP account stored as the ZRTP account, and an IAX call engine. The
 * constructor fixes the account id and resets strings to empty, flags to false, references to null
 * and the protocol to VoipProtocol.NONE. Fields it does not set, such as the SRTP/ZRTP status,
 * transport type, ZID path, expiration, zrtpUse and useStun, keep Java defaults: null, false or 0.
 * The accessors read and write fields without validation or synchronization, and toString masks
 * the password.
 */
package com.sb.sdk.sipmanager;

import com.sb.sdk.sipmanager.iaxstack.protocol.CallEngine;
import com.sb.sdk.sipmanager.sipstack.sbsip.SbSIPAccount;
import com.sb.sdk.sipmanager.sipstack.sbsip.SbSIPTurnServerConfig;
import com.sb.sdk.sipmanager.sipstack.sbsip_status_code;

public class SipAccountInfo{
	private SbSIPAccount sbSIPAccount;
	/**
	 * Second SIP account; when zrtpUse is true, SipCallManager.findCallBySipCall matches calls of
	 * this account by their SRTP and ZRTP legs instead of the main call.
	 */
	private SbSIPAccount sbSIPZRTPAccount;
	private CallEngine iaxAccount;
	/**
	 * Initialized false here and not touched by the constructor.
	 */
	private boolean defaultIaxAccount = false;
	private RegistrationStatus registrationStatus;
	/**
	 * The SRTP and ZRTP status triples below are never set by the constructor, so they read as
	 * null until their setters run.
	 */
	private RegistrationStatus registrationStatusSRTP;
	private String statusMessageSRTP;
	private sbsip_status_code statusCodeSRTP;
	private RegistrationStatus registrationStatusZRTP;
	private String statusMessageZRTP;
	private sbsip_status_code statusCodeZRTP;
	/**
	 * Set only by the constructor; there is no setter, so an account's id cannot change after
	 * creation.
	 */
	private int accountId;
	private String sipUser;
	private String domain;
	/**
	 * Kept as text, not parsed, so any string, including an empty one, is accepted.
	 */
	private String port;
	/**
	 * Returned as-is by getPassword; only toString hides it.
	 */
	private String password;
	private boolean isAccountReady;
	private boolean regTryingFlag;

	private String statusMessage;
	private sbsip_status_code statusCode;
	private boolean isSecuredAccount;

	private boolean isSecuredVoice;
	private int expiration;
	/**
	 * Decides how SipCallManager.findCallBySipCall identifies this account's calls: true compares
	 * the SRTP and ZRTP legs' ids, and false compares the main call's id.
	 */
	private boolean zrtpUse;
	private String zidFilePath;
	private boolean useStun;

	private TransportType sipTransportType;
	private String cabinName;
	/**
	 * Starts as VoipProtocol.NONE, so a freshly built account is neither SIP nor IAX until
	 * setProtocol is called.
	 */
	private VoipProtocol protocol;
	private String pushToken;
	private String pushAgent;
	private boolean resolved;
	private boolean registerOnAdd;
	private boolean roaming;
	private boolean withoutNat;
    private boolean isDefault;
	private SbSIPTurnServerConfig sbSIPTurnServerConfig;

	/**
	 * Only accountId comes from the caller; every other field gets a fixed start value here or a
	 * Java default, so callers must set the credentials, domain and protocol afterwards.
	 */
	public SipAccountInfo(int accountId) {
		this.accountId = accountId;
		sbSIPAccount = null;
		sipUser = "";
		domain = "";
		port = "";
		password = "";
		isAccountReady = false;
		regTryingFlag = false;
		statusMessage = "";
		// Null means no registration response has been stored yet; the SRTP and ZRTP codes start
		// null the same way.
		statusCode = null;
		isSecuredAccount = false;
		isSecuredVoice = false;
		cabinName = "";
		protocol = VoipProtocol.NONE;
		pushToken = "";
		pushAgent = "";
		resolved = false;
		registerOnAdd = false;
		roaming = false;
		withoutNat = false;
		isDefault = false;
		sbSIPTurnServerConfig = null;
	}

	public boolean isUseStun() {
		return useStun;
	}


	public boolean isWithoutNat() {
		return withoutNat;
	}

	public boolean isZrtpUse() {
		return zrtpUse;
	}


	public int getAccountId() {
		return accountId;
	}

    /**
     * Set SIP secure account.
     * @param sbSIPZRTPAccount SIP secure account.
     */
	public void setSbSIPZRTPAccount(SbSIPAccount sbSIPZRTPAccount) {
        this.sbSIPZRTPAccount = sbSIPZRTPAccount;
    }

	public CallEngine getIaxAccount() {
		return iaxAccount;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getPort() {
		return port;
	}

	public VoipProtocol getProtocol() {
		return protocol;
	}


	public void setSipUser(String sipUser) {
		this.sipUser = sipUser;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public RegistrationStatus getRegistrationStatus() {
		return registrationStatus;
	}

    /**
     * Get SIP normal account.
     * @return SIP normal account.
     */
	public SbSIPAccount getSbSIPAccount() {
        return sbSIPAccount;
    }

	public void setZrtpUse(boolean zrtpUse) {
		this.zrtpUse = zrtpUse;
	}

    /**
     * Get SIP secure account.
     * @return SIP secure account.
     */
    public SbSIPAccount getSbSIPZRTPAccount() {
                return sbSIPZRTPAccount;
        }

	public TransportType getSipTransportType() {
		return sipTransportType;
	}


	public String getSipUser() {
		return sipUser;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public String getStatusMessageSRTP() {
		return statusMessageSRTP;
	}

	public String getStatusMessageZRTP() {
		return statusMessageZRTP;
	}

	public String getZidFilePath() {
		return zidFilePath;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public boolean isDefaultIaxAccount() {
		return defaultIaxAccount;
	}

	@Override
	public String toString() {
		// The password shows as "****" when it is non-empty, and as an empty string when it is
		// null or empty, so its length and content never appear in logs. All other fields,
		// including the push token, are printed as stored.
		return "SIPAccount{" +
				"accountId=" + accountId +
                ", sbSIPAccount=" + sbSIPAccount +
                ", sbSIPZRTPAccount=" + sbSIPZRTPAccount +
                ", iaxAccount=" + iaxAccount +
				", defaultIaxAccount=" + defaultIaxAccount +
				", sipUser='" + sipUser + '\'' +
				", domain='" + domain + '\'' +
				", port='" + port + '\'' +
				", password='" + (password == null || password.isEmpty() ? "" : "****") + '\'' +
				", isAccountReady=" + isAccountReady +
				", regTryingFlag=" + regTryingFlag +
                ", registrationStatus=" + registrationStatus +
                ", statusMessage='" + statusMessage + '\'' +
                ", statusCode=" + statusCode +
				", registrationStatusSRTP=" + registrationStatusSRTP +
				", statusMessageSRTP='" + statusMessageSRTP + '\'' +
				", statusCodeSRTP=" + statusCodeSRTP +
				", registrationStatusZRTP=" + registrationStatusZRTP +
				", statusMessageZRTP='" + statusMessageZRTP + '\'' +
				", statusCodeZRTP=" + statusCodeZRTP +
				", isSecuredAccount=" + isSecuredAccount +
				", isSecuredVoice=" + isSecuredVoice +
				", expiration=" + expiration +
				", zrtpUse=" + zrtpUse +
				", zidFilePath='" + zidFilePath + '\'' +
				", useStun=" + useStun +
				", sipTransportType=" + sipTransportType +
				", cabinName='" + cabinName + '\'' +
				", protocol=" + protocol +
				", pushToken='" + pushToken + '\'' +
				", pushAgent='" + pushAgent + '\'' +
				", resolved=" + resolved +
				", registerOnAdd=" + registerOnAdd +
				", roaming=" + roaming +
				", withoutNat=" + withoutNat +
                ", isDefault=" + isDefault +
                ", sbSIPTurnServerConfig=" + sbSIPTurnServerConfig +
				'}';
	}


	/**
	 * Reads regTryingFlag; the accessor names drop the "Flag" suffix.
	 */
	public boolean isRegTrying() {
		return regTryingFlag;
	}

	public boolean isRegisterOnAdd() {
		return registerOnAdd;
	}

	public boolean isResolved() {
		return resolved;
	}

	public boolean isRoaming() {
		return roaming;
	}

	public boolean isSecuredAccount() {
		return isSecuredAccount;
	}

	public boolean isSecuredVoice() {
		return isSecuredVoice;
	}

    /**
     * Set SIP normal account.
     *
     * @param sbSIPAccount SIP normal account.
     */
	public void setSbSIPAccount(SbSIPAccount sbSIPAccount) {
        this.sbSIPAccount = sbSIPAccount;
    }

	public void setDefaultIaxAccount(boolean defaultIaxAccount) {
		this.defaultIaxAccount = defaultIaxAccount;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Returns the plain password; only toString masks it.
	 */
	public String getPassword() {
		return password;
	}

	public void setPushAgent(String pushAgent) {
		this.pushAgent = pushAgent;
	}

	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}

	public void setSecuredAccount(boolean securedAccount) {
		isSecuredAccount = securedAccount;
	}

	public void setSecuredVoice(boolean securedVoice) {
		isSecuredVoice = securedVoice;
	}

	public void setStatusMessageSRTP(String statusMessageSRTP) {
		this.statusMessageSRTP = statusMessageSRTP;
	}

	public void setStatusMessageZRTP(String statusMessageZRTP) {
		this.statusMessageZRTP = statusMessageZRTP;
	}

	public void setZidFilePath(String zidFilePath) {
		this.zidFilePath = zidFilePath;
	}

	public void setIaxAccount(CallEngine iaxAccount) {
		this.iaxAccount = iaxAccount;
	}

	public String getDomain() {
		return domain;
	}

	/**
	 * Writes regTryingFlag, which isRegTrying returns.
	 */
	public void setRegTrying(boolean regTrying) {
		regTryingFlag = regTrying;
	}

	public void setRegisterOnAdd(boolean registerOnAdd) {
		this.registerOnAdd = registerOnAdd;
	}

	public void setResolved(boolean resolved) {
		this.resolved = resolved;
	}

	public void setRoaming(boolean roaming) {
		this.roaming = roaming;
	}

	public String getPushAgent() {
		return pushAgent;
	}

	public String getPushToken() {
		return pushToken;
	}

	public void setUseStun(boolean useStun) {
		this.useStun = useStun;
	}

	public void setWithoutNat(boolean withoutNat) {
		this.withoutNat = withoutNat;
	}

	public SbSIPTurnServerConfig getSbSIPTurnServerConfig() {
		return sbSIPTurnServerConfig;
	}

	public void setRegistrationStatus(RegistrationStatus registrationStatus) {
		this.registrationStatus = registrationStatus;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setRegistrationStatusZRTP(RegistrationStatus registrationStatusZRTP) {
		this.registrationStatusZRTP = registrationStatusZRTP;
	}

	public void setStatusCode(sbsip_status_code statusCode) {
		this.statusCode = statusCode;
	}

	public void setRegistrationStatusSRTP(RegistrationStatus registrationStatusSRTP) {
		this.registrationStatusSRTP = registrationStatusSRTP;
	}

	public void setStatusCodeZRTP(sbsip_status_code statusCodeZRTP) {
		this.statusCodeZRTP = statusCodeZRTP;
	}

	public void setSipTransportType(TransportType sipTransportType) {
		this.sipTransportType = sipTransportType;
	}

	public void setStatusCodeSRTP(sbsip_status_code statusCodeSRTP) {
		this.statusCodeSRTP = statusCodeSRTP;
	}

	public void setCabinName(String cabinName) {
		this.cabinName = cabinName;
	}

	public void setProtocol(VoipProtocol protocol) {
		this.protocol = protocol;
	}

	public void setDefault(boolean aDefault) {
		isDefault = aDefault;
	}

	public void setSbSIPTurnServerConfig(SbSIPTurnServerConfig sbSIPTurnServerConfig) {
		this.sbSIPTurnServerConfig = sbSIPTurnServerConfig;
	}
}
