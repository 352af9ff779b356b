/*
 * Checks which screen follows the splash on the first launch and on later launches, using the stub
 * sticker server. setUp starts the server and keeps the application. afterSplash builds
 * SplashActivity, advances the main looper two seconds and returns the intent the splash started.
 * The first test runs afterSplash twice in one test, so the welcome screen's saved first-launch
 * flag decides the second result.
 */
package com.dradanor.WAStickerapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evlazo.materialwallpaper.activities.ActivitySplash;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;

    @Before
    public void setUp() {
        // The server must be up before any activity reads its URL. start() does nothing when the
        // system property is already set.
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    private Intent afterSplash() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees only
        // activities started since the last call.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsWelcomeThenMainAndLaterStartsGoStraightToMain() {
        Intent welcome = afterSplash();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        activity.findViewById(R.id.btn_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // PrefManager now reports that the first launch is over, which is why the second run of
        // the splash goes straight to the main screen.
        assertFalse(new PrefManager(app).isFirstTimeLaunch());

        assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void earlierVersionsSplashOpensMainAfterHalfASecond() {
        Robolectric.buildActivity(ActivitySplash.class).setup();
        // The checks at 400 ms and then at 600 ms bracket the older splash's start of the main
        // screen between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
