/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding, and converts between ciphertext
 * bytes and Base64 text. The string methods convert to UTF-8 bytes and delegate to the byte
 * methods, which both pass through one private helper that builds the key spec, an IV taken from
 * IV_STRING and a new Cipher on every call. On Android O and newer java.util.Base64 is used; older
 * versions fall back to android.util.Base64 with NO_WRAP, so the text has no line breaks. Keys are
 * the UTF-8 bytes of the key string, so their byte length must be a valid AES key size.
 */
package com.prinolor.android.teamie.utils;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCipher {
    /**
     * Key strings and the IV string both become bytes through this charset, so a key's size counts
     * UTF-8 bytes: 16 ASCII characters give 16 bytes for AES-128, but a non-ASCII character takes
     * two or more bytes.
     */
    private static final String charset = "UTF-8";
    /**
     * CBC needs a 16-byte IV, and these 16 ASCII characters encode to exactly 16 UTF-8 bytes.
     */
    public static final String IV_STRING = "IV_PLACEHOLDER16";

    public static String aesDecryptString(String encryptedBase64String) throws
            NoSuchPaddingException, InvalidKeyException, UnsupportedEncodingException,
            IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException {
        return aesDecryptString(encryptedBase64String, IV_STRING);
    }

    public static String aesEncryptString(String plainString, String aesKey) throws
            UnsupportedEncodingException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, NoSuchAlgorithmException,
            IllegalBlockSizeException, BadPaddingException, InvalidKeyException {
        // A null plainString or aesKey throws NullPointerException here, before any cipher work.
        byte[] aesEncryptedBytes = aesEncryptBytes(plainString.getBytes(charset), aesKey.getBytes(charset));

        String aesEncryptedBase64String;
        // java.util.Base64 exists only from API 26 (Android O); both branches give standard padded
        // Base64 on a single line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            aesEncryptedBase64String = Base64.getEncoder().encodeToString(aesEncryptedBytes);
        } else {
            aesEncryptedBase64String = android.util.Base64.encodeToString(aesEncryptedBytes, android.util.Base64.NO_WRAP);
        }
        return aesEncryptedBase64String;
    }

    public static String aesDecryptString(String encryptedBase64String, String aesKeyString) throws
            UnsupportedEncodingException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, NoSuchAlgorithmException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

        byte[] aesDecryptedContentBytes;
        // Decoding mirrors the encoding branches; the java.util basic decoder throws
        // IllegalArgumentException on line breaks or any character outside the Base64 alphabet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            byte[] encryptedBytes = Base64.getDecoder().decode(encryptedBase64String);
            aesDecryptedContentBytes = aesDecryptBytes(encryptedBytes, aesKeyString.getBytes(charset));
        } else {
            byte[] encryptedBytes = android.util.Base64.decode(encryptedBase64String, android.util.Base64.NO_WRAP);
            aesDecryptedContentBytes = aesDecryptBytes(encryptedBytes, aesKeyString.getBytes(charset));
        }

        // A wrong key or damaged ciphertext usually fails earlier, with BadPaddingException from
        // doFinal, rather than reaching this conversion.
        String aesDecryptedContentString = new String(aesDecryptedContentBytes, charset);

        return aesDecryptedContentString;
    }

    /**
     * Both byte methods share cipherOperation and differ only in the mode flag passed to it.
     */
    public static byte[] aesEncryptBytes(byte[] contentBytes, byte[] keyBytes) throws
            NoSuchPaddingException, InvalidKeyException, UnsupportedEncodingException,
            IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException {
        return cipherOperation(contentBytes, keyBytes, Cipher.ENCRYPT_MODE);
    }

    public static byte[] aesDecryptBytes(byte[] encryptedContentBytes, byte[] keyBytes) throws
            NoSuchPaddingException, InvalidKeyException, UnsupportedEncodingException,
            IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException {
        return cipherOperation(encryptedContentBytes, keyBytes, Cipher.DECRYPT_MODE);
    }

    private static byte[] cipherOperation(byte[] contentBytes, byte[] keyBytes, int mode) throws
            UnsupportedEncodingException, NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException {
        // The key length is not checked here; a key that is not 16, 24 or 32 bytes is rejected by
        // cipher.init with InvalidKeyException.
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        byte[] initParam = IV_STRING.getBytes(charset);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(initParam);

        // A new Cipher is created on every call, so no cipher state carries over between calls;
        // PKCS5Padding rounds plaintext up to a multiple of 16 bytes, so 5 bytes encrypt to 16 and
        // exactly 16 bytes encrypt to 32.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, keySpec, ivParameterSpec);
        // When decrypting, input whose length is not a multiple of 16 fails with
        // IllegalBlockSizeException, and padding that is invalid after decryption fails with
        // BadPaddingException.
        return cipher.doFinal(contentBytes);
    }
}
