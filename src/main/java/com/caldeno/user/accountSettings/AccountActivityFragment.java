/*
 * A fragment that inflates the account layout into its container, without attaching it to the
 * root, as the container's own call to `addView` does that.
 */
package com.caldeno.user.accountSettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.caldeno.user.R;

public class AccountActivityFragment extends Fragment {

    public AccountActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account, container, false);
    }
}
