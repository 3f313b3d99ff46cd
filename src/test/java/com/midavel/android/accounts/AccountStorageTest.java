/*
 * Tests AccountStorage persistence end to end. Accounts are added and replaced, the file is
 * checked to be encrypted behind a version header, reloaded, and reduced by a removal. A file in
 * the older serialized format is read and rewritten in the current one, and a damaged file yields
 * an empty list. init reloads from the file, so calling it again shows what was actually saved.
 */
package com.midavel.android.accounts;

import android.content.Context;

import com.midavel.android.R;
import com.midavel.android.auth.Authorization;
import com.midavel.tools.crypto.CryptoUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.CipherOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountStorageTest {

    private Context context;
    private File file;

    @Before
    public void setUp() {
        // Each test starts with no accounts file, because AccountStorage state is static and would
        // otherwise carry over between tests.
        context = RuntimeEnvironment.getApplication();
        file = new File(context.getFilesDir(), "accounts.dat");
        file.delete();
    }

    @Test
    public void accountsSurviveReloadEncryptedAndRemoval() throws Exception {
        // With no file present, init has to give an empty store rather than fail.
        AccountStorage.init(context);
        assertTrue(AccountStorage.isEmpty());

        UserAccount first = new UserAccount(Authorization.AuthType.MANUAL, new URL("https://one.example.com"), "anna", "secret-1");
        first.avatarUrl = new URL("https://one.example.com/a.png");
        first.pushNotificationId = "push-1";
        AccountStorage.addOrUpdate(first);
        // Each new account goes to the front. After the three adds the order is third, second,
        // first, and replacing the first below moves it back to the front, giving first, third,
        // second.
        AccountStorage.addOrUpdate(new UserAccount(new URL("http://two.example.com:8080"), "boris", "secret-2"));
        AccountStorage.addOrUpdate(new UserAccount(new URL("https://three.example.com"), "vera", "secret-3"));
        // Equal to the first (trailing slash ignored): replaces it and moves it to the front.
        UserAccount changed = new UserAccount(Authorization.AuthType.SOCIAL, new URL("https://one.example.com/"), "anna", "secret-new");
        changed.pushNotificationId = "push-1b";
        AccountStorage.addOrUpdate(changed);

        byte[] bytes = Files.readAllBytes(file.toPath());
        // The current format starts with the 10-byte "ACCLSTv2.0" header.
        assertArrayEquals("ACCLSTv2.0".getBytes(), Arrays.copyOf(bytes, 10));
        // ISO-8859-1 maps every byte to one char, so contains searches the raw bytes for any
        // login, password, host or push id left unencrypted.
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        for (String plain : new String[]{"anna", "boris", "secret-2", "example.com", "push-1b"}) {
            assertFalse(plain, text.contains(plain));
        }

        AccountStorage.init(context);
        // After a reload, the order and every replaced field (password, auth type, URL with its
        // trailing slash, push id) come back as they were last written.
        assertEquals(Arrays.asList("anna", "vera", "boris"), logins());
        UserAccount reloaded = AccountStorage.getAccounts().get(0);
        assertEquals("secret-new", reloaded.password);
        assertEquals(Authorization.AuthType.SOCIAL, reloaded.accountType);
        assertEquals(new URL("https://one.example.com/"), reloaded.serverUrl);
        // The lookup returns the same instance held in the list, not a copy.
        assertSame(reloaded, AccountStorage.findByPushNotificationId("push-1b"));
        assertEquals(new URL("http://two.example.com:8080"), AccountStorage.getAccounts().get(2).serverUrl);

        // Removal finds the account by server and login alone: the trailing slash and a different
        // password still match.
        AccountStorage.remove(new UserAccount(new URL("http://two.example.com:8080/"), "boris", "whatever"));
        AccountStorage.init(context);
        assertEquals(Arrays.asList("anna", "vera"), logins());
    }

    @Test
    public void legacyFileIsReadAndRewrittenInCurrentFormat() throws Exception {
        Account old = new Account();
        old.serverUrl = new URL("https://old.example.com");
        old.login = "oleg";
        old.password = "old-secret";
        old.pushNotificationId = "push-old";
        AccountsArray array = new AccountsArray();
        array.add(old);
        // This writes the legacy layout directly: an ObjectOutputStream of AccountsArray through
        // an AES-256 cipher keyed from the app's string resource, with no header.
        String password = context.getString(R.string.accountStoragePassword);
        try (ObjectOutputStream out = new ObjectOutputStream(new CipherOutputStream(new FileOutputStream(file),
                CryptoUtils.createCipherAES256(CryptoUtils.CipherMode.ENCRYPT, CryptoUtils.createSecretKeySpecAES256(password))))) {
            out.writeObject(array);
        }

        // init must recognise the headerless file and convert its Account entries, push id
        // included.
        AccountStorage.init(context);
        assertEquals(Arrays.asList("oleg"), logins());
        assertEquals("old-secret", AccountStorage.getAccounts().get(0).password);
        assertEquals("push-old", AccountStorage.getAccounts().get(0).pushNotificationId);

        // Saving explicitly writes the new header, and a second reload shows the converted data
        // survives the new format.
        AccountStorage.writeAccounts();
        assertArrayEquals("ACCLSTv2.0".getBytes(), Arrays.copyOf(Files.readAllBytes(file.toPath()), 10));
        AccountStorage.init(context);
        assertEquals(Arrays.asList("oleg"), logins());
    }

    @Test
    public void unreadableFileGivesEmptyList() throws Exception {
        // A write cut short leaves a zeroed header.
        Files.write(file.toPath(), new byte[64]);
        // init must swallow the read failure and start empty instead of throwing.
        AccountStorage.init(context);
        assertTrue(AccountStorage.isEmpty());
    }

    /**
     * Collects logins in storage order, so comparing them checks both contents and order.
     */
    private static List<String> logins() {
        List<String> logins = new ArrayList<>();
        for (UserAccount account : AccountStorage.getAccounts()) {
            logins.add(account.login);
        }
        return logins;
    }
}
