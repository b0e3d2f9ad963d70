/*
 * Persists the RSA key alias and the encrypted AES key in a private SharedPreferences file named
 * after the app. Entry names are MD5 hex digests of fixed labels rather than the labels
 * themselves. Getters fall back to a default alias or an empty key when nothing is stored, and
 * setters write synchronously with commit. One shared instance is created on the first getInstance
 * call.
 */
package com.sb.sdk.security;

import android.content.Context;
import android.content.SharedPreferences;

import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.StringResources;

class SecurePreferences {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private static String aliasName;
    private static String keyName;
    private static String appName;
    private static Context context;
    private static SecurePreferences instance;
    private final String defaultKey;
    private final String defaultAlias;

    private SecurePreferences() {
        defaultAlias = "QuillbyCrew";
        defaultKey = "";
        keyName = CryptoUtilities.getInstance().md5Hex("GDV_AES_KEY");
        aliasName = CryptoUtilities.getInstance().md5Hex("GDV_ALIAS");
        context = ServiceRegistry.getContext();
        appName = ServiceRegistry.getContext().getString(StringResources.app_name);
        preferences = context.getSharedPreferences(appName, Context.MODE_PRIVATE);
        // One editor is reused for every write; the apply right after creating it has no pending
        // changes to save.
        editor = preferences.edit();
        editor.apply();
    }

    public static SecurePreferences getInstance() {
        if (instance == null) {
            instance = new SecurePreferences();
        }
        return instance;
    }

    public String getAlias(){
        // RsaCipher compares the result with this same default to detect that no alias has been
        // saved yet.
        return preferences.getString(aliasName, defaultAlias);
    }

    public String getKey(){
        return preferences.getString(keyName, defaultKey);
    }

    public void setAlias(String alias){
        editor.putString(aliasName, alias);
        // commit blocks until the write finishes, so the value is stored before the caller
        // continues.
        editor.commit();
    }

    public void setKey(String key){
        editor.putString(keyName, key);
        editor.commit();
    }

}
