/*
 * A single test drives the app the way DetailScreenTest.open does and saves each screen through
 * save, which draws the window's decor view into a bitmap and writes it as a PNG. NATIVE graphics
 * mode makes that drawing produce real pixels, and the qualifiers fix a 360 by 640 dp xhdpi
 * screen, so every run gives images of the same size.
 */
package com.ceylonlabs.relaxnature;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start in its host here: Robolectric starts MainActivity and saves what it shows as
 * target/screens/main.png; with -Dsound=KEY it taps that button and saves the DetailScreen that
 * opens as target/screens/detail.png. Left out of the plain test run; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws IOException {
        // Robolectric decodes no audio: it takes the app's raw files as ten-hour sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(36_000_000, 0));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        save(main, "main");

        // A key with no matching button id gives 0 from getIdentifier, so findViewById finds
        // nothing and the click throws.
        String sound = System.getProperty("sound");
        if (sound != null) {
            main.findViewById(MainActivityTest.buttonId(main, sound)).performClick();
            ActivityController<DetailScreen> detail =
                    Robolectric.buildActivity(DetailScreen.class, shadowOf(main).getNextStartedActivity()).setup();
            // Runs what the screen posted during setup, so the picture shows its loaded state.
            shadowOf(Looper.getMainLooper()).idle();
            save(detail.get(), "detail");
            detail.close();
        }
    }

    static void save(Activity activity, String name) throws IOException {
        View view = activity.getWindow().getDecorView();
        // setup has already laid out the decor view, so its width and height give the bitmap's
        // size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
