package com.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.free.card.games.callbridge.R;

import java.io.File;

/**
 * The player's stored settings and counts, kept in the application's default SharedPreferences.
 * The application hands its context in through init before any screen reads them.
 */
public class PreferenceManager {

	private static final String LOGIN_TYPE = "login_type";
	private static final String AVATAR_RESOURCE = "avatar_resource";
	private static final String AVATAR_INDEX = "avatar_index";
	private static final String SOUND = "sound";

	private static Context appContext;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	private static SharedPreferences preferences() {
		return android.preference.PreferenceManager.getDefaultSharedPreferences(appContext);
	}

	private static GameUtils keys() {
		return GameUtils.getInstance();
	}

	public static String getUserName() {
		return preferences().getString(keys().NAME, keys().GUEST_NAME);
	}

	public static void setUserName(String name) {
		preferences().edit().putString(keys().NAME, name).apply();
	}

	public static String getLoginType() {
		return preferences().getString(LOGIN_TYPE, keys().GUEST_NAME);
	}

	public static long getChips() {
		return preferences().getLong(keys().CHIPS, 0);
	}

	public static long getHighestChipLevel() {
		return preferences().getLong(keys().MAX_CHIP, 0);
	}

	public static void setHighestChipLevel(long level) {
		preferences().edit().putLong(keys().MAX_CHIP, level).apply();
	}

	public static int getGamesPlayed() {
		return preferences().getInt(keys().PLAYED_KEY, 0);
	}

	public static int getGamesWon() {
		return preferences().getInt(keys().WIN_KEY, 0);
	}

	/**
	 * Games won as a whole percentage of games played; 0 while none was played.
	 */
	public static long getSuccessRate() {
		int played = getGamesPlayed();
		if (played == 0)
			return 0;
		return getGamesWon() * 100L / played;
	}

	/**
	 * "" means no photo: the avatar resource is shown instead.
	 */
	public static String getProfileImagePath() {
		return preferences().getString(keys().IMAGE, "");
	}

	public static void setProfileImagePath(String path) {
		preferences().edit().putString(keys().IMAGE, path).apply();
	}

	/**
	 * The local file of an uploaded picture: an absolute path stays, a bare name is in the app's
	 * files folder.
	 */
	public static String resolveImagePath(String image) {
		if (new File(image).isAbsolute())
			return image;
		return new File(appContext.getFilesDir(), image).getPath();
	}

	public static int getAvatarResource() {
		return preferences().getInt(AVATAR_RESOURCE, R.drawable.default_avatar);
	}

	public static void setAvatarResource(int resource) {
		preferences().edit().putInt(AVATAR_RESOURCE, resource).apply();
	}

	public static int getAvatarIndex() {
		return preferences().getInt(AVATAR_INDEX, 0);
	}

	public static void setAvatarIndex(int index) {
		preferences().edit().putInt(AVATAR_INDEX, index).apply();
	}

	public static boolean isSoundEnabled() {
		return preferences().getBoolean(SOUND, true);
	}

	public static String getDeviceId() {
		return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * show and dismiss throw once the dialog's activity is gone; that is only printed.
	 */
	public static void showDialog(Dialog dialog) {
		try {
			if (!dialog.isShowing())
				dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void dismissDialog(Dialog dialog) {
		try {
			if (dialog.isShowing())
				dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
