/*
 * Makes no assertions. It starts the launcher against the StubServer, waits for the recommended
 * icons and prints the update message if a dialog showed. It also prints the texts of both pages
 * and saves a PNG of the window for each page under target. The add button flips to the choose
 * page, and the main looper is advanced one second before the second picture.
 */
package com.mitatec.g_link;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs g-link in its host, Robolectric, with the stub server and pm on this machine.
 * Run it with mvn test -Dtest=Start; it prints both pages and the update message and saves
 * target/chosen-page.png and target/choose-page.png.
 */
public class Start extends LauncherCase {
    @Test
    public void run() throws Exception {
        start();
        idleUntil("the recommended icons", () -> texts(activity.chooseScrollView).contains("点击下载"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) System.out.println("update: " + ((TextView) dialog.findViewById(R.id.tvMsg)).getText());
        System.out.println("chosen apps: " + texts(activity.addedScrollView));
        save("target/chosen-page.png");
        activity.findViewById(R.id.btnAddApp).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("choose from: " + texts(activity.chooseScrollView));
        save("target/choose-page.png");
    }

    /**
     * Draws the decor view into an ARGB bitmap of the same size and writes it as a PNG.
     * LauncherCase's NATIVE graphics mode gives the bitmap real pixels. The target folder must
     * already exist, otherwise FileOutputStream throws.
     */
    void save(String path) throws Exception {
        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(path)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
