/*
 * Checks what the launcher does with the server. On start it runs an update check whose answer can
 * show a dialog that downloads the newer APK, and it fetches a recommended list that adds apps
 * with server icons to the choose page. RpcClient.callRpc is also called directly. Downloads and
 * icons sit in the external cache folder, so the tests inspect or seed them with cache() and
 * write(). Stopping the server part-way shows each failure path: no dialog, no recommended apps, a
 * deleted partial file, and a null RPC result.
 */
package com.mitatec.g_link;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageButton;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** What the recommendation server feeds the launcher: the update check, the recommended apps, the RPC call. */
public class ServerTest extends LauncherCase {
    @Test
    public void anOlderVersionIsOfferedTheUpdateAndConfirmOpensTheInstaller() throws Exception {
        // Chunked answers carry no Content-Length, so this covers a download of unknown length.
        server.chunked = true;
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The installed version is below the server's latest, so the check answers needUpdate "1"
        // together with the server's downMsg.
        assertEquals("g-link 1.1 可以更新：图标更清晰", ((TextView) dialog.findViewById(R.id.tvMsg)).getText().toString());
        dialog.findViewById(R.id.btconfirm).performClick();
        assertFalse(dialog.isShowing());
        Intent installer = waitForStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(cache("g-link.apk").getPath(), installer.getData().getPath());
        // The saved APK matches the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/g-link-1.1.apk")),
                Files.readAllBytes(cache("g-link.apk").toPath()));
    }

    @Test
    public void cancelClosesTheDialogAndAFailedDownloadLeavesNoFile() throws Exception {
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btcancel).performClick();
        assertFalse(dialog.isShowing());

        start();
        // A partial file is seeded and the server stopped, so the download fails. The launcher
        // then deletes the file and opens no installer.
        write("g-link.apk", "partial");
        server.stop();
        ShadowDialog.getLatestDialog().findViewById(R.id.btconfirm).performClick();
        idleUntil("the partial file deleted", () -> !cache("g-link.apk").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theLatestVersionGetsNoDialog() {
        // With 1.1 installed, compareVersions returns 0 against the latest, so the answer is
        // needUpdate "0" and no dialog shows.
        packages().getInternalMutablePackageInfo("com.mitatec.g_link").versionName = "1.1";
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void recommendedAppsJoinTheChoosePage() throws Exception {
        server.chunked = true;
        start();
        idleUntil("the icon fetched", () -> texts(activity.chooseScrollView).contains("点击下载"));
        // Recommended apps come first: fm is installed and shows only its label; weather is not
        // installed and adds its visible status "点击下载". Then come notes and the two chosen apps,
        // whose labels read "已添加".
        assertEquals(asList("收音机", "天气", "点击下载", "便签", "已添加", "已添加"), texts(activity.chooseScrollView));
        assertEquals("收音机", item(activity.itemHolders, "com.example.fm").label);
        // Pixel (1,1) of the icon tells the server's icon apart from one read out of the cache.
        assertEquals(0xFF29B6F6, iconColor("com.example.weather"));

        // A weather.png already in the cache is used in place of the server's, so the pixel takes
        // the notes icon's colour.
        Files.copy(Paths.get("stubs/data/files/notes.png"), cache("weather.png").toPath(), REPLACE_EXISTING);
        start();
        idleUntil("the cached icon", () -> texts(activity.chooseScrollView).contains("点击下载"));
        assertEquals(0xFFFFEE58, iconColor("com.example.weather"));

        cache("weather.png").delete();
        server.stop();
        // With no cached icon and no server, the redraw must not leave a LoadingSpinnerTask
        // running. The wait scans every thread's stack for that class.
        activity.populateList(activity.pendingAppEntries, activity.chooseScrollView);
        idleUntil("the spinner stopped", () -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().endsWith("LoadingSpinnerTask")));
    }

    int iconColor(String packageName) {
        ImageButton icon = (ImageButton) icon(activity.itemHolders, packageName);
        return ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(1, 1);
    }

    @Test
    public void rpcGivesTheAnswersDataOnlyWhenThereIsNoErrmsg() throws Exception {
        JSONObject version = new JSONObject().put("version", "1.0");
        // When errmsg is empty, callRpc returns the answer's data object.
        assertEquals("1", ((JSONObject) RpcClient.callRpc(server.url(), "gate.logic_common.on_judge_version", version))
                .getString("needUpdate"));
        // An unknown command gets a non-empty errmsg from the server, and callRpc then gives null.
        assertNull(RpcClient.callRpc(server.url(), "gate.logic_common.no_such_call", null));
        server.stop();
        // With the server stopped the call gives null instead of throwing.
        assertNull(RpcClient.callRpc(server.url(), "gate.logic_common.on_judge_version", version));
        start();
        assertNull(ShadowDialog.getLatestDialog());
        // Without the server there is no dialog, and the choose page lists only notes and the two
        // chosen apps.
        assertEquals(asList("便签", "已添加", "已添加"), texts(activity.chooseScrollView));
    }
}
