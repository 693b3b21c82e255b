/*
 * Closes the update dialog without downloading; owner.dialog exists only after showDialog has run.
 */
package com.mitatec.g_link;

import android.view.View;

class UpdateCancelListener implements View.OnClickListener {
    final UpdateDialog owner;

    UpdateCancelListener(UpdateDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.dialog.dismiss();
    }
}
