/*
 * Base of the launcher tests. Before each test it starts a StubServer over stubs/data and passes
 * its URL through the glink.server system property. It then installs four apps into Robolectric's
 * package manager, each with a launcher activity, and appends their names to the file that
 * PM_PACKAGES names. start() builds MainActivity and idles the main looper until the logo is gone.
 * The helpers read the result back: texts walks a view tree, item/icon/label find an app's views
 * by package, and cache/read/write reach the external cache folder. The server is stopped after
 * each test.
 */
package com.mitatec.g_link;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.nio.file.StandardOpenOption.APPEND;
import static java.nio.file.StandardOpenOption.CREATE;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import server.StubServer;

/** The device the launcher runs on: a handful of installed apps, pm's list of them, and the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class LauncherCase {
    StubServer server;
    /**
     * Replaced by each start(). The previous activity is not destroyed unless a test does that
     * itself.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUpDevice() throws Exception {
        // Each test gets a fresh server on a new loopback port, so the property is set again every
        // time.
        server = new StubServer(new File("stubs/data"));
        System.setProperty("glink.server", server.url());
        // The file is deleted first because install() only appends to it.
        Files.deleteIfExists(pmList());
        // Notes and music are user apps; navi and fm carry FLAG_SYSTEM. The pm file lists the four
        // in this order.
        install("便签", "com.example.notes", false);
        install("音乐", "com.example.music", false);
        install("导航", "com.example.navi", true);
        install("收音机", "com.example.fm", true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static Path pmList() {
        // PM_PACKAGES must be set in the environment, otherwise Paths.get receives null and
        // throws.
        return Paths.get(System.getenv("PM_PACKAGES"));
    }

    static ShadowPackageManager packages() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    static void install(String label, String packageName, boolean system) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.icon = android.R.drawable.star_big_on;
        if (system) info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        packages().installPackage(info);
        // A Main activity with a MAIN/LAUNCHER filter makes the app answer a launcher-intent
        // query.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        packages().addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages().addIntentFilterForActivity(launcher, filter);
        // CREATE with APPEND adds one line per install.
        Files.write(pmList(), (packageName + "\n").getBytes(UTF_8), CREATE, APPEND);
    }

    /** Starts the launcher and waits until it has dropped the logo and drawn both pages. */
    void start() {
        // setup() runs the activity through create, start, postCreate, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idleUntil("both pages drawn", () -> activity.logoView.getParent() == null);
    }

    /**
     * Runs the main looper's pending tasks and then tests the condition, every 10 ms for up to 20
     * s of wall time. The real sleep lets work on other threads progress. A timeout fails the test
     * with the given text.
     */
    static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    Intent waitForStartedActivity() {
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, because
        // getNextStartedActivity removes the intent from the queue and a second call would not see
        // it.
        idleUntil("an activity started", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The texts that a page shows, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A TextView that is not visible is skipped. A ViewGroup's own visibility is not checked,
        // so visible text inside a hidden group is still listed.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Returns the first item with that package and fails the test when there is none.
     */
    ShortcutItem item(Set<ShortcutItem> items, String packageName) {
        for (ShortcutItem item : items) {
            if (item.packageName.equals(packageName)) return item;
        }
        throw new AssertionError(packageName + " is not shown");
    }

    View icon(Set<ShortcutItem> items, String packageName) {
        // The id comes from the ShortcutItem and is looked up in the activity's whole tree.
        return activity.findViewById(item(items, packageName).iconId);
    }

    String label(Set<ShortcutItem> items, String packageName) {
        return ((TextView) activity.findViewById(item(items, packageName).labelId)).getText().toString();
    }

    /** A file of the launcher's cache folder, where it keeps its lists and downloads. */
    static File cache(String name) {
        // The folder belongs to the application, not to an activity, so its files outlive a second
        // start() within one test.
        return new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
    }

    static String read(String name) throws Exception {
        return new String(Files.readAllBytes(cache(name).toPath()), UTF_8);
    }

    static void write(String name, String text) throws Exception {
        // Overwrites the whole file, so a test can seed a list before start().
        Files.write(cache(name).toPath(), text.getBytes(UTF_8));
    }
}
