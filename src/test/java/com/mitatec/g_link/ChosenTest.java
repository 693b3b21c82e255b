/*
 * Covers the chosen page, addedScrollView. A tap on an app launches its Main activity and, while
 * the app's landscape switch is on, also starts ScreenService. A tap on an app that is no longer
 * installed shows a toast instead and drops the app from the page and from addAPPCache.txt. A long
 * press puts the page into edit mode, which adds image buttons with HorizontalToggleListener and
 * ShortcutRemoveListener; button() finds them through the listener's item. Turning a switch off
 * writes the package into HorizontalPkgCache.txt, so the setting outlives the activity.
 */
package com.mitatec.g_link;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The chosen-apps page: launch, edit mode, removal and the landscape switch. */
public class ChosenTest extends LauncherCase {
    @Test
    public void aChosenAppLaunchesWithTheLandscapeServiceAndAnUninstalledOneLeaves() throws Exception {
        start();
        icon(activity.selectedViews, "com.example.music").performClick();
        assertEquals(new ComponentName("com.example.music", "com.example.music.Main"),
                shadowOf(activity).getNextStartedActivity().getComponent());
        Intent service = shadowOf(activity).getNextStartedService();
        // The intent is resolved through the package manager to check that it reaches
        // ScreenService.
        assertEquals(ScreenService.class.getName(),
                activity.getPackageManager().resolveService(service, 0).serviceInfo.name);

        // Music is removed from the package manager while it is still chosen, so the next tap
        // finds an app that is gone.
        packages().deletePackage("com.example.music");
        icon(activity.selectedViews, "com.example.music").performClick();
        assertEquals("已卸载", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(asList("导航"), texts(activity.addedScrollView));
        assertEquals("导航,com.example.navi*", read("addAPPCache.txt"));
    }

    @Test
    public void aLongPressGivesEachAppItsButtonsAndATapOnThePageEndsIt() {
        start();
        icon(activity.selectedViews, "com.example.music").performLongClick();
        // Two image buttons outside edit mode become six in it: the four extra ones are the toggle
        // and remove buttons of the two apps.
        assertEquals(6, imageButtons().length);
        // The labels stay visible while editing but show empty text.
        assertEquals(asList("", ""), texts(activity.addedScrollView));
        // A click on the page itself, child 0 of the scroll view, ends edit mode.
        activity.addedScrollView.getChildAt(0).performClick();
        assertEquals(2, imageButtons().length);
        assertEquals(asList("音乐", "导航"), texts(activity.addedScrollView));
    }

    @Test
    public void removingAnAppTakesItOffThePageAndBothListsAndBackOnTheChoosePage() throws Exception {
        start();
        activity.populateList(activity.pendingAppEntries, activity.chooseScrollView);
        icon(activity.selectedViews, "com.example.music").performLongClick();
        button(HorizontalToggleListener.class, "com.example.music").performClick();
        // Turning the switch off records the package, with the entry ended by *.
        assertEquals("com.example.music*", read("HorizontalPkgCache.txt"));
        button(ShortcutRemoveListener.class, "com.example.music").performClick();
        assertEquals(asList("导航"), texts(activity.addedScrollView));
        assertEquals("导航,com.example.navi*", read("addAPPCache.txt"));
        // Removing the app also clears it from the landscape list.
        assertEquals("", read("HorizontalPkgCache.txt"));
        // Back on the choose page, music's label goes from "已添加" to its own name.
        assertEquals("音乐", label(activity.itemHolders, "com.example.music"));
    }

    @Test
    public void theLandscapeSwitchIsKeptAcrossARestartAndLaunchFollowsIt() throws Exception {
        start();
        icon(activity.selectedViews, "com.example.music").performLongClick();
        button(HorizontalToggleListener.class, "com.example.music").performClick();
        // A single click turns the switch off, because every app starts with it on.
        assertFalse(item(activity.selectedViews, "com.example.music").horizontalOn);
        // The activity is run to destroyed, so the next start() builds a new one that has to read
        // the switch back from the cache.
        controller.pause().stop().destroy();

        start();
        icon(activity.selectedViews, "com.example.music").performClick();
        assertEquals("com.example.music", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        // With its switch off, music starts no service. Navi, never toggled, still does, and the
        // intent's action is ScreenService's class name.
        assertNull(shadowOf(activity).getNextStartedService());
        icon(activity.selectedViews, "com.example.navi").performClick();
        assertEquals(ScreenService.class.getName(), shadowOf(activity).getNextStartedService().getAction());
    }

    /**
     * Collects only the image buttons directly under the first child of the chosen page: the
     * icons, plus the edit buttons in edit mode. Deeper nesting is not searched.
     */
    ImageButton[] imageButtons() {
        ViewGroup page = (ViewGroup) activity.addedScrollView.getChildAt(0);
        List<ImageButton> buttons = new ArrayList<>();
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof ImageButton) buttons.add((ImageButton) page.getChildAt(i));
        }
        return buttons.toArray(new ImageButton[0]);
    }

    /** The edit-mode button of that app whose click listener is of the given class. */
    View button(Class<?> listener, String packageName) {
        for (ImageButton button : imageButtons()) {
            View.OnClickListener l = shadowOf(button).getOnClickListener();
            // Only the two edit listener types expose an item. For any other listener, item is
            // null, but isInstance is checked first, so a null item is never dereferenced.
            ShortcutItem item = l instanceof HorizontalToggleListener ? ((HorizontalToggleListener) l).item
                    : l instanceof ShortcutRemoveListener ? ((ShortcutRemoveListener) l).item : null;
            if (listener.isInstance(l) && item.packageName.equals(packageName)) return button;
        }
        // When nothing matches, the test fails here instead of receiving null.
        throw new AssertionError("no " + listener.getSimpleName() + " for " + packageName);
    }
}
