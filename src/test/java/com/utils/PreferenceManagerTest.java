/*
 * Checks, under Robolectric, the static PreferenceManager getters against the app's default shared
 * preferences: the values a fresh store yields, the success-rate arithmetic and how image paths
 * are resolved. The tests write keys straight into the store the getters read, so the key names
 * "played" and "win" must match the ones PreferenceManager uses.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.free.card.games.callbridge.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceManagerTest {

    Context app = RuntimeEnvironment.getApplication();
    /**
     * The same store the getters read, so edits made here change what the getters return within a
     * test.
     */
    SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void newPlayerDefaults() {
	assertEquals("guest", PreferenceManager.getUserName());
	assertEquals("guest", PreferenceManager.getLoginType());
	assertEquals(0, PreferenceManager.getChips());
	assertEquals(0, PreferenceManager.getHighestChipLevel());
	assertEquals(0, PreferenceManager.getGamesPlayed());
	assertEquals(0, PreferenceManager.getGamesWon());
	assertEquals("", PreferenceManager.getProfileImagePath());
	assertEquals(0, PreferenceManager.getAvatarIndex());
	// Avatar index 0 maps to the default avatar drawable.
	assertEquals(R.drawable.default_avatar, PreferenceManager.getAvatarResource());
	assertTrue(PreferenceManager.isSoundEnabled());
    }

    @Test
    public void successRateIsWholePercentAndZeroWithNoGame() {
	// No played count is stored, so the expected rate is 0 rather than a failure on a zero
	// divisor.
	prefs.edit().putInt("win", 0).apply();
	assertEquals(0, PreferenceManager.getSuccessRate());
	// 2 wins of 3 played is 66.67%, expected as 66, so the rate is truncated to a whole percent,
	// not rounded.
	prefs.edit().putInt("played", 3).putInt("win", 2).apply();
	assertEquals(66, PreferenceManager.getSuccessRate());
    }

    @Test
    public void resolveImagePathKeepsAbsoluteAndPutsNamesInFiles() {
	assertEquals("/sdcard/pic.png", PreferenceManager.resolveImagePath("/sdcard/pic.png"));
	// A bare name is joined to the app's files directory the way java.io.File joins a parent and
	// child.
	assertEquals(new File(app.getFilesDir(), "pic.png").getPath(), PreferenceManager.resolveImagePath("pic.png"));
    }
}
