/*
 * A long press in the added list asks every ShortcutItem in selectedViews to add its buttons to
 * the given layout; in any other scroll view the press does nothing.
 */
package com.mitatec.g_link;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

class AppLongClickListener implements View.OnLongClickListener{

    final MainActivity activity;
    final ScrollView scrollView;
    final RelativeLayout layout;

    AppLongClickListener(MainActivity activity, ScrollView scrollView, RelativeLayout layout) {
        this.activity = activity;
        this.scrollView = scrollView;
        this.layout = layout;
    }

    @Override
    public boolean onLongClick(View v) {
        if(activity.addedScrollView == scrollView){
            Log.e("g-link","set len "+activity.selectedViews.size());
            for(ShortcutItem item: activity.selectedViews){
                item.addButtons(layout);
            }
        }
        // Returning true consumes the long press, so no click is delivered for it as well.
        return true;
    }
}
