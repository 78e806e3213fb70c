/*
 * Drives DetailScreen under Robolectric the way a user reaches it: open taps a MainActivity button
 * and builds DetailScreen from the intent that tap started, so the screen reads the same extras it
 * would on a device. The tests then inspect both MediaPlayers through their shadows, the
 * play/pause icon, the timer label and its dialog, the volume slider and the home button. Work the
 * screen posts runs only when idle or idleFor drains the main looper, and idleFor also moves the
 * looper's clock forward for the countdown.
 */
package com.ceylonlabs.relaxnature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {

    /** Raw, background and picture names for each key, in MainActivityTest.KEYS order. */
    static final String[][] FILES = {{"rain", "rain_bg", "heavy_rain_img"}, {"storm", "storm_bg", "strom_img"},
            {"calming", "calming_bg", "rain_calm_img"}, {"ocean", "ocean_bg", "ocean_img"},
            {"river", "river_bg", "river_img"}, {"waterfall", "waterfall_bg", "waterfall_img"},
            {"birds", "birds_bg", "birds_img"}, {"cricket", "cricket_bg", "cricket_img"},
            {"desert", "desert_bg", "desert_img"}, {"night", "night_bg", "night_img"},
            {"jungle", "jungle_bg", "jungle_img"}, {"pink", "pink_bg", "special_img"}};

    ActivityController<DetailScreen> controller;

    /**
     * The second argument is the preparation delay, so prepare completes at once here; the
     * slow-preparation test installs its own provider instead.
     */
    @Before
    public void acceptRawFiles() {
        // Robolectric decodes no audio; ten hours outlasts every clock advance here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(36_000_000, 0));
    }

    @After
    public void close() {
        controller.close();
    }

    /** Taps the key's button on the grid and opens the DetailScreen that the tap asks for. */
    DetailScreen open(String key) {
        // The click only records the intent without launching anything; getNextStartedActivity
        // takes it, and setup drives DetailScreen through create, start and resume with it, so its
        // extras are exactly what the tap sent.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(MainActivityTest.buttonId(main, key)).performClick();
        controller = Robolectric.buildActivity(DetailScreen.class, shadowOf(main).getNextStartedActivity()).setup();
        idle();
        return controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getIdentifier gives 0 for a name that does not exist in the app's package, e.g.
     * resource("raw", "rain") looks up the raw file named rain.
     */
    int resource(String type, String name) {
        return controller.get().getResources().getIdentifier(name, type, controller.get().getPackageName());
    }

    /**
     * The shadow remembers which resource id a Drawable was loaded from, so images are checked by
     * id rather than by pixels.
     */
    static int shown(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    void assertPlaying(MediaPlayer player) {
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(player.isLooping());
    }

    void assertIcon(String name) {
        assertEquals(resource("mipmap", name), shown(controller.get().playPauseBtn.getDrawable()));
    }

    /** Player 2 waits on a real-time Timer of 15 s. */
    static void awaitPlaying(MediaPlayer player) throws InterruptedException {
        for (int i = 0; i < 250 && !player.isPlaying(); i++) {
            idle();
            Thread.sleep(100);
        }
    }

    /**
     * java.util.Timer rejects new tasks with IllegalStateException once it has been cancelled, so
     * a throw here shows the screen cancelled the timer.
     */
    static void assertCancelled(Timer timer) {
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void opensPlayingTheChosenSound() throws InterruptedException {
        // FILES[i] belongs to MainActivityTest.KEYS[i], and key and file names can differ: i = 7
        // opens key evening and expects raw cricket, and i = 11 opens special and expects raw
        // pink.
        for (int i = 0; i < FILES.length; i++) {
            DetailScreen screen = open(MainActivityTest.KEYS[i]);
            DataSource file = DataSource.toDataSource(screen,
                    Uri.parse("android.resource://com.ceylonlabs.relaxnature/" + resource("raw", FILES[i][0])));
            assertEquals(file, shadowOf(screen.mediaPlayer).getDataSource());
            assertEquals(file, shadowOf(screen.mediaPlayer2).getDataSource());
            assertEquals(resource("drawable", FILES[i][1]), shown(screen.findViewById(R.id.detailScreenBg).getBackground()));
            assertEquals(resource("mipmap", FILES[i][2]), shown(((ImageView) screen.findViewById(R.id.detailImg)).getDrawable()));
            assertPlaying(screen.mediaPlayer);
            assertIcon("pause");
            // The AdView stub keeps the request passed to loadAd, so a non-null value shows the
            // screen asked for an ad.
            assertTrue(((AdView) screen.findViewById(R.id.adView)).loadedRequest != null);
            // Only the first key waits for the second player, as each wait can take up to 15 s of
            // real time.
            if (i == 0) {
                awaitPlaying(screen.mediaPlayer2);
                assertPlaying(screen.mediaPlayer2);
            }
            controller.close();
        }
    }

    @Test
    public void playPauseStopsAndRestartsTheSound() throws InterruptedException {
        DetailScreen screen = open("rain");
        // A countdown runs first, so the tap can be seen to cancel loopTimer and clear the label.
        screen.setTimer(screen.oneMinute * 15);

        screen.playPauseBtn.performClick();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(screen.mediaPlayer).getState());
        assertIcon("play");
        assertCancelled(screen.loopTimer);
        assertEquals("00:00", screen.lblTimer.getText().toString());

        screen.playPauseBtn.performClick();
        idle();
        assertPlaying(screen.mediaPlayer);
        assertIcon("pause");
        awaitPlaying(screen.mediaPlayer2);
        assertPlaying(screen.mediaPlayer2);
    }

    @Test
    public void playPauseWhileTheSoundPreparesWaitsForIt() {
        // This provider sets a 1000 ms preparation delay; open's idle runs only tasks already due,
        // so the player is still preparing when the button is tapped.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(36_000_000, 1000));
        DetailScreen screen = open("storm");
        // As on a device, a call in the wrong state throws.
        shadowOf(screen.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // With EMULATE a call the player does not allow while preparing throws, so the test passes
        // only if the tap neither throws nor keeps the sound from playing once preparation ends a
        // second later.
        screen.playPauseBtn.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertPlaying(screen.mediaPlayer);
    }

    /**
     * idle lets the dialog show before the newest dialog is taken and cast to MaterialDialog.
     */
    MaterialDialog openTimerDialog() {
        controller.get().findViewById(R.id.timer).performClick();
        idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the row's item view, which must already be laid out; a pick must close the dialog.
     */
    static void choose(MaterialDialog dialog, int which) {
        dialog.getRecyclerView().findViewHolderForAdapterPosition(which).itemView.performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sleepTimerCountsDownAndStopsTheSound() {
        DetailScreen screen = open("ocean");

        MaterialDialog dialog = openTimerDialog();
        assertEquals("Set Timer Duration", dialog.getTitleView().getText().toString());
        assertEquals(Arrays.asList("No timer", "15 minute", "30 minute", "45 minute", "1 hour", "2 hours",
                "3 hours", "4 hours", "5 hours", "6 hours", "7 hours", "8 hours"),
                Arrays.asList(dialog.getItems().stream().map(CharSequence::toString).toArray()));
        assertEquals(0, dialog.getSelectedIndex());
        // Row 1 is 15 minute: after 5 s of looper time the label must read between 00:14:55 and
        // 00:14:59.
        choose(dialog, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(screen.lblTimer.getText().toString().matches("00:14:5\\d"));

        dialog = openTimerDialog();
        assertEquals(1, dialog.getSelectedIndex());
        // Cancel keeps the running timer: the selection stays at 1, and after 10 s more, 15 s in
        // all, the label reads 00:14:4x.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(screen.lblTimer.getText().toString().matches("00:14:4\\d"));

        dialog = openTimerDialog();
        assertEquals(1, dialog.getSelectedIndex());
        choose(dialog, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("00:00", screen.lblTimer.getText().toString());
        assertPlaying(screen.mediaPlayer);

        // A fresh 15-minute timer run to its end must stop both players, show the play icon and
        // clear the label.
        choose(openTimerDialog(), 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertFalse(screen.mediaPlayer.isPlaying());
        assertFalse(screen.mediaPlayer2.isPlaying());
        assertIcon("play");
        assertEquals("00:00", screen.lblTimer.getText().toString());
    }

    @Test
    public void volumeSliderSetsBothPlayers() {
        DetailScreen screen = open("river");
        // A progress of 30 must reach the players as volume 0.3; the test reads the left side of
        // one player and the right side of the other.
        screen.volumeSeekBar.setProgress(30);
        assertEquals(0.3f, shadowOf(screen.mediaPlayer).getLeftVolume(), 0.0001f);
        assertEquals(0.3f, shadowOf(screen.mediaPlayer2).getRightVolume(), 0.0001f);
    }

    @Test
    public void homeClosesTheScreenAndStopsTheSound() {
        DetailScreen screen = open("night");
        // Home only starts finishing; the release of both players and the timer's cancel are
        // checked after close has taken the screen through destroy.
        screen.findViewById(R.id.homeBtn).performClick();
        assertTrue(screen.isFinishing());

        controller.close();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(screen.mediaPlayer).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(screen.mediaPlayer2).getState());
        assertCancelled(screen.loopTimer);
    }
}
