/*
 * Fetches a file for one app package into the activity's cache and reports progress to the main
 * thread through mainHandler. A what=3 message carries "packageName;value": 0 at the start, each
 * whole-percent step, and STATE_RETRY on failure. A what=1 message with the package name signals
 * success, and postDownload then receives the file. A URL that fileExists already reports is
 * treated as done without any request.
 */
package com.mitatec.g_link;

import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadTask implements Runnable {
    final MainActivity activity;
    final String url;
    final String packageName;

    DownloadTask(MainActivity activity, String url, String packageName) {
        this.activity = activity;
        this.url = url;
        this.packageName = packageName;
    }

    public void run() {
        // The cache path comes from the url, the same key that fileExists checks and that the
        // failure branch deletes.
        File destFile = activity.getCacheFile(url);
        // Starts true so an already cached file goes straight to the success branch.
        boolean downloaded = true;
        try {
            URL u = new URL(url);
            if (!activity.fileExists(url)) {
                // Reset so that a non-200 response, or an exception before the copy starts, ends
                // in the retry message.
                downloaded = false;
                // Reports 0% before connecting, so the UI shows the download as started while the
                // connection is still pending.
                Message m = activity.mainHandler.obtainMessage();
                m.what = 3;
                m.obj = packageName + ";0";
                activity.mainHandler.sendMessage(m);
                HttpURLConnection urlCon = (HttpURLConnection) u.openConnection();
                urlCon.setRequestMethod("GET");
                urlCon.setConnectTimeout(5000);
                int contentLength = urlCon.getContentLength();
                if (urlCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    Log.e("g-link", "downfile start! url: " + url);
                    downloaded = true;
                    InputStream is = urlCon.getInputStream();
                    if (is != null) {
                        FileOutputStream fos = new FileOutputStream(destFile);
                        byte buf[] = new byte[1024];
                        int temp;
                        int total = 0;
                        int lastProgress = 0;
                        int nowProgress;
                        do {
                            temp = is.read(buf);
                            if (temp == -1)
                                break;
                            fos.write(buf, 0, temp);
                            total += temp;
                            // The multiply is done in long so total*100 cannot overflow int on
                            // large files; for example, 512000 of 1024000 bytes gives 50.
                            nowProgress = (int) (total * 100L / contentLength);
                            // Posts only when at least one whole percent has been gained, so there
                            // are about 100 messages per download rather than one per chunk.
                            if (nowProgress - lastProgress >= 1) {
                                lastProgress = nowProgress;
                                m = activity.mainHandler.obtainMessage();
                                m.what = 3;
                                m.obj = packageName + ";" + nowProgress;
                                activity.mainHandler.sendMessage(m);
                            }
                        } while (true);
                        // A short copy against a declared length counts as failure; -1 means no
                        // length was sent and any count is accepted.
                        if (contentLength != -1 && total != contentLength)
                            downloaded = false;
                        fos.close();
                        fos.flush();
                    }
                    is.close();
                }
            } else
                downloaded = true;
        } catch (Exception e) {
            e.printStackTrace();
            downloaded = false;
        }
        // The success message is sent before postDownload, so the UI learns of completion before
        // the file is handled.
        if (downloaded) {
            Message m = activity.mainHandler.obtainMessage();
            m.what = 1;
            m.obj = packageName;
            activity.mainHandler.sendMessage(m);
            activity.postDownload(destFile);
        } else {
            Log.e("g-link", "downfile failed! url: " + url);
            Message m = activity.mainHandler.obtainMessage();
            m.what = 3;
            m.obj = packageName + ";" + MainActivity.STATE_RETRY;
            activity.mainHandler.sendMessage(m);
            // Recomputes the same cache path as destFile and removes the partial or failed file.
            activity.deleteRecursive(activity.getCacheFile(url));
        }
    }
}
