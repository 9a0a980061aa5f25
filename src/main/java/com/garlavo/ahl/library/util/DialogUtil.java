/*
 * Shows modal alert dialogs built from resource ids, or from plain strings in showMessageDialog.
 * The public show methods differ only in icon, title and whether a click listener is passed, and
 * all but the last delegate to buildDialog. buildDialog gives each dialog a single OK button and
 * turns off cancelling. Every dialog is shown immediately rather than returned to the caller.
 */
package com.garlavo.ahl.library.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.garlavo.ahl.R;

public class DialogUtil {

    public static void showError(Context context, int messageId) {
        buildDialog(context, messageId, android.R.drawable.ic_dialog_alert,
                    R.string.COMMON_DIALOG_TITLE_ERROR, null);
    }

    public static void showError(Context context, int messageId, DialogInterface.OnClickListener listener) {
        buildDialog(context, messageId, android.R.drawable.ic_dialog_alert,
                    R.string.COMMON_DIALOG_TITLE_ERROR, listener);
    }

    public static void showAlert(Context context, int messageId) {
        buildDialog(context, messageId, android.R.drawable.ic_dialog_alert,
                    R.string.COMMON_DIALOG_TITLE_ALERT, null);
    }

    /**
     * Same as showAlert but takes a listener, so the caller can react when the user dismisses the
     * geo message.
     */
    public static void showGeoAlert(Context context, int messageId,
                                    DialogInterface.OnClickListener listener) {
        buildDialog(context, messageId, android.R.drawable.ic_dialog_alert,
                    R.string.COMMON_DIALOG_TITLE_ALERT, listener);
    }

    public static void showMessage(Context context, int messageId) {
        buildDialog(context, messageId, android.R.drawable.ic_dialog_info,
                    R.string.COMMON_DIALOG_TITLE_INFO, null);
    }

    public static void showMessage(Context context, int messageId, DialogInterface.OnClickListener listener) {
        buildDialog(context, messageId, android.R.drawable.ic_dialog_info,
                    R.string.COMMON_DIALOG_TITLE_INFO, listener);
    }

    private static void buildDialog(Context context, int messageId, int iconId,
                                    int titleId, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setIcon(iconId);
        alertBuilder.setTitle(titleId);
        alertBuilder.setMessage(messageId);
        // The OK button goes in the negative slot; with a null listener a click only closes the
        // dialog.
        alertBuilder.setNegativeButton(R.string.COMMON_DIALOG_BUTTON_OK, listener);
        // With cancelling off, back press and outside taps cannot close the dialog, so the OK
        // button is the user's only way out.
        alertBuilder.setCancelable(false);
        alertBuilder.show();
    }

    /**
     * Unlike buildDialog, this keeps back press able to cancel and blocks only outside taps; the
     * runnable runs only when the button is pressed, not on cancel.
     */
    public static void showMessageDialog(Activity activity, String title, String message,
                                         String negativeButtonText, final Runnable runnable) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);
        alertBuilder.setNegativeButton(negativeButtonText,
                                       new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog,
                                                               int whichButton) {
                                               if (runnable != null) {
                                                   runnable.run();
                                               }
                                           }
                                       });
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
}
