/*
 * Static helpers for AES and RSA encryption that build keys and ciphers, read and write RSA keys,
 * and run data through a cipher in fixed-size chunks. Callers first get a Cipher from
 * createCipherAES256 or createCipherRSA in the wanted CipherMode, then pass it with the data to
 * crypt or cryptRsa, which call doFinal once per chunk. RSA keys can be read from encoded key
 * streams, or written and read back as a modulus and exponent pair through object streams. For
 * that pair, saveRsaKey and loadRsaKey must agree on the order. Failures are wrapped in
 * KeyIoException or CipherCreateException where a method declares them.
 */
package com.midavel.tools.crypto;

import com.midavel.tools.Asserts;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

public class CryptoUtils {

    /**
     * Builds the key directly from the password bytes in the platform default charset. The bytes
     * are copied into a 32-byte array, zero-filled when shorter and cut off when longer: abc gives
     * 3 password bytes followed by 29 zeros, and two passwords that share their first 32 bytes
     * give the same key.
     */
    public static SecretKeySpec createSecretKeySpecAES256(final String password) {

        Asserts.assertNotNull(password, "password");

        final byte[] storageCryptPassword =
                Arrays.copyOf(password.getBytes(), 32);
        return new SecretKeySpec(storageCryptPassword, 0, 32, "AES");
    }

    /**
     * Any mode other than ENCRYPT initializes the cipher for decryption. Unlike createCipherRSA,
     * provider and key errors propagate as their own checked exceptions.
     */
    public static Cipher createCipherAES256(final CipherMode cipherMode,
                                            final SecretKeySpec secretKeySpec)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {

        Asserts.assertNotNull(cipherMode, "cipherMode");
        Asserts.assertNotNull(secretKeySpec, "secretKeySpec");

        final Cipher cipher =
                javax.crypto.Cipher.getInstance("AES/ECB/ZeroBytePadding");
        cipher.init( cipherMode == CipherMode.ENCRYPT
                     ? javax.crypto.Cipher.ENCRYPT_MODE
                     : javax.crypto.Cipher.DECRYPT_MODE,
                     secretKeySpec );

        return cipher;
    }

    public static Cipher createCipherRSA(final CipherMode cipherMode,
                                         final Key cryptKey)
            throws CipherCreateException {
        // Set by exactly one catch branch; the throw after the try is reached only when
        // getInstance or init failed, since success returns from inside the try.
        final Exception exception;
        try {
            final Cipher cipher =
                    javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init( cipherMode == CipherMode.ENCRYPT
                         ? javax.crypto.Cipher.ENCRYPT_MODE
                         : javax.crypto.Cipher.DECRYPT_MODE,
                         cryptKey );
            return cipher;
        } catch (InvalidKeyException e) {
            exception = e;
        } catch (NoSuchAlgorithmException e) {
            exception = e;
        } catch (NoSuchPaddingException e) {
            exception = e;
        }

        throw new CipherCreateException("failed to create RSA cipher", exception);
    }

    /**
     * Reads the whole stream and decodes it as an X.509 SubjectPublicKeyInfo encoding; any error,
     * from reading to key generation, is wrapped in KeyIoException.
     */
    public static PublicKey loadRsaPublicKey(final InputStream inputStream)
            throws KeyIoException {

        try {
            final X509EncodedKeySpec keySpec =
                    new X509EncodedKeySpec(IOUtils.toByteArray(inputStream));
            final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            e.printStackTrace();
            throw new KeyIoException("failed to load an RSA key", e);
        }
    }

    /**
     * Same as loadRsaPublicKey, but the stream must hold a PKCS#8 private key encoding.
     */
    public static PrivateKey loadRsaPrivateKey(final InputStream inputStream)
            throws KeyIoException {

        try {
            final PKCS8EncodedKeySpec keySpec =
                    new PKCS8EncodedKeySpec(IOUtils.toByteArray(inputStream));
            final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePrivate(keySpec);
        } catch (Exception e) {
            e.printStackTrace();
            throw new KeyIoException("failed to load an RSA key", e);
        }
    }

    /**
     * Reads back what saveRsaKey wrote, modulus first and then exponent, and builds keySpecClass
     * through its public two-BigInteger constructor. The caller must pass RSAPublicKeySpec or
     * RSAPrivateKeySpec to match the kind of key that was saved, because nothing in the stream
     * records which kind it was.
     */
    public static <T> T loadRsaKey(final ObjectInputStream inputStream,
                                   final Class<T> keySpecClass)
            throws KeyIoException {

        Asserts.assertNotNull(inputStream, "inputStream");
        Asserts.assertNotNull(keySpecClass, "keySpecClass");

        Exception exception = null;
        KeySpec keySpec = null;
        try {
            final BigInteger modulus = (BigInteger) inputStream.readObject();
            final BigInteger exponent = (BigInteger) inputStream.readObject();
            // A class without such a constructor fails here with NoSuchMethodException, which is
            // wrapped like the read errors. A class that has one but is not a KeySpec fails
            // instead with an unwrapped ClassCastException on the next cast.
            final Constructor<?> constructor =
                    keySpecClass.getConstructor(BigInteger.class, BigInteger.class);
            keySpec = (KeySpec) constructor
                    .newInstance(modulus, exponent );
        } catch (FileNotFoundException e) {
            exception = e;
        } catch (IOException e) {
            exception = e;
        } catch (ClassNotFoundException e) {
            exception = e;
        } catch (NoSuchMethodException e) {
            exception = e;
        } catch (InstantiationException e) {
            exception = e;
        } catch (IllegalAccessException e) {
            exception = e;
        } catch (InvocationTargetException e) {
            exception = e;
        }

        if ( exception != null )
        {
            throw new KeyIoException("failed to save RSA key", exception);
        }

        // keySpec is non-null here, since every path that leaves it null sets exception and throws
        // above.
        return keySpecClass.cast(keySpec);
    }

