package com.sb.sdk.ProvisioningManager;

/**
 * Defines sim capability types along with its integer value.
 */
public enum SimCapability {
    /**
     * Unknown type.
     */
    UNKNOWN(-1),

    /**
     * None type.
     */
    NONE(0),

    /**
     * Capability is GSM, sim type is none.
     */
    CAPABILITY_IS_GSM_SIM_IS_NONE(1),

    /**
     * Capability is GSM, sim type is GSM.
     */
    CAPABILITY_IS_GSM_SIM_IS_GSM(2),

    /**
     * Capability is CDMA, sim type is none.
     */
    CAPABILITY_IS_CDMA_SIM_IS_NONE(3),

    /**
     * Capability is CDMA, sim type is CDMA.
     */
    CAPABILITY_IS_CDMA_SIM_IS_CDMA(4),

    /**
     * Capability is both, sim type is none.
     */
    CAPABILITY_IS_BOTH_SIM_IS_NONE(5),

    /**
     * Capability is both, sim type is GSM.
     */
    CAPABILITY_IS_BOTH_SIM_IS_GSM(6),


    /**
     * Capability is both, sim type is CDMA.
     * */
    CAPABILITY_IS_BOTH_SIM_IS_CDMA(7);


    /**
     * Integer value of the sim capability type.
     */
    private int value;

    /**
     * Constructor of SimCapability class.
     *
     * @param value Value of Enum.
     */
    SimCapability(int value) {
        // Codes run from -1 (UNKNOWN) to 7. Each name pairs the device's radio capability with the
        // type of SIM present; every code is distinct.
        this.value = value;
    }
}
