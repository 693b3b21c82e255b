/*
 * Downloads one icon file into the activity's cache while a LoadingSpinnerTask thread animates a
 * placeholder for the same package. The spinner starts once the URL parses. Before the final icon
 * is sent, the spinner is stopped by interrupt and join, so no late spinner frame can replace the
 * real icon. On success the file is decoded, cut to a square thumbnail and posted as
 * MSG_ICON_LOADED with loading set to false; on any failure the cached file is deleted instead.
 */
package com.mitatec.g_link;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

class IconDownloadTask implements Runnable {

    final MainActivity activity;
    final String url;
    final String packageName;

    IconDownloadTask(MainActivity activity, String url, String packageName) {
        this.activity = activity;
        this.url = url;
        this.packageName = packageName;
    }

    public void run() {
        int success = 0;
        Thread t = new Thread(new LoadingSpinnerTask(this));
        try {

            // 构造URL
            URL file = new URL(url);
            t.start();
            File cacheFile = activity.getCacheFile(url);
            HttpURLConnection conn = (HttpURLConnection) file.openConnection();

            // 设置请求方式为GET请求
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            // 获取文件大小
            int fileSize = conn.getContentLength();
            int responseCode = conn.getResponseCode();
            // 当响应码为200的时候，表示请求成功.
            if (responseCode == 200 ) {
                InputStream is = conn.getInputStream();
                if (is != null) {
                    FileOutputStream fos = new FileOutputStream(cacheFile);
                    byte[] buf = new byte[1024];
                    int len = -1;
                    int count = 0;

                    while ((len = is.read(buf)) != -1) {

                        fos.write(buf, 0, len);
                        count += len;
                    }
                    // A download counts as complete when the server sent no length (-1) or when
                    // the bytes written match that length; a 200 reply with a short body leaves
                    // success at 0.
                    if(fileSize == -1 || count == fileSize){
                        success = 1;
                    }
                    fos.close();
                    fos.flush();
                }
                is.close();
            }
            t.interrupt();
            try {
                t.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            t.interrupt();
        }
        if(success == 1)
        {
            Bitmap bm = BitmapFactory.decodeFile(activity.getCachePath(url));
            // The thumbnail side is a tenth of the screen width, for example 1280 / 5 / 2 = 128
            // pixels, the same size the spinner frames use.
            int wh = activity.screenWidth / 5 / 2;
            Bitmap cropBM = ThumbnailUtils.extractThumbnail(bm, wh, wh);

            Message m = activity.mainHandler.obtainMessage();
            m.what = MainActivity.MSG_ICON_LOADED;
            Bundle bundle=new Bundle();
            ArrayList<Bitmap> bitmapsToSend=new ArrayList<Bitmap>(1);
            bitmapsToSend.add(cropBM);
            bundle.putSerializable("pkgname",packageName);
            bundle.putSerializable("bitmap",bitmapsToSend);
            bundle.putSerializable("loading", false);
            m.setData(bundle);
            activity.mainHandler.sendMessage(m);
            Log.e("g-link",packageName + " loading finish");
        }else{
            // A non-200 reply, an exception or a size mismatch all end here, which removes any
            // partial file.
            activity.deleteRecursive(activity.getCacheFile(url));
        }
    }
}
