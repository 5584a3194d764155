/*
 * Builds and shows one dialog at a time for an activity. Every dialog goes through show(), which
 * first dismisses the one still held, so a new dialog replaces the old. Toasts bypass this and are
 * not tracked. release() dismisses the held dialog and forgets it.
 */
package com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.R;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.Logger;

/**
 * The screens' messages: alerts, toasts, the loading dialog and the storage-permission notice.
 * Keeps the dialog on screen so release() can close it.
 */
public class DialogHelper {

    /**
     * The dialog last passed to show(); null before the first one and after release().
     */
    private Dialog dialog;

    /**
     * Releasing first keeps at most one dialog held: the old one is dismissed before the new one
     * appears.
     */
    private void show(Dialog newDialog) {
        release();
        dialog = newDialog;
        dialog.show();
    }

    /** A titled message with OK; finishOnOk closes the activity when OK is tapped. */
    public void showMessageDialog(Activity activity, String title, String message, boolean finishOnOk) {
        // With finishOnOk set the dialog is not cancelable, so the back key or an outside tap
        // cannot skip closing the activity.
        show(new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(!finishOnOk)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    d.dismiss();
                    if (finishOnOk) {
                        activity.finish();
                    }
                })
                .create());
    }

    public void showMessage(Activity activity, String message) {
        show(new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (d, which) -> d.dismiss())
                .create());
    }

    public void showToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The loading dialog has no button; it closes through release(), a later show call, or the
     * back key, since a plain Dialog stays cancelable.
     */
    public void showLoading(Activity activity) {
        Dialog loading = new Dialog(activity);
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loading.setContentView(R.layout.dialog_custom_progress);
        ((TextView) loading.findViewById(R.id.txt_message)).setText(R.string.loading);
        show(loading);
    }

    /** Storage was refused for good: the way to the app's settings. */
    public void showPermissionDeniedDialog(Activity activity) {
        // The Settings button opens the system details page of this app, using a package URI built
        // from the activity's package name.
        show(new AlertDialog.Builder(activity)
                .setTitle(R.string.title_permission_denied)
                .setMessage(R.string.msg_permission_denied)
                .setPositiveButton(R.string.btn_settings, (d, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(R.string.btn_cancel, (d, which) -> d.dismiss())
                .create());
    }

    public void release() {
        // dismiss can throw once the dialog's window is gone; the error is only logged.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        // Cleared even when dismiss failed, so later calls do not touch the old dialog again.
        dialog = null;
    }
}
