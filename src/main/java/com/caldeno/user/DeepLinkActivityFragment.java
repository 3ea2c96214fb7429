package com.caldeno.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Body of the deep-link screen. With no stored token the user is sent to sign in; otherwise
 * DeepLinkActivity's getTokenTask fetches a fresh session token, whose answer opens the venue.
 */
public class DeepLinkActivityFragment extends Fragment {

    public interface Callbacks {
        void userNotLoggedIn();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_deep_link, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String token = new PreferenceUtilities().readToken(requireContext());
        if (token.isEmpty()) {
            ((Callbacks) requireActivity()).userNotLoggedIn();
        } else {
            ((DeepLinkActivity) requireActivity()).getTokenTask.execute(token);
        }
    }
}
