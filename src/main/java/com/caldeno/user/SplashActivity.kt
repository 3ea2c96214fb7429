/*
 * Shows a splash screen for three seconds, then opens MainActivity and closes itself. For three
 * particular application IDs it swaps in a full-screen cropped drawable, and on Lollipop or later
 * it lets the layout extend behind the status bar. The Handler created in onCreate holds the
 * delayed navigation, and onDestroy clears that same Handler.
 */
package com.caldeno.user

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

class SplashActivity : AppCompatActivity() {
    /**
     * The delay is in milliseconds and goes to postDelayed.
     */
    private val splashTime: Long = 3000;
    /**
     * This is set only in onCreate, and onDestroy depends on onCreate having run first.
     */
    private lateinit var myHandler: Handler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Other application IDs keep the image and layout params from activity_splash.
        if (BuildConfig.APPLICATION_ID == "com.caldeno.clientone.user" || BuildConfig.APPLICATION_ID == "com.caldeno.clienttwo.user" || BuildConfig.APPLICATION_ID == "com.caldeno.clientthree.user") {
            // Any failure while restyling the image is swallowed, which leaves the layout's
            // default image showing.
            try {
                findViewById<ImageView>(R.id.imageView).setImageResource(R.drawable.splash_screen)
                // MATCH_PARENT on both sides, together with zero padding and CENTER_CROP, fills
                // the screen and crops the edges instead of leaving borders.
                var params = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT
                )

                findViewById<ImageView>(R.id.imageView).setLayoutParams(params);
                findViewById<ImageView>(R.id.imageView).setPadding(0, 0, 0, 0);
                findViewById<ImageView>(R.id.imageView).setScaleType(ImageView.ScaleType.CENTER_CROP);

            } catch (e:Exception) {

            }

        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            val window = getWindow()

            val decorView = window.decorView
            //Draw the layout behind the status bar.
            val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = uiOptions
        }

        // A Handler with no arguments binds to the current thread's Looper, which is the main
        // thread here, so navigation runs on the UI thread.
        myHandler = Handler()
        myHandler.postDelayed(object: Runnable {
            override fun run() {
                goToMainActivity()
            }
        }, splashTime)
    }

    override fun onDestroy() {
        // A splash left early (Back, or made again after a rotation) does not go on.
        myHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun goToMainActivity() {
        val intent = Intent(applicationContext, MainActivity::class.java)
        startActivity(intent)
        // finish removes the splash from the back stack, so Back from MainActivity does not show
        // it again.
        finish()
    }
}
