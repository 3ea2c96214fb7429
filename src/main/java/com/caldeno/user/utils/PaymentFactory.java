package com.caldeno.user.utils;

import android.content.Context;

public class PaymentFactory {

    // Defaults to Spreedly when no explicit choice is given
    public static boolean isSpreedly(Context context, Boolean spreedly, Boolean ignored) {
        // The third argument is never read. Only a null spreedly falls back.
        if (spreedly != null) {
            return spreedly;
        }
        return true;
    }
}
