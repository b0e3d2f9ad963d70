/*
 * Stores and loads Signal signed prekey records per XMPP account in the xmpp_signed_prekeys table.
 * Each record is serialized, Base64-encoded and kept as text in the key column, keyed by the
 * record's own id and the account uuid. Loading decodes that text and parses it back into a
 * SignedPreKeyRecord. Every method catches SQLException, prints it and returns a neutral value (0,
 * false, null or an empty list) instead of throwing. The constructor fetches the shared helper,
 * DAO and DeleteBuilder once, and close releases the helper.
 */
package com.sb.sdk.messaging.databasemanager;

import android.content.Context;
import android.util.Base64;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import com.sb.sdk.dbmanager.DatabaseHelper;
import com.sb.sdk.dbmanager.DatabaseManager;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.whispersystems.libsignal.state.SignedPreKeyRecord;

/**
 * Performs CRUD operations on signed prekeys using the DatabaseManager class
 *
 */
public class SignedPrekeysDAOManager {

    private Dao<SignedPrekeysDataModel, Integer> signedPrekeysDataModelDao;
    private DatabaseHelper databaseHelper;
    // Shared by the delete methods
    private DeleteBuilder deleteBuilder;

    /**
     * If getting the helper or DAO throws SQLException, the fields stay null and later calls fail
     * with NullPointerException rather than SQLException.
     */
    public SignedPrekeysDAOManager(Context context) {
        try {
            this.databaseHelper = new DatabaseManager().getHelper(context);
            this.signedPrekeysDataModelDao = this.databaseHelper.getSignedPrekeysDao();
            this.deleteBuilder = this.signedPrekeysDataModelDao.deleteBuilder();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects rows whose account equals the account's uuid and whose id equals the prekey id. It
     * returns null, not an empty list, on SQLException, and both callers treat that like no match.
     */
    private List<SignedPrekeysDataModel> getDataModelForSignedPreKey(XMPPAccountDataModel xmppAccountDataModel, int signedPreKeyId) {
        try {
            QueryBuilder<SignedPrekeysDataModel, Integer> queryBuilder = this.signedPrekeysDataModelDao.queryBuilder();
            Where<SignedPrekeysDataModel, Integer> where = queryBuilder.where();
            where.eq("account", xmppAccountDataModel.getUuid());
            where.and();
            where.eq("id", Integer.valueOf(signedPreKeyId));
            return this.signedPrekeysDataModelDao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Closes the helper taken in the constructor, then drops cached DAO objects; nothing here
     * rebuilds the DAO or builder afterwards.
     */
    public void close() {
        this.databaseHelper.close();
        this.signedPrekeysDataModelDao.clearObjectCache();
    }

    public boolean containsSignedPreKey(XMPPAccountDataModel xmppAccountDataModel, int signedPreKeyId) {
        List<SignedPrekeysDataModel> dataModelForSignedPreKey = getDataModelForSignedPreKey(xmppAccountDataModel, signedPreKeyId);
        // False both when the query failed and when no row matched, so a database error reads as
        // an absent key.
        return (dataModelForSignedPreKey == null || dataModelForSignedPreKey.size() == 0) ? false : true;
    }

    /**
     * Returns the number of rows inserted, or 0 on error. Because the id column allows
     * generated-id insert, a non-zero id already set on the model is inserted as given, which
     * storeSignedPreKey relies on.
     */
    public int create(SignedPrekeysDataModel signedPrekeysDataModel) {
        try {
            return this.signedPrekeysDataModelDao.create(signedPrekeysDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int delete(SignedPrekeysDataModel signedPrekeysDataModel) {
        try {
            return this.signedPrekeysDataModelDao.delete(signedPrekeysDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Removes every prekey of one account and returns how many rows were deleted.
     */
    public int deleteByAccountUuid(String str) {
        try {
            // where() starts a fresh clause on the shared builder, so conditions from an earlier
            // delete do not carry over.
            this.deleteBuilder.where().eq("account", str);
            return this.deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Applies the same condition on the account column as deleteByAccountUuid and returns the
     * deleted-row count.
     */
    public int deleteByUuid(String str) {
        try {
            this.deleteBuilder.where().eq("account", str);
            return this.deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The deleted-row count is discarded, so a caller cannot tell a missing prekey from a removed
     * one.
     */
    public void deleteSignedPreKey(XMPPAccountDataModel xmppAccountDataModel, int signedPreKeyId) {
        try {
            Where where = this.deleteBuilder.where();
            where.eq("account", xmppAccountDataModel.getUuid());
            where.and();
            where.eq("id", Integer.valueOf(signedPreKeyId));
            this.deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts by loading the account's rows, fetching only the key column, and taking the list
     * size. A result of 0 also stands for a failed query.
     */
    public int getSignedPreKeysCount(XMPPAccountDataModel xmppAccountDataModel) {
        int count;
        try {
            QueryBuilder<SignedPrekeysDataModel, Integer> queryBuilder = this.signedPrekeysDataModelDao.queryBuilder();
            queryBuilder.selectColumns(SignedPrekeysDataModel.FIELD_NAME_KEY);
            Where<SignedPrekeysDataModel, Integer> where = queryBuilder.where();
            where.eq("account", xmppAccountDataModel.getUuid());
            count = this.signedPrekeysDataModelDao.query(queryBuilder.prepare()).size();
        } catch (SQLException e) {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }

    /**
     * Decodes the first matching row's Base64 key with default flags and parses it. It returns
     * null when no row matches, when the query fails, or when the bytes are not a valid record.
     */
    public SignedPreKeyRecord loadSignedPreKey(XMPPAccountDataModel xmppAccountDataModel, int signedPreKeyId) {
        List<SignedPrekeysDataModel> dataModelForSignedPreKey = getDataModelForSignedPreKey(xmppAccountDataModel, signedPreKeyId);
        if (!(dataModelForSignedPreKey == null || dataModelForSignedPreKey.size() == 0)) {
            try {
                return new SignedPreKeyRecord(Base64.decode(dataModelForSignedPreKey.get(0).getKey(), 0));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns every parseable record of the account. Rows whose key fails to parse are skipped,
     * and a failed query gives an empty list, so callers never receive null.
     */
    public List<SignedPreKeyRecord> loadSignedPreKeys(XMPPAccountDataModel xmppAccountDataModel) {
        List<SignedPreKeyRecord> arrayList = new ArrayList<>();
        QueryBuilder<SignedPrekeysDataModel, Integer> queryBuilder = this.signedPrekeysDataModelDao.queryBuilder();
        queryBuilder.selectColumns(SignedPrekeysDataModel.FIELD_NAME_KEY);
        try {
            queryBuilder.where().eq("account", xmppAccountDataModel.getUuid());
            // Only the key column is selected, so the other fields of these models are not filled;
            // getKey is the only one read.
            for (SignedPrekeysDataModel signedPrekeysDataModel : this.signedPrekeysDataModelDao.query(queryBuilder.prepare())) {
                try {
                    arrayList.add(new SignedPreKeyRecord(Base64.decode(signedPrekeysDataModel.getKey(), 0)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * The record's own id becomes the row id, so a row with that id is updated in place and an
     * insert is made only when there is none. A failed insert only prints a stack trace inside
     * create.
     */
    public void storeSignedPreKey(XMPPAccountDataModel xmppAccountDataModel, SignedPreKeyRecord signedPreKeyRecord) {
        SignedPrekeysDataModel signedPrekeysDataModel = new SignedPrekeysDataModel();
        signedPrekeysDataModel.setId(signedPreKeyRecord.getId());
        signedPrekeysDataModel.setAccount(xmppAccountDataModel.getUuid());
        // Default Base64 flags match the decode in the load methods, so the stored text
        // round-trips to the same bytes.
        signedPrekeysDataModel.setKey(Base64.encodeToString(signedPreKeyRecord.serialize(), 0));
        if (update(signedPrekeysDataModel) == 0) {
            create(signedPrekeysDataModel);
        }
    }

    /**
     * Updates by the model's id and returns the row count. It returns 0 both when no row had that
     * id and on error, and storeSignedPreKey reads 0 as the cue to insert.
     */
    public int update(SignedPrekeysDataModel signedPrekeysDataModel) {
        try {
            return this.signedPrekeysDataModelDao.update(signedPrekeysDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
