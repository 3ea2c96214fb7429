/* Stand-in for Square's sqip card entry: starts CardEntryActivity and holds the app's nonce handler. */
package sqip;

import android.app.Activity;
import android.content.Intent;

public final class CardEntry {

    private static final int REQUEST_CODE = 0x5A1;

    static CardNonceBackgroundHandler handler;

    private CardEntry() {
    }

    public static void setCardNonceBackgroundHandler(CardNonceBackgroundHandler cardNonceBackgroundHandler) {
        handler = cardNonceBackgroundHandler;
    }

    public static void startCardEntryActivity(Activity activity) {
        activity.startActivityForResult(new Intent(activity, CardEntryActivity.class), REQUEST_CODE);
    }
}
