/*
 * Stores and reads Signal identity keys for each XMPP account in the xmpp_identities table through
 * an ORMLite DAO that the constructor gets from DatabaseHelper. Keys are saved Base64-encoded next
 * to a fingerprint computed from the public key, and trust, active and last-activation values come
 * from a FingerprintStatus. The account's own key pair is stored with ownkey 1 and contacts' keys
 * with ownkey 0. Most reads go through getDataModelForIdentityKey, which adds a filter only for
 * each argument that is non-null. Every SQLException is caught and printed rather than thrown, so
 * callers see 0, false, null or an empty set.
 */
package com.sb.sdk.messaging.databasemanager;

import android.content.ContentValues;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import com.sb.sdk.dbmanager.DatabaseHelper;
import com.sb.sdk.dbmanager.DatabaseManager;
import com.sb.sdk.messaging.crypto.axolotl.FingerprintStatus;
import com.sb.sdk.messaging.utils.Fingerprints;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.InvalidKeyException;

public class IdentitiesDAOManager
{
	/**
	 * DAO keyed by the integer generated id and shared by every method of this instance.
	 */
	private Dao<IdentitiesDataModel, Integer> identitiesDataModelDao;
	private DatabaseHelper databaseHelper;
	/**
	 * Built once and reused by both delete-by methods; each call sets a new where clause on it
	 * before deleting.
	 */
	private DeleteBuilder deleteBuilder;

