/*
 * Animates a loading placeholder for one package until its thread is interrupted. About every 55
 * ms it posts a rotated frame to the main handler, with loading set to true.
 */
package com.mitatec.g_link;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;

class LoadingSpinnerTask implements Runnable {

    final IconDownloadTask task;

    LoadingSpinnerTask(IconDownloadTask task) {
        this.task = task;
    }

    public void run() {
        Bitmap origSpinner = BitmapFactory.decodeResource(task.activity.getResources(), R.drawable.loading);
        int wh = task.activity.screenWidth / 5 / 2;
        Bitmap cropBM = ThumbnailUtils.extractThumbnail(origSpinner, wh, wh);
        int rotation = 0;
        while(!Thread.interrupted()){
            Matrix matrix = new Matrix();
            //对平移变换矩阵赋值
            matrix.postTranslate(0.0F, 0.0F);
            //将原图再次旋转
            rotation =  (rotation + 20)%360;
            matrix.postRotate(rotation, wh/2, wh/2);
            Bitmap rotated = Bitmap.createBitmap(cropBM, 0, 0, wh, wh, matrix, true);
            // Rotating enlarges the bitmap to its bounding box, so the centre is cropped back to
            // wh. At 20 degrees with wh 128, the rotated side is about 164, which gives left and
            // top values of 18.
            int left = (rotated.getWidth() - wh) / 2;
            int top = (rotated.getHeight() - wh) / 2;
            Bitmap croppedB = Bitmap.createBitmap(rotated, left, top, wh, wh, null, false);
            Message m = task.activity.mainHandler.obtainMessage();
            m.what = MainActivity.MSG_ICON_LOADED;
            Bundle bundle=new Bundle();
            ArrayList<Bitmap> bitmapsToSend=new ArrayList<Bitmap>(1);
            bitmapsToSend.add(croppedB);
            bundle.putSerializable("pkgname",task.packageName);
            bundle.putSerializable("bitmap",bitmapsToSend);
            bundle.putSerializable("loading",true);
            m.setData(bundle);
            task.activity.mainHandler.sendMessage(m);
            try{
                Thread.sleep(55);
            }catch (InterruptedException e){
                // An interrupt during sleep clears the interrupt flag, so the loop must break here
                // rather than rely on the while test.
                break;
            }
        }
    }
}
