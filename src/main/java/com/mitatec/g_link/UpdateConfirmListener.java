/*
 * On confirm, it starts the background download for url and then closes the dialog; the download
 * thread keeps running after dismissal.
 */
package com.mitatec.g_link;

import android.view.View;

class UpdateConfirmListener implements View.OnClickListener {
    final UpdateDialog owner;
    final String url;

    UpdateConfirmListener(UpdateDialog owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        owner.startDownload(url);
        owner.dialog.dismiss();
    }
}
