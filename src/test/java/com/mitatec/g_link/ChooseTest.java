/*
 * Drives the choose page of a started launcher. The add button flips pageContent to child 1 and
 * the back button flips it to child 0. A tap on an installed app's icon adds that app to the
 * chosen page and writes addAPPCache.txt. A tap on a recommended app's icon downloads its APK from
 * the server into the cache folder and opens the installer. Every test begins with start(), so
 * both pages are already drawn from the apps that LauncherCase installs.
 */
package com.mitatec.g_link;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;

/** The choose page: flipping to it, choosing an installed app, downloading a recommended one. */
public class ChooseTest extends LauncherCase {
    @Test
    public void theButtonsFlipBetweenThePagesAndBackRedrawsTheChosenOnes() {
        start();
        activity.findViewById(R.id.btnAddApp).performClick();
        assertEquals(1, MainActivity.pageContent.getDisplayedChild());
        // Notes is installed but not pre-chosen, so choosing it appends "便签" after the two apps
        // that a first start chooses.
        icon(activity.itemHolders, "com.example.notes").performClick();
        activity.findViewById(R.id.btnBack).performClick();
        assertEquals(0, MainActivity.pageContent.getDisplayedChild());
        assertEquals(asList("音乐", "导航", "便签"), texts(activity.addedScrollView));
    }

    @Test
    public void choosingAnInstalledAppAddsItAndSavesTheList() throws Exception {
        start();
        icon(activity.itemHolders, "com.example.notes").performClick();
        assertEquals("已添加", label(activity.itemHolders, "com.example.notes"));
        // The list holds label,package pairs, each ended by *, in the order they were chosen.
        assertEquals("音乐,com.example.music*导航,com.example.navi*便签,com.example.notes*", read("addAPPCache.txt"));
    }

    @Test
    public void aRecommendedAppIsDownloadedAndInstalledAndARetryFollowsAFailure() throws Exception {
        start();
        ShortcutItem weather = item(activity.itemHolders, "com.example.weather");
        TextView status = (TextView) activity.findViewById(weather.statusTextId);
        // Waits for the fetched icon, which shows as the status text becoming visible, before
        // appList is touched.
        idleUntil("the icon fetched", () -> status.getVisibility() == View.VISIBLE);
        String urlApp = activity.appList.getJSONObject(1).getString("urlApp");
        // Entry 1 of appList is the weather app. Its urlApp is pointed at a file the server lacks,
        // so the server answers 404. The real URL is kept so the second try can restore it.
        activity.appList.getJSONObject(1).put("urlApp", server.url() + "/files/missing.apk");
        activity.findViewById(weather.iconId).performClick();
        idleUntil("请重试", () -> status.getText().toString().equals("请重试"));
        // A failed download starts no installer.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.appList.getJSONObject(1).put("urlApp", urlApp);
        activity.findViewById(weather.iconId).performClick();
        // The second try saves cache/weather.apk, and the installer intent's data points at that
        // file.
        Intent installer = waitForStartedActivity();
        assertEquals(cache("weather.apk").getPath(), installer.getData().getPath());
        idleUntil("正在安装", () -> status.getText().toString().equals("正在安装"));
        ProgressBar progress = (ProgressBar) activity.findViewById(weather.progressBarId);
        assertEquals(100, progress.getProgress());

        // It is the package-added broadcast for com.example.weather that hides the progress bar,
        // and the status text with it.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.weather")));
        idleUntil("the progress hidden", () -> progress.getVisibility() == View.GONE);
        assertEquals(View.GONE, status.getVisibility());

        // Chunked answers carry no Content-Length. The fresh start checks that a download of
        // unknown length still reaches the installer.
        server.chunked = true;
        start();
        icon(activity.itemHolders, "com.example.weather").performClick();
        assertEquals(cache("weather.apk").getPath(), waitForStartedActivity().getData().getPath());
    }
}
