package com.caldeno.user;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.caldeno.user.tasks.GetConfigTask;

/**
 * Landing screen after the splash: fetches the configuration (the card-token key), and
 * MainActivityFragment decides between signing in and going on with the stored token.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        GetConfigTask getConfigTask = new GetConfigTask();
        getConfigTask.getConfigInterface = response -> DeepLinkActivity.storeConfig(this, response);
        getConfigTask.execute();
    }
}
