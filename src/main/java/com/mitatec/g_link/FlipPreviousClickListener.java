/*
 * Moves pageContent back to its previous child using push-right animations, then rebuilds the
 * added list.
 */
package com.mitatec.g_link;

import android.view.View;
import android.view.animation.AnimationUtils;

class FlipPreviousClickListener implements View.OnClickListener {

    final MainActivity activity;

    FlipPreviousClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MainActivity.pageContent.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_right_in));
        MainActivity.pageContent.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_right_out));
        MainActivity.pageContent.showPrevious();

        // Rebuilding on the way back shows any entries that were put into selectedAppEntries while
        // the other page was visible.
        activity.populateList(activity.selectedAppEntries, activity.addedScrollView);
    }

}
