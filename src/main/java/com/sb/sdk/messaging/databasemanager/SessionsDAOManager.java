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
import java.util.ArrayList;
import java.util.List;

import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.state.SessionRecord;

/**
 * Per-account storage of Signal session records, identified by account UUID, address name and
 * device id.
 */
public class SessionsDAOManager {
    private DatabaseHelper databaseHelper;
    private Dao<SessionsDataModel, Integer> sessionsDataModelDao;
    private DeleteBuilder deleteBuilder;

    /**
     * Constructor
     * @param context
     */
    public SessionsDAOManager(Context context) {
        // If the helper or DAO cannot be obtained, the fields stay null and the error is only
        // printed.
        try {
            this.databaseHelper = new DatabaseManager().getHelper(context);
            this.sessionsDataModelDao = databaseHelper.getSessionsDao();
            this.deleteBuilder = this.sessionsDataModelDao.deleteBuilder();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the SessionsDataModel for a XMPPAccountDataModel and SignalProtocolAddress
     * @param accountDataModel
     * @param signalProtocolAddress
     * @return
     */
    private SessionsDataModel getDataModelForSession(XMPPAccountDataModel accountDataModel, SignalProtocolAddress signalProtocolAddress) {
        // Returns null both when no session matches and when the query fails.
        SessionsDataModel dataModel = null;
        QueryBuilder<SessionsDataModel, Integer> queryBuilder = sessionsDataModelDao.queryBuilder();

        try {
            // The condition covers account, name and device_id, so it targets the session of a
            // single device.
            Where<SessionsDataModel, Integer> where = queryBuilder.where();
            where.eq("account", accountDataModel.getUuid());
            where.and();
            where.eq("name", signalProtocolAddress.getName());
            where.and();
            where.eq("device_id", signalProtocolAddress.getDeviceId());
            PreparedQuery<SessionsDataModel> preparedQuery = queryBuilder.prepare();
            dataModel = sessionsDataModelDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return dataModel;
    }

    /**
     * Close the database connection
     */
    public void close() {
        this.databaseHelper.close();
        this.sessionsDataModelDao.clearObjectCache();
    }

    /**
     * Check if we already have a session for a particular account and signalProtocolAddress
     * @param accountDataModel
     * @param signalProtocolAddress
     * @return true if we have a session for the account with the given signalProtocolAddress, false otherwise
     */
    public boolean containsSession(XMPPAccountDataModel accountDataModel, SignalProtocolAddress signalProtocolAddress) {
        // A failed query counts as "no session" rather than as an error.
        SessionsDataModel sessionsDataModel = getDataModelForSession(accountDataModel, signalProtocolAddress);

        if(sessionsDataModel != null) {
            return true;
        }

        return false;
    }

    /**
     * Create a SessionsDataModel
     * @param sessionsDataModel
     * @return
     */
    public int create(SessionsDataModel sessionsDataModel) {
        try {
            return sessionsDataModelDao.create(sessionsDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Delete a SessionsDataModel
     * @param sessionsDataModel
     * @return
     */
    public int delete(SessionsDataModel sessionsDataModel) {
        try {
            return sessionsDataModelDao.delete(sessionsDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Delete all session data from the table which has the specified account-UUID and signalProtocolAddress name.
     * @param accountDataModel
     * @param signalProtocolAddress
     */
    public void deleteAllSessions(XMPPAccountDataModel accountDataModel, SignalProtocolAddress signalProtocolAddress) {
        // Unlike deleteSession, device_id is not part of this condition. Sessions of every device
        // under that name are removed.
        try {
            Where where = deleteBuilder.where();
            where.eq("account", accountDataModel.getUuid());
            where.and();
            where.eq("name", signalProtocolAddress.getName());
            // The deleted row count is discarded, and failures are only printed.
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete all SessionDataModels from the table which has a given acount Uuid
     * @param accountUuid
     * @return
     */
    public int deleteByAccountUuid(String accountUuid) {
        try {
            // Same condition and effect as deleteByUuid: every session of the account is removed.
            deleteBuilder.where().eq("account", accountUuid);
            return deleteBuilder.delete();
        } catch(SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Delete all sessions data from the table which has the specified account UUID.
     * @param uuid
     * @return
     */
    public int deleteByUuid(String uuid) {
        try {
            deleteBuilder.where().eq("account", uuid);
            return deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Delete the session for an account and SignalProtocolAddress.
     * @param accountDataModel
     * @param signalProtocolAddress
     */
    public void deleteSession(XMPPAccountDataModel accountDataModel, SignalProtocolAddress signalProtocolAddress) {
        try {
            // All three of account, name and device_id must match, so only one device's session is
            // removed.
            Where where = deleteBuilder.where();
            where.eq("account", accountDataModel.getUuid());
            where.and();
            where.eq("name", signalProtocolAddress.getName());
            where.and();
            where.eq("device_id", signalProtocolAddress.getDeviceId());
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the distinct address names of all sessions stored for an account
     * @param accountDataModel
     * @return
     */
    public List<String> getKnownSignalAddresses(XMPPAccountDataModel accountDataModel) {
        // Returns an empty list, not null, when the query fails. Failure and "no sessions" look
        // the same to callers.
        List<String> localAddress = new ArrayList<>();
        QueryBuilder<SessionsDataModel, Integer> queryBuilder = sessionsDataModelDao.queryBuilder();
        queryBuilder.distinct();
        // Only the name column is selected, so the other fields of the returned models stay unset.
        // The loop reads nothing but the name.
        queryBuilder.selectColumns(new String[]{"name"});

        try {
            queryBuilder.where().eq("account", accountDataModel.getUuid());
            PreparedQuery<SessionsDataModel> sessionsPreparedQuery = queryBuilder.prepare();
            List<SessionsDataModel> sessionsDataModelList = sessionsDataModelDao.query(sessionsPreparedQuery);

            for(SessionsDataModel sessionsDataModel : sessionsDataModelList) {
                localAddress.add(sessionsDataModel.getName());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return localAddress;
    }

    /**
     * Get the device ids of all sessions stored for an account and address name
     * @param accountDataModel
     * @param signalProtocolAddress
     * @return
     */
    public List<Integer> getSubDeviceSessions(XMPPAccountDataModel accountDataModel, SignalProtocolAddress signalProtocolAddress) {
        // Returns an empty list, not null, when the query fails.
        List<Integer> deviceSessions = new ArrayList<>();
        QueryBuilder<SessionsDataModel, Integer> queryBuilder = sessionsDataModelDao.queryBuilder();
        // Only device_id is selected, so the loop reads nothing but the device id.
        queryBuilder.selectColumns(new String[]{"device_id"});

        try {
            Where<SessionsDataModel, Integer> where = queryBuilder.where();
            where.eq("account", accountDataModel.getUuid());
            where.and();
            where.eq("name", signalProtocolAddress.getName());
            PreparedQuery<SessionsDataModel> sessionsPreparedQuery = queryBuilder.prepare();
            List<SessionsDataModel> sessionsDataModelList = sessionsDataModelDao.query(sessionsPreparedQuery);

            for(SessionsDataModel sessionsDataModel : sessionsDataModelList) {
                deviceSessions.add(sessionsDataModel.getDevice_id());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return deviceSessions;
    }

    /**
     * load a SessionRecord by SignalProtocolAddress if it exists, null otherwise
     * @param accountDataModel
     * @param signalProtocolAddress
     * @return
     */
    public SessionRecord loadSession(XMPPAccountDataModel accountDataModel, SignalProtocolAddress signalProtocolAddress) {
        SessionRecord s = null;
        SessionsDataModel sessionsDataModel = getDataModelForSession(accountDataModel, signalProtocolAddress);

        // No matching row gives null.
        if(sessionsDataModel != null) {
            try {
                // The stored form is Base64 text. A corrupt record yields null here after
                // printing, whereas loadPreKey throws AssertionError in the same case.
                s = new SessionRecord(Base64.decode(sessionsDataModel.getKey(), Base64.DEFAULT));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return s;
    }

    /**
     * Update a SessionDataModel
     * @param sessionsDataModel
     * @return
     */
    public int update(SessionsDataModel sessionsDataModel) {
        try {
            return sessionsDataModelDao.update(sessionsDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

}
