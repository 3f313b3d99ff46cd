/*
 * Sends formatted messages to the Android log at one of four levels. When both a BinaryLog and a
 * public key are set, it also appends an RSA-encrypted copy of each message to that binary log.
 * Failures that the encrypted path catches are printed and swallowed, so they never reach the
 * caller. The tag is fixed at construction and cannot be null.
 */
package com.midavel.tools.log;

import android.util.Log;

import com.midavel.tools.crypto.CryptoUtils;

import java.io.IOException;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Logger
{
    public enum Level
    {
        DEBUG,
        INFO,
        WARNING,
        ERROR,
    }

    // Used by the overloads that take no level.
    public static final Level DEFAULT_LEVEL = Level.DEBUG;

    private String logTag;
    private boolean loggingEnabled = true;
    private BinaryLog binaryLog = null;
    private PublicKey publicKey = null;

    public Logger()
    {
        // getClass() returns the runtime class, so a subclass built this way is tagged with the
        // subclass's simple name.
        init(getClass().getSimpleName());
    }

    public Logger(String logTag)
    {
        init(logTag);
    }

    private void init(String logTag)
    {
        if (logTag == null)
        {
            throw new IllegalArgumentException("logTag must not be null");
        }
        this.logTag = logTag;
    }

    public void setFileName(String fileName)
    {
    }

    public boolean getLoggingEnabled()
    {
        return loggingEnabled;
    }

    public void setLoggingEnabled(boolean loggingEnabled)
    {
        this.loggingEnabled = loggingEnabled;
    }

    public void enableLogging()
    {
        setLoggingEnabled(true);
    }

    public void disableLogging()
    {
        setLoggingEnabled(false);
    }

    public void log(Level level, String format, Object... argv)
    {
        String tag = logTag != null ? logTag : getClass().getSimpleName();
        logTagged(binaryLog, level, tag, format, argv);
    }

    public void log(String format, Object... argv)
    {
        String tag = logTag != null ? logTag : getClass().getSimpleName();
        logTagged(binaryLog, DEFAULT_LEVEL, tag, format, argv);
    }

    public void logObject(Object object)
    {
        logObject(DEFAULT_LEVEL, object);
    }

    public void logObject(Level level, Object object)
    {
        // Passing the object as the argument of "%s" prints any percent signs in its text as they
        // are, instead of reading them as format codes.
        log(level, "%s", object);
    }

    private void logTagged(BinaryLog binaryLog, Level level, String tag, String message, Object... argv)
    {
        // Formatting happens once here, so the Android log and the binary copy get the same text.
        String formattedMessage = String.format(message, argv);
        switch (level)
        {
            case DEBUG:
            {
                Log.d(tag, formattedMessage);
                break;
            }
            case INFO:
            {
                Log.i(tag, formattedMessage);
                break;
            }
            case WARNING:
            {
                Log.w(tag, formattedMessage);
                break;
            }
            case ERROR:
            {
                Log.e(tag, formattedMessage);
                break;
            }
            default:
            {
                throw new IllegalArgumentException(String.format("unknown logging level: %s", level));
            }
        }

        Cipher encryptingCipher = null;
        // A new cipher is created for every message; if creation fails, the binary copy is skipped
        // for this message only.
        if (publicKey != null)
        {
            try
            {
                encryptingCipher = CryptoUtils.createCipherRSA(CryptoUtils.CipherMode.ENCRYPT, publicKey);
            }
            catch (CryptoUtils.CipherCreateException e)
            {
                e.printStackTrace();
            }
        }

        if (binaryLog != null && encryptingCipher != null)
        {
            try
            {
                String userInfo = "nothing";
                // The stored text looks like "<nothing> [INFO] Net: connected", with the level's
                // enum name in brackets.
                byte[] messageBytes = String.format("<%s> [%s] %s: %s", userInfo, level, tag, formattedMessage).getBytes();
                byte[] encryptedData = null;
                try
                {
                    encryptedData = CryptoUtils.cryptRsa(encryptingCipher, messageBytes);
                    binaryLog.write(encryptedData);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (BinaryLog.LogException e)
                {
                    e.printStackTrace();
                }
                try
                {
                    // write closes the log in its own finally, so this close normally finds
                    // nothing open; it still runs after a failed write.
                    binaryLog.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            catch (BadPaddingException e)
            {
                e.printStackTrace();
            }
            catch (IllegalBlockSizeException e)
            {
                e.printStackTrace();
            }
            catch (ShortBufferException e)
            {
                e.printStackTrace();
            }
        }
    }
}
