/*
 * Uses the same refresh rule as QueueRefreshClickListener: on click it logs, then rebuilds the
 * added list only when the first selectedViews item is marked added.
 */
package com.mitatec.g_link;

import android.util.Log;
import android.view.View;

class ViewClickRefreshListener implements View.OnClickListener {

    final MainActivity activity;

    ViewClickRefreshListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Log.e("g-link","click view");
        if(activity.selectedViews.size()>0 && activity.selectedViews.iterator().next().added==true)
        activity.populateList(activity.selectedAppEntries, activity.addedScrollView);
    }

}
