/*
 * Keeps the app's accounts as static state in memory and mirrors them to an AES-256 encrypted
 * file, accounts.dat, in the app files directory. init must run first: it sets the context, file
 * path and key, then loads the list by trying the current format, then an older Java-serialization
 * format, and finally falls back to an empty list. addOrUpdate and remove change the list and
 * rewrite the whole file under ACCOUNT_LIST_LOCK, then notify the registered DataSetObserver.
 * fromPreferences rebuilds the signed-in account from Pref, and remove uses it to flag when that
 * account was deleted.
 */
package com.midavel.android.accounts;

import android.content.Context;
import android.database.DataSetObserver;

import com.midavel.android.AppActivity;
import com.midavel.android.Pref;
import com.midavel.android.R;
import com.midavel.android.auth.Authorization;
import com.midavel.tools.Asserts;
import com.midavel.tools.crypto.CryptoUtils;
import com.midavel.tools.io.IoUtils;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;
import flexjson.ObjectBinder;
import flexjson.ObjectFactory;
import flexjson.transformer.StringTransformer;
import flexjson.transformer.Transformer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

public class AccountStorage {

    /**
     * Marker placed at the start of a current-format file; readAccountsV2 compares the file's
     * first bytes with it byte by byte.
     */
    private static final byte[] VERSION_ID_V2 = "ACCLSTv2.0".getBytes();

    /**
     * Guards reassigning and changing the list together with the file write that follows; find,
     * getAccounts and isEmpty read without it.
     */
    private static final Object ACCOUNT_LIST_LOCK = new Object();
    /**
     * Used by fromPreferences to build a Pref when no AppActivity instance exists.
     */
    private static Context context;
    private static File accountStoragePath = null;
    private static SecretKeySpec storageSecretKeySpec = null;
    /**
     * Stays null until init runs, so isEmpty, find and addOrUpdate need init to have been called.
     */
    private static List<UserAccount> accounts = null;
    /**
     * Set by remove when the removed account matches the one in preferences; stays true until
     * resetCurrentAccountDeletionStatus is called.
     */
    private static boolean currentAccountWasDeleted = false;
    private static DataSetObserver dataSetObserver = null;

    private static final JSONSerializer jsonSerializer = new JSONSerializer();
    private static final JSONDeserializer<UserAccount> accountJsonDeserializer = new JSONDeserializer<UserAccount>();

    /**
     * Writes URL fields as their toString text, so the stored JSON holds plain strings for server
     * and avatar URLs.
     */
    private static final Transformer URL_TRANSFORMER = new StringTransformer() {
        @Override
        public void transform(Object object) {
            super.transform(object.toString());
        }
    };

    /**
     * Reverses URL_TRANSFORMER; a malformed string becomes a RuntimeException, which
     * readAccountsV2 catches like any other failure.
     */
    private static final ObjectFactory URL_OBJECT_FACTORY = new ObjectFactory() {
        @Override
        public Object instantiate(ObjectBinder objectBinder, Object url, Type type, Class aClass) {
            try {
                return (url != null) ? (new URL(url.toString())) : null;
            } catch (MalformedURLException e) {
                throw new RuntimeException(e);
            }
        }
    };

    /**
     * The key is derived from a string resource, so the file can only be read with the same
     * resource value.
     */
    public static void init(final Context context) {
        AccountStorage.context = context;
        AccountStorage.accountStoragePath = new File(context.getFilesDir(), "accounts.dat");
        String storagePassword = context.getResources().getString(R.string.accountStoragePassword);
        AccountStorage.storageSecretKeySpec = CryptoUtils.createSecretKeySpecAES256(storagePassword);
        readAccounts();
    }

    public static void setDataSetObserver(DataSetObserver value) {
        dataSetObserver = value;
    }

    public static boolean isEmpty() {
        return accounts.isEmpty();
    }

    /**
     * Returns the live list itself, so changes made through it reach the file only when
     * writeAccounts is called.
     */
    public static List<UserAccount> getAccounts() {
        return AccountStorage.accounts;
    }

