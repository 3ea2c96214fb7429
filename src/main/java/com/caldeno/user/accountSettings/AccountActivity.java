/*
 * Shows the account screen from its layout and sets the action bar title from a string resource,
 * but only when an action bar exists.
 */
package com.caldeno.user.accountSettings;

import android.os.Bundle;

import com.caldeno.user.BaseActivity;
import com.caldeno.user.R;

public class AccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        if (getSupportActionBar() != null) {
            setTitle(getString(R.string.title_activity_account));
        }
    }
}
