package com.sb.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.sb.sdk.aeroprobe.ProbeManager;
import com.sb.sdk.contactmanager.ContactManager;
import com.sb.sdk.contactmanager.ContactObserver;
import com.sb.sdk.contactmanager.SoftPhoneContactModel;
import com.sb.sdk.dbmanager.DatabaseObjectInitiator;
import com.sb.sdk.dbmanager.ProfileDAOManager;
import com.sb.sdk.dbmanager.RecentDAOManager;
import com.sb.sdk.ringer.CallAudioManager;
import com.sb.sdk.security.SecureManager;
import com.sb.sdk.util.PreferenceStore;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The SDK's entry point. init binds it to the application context and opens the database, whose
 * DAO managers (DatabaseObjectInitiator) every part of the app reaches from here. The SDK settings,
 * contacts, call audio, the string cipher, the probes and the licence check hang off it too. The
 * accessors are static; the app also calls them through getInstance().
 */
public class ServiceRegistry {

    private static ServiceRegistry instance;
    private static Context context;
    private static final PreferenceStore preferenceStore = new PreferenceStore();
    private static DatabaseObjectInitiator database;
    private static ContactManager<SoftPhoneContactModel> contactManager;
    private static ContactObserver contactObserver;
    private static final LicenseManager licenseManager = new LicenseManager();
    private static ProbeManager probeManager;

    /** The app version handed to init, which the device probe reports. */
    public static String appVersion;

    /** The managers of the open database, as callers read them from the instance. */
    public ProfileDAOManager profileDAOManager;
    public RecentDAOManager recentDAOManager;

    public static synchronized ServiceRegistry getInstance() {
        if (instance == null) {
            instance = new ServiceRegistry();
        }
        return instance;
    }

    /**
     * This build keeps several account profiles side by side (the accounts screen lists them).
     */
    public boolean isMultiProfileEnabled() {
        return true;
    }

    /**
     * Binds the SDK to the application and opens the database. A later call rebinds the context
     * and keeps the open database.
     */
    public void init(Context context, String version) {
        ServiceRegistry.context = context.getApplicationContext();
        appVersion = version;
        openDatabase();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Opens the database on first use, after loading the SQLCipher libraries, and returns its
     * managers; later calls return the same ones.
     */
    public static synchronized DatabaseObjectInitiator openDatabase() {
        if (database == null) {
            SQLiteDatabase.loadLibs(context);
            database = new DatabaseObjectInitiator(context);
            getInstance().profileDAOManager = database.profileDAOManager;
            getInstance().recentDAOManager = database.recentDAOManager;
        }
        return database;
    }

    public static DatabaseObjectInitiator getDatabaseInitiator() {
        return openDatabase();
    }

    public static DatabaseObjectInitiator getDbManager() {
        return openDatabase();
    }

    public static DatabaseObjectInitiator getDatabase() {
        return openDatabase();
    }

    public static void initDatabase() {
        openDatabase();
    }

    public static void initialize() {
        openDatabase();
    }

    /**
     * The SDK settings: default account, contact sync state, ringing, call statistics and
     * missed-call records. Its accessors are static.
     */
    public static PreferenceStore getLocalStorage() {
        return preferenceStore;
    }

    public static PreferenceStore getPreferences() {
        return preferenceStore;
    }

    public static PreferenceStore getPreferenceStore() {
        return preferenceStore;
    }

    public static PreferenceStore getDefaultAccountStore() {
        return preferenceStore;
    }

    /** The device's contacts; made on first use. */
    public static synchronized ContactManager<SoftPhoneContactModel> getContactManager() {
        if (contactManager == null) {
            contactManager = new ContactManager<>(context);
        }
        return contactManager;
    }

    /**
     * Starts watching the device's contacts, once, so their changes relink messages, buddies,
     * favourites and recents.
     */
    public static synchronized void registerContactObserver() {
        if (contactObserver == null) {
            contactObserver = new ContactObserver(new Handler(Looper.getMainLooper()));
            context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactObserver);
        }
    }

    public static CallAudioManager getAudioManager() {
        return CallAudioManager.getInstance(context);
    }

    /** Encrypts and decrypts the stored preference values. */
    public static SecureManager getEncryptDecryptUtil() {
        return SecureManager.getInstance();
    }

    public static LicenseManager getLicenseManager() {
        return licenseManager;
    }

    /** The call and device probes' manager; made on first use, which schedules its jobs. */
    public static synchronized ProbeManager getProbeManager() {
        if (probeManager == null) {
            probeManager = new ProbeManager(context);
        }
        return probeManager;
    }
}
