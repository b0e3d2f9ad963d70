/*
 * Keeps an RSA key pair in the Android keystore under an alias tied to the app name, and encrypts
 * and decrypts short byte arrays with it as Base64 text. The constructor reads the stored alias
 * from SecurePreferences and replaces the default alias with the app name on first run. It deletes
 * an existing pair whose alias no longer matches the app name, then generates a pair when none
 * exists. Keys are loaded by currentAlias on each use: encrypt uses the certificate's public key,
 * decrypt the private key. Errors are logged and give an empty string rather than an exception.
 */
package com.sb.sdk.security;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.StringResources;
import com.sb.sdk.util.AppUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

class RsaCipher {
    private static RsaCipher instance;
    private KeyStore keyStore;
    private KeyPairGenerator keyPairGenerator;
    private PublicKey publicKey;
    private PrivateKey privateKey;
    private String alias;
    private Context context;
    private AlgorithmParameterSpec keySpec;
    private static SecurePreferences preferences;
    private final String appName;
    private final String providerName;
    private final String tag;
    private final String transformation;
    private final String defaultAlias;
    /**
     * Alias used for every keystore lookup and for key generation, so it must be settled before
     * createKeySpec runs.
     */
    private String currentAlias;

    private RsaCipher(){
        providerName = "AndroidKeyStore";
        tag = "SecureUnitRSA";
        defaultAlias = "QuillbyCrew";
        transformation = "RSA/NONE/PKCS1Padding";
        appName = ServiceRegistry.getContext().getString(StringResources.app_name);
        alias = new String();
        currentAlias = new String();
        preferences = SecurePreferences.getInstance();
        context = ServiceRegistry.getContext();
        try {
            // An empty app name skips all keystore setup; the catch below only logs it.
            if (TextUtils.isEmpty(appName)) throw new Exception();
            // The stored alias equals the default only when none has been saved, since getAlias
            // falls back to that default; it is then replaced by the app name.
            if (defaultAlias.equals(getStoredAlias())) {
                saveAlias(appName);
                AppUtils.logInfo(tag, " Setting RSA Keystore for first time.");
            }
            currentAlias = getStoredAlias();
            alias = currentAlias;
            // Replace the key pair when the stored alias no longer matches the app name
            if (!currentAlias.equals(appName) && hasKeyPair()) {
                // Must run before saveAlias, because deleteKeyPair removes the entry named by the
                // stored alias, which here is still the old one.
                deleteKeyPair();
                saveAlias(appName);
                alias = appName;
            } else AppUtils.logInfo(tag, " RSA Keystore Exists.");
            // From here on lookups use the app name, or the stored alias when it was kept.
            currentAlias = alias;
            // Generates a pair on first run or right after the old pair was deleted.
            if (!hasKeyPair()) {
                createKeySpec();
                generateKeyPair();
            }
            AppUtils.logInfo(tag, " RSA KeyPair Existence Status " + hasKeyPair());
        } catch (Exception exception){
            AppUtils.logInfo(tag, " RSA Keystore ALIAS Value can't be Empty");
        }
    }

    private void saveAlias(String alias){
        preferences.setAlias(alias);
    }

