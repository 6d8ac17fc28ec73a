/*
 * Wraps RSA with ECB mode and PKCS#1 v1.5 padding. encrypt takes raw bytes and a public key and
 * returns Base64 text. decrypt reverses this with the private key and returns null for null input.
 * Because of PKCS#1 v1.5, the plaintext can be at most the key size in bytes minus 11: for
 * example, 256 − 11 = 245 bytes with a 2048-bit key. Larger input makes doFinal throw
 * IllegalBlockSizeException.
 */
package com.welsafen.magis.security;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaCipher {

    private static final String RSA_ECB_PKCS1_PADDING = "RSA/ECB/PKCS1Padding";

    @SuppressLint("TrulyRandom")
    public static String encrypt(PublicKey key, byte[] plain)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException,
            BadPaddingException, NoSuchProviderException,
            InvalidKeySpecException {

        Cipher cipher = Cipher.getInstance(RSA_ECB_PKCS1_PADDING);

        cipher.init(Cipher.ENCRYPT_MODE, key);

        byte[] cipherText = cipher.doFinal(plain);

        // Base64.DEFAULT wraps the output with line breaks, and decrypt decodes with the same
        // flag.
        return Base64.encodeToString(cipherText, Base64.DEFAULT);
    }

    public static byte[] decrypt(PrivateKey key, String encryptedPassword)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException,
            BadPaddingException, NoSuchProviderException {

        // Null gives null rather than an exception, so callers must handle a null result.
        if(encryptedPassword == null) return null;

        byte[] bytes = Base64.decode(encryptedPassword, Base64.DEFAULT);


        Cipher cipher = Cipher.getInstance(RSA_ECB_PKCS1_PADDING);

        cipher.init(Cipher.DECRYPT_MODE, key);


        return cipher.doFinal(bytes);

    }
}
