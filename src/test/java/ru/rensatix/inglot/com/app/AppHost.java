/*
 * Host-side helpers that the app tests and the launcher share. startPortal launches a separate JVM
 * running the portal program and polls a TCP connect to its port until it answers. launch clears
 * process-wide app state before building MainActivity. idleUntil advances Robolectric's main
 * looper in 100 ms steps until a condition holds. exec drives a plugin action through the Cordova
 * plugin manager and reports what the app sent back to the page. The view helpers walk a view tree
 * breadth-first.
 */
package ru.rensatix.inglot.com.app;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.midavel.android.fragments.TopmostFragments;
import com.midavel.android.offline.OfflineManager;
import com.midavel.android.popup_notifications.PopupNotificationsManager;

import com.nineoldandroids.animation.ValueAnimator;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests and the launcher: the stand-in portal (stubs/portal) on the port of
 * R.string.url, the main looper run until a condition holds, and what the screen shows.
 */
public final class AppHost {

    /**
     * The one port that startPortal launches the portal on and that portalAnswers probes; test
     * URLs are built from it too.
     */
    public static final int PORTAL_PORT = 8085;

    private AppHost() {
    }

    /** The portal process, kept JVM-wide: each Robolectric sandbox has its own copy of this class. */
    private static final String PORTAL_PROCESS = "test.portal.process";

