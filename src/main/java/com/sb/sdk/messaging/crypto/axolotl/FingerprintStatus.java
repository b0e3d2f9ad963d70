package com.sb.sdk.messaging.crypto.axolotl;

import android.content.ContentValues;

import com.sb.sdk.messaging.databasemanager.IdentitiesDataModel;

/**
 * How far an identity key (by fingerprint) is trusted and whether it is in use.
 */
public class FingerprintStatus {

    public enum TrustLevel {
        TRUSTED,
        VERIFIED,
        VERIFIED_X509
    }

    private final TrustLevel trust;
    private final boolean active;
    private final long lastActivation;

    private FingerprintStatus(TrustLevel trust, boolean active, long lastActivation) {
        this.trust = trust;
        this.active = active;
        this.lastActivation = lastActivation;
    }

    /** The status stored in an identities row. */
    public static FingerprintStatus of(IdentitiesDataModel model) {
        return new FingerprintStatus(TrustLevel.valueOf(model.getTrust()), model.getActive() > 0, model.getLast_activation());
    }

    /** The account's own key: verified (by X.509 when x509), active from now. */
    public static FingerprintStatus ofOwnKey(boolean x509) {
        return new FingerprintStatus(x509 ? TrustLevel.VERIFIED_X509 : TrustLevel.VERIFIED, true, System.currentTimeMillis());
    }

    /** trust, active and last_activation as an identities row holds them. */
    public IdentitiesDataModel toDataModel() {
        IdentitiesDataModel model = new IdentitiesDataModel();
        model.setTrust(trust.toString());
        model.setActive(active ? 1 : 0);
        model.setLast_activation(lastActivation);
        return model;
    }

    /** The same three values under the identities column names. */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(IdentitiesDataModel.FIELD_NAME_TRUST, trust.toString());
        values.put(IdentitiesDataModel.FIELD_NAME_ACTIVE, active ? 1 : 0);
        values.put(IdentitiesDataModel.FIELD_NAME_LAST_ACTIVATION, lastActivation);
        return values;
    }

    /** Two statuses are equal in trust and activity; the activation time does not count. */
    @Override
    public boolean equals(Object other) {
        return other instanceof FingerprintStatus && ((FingerprintStatus) other).trust == trust && ((FingerprintStatus) other).active == active;
    }

    @Override
    public int hashCode() {
        return 31 * trust.hashCode() + (active ? 1 : 0);
    }
}
