/*
 * Launches the activity that the package's manifest marks for the launcher, on a simulated
 * 1280x720 landscape mdpi screen, and writes the drawn window to a PNG file. registerMedia is
 * public and static because ProfileTest calls it too, before it starts screens that may load the
 * same sound.
 */
package com.free.card.games.callbridge;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The phone launcher's part: starts the package's launch activity and saves what the window
 * shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class Launcher {

    /** A phone plays the file; the host only knows media that is registered with it. */
    public static void registerMedia(Context context) {
	// The data source is the android.resource URI of R.raw.last_ten_second. MediaInfo(1000, 0)
	// gives it a 1000 ms duration and no preparation delay, so a player set to it prepares at
	// once.
	ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.last_ten_second),
		new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void launch() throws Exception {
	// The application Robolectric built from the manifest; its package name is used to find the
	// launch intent.
	Context context = RuntimeEnvironment.getApplication();
	registerMedia(context);
	// This is null when no activity declares the launcher category, and the assert stops the test
	// there.
	Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	assertNotNull(intent);
	@SuppressWarnings("unchecked")
	Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	// setup() runs create, start, post-create, resume and makes the activity visible, so the decor
	// view has a measured size.
	Activity activity = Robolectric.buildActivity(start, intent).setup().get();
	// Runs the work posted during startup so it shows in the drawing.
	ShadowLooper.idleMainLooper();
	View window = activity.getWindow().getDecorView();
	// The bitmap takes the decor view's own size, which follows the screen set by the qualifiers.
	Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
	window.draw(new Canvas(screen));
	// The path is relative to the working directory, and the target folder must already exist or
	// the stream throws.
	try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
	    screen.compress(Bitmap.CompressFormat.PNG, 100, out);
	}
    }
}