    /**
     * Writes the modulus and then the exponent as two serialized BigInteger objects, the order
     * loadRsaKey reads them in. For a private key only the private exponent is stored, with no
     * other key parts.
     */
    public static void saveRsaKey(final ObjectOutputStream outputStream,
                                  final KeySpec keySpec)
            throws KeyIoException {

        Asserts.assertNotNull(outputStream, "outputStream");
        Asserts.assertNotNull(keySpec, "keySpec");

        IOException exception = null;
        try {
            final BigInteger modulus;
            final BigInteger exponent;

            if ( keySpec instanceof RSAPublicKeySpec )
            {
                modulus = ((RSAPublicKeySpec) keySpec).getModulus();
                exponent = ((RSAPublicKeySpec) keySpec).getPublicExponent();
            } else
            if ( keySpec instanceof RSAPrivateKeySpec )
            {
                modulus = ((RSAPrivateKeySpec) keySpec).getModulus();
                exponent = ((RSAPrivateKeySpec) keySpec).getPrivateExponent();
            } else
            {
                // Thrown inside the try but not caught there, since only IOException is; it
                // reaches the caller unwrapped.
                throw new IllegalArgumentException("keySpec");
            }

            outputStream.writeObject(modulus);
            outputStream.writeObject(exponent);
        } catch (IOException e) {
            exception = e;
        }

        if ( exception != null )
        {
            throw new KeyIoException("failed to save RSA key", exception);
        }
    }

    /**
     * Uses the cipher's own block size as the chunk length, so with AES each doFinal call gets 16
     * bytes.
     */
    public static byte[] crypt(final Cipher cipher,
                               final byte[] data)
            throws BadPaddingException, ShortBufferException, IllegalBlockSizeException {

        return crypt( cipher, cipher.getBlockSize(), data );
    }

    /**
     * Uses a fixed 117-byte input chunk, so data longer than one chunk becomes several independent
     * RSA blocks whose outputs are concatenated.
     */
    public static byte[] cryptRsa(final Cipher cipher,
                                  final byte[] data)
            throws BadPaddingException, ShortBufferException, IllegalBlockSizeException {

        return crypt( cipher, 117, data );
    }

    /**
     * Each doFinal call handles one chunk, so input of any length is processed chunk by chunk. The
     * output buffer reserves getOutputSize(inputBlockSize) bytes per chunk and is then trimmed to
     * the bytes actually written. Example with inputBlockSize 117 and 300 bytes of data:
     * lastBlockLength is 66, blockCount is 2 + 1 = 3, and the chunks are 117, 117 and 66 bytes.
     * With empty data, blockCount is 0, the cipher is never called and an empty array is returned.
     */
    private static byte[] crypt(final Cipher cipher,
                               final int inputBlockSize,
                               final byte[] data)
            throws BadPaddingException, ShortBufferException, IllegalBlockSizeException {

        Asserts.assertArgumentNotNull(cipher, "cipher");
        Asserts.assertArgumentNotNull(data, "data");

        final int outputBlockSize =
                cipher.getOutputSize(inputBlockSize);

        final int lastBlockLength =
                data.length % inputBlockSize;

        final int blockCount =
                data.length/inputBlockSize + (lastBlockLength > 0 ? 1 : 0);

        final byte[] cryptData =
                new byte[blockCount * outputBlockSize];

        int outputSize = 0;

        // each block is processed separately, the last one may be shorter
        for ( int i=0; i<blockCount; i++ )
        {
            // doFinal returns the cipher to its initialized state after each call, so every chunk
            // is processed independently. Its return value advances the write offset, which keeps
            // the output packed even when a chunk yields fewer than outputBlockSize bytes, as
            // decryption can.
            outputSize += cipher.doFinal(
                    data,
                    i*inputBlockSize,
                    i==blockCount-1 && lastBlockLength>0
                    ? lastBlockLength
                    : inputBlockSize,
                    cryptData,
                    outputSize );
        }

        return Arrays.copyOf(cryptData, outputSize);
    }

    /**
     * The factory methods select encryption only for ENCRYPT; DECRYPT selects decryption.
     */
    public static enum CipherMode
    {
        ENCRYPT,
        DECRYPT,
        ;
    }

    /**
     * Wraps read, write and decoding failures of the key methods, keeping the cause.
     */
    public static class KeyIoException extends Exception {
        public KeyIoException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }

    /**
     * Wraps provider, padding and key errors from createCipherRSA, keeping the cause.
     */
    public static class CipherCreateException extends Exception {
        public CipherCreateException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }
}
