package com.caldeno.user;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Landing screen after the splash; MainActivityFragment decides between signing in and going on
 * with the stored token.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
