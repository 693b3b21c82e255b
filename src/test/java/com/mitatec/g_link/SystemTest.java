/*
 * Covers ScreenService on its own and the launcher's system-facing behaviour. Once created, the
 * service adds one landscape view to the window manager and removes it on destroy. The launcher
 * stops the service it started, but not on the pause that launching an app causes. The exit
 * broadcast finishes the launcher and the back key does not. A turn to landscape keeps the same
 * activity and updates screenWidth and screenHeight.
 */
package com.mitatec.g_link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The overlay service, the exit broadcast, keys and rotation. */
public class SystemTest extends LauncherCase {
    @Test
    public void theServiceHoldsALandscapeOverlayWhileItRuns() {
        // create() alone is enough for the overlay to be added.
        ServiceController<ScreenService> service = Robolectric.buildService(ScreenService.class).create();
        WindowManager windows = (WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadowWindows = Shadow.extract(windows);
        List<View> views = shadowWindows.getViews();
        assertEquals(1, views.size());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                ((WindowManager.LayoutParams) views.get(0).getLayoutParams()).screenOrientation);
        service.destroy();
        assertEquals(0, shadowWindows.getViews().size());
    }

    @Test
    public void theLauncherStopsTheServiceOnPauseUnlessItLeftForAnApp() {
        start();
        icon(activity.selectedViews, "com.example.music").performClick();
        Intent started = shadowOf(activity).getNextStartedService();
        // The pause that follows the app launch stops nothing. The next resume and pause stop
        // exactly the intent that was started.
        controller.pause();
        assertNull(shadowOf(activity).getNextStoppedService());
        controller.resume().pause();
        assertEquals(started, shadowOf(activity).getNextStoppedService());
    }

    @Test
    public void theExitBroadcastClosesTheLauncher() {
        start();
        activity.sendBroadcast(new Intent("com.p0008.paps.exit"));
        idleUntil("the launcher finished", activity::isFinishing);
    }

    @Test
    @Config(qualifiers = "w540dp-h960dp-port")
    public void theBackKeyLeavesItOpenAndATurnToLandscapeTakesTheNewSize() {
        start();
        // A full back press: key down, then key up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());

        RuntimeEnvironment.setQualifiers("w1000dp-h540dp-land");
        // configurationChange keeps the instance only when the activity handles the change itself,
        // which assertSame checks.
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertSame(activity, controller.get());
        // The new sizes follow the landscape qualifiers: 1000 and 540.
        assertEquals(1000, activity.screenWidth);
        assertEquals(540, activity.screenHeight);
    }
}
