package com.sb.sdk.ProvisioningManager;

/**
 * Provisioning Listener defines the methods notified with provisioning results.
 *
 */
public interface ProvisioningListener {

    /**
     * Method will notify when provisioning is completed successfully.
     */
    void onComplete(int carrierCode);

    /**
     * Method will notify when provisioning encountered any error.
     *
     * @param code error code is passed as int.
     */
    void onError(int code);

    /**
     * Method will notify when provisioning state is changed
     *
     * @param stateId state code is passed as int.
     */
    void onStateChanged(int stateId);
}
