package com.utils;

import android.util.Log;

/**
 * Writes the game's debug lines to Logcat under one tag.
 */
public class Logger {

	public static final String TAG = "CardGame";

	public static void log(String message) {
		Log.d(TAG, message);
	}
}
