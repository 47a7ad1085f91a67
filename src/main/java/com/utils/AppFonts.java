package com.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the game font once per screen; the typeface is also handed to GameUtils, where the
 * dialogs read it.
 */
public class AppFonts {

	public Typeface typeface;

	public AppFonts(Context context) {
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/FaberSansPro75reduced.ttf");
		GameUtils.getInstance().typeface = typeface;
	}
}
