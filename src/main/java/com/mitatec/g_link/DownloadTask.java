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
    final String key;

    DownloadTask(MainActivity activity, String url, String key) {
        this.activity = activity;
        this.url = url;
        this.key = key;
    }

    public void run() {
        File destFile = activity.getCacheFile(url);
        boolean downloaded = true;
        try {
            URL u = new URL(url);
            if (!activity.fileExists(url)) {
                downloaded = false;
                Message m = activity.iconHandler.obtainMessage();
                m.what = 3;
                m.obj = key + ";0";
                activity.iconHandler.sendMessage(m);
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
                            nowProgress = (int) (total * 100L / contentLength);
                            if (nowProgress - lastProgress >= 1) {
                                lastProgress = nowProgress;
                                m = activity.iconHandler.obtainMessage();
                                m.what = 3;
                                m.obj = key + ";" + nowProgress;
                                activity.iconHandler.sendMessage(m);
                            }
                        } while (true);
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
        if (downloaded) {
            Message m = activity.iconHandler.obtainMessage();
            m.what = 1;
            m.obj = key;
            activity.iconHandler.sendMessage(m);
            activity.postDownload(destFile);
        } else {
            Log.e("g-link", "downfile failed! url: " + url);
            Message m = activity.iconHandler.obtainMessage();
            m.what = 3;
            m.obj = key + ";" + MainActivity.STATE_RETRY;
            activity.iconHandler.sendMessage(m);
            activity.deleteRecursive(activity.getCacheFile(url));
        }
    }
}
