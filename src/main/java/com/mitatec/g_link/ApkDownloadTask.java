/*
 * Downloads one file over HTTP GET into a fixed cache file and runs on the thread that
 * UpdateDialog.startDownload creates. On success it hands the file to owner.activity.postDownload;
 * on any failure it deletes the file. The only state it shares with the dialog is the activity
 * reached through owner.
 */
package com.mitatec.g_link;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ApkDownloadTask implements Runnable {
    final UpdateDialog owner;
    final String url;

    ApkDownloadTask(UpdateDialog owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    public void run() {
        boolean downloaded = false;
        // The path is fixed, so each run overwrites the file left by the previous run.
        File destFile = owner.activity.getCacheFile("/g-link.apk");
        try {
            URL u = new URL(url);
            HttpURLConnection urlCon = (HttpURLConnection) u.openConnection();
            urlCon.setRequestMethod("GET");
            urlCon.setConnectTimeout(5000);
            int contentLength = urlCon.getContentLength();
            // Only a 200 response counts; any other status leaves downloaded false, so the else
            // branch deletes the cache file.
            if (urlCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Log.e("g-link", "downfile start! url: " + url);
                downloaded = true;
                InputStream is = urlCon.getInputStream();
                if (is != null) {
                    FileOutputStream fos = new FileOutputStream(destFile);
                    byte buf[] = new byte[1024];
                    int temp;
                    int total = 0;
                    // Copies in 1024-byte chunks until read returns -1, counting bytes so the
                    // total can be checked against the declared length.
                    do {
                        temp = is.read(buf);
                        if (temp == -1)
                            break;
                        fos.write(buf, 0, temp);
                        total += temp;
                    } while (true);
                    Log.e("g-link", contentLength + " " + total);
                    // A length of -1 means the server sent none, so any byte count is accepted;
                    // otherwise a short copy, such as 4096 of 5000 bytes, counts as failure.
                    if (contentLength != -1 && contentLength != total)
                        downloaded = false;
                    fos.close();
                    fos.flush();
                }
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            downloaded = false;
        }
        if (downloaded) {
            owner.activity.postDownload(destFile);
        } else {
            Log.e("g-link", "update failed! url: " + url);
            if (destFile != null) {
                owner.activity.deleteRecursive(destFile);
            }
        }
    }
}
