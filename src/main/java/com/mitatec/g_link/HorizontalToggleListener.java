/*
 * Flips a shortcut's horizontal setting when its toggle button is clicked. It swaps the button
 * image, adds or removes the package in activity.horizontalOffPkgs, and saves that collection to
 * "/HorizontalPkgCache.txt". width and height come from ShortcutItem.addButtons, so the new
 * thumbnail matches the first one in size.
 */
package com.mitatec.g_link;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.view.View;
import android.widget.ImageButton;

class HorizontalToggleListener implements View.OnClickListener {
    final ShortcutItem item;
    final int width;
    final int height;
    final ImageButton button;

    HorizontalToggleListener(ShortcutItem item, int width, int height, ImageButton button) {
        this.item = item;
        this.width = width;
        this.height = height;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        Bitmap bitmap;
        Bitmap thumbnail;
        // Branches on the old state: when it is currently on, the package is recorded as off.
        if (item.horizontalOn) {
            bitmap = BitmapFactory.decodeResource(
                    item.activity.getResources(), R.drawable.app_horizontal_off
            );
            thumbnail = ThumbnailUtils.extractThumbnail(bitmap, width, height);
            item.activity.horizontalOffPkgs.add(item.packageName);
            item.activity.saveCacheFile(item.activity.horizontalOffPkgs, "/HorizontalPkgCache.txt");
        } else {
            bitmap = BitmapFactory.decodeResource(
                    item.activity.getResources(), R.drawable.app_horizontal);
            thumbnail = ThumbnailUtils.extractThumbnail(bitmap, width, height);
            item.activity.horizontalOffPkgs.remove(item.packageName);
            item.activity.saveCacheFile(item.activity.horizontalOffPkgs, "/HorizontalPkgCache.txt");
        }
        button.setImageBitmap(thumbnail);
        // The flag flips only after the image and the saved collection are updated, because both
        // branches above read the old value.
        item.horizontalOn = !item.horizontalOn;
    }
}
