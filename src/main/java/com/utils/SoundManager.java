/*
 * Plays game sound effects from a SoundPool and holds a MediaPlayer for one longer clip, all
 * loaded once when the single instance is built through getInstance. Each play method sounds only
 * if sound is enabled in preferences, this app's package owns the top running task and the
 * keyguard is not restricting input; any exception is printed and swallowed. Sample ids and both
 * players are static, so they are shared process-wide.
 */
package com.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.free.card.games.callbridge.R;

import java.util.List;

public class SoundManager  {
	static Context appContext;
	float volume;
	AudioManager audioManager;
	public static SoundManager instance;
	public SoundManager (Context context) {
		// Allows up to 10 overlapping streams on the music stream.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 1);
		
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				
			}
		});
        // Only the application context is stored in the static field, so no Activity is kept alive
        // through it.
        appContext = context.getApplicationContext();
        // load returns a sample id at once while decoding continues in the background, so play
        // calls made before loading finishes may be silent.
        buttonClickSound = soundPool.load(appContext, R.raw.button_click, 1);
        dealtCardSound = soundPool.load(appContext, R.raw.dealt_card, 1);
        throwCardSound = soundPool.load(appContext, R.raw.throw_card, 1);
        hukumOpenSound = soundPool.load(appContext, R.raw.hukum_open, 1);
        throwMindiSound = soundPool.load(appContext, R.raw.throw_mindi, 1);
        mindiWonSound = soundPool.load(appContext, R.raw.mindi_won, 1);
        oppoMindiWonSound = soundPool.load(appContext,  R.raw.oppo_mindi_won, 1);
        winSound = soundPool.load(appContext,  R.raw.win_sound, 1);
        loseSound = soundPool.load(appContext, R.raw.lose_sound, 1);
        magicCollectSound = soundPool.load(appContext, R.raw.magic_collect, 1);
        magicFullSound = soundPool.load(appContext, R.raw.magic_full, 1);
        jokerAnimationSound = soundPool.load(appContext, R.raw.joker_animation, 1);
        userTurnsSound  = soundPool.load(appContext, R.raw.user_turns_come, 1);
        hathComingSound = soundPool.load(appContext, R.raw.hath_coming, 1);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.release();
        mediaPlayer =  MediaPlayer.create(context,  R.raw.last_ten_second);
        mediaPlayer.setLooping(false);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Both levels are ints, so one is cast to float before dividing to avoid a truncated 0;
        // e.g. level 10 of 15 gives about 0.67.
        volume =  (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)/audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// is the current volume. The value must be between 0.0 and 1.0
       
	}
	
	
	/**
	 * Only the first call uses its context; later calls ignore the argument and return the
	 * existing object.
	 */
	public static SoundManager getInstance(Context context) {
		if(instance == null) {
			createInstance(context);
		}
		return instance;
	}
	
	 private static void createInstance(Context context) {
 		if(instance == null) {
	 			instance = new SoundManager(context);
	 		}
	 	}
	
   
    public static SoundPool soundPool;
    static int buttonClickSound;
    static int dealtCardSound;
    static int throwCardSound;
    static int hukumOpenSound;
    static int throwMindiSound;
    static int mindiWonSound;
    static int oppoMindiWonSound;
    static int winSound;
    static int loseSound;
    static int magicCollectSound;
    static int magicFullSound;
    static int jokerAnimationSound;
    static int userTurnsSound;
    static int hathComingSound;
    static MediaPlayer mediaPlayer;
    
   	    /**
   	     * Compares the package of the first running task's top activity with this app's package,
   	     * ignoring case. An empty task list makes get(0) throw, and the calling play method
   	     * catches that, so no sound plays.
   	     */
   	    private boolean isAppInForeground() {
    	boolean inForeGround = false;
				 ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
			 List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(Integer.MAX_VALUE);
			 ComponentName componentInfo = taskList.get(0).topActivity;
			 if (componentInfo.getPackageName().equalsIgnoreCase(appContext.getPackageName())) 
			 {
				 inForeGround =  true;
			 }	
		
		return inForeGround;
		
    }
    
    /**
     * True while the lock screen restricts input, which keeps effects silent there.
     */
    private boolean isKeyguardLocked() {
    	boolean lockKeyguard = false;
    	KeyguardManager km = (KeyguardManager)appContext.getSystemService(Context.KEYGUARD_SERVICE);
    	  if(km.inKeyguardRestrictedInputMode()){
    		  lockKeyguard = true;
    	    }  
    	  return lockKeyguard;
    }
    
    public void playButtonClick() {
    	try
    	{
    		if (PreferenceManager.isSoundEnabled()) {
    			if (isAppInForeground()) {
    				if (!isKeyguardLocked()) {
    					 // Volume is read again on each play so changes the user made since
    					 // construction take effect. The sample plays once (loop 0) at normal rate
    					 // with priority 1 on both channels.
    					 volume =  (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)/audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    			    	    soundPool.play(buttonClickSound, volume, volume, 1, 0, 1);
    				}}}
    		
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	

    }
    
    public void playDealtCard() {
    	try {
    		if (PreferenceManager.isSoundEnabled()) {
    			if (isAppInForeground()) {
    				if (!isKeyguardLocked()) {
    					 volume =  (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)/audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    			         // Uses the same checks, volume refresh and playback arguments as
    			         // playButtonClick, applied to the dealt-card sample.
    			         soundPool.play(dealtCardSound, volume, volume, 1, 0, 1);
    				}}}
    		 
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }
    
    public void playThrowCard() {
    	try {
    		if (PreferenceManager.isSoundEnabled()) {
    			if (isAppInForeground()) {
    				if (!isKeyguardLocked()) {
    					 volume =  (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)/audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    			         soundPool.play(throwCardSound, volume, volume, 1, 0, 1);
    				}}}
    		 
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }
    
    public void playMagicCollect() {
    	try {
    		if (PreferenceManager.isSoundEnabled()) {
    			if (isAppInForeground()) {
    				if (!isKeyguardLocked()) {
    					 volume =  (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)/audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    			         soundPool.play(magicCollectSound, volume, volume, 1, 0, 1);
    				}}}
    		 
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }
    public void playHathComing() {
    	try {
    		if (PreferenceManager.isSoundEnabled()) {
    			if (isAppInForeground()) {
    				if (!isKeyguardLocked()) {
    					soundPool.play(hathComingSound, 100, 100, 1, 0, 1);
    				}}}
    		 
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Pausing and then seeking to 0 makes the next start play from the beginning. It acts only
     * when the clip is playing and the foreground and keyguard checks pass; the sound preference
     * is not checked.
     */
    public void pauseMusic() {
    	try {
    		if(mediaPlayer != null) {
    			if (mediaPlayer.isPlaying()) {
    				if (isAppInForeground()) {
        				if (!isKeyguardLocked()) {
        					mediaPlayer.pause();
        					mediaPlayer.seekTo(0);
        				}}
    			}
    		}
    		
    	}catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }
  
    /**
     * Frees the pool and the player but does not clear instance, so getInstance afterwards returns
     * this same object.
     */
    public void release()
    {
    	soundPool.release();
    	if (mediaPlayer != null)
    		mediaPlayer.release();
    }
}
