/*
 * Tests Utils URL and colour helpers under Robolectric. The URL cases cover path joining, adding a
 * missing scheme, rejecting text that cannot be a URL, swapping the protocol, comparing while
 * ignoring case, and hiding a scheme's default port. Colour parsing must return an Option rather
 * than throw.
 */
package com.midavel.android;

import android.graphics.Color;

import com.googlecode.totallylazy.Option;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * URL building (checkout address, entered portal address, cookies' ports) and colour parsing.
 * Robolectric because Utils holds a main-thread Handler and parses colours with android.graphics.Color.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void appendUrlPathJoinsWithExactlyOneSlash() throws Exception {
        // Whether the base ends with a slash or the path starts with one, the join has exactly one
        // slash between them.
        assertEquals("http://h/app/checkout/", Utils.appendUrlPath(new URL("http://h/app/"), "checkout/").toString());
        assertEquals("http://h/app/checkout/", Utils.appendUrlPath(new URL("http://h/app"), "/checkout/").toString());
    }

    @Test
    public void makeValidUrlAddsMissingSchemeAndRejectsWhatIsNoUrl() throws Exception {
        assertTrue(Utils.urlHasScheme("https://portal.example.com"));
        // A scheme counts only at the very start: one later in the path does not.
        assertFalse(Utils.urlHasScheme("portal.example.com/https://"));
        // A scheme without "//", as in a tel: URI, is not taken as a URL scheme.
        assertFalse(Utils.urlHasScheme("tel:123"));

        // Surrounding whitespace is trimmed and https is added when no scheme is given. A second
        // argument picks another scheme, and a base URL lets a bare host replace the base's host.
        assertEquals("https://portal.example.com", Utils.makeValidUrl(" portal.example.com ").toString());
        assertEquals("http://portal.example.com:8080/mobile/", Utils.makeValidUrl("http://portal.example.com:8080/mobile/").toString());
        assertEquals("http://portal.example.com", Utils.makeValidUrl("portal.example.com", "http").toString());
        assertEquals("http://other.example.com/x", Utils.makeValidUrl(new URL("http://base.example.com/"), "other.example.com/x").toString());

        // Empty text, a scheme with no host, and text with a space inside all give null rather
        // than an exception.
        assertNull(Utils.makeValidUrl(""));
        assertNull(Utils.makeValidUrl("https://"));
        assertNull(Utils.makeValidUrl("portal example.com"));
    }

    @Test
    public void setUrlProtocolKeepsHostPortPathAndQuery() throws Exception {
        assertEquals("https://h:8080/mobile/?a=1", Utils.setUrlProtocol(new URL("http://h:8080/mobile/?a=1"), "https").toString());
    }

    @Test
    public void equalsIgnoreCaseUrlsIgnoresCaseAndOneTrailingSlash() {
        // Case differences and one trailing slash are ignored, but a different last path segment
        // is not.
        assertTrue(Utils.equalsIgnoreCaseUrls("HTTP://Portal.example.com/Mobile/", "http://portal.example.com/mobile"));
        assertFalse(Utils.equalsIgnoreCaseUrls("http://portal.example.com/mobile", "http://portal.example.com/mobile2"));
    }

    @Test
    public void formatPortIfNotDefaultOmitsTheSchemesOwnPort() throws Exception {
        // A missing port and 443 under https count as default and give an empty string.
        assertEquals("", Utils.formatPortIfNotDefault(new URL("http://h/"), ":%d"));
        assertEquals("", Utils.formatPortIfNotDefault(new URL("https://h:443/"), ":%d"));
        assertEquals(":8443", Utils.formatPortIfNotDefault(new URL("https://h:8443/"), ":%d"));
        // The port is compared with the scheme's own default, so 80 under https is still printed.
        assertEquals(":80", Utils.formatPortIfNotDefault(new URL("https://h:80/"), ":%d"));
    }

    @Test
    public void parseColorReadsHexAndNamesAndGivesNoneForBadInput() {
        // Six hex digits get full alpha and eight are taken as ARGB. A name Color knows works too.
        assertEquals(Option.some(0xFF2067B0), Utils.parseColor("#2067B0"));
        assertEquals(Option.some(0x802067B0), Utils.parseColor("#802067B0"));
        assertEquals(Option.some(Color.RED), Utils.parseColor("red"));
        // A missing "#", the wrong number of digits, non-hex digits, unknown names and empty text
        // all give none.
        assertEquals(Option.<Integer>none(), Utils.parseColor("2067B0"));
        assertEquals(Option.<Integer>none(), Utils.parseColor("#2067B"));
        assertEquals(Option.<Integer>none(), Utils.parseColor("#GG67B0"));
        assertEquals(Option.<Integer>none(), Utils.parseColor("not a colour"));
        assertEquals(Option.<Integer>none(), Utils.parseColor(""));
    }
}
