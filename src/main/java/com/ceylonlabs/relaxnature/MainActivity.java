/*
 * Shows the home grid of twelve sound buttons and opens DetailScreen for the one pressed. Every
 * button's click goes to the shared onClick, which maps the button's view id to the name string
 * that DetailScreen's switch expects. That name is passed as the "MUSIC_NAME" extra.
 */
package com.ceylonlabs.relaxnature;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity implements View.OnClickListener{

    ImageButton rainBtn,stormBtn,calmingBtn,oceanBtn,riverBtn,waterfallBtn,birdsBtn,eveningBtn,desertBtn,nightBtn,jungleBtn,specialBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Initializes the Mobile Ads SDK at launch, before DetailScreen requests its banner.
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        initLayouts();
    }

    /**
     * Looks up the twelve buttons and registers this activity as their single click listener; the
     * ids used here must match the cases in onClick.
     */
    private void initLayouts() {

        rainBtn = findViewById(R.id.rain);
        stormBtn = findViewById(R.id.storm);
        calmingBtn = findViewById(R.id.calming);
        oceanBtn = findViewById(R.id.ocean);

        riverBtn = findViewById(R.id.river);
        waterfallBtn = findViewById(R.id.waterfall);
        birdsBtn = findViewById(R.id.birds);
        eveningBtn = findViewById(R.id.evening);

        desertBtn = findViewById(R.id.desert);
        nightBtn = findViewById(R.id.night);
        jungleBtn = findViewById(R.id.jungle);
        specialBtn = findViewById(R.id.special);

        rainBtn.setOnClickListener(this);
        stormBtn.setOnClickListener(this);
        calmingBtn.setOnClickListener(this);
        oceanBtn.setOnClickListener(this);

        riverBtn.setOnClickListener(this);
        waterfallBtn.setOnClickListener(this);
        birdsBtn.setOnClickListener(this);
        eveningBtn.setOnClickListener(this);

        desertBtn.setOnClickListener(this);
        nightBtn.setOnClickListener(this);
        jungleBtn.setOnClickListener(this);
        specialBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        Log.e("View-->", "-->" + view);

        Intent intent = new Intent(MainActivity.this,DetailScreen.class);
        // Each id maps to a name that must exactly equal a case label in DetailScreen's switch, or
        // that screen sets no sound or images.
        switch (view.getId()){
            case R.id.rain:
                intent.putExtra("MUSIC_NAME","rain");
                break;
            case R.id.storm:
                intent.putExtra("MUSIC_NAME","storm");
                break;
            case R.id.calming:
                intent.putExtra("MUSIC_NAME","calming");
                break;
            case R.id.ocean:
                intent.putExtra("MUSIC_NAME","ocean");
                break;
            case R.id.river:
                intent.putExtra("MUSIC_NAME", "river");
                break;
            case R.id.waterfall:
                intent.putExtra("MUSIC_NAME", "waterfall");
                break;
            case R.id.birds:
                intent.putExtra("MUSIC_NAME", "birds");
                break;
            case R.id.evening:
                intent.putExtra("MUSIC_NAME", "evening");
                break;
            case R.id.desert:
                intent.putExtra("MUSIC_NAME", "desert");
                break;
            case R.id.night:
                intent.putExtra("MUSIC_NAME", "night");
                break;
            case R.id.jungle:
                intent.putExtra("MUSIC_NAME", "jungle");
                break;
            case R.id.special:
                intent.putExtra("MUSIC_NAME", "special");
                break;
        }
        // DetailScreen opens on top of this activity, and its home button returns here by
        // finishing itself.
        startActivity(intent);
    }
}
