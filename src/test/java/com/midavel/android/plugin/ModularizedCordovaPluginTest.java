/*
 * Checks how ModularizedCordovaPlugin.execute dispatches an action. The action name is matched to
 * a @JsAPI method, either on the plugin or on a module listed in @UseModules. That method runs
 * with the raw JSONArray, or, when deserializeArguments is YES, with each string argument turned
 * into its parameter's type. Every method that runs appends a line to the shared calls list, which
 * setUp empties before each test, so the assertions show both which methods ran and with what
 * values.
 */
package com.midavel.android.plugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The reflective Cordova plugin base and the BitrixMobile JS API: a JS action runs the @JsAPI
 * method of that name, declared in the plugin or in one of its @UseModules modules, with raw or
 * deserialised arguments.
 */
@RunWith(RobolectricTestRunner.class)
public class ModularizedCordovaPluginTest {

    /**
     * Static because the test never holds a TestModule instance, so calls made by a module reach
     * the test only through this shared list.
     */
    private static final List<String> calls = new ArrayList<>();

    /**
     * Target type for the third typed argument. The test passes modal as the string "YES" and
     * expects true, so the deserialiser maps that string to the boolean.
     */
    public static class Settings {
        public String title;
        public boolean modal;
    }

    public static class TestModule extends PluginModule {
        public TestModule(CordovaPlugin plugin) {
            super(plugin);
        }

        @JsAPI(version = 1)
        public void fromModule(JSONArray args) {
            // The instanceof check records that the module's plugin field is the TestPlugin that
            // dispatched the action; it prints as "true".
            calls.add("fromModule " + args + " " + (plugin instanceof TestPlugin));
        }
    }

    @UseModules(TestModule.class)
    public static class TestPlugin extends ModularizedCordovaPlugin {
        @JsAPI(version = 1)
        public void raw(JSONArray args) {
            calls.add("raw " + args);
        }

        /**
         * Each string in args is parsed into its matching parameter: the first into a JSONObject,
         * the second kept as a String, the third into Settings. The last test shows that a parse
         * failure or too few arguments keeps the method from running.
         */
        @JsAPI(version = 1, deserializeArguments = JsAPI.DeserializeArguments.YES)
        public void typed(JSONObject params, String text, Settings settings) throws Exception {
            calls.add("typed " + params.getInt("id") + " " + text + " " + settings.title + " " + settings.modal);
        }
    }

    /**
     * Keeps every result instead of sending it to a web view, which is why null can be given as
     * the web view; the last test expects this list to stay empty.
     */
    private static class RecordingCallbackContext extends CallbackContext {
        final List<PluginResult> results = new ArrayList<>();

        RecordingCallbackContext() {
            super("callback-1", null);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            results.add(pluginResult);
        }
    }

    private TestPlugin plugin;
    private RecordingCallbackContext callbackContext;

    @Before
    public void setUp() {
        calls.clear();
        plugin = new TestPlugin();
        callbackContext = new RecordingCallbackContext();
    }

    @Test
    public void actionRunsPluginOrModuleMethodOfThatName() throws Exception {
        assertTrue(plugin.execute("raw", new JSONArray("[{\"a\":1}]"), callbackContext));
        assertTrue(plugin.execute("fromModule", new JSONArray("[\"x\"]"), callbackContext));
        // List equality also checks order, so raw must have run before fromModule.
        assertEquals(List.of("raw [{\"a\":1}]", "fromModule [\"x\"] true"), calls);
    }

    @Test
    public void deserialisedArgumentsTakeTheParameterTypes() throws Exception {
        // The arguments arrive as JSON text inside strings, as the page sends them: the unescaped
        // array is ["{"id":7}", "hello", "{"title":"T","modal":"YES"}"], giving id 7, text hello,
        // title T and modal true.
        assertTrue(plugin.execute("typed",
                new JSONArray("[\"{\\\"id\\\":7}\", \"hello\", \"{\\\"title\\\":\\\"T\\\",\\\"modal\\\":\\\"YES\\\"}\"]"),
                callbackContext));
        assertEquals(List.of("typed 7 hello T true"), calls);
    }

    @Test
    public void unknownActionAndBadArgumentsAreHandledWithoutRunningAnything() throws Exception {
        // execute still returns true for an unknown action, for an argument that is not JSON, and
        // for one argument where three are needed; none of these runs a method or sends a result.
        assertTrue(plugin.execute("missing", new JSONArray(), callbackContext));
        assertTrue(plugin.execute("typed", new JSONArray("[\"{not json\", \"hello\", \"{}\"]"), callbackContext));
        assertTrue(plugin.execute("typed", new JSONArray("[\"{}\"]"), callbackContext));
        assertEquals(List.of(), calls);
        assertEquals(List.of(), callbackContext.results);
    }
}