    /**
     * Removing an equal entry and then inserting at the front moves an updated account to the top
     * and avoids duplicates: with [A, B, C], adding B2 equal to B gives [B2, A, C].
     */
    public static void addOrUpdate(UserAccount account) {
        Asserts.assertNotNull(account, "account");

        synchronized (ACCOUNT_LIST_LOCK) {
            AccountStorage.accounts.remove(account);
            AccountStorage.accounts.add(0, account);
            writeAccounts();
        }

        // The observer is called after the lock is released.
        notifyAboutChanges();
    }

    public static boolean exists(final UserAccount account) {
        return find(account) != null;
    }

    /**
     * Linear scan returning the first match; gives null when nothing is loaded or nothing matches.
     */
    public static UserAccount findByPushNotificationId(final String pushNotificationId) {
        Asserts.assertNotNull(pushNotificationId, "pushNotificationId");

        if(AccountStorage.accounts != null) {
            for (UserAccount account : AccountStorage.accounts) {
                if(account.pushNotificationId != null && account.pushNotificationId.equals(pushNotificationId)) {
                    return account;
                }
            }
        }

        return null;
    }

    /**
     * Returns the stored instance that equals the argument, which may differ from the argument in
     * fields that equals does not compare.
     */
    public static UserAccount find(final UserAccount account) {
        final int accountIndex = AccountStorage.accounts.indexOf(account);
        return accountIndex >= 0 ? AccountStorage.accounts.get(accountIndex) : null;
    }

    /**
     * Takes the first account with this hash code, so if two accounts share a hash code, the one
     * nearer the front wins.
     */
    public static UserAccount find(final int hashCode) {
        UserAccount accountFound = null;

        for (UserAccount account : AccountStorage.accounts) {
            if (account.hashCode() == hashCode) {
                accountFound = account;
                break;
            }
        }

        return accountFound;
    }

    public static void remove(final UserAccount account) {
        remove(account, true);
    }

    public static void removeWithoutClearingPrefs(final UserAccount account) {
        remove(account, false);
    }

    /**
     * Only the removal and file write hold the lock; the check against preferences, optional
     * Authorization.clearData and the notification follow after it.
     */
    private static void remove(final UserAccount account, boolean clearPrefs) {
        synchronized (ACCOUNT_LIST_LOCK) {
            AccountStorage.accounts.remove(account);
            writeAccounts();
        }

        UserAccount accountFromPreferences = fromPreferences();

        if (accountFromPreferences != null && account.equals(accountFromPreferences)) {
            currentAccountWasDeleted = true;
            if (clearPrefs) {
                Authorization.clearData();
            }
        }

        notifyAboutChanges();
    }

    public static boolean currentAccountWasDeleted() {
        return currentAccountWasDeleted;
    }

    public static void resetCurrentAccountDeletionStatus() {
        currentAccountWasDeleted = false;
    }

