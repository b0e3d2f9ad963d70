package com.sb.sdk.ProvisioningManager;

/**
 * Requests to the carrier provisioning server. Each request names its operation (msg, one of the
 * activate_provision, provisioning_status and lock_user texts) and reports to the
 * ProvisioningListener: registerUser through onRegisterUserResult (100 registered, 101 already
 * registered, 200 failed), getProvisionStatus through onProvisionStatus (0 pending, 1 provisioned,
 * 2 failed, 3 in progress) and lockUser through onLockUserResult (1 locked, 0 not).
 */
public interface ProvisioningApi {

    void registerUser(String msg, String msisdn, String firstName, String lastName, String deviceId,
                      String countryIso, String dialCode, String timeStamp);

    void getProvisionStatus(String msg, String msisdn);

    void lockUser(String msg, String deviceId, String msisdn, String timeStamp);
}
