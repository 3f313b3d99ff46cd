/*
 * Runs the app once under Robolectric with native graphics and reports what it shows. It starts
 * the portal and launches MainActivity, then waits until some shown web view has loaded a URL and
 * lets start-up settle for two more seconds. It then prints the top bar title, the visible texts
 * and each web view's URL, and draws the decor view into a PNG.
 */
package ru.rensatix.inglot.com.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Starts the app in Robolectric, its host: creates MainActivity, runs the main looper through
 * start-up, prints what the screen shows and saves the window as target/screen.png. Not a test
 * (surefire leaves it out); run it with scripts/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws IOException {
        AppHost.startPortal();
        final MainActivity activity = AppHost.launch();
        final View window = activity.getWindow().getDecorView();
        // The wait defaults to 20 s and can be changed with the launcher.seconds system property.
        // Its result is ignored, so a page that never loads still gets reported and saved.
        AppHost.idleUntil(() -> AppHost.webViews(window).stream().anyMatch(w -> AppHost.loadedUrl(w) != null
                && w.isShown()), Duration.ofSeconds(Long.getLong("launcher.seconds", 20)));
        AppHost.idleUntil(() -> false, Duration.ofSeconds(2));

        // Prints "(no page)" when there is no navigator or it has no page.
        System.out.println("== top bar title: " + (activity.getNavigator() == null || activity.getNavigator().isEmpty()
                ? "(no page)" : "'" + activity.getNavigator().getCurrentPage().getTitle() + "'"));
        System.out.println("== visible texts: " + AppHost.visibleTexts(window));
        for (WebView webView : AppHost.webViews(window)) {
            System.out.println("== web view " + (webView.isShown() ? "(shown)" : "(hidden)") + ": " + AppHost.loadedUrl(webView));
        }
        // Each side is at least 1 pixel, since a bitmap cannot be created from a window that was
        // never laid out and has size 0.
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== window saved to target/screen.png");
    }
}