    /**
     * Starts the stand-in portal once for this JVM unless one already answers on its port; it also
     * answers https on 443 for the hosts that this JVM's hosts file (target/hosts) maps to it.
     */
    public static synchronized void startPortal() {
        // Returns early when the port already answers, whether the portal came from an earlier
        // call, another sandbox or an outside process.
        if (portalAnswers()) {
            return;
        }
        try {
            // Uses the java binary of the JVM running the tests.
            final File java = new File(System.getProperty("java.home"), "bin/java");
            // The child receives this JVM's hosts-file property so it resolves names the same way.
            // The portal source file is run directly, with the plain port and 443 as arguments,
            // and all of its output goes to target/portal.log.
            final Process portal = new ProcessBuilder(java.getPath(), "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
                    "stubs/portal/Portal.java", String.valueOf(PORTAL_PORT), "443")
                    .redirectErrorStream(true)
                    .redirectOutput(new File("target/portal.log"))
                    .start();
            // Destroys the child when the test JVM exits, so the port is not left held.
            Runtime.getRuntime().addShutdownHook(new Thread(portal::destroy));
            System.getProperties().put(PORTAL_PROCESS, portal);
            // Polls every 100 ms for up to 30 s, and gives up at once if the child has already
            // exited.
            final long deadline = System.currentTimeMillis() + 30_000;
            while (!portalAnswers()) {
                if (!portal.isAlive() || System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("the stand-in portal did not start, see target/portal.log");
                }
                Thread.sleep(100);
            }
        }
        catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops the portal that startPortal started, for the error paths of a portal that is down. */
    public static synchronized void stopPortal() throws InterruptedException {
        // Removing the entry both fetches it and clears it, so a second stopPortal does nothing
        // and the next startPortal launches afresh.
        final Process portal = (Process) System.getProperties().remove(PORTAL_PROCESS);
        if (portal != null) {
            portal.destroy();
            // Waits for the child to exit so that its port is released before anything probes it
            // again.
            portal.waitFor();
        }
    }

    /**
     * Creates and resumes MainActivity as a new launch. The app keeps some singletons for the
     * process (they hold the first activity); a test is a new process, so they are cleared.
     */
    public static MainActivity launch() {
        // Each singleton's private static uniqueInstance field is nulled by reflection, so the
        // next access builds a fresh one for the new activity.
        for (Class<?> singleton : new Class<?>[] {OfflineManager.class, PopupNotificationsManager.class}) {
            try {
                final Field instance = singleton.getDeclaredField("uniqueInstance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            // The static instances map of TopmostFragments is emptied so screens from an earlier
            // launch are not reused.
            final Field screens = TopmostFragments.class.getDeclaredField("instances");
            screens.setAccessible(true);
            ((Map<?, ?>) screens.get(null)).clear();
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Animations a former launch left running would hold up the new one's.
        ValueAnimator.clearAllAnimations();
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts MainActivity with the portal up and runs start-up until its main page is loaded. */
    public static MainActivity startApp() {
        startPortal();
        final MainActivity activity = launch();
        // The navigator is checked for null first because start-up creates it only after launch
        // returns.
        if (!idleUntil(() -> activity.getNavigator() != null && activity.getNavigator().getCurrentWebPage().isDefined(),
                Duration.ofSeconds(30))) {
            throw new IllegalStateException("the app did not reach its main page");
        }
        return activity;
    }

    /** The Cordova web view of the page on top. */
    public static CordovaWebView currentWebView(MainActivity activity) {
        // Needs a page on top, as startApp ensures before returning.
        return activity.getNavigator().getCurrentWebPage().get().getFragment().cordovaWebView();
    }

    /**
     * Calls a plugin action as the page's cordova.exec does through the bridge, then runs the
     * looper; returns the JavaScript the app sent back into that page since the call (the last
     * evaluated script or javascript: URL), or null.
     */
    public static String exec(CordovaWebView webView, String action, String jsonArgs) {
        // The cast assumes the system web view engine, whose view is an Android WebView.
        final WebView view = (WebView) webView.getView();
        openBridge(webView);
        // Snapshots the last evaluated script and the last loaded URL so that only what changes
        // after the call is reported.
        final String evaluatedBefore = shadowOf(view).getLastEvaluatedJavascript();
        final String loadedBefore = loadedUrl(view);
        // The callback id is made unique with nanoTime on every call.
        webView.getPluginManager().exec("BitrixMobile", action, "BitrixMobile" + System.nanoTime(), jsonArgs);
        // The condition is never true, so this always runs the looper for the full 300 ms and lets
        // the action finish.
        idleUntil(() -> false, Duration.ofMillis(300));
        final String evaluated = shadowOf(view).getLastEvaluatedJavascript();
        final String loaded = loadedUrl(view);
        // An evaluated script wins over a loaded URL. A script identical to the previous one
        // counts as no change, so it yields null.
        if (evaluated != null && !evaluated.equals(evaluatedBefore)) {
            return evaluated;
        }
        return loaded != null && !loaded.equals(loadedBefore) ? loaded : null;
    }

    /** What the page's cordova.js does first: asks for the bridge, in the mode that evaluates scripts. */
    private static void openBridge(CordovaWebView webView) {
        // The bridge is read from the engine's private field, so this only works with
        // SystemWebViewEngine. exec calls it before every action.
        try {
            final Field bridge = SystemWebViewEngine.class.getDeclaredField("bridge");
            bridge.setAccessible(true);
            ((CordovaBridge) bridge.get(webView.getEngine())).promptOnJsPrompt(webView.getUrl(), "", "gap_init:1");
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Counts a port as answering when a TCP connect to it succeeds; nothing is sent and the socket
     * is closed at once.
     */
    private static boolean portalAnswers() {
        try (Socket ignored = new Socket("127.0.0.1", PORTAL_PORT)) {
            return true;
        }
        catch (IOException e) {
            return false;
        }
    }

    /** Runs the main looper (and the background work it waits for) until the condition holds. */
    public static boolean idleUntil(BooleanSupplier condition, Duration timeout) {
        // The deadline is wall-clock time, while each round also advances the looper's own clock
        // by 100 ms. For example, a 300 ms timeout gives about three rounds of 100 ms idle plus a
        // 20 ms real sleep each.
        final long deadline = System.currentTimeMillis() + timeout.toMillis();
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The condition is checked only after idling, so the looper always runs at least once,
            // even if the condition already held.
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The real sleep gives background threads time to post their results to the main
                // looper.
                Thread.sleep(20);
            }
            catch (InterruptedException e) {
                // Restores the interrupt flag and reports the condition as not met.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * Collects the text of every shown TextView with non-empty text, in breadth-first order from
     * root.
     */
    public static List<String> visibleTexts(View root) {
        final List<String> texts = new ArrayList<>();
        for (View view : views(root)) {
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    public static List<WebView> webViews(View root) {
        final List<WebView> webViews = new ArrayList<>();
        for (View view : views(root)) {
            if (view instanceof WebView) {
                webViews.add((WebView) view);
            }
        }
        return webViews;
    }

    /**
     * The last URL given to loadUrl on this view, as the Robolectric shadow records it, or null if
     * none.
     */
    public static String loadedUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Breadth-first: the list grows while it is being walked, so an index loop is used instead of
     * an iterator. Root comes first, then its children, then theirs.
     */
    private static List<View> views(View root) {
        final List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                final ViewGroup group = (ViewGroup) all.get(i);
                for (int c = 0; c < group.getChildCount(); c++) {
                    all.add(group.getChildAt(c));
                }
            }
        }
        return all;
    }
}
