/*
 * Finishes the owning activity when a broadcast with the action com.p0008.paps.exit arrives;
 * broadcasts with any other action are ignored.
 */
package com.mitatec.g_link;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ExitReceiver extends BroadcastReceiver {

    final MainActivity activity;

    ExitReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.p0008.paps.exit".equals(intent.getAction())) {
            activity.finish();
        }
    }
}
