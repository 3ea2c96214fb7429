/*
 * Shared base for the app's screens. On creation it registers a notification channel and replaces
 * the action bar title with a centered custom view, whose TextView it exposes as textviewTitle.
 * Subclasses must call super.onCreate before they touch textviewTitle. setTitle writes to that
 * view instead of the built-in title, which is switched off.
 */
package com.caldeno.user;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    public TextView textviewTitle;
    /**
     * Notifications posted on Android 8.0 and later must name an existing channel, and this id is
     * the one registered here.
     */
    public static final String CHANNEL_ID = "general_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createNotificationChannel();
        setupActionBar();
    }

    private void createNotificationChannel() {
        // Channels exist only from API 26. Android treats re-creating a channel with the same id
        // on each activity start as an update, not a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "general";
            String description = "general";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        this.textviewTitle.setText(title);
    }

    private void setupActionBar() {
        // Any exception during the setup is caught and printed, so a screen still opens even if
        // its action bar cannot be customised.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                ActionBar supportActionBar = getSupportActionBar();
                View customView = getLayoutInflater().inflate(R.layout.actionbar_background, null);
                ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                TextView textView = customView.findViewById(R.id.actionbar_textview);
                this.textviewTitle = textView;
                // Seeds the custom title with the activity's label, because the built-in title is
                // hidden below.
                textView.setText(getTitle());
                supportActionBar.setCustomView(customView, layoutParams);
                supportActionBar.setDisplayShowCustomEnabled(true);
                supportActionBar.setDisplayShowTitleEnabled(false);
                // The up arrow shown here is handled in subclasses' onOptionsItemSelected under
                // android.R.id.home.
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
                supportActionBar.setHomeButtonEnabled(true);
                supportActionBar.setHomeActionContentDescription("Back");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
