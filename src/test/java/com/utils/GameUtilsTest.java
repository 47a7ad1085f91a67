/*
 * Robolectric tests of the GameUtils singleton: chip formatting, scaling from a 720x1280 reference
 * screen, layout sizing, bitmap encoding, the network check and the analytics calls. Every test
 * shares one instance. After each test, the screen fields are put back to the reference size, so
 * scale results do not depend on test order.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameUtilsTest {

    /**
     * getInstance returns the shared object that the game itself uses.
     */
    GameUtils utils = GameUtils.getInstance();

    @After
    public void referenceSize() {
	// At 720x1280, the scale calls multiply by 1, so later tests start unscaled.
	utils.screenWidth = 720;
	utils.screenHeight = 1280;
    }

    @Test
    public void formatsChipsWithGroupingThenSuffixes() {
	// Below a million, the value is grouped; 1234567 gets the suffix M with two decimals as 1.23M.
	assertEquals("999,999", utils.formatChips(999999));
	assertEquals("1.23M", utils.formatChips(1234567));
	// formatWithSuffix keeps one decimal where it is zero or five, and two where needed, as in
	// 1.25T. Values under 1000 and negative values stay as plain digits.
	assertEquals("2.0M", utils.formatWithSuffix(2000000));
	assertEquals("1.5K", utils.formatWithSuffix(1500));
	assertEquals("3.0B", utils.formatWithSuffix(3000000000L));
	assertEquals("1.25T", utils.formatWithSuffix(1250000000000L));
	assertEquals("999", utils.formatWithSuffix(999));
	assertEquals("-5000", utils.formatWithSuffix(-5000));
	// 2.3456 rounds to 2.35, and 1.50 stays 1.5.
	assertEquals(2.35, utils.roundTwoDecimals(2.3456), 0);
	assertEquals(1.5, utils.roundTwoDecimals(1.50), 0);
    }

    @Test
    public void scalesFromTheReferenceScreen() {
	utils.screenHeight = 1920;
	utils.screenWidth = 1080;
	// 1920 / 1280 = 1.5 and 1080 / 720 = 1.5, so 100 scales to 150 and 10f to 15f.
	assertEquals(150, utils.scaleHeight(100));
	assertEquals(150, utils.scaleWidth(100));
	assertEquals(15f, utils.scaleWidth(10f), 0);
	utils.screenHeight = 1000;
	// 10 * 1000 / 1280 = 7.8, which truncates to 7.
	assertEquals(7, utils.scaleHeight(10));
	utils.screenHeight = 0;
	// With a zero height, the value comes back unscaled, and screenHeight is set back to 1280.
	assertEquals(5f, utils.scaleHeight(5f), 0);
	assertEquals(1280, utils.screenHeight);
    }

    @Test
    public void setLayoutScalesSizeKeepingRatioThenMargins() {
	utils.screenHeight = 1920;
	utils.screenWidth = 1080;
	View view = new View(RuntimeEnvironment.getApplication());
	view.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
	// Here the first size argument becomes the height, 150, and the second the width, 300. The
	// margins 10 and 20 scale to 15 and 30.
	utils.setLayout(view, 100, 200, 10, 20, 0, 0);
	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
	assertEquals(300, params.width);
	assertEquals(150, params.height);
	assertEquals(15, params.leftMargin);
	assertEquals(30, params.topMargin);
	assertEquals(0, params.rightMargin);

	// -2 is WRAP_CONTENT and passes through unscaled.
	utils.setLayout(view, 100, -2, 0, 0, 0, 0);
	assertEquals(-2, params.width);
	assertEquals(150, params.height);
    }

    static Bitmap decode(String base64) {
	byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
	return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void encodesOverHundredPixelsAsHundredSquarePng() {
	// A 50x150 bitmap, with a side over 100, is stored as a 100x100 PNG in one Base64 line with no
	// newline.
	utils.encodeBitmap(Bitmap.createBitmap(50, 150, Bitmap.Config.ARGB_8888));
	assertFalse(utils.imageData.contains("\n"));
	Bitmap shrunk = decode(utils.imageData);
	assertEquals(100, shrunk.getWidth());
	assertEquals(100, shrunk.getHeight());

	Bitmap small = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
	ByteArrayOutputStream png = new ByteArrayOutputStream();
	small.compress(Bitmap.CompressFormat.PNG, 100, png);
	String base64 = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
	// A 50x40 image is under the limit, so compressBase64Image returns the same string instance.
	assertSame(base64, utils.compressBase64Image(base64));
	utils.encodeBitmap(small);
	assertEquals(50, decode(utils.imageData).getWidth());
    }

    @Test
    public void networkIsConnectedWhileAnyNetworkIs() {
	Context context = RuntimeEnvironment.getApplication();
	// Robolectric's default connectivity reports a connected network.
	assertTrue(GameUtils.isNetworkConnected(context));
	ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	// Marks every known network type disconnected, so the check turns false.
	for (NetworkInfo info : manager.getAllNetworkInfo())
	    shadowOf(manager).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
		    info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
	assertFalse(GameUtils.isNetworkConnected(context));
	shadowOf(manager).setDefaultNetworkActive(false);
	assertFalse(GameUtils.isNetworkConnected(context));
    }

    @Test
    public void analyticsEventsGoThroughTheClients() {
	utils.logSelectContent("lobby", "top", "button");
	// The host writes analytics events to the log. The event must name select_content and carry
	// the three strings passed in.
	String event = ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg;
	assertTrue(event, event.startsWith("select_content") && event.contains("lobby") && event.contains("top") && event.contains("button"));
	utils.logDeviceEvent();
	String device = ShadowLog.getLogsForTag("Analytics").get(0).msg;
	// The device event, logged under the Analytics tag, must carry both labels and the device id.
	assertTrue(device, device.contains("Low Chips Logic") && device.contains("Offline Game")
		&& device.contains(String.valueOf(PreferenceManager.getDeviceId())));
    }
}
