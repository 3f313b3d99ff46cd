/*
 * Checks the AES helpers in CryptoUtils on the path where a key is built from a password, a cipher
 * is made for one direction, and crypt runs the data through it. The tests depend on a platform
 * cipher, so they run under Robolectric. They cover the length of the output and a round trip, how
 * the password becomes a 32-byte key, and what happens when the key is wrong.
 */
package com.midavel.tools.crypto;

import com.midavel.tools.crypto.CryptoUtils.CipherMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/**
 * The AES path AccountStorage keeps accounts.dat with: "AES/ECB/ZeroBytePadding" is a platform
 * (BouncyCastle) cipher, so this runs in the Android sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {

    private static final String PASSWORD = "inglot-account-storage";

    @Test
    public void aesRoundTripsBlockByBlock() throws Exception {
        // Two full 16-byte blocks and a short last one, as a serialized account list is.
        byte[] plain = "[{\"login\":\"anna\",\"password\":\"secret-1\"}]".getBytes(StandardCharsets.UTF_8);
        SecretKeySpec key = CryptoUtils.createSecretKeySpecAES256(PASSWORD);

        // The same key spec builds both ciphers; CipherMode chooses the direction.
        byte[] encrypted = CryptoUtils.crypt(CryptoUtils.createCipherAES256(CipherMode.ENCRYPT, key), plain);
        // Each input block is finished on its own: a full one gets a whole zero block after it,
        // the short last one is zero-filled; decryption strips the zeros chunk by chunk.
        assertEquals(2 * 32 + 16, encrypted.length);
        // ISO-8859-1 maps every byte to one character, so the search can be made on the raw
        // ciphertext.
        assertFalse(new String(encrypted, StandardCharsets.ISO_8859_1).contains("secret-1"));

        byte[] decrypted = CryptoUtils.crypt(CryptoUtils.createCipherAES256(CipherMode.DECRYPT, key), encrypted);
        assertArrayEquals(plain, decrypted);
    }

    @Test
    public void keyIsThePasswordCutOrZeroFilledTo32Bytes() throws Exception {
        byte[] plain = "{\"accounts\":[\"boris\",\"vera\"]}".getBytes(StandardCharsets.UTF_8);
        // Exactly 32 characters, so this key uses the password bytes with nothing cut off or
        // added.
        String longPassword = "0123456789abcdef0123456789abcdef";
        byte[] encrypted = CryptoUtils.crypt(
                CryptoUtils.createCipherAES256(CipherMode.ENCRYPT, CryptoUtils.createSecretKeySpecAES256(longPassword)), plain);

        // Bytes past the 32nd are not part of the key.
        assertArrayEquals(plain, CryptoUtils.crypt(CryptoUtils.createCipherAES256(CipherMode.DECRYPT,
                CryptoUtils.createSecretKeySpecAES256(longPassword + "-ignored")), encrypted));

        // A short password is zero-filled: its key is the same as the password with explicit zeros.
        assertArrayEquals(CryptoUtils.createSecretKeySpecAES256(PASSWORD + "\0\0").getEncoded(),
                CryptoUtils.createSecretKeySpecAES256(PASSWORD).getEncoded());

        // ECB with zero padding has no integrity check: a wrong key does not throw, it yields
        // other bytes (which AccountStorage then fails to parse).
        byte[] wrong = CryptoUtils.crypt(CryptoUtils.createCipherAES256(CipherMode.DECRYPT,
                CryptoUtils.createSecretKeySpecAES256(PASSWORD)), encrypted);
        // Decrypting with another key returns bytes without an error; the test only checks that
        // they differ from the plain text.
        assertNotEquals(new String(plain, StandardCharsets.ISO_8859_1), new String(wrong, StandardCharsets.ISO_8859_1));
    }
}
