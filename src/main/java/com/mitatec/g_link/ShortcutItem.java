/*
 * Holds one shortcut's state (view ids, package, label, flags) and attaches two overlay buttons to
 * its icon in a RelativeLayout: a remove button and a horizontal toggle. Both buttons get
 * listeners that keep this item and change its flags and the activity's shared collections. Views
 * are looked up by iconId and labelId through the activity, so those ids must already name views
 * in the activity's hierarchy before addButtons runs.
 */
package com.mitatec.g_link;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ShortcutItem {
    final MainActivity activity;
    /**
     * View ids start at 0, meaning unassigned, until the caller or addButtons sets them.
     */
    public int statusTextId;
    public int progressBarId, rowIndex;
    public int removeButtonId;
    public int labelId;
    public int iconId;
    public String label;
    public String packageName;
    public String cacheKey;
    public boolean added;
    public boolean horizontalOn;
    public boolean enabled;

    public ShortcutItem(MainActivity activity) {
        this.activity = activity;
        statusTextId = progressBarId = rowIndex = 0;
        removeButtonId = labelId = iconId = 0;
        label = cacheKey = null;
        added = false;
        // New items start with horizontal on; HorizontalToggleListener flips this flag, and
        // addButtons reads it to pick the first image.
        horizontalOn = true;
        enabled = true;
    }

    /**
     * Sets the label text on every holder that shares this package name, this item included, which
     * puts back text that addButtons blanked.
     */
    public void refreshLabels() {
        for (ShortcutItem item : activity.itemHolders) {
            if (item.packageName.equals(packageName))
                ((TextView) activity.findViewById(item.labelId)).setText(item.label);
        }
    }


    public void addButtons(RelativeLayout layout) {
        ImageButton iconButton = (ImageButton) activity.findViewById(iconId);
        TextView labelView = (TextView) activity.findViewById(labelId);
        final ImageButton removeButton = new ImageButton(activity);
        final ImageButton horizontalButton = new ImageButton(activity);
        // The label is blanked while the overlay buttons are shown; refreshLabels restores it.
        labelView.setText("");
        added = true;
        Bitmap bitmap;
        Bitmap thumbnail;

        bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_cancel_normal);
        // Integer math runs left to right: with screenWidth 1280 and buttonWidth 280, 1000/5=200,
        // /2=100, *2=200, /5=40 px square.
        int removeWidth = (activity.screenWidth - activity.buttonWidth) / 5 / 2 * 2 / 5;
        thumbnail = ThumbnailUtils.extractThumbnail(bitmap, removeWidth, removeWidth);
        removeButtonId = ScreenService.nextId();
        removeButton.setId(removeButtonId);
        removeButton.setImageBitmap(thumbnail);
        removeButton.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // Centres the remove button on the icon's right edge, a quarter of its width above the
        // top; getX, getY and getWidth are only meaningful once the icon has been laid out.
        params.leftMargin = (int) iconButton.getX() + iconButton.getWidth() - removeWidth / 2;
        params.topMargin = (int) iconButton.getY() - removeWidth / 4;
        removeButton.setLayoutParams(params);

        layout.addView(removeButton);
        removeButton.setOnClickListener(new ShortcutRemoveListener(
                this, layout, iconButton, labelView, removeButton, horizontalButton
        ));

        if (horizontalOn) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_horizontal);
        } else {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_horizontal_off);
        }
        // Same base as removeWidth: 100*3/4=75 px wide; the height keeps the bitmap's aspect
        // ratio, so a 100x50 image gives 37.
        int imageWidth = (activity.screenWidth - activity.buttonWidth) / 5 / 2 * 3 / 4;
        int imageHeight = bitmap.getHeight() * imageWidth / bitmap.getWidth();
        thumbnail = ThumbnailUtils.extractThumbnail(bitmap, imageWidth, imageHeight);
        removeButtonId = ScreenService.nextId();
        horizontalButton.setId(removeButtonId);
        horizontalButton.setImageBitmap(thumbnail);
        horizontalButton.setBackgroundColor(Color.TRANSPARENT);
        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // Aligning both edges to the icon makes the toggle exactly as wide as the icon and places
        // it directly below.
        params.addRule(RelativeLayout.ALIGN_LEFT, iconId);
        params.addRule(RelativeLayout.ALIGN_RIGHT, iconId);
        params.addRule(RelativeLayout.BELOW, iconId);
        horizontalButton.setLayoutParams(params);

        layout.addView(horizontalButton);
        // The listener gets the same size, so images swapped later match this first thumbnail.
        horizontalButton.setOnClickListener(new HorizontalToggleListener(
                this, imageWidth, imageHeight, horizontalButton
        ));
    }
}
