/*
 * Tests the Fn helpers through small scenarios: array filter, map and fold over typed arrays, a
 * chained switch over totallylazy Options, casting by class and a pass-through proxy. Each test
 * builds its input inline, runs the helper and asserts both the values and, for arrays, the
 * runtime array class. The Option switch tests share iconChoice, which records the branches that
 * ran in a list and returns it as a string.
 */
package com.midavel.tools.functional;

import com.googlecode.totallylazy.Option;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.AssertionFailedError;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class FnTest {

    @Test
    public void arrayFilterAndMapTakeTheirElementTypeFromTheFunction() {
        // As the select dialog does: defaults kept only when among the choices, then one flag per choice.
        String[] choices = {"red", "green", "blue"};
        // Keeps "blue" and "red" and drops "black", which is not among the choices; the order of
        // the input array is kept.
        String[] defaults = Fn.filter(new String[]{"blue", "black", "red"}, new Fn.Unary<Boolean, String>() {
            @Override
            public Boolean apply(String item) {
                return Arrays.asList(choices).contains(item);
            }
        });
        // The runtime class is asserted as well as the contents, since a helper that built an
        // Object[] would still pass assertArrayEquals.
        assertSame(String[].class, defaults.getClass());
        assertArrayEquals(new String[]{"blue", "red"}, defaults);

        // Maps each of the three choices to whether it is among the filtered defaults, giving one
        // Boolean per choice in choice order.
        Boolean[] selected = Fn.map(choices, new Fn.Unary<Boolean, String>() {
            @Override
            public Boolean apply(String choice) {
                return Arrays.asList(defaults).contains(choice);
            }
        });
        assertSame(Boolean[].class, selected.getClass());
        assertArrayEquals(new Boolean[]{true, false, true}, selected);

        // Folding with And from a true seed gives false because "green" mapped to false.
        assertEquals(false, Fn.fold(selected, true, Fn.And));
        // An empty array leaves the seed unchanged, so the fold returns true.
        assertEquals(true, Fn.fold(new Boolean[0], true, Fn.And));
    }

    @Test
    public void optionSwitchRunsOneBranchAndFallsThroughToTheNextOption() {
        // The page menu item: the icon URL, else the bundled icon name.
        assertEquals("[url:u]", iconChoice(Option.some("u"), Option.some("r")));
        assertEquals("[resource:r]", iconChoice(Option.<String>none(), Option.some("r")));
        assertEquals("[]", iconChoice(Option.<String>none(), Option.<String>none()));

        // A matcher that has already been given its Some branch.
        Fn.OptionMatcher<String> matcher = Fn.OptionMatcher.optionSwitch(Option.some("x")).caseSome(x -> { });
        try {
            matcher.caseSome(x -> { });
            // This plain AssertionError is not caught below, because the catch takes only the
            // AssertionFailedError subclass, so the test fails if the second caseSome is accepted.
            throw new AssertionError("a branch given twice must fail");
        } catch (AssertionFailedError expected) {
        }
    }

    @Test
    public void castsAndProxiesPassOnlyWhatFits() {
        assertEquals(Option.some(7), Fn.tryCast(7, Number.class).map(Number::intValue));
        assertEquals(Option.none(), Fn.tryCast("7", Number.class));
        assertEquals(Option.none(), Fn.tryCast(null, Number.class));

        List<String> seen = new ArrayList<>();
        Fn.castSwitch((Object) "page",
                Fn.castCase(Integer.class, i -> seen.add("integer")),
                Fn.castCase(CharSequence.class, s -> seen.add("chars")),
                Fn.castCase(String.class, s -> seen.add("string")));
        // Every clause that fits runs, in order.
        assertEquals("[chars, string]", seen.toString());

        // The response handler of the sign-in passes the response on, with or without a callback.
        assertEquals("response", new Fn.ProcessingProxy<String>(seen::add).apply("response"));
        assertEquals("[chars, string, response]", seen.toString());
        assertEquals("response", new Fn.ProcessingProxy<String>(null).apply("response"));
    }

    /**
     * Returns the branches that ran, in call order. When url is some, only the url branch runs and
     * resource is never consulted. When url is none, caseNoneTry moves on to resource, so (none,
     * some "r") gives "[resource:r]" and (none, none) gives "[]".
     */
    private static String iconChoice(Option<String> url, Option<String> resource) {
        List<String> calls = new ArrayList<>();
        Fn.OptionMatcher.optionSwitch(url)
                .caseSome(u -> calls.add("url:" + u))
                .caseNoneTry(resource)
                .caseSome(r -> calls.add("resource:" + r));
        return calls.toString();
    }
}
