/*
 * Shows an update prompt and, on confirmation, downloads the file on a new thread through
 * ApkDownloadTask. The constructor inflates the layout and looks up its views once. showDialog
 * sets the message, sizes the view, creates and shows the dialog, then wires the buttons. The
 * dialog field is null until showDialog runs, and both listeners dismiss it through this object.
 */
package com.mitatec.g_link;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

class UpdateDialog {
    final MainActivity activity;
    public AlertDialog.Builder builder;
    public View view;
    public TextView messageView;
    public LinearLayout buttonLayout;
    public Button confirmButton;
    public Button cancelButton;
    public Dialog dialog;

    public UpdateDialog(MainActivity activity) {
        this.activity = activity;
        builder = new AlertDialog.Builder(activity);
        view = LayoutInflater.from(activity).inflate(R.layout.updatedlgmsglayout, null);
        messageView = (TextView) view.findViewById(R.id.tvMsg);
        buttonLayout = (LinearLayout) view.findViewById(R.id.dlglinelayout);
        confirmButton = (Button) view.findViewById(R.id.btconfirm);
        cancelButton = (Button) view.findViewById(R.id.btcancel);
    }

    public void startDownload(String url) {
        // A separate thread is used because ApkDownloadTask does blocking network I/O.
        new Thread(new ApkDownloadTask(this, url)).start();
    }

    public void showDialog(String message, final String url) {
        messageView.setText(message);
        messageView.setMaxLines(5);
        // Both the minimum size and the window size below are two-thirds of the screen; for
        // example, 1280x720 gives 853x480.
        view.setMinimumWidth(activity.screenWidth * 2 / 3);
        view.setMinimumHeight(activity.screenHeight * 2 / 3);
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
        dialog.getWindow().setLayout(activity.screenWidth * 2 / 3, activity.screenHeight * 2 / 3);
        // Listeners are attached after dialog is assigned, so their dismiss calls reach the dialog
        // that is showing.
        confirmButton.setOnClickListener(new UpdateConfirmListener(this, url));
        cancelButton.setOnClickListener(new UpdateCancelListener(this));
    }

}
