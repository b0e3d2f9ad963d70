/*
 * AES in CBC mode with PKCS5 padding over strings, using the UTF-8 bytes of a secret string as the
 * key. encrypt draws a fresh random 16-byte IV per call, prepends it to the ciphertext and
 * Base64-encodes the result. decrypt and decryptWithKey split the decoded bytes back into IV and
 * ciphertext; decryptWithKey uses a caller-supplied key instead of the stored one. Every failure
 * is logged and returned as null rather than thrown. One shared instance is kept, created on the
 * first getInstance call.
 */
package com.sb.sdk.security;

import android.util.Base64;

import com.sb.sdk.util.AppUtils;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class AesCipher {
    private final String tag;
    private final String transformation;
    private final String algorithm;
    private final String charset;
    private static AesCipher instance;
    /**
     * Its UTF-8 length must be 16, 24 or 32 bytes for AES, otherwise cipher.init throws and the
     * methods return null.
     */
    private String key;

    private AesCipher(String secret){
        tag = "SecureUnitAES";
        transformation = "AES/CBC/PKCS5Padding";
        algorithm = "AES";
        charset = "UTF-8";
        key = secret;
    }

    /**
     * Returns leftHand followed by rightHand; with 16 IV bytes and 32 ciphertext bytes the result
     * has 48 bytes, and index 20 reads rightHand[4].
     */
    private byte[] concat(byte[] leftHand, byte[] rightHand){
        byte[] result = new byte[leftHand.length + rightHand.length];
        for (int index = 0; index < result.length; index++){
            result[index] = index < leftHand.length ? leftHand[index] : rightHand[index-leftHand.length];
        }
        return result;
    }

    /**
     * Only the first call's secret is kept; later calls return the same instance and ignore the
     * secret they pass.
     */
    public static AesCipher getInstance(String secret) {
        if (instance == null) {
            instance = new AesCipher(secret);
        }
        return instance;
    }

    // Output is Base64 of the 16-byte IV followed by the ciphertext
    public String encrypt(String plain){
        try {
            byte[] iv = new byte[16];
            SecureRandom random = new SecureRandom();
            // A new IV per message means encrypting the same text twice gives different outputs.
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(transformation);
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(charset), algorithm);
            IvParameterSpec parameterSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, parameterSpec);
            // PKCS5 pads up to a multiple of 16, so 5 bytes of text become 16 bytes of ciphertext,
            // 32 bytes once the IV is prepended.
            byte[] cipherText = cipher.doFinal(plain.getBytes(charset));
            byte[] buffer = concat(iv, cipherText);
            AppUtils.logInfo(tag, " AES Encryption Done.");
            return Base64.encodeToString(buffer, Base64.NO_WRAP);
        } catch (Exception exception) {
            AppUtils.logInfo(tag, " Encryption Exception :: " + exception);
            return null;
        }
    }

    public String decrypt(String cipherText){
        try {
            byte[] buffer = Base64.decode(cipherText, Base64.NO_WRAP);
            byte[] iv = Arrays.copyOfRange(buffer, 0, 16);
            // Input shorter than 16 bytes makes this copy throw, which the catch turns into null.
            byte[] text = Arrays.copyOfRange(buffer, 16, buffer.length);
            Cipher cipher = Cipher.getInstance(transformation);
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(charset), algorithm);
            IvParameterSpec parameterSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, parameterSpec);
            AppUtils.logInfo(tag, " AES Decryption Done.");
            // A wrong key or altered data that breaks the padding throws here and ends in null.
            return new String(cipher.doFinal(text), charset);
        } catch (Exception exception) {
            AppUtils.logInfo(tag, " Decryption Exception :: " + exception);
            return null;
        }
    }

    /**
     * Same layout and steps as decrypt; only the key differs, and the stored key is left
     * unchanged.
     */
    public String decryptWithKey(String cipherText, String secret){
        try {
            byte[] buffer = Base64.decode(cipherText, Base64.NO_WRAP);
            byte[] iv = Arrays.copyOfRange(buffer, 0, 16);
            byte[] text = Arrays.copyOfRange(buffer, 16, buffer.length);
            Cipher cipher = Cipher.getInstance(transformation);
            SecretKeySpec keySpec = new SecretKeySpec(secret.getBytes(charset), algorithm);
            IvParameterSpec parameterSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, parameterSpec);
            AppUtils.logInfo(tag, " AES Marlow Key :: <hidden>");
            AppUtils.logInfo(tag, " AES Decryption Done.");
            return new String(cipher.doFinal(text), charset);
        } catch (Exception exception) {
            AppUtils.logInfo(tag, " Decryption Exception :: " + exception);
            return null;
        }
    }

}
