/*
 * Builds and shows Android dialogs: an error dialog that ends the activity, a link dialog that
 * opens a URL, a pass-through message dialog, a progress dialog, and alert dialogs with up to
 * three buttons. The resource-id alert overload resolves its strings and delegates to the String
 * overload. Nothing is stored; the progress and alert methods return the shown dialog so the
 * caller can dismiss it later.
 */
package com.garlavo.android.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.garlavo.ahl.library.util.DialogUtil;

/**
 * Dialogs shown by the framework and the player. Every method shows the dialog before it returns.
 */
public final class DialogHelper {

    /**
     * A dialog that cannot be cancelled; its only button finishes the activity.
     */
    public static void showErrorDialog(final Activity activity, String title, String message, String exitButton) {
        // Not cancelable, so the back key does not close it; the user can leave only through the
        // button, which finishes the activity.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(exitButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * The OK button opens the link in the browser; with finish true, either button then finishes
     * the activity.
     */
    public static void showLinkDialog(final Activity activity, String title, String message, String okButton,
                                      String noButton, final String link, final boolean finish) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(okButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // ACTION_VIEW on the parsed link lets the system pick a handler; when
                            // none exists, the exception is swallowed and the dialog still closes.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                        } catch (ActivityNotFoundException e) {
                            // no browser: nothing to open
                        }
                        // Finishing comes after startActivity, so the browser is launched first;
                        // with finish false, the activity stays and only the dialog closes.
                        if (finish) {
                            activity.finish();
                        }
                    }
                })
                .setNegativeButton(noButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This button opens nothing; with finish false it only dismisses the
                        // dialog.
                        if (finish) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    /**
     * The same dialog as {@link DialogUtil#showMessageDialog}: one button that runs the runnable
     * (which may be null).
     */
    public static void showMessageDialog(Activity activity, String title, String message, String button,
                                         Runnable runnable) {
        DialogUtil.showMessageDialog(activity, title, message, button, runnable);
    }

    /**
     * @param negativeButton the button that dismisses the dialog and runs onNegative (may be null)
     */
    public static ProgressDialog showProgressDialog(Activity activity, String title, String message,
                                                    String negativeButton, boolean indeterminate,
                                                    boolean cancelable, boolean canceledOnTouchOutside,
                                                    final Runnable onNegative) {
        // cancelable governs the back key and canceledOnTouchOutside governs touches outside the
        // window.
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // A null onNegative makes the button just close the dialog; cancelling by back key or
        // outside touch never runs onNegative, because only this button listener calls it.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onNegative != null) {
                    onNegative.run();
                }
            }
        });
        // Shown before returning, so the caller gets a live dialog it can update or dismiss.
        dialog.show();
        return dialog;
    }

    /**
     * Buttons in order positive, negative, neutral; the listener gets the clicked
     * DialogInterface.BUTTON_* (may be null).
     */
    public static Dialog showAlertDialog(Context context, int title, int message, boolean cancelable,
                                         int[] buttons, DialogInterface.OnClickListener listener) {
        // A null buttons array gives an empty texts array and so a dialog with no buttons;
        // otherwise each id becomes a label in order, e.g. two ids give the positive and negative
        // labels.
        String[] texts = new String[buttons != null ? buttons.length : 0];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = context.getString(buttons[i]);
        }
        // No icon is passed; the title and message ids are resolved here, so they must be valid
        // string resources.
        return showAlertDialog(context, null, context.getString(title), context.getString(message), cancelable,
                texts, listener);
    }

    public static Dialog showAlertDialog(Context context, Drawable icon, String title, String message,
                                         boolean cancelable, String[] buttons,
                                         DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setIcon(icon)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        // Only the first three entries are used and extras are ignored; one listener serves every
        // button and tells them apart by which, e.g. BUTTON_NEGATIVE for the second entry.
        if (buttons != null) {
            if (buttons.length > 0) {
                builder.setPositiveButton(buttons[0], listener);
            }
            if (buttons.length > 1) {
                builder.setNegativeButton(buttons[1], listener);
            }
            if (buttons.length > 2) {
                builder.setNeutralButton(buttons[2], listener);
            }
        }
        // show() creates the AlertDialog and displays it in one step, returning it to the caller.
        return builder.show();
    }
}
