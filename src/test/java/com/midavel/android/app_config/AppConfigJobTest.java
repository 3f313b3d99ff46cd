/*
 * Checks that starting the app applies the portal's settings file: the top bar and tool bar take
 * its colour, and the first top-bar button shows the icon bitmap loaded into the app
 * configuration.
 */
package com.midavel.android.app_config;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.midavel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.rensatix.inglot.com.app.AppHost;
import ru.rensatix.inglot.com.app.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppConfigJobTest {

    /** The portal's /mobile/settings.json (appmap.settings) restyles the app as it starts. */
    @Test
    public void startAppliesThePortalsSettingsToTheTopBarAndItsButtons() {
        // startApp loads the portal's settings as part of starting, so the views already show them
        // when it returns.
        final MainActivity activity = AppHost.startApp();

        final View topBar = activity.findViewById(R.id.topBar);
        assertTrue(topBar.isShown());
        // Both bars must get the same colour from the settings, as ColorDrawable backgrounds.
        assertEquals(0xff2d5f8b, ((ColorDrawable) topBar.getBackground()).getColor());
        assertEquals(0xff2d5f8b, ((ColorDrawable) activity.findViewById(R.id.toolBar).getBackground()).getColor());

        final Bitmap menuIcon = ((BitmapDrawable) firstImageButton(topBar).getDrawable()).getBitmap();
        // assertSame checks that the button shows the exact bitmap held in the configuration under
        // "menu", not a copy or a default icon.
        assertSame(activity.getAppConfig().buttons.types.get("menu"), menuIcon);
        assertEquals(64, menuIcon.getWidth());
        // Robolectric records where a bitmap came from in its shadow description. No "resource:"
        // there means the icon was not decoded from an app resource.
        assertFalse(shadowOf(menuIcon).getDescription(), shadowOf(menuIcon).getDescription().contains("resource:"));
    }

    /**
     * Searches depth-first in child order and returns the first ImageButton found, or null if the
     * tree has none.
     */
    private static ImageButton firstImageButton(View view) {
        if (view instanceof ImageButton) {
            return (ImageButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final ImageButton found = firstImageButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
