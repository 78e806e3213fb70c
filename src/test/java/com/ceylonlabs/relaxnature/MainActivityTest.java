/*
 * Checks MainActivity's grid: all twelve buttons, each found by a resource id named after its key,
 * must be on screen, Mobile Ads must have been started with the app id, and each tap must start
 * DetailScreen with that key in the MUSIC_NAME extra.
 */
package com.ceylonlabs.relaxnature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * These are also the view id names of the buttons; DetailScreenTest and StartApp find buttons
     * by them.
     */
    static final String[] KEYS = {"rain", "storm", "calming", "ocean", "river", "waterfall",
            "birds", "evening", "desert", "night", "jungle", "special"};

    @Test
    public void startShowsTwelveButtonsAndInitialisesAds() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        for (String key : KEYS) {
            View button = activity.findViewById(buttonId(activity, key));
            assertTrue(key, button.isShown());
        }
        // MobileAds here is the stub, which only keeps the id passed to initialize.
        assertEquals("ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX", MobileAds.appId);
    }

    @Test
    public void eachButtonOpensDetailScreenWithItsKey() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        for (String key : KEYS) {
            activity.findViewById(buttonId(activity, key)).performClick();

            // Each tap is recorded rather than launched, and this takes the recorded intent off
            // the list, so each pass checks its own tap.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(DetailScreen.class.getName(), started.getComponent().getClassName());
            assertEquals(key, started.getStringExtra("MUSIC_NAME"));
        }
    }

    static int buttonId(MainActivity activity, String key) {
        return activity.getResources().getIdentifier(key, "id", activity.getPackageName());
    }
}
