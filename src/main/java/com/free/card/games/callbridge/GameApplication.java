package com.free.card.games.callbridge;

import android.app.Application;
import android.util.DisplayMetrics;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.utils.GameUtils;
import com.utils.PreferenceManager;

/**
 * The start: hands the shared helpers what they read and nothing else sets.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
	super.onCreate();
	PreferenceManager.init(this);
	GameUtils utils = GameUtils.getInstance();
	utils.analytics = FirebaseAnalytics.getInstance(this);
	// the scale calls read the long side as screenHeight and the short side as screenWidth
	DisplayMetrics metrics = getResources().getDisplayMetrics();
	utils.screenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
	utils.screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