    private void generateKeyPair(){
        try {
            keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, providerName);
            keyPairGenerator.initialize(keySpec);
            // The pair is stored in the keystore under the alias in keySpec; the returned KeyPair
            // is not kept, so later calls load it back by alias.
            keyPairGenerator.generateKeyPair();
            AppUtils.logInfo(tag, " Generating RSA KeyPair DONE.");
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchProviderException exception){
            AppUtils.logInfo(tag, " Generating RSA KeyPair Exception = " + exception.toString());
        }
    }

    private String getStoredAlias(){
        return preferences.getAlias();
    }

    public static RsaCipher getInstance(){
        if (instance == null) {
            instance = new RsaCipher();
        }
        return instance;
    }

    private PrivateKey loadPrivateKey(){
        try{
            keyStore = KeyStore.getInstance(providerName);
            // The Android keystore is opened with load(null); it has no file or password.
            keyStore.load(null);
            // Gives null when there is no entry for currentAlias.
            return (PrivateKey) keyStore.getKey(currentAlias, null);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException | UnrecoverableKeyException exception){
            AppUtils.logInfo(tag, " RSA PrivateKey Exception = " + exception.toString());
            return null;
        }
    }

    private PublicKey loadPublicKey(){
        try{
            keyStore = KeyStore.getInstance(providerName);
            keyStore.load(null);
            java.security.cert.Certificate certificate = keyStore.getCertificate(currentAlias);
            return certificate == null ? null : certificate.getPublicKey();
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException exception){
            AppUtils.logInfo(tag, " RSA PublicKey Exception = " + exception.toString());
            return null;
        }
    }

    private void createKeySpec(){
        Calendar start = new GregorianCalendar();
        Calendar end = new GregorianCalendar();
        // Ten-year certificate validity, used only on the pre-M path.
        end.add(Calendar.YEAR, 10);
        // Below API 23 the older KeyPairGeneratorSpec is used; from 23 on, the private key is
        // limited to decryption with PKCS1 padding and is 2048 bits.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            keySpec = new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(currentAlias)
                    .setSubject(new X500Principal("CN=" + currentAlias))
                    .setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()))
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build();
        } else {
            keySpec = new KeyGenParameterSpec.Builder(currentAlias, KeyProperties.PURPOSE_DECRYPT)
                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setKeySize(2048)
                    .build();
        }
        AppUtils.logInfo(tag, " Initialising RSA specifications DONE.");
    }

    /**
     * Also caches the loaded keys in privateKey and publicKey; true only when the private key and
     * a certificate with a public key both exist, and any exception counts as false.
     */
    private boolean hasKeyPair(){
        boolean status = false;
        try {
            keyStore = KeyStore.getInstance(providerName);
            keyStore.load(null);
            privateKey = (PrivateKey) keyStore.getKey(currentAlias, null);
            if (privateKey != null && keyStore.getCertificate(currentAlias) != null) {
                publicKey = keyStore.getCertificate(currentAlias).getPublicKey();
                if (publicKey != null) status = true;
            }
        } catch (Exception exception) {
            AppUtils.logInfo(tag, " RSA KeyPair Existence Exception = " + exception.toString());
        }
        return status;
    }

    private void deleteKeyPair(){
        if (hasKeyPair()) {
            try {
                keyStore = KeyStore.getInstance(providerName);
                keyStore.load(null);
                // Deletes by the stored alias, not by currentAlias.
                keyStore.deleteEntry(getStoredAlias());
                AppUtils.logInfo(tag, " Destroying RSA KeyPair DONE.");
            } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException exception){
                AppUtils.logInfo(tag, " Destroying RSA KeyPair Exception = " + exception.toString());
            }
        }
    }

    /**
     * With a 2048-bit key, PKCS1 padding allows at most 245 bytes of input (256 minus 11); a
     * 32-byte AES key fits.
     */
    public String encrypt(byte[] plain){
        String cipher = new String();
        try {
            Cipher rsa = Cipher.getInstance(transformation);
            // A missing public key makes init throw, which is caught, so the result is an empty
            // string.
            rsa.init(Cipher.ENCRYPT_MODE, loadPublicKey());
            // Base64.DEFAULT inserts line breaks, which Base64.decode in decrypt accepts.
            cipher = Base64.encodeToString(rsa.doFinal(plain), Base64.DEFAULT);
            AppUtils.logInfo(tag, " RSA Encryption Done.");
        } catch (InvalidKeyException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | NoSuchPaddingException exception){
            AppUtils.logInfo(tag, " Encryption Exception = " + exception.toString());
        }
        return cipher;
    }

    public String decrypt(byte[] cipher){
        String plain = new String();
        try {
            // Input is the bytes of the Base64 text produced by encrypt, decoded here before RSA.
            byte[] buffer = Base64.decode(cipher, Base64.DEFAULT);
            Cipher rsa = Cipher.getInstance(transformation);
            rsa.init(Cipher.DECRYPT_MODE, loadPrivateKey());
            byte[] bytes = rsa.doFinal(buffer);
            // Uses the platform default charset, as does the getBytes call SecureManager makes
            // before encrypting.
            plain = new String(bytes);
            AppUtils.logInfo(tag, " RSA Decryption Done.");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException exception){
            AppUtils.logInfo(tag, " Decryption Exception = " + exception.toString());
        }
        return plain;
    }

}