    /**
     * Uses the running AppActivity's Pref when there is one, else a new Pref built on the context
     * stored by init. A stored account object is used if present; otherwise one is assembled from
     * the separate server, protocol, login and password values, all four of which must be
     * non-null.
     */
    public static UserAccount fromPreferences() {
        Pref pref;
        if (AppActivity.instance == null)
        {
            pref = new Pref(context);
        }
        else
        {
            pref = AppActivity.instance.mPref;
        }

        UserAccount account = pref.getAccount();

        if (account == null) {
            String serverString = pref.getServerString();
            String protocol = pref.getServerProtocol();
            String login = pref.getUserName();
            String password = pref.getPassword();

            if (serverString != null && protocol != null && login != null && password != null) {
                try {
                    String port = pref.getServerPort();
                    URL serverUrl = null;

                    // The stored server string may already be a full URL; when it parses, protocol
                    // and port are not used.
                    try {
                        serverUrl = new URL(serverString);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                    if (serverUrl == null) {
                        serverUrl = new URL(String.format("%s://%s%s", protocol, serverString, port.isEmpty() ? "" : String.format(":%s", port)));
                    }
                    // If even the joined form is malformed, account stays null and the method
                    // returns null.
                    account = new UserAccount(serverUrl, login, password);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }

        return account;
    }

    /**
     * Thrown when the version marker does not match; readAccountsV2 catches it with every other
     * exception.
     */
    private static class AccountFormatException extends Exception {
        public AccountFormatException(String detailMessage) {
            super(detailMessage);
        }
    }

    private interface AccountReader {
        List<UserAccount> read(final InputStream accountInputStream);
    }

    static {
        //exclude All nested 'class' fields.
        jsonSerializer.transform(URL_TRANSFORMER, URL.class).exclude("*.class");

        // Lets the deserializer turn stored strings back into URL objects for URL-typed fields of
        // UserAccount.
        accountJsonDeserializer.use(URL.class, URL_OBJECT_FACTORY);
    }

    /**
     * A null result from a reader means failure, which moves on to the next format; an unreadable
     * or missing file ends as an empty list.
     */
    private static void readAccounts() {
        List<UserAccount> readAccounts = readAccounts(new AccountV2_Reader());

        if (readAccounts == null) {
            readAccounts = readAccounts(new OldFormatAccountReader());
        }

        if (readAccounts == null) {
            readAccounts = new LinkedList<UserAccount>();
        }

        synchronized (ACCOUNT_LIST_LOCK) {
            AccountStorage.accounts = readAccounts;
        }
    }

    /**
     * Returns null without calling the reader when the file is missing or the decrypt cipher
     * cannot be created; otherwise it closes the stream after the reader finishes.
     */
    private static List<UserAccount> readAccounts(AccountReader reader) {
        List<UserAccount> result = null;

        InputStream accountInputStream = createInputStream();
        if (accountInputStream != null) {
            result = reader.read(accountInputStream);
            try {
                accountInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private static class AccountV2_Reader implements AccountReader {
        @Override
        public List<UserAccount> read(InputStream accountInputStream) {
            // Ignores the given stream and reads the file again through readAccountsV2.
            return readAccountsV2();
        }
    }

    private static class OldFormatAccountReader implements AccountReader {
        @Override
        public List<UserAccount> read(InputStream accountInputStream) {
            // Old files hold one Java-serialized AccountsArray read through the decrypting stream;
            // each Account is converted to a UserAccount, and I/O errors, unknown classes or a
            // wrong type give null.
            List<UserAccount> oldAccounts = null;

            try {
                ObjectInputStream objectInputStream = new ObjectInputStream(accountInputStream);
                AccountsArray serializedAccounts = (AccountsArray) objectInputStream.readObject();
                oldAccounts = new LinkedList<UserAccount>();
                for (Account account : serializedAccounts) {
                    oldAccounts.add(new UserAccount(account));
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }

            return oldAccounts;
        }
    }

    /**
     * Always writes the current format, so a file read in the old format is replaced on the next
     * write; this method takes no lock itself.
     */
    public static void writeAccounts() {
        writeAccountsV2();
    }

    private static InputStream createInputStream() {
        CipherInputStream inputStream = null;
        try {
            // The cipher is created before the existence check, so a missing file still returns
            // null.
            Cipher decryptCipher = CryptoUtils.createCipherAES256(CryptoUtils.CipherMode.DECRYPT, storageSecretKeySpec);
            if(accountStoragePath.exists()) {
                FileInputStream fileInputStream = new FileInputStream(accountStoragePath);
                inputStream = new CipherInputStream(fileInputStream, decryptCipher);
            }
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    private static void notifyAboutChanges() {
        if(dataSetObserver != null) {
            dataSetObserver.onChanged();
        }
    }

    /**
     * The file holds the version marker, followed by a byte array written by
     * IoUtils.serializeByteArray that decrypts to JSON. An exception before the list is created
     * returns null, which sends readAccounts on to the old format; one thrown while converting
     * entries returns the accounts converted so far.
     */
    private static List<UserAccount> readAccountsV2() {
        List<UserAccount> accounts = null;

        FileChannel fileChannel = null;
        try {
            FileInputStream inputStream = new FileInputStream(accountStoragePath);
            fileChannel = inputStream.getChannel();

            byte[] fileVersionIdBuffer = new byte[VERSION_ID_V2.length];

            int readByteCount = fileChannel.read(ByteBuffer.wrap(fileVersionIdBuffer));

            // A file shorter than the marker counts as unreadable.
            if (readByteCount != fileVersionIdBuffer.length) {
                throw new IOException(String.format("Expected %s bytes for version ID, got %s",
                        fileVersionIdBuffer.length,
                        readByteCount));
            }

            if (!Arrays.equals(fileVersionIdBuffer, VERSION_ID_V2)) {
                throw new AccountFormatException(String.format(
                        "Version ID doesn't match: expected '%s' (%s), got '%s' (%s)",
                        new String(Hex.encodeHex(VERSION_ID_V2)),
                        new String(VERSION_ID_V2),
                        new String(Hex.encodeHex(fileVersionIdBuffer)),
                        new String(fileVersionIdBuffer)));
            }

            final byte[] encryptedAccounts = IoUtils.deserializeByteArray(fileChannel);

            final Cipher decryptCipher = CryptoUtils.createCipherAES256(CryptoUtils.CipherMode.DECRYPT,
                    storageSecretKeySpec);
            final byte[] serializedAccounts = CryptoUtils.crypt(decryptCipher, encryptedAccounts);

            // The JSON is first decoded into untyped maps.
            JSONDeserializer<List<Object>> jsonDeserializer = new JSONDeserializer<List<Object>>();
            final List<Object> maplist = jsonDeserializer.deserialize(new String(serializedAccounts));

            accounts = new LinkedList<UserAccount>();

            for (final Object map : maplist) {
                // Each map is serialized again and read back as UserAccount, so URL_OBJECT_FACTORY
                // rebuilds the URL fields.
                final String serializedAccount = jsonSerializer.deepSerialize(map);
                UserAccount account = accountJsonDeserializer.deserialize(serializedAccount, UserAccount.class);
                accounts.add(account);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (fileChannel != null) {
            try {
                fileChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return accounts;
    }

    /**
     * Failures are only printed, so callers are not told when a write fails and the in-memory list
     * keeps its change.
     */
    private static void writeAccountsV2() {
        FileChannel fileChannel = null;

        try {
            // Opening the stream truncates the file, so the previous contents are gone before the
            // new data is written.
            FileOutputStream outputStream = new FileOutputStream(accountStoragePath);

            fileChannel = outputStream.getChannel();

            // Placeholder for the version ID; the real ID is written after the data is complete
            long versionIdPosition = fileChannel.position();
            fileChannel.write(ByteBuffer.wrap(new byte[VERSION_ID_V2.length]));

            // force(false) pushes the file contents to storage without waiting for metadata.
            fileChannel.force(false);

            // Serializes the whole list; addOrUpdate and remove call this while holding
            // ACCOUNT_LIST_LOCK.
            final byte[] serializedAccounts = jsonSerializer.deepSerialize(AccountStorage.accounts).getBytes();
            final Cipher encryptCipher = CryptoUtils.createCipherAES256(CryptoUtils.CipherMode.ENCRYPT,
                    storageSecretKeySpec);
            final byte[] encryptedAccounts = CryptoUtils.crypt(encryptCipher, serializedAccounts);
            IoUtils.serializeByteArray(fileChannel, encryptedAccounts);

            fileChannel.force(false);

            // A file cut off before this step starts with zero bytes instead of the marker, so
            // readAccountsV2 rejects it rather than decrypting partial data.
            fileChannel.position(versionIdPosition);
            fileChannel.write(ByteBuffer.wrap(VERSION_ID_V2));

            fileChannel.force(false);

            fileChannel.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (fileChannel != null) {
            try {
                fileChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
