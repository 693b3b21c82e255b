/*
 * Removes a shortcut when its remove button is clicked. It drops the item's cache key from
 * selectedAppEntries, the item from selectedViews, its four views from the layout, and its package
 * from horizontalOffPkgs, saving both collections to their cache files. populateList then rebuilds
 * the added list from the updated entries.
 */
package com.mitatec.g_link;

import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ShortcutRemoveListener implements View.OnClickListener {
    final ShortcutItem item;
    final RelativeLayout layout;
    final ImageButton iconButton;
    final TextView labelView;
    final ImageButton removeButton;
    final ImageButton horizontalButton;

    ShortcutRemoveListener(ShortcutItem item, RelativeLayout layout, ImageButton iconButton, TextView labelView, ImageButton removeButton, ImageButton horizontalButton) {
        this.item = item;
        this.layout = layout;
        this.iconButton = iconButton;
        this.labelView = labelView;
        this.removeButton = removeButton;
        this.horizontalButton = horizontalButton;
    }

    @Override
    public void onClick(View v) {
        Log.d("g-link", " " + item.cacheKey);
        // Each collection is saved right after it changes, so the cache file matches memory.
        item.activity.selectedAppEntries.remove(item.cacheKey);
        item.activity.saveCacheFile(item.activity.selectedAppEntries, "/addAPPCache.txt");
        item.activity.selectedViews.remove(item);
        layout.removeView(iconButton);
        layout.removeView(labelView);
        layout.removeView(removeButton);
        layout.removeView(horizontalButton);
        // Restores the label text on every holder with this package name, which addButtons had
        // blanked.
        item.refreshLabels();
        // Clearing the off entry means a re-added shortcut starts with horizontal on, matching
        // ShortcutItem's default.
        item.activity.horizontalOffPkgs.remove(item.packageName);
        item.activity.saveCacheFile(item.activity.horizontalOffPkgs, "/HorizontalPkgCache.txt");
        // Must run last, because it rebuilds from selectedAppEntries after the removal has been
        // applied.
        item.activity.populateList(item.activity.selectedAppEntries, item.activity.addedScrollView);
    }
}
