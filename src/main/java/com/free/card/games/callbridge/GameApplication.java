package com.free.card.games.callbridge;

import android.app.Application;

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
	GameUtils.getInstance().analytics = FirebaseAnalytics.getInstance(this);
    }
}
