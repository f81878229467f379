/*
 * Fills in the ad settings, then starts the viewer with those settings, the wallpaper URLs and a
 * start position of 0 in one intent. It finishes straight away, so pressing Back in the viewer
 * leaves the app instead of returning to this screen.
 */
package com.beltario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beltario.extendable.AdConfig;

/**
 * Opens the wallpaper list, from the "wallpapers" string array, in ImagePagerActivity at its
 * first page.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdConfig config = new AdConfig();
        config.adNetwork = 0;
        config.bannerEnabled = true;
        config.interstitialEnabled = true;
        config.bannerAdUnitId = "banner";
        config.interstitialAdUnitId = "interstitial";

        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("config", config);
        intent.putExtra("com.nostra13.example.universalimageloader.IMAGES", getResources().getStringArray(R.array.wallpapers));
        intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", 0);
        startActivity(intent);
        finish();
    }
}
