/*
 * Checks what a start reads. With no list file, music and navi are chosen. A seeded
 * addAPPCache.txt replaces that choice on the next start. An empty pm list and an empty list file
 * leave the chosen page empty. Entries whose app is gone, or whose icon is a colour resource, are
 * dropped while the rest are still shown.
 */
package com.mitatec.g_link;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;

import org.junit.Test;

/** The start, and the lists it reads. */
public class StartTest extends LauncherCase {
    @Test
    public void firstStartPreChoosesTheSpecialAppsAndALaterStartRestoresTheChosenOnes() throws Exception {
        start();
        // The logo has a drawable but is already detached once start() returns.
        assertNotNull(activity.logoView.getDrawable());
        assertNull(activity.logoView.getParent());
        assertNotNull(activity.findViewById(R.id.btnAddApp));
        assertNotNull(activity.findViewById(R.id.btnBack));
        assertEquals(asList("音乐", "导航"), texts(activity.addedScrollView));

        write("addAPPCache.txt", "便签,com.example.notes*");
        start();
        assertEquals(asList("便签"), texts(activity.addedScrollView));
    }

    @Test
    public void anEmptyListEndsThere() throws Exception {
        // An empty pm list and an empty list file leave nothing chosen. The choose page still
        // opens with fm, "收音机", at the top.
        Files.write(pmList(), new byte[0]);
        write("addAPPCache.txt", "");
        start();
        assertEquals(asList(), texts(activity.addedScrollView));
        assertEquals("收音机", texts(activity.chooseScrollView).get(0));
    }

    @Test
    public void aChosenAppSinceUninstalledOrWithoutAnIconLeavesTheOthersShown() throws Exception {
        packages().getInternalMutablePackageInfo("com.example.notes").applicationInfo.icon = android.R.drawable.sym_def_app_icon;
        // Notes gets a framework app icon and navi a colour resource. Only navi drops out, along
        // with map, which was never installed.
        packages().getInternalMutablePackageInfo("com.example.navi").applicationInfo.icon = android.R.color.black;
        write("addAPPCache.txt", "地图,com.example.map*便签,com.example.notes*导航,com.example.navi*音乐,com.example.music*");
        start();
        // Order follows the list file, not the order of installation.
        assertEquals(asList("便签", "音乐"), texts(activity.addedScrollView));
    }
}
