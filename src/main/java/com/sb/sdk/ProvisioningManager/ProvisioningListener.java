package com.sb.sdk.ProvisioningManager;

/**
 * Provisioning Listener defines the methods notified with provisioning results.
 *
 */
public interface ProvisioningListener {

    /**
     * Method will notify the result of locking the user.
     *
     * @param result 1 when locked, 0 when not.
     */
    void onLockUserResult(int result);

    /**
     * Method will notify the result of registering the user.
     *
     * @param code result code is passed as int.
     */
    void onRegisterUserResult(int code);

    /**
     * Method will notify the provisioning status.
     *
     * @param stateId state code is passed as int.
     */
    void onProvisionStatus(int stateId);
}
