/*
 * Rebuilds the added list on click, but only when selectedViews is non-empty and the first item
 * its iterator returns is marked added.
 */
package com.mitatec.g_link;

import android.view.View;

class QueueRefreshClickListener implements View.OnClickListener {

    final MainActivity activity;

    QueueRefreshClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    	if(activity.selectedViews.size()>0 && activity.selectedViews.iterator().next().added==true)
        activity.populateList(activity.selectedAppEntries, activity.addedScrollView);
    }

}
