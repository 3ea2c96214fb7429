package com.caldeno.user;

import android.app.Application;

import com.caldeno.user.utils.CardEntryBackgroundHandler;
import com.google.firebase.FirebaseApp;

import sqip.CardEntry;

/**
 * Starts Firebase and registers the handler that posts card-entry nonces.
 */
public class CaldenoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        CardEntry.setCardNonceBackgroundHandler(new CardEntryBackgroundHandler(null, getResources(), this));
    }
}