	/**
	 * Gets the helper, then the identities DAO, then the shared delete builder; if one step
	 * throws, the exception is only printed and the fields after it stay null.
	 */
	public IdentitiesDAOManager(Context context)
	{
		try {
			databaseHelper = new DatabaseManager().getHelper(context);
			identitiesDataModelDao = databaseHelper.getIdentitiesDao();
			deleteBuilder = identitiesDataModelDao.deleteBuilder();
		} catch(SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the database helper, then drops any objects the DAO has cached.
	 */
	public void close()
	{
		databaseHelper.close();
		identitiesDataModelDao.clearObjectCache();
	}

	/**
	 * Returns the count ORMLite reports for the insert, or 0 if it threw.
	 */
	public int create(IdentitiesDataModel identitiesDataModel)
	{
		int result = 0;
		try {
			result = identitiesDataModelDao.create(identitiesDataModel);
		} catch(SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * ORMLite finds the row by the model's generated id; returns the number of rows removed, or 0.
	 */
	public int delete(IdentitiesDataModel identitiesDataModel)
	{
		int result = 0;
		try {
			result = identitiesDataModelDao.delete(identitiesDataModel);
		} catch(SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Removes every identity row whose account column equals accountUuid, the own key pair
	 * included, and returns the row count.
	 */
	public int deleteByAccountUuid(String accountUuid)
	{
		int result = 0;
		try {
			deleteBuilder.where().eq(IdentitiesDataModel.FIELD_NAME_ACCOUNT, accountUuid);
			result = deleteBuilder.delete();
		} catch(SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Filters on the account column exactly like deleteByAccountUuid, so the argument is matched
	 * against account uuids, not contact names.
	 */
	public int deleteByUuid(String accountUuid)
	{
		int result = 0;
		try {
			deleteBuilder.where().eq(IdentitiesDataModel.FIELD_NAME_ACCOUNT, accountUuid);
			result = deleteBuilder.delete();
		} catch(SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Looks up by account and fingerprint only, with no name or own-key filter, and builds the
	 * status from the first row's trust, active and last-activation columns; null when no row
	 * matches or the query failed.
	 */
	public FingerprintStatus getFingerprintStatus(XMPPAccountDataModel xmppAccountDataModel, String fingerPrint)
	{
		List<IdentitiesDataModel> identityKeys = getDataModelForIdentityKey(xmppAccountDataModel, null, null, fingerPrint);
		return (identityKeys != null && identityKeys.size() > 0) ? FingerprintStatus.of(identityKeys.get(0)) : null;
	}

	/**
	 * Reads only the certificate column of the first row that matches both account and
	 * fingerprint.
	 */
	public X509Certificate getIdentityKeyCertifcate(XMPPAccountDataModel xmppAccountDataModel, String fingerPrint)
	{
		QueryBuilder<IdentitiesDataModel, Integer> query = identitiesDataModelDao.queryBuilder();
		query.selectColumns(new String[] {IdentitiesDataModel.FIELD_NAME_CERTIFICATE});
		try {
			query.where().eq(IdentitiesDataModel.FIELD_NAME_ACCOUNT, xmppAccountDataModel.getUuid()).and().eq(IdentitiesDataModel.FIELD_NAME_FINGER_PRINT, fingerPrint);
			PreparedQuery<IdentitiesDataModel> preparedQuery = query.prepare();
			IdentitiesDataModel identitiesDataModel = identitiesDataModelDao.queryForFirst(preparedQuery);
			if(identitiesDataModel == null) {
				return null;
			}
			String certificate = identitiesDataModel.getCertificate();
			if(certificate == null) {
				return null;
			}
			// The stored Base64 string is decoded and parsed, and CertificateFactory accepts DER or PEM
			// input. A missing row, a null or empty certificate, or a parse error all give null.
			byte[] byteCertificate;
			try {
				byteCertificate = Base64.decode(certificate, Base64.DEFAULT);
			} catch(IllegalArgumentException e) {
				return null;
			}
			if(byteCertificate == null || byteCertificate.length == 0) {
				return null;
			}
			try {
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(byteCertificate));
			} catch(CertificateException e) {
				Log.d("XMPP", "certificate exception " + e.getMessage());
				return null;
			}
		} catch(SQLException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Delegates with a null status, so keys of every trust level are returned; message is the log
	 * prefix and message1 is the account text in log lines.
	 */
	public Set<IdentityKey> loadIdentityKeys(XMPPAccountDataModel xmppAccountDataModel, String name, String message, String message1)
	{
		return loadIdentityKeys(xmppAccountDataModel, name, null, message, message1);
	}

	/**
	 * Reads the ownkey 1 row for this account and name and decodes its key as a full key pair, the
	 * format storeOwnIdentityKeyPair writes; null when no row exists or the bytes don't parse.
	 */
	public IdentityKeyPair loadOwnIdentityKeyPair(XMPPAccountDataModel xmppAccountDataModel, String name1, String logMessage)
	{
		List<IdentitiesDataModel> identityKeysTable = getDataModelForIdentityKey(xmppAccountDataModel, name1, true, null);
		if(identityKeysTable == null || identityKeysTable.size() == 0) {
			return null;
		}
		try {
			return new IdentityKeyPair(Base64.decode(identityKeysTable.get(0).getKey(), Base64.DEFAULT));
		} catch(InvalidKeyException e) {
			Log.d("XMPP", logMessage + "Encountered invalid IdentityKey in database for account:" + name1 + ", address: " + name1);
			return null;
		}
	}

	/**
	 * Counts active rows (active > 0) for the account and contact name whose trust is TRUSTED,
	 * VERIFIED or VERIFIED_X509. Account and name are bound as ? parameters, while the three trust
	 * values are inlined from the enum names. For example, two active VERIFIED rows plus one
	 * active row with another trust level give 2. Returns 0 on failure.
	 */
	public long numTrustedKeys(XMPPAccountDataModel xmppAccountDataModel, String name)
	{
		try {
			StringBuilder StringBuilder = new StringBuilder();
			return identitiesDataModelDao.queryRawValue(StringBuilder.append("select count(*) from ").append(IdentitiesDataModel.TABLE_NAME_IDENTITIES).append(" where ").append(IdentitiesDataModel.FIELD_NAME_ACCOUNT).append("=? and ").append(IdentitiesDataModel.FIELD_NAME_NAME).append("=? and (").append(IdentitiesDataModel.FIELD_NAME_TRUST).append("='").append(FingerprintStatus.TrustLevel.TRUSTED.toString()).append("' or ").append(IdentitiesDataModel.FIELD_NAME_TRUST).append("='").append(FingerprintStatus.TrustLevel.VERIFIED.toString()).append("' or ").append(IdentitiesDataModel.FIELD_NAME_TRUST).append("='").append(FingerprintStatus.TrustLevel.VERIFIED_X509.toString()).append("') and ").append(IdentitiesDataModel.FIELD_NAME_ACTIVE).append(" > 0").toString(), new String[] {xmppAccountDataModel.getUuid(), name});
		} catch(SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Stores the certificate's DER encoding as Base64 on rows that match account and fingerprint.
	 * The result is true only when exactly one row changed, so no match, the same fingerprint
	 * under two names, or an encoding failure all give false.
	 */
	public boolean setIdentityKeyCertificate(XMPPAccountDataModel xmppAccountDataModel, String fingerPrint, X509Certificate certificate)
	{
		UpdateBuilder<IdentitiesDataModel, Integer> updateBuilder = identitiesDataModelDao.updateBuilder();
		try {
			updateBuilder.where().eq(IdentitiesDataModel.FIELD_NAME_ACCOUNT, xmppAccountDataModel.getUuid()).and().eq(IdentitiesDataModel.FIELD_NAME_FINGER_PRINT, fingerPrint);
			updateBuilder.updateColumnValue(IdentitiesDataModel.FIELD_NAME_CERTIFICATE, Base64.encodeToString(certificate.getEncoded(), Base64.DEFAULT));
			int rows = updateBuilder.update();
			return (rows == 1);
		} catch(SQLException e) {
			e.printStackTrace();
		} catch(CertificateEncodingException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Copies trust, active and last activation from the status's data model onto the rows with
	 * this account and fingerprint, leaving key and certificate unchanged; true only when exactly
	 * one row was updated.
	 */
	public boolean setIdentityKeyTrust(XMPPAccountDataModel xmppAccountDataModel, String fingerPrint, FingerprintStatus fingerprintStatus)
	{
		UpdateBuilder<IdentitiesDataModel, Integer> updateBuilder = identitiesDataModelDao.updateBuilder();
		IdentitiesDataModel dataModel = fingerprintStatus.toDataModel();
		try {
			updateBuilder.where().eq(IdentitiesDataModel.FIELD_NAME_ACCOUNT, xmppAccountDataModel.getUuid()).and().eq(IdentitiesDataModel.FIELD_NAME_FINGER_PRINT, fingerPrint);
			updateBuilder.updateColumnValue(IdentitiesDataModel.FIELD_NAME_TRUST, dataModel.getTrust());
			updateBuilder.updateColumnValue(IdentitiesDataModel.FIELD_NAME_ACTIVE, dataModel.getActive());
			updateBuilder.updateColumnValue(IdentitiesDataModel.FIELD_NAME_LAST_ACTIVATION, dataModel.getLast_activation());
			int rows = updateBuilder.update();
			return (rows == 1);
		} catch(SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The fingerprint is computed from the public key alone, but the stored key is the whole
	 * serialized pair, so the row holds the private key too; ownkey is 1 and the status is
	 * ofOwnKey(false).
	 */
	public void storeOwnIdentityKeyPair(XMPPAccountDataModel xmppAccountDataModel, IdentityKeyPair identityKeyPair, String name)
	{
		storeIdentityKey(xmppAccountDataModel, name, true, Fingerprints.compute(identityKeyPair.getPublicKey().serialize()), Base64.encodeToString(identityKeyPair.serialize(), Base64.DEFAULT), FingerprintStatus.ofOwnKey(false));
	}

	/**
	 * Writes a row for a fingerprint before its key is known: ownkey 0 and no key. Trust and
	 * active come from the status's data model, and last activation is read from its ContentValues
	 * under the column name. Unlike storeIdentityKey, it only inserts and never updates an
	 * existing row.
	 */
	public void storePreVerification(XMPPAccountDataModel xmppAccountDataModel, String name, String fingerprint, FingerprintStatus fingerprintStatus)
	{
		IdentitiesDataModel identitiesDataModel = new IdentitiesDataModel();
		// Used as the ownkey value, where 0 marks a contact's key.
		int currentActive = 0;
		identitiesDataModel.setAccount(xmppAccountDataModel.getUuid());
		identitiesDataModel.setName(name);
		identitiesDataModel.setOwnkey(currentActive);
		identitiesDataModel.setFingerprint(fingerprint);
		ContentValues values = fingerprintStatus.toContentValues();
		IdentitiesDataModel dataModel = fingerprintStatus.toDataModel();
		identitiesDataModel.setTrust(dataModel.getTrust());
		identitiesDataModel.setActive(dataModel.getActive());
		identitiesDataModel.setLast_activation(values.getAsLong(IdentitiesDataModel.FIELD_NAME_LAST_ACTIVATION));
		create(identitiesDataModel);
	}

	/**
	 * Writes every column of the model to the row with its id; returns the number of rows changed,
	 * or 0.
	 */
	public int update(IdentitiesDataModel identitiesDataModel)
	{
		int result = 0;
		try {
			result = identitiesDataModelDao.update(identitiesDataModel);
		} catch(SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Starts with account = uuid and appends a name, fingerprint or ownkey test, joined by AND,
	 * for each non-null argument. For example, name "x", isOwnKey true and fingerprint null give
	 * account=? AND name=? AND ownkey=1. Only trust, active, last_activation and key are selected,
	 * so account, name and fingerprint of the returned models are not filled in. Returns null on
	 * SQLException and an empty list when nothing matches; callers check for both.
	 */
	private List<IdentitiesDataModel> getDataModelForIdentityKey(XMPPAccountDataModel xmppAccountDataModel, String name, Boolean isOwnKey, String fingerPrint)
	{
		QueryBuilder<IdentitiesDataModel, Integer> query = identitiesDataModelDao.queryBuilder();
		query.selectColumns(new String[] {IdentitiesDataModel.FIELD_NAME_TRUST, IdentitiesDataModel.FIELD_NAME_ACTIVE, IdentitiesDataModel.FIELD_NAME_LAST_ACTIVATION, IdentitiesDataModel.FIELD_NAME_KEY});
		try {
			Where<IdentitiesDataModel, Integer> where = query.where();
			where.eq(IdentitiesDataModel.FIELD_NAME_ACCOUNT, xmppAccountDataModel.getUuid());
			if(name != null) {
				where.and();
				where.eq(IdentitiesDataModel.FIELD_NAME_NAME, name);

			}
			if(fingerPrint != null) {
				where.and();
				where.eq(IdentitiesDataModel.FIELD_NAME_FINGER_PRINT, fingerPrint);
			}
			if(isOwnKey != null) {
				where.and();
				where.eq(IdentitiesDataModel.FIELD_NAME_OWN_KEY, isOwnKey ? 1 : 0);
			}
			PreparedQuery<IdentitiesDataModel> preparedQuery = query.prepare();
			return identitiesDataModelDao.query(preparedQuery);
		} catch(SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Collects contact keys (ownkey 0) for the account, narrowed to name when it is non-null; when
	 * a status is given, only rows whose status equals it are kept. Rows with no key or with bytes
	 * that fail to parse are logged and skipped, and the HashSet drops duplicate keys. If the
	 * query fails, the result is an empty set, not null.
	 */
	public Set<IdentityKey> loadIdentityKeys(XMPPAccountDataModel xmppAccountDataModel, String name, FingerprintStatus fingerprintStatus, String logMessage, String logMessage1)
	{
		Set<IdentityKey> foundKeys = new HashSet<IdentityKey>();
		List<IdentitiesDataModel> identityKeysTables = getDataModelForIdentityKey(xmppAccountDataModel, name, false, null);
		if(identityKeysTables != null) {
			for(IdentitiesDataModel identityKeysTable : identityKeysTables) {
				if(fingerprintStatus != null) {
					if(!FingerprintStatus.of(identityKeysTable).equals(fingerprintStatus)) {
						continue;
					}
				}
				try {
					String key = identityKeysTable.getKey();
					if(key != null) {
						// The bytes are the public-key serialization that storeIdentityKey writes,
						// parsed from offset 0.
						IdentityKey identityKey = new IdentityKey(Base64.decode(key, Base64.DEFAULT), 0);
						foundKeys.add(identityKey);
					} else {
						Log.d("XMPP", logMessage + "Missing key (possibly preverified) in database for account" + logMessage1 + ", address: " + name);
					}
				} catch(InvalidKeyException e) {
					Log.d("XMPP", logMessage + "Encountered invalid IdentityKey in database for account" + logMessage1 + ", address: " + name);
				}
			}

		}
		return foundKeys;
	}

	/**
	 * Saves a contact's public key with ownkey 0 and a fingerprint from its public key bytes; an
	 * existing row with the same account, name and fingerprint is updated instead.
	 */
	public void storeIdentityKey(XMPPAccountDataModel xmppAccountDataModel, String name, IdentityKey identityKey, FingerprintStatus fingerprintStatus)
	{
		storeIdentityKey(xmppAccountDataModel, name, false, Fingerprints.compute(identityKey.getPublicKey().serialize()), Base64.encodeToString(identityKey.serialize(), Base64.DEFAULT), fingerprintStatus);
	}

	/**
	 * Upserts one row: it updates rows that match account, name and fingerprint with every column
	 * except certificate, which keeps its value, and inserts a new row when nothing matched.
	 */
	private void storeIdentityKey(XMPPAccountDataModel xmppAccountDataModel, String name, boolean isOwn, String fingerprint, String base64Serialization, FingerprintStatus defaultTrust)
	{
		// Only trust, active and last activation are taken from this model.
		IdentitiesDataModel dataModel = defaultTrust.toDataModel();
		IdentitiesDataModel identitiesDataModel = new IdentitiesDataModel();
		identitiesDataModel.setAccount(xmppAccountDataModel.getUuid());
		identitiesDataModel.setName(name);
		identitiesDataModel.setOwnkey(isOwn ? 1 : 0);
		identitiesDataModel.setFingerprint(fingerprint);
		identitiesDataModel.setKey(base64Serialization);
		identitiesDataModel.setTrust(dataModel.getTrust());
		identitiesDataModel.setActive(dataModel.getActive());
		identitiesDataModel.setLast_activation(dataModel.getLast_activation());
		UpdateBuilder<IdentitiesDataModel, Integer> updateBuilder = identitiesDataModelDao.updateBuilder();
		try {
			updateBuilder.where().eq(IdentitiesDataModel.FIELD_NAME_ACCOUNT, xmppAccountDataModel.getUuid()).and().eq(IdentitiesDataModel.FIELD_NAME_NAME, name).and().eq(IdentitiesDataModel.FIELD_NAME_FINGER_PRINT, fingerprint);
			// The three match columns are also set, to the values they already hold.
			updateBuilder.updateColumnValue(IdentitiesDataModel.FIELD_NAME_ACCOUNT, identitiesDataModel.getAccount());
			updateBuilder.updateColumnValue(IdentitiesDataModel.FIELD_NAME_NAME, identitiesDataModel.getName());
			updateBuilder.updateColumnValue(IdentitiesDataModel.FIELD_NAME_OWN_KEY, identitiesDataModel.getOwnkey());
			updateBuilder.updateColumnValue(IdentitiesDataModel.FIELD_NAME_FINGER_PRINT, identitiesDataModel.getFingerprint());
			updateBuilder.updateColumnValue(IdentitiesDataModel.FIELD_NAME_TRUST, identitiesDataModel.getTrust());
			updateBuilder.updateColumnValue(IdentitiesDataModel.FIELD_NAME_ACTIVE, identitiesDataModel.getActive());
			updateBuilder.updateColumnValue(IdentitiesDataModel.FIELD_NAME_LAST_ACTIVATION, identitiesDataModel.getLast_activation());
			updateBuilder.updateColumnValue(IdentitiesDataModel.FIELD_NAME_KEY, identitiesDataModel.getKey());
			// update() runs twice and only the second count is checked; the second run writes the
			// same values and matches the same rows, so 0 still means no row existed before.
			updateBuilder.update();
			if(updateBuilder.update() == 0) {
				create(identitiesDataModel);
			}
		} catch(SQLException e) {
			e.printStackTrace();
		}
	}

}
