/*
 * One check of the stored token picks the path while the view is built. With a token, a granted
 * fine-location permission goes home at once; otherwise the permission is requested, and the
 * result callback goes home. goHome starts HomeActivity and finishes the host activity, so each
 * path leaves this screen once.
 */
package com.caldeno.user;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.caldeno.user.ui.login.LoginPhoneActivity;

/**
 * No stored token: the landing screen with the button to the phone sign-in. A stored token: the
 * location permission is asked, then the user goes on to HomeActivity.
 */
public class MainActivityFragment extends Fragment {

    /**
     * Request code that links the permission request to its result callback.
     */
    public static int PERMISSIONS_REQUEST_LOCATION = 99;

    private final PreferenceUtilities pf = new PreferenceUtilities();

    public MainActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        view.findViewById(R.id.buttonLogin).setOnClickListener(
                v -> startActivity(new Intent(getActivity(), LoginPhoneActivity.class)));
        // isEmpty is called on the result, so readToken must return a non-null string; empty means
        // not signed in.
        if (pf.readToken(requireContext()).isEmpty()) {
            view.findViewById(R.id.buttonLogin).setVisibility(View.VISIBLE);
        } else if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            goHome();
        } else {
            // The fragment's own requestPermissions sends the answer to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_LOCATION);
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Goes home whether the user granted or denied; grantResults is not read.
        if (requestCode == PERMISSIONS_REQUEST_LOCATION) {
            goHome();
        }
    }

    private void goHome() {
        startActivity(new Intent(getActivity(), HomeActivity.class));
        // Finishing the host means Back from HomeActivity does not return to this screen.
        requireActivity().finish();
    }
}
