/*
 * When a package is installed, posts message 2 with the package name so that MainHandler sets its
 * row to STATE_PROGRESS_HIDE on the handler's thread. The name is the scheme-specific part of a
 * "package:" data URI; for example, package:com.example.app gives com.example.app.
 */
package com.mitatec.g_link;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

class PackageAddedReceiver extends BroadcastReceiver {

    final MainActivity activity;

    PackageAddedReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            System.out.println("接收到安装完成apk的广播");

            Message m = activity.mainHandler.obtainMessage();
            m.what = 2;
            m.obj = intent.getData().getSchemeSpecificPart();
            activity.mainHandler.sendMessage(m);
        }
    }
}
