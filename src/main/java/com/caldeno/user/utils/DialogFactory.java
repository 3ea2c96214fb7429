package com.caldeno.user.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.caldeno.user.R;

/**
 * Builds the loading dialog; callers show and hide it themselves.
 */
public class DialogFactory {

    public static ProgressDialog createProgressLoading(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.dialog_loading));
        return dialog;
    }
}
