/*
 * Exercises SoundManager through Robolectric shadows: each play method must hit its SoundPool
 * resource exactly once. No sound may play when the "sound" preference is off, when another app's
 * task is on top, or when the keyguard is in restricted input mode. Pausing music must stop and
 * rewind the MediaPlayer, and release must end it. setUp clears the static singleton before each
 * test so getInstance builds a fresh manager, and the tests then inspect SoundManager's static
 * soundPool and mediaPlayer directly.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.free.card.games.callbridge.Launcher;
import com.free.card.games.callbridge.R;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

    Context app = RuntimeEnvironment.getApplication();
    SoundManager sounds;
    /**
     * Resource ids listed in the same order in which playAll calls the play methods.
     */
    int[] played = {R.raw.button_click, R.raw.dealt_card, R.raw.throw_card, R.raw.magic_collect, R.raw.hath_coming};

    @Before
    public void setUp() {
	// Media is registered before the manager is built, and nulling instance stops one test's
	// manager from being reused by the next.
	Launcher.registerMedia(app);
	SoundManager.instance = null;
	sounds = SoundManager.getInstance(app);
	// Starts each test in the foreground so plays are audible unless a test changes this.
	inFront(true);
    }

    /**
     * Fakes a one-task list whose top activity belongs either to this package or to another. The
     * silence test shows SoundManager treats a foreign top activity as being in the background.
     */
    void inFront(boolean front) {
	ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
	task.topActivity = new ComponentName(front ? app.getPackageName() : "other.app", "Top");
	shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    void playAll() {
	sounds.playButtonClick();
	sounds.playDealtCard();
	sounds.playThrowCard();
	sounds.playMagicCollect();
	sounds.playHathComing();
    }

    @Test
    public void eachPlayMethodPlaysItsSound() {
	playAll();
	ShadowSoundPool pool = shadowOf(SoundManager.soundPool);
	for (int sound : played)
	    assertEquals(1, pool.getResourcePlaybacks(sound).size());
    }

    @Test
    public void silentWhenSoundOffInBackgroundOrLocked() {
	ShadowSoundPool pool = shadowOf(SoundManager.soundPool);
	android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sound", false).apply();
	playAll();
	android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sound", true).apply();
	inFront(false);
	playAll();
	inFront(true);
	// Sound is on and the app is in front again, so only the keyguard condition is left to silence
	// this round.
	shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
	playAll();
	// Each round changes one condition and restores the others, so no playback at all proves that
	// each condition silences sound on its own.
	for (int sound : played)
	    assertFalse(pool.wasResourcePlayed(sound));
    }

    @Test
    public void pauseMusicRewindsAndReleaseEndsPlayers() {
	SoundManager.mediaPlayer.start();
	// Advances the main looper 300 ms so the shadow player's position moves past 0. Without this,
	// the rewind check after pausing would pass trivially.
	shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
	assertTrue(SoundManager.mediaPlayer.getCurrentPosition() > 0);
	sounds.pauseMusic();
	// Runs any work that pauseMusic posted to the main looper before its effect is checked.
	shadowOf(Looper.getMainLooper()).idle();
	assertFalse(SoundManager.mediaPlayer.isPlaying());
	assertEquals(0, SoundManager.mediaPlayer.getCurrentPosition());
	sounds.release();
	// After release the shadow player is in the END state.
	assertEquals(ShadowMediaPlayer.State.END, shadowOf(SoundManager.mediaPlayer).getState());
    }
}
