/*
 * Plays one looping nature sound chosen by the "MUSIC_NAME" intent extra, with a matching
 * background and picture, a banner ad, a volume slider and an optional sleep countdown. Two
 * MediaPlayer instances load the same raw resource. initiateMediaPlayer prepares and starts the
 * first at once, and a java.util.Timer prepares the second fifteen seconds later, so two offset
 * loops play together. The play button and the countdown's end stop whichever players are playing.
 * onDestroy cancels both timers before releasing the players, and the preparing flag keeps the
 * button from re-preparing the first player during its preparation.
 */
package com.ceylonlabs.relaxnature;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DetailScreen extends AppCompatActivity {

    ImageButton playPauseBtn;
    MediaPlayer mediaPlayer;
    /**
     * Fires once, 15 s after each initiateMediaPlayer call, to prepare the second player; every
     * call replaces it with a new Timer.
     */
    Timer loopTimer;
    /**
     * Holds the same sound as mediaPlayer, started later so the two loops overlap.
     */
    MediaPlayer mediaPlayer2;
    /**
     * Sleep countdown built by setTimer; null until a duration is first chosen.
     */
    CountDownTimer countDownTimer;
    /**
     * Shows the countdown as hh:mm:ss while it runs and is reset to "00:00" when it is cancelled
     * or ends.
     */
    TextView lblTimer;


    /**
     * Durations in milliseconds: 60,000 per minute and 3,600,000 per hour. The largest dialog
     * choice, 8 hours, is 28,800,000 ms, well inside int range.
     */
    Integer oneMinute = 60000;
    Integer oneHour = (oneMinute * 60);

    /**
     * Index of the last choice in the timer dialog, used to pre-check that row when the dialog
     * opens again.
     */
    Integer timerPosition = 0;
    SeekBar volumeSeekBar;
    /**
     * Volume applied to both players on the 0.0f to 1.0f scale; it starts at half.
     */
    float currVolume = 0.5f;
    float maxVolume = 1.0f;
    /**
     * Set from the launching intent in onCreate; it selects the sound and the images.
     */
    public static String MUSIC_NAME = "";
    /**
     * True from the first player's prepareAsync until its onPrepared, while a second prepareAsync
     * would throw IllegalStateException.
     */
    boolean preparing = false;
    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_screen);
        // Lets the layout draw under the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        mAdView = findViewById(R.id.adView);
        // A default request with no extra targeting loads the banner.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        RelativeLayout backgroundLayout = findViewById(R.id.detailScreenBg);
        ImageView detailImage = findViewById(R.id.detailImg);
        lblTimer= findViewById(R.id.lblTimer);
        // The value comes from the extra that MainActivity's onClick puts on the intent.
        MUSIC_NAME = getIntent().getStringExtra("MUSIC_NAME");
        Log.e("INTENT", "-->" + MUSIC_NAME);

        // Both players are created before the switch so each case can give them a data source.
        mediaPlayer = new MediaPlayer();
        mediaPlayer2 = new MediaPlayer();

        // Applies the starting half volume before any sound plays; the slider listener replaces it
        // later.
        mediaPlayer.setVolume(currVolume, currVolume);
        mediaPlayer2.setVolume(currVolume, currVolume);

        try {

            switch (MUSIC_NAME) {
                case "rain":
                    mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/2131099656"));
                    mediaPlayer2.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/2131099656"));
                    backgroundLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.rain_bg));
                    detailImage.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.heavy_rain_img));
                    break;
                case "storm":
                    mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/2131099658"));
                    mediaPlayer2.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/2131099658"));
                    backgroundLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.storm_bg));
                    detailImage.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.strom_img));
                    break;
                case "calming":
                    mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/2131099649"));
                    mediaPlayer2.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/2131099649"));
                    backgroundLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.calming_bg));
                    detailImage.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.rain_calm_img));
                    break;
                case "ocean":
                    mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/2131099654"));
                    mediaPlayer2.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/2131099654"));
                    backgroundLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.ocean_bg));
                    detailImage.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ocean_img));
                    break;
                case "river":
                    mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/2131099657"));
                    mediaPlayer2.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/2131099657"));
                    backgroundLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.river_bg));
                    detailImage.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.river_img));
                    break;
                case "waterfall":
                    mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/2131099659"));
                    mediaPlayer2.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/2131099659"));
                    backgroundLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.waterfall_bg));
                    detailImage.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.waterfall_img));
                    break;
                case "birds":
                    mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/2131099648"));
                    mediaPlayer2.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/2131099648"));
                    backgroundLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.birds_bg));
                    detailImage.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.birds_img));
                    break;
                case "evening":
                    mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/2131099650"));
                    mediaPlayer2.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/2131099650"));
                    backgroundLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.cricket_bg));
                    detailImage.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.cricket_img));
                    break;
                case "desert":
                    mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/2131099651"));
                    mediaPlayer2.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/2131099651"));
                    backgroundLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.desert_bg));
                    detailImage.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.desert_img));
                    break;
                case "night":
                    mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/2131099653"));
                    mediaPlayer2.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/2131099653"));
                    backgroundLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.night_bg));
                    detailImage.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.night_img));
                    break;
                case "jungle":
                    mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/2131099652"));
                    mediaPlayer2.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/2131099652"));
                    backgroundLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.jungle_bg));
                    detailImage.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.jungle_img));
                    break;
                case "special":
                    mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/2131099655"));
                    mediaPlayer2.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/2131099655"));
                    backgroundLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.pink_bg));
                    detailImage.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.special_img));
                    break;
            }
        } catch (IOException e) {
            // A failed setDataSource is only printed, and the screen still goes on to prepare the
            // players below.
            e.printStackTrace();
        }


        // Starts playback as soon as the screen opens, without waiting for a press.
        initiateMediaPlayer();

        playPauseBtn = findViewById(R.id.play_pause_btn);

        playPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A press while the first player prepares is ignored; it starts on its own.
                if (preparing) {
                    return;
                }

                // Runs before the branch, so a restart keeps the new timer that initiateMediaPlayer
                // builds. A cancelled java.util.Timer cannot be rescheduled, which is why
                // initiateMediaPlayer builds a new one each time. purge drops the cancelled task
                // from its queue.
                if (loopTimer != null) {
                    loopTimer.cancel();
                    loopTimer.purge();
                }

                // stop rather than pause leaves each player in the Stopped state, which needs a
                // new prepare before start. For that reason the else branch restarts through
                // initiateMediaPlayer, and the sound begins again from its start. Example: a press
                // within the first 15 s finds only the first player playing and stops it; the
                // second never starts because loopTimer was just cancelled.
                if (mediaPlayer.isPlaying() && mediaPlayer2.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer2.stop();
                    playPauseBtn.setImageDrawable(ContextCompat.getDrawable(DetailScreen.this, R.mipmap.play));
                } else if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    playPauseBtn.setImageDrawable(ContextCompat.getDrawable(DetailScreen.this, R.mipmap.play));
                } else if (mediaPlayer2.isPlaying()) {
                    mediaPlayer2.stop();
                    playPauseBtn.setImageDrawable(ContextCompat.getDrawable(DetailScreen.this, R.mipmap.play));
                } else {
                    // Reached when neither player is playing, such as after a stop or after the
                    // countdown has finished.
                    initiateMediaPlayer();
                }

                // Any press, whether it starts or stops playback, also drops the sleep countdown,
                // so a duration must be picked again.
                if (countDownTimer!=null){
                    countDownTimer.cancel();
                    lblTimer.setText("00:00");
                }
            }
        });

        ImageButton timerButton = findViewById(R.id.timer);
        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the duration list; the chosen duration replaces any countdown already
                // running.
                setTimerDialog();
            }
        });

        ImageButton homeBtn = findViewById(R.id.homeBtn);
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing the activity leads to onDestroy, which stops and releases both
                // players.
                DetailScreen.this.finish();
            }
        });

        volumeSeekBar = findViewById(R.id.volumeSeekBar);


        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.e("SeekBar", "-->" + progress);
                // Maps the bar's progress to a MediaPlayer volume by dividing by 100. For example,
                // progress 35 gives 0.35f, applied to both players so the overlapping loops stay
                // equally loud.
                currVolume = (float) progress / 100;

                Log.e("Volme", "-->" + currVolume);
                mediaPlayer.setVolume(currVolume, currVolume);
                mediaPlayer2.setVolume(currVolume, currVolume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops only the players that are playing; the release calls below free both whatever
        // their state.
        if (mediaPlayer.isPlaying() && mediaPlayer2.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer2.stop();
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        } else if (mediaPlayer2.isPlaying()) {
            mediaPlayer2.stop();
        }

        if (loopTimer != null) {
            loopTimer.cancel();
            loopTimer.purge();
        }

        // A countdown left running would later call the released players.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Frees the native resources of both players, which this activity instance does not use
        // again.
        mediaPlayer.release();
        mediaPlayer2.release();
    }

    /**
     * Shows a single-choice list of sleep durations with the last choice pre-checked. Each list
     * index maps to a case in the callback below, so the entries and the cases must stay in the
     * same order.
     */
    private void setTimerDialog() {

        List<String> list = new ArrayList<String>();

        list.add("No timer");
        list.add("15 minute");
        list.add("30 minute");
        list.add("45 minute");
        list.add("1 hour");
        list.add("2 hours");
        list.add("3 hours");
        list.add("4 hours");
        list.add("5 hours");
        list.add("6 hours");
        list.add("7 hours");
        list.add("8 hours");

        new MaterialDialog.Builder(this).title("Set Timer Duration").items(list).itemsCallbackSingleChoice(timerPosition, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                // The index is remembered first so that reopening the dialog checks this row.
                timerPosition = which;

                // Each duration case cancels any running countdown before setTimer starts a new
                // one, so only one countdown drives lblTimer. Example: index 5, "2 hours", gives
                // oneHour * 2 = 7,200,000 ms.
                switch (which) {
                    // "No timer" only clears the countdown and its label; playback carries on.
                    case 0:
                        if (countDownTimer!=null){
                            countDownTimer.cancel();
                            lblTimer.setText("00:00");
                        }
                        break;
                    case 1:
                        if (countDownTimer!=null){ countDownTimer.cancel();}
                        setTimer(oneMinute * 15);
                        break;
                    case 2:
                        if (countDownTimer!=null){ countDownTimer.cancel();}
                        setTimer(oneMinute * 30);
                        break;
                    case 3:
                        if (countDownTimer!=null){ countDownTimer.cancel();}
                        setTimer(oneMinute * 45);
                        break;
                    case 4:
                        if (countDownTimer!=null){ countDownTimer.cancel();}
                        setTimer(oneHour);
                        break;
                    case 5:
                        if (countDownTimer!=null){ countDownTimer.cancel();}
                        setTimer(oneHour * 2);
                        break;
                    case 6:
                        if (countDownTimer!=null){ countDownTimer.cancel();}
                        setTimer(oneHour * 3);
                        break;
                    case 7:
                        if (countDownTimer!=null){ countDownTimer.cancel();}
                        setTimer(oneHour * 4);
                        break;
                    case 8:
                        if (countDownTimer!=null){ countDownTimer.cancel();}
                        setTimer(oneHour * 5);
                        break;
                    case 9:
                        if (countDownTimer!=null){ countDownTimer.cancel();}
                        setTimer(oneHour * 6);
                        break;
                    case 10:
                        if (countDownTimer!=null){ countDownTimer.cancel();}
                        setTimer(oneHour * 7);
                        break;
                    case 11:
                        if (countDownTimer!=null){ countDownTimer.cancel();}
                        setTimer(oneHour * 8);
                        break;
                }
                // Dismissed after a single pick, so choosing a row is enough to apply it.
                dialog.dismiss();
                return true;
            }
        }).negativeText("Cancel").show();
    }

    /**
     * Prepares the first player asynchronously and starts it looping in onPrepared, then schedules
     * the second player's prepare 15,000 ms later on a new Timer. Each player must have a data
     * source and be idle or stopped when its prepareAsync runs.
     */
    public void initiateMediaPlayer() {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Cleared first so that button presses are handled again once playback starts.
                preparing = false;
                playPauseBtn.setImageDrawable(ContextCompat.getDrawable(DetailScreen.this, R.mipmap.pause));
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
        });
        // Set before prepareAsync so that a press during preparation is ignored.
        preparing = true;
        mediaPlayer.prepareAsync();

        // Second player starts later so its loop overlaps the first one's
        loopTimer = new Timer();
        // The task runs on the Timer's background thread, not the UI thread; because prepareAsync
        // returns at once, nothing blocks there.
        loopTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer2.setLooping(true);
                        mediaPlayer2.start();
                    }
                });
                mediaPlayer2.prepareAsync();

            }
        }, 15000L);
    }

    /**
     * Starts a countdown of timerCount milliseconds that ticks every 1000 ms to update lblTimer.
     * When it ends, it stops any playing player and shows the play icon. Callers cancel the
     * previous countdown first, because this overwrites countDownTimer without cancelling it.
     */
    public void setTimer(int timerCount) {

        countDownTimer = new CountDownTimer(timerCount, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // This seconds value is overwritten below. Example: 3,725,000 ms left is 3725 s,
                // giving hours 1, secondsInHour 125, minutes 2 and seconds 5, shown as "01:02:05".
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                int hours = (int) ((millisUntilFinished / 1000) / 3600);
                int secondsInHour = (int) ((millisUntilFinished / 1000) - (hours * 3600));
                int minutes = secondsInHour / 60;
                seconds = secondsInHour - (minutes * 60);

                // Each part is zero-padded to two digits, so 0 hours, 9 minutes and 4 seconds
                // shows as "00:09:04".
                lblTimer.setText(String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
            }

            @Override
            public void onFinish() {
                // Once both players are stopped, the next button press takes the else branch and
                // restarts through initiateMediaPlayer.
                lblTimer.setText("00:00");
                playPauseBtn.setImageDrawable(ContextCompat.getDrawable(DetailScreen.this, R.mipmap.play));

                if (mediaPlayer.isPlaying() && mediaPlayer2.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer2.stop();
                } else if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                } else if (mediaPlayer2.isPlaying()) {
                    mediaPlayer2.stop();
                }
            }
        }.start();
    }

}
