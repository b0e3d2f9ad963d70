/*
 * Public entry point for string encryption: it holds one AES key, protects it at rest with the RSA
 * key pair, and hands strings to AesCipher. On first use it generates a 32-character key, stores
 * it RSA-encrypted in SecurePreferences and uses it directly; on later runs it decrypts the stored
 * value. Each method returns empty or null input unchanged.
 */
package com.sb.sdk.security;

import android.text.TextUtils;

public class SecureManager {
    private String key;
    private static SecureManager instance;
    private AesCipher aes;
    private CryptoUtilities utilities;
    private RsaCipher rsa;
    private SecurePreferences preferences;

    private SecureManager(){
        key = new String();
        utilities = CryptoUtilities.getInstance();
        preferences = SecurePreferences.getInstance();
        rsa = RsaCipher.getInstance();
        // The AES key is persisted encrypted with the RSA key pair
        if (!preferences.getKey().isEmpty()) {
            // The stored text is Base64 from RsaCipher.encrypt; if RSA decryption fails the key
            // becomes an empty string.
            key = rsa.decrypt(preferences.getKey().getBytes());
        } else {
            String secret = utilities.generateRandomKey(32);
            preferences.setKey(rsa.encrypt(secret.getBytes()));
            key = secret;
        }
        // AesCipher keeps only the first key it is given, so this key fixes the shared AES
        // instance.
        aes = AesCipher.getInstance(key);
    }

    public static SecureManager getInstance() {
        if(instance == null) {
            instance = new SecureManager();
        }
        return instance;
    }

    public String decrypt(String cipher){
        if (TextUtils.isEmpty(cipher)) {
            return cipher;
        }
        return aes.decrypt(cipher);
    }

    public String decryptWithKey(String cipher, String key){
        if (TextUtils.isEmpty(cipher)) {
            return cipher;
        }
        return aes.decryptWithKey(cipher, key);
    }

    public String encrypt(String plain){
        if (TextUtils.isEmpty(plain)) {
            return plain;
        }
        return aes.encrypt(plain);
    }

    public String getKey(){
        return key;
    }
}
