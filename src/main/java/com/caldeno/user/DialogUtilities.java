/*
 * The overloads turn string resource ids into text and all end in the three-argument showDialog,
 * which builds and shows an AlertDialog whose OK button only dismisses it. showDialogExit is a
 * separate path that closes the activity on OK, and validateName does not touch any dialog.
 */
package com.caldeno.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/**
 * Plain message dialogs with an OK button, and the name check of the profile forms.
 */
public class DialogUtilities {

    public void showDialog(Context context, int title, int message) {
        showDialog(context, context.getString(title), context.getString(message));
    }

    public void showDialog(Context context, int title, String message) {
        showDialog(context, context.getString(title), message);
    }

    public void showDialog(Context context, int message) {
        showDialog(context, context.getString(message));
    }

    public void showDialog(Context context, String message) {
        // The title is passed as null, so the dialog shows only the message.
        showDialog(context, null, message);
    }

    public void showDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.message_ok, null)
                .show();
    }

    /**
     * OK finishes the activity the dialog belongs to; the dialog cannot be cancelled.
     */
    public void showDialogExit(final Context context, String message) {
        // The context must be an Activity, or the cast on OK throws ClassCastException.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.message_ok, (dialog, which) -> ((Activity) context).finish())
                .show();
    }

    /**
     * Null, empty and whitespace-only names such as "   " all fail; any other character passes.
     */
    public boolean validateName(String name) {
        return name != null && !name.trim().isEmpty();
    }
}
