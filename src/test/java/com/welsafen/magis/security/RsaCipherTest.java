/*
 * Checks RSA encryption round trips through RsaCipher with a freshly generated key pair, that
 * decrypting null gives null, and that decrypting under another pair's private key throws a
 * security exception.
 */
package com.welsafen.magis.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RsaCipherTest {

    private static KeyPair newPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 2048-bit pair; each call generates new keys, so no two pairs in a test match.
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    @Test
    public void decryptsWhatThePublicKeyEncrypted() throws Exception {
        KeyPair pair = newPair();
        byte[] plain = "my secret password".getBytes(StandardCharsets.UTF_8);
        // encrypt gives a string, which decrypt takes back to the original bytes.
        String encrypted = RsaCipher.encrypt(pair.getPublic(), plain);
        assertArrayEquals(plain, RsaCipher.decrypt(pair.getPrivate(), encrypted));
        assertNull(RsaCipher.decrypt(pair.getPrivate(), null));
    }

    /** A ciphertext from another key fails as bad padding, or as too large for this modulus. */
    @Test(expected = GeneralSecurityException.class)
    public void wrongPrivateKeyFails() throws Exception {
        // Encrypts and decrypts with keys from two separate pairs.
        String encrypted = RsaCipher.encrypt(newPair().getPublic(), new byte[]{1, 2, 3});
        RsaCipher.decrypt(newPair().getPrivate(), encrypted);
    }
}
