package com.sb.sdk;

/**
 * The SDK's licence check. This build holds no licence and has no way to obtain one, so the check
 * always refuses: isLicenseValid is false and throwLicenseError throws. Nothing may change that.
 */
public final class LicenseManager {

    LicenseManager() {
    }

    public boolean isLicenseValid() {
        return false;
    }

    public void throwLicenseError() {
        throw new IllegalStateException("The SDK holds no valid licence");
    }
}
