/*
 * Gathers startup data and hands it to the UI side by posting to mainHandler. It splits the
 * activity's app list string on '*', restores the saved selection from /addAPPCache.txt and the
 * package list from HorizontalPkgCache.txt, and queues every app into pendingAppEntries while
 * requesting its icon. It then fetches version info and the recommend list over RPC. Only after
 * all of this does it post MSG_UPDATE_ALL, so anything thrown before that point means the message
 * is never sent.
 */
package com.mitatec.g_link;

import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

class CacheLoadTask implements Runnable {
    final MainActivity activity;

    CacheLoadTask(MainActivity activity){
        this.activity = activity;
    }
    public void run() {
        try {

            String allApps = activity.buildAppListString();
            String[] appEntries = allApps.split("\\*");
            Log.e("g-link", "ALL App CNT : " + appEntries.length);
            boolean addAPPExists = activity.fileExists(activity.getCachePath("/addAPPCache.txt"));
            if (addAPPExists) {
                try {
                    File file = activity.getCacheFile("/addAPPCache.txt");
                    FileInputStream fileInputStream = new FileInputStream(file);
                    byte[] buffer = new byte[(int)file.length()];
                    try {
                        fileInputStream.read(buffer);
                        String[] appTokens = (new String(buffer)).split("\\*");
                        for(int i=0;i<appTokens.length;i++){
                            // Cache tokens are read in order, and the first empty token ends the
                            // read; an empty file gives a single empty token, so nothing is added.
                            if (appTokens[i].isEmpty()) break;
                            activity.selectedAppEntries.add(appTokens[i]);
                        }
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            boolean horizontalPkgExists = activity.fileExists(activity.getCachePath("/HorizontalPkgCache.txt"));
            if (horizontalPkgExists) {
                try {
                    File file = activity.getCacheFile("/HorizontalPkgCache.txt");
                    FileInputStream fileInputStream = new FileInputStream(file);
                    byte[] buffer = new byte[(int)file.length()];
                    try {
                        fileInputStream.read(buffer);
                        String[] horizontalPkgTokens = (new String(buffer)).split("\\*");
                        for(int i=0;i<horizontalPkgTokens.length;i++){
                            activity.horizontalOffPkgs.add(horizontalPkgTokens[i]);
                        }
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            for (int i = 0; i < appEntries.length; i++) {
                // The same stopping rule as for the cache applies here: the first empty entry ends
                // the loop.
                if (appEntries[i].isEmpty()) break;
                activity.pendingAppEntries.add(appEntries[i]);
                String packageName = MainActivity.entryPackage(appEntries[i]);
                activity.getAppIcon(packageName);
                // On a first run, when no selection cache exists, the selection is seeded with the
                // entries that isSpecialApp accepts instead of a saved list.
                if (addAPPExists == false) {
                    if (activity.isSpecialApp(appEntries[i])) {
                        activity.selectedAppEntries.add(appEntries[i]);
                    }
                }
            }
            //查询APP是否有更新


            String server = System.getProperty("glink.server", "http://203.0.113.10:9001");
            JSONObject verParam = new JSONObject();
            verParam.put("version", activity.getVersionName());
            // callRpc returns null on any failure, so updateInfo and appList can both be null when
            // the handler reads them.
            activity.updateInfo = (JSONObject) RpcClient.callRpc(server, "gate.logic_common.on_judge_version", verParam);
            activity.appList = (JSONArray) RpcClient.callRpc(server, "gate.logic_common.on_get_recommend_list", null);
            Message m = activity.mainHandler.obtainMessage();
            // The message carries the unsplit allApps string, while the parsed entries travel
            // through the activity's lists.
            m.what = MainActivity.MSG_UPDATE_ALL;
            m.obj = allApps;
            activity.mainHandler.sendMessage(m);

        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
