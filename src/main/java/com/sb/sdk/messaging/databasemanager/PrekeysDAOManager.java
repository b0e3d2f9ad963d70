package com.sb.sdk.messaging.databasemanager;

import android.content.Context;
import android.util.Base64;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import com.sb.sdk.dbmanager.DatabaseHelper;
import com.sb.sdk.dbmanager.DatabaseManager;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.whispersystems.libsignal.state.PreKeyRecord;

/**
 * Per-account storage of prekey records. Every method catches SQLException, prints it and returns
 * 0, false or null instead of throwing.
 */
public class PrekeysDAOManager {
    private DatabaseHelper databaseHelper;
    private Dao<PrekeysDataModel, Integer> prekeysDataModelDao;
    private DeleteBuilder deleteBuilder;

    /**
     * Constructor
     * @param context
     */
    public PrekeysDAOManager(Context context) {
        // If the helper or DAO cannot be obtained, the fields stay null and the error is only
        // printed.
        try {
            this.databaseHelper = new DatabaseManager().getHelper(context);
            this.prekeysDataModelDao = databaseHelper.getPrekeysDao();
            this.deleteBuilder = prekeysDataModelDao.deleteBuilder();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the PrekeysDataModel for a particular account & id
     * @param accountDataModel
     * @param id
     * @return
     */
    private List<PrekeysDataModel> getDataModelForPreKey(XMPPAccountDataModel accountDataModel, int id) {
        // Returns null when the query fails, so callers must treat null the same as an empty list.
        try {
            QueryBuilder<PrekeysDataModel, Integer> queryBuilder = this.prekeysDataModelDao.queryBuilder();
            Where<PrekeysDataModel, Integer> where = queryBuilder.where();
            where.eq(PrekeysDataModel.FIELD_NAME_ACCOUNT, accountDataModel.getUuid());
            where.and();
            where.eq(PrekeysDataModel.FIELD_NAME_ID, id);
            PreparedQuery<PrekeysDataModel> preparedQuery = queryBuilder.prepare();
            return prekeysDataModelDao.query(preparedQuery);
        } catch (SQLException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Close the database connection
     */
    public void close() {
        this.databaseHelper.close();
        this.prekeysDataModelDao.clearObjectCache();
    }

    /**
     * Check if we have a prekey for a particular account and id
     * @param accountDataModel
     * @param id
     * @return true if there is a prekey for this account and id, false otherwise
     */
    public boolean containsPreKey(XMPPAccountDataModel accountDataModel, int id) {
        // A failed query counts as "no prekey" rather than as an error.
        List<PrekeysDataModel> prekeysDataModelList = getDataModelForPreKey(accountDataModel, id);

        if(prekeysDataModelList != null && prekeysDataModelList.size() != 0) {
            return true;
        }

        return false;
    }

    /**
     * Create a PrekeysDataModel
     * @param prekeysDataModel
     * @return
     */
    public int create(PrekeysDataModel prekeysDataModel) {
        // A return of 0 also covers an SQLException, so zero does not tell failure apart from
        // other outcomes.
        try {
            return prekeysDataModelDao.create(prekeysDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Delete a PrekeysDataModel
     * @param prekeysDataModel
     * @return
     */
    public int delete(PrekeysDataModel prekeysDataModel) {
        try {
            return prekeysDataModelDao.delete(prekeysDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Delete all PrekeysDataModels for a given account
     * @param accountUuid
     * @return
     */
    public int deleteByAccountUuid(String accountUuid) {
        // This builds the same condition as deleteByUuid. Both remove every prekey row of the
        // account.
        try {
            deleteBuilder.where().eq(PrekeysDataModel.FIELD_NAME_ACCOUNT, accountUuid);
            return deleteBuilder.delete();
        } catch(SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Delete all prekeys from the table which belong to the account with the specified UUID.
     * @param uuid
     * @return
     */
    public int deleteByUuid(String uuid) {
        try {
            deleteBuilder.where().eq(PrekeysDataModel.FIELD_NAME_ACCOUNT, uuid);
            return deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Delete a prekey for a particular account and preKeyId
     * @param accountDataModel
     * @param preKeyId
     * @return
     */
    public int deletePreKey(XMPPAccountDataModel accountDataModel, int preKeyId) {
        try {
            Where where = deleteBuilder.where();
            where.eq(PrekeysDataModel.FIELD_NAME_ACCOUNT, accountDataModel.getUuid());
            where.and();
            where.eq(PrekeysDataModel.FIELD_NAME_ID, preKeyId);
            return deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * load a PreKeyRecord by account and preKeyId if it exists, null otherwise
     * @param accountDataModel
     * @param preKeyId
     * @return
     */
    public PreKeyRecord loadPreKey(XMPPAccountDataModel accountDataModel, int preKeyId) {
        PreKeyRecord pk = null;
        List<PrekeysDataModel> prekeysDataModelList = getDataModelForPreKey(accountDataModel, preKeyId);

        if(prekeysDataModelList != null && prekeysDataModelList.size() != 0) {
            // Only the first matching row is decoded. The UNIQUE(account, id) table constraint
            // keeps the matches to at most one.
            try {
                // A stored key that is not a valid serialized record surfaces as an unchecked
                // AssertionError. loadSession returns null in the same case.
                pk = new PreKeyRecord(Base64.decode(prekeysDataModelList.get(0).getKey(), Base64.DEFAULT));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }

        return pk;
    }

    /**
     * Store a PreKeyRecord for an account
     * @param accountDataModel
     * @param preKey
     */
    public void storePreKey(XMPPAccountDataModel accountDataModel, PreKeyRecord preKey) {
        PrekeysDataModel prekeysDataModel = new PrekeysDataModel();
        prekeysDataModel.setId(preKey.getId());
        prekeysDataModel.setAccount(accountDataModel.getUuid());
        // Base64.DEFAULT wraps long output and adds a trailing newline, and decoding with DEFAULT
        // in loadPreKey accepts that. For example, 100 serialized bytes become 136 characters
        // before line breaks.
        prekeysDataModel.setKey(Base64.encodeToString(preKey.serialize(), Base64.DEFAULT));
        // The id is the row id, so a row with that id is updated in place; the primary key would
        // refuse a second insert.
        if (update(prekeysDataModel) == 0) {
            create(prekeysDataModel);
        }
    }

    /**
     * Update a PrekeysDataModel
     * @param prekeysDataModel
     * @return
     */
    public int update(PrekeysDataModel prekeysDataModel) {
        try {
            return prekeysDataModelDao.update(prekeysDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

}
