/*
 * Advances pageContent to its next child using a push-left pair of animations.
 */
package com.mitatec.g_link;

import android.view.View;
import android.view.animation.AnimationUtils;

class FlipNextClickListener implements View.OnClickListener {

    final MainActivity activity;

    FlipNextClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The animations must be set before showNext, because the flip uses whichever pair is
        // current at that moment.
        MainActivity.pageContent.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_left_in));
        MainActivity.pageContent.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_left_out));
        MainActivity.pageContent.showNext();
    }
}
