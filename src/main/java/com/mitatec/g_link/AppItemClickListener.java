/*
 * Handles a tap on one app row, and what it does depends on which scroll view holds the row. In
 * the added list, a tap launches the app; if the package is gone, it drops the app's entry,
 * rewrites /addAPPCache.txt and rebuilds that list. In any other list, a tap starts a download for
 * an uninstalled package, or adds an installed one to the activity's shared selectedViews and
 * selectedAppEntries. Entries are stored as "label,packageName", so adding and removing must build
 * exactly the same string.
 */
package com.mitatec.g_link;

import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

class AppItemClickListener implements View.OnClickListener {

    final MainActivity activity;
    final ShortcutItem item;
    final ScrollView scrollView;
    final String packageName;
    final String label;
    final TextView status;

    AppItemClickListener(MainActivity activity, ScrollView scrollView, ShortcutItem item, String packageName, String label, TextView status) {
        this.activity = activity;
        this.scrollView = scrollView;
        this.item = item;
        this.packageName = packageName;
        this.label = label;
        this.status = status;
    }

    @Override
    public void onClick(View v) {
        // This is an identity comparison: only the exact addedScrollView instance selects the
        // launch branch, and every other scroll view is treated as the choice list.
        if(scrollView == activity.addedScrollView) {
            if(item.added == false) {
                if(activity.isPackageInstalled(packageName)) {

                    activity.launchApp(packageName,item.horizontalOn);
                }else{
                    Toast.makeText(activity.getApplicationContext(),"已卸载",Toast.LENGTH_SHORT).show();
                    activity.selectedAppEntries.remove(label + "," + packageName);
                    activity.saveCacheFile(activity.selectedAppEntries,"/addAPPCache.txt");
                    activity.populateList(activity.selectedAppEntries, scrollView);
                }
           }
        }else{
            if(!activity.isPackageInstalled(packageName)) {
                //install apk
                if(item.enabled == false) {
                    Log.e("g-link", "click download");
                    // Every appList entry whose type is not "0" and whose packageName matches
                    // triggers downloadApk with its urlApp. The loop does not stop at the first
                    // match, and a malformed entry only skips itself.
                    for (int i = 0; i < activity.appList.length(); i++) {
                        try {
                            JSONObject appObj = activity.appList.getJSONObject(i);
                            Boolean noDownload = appObj.getString("type").equals("0");
                            if (noDownload == false) {
                                String packageName = appObj.getString("packageName");
                                String downloadUrl = noDownload ? "" : appObj.getString("urlApp");
                                if(packageName.equals(this.packageName)) {
                                    activity.downloadApk(downloadUrl, this.packageName);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }else{
                if(!activity.isAdded(packageName)) {
                    status.setText("已添加");
                    activity.selectedViews.add(item);
                    activity.selectedAppEntries.add(label + "," + packageName);
                    activity.saveCacheFile(activity.selectedAppEntries,"/addAPPCache.txt");
                }
            }
        }
    }
}
