/*
 * Drives the app's start under Robolectric with native graphics, so the screenshot is really
 * drawn. The first test advances the main looper's clock past the splash delay, follows the intent
 * the splash started to MainActivity, checks its login button and saves a PNG through Screens. The
 * second test checks that a splash destroyed early starts nothing and that a recreated splash
 * starts MainActivity just once, counting through SignInTest.started, which drains the
 * application's started intents.
 */
package com.caldeno.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start (README's start command): SplashActivity waits 3 s, then MainActivity shows the landing screen.
 * Prints the screen reached and writes its screenshot to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends StubTest {

    @Test
    public void splashLeadsToLandingScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 2900 ms is just short of the 3 s delay, so nothing may have started yet; the next 200 ms
        // takes the clock to 3100 ms, past it.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // Once the delay has passed, the splash must finish itself as well as start the next
        // screen.
        assertTrue(splash.isFinishing());

        // Screens.next builds the activity from the intent the splash started last; the title is
        // read only for the printed line.
        Activity screen = Screens.next(splash);
        assertEquals(MainActivity.class, screen.getClass());
        TextView title = screen.findViewById(R.id.textViewTitle);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonLogin).getVisibility());
        File png = Screens.screenshot(screen, "start-screen");
        System.out.println("Screen reached: " + screen.getClass().getSimpleName() + " - \"" + title.getText()
                + "\"; screenshot: " + png);
    }

    /** Back before the 3 s starts nothing; a rotation leaves one splash going on, once. */
    @Test
    public void splashLeftEarlyGoesOnOnce() {
        // This splash is destroyed before its delay ends, so any start it still made would show up
        // as a second entry below.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        ActivityController<SplashActivity> turned = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        turned.recreate();
        // At 1000 ms plus 3100 ms, both the destroyed splash's delay and the delay of either half
        // of the rotation have passed, so exactly one MainActivity proves that only one of them
        // went on.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertEquals(List.of(MainActivity.class.getName()), SignInTest.started());
    }
}
