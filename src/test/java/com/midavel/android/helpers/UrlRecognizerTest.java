/*
 * Checks how UrlRecognizer sorts links. It is set up once from a created MainActivity and its
 * preferences, and then it judges every link against a fixed server address with port 8085. For
 * each link, get joins it onto the server or keeps it as given, and the result records whether the
 * link is valid, in the app folder, a service link, local or a click probe. A separate static
 * whitelist of wildcard patterns decides other links.
 */
package com.midavel.android.helpers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

import ru.rensatix.inglot.com.app.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Which links the web views open in the app, which go to an external viewer and which are
 * service links. The app folder comes from MainActivity (R.string.url: ".../mobile/").
 */
@RunWith(RobolectricTestRunner.class)
public class UrlRecognizerTest {

    private URL server;

    @Before
    public void setUp() throws Exception {
        // init runs before any get, so the recognizer already has the app folder from the
        // activity's resources and the preferences when the links are judged.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        UrlRecognizer.init(activity, activity.mPref);
        // The port is not a default one, so the checks below show that it is kept in the final url
        // and in the domain.
        server = new URL("http://portal.example.com:8085/");
    }

    @Test
    public void urlsOfTheAppFolderOnTheServerAreInApp() throws Exception {
        final UrlRecognizer relative = UrlRecognizer.get("mobile/index.php?a=1", server);
        // A relative path is joined onto the server root, and the query stays as it is.
        assertEquals("http://portal.example.com:8085/mobile/index.php?a=1", relative.getFinalUrl());
        assertTrue(relative.isValid() && relative.isValidMobileAppUrl());
        assertFalse(relative.isServiceUrl() || relative.isLocal() || relative.isClick());
        assertEquals("portal.example.com:8085", relative.getDomain());

        // With https, the default port 443 is dropped from the final url.
        assertEquals("https://portal.example.com/mobile/",
                UrlRecognizer.getFinalURL("mobile/", new URL("https://portal.example.com:443/")));
        // The www prefix and the upper-case folder name still count as the app folder.
        final UrlRecognizer absolute = UrlRecognizer.get("http://www.portal.example.com/MOBILE/", server);
        assertTrue(absolute.isValidMobileAppUrl() && absolute.hasKnownProtocol);
        // The portal sends "/mobile/..." (joined as "//mobile/..."): still the app folder.
        assertTrue(UrlRecognizer.get("/mobile/index.html", server).isValidMobileAppUrl());
        assertTrue(UrlRecognizer.get("extranet/mobile/tasks/", server).isValidMobileAppUrl());
        // A path outside the app folder counts as in-app here only because of its offline page
        // query. Compare the plain "/crm/deal/" below, which is external.
        assertTrue(UrlRecognizer.get("/crm/?page=__bxoffline__", server).isValidMobileAppUrl());

        // In-app urls are encoded, so they still parse as URI.
        final UrlRecognizer spaced = UrlRecognizer.get("mobile/a b.php", server);
        // The space is percent-encoded as %20, which keeps the url parseable.
        assertEquals("http://portal.example.com:8085/mobile/a%20b.php", spaced.getFinalUrl());
        assertTrue(spaced.isValid());
    }

    @Test
    public void otherHostsAndFoldersAreExternal() {
        final UrlRecognizer otherHost = UrlRecognizer.get("https://other.example.com/mobile/", server);
        assertTrue(otherHost.isValid() && otherHost.hasKnownProtocol);
        assertFalse(otherHost.isValidMobileAppUrl() || otherHost.isServiceUrl());
        assertFalse(UrlRecognizer.get("/crm/deal/", server).isValidMobileAppUrl());
        assertFalse(UrlRecognizer.get("/", server).isValidMobileAppUrl());

        // External urls are not encoded: one that is no URI is invalid.
        final UrlRecognizer spaced = UrlRecognizer.get("https://other.example.com/a b", server);
        // Nothing encodes the space, so parsing the URI fails and no URI object is kept.
        assertFalse(spaced.isValid());
        assertNull(spaced.getObjUri());
    }

    @Test
    public void serviceLocalAndClickUrls() {
        // A tel link is a service link. It is not joined onto the server, as its unchanged final
        // url shows.
        final UrlRecognizer tel = UrlRecognizer.get("tel:+123", server);
        assertTrue(tel.isServiceUrl());
        assertFalse(tel.hasKnownProtocol || tel.isValidMobileAppUrl());
        assertEquals("tel:+123", tel.getFinalUrl());
        assertTrue(UrlRecognizer.get("mailto:a@example.com", server).isServiceUrl());

        final UrlRecognizer file = UrlRecognizer.get("file:///android_asset/www/index.html", server);
        assertTrue(file.isLocal() && file.hasKnownProtocol);
        assertFalse(file.isServiceUrl());

        // The bxlocal scheme counts as in-app, but not as local, which applies to file urls only.
        final UrlRecognizer bxlocal = UrlRecognizer.get("bxlocal://index.html", server);
        assertTrue(bxlocal.isValidMobileAppUrl());
        assertFalse(bxlocal.isServiceUrl() || bxlocal.isLocal());

        // The click-detect fragment sets isClick and is removed from the final url.
        final UrlRecognizer click = UrlRecognizer.get("mobile/?a=1#__bx_android_click_detect__", server);
        assertTrue(click.isClick() && click.isValidMobileAppUrl());
        assertEquals("http://portal.example.com:8085/mobile/?a=1", click.getFinalUrl());
    }

    @Test
    public void whitelistMatchesTrimmedEntriesOnly() {
        // The first entry has spaces on both sides, so the match below shows that entries are
        // trimmed. The wildcard stands for any subdomain and path, but the scheme must match, as
        // the http check shows.
        UrlRecognizer.setWhiteList(" https://*.example.org/* ;http://intranet.local/*".split(";"));
        assertTrue(UrlRecognizer.isUrlWhiteListed("https://docs.example.org/a"));
        assertTrue(UrlRecognizer.isUrlWhiteListed("http://intranet.local/x"));
        assertFalse(UrlRecognizer.isUrlWhiteListed("https://example.com/"));
        assertFalse(UrlRecognizer.isUrlWhiteListed("http://docs.example.org/a"));

        // A new list replaces the old one.
        UrlRecognizer.setWhiteList(new String[0]);
        // After the empty list replaces the old one, an entry that matched before no longer
        // matches.
        assertFalse(UrlRecognizer.isUrlWhiteListed("http://intranet.local/x"));
    }
}
