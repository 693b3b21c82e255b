/*
 * Turns messages from the worker tasks and receivers into activity updates on the handler's
 * looper. These cover install state changes, download progress, the full list rebuild and icon
 * frames.
 */
package com.mitatec.g_link;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

class MainHandler extends Handler {

    final MainActivity activity;

    MainHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch(msg.what){
		case 1: {
			MainActivity.counter = 1;
			String pkgname = msg.obj.toString();
			Log.e("g-link", "msg 1" + pkgname);
			activity.updateProgress(pkgname,MainActivity.STATE_INSTALLING);
		}break;
		case 2: {
			MainActivity.counter = 2;
			String pkgname = msg.obj.toString();
			Log.e("g-link", "msg 2" + pkgname);
			activity.updateProgress(pkgname,MainActivity.STATE_PROGRESS_HIDE);
		}break;
		case 3: {
			// obj must have the form "package;percent"; for example, "com.example.app;42" yields
			// progress 42. A missing ';' or a non-number throws here.
			String[] parts = msg.obj.toString().split(";");
			String pkgname = parts[0];
			String progress = parts[1];
			Log.e("g-link", "msg 3" + pkgname+Integer.parseInt(progress));//进度提示
			activity.updateProgress(pkgname, Integer.parseInt(progress));
		}break;		
		case MainActivity.MSG_UPDATE_ALL: {
			// The logo is removed first, and both lists are rebuilt last, after checkUpdate and
			// parseAppList have run.
			activity.removeLogo();
			activity.checkUpdate();
			activity.parseAppList();
			activity.populateList(activity.selectedAppEntries, activity.addedScrollView);
			activity.populateList(activity.pendingAppEntries, activity.chooseScrollView);
		}break;

		case MainActivity.MSG_ICON_LOADED: {
			Bundle bundle=msg.getData();					
            ArrayList icon=(ArrayList)bundle.getSerializable("bitmap");
            Bitmap inputBitmap = (Bitmap) icon.get(0);
            String pkgname = (String) bundle.getSerializable("pkgname");
            boolean isLoading = (Boolean) bundle.getSerializable("loading");
            activity.setIconBitmap(pkgname, inputBitmap,isLoading);
            // Spinner frames only replace the icon; the real icon (loading false) also moves the
            // row to STATE_PROGRESS_START.
            if(!isLoading){
            	activity.updateProgress(pkgname,MainActivity.STATE_PROGRESS_START);
            }
			break;
		}
		
		
		
		}
		
		
	}
}
