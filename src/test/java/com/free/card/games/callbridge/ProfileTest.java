/*
 * Robolectric tests of the Profile screen. start() launches Profile with chosen extras, and each
 * test drives it with clicks, editor actions, activity results and messages sent to
 * Profile.mainHandler. The tests then check views, the default SharedPreferences and what recorder
 * handlers placed on DashBoard.handler and Playing.handler receive. setUp clears the static state
 * between tests, because the host keeps it across them. click() waits 1100 ms of looper time
 * first, because the screen drops a click within one second of the last accepted one.
 */
package com.free.card.games.callbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.GameUtils;
import com.utils.SoundManager;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;

/**
 * Native graphics make decoded and drawn bitmaps hold real pixels, which the centre-pixel
 * comparisons need. The qualifiers give a 1280x720 landscape screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ProfileTest {

    Application app;
    /**
     * The same default preferences that PreferenceManager reads, so values put here are what the
     * screen shows.
     */
    SharedPreferences prefs;
    List<Message> toPlaying = new ArrayList<Message>(), toDashboard = new ArrayList<Message>();
    /**
     * Kept so tests can drive the last started screen through pause, resume and destroy.
     */
    ActivityController<Profile> controller;

    @Before
    public void setUp() throws Exception {
	app = RuntimeEnvironment.getApplication();
	prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app);
	// Registers the same raw sound as Launcher, so a player created for it on this screen can
	// prepare.
	Launcher.registerMedia(app);
	// The game's static state outlives a test in the host's class loader.
	SoundManager.instance = null;
	Profile.mainHandler = null;
	Playing.handler = null;
	DashBoard.handler = null;
	// permissionIndex is a private static of Profile, reached by reflection and set through a null
	// target because it is static. Putting it back to 0 makes each test's permission requests
	// start from the same point.
	Field index = Profile.class.getDeclaredField("permissionIndex");
	index.setAccessible(true);
	index.setInt(null, 0);
    }

    /** Stands for another screen's handler: keeps a copy of what it is sent. */
    static Handler recorder(final List<Message> into) {
	// The copy is needed because the looper recycles the original message after dispatch. List.add
	// returns true, so the callback also marks the message handled.
	return new Handler(Looper.getMainLooper(), msg -> into.add(Message.obtain(msg)));
    }

    /** Answers the last permission request as the system does. */
    static void answer(Profile profile, int requestCode, int result) {
	// Builds the extras the framework returns from a permission request: one permission name and
	// its single result.
	Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {"permission"})
		.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result});
	// The "@android:requestPermissions:" who-string routes this result to the activity's
	// permission-result callback rather than onActivityResult.
	shadowOf(profile).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, data);
	settle();
    }

    /**
     * With null extras the intent carries none, which the tests treat as the player's own profile
     * without change controls.
     */
    Profile start(Bundle extras) {
	Intent intent = new Intent(app, Profile.class);
	if (extras != null)
	    intent.putExtras(extras);
	// setup() runs the lifecycle up to resume. The controller is kept for the lifecycle tests.
	controller = Robolectric.buildActivity(Profile.class, intent).setup();
	// Waiting 1100 ms runs delayed startup work and also passes the one-second click gate.
	idle(1100);
	return controller.get();
    }

    Profile ownWithControls() {
	Bundle extras = new Bundle();
	// With FromWhere false, the tests expect the rename and picture controls to show.
	extras.putBoolean("FromWhere", false);
	return start(extras);
    }

    static void idle(long millis) {
	// Moves the paused main looper's clock forward and runs every message and delayed post that
	// falls due.
	shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Lets the looper lay out and draw what changed. */
    static void settle() {
	idle(50);
    }

    /** Clicks past the 1 s gate of the last accepted click. */
    static void click(View view) {
	idle(1100);
	// performClick returns true only when a click listener is set, so a view the screen never
	// wired fails here.
	assertTrue(view.performClick());
	settle();
    }

    static String text(Activity activity, int id) {
	return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
	return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static int centre(ImageView view) {
	// This assumes the view holds a BitmapDrawable; any other drawable throws ClassCastException.
	Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
	return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    int centre(int drawable) {
	// Decodes the resource itself, so the test can compare it with the shown image by centre
	// colour.
	Bitmap bitmap = BitmapFactory.decodeResource(app.getResources(), drawable);
	return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Writes a solid-colour PNG of the given size into the app's files folder and returns that
     * file.
     */
    File picture(String name, int width, int height, int color) throws Exception {
	Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	bitmap.eraseColor(color);
	File file = new File(app.getFilesDir(), name);
	try (FileOutputStream out = new FileOutputStream(file)) {
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	}
	return file;
    }

    /** What a user taps must lie whole on its window. */
    static void assertWhole(View view) {
	Rect shown = new Rect();
	// getGlobalVisibleRect is false when no part of the view shows. Matching width and height then
	// mean nothing is clipped.
	assertTrue(view.getGlobalVisibleRect(shown));
	assertEquals(view.getWidth(), shown.width());
	assertEquals(view.getHeight(), shown.height());
    }

    Message send(int what, Object obj) {
	// The message targets whatever handler the screen set. If Profile.mainHandler is null, this
	// line throws.
	Message msg = Message.obtain(Profile.mainHandler, what, obj);
	Profile.mainHandler.sendMessage(msg);
	settle();
	return msg;
    }

    @Test
    public void ownProfileShowsStoredValues() throws Exception {
	prefs.edit().putString("name", "Ann").putLong("chips", 1234567).putLong("max_chip", 500)
		.putInt("played", 8).putInt("win", 3).putInt("avatar_resource", R.drawable.help_avatar4).apply();
	Profile profile = start(null);
	assertEquals("Ann", text(profile, R.id.user_name));
	// 1234567 is at least a million, so it shows with a suffix as 1.23M.
	assertEquals("1.23M", text(profile, R.id.total_coins));
	assertEquals("8", text(profile, R.id.game_played));
	assertEquals("3", text(profile, R.id.game_won));
	// 3 wins * 100 / 8 played = 37.5, and long division truncates it to 37.
	assertEquals("37", text(profile, R.id.success_rate));
	// Showing the profile raised the highest level from 500 to the current chips, 1234567.
	assertEquals(1234567, prefs.getLong("max_chip", 0));
	assertEquals(centre(R.drawable.help_avatar4), centre((ImageView) profile.findViewById(R.id.user_image)));
	// Without extras, the change controls and the second and third button lines are gone.
	assertEquals(View.GONE, profile.findViewById(R.id.change_name).getVisibility());
	assertEquals(View.GONE, profile.findViewById(R.id.change_profile).getVisibility());
	assertEquals(View.GONE, profile.findViewById(R.id.button_line2).getVisibility());
	assertEquals(View.GONE, profile.findViewById(R.id.button_line3).getVisibility());
    }

    @Test
    @Config(qualifiers = "w854dp-h480dp-land-mdpi")
    public void ownProfileFitsASmallerScreen() {
	Profile profile = start(null);
	assertWhole(profile.findViewById(R.id.user_name));
	assertWhole(profile.findViewById(R.id.total_coins));
    }

    @Test
    public void storedPhotoIsShownAndHighestLevelOnlyRises() throws Exception {
	// A 300x200 blue picture is stored as the photo path, with chips below the stored highest
	// level.
	File photo = picture("photo.png", 300, 200, Color.BLUE);
	prefs.edit().putString("image", photo.getPath()).putLong("chips", 900).putLong("max_chip", 5000).apply();
	Profile profile = start(null);
	ImageView image = (ImageView) profile.findViewById(R.id.user_image);
	// The test expects the shown bitmap to be 256 pixels wide, not the file's 300.
	assertEquals(256, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	assertEquals(Color.BLUE, centre(image));
	assertEquals("900", text(profile, R.id.total_coins));
	// Chips of 900 are below 5000, so the highest level stays.
	assertEquals(5000, prefs.getLong("max_chip", 0));
    }

    @Test
    public void changeControlsShowUnlessLoggedInFromFacebook() {
	Profile profile = ownWithControls();
	assertEquals(View.VISIBLE, profile.findViewById(R.id.change_name).getVisibility());
	assertEquals(View.VISIBLE, profile.findViewById(R.id.change_profile).getVisibility());

	// A login type of "FB" hides renaming but keeps the picture change.
	prefs.edit().putString("login_type", "FB").apply();
	profile = ownWithControls();
	assertEquals(View.GONE, profile.findViewById(R.id.change_name).getVisibility());
	assertEquals(View.VISIBLE, profile.findViewById(R.id.change_profile).getVisibility());
    }

    Bundle otherPlayer(int user, boolean watchMode) {
	Bundle extras = new Bundle();
	// MyProfile false, with a user id and watch flag, opens another player's profile.
	extras.putBoolean("MyProfile", false);
	extras.putInt("user", user);
	extras.putBoolean("watchMode", watchMode);
	return extras;
    }

    @Test
    public void otherPlayersProfileShowsActionsUnlessWatching() {
	Profile profile = start(otherPlayer(7, false));
	for (int id : new int[] {R.id.btn_send_gift, R.id.btn_report, R.id.btn_block}) {
	    assertEquals(View.VISIBLE, profile.findViewById(id).getVisibility());
	    assertWhole(profile.findViewById(id));
	}
	assertEquals(View.GONE, profile.findViewById(R.id.change_profile).getVisibility());
	assertEquals(View.GONE, profile.findViewById(R.id.change_name).getVisibility());

	profile = start(otherPlayer(7, true));
	for (int id : new int[] {R.id.btn_statistics, R.id.btn_send_gift, R.id.btn_report, R.id.btn_block})
	    assertEquals(View.INVISIBLE, profile.findViewById(id).getVisibility());
	assertEquals(View.GONE, profile.findViewById(R.id.button_line2).getVisibility());
	assertEquals(View.GONE, profile.findViewById(R.id.button_line3).getVisibility());
    }

    @Test
    public void renameByTapsSavesTrimmedNameAndTellsDashboard() {
	DashBoard.handler = recorder(toDashboard);
	prefs.edit().putString("name", "Ann").apply();
	Profile profile = ownWithControls();
	EditText editor = (EditText) profile.findViewById(R.id.edtname);
	// The first tap opens the editor with the current name, and the second tap saves it.
	click(profile.findViewById(R.id.change_name));
	assertEquals(View.VISIBLE, editor.getVisibility());
	assertEquals("Ann", editor.getText().toString());
	// The padded text is trimmed before it is shown and stored. The test then expects message 1033
	// to reach the dashboard.
	editor.setText("  Bob  ");
	click(profile.findViewById(R.id.change_name));
	assertEquals(View.GONE, editor.getVisibility());
	assertEquals("Bob", text(profile, R.id.user_name));
	assertEquals("Bob", prefs.getString("name", null));
	assertEquals(1033, toDashboard.get(0).what);
    }

    @Test
    public void renameByDoneKeepsOldNameWhenEmpty() {
	prefs.edit().putString("name", "Ann").apply();
	Profile profile = ownWithControls();
	EditText editor = (EditText) profile.findViewById(R.id.edtname);
	click(profile.findViewById(R.id.change_name));
	editor.setText("   ");
	// The Done action saves like the second tap. An all-blank name trims to empty and keeps "Ann".
	editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
	assertEquals(View.GONE, editor.getVisibility());
	assertEquals("Ann", text(profile, R.id.user_name));
	assertEquals("Ann", prefs.getString("name", null));

	click(profile.findViewById(R.id.change_name));
	// "Cy " is trimmed to "Cy" on Done.
	editor.setText("Cy ");
	editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
	assertEquals("Cy", text(profile, R.id.user_name));
	assertEquals("Cy", prefs.getString("name", null));
    }

    Dialog photoDialog(Profile profile) {
	// Both storage permissions are granted first, so the tap opens the "Profile Pic!" dialog
	// instead of a permission request.
	shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
	click(profile.findViewById(R.id.change_profile));
	Dialog dialog = ShadowDialog.getLatestDialog();
	assertEquals("Profile Pic!", text(dialog, R.id.title));
	return dialog;
    }

    @Test
    public void avatarPickStoresItAndClearsThePhoto() {
	// A stored photo path means no avatar in the grid should be marked, even though index 2 is
	// stored.
	prefs.edit().putString("image", "/tmp/old.png").putInt("avatar_index", 2).apply();
	Profile profile = ownWithControls();
	Dialog dialog = photoDialog(profile);
	assertEquals(View.VISIBLE, dialog.findViewById(R.id.button4).getVisibility());
	// button4 closes the photo dialog and opens the avatar grid of 10.
	dialog.findViewById(R.id.button4).performClick();
	settle();
	assertFalse(dialog.isShowing());
	Dialog avatars = ShadowDialog.getLatestDialog();
	RecyclerView grid = (RecyclerView) avatars.findViewById(R.id.avatr_recycler);
	assertEquals(10, grid.getAdapter().getItemCount());
	// A child count of 10 means every avatar is laid out at once, so each can be checked.
	assertEquals(10, grid.getChildCount());
	// each avatar shows whole; a stored photo leaves every one unmarked
	for (int i = 0; i < grid.getChildCount(); i++) {
	    assertWhole(grid.getChildAt(i).findViewById(R.id.image));
	    assertEquals(View.GONE, grid.getChildAt(i).findViewById(R.id.select_tag).getVisibility());
	}

	// Picking index 3 stores help_avatar4 and index 3, and empties the photo path. The test
	// expects message 10 pending on mainHandler.
	grid.getChildAt(3).findViewById(R.id.image).performClick();
	assertTrue(Profile.mainHandler.hasMessages(10));
	assertFalse(avatars.isShowing());
	assertEquals("", prefs.getString("image", null));
	assertEquals(3, prefs.getInt("avatar_index", -1));
	assertEquals(R.drawable.help_avatar4, prefs.getInt("avatar_resource", 0));
	assertEquals(centre(R.drawable.help_avatar4), centre((ImageView) profile.findViewById(R.id.user_image)));

	// opened again, the stored index is marked
	idle(3100);
	photoDialog(profile).findViewById(R.id.button4).performClick();
	settle();
	// The same grid reference is read again, so the reopened avatar dialog is expected to be the
	// same one, with only index 3 marked.
	for (int i = 0; i < grid.getChildCount(); i++)
	    assertEquals(i == 3 ? View.VISIBLE : View.GONE, grid.getChildAt(i).findViewById(R.id.select_tag).getVisibility());
	avatars.findViewById(R.id.close).performClick();
	assertFalse(avatars.isShowing());
    }

    @Test
    public void permissionWalkAsksEachThenDeniedShowsStopWhoseOkAsksAgain() {
	Profile profile = ownWithControls();
	ShadowActivity shadow = shadowOf(profile);
	// No storage permission is granted here, so the tap asks with request code 3005. Granting that
	// leads to 3010.
	click(profile.findViewById(R.id.change_profile));
	assertEquals(3005, shadow.getLastRequestedPermission().requestCode);
	answer(profile, 3005, PackageManager.PERMISSION_GRANTED);
	assertEquals(3010, shadow.getLastRequestedPermission().requestCode);

	// A denial shows "Stop!". Its OK asks for 3010 again, and granting then opens the photo
	// dialog.
	answer(profile, 3010, PackageManager.PERMISSION_DENIED);
	Dialog stop = ShadowDialog.getLatestDialog();
	assertEquals("Stop!", text(stop, R.id.title));
	assertWhole(stop.findViewById(R.id.button1));
	stop.findViewById(R.id.button1).performClick();
	assertFalse(stop.isShowing());
	assertEquals(3010, shadow.getLastRequestedPermission().requestCode);

	answer(profile, 3010, PackageManager.PERMISSION_GRANTED);
	Dialog photo = ShadowDialog.getLatestDialog();
	assertEquals("Profile Pic!", text(photo, R.id.title));
	photo.findViewById(R.id.close).performClick();
	assertFalse(photo.isShowing());
    }

    @Test
    public void pickedPictureIsCroppedSquareAndShown() throws Exception {
	DashBoard.handler = recorder(toDashboard);
	Profile profile = ownWithControls();
	File picked = picture("picked.png", 300, 200, Color.RED);
	// Request code 1 with a picked picture URI is expected to start CropImage for a result.
	profile.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
	Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
	assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());

	// Run with that intent, CropImage finishes itself with RESULT_OK. Its result is then handed
	// back to Profile.
	CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
	assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
	Intent result = shadowOf(cropper).getResultIntent();
	shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, result);
	settle();

	String path = prefs.getString("image", null);
	// The stored path is the image-path extra given to the cropper. The 300x200 picture comes back
	// as 200x200, avatar_index is set to -1 and 1033 reaches the dashboard.
	assertEquals(crop.getStringExtra("image-path"), path);
	Bitmap stored = BitmapFactory.decodeFile(path);
	assertEquals(200, stored.getWidth());
	assertEquals(200, stored.getHeight());
	assertEquals(-1, prefs.getInt("avatar_index", 0));
	assertEquals(1033, toDashboard.get(0).what);
	int shown = centre((ImageView) profile.findViewById(R.id.user_image)); // after JPEG
	// The image passed through JPEG, so red is checked with a margin rather than exactly.
	assertTrue(Color.red(shown) > 240 && Color.green(shown) < 16 && Color.blue(shown) < 16);
    }

    @Test
    public void otherResultsStartCropOrChangeNothing() {
	Profile profile = ownWithControls();
	// Request code 2 with RESULT_OK starts a crop even without data.
	profile.onActivityResult(2, Activity.RESULT_OK, null);
	assertNotNull(shadowOf(profile).getNextStartedActivityForResult());

	// Cancelled results, and a crop result without an image-path extra, start nothing and store
	// nothing.
	profile.onActivityResult(2, Activity.RESULT_CANCELED, null);
	profile.onActivityResult(3, Activity.RESULT_CANCELED, new Intent().putExtra("image-path", "/x.png"));
	profile.onActivityResult(3, Activity.RESULT_OK, new Intent());
	assertNull(shadowOf(profile).getNextStartedActivityForResult());
	assertEquals("", prefs.getString("image", ""));
	assertEquals(0, prefs.getInt("avatar_index", 0));
    }

    @Test
    public void sendGiftPostsUserToPlayingAndCloses() {
	Playing.handler = recorder(toPlaying);
	Profile profile = start(otherPlayer(42, false));
	click(profile.findViewById(R.id.btn_send_gift));
	assertTrue(profile.isFinishing());
	// A gift posts 2028 to the table with the player id 42 in arg1, then finishes the screen.
	assertEquals(2028, toPlaying.get(0).what);
	assertEquals(42, toPlaying.get(0).arg1);

	Bundle noUser = otherPlayer(0, false);
	noUser.remove("user");
	// Without a user extra, the screen still finishes, but no second message is posted.
	profile = start(noUser);
	click(profile.findViewById(R.id.btn_send_gift));
	assertTrue(profile.isFinishing());
	assertEquals(1, toPlaying.size());
    }

    @Test
    public void closeAndBackFinish() {
	Profile profile = start(null);
	click(profile.findViewById(R.id.close));
	assertTrue(profile.isFinishing());
	profile = start(null);
	profile.onBackPressed();
	assertTrue(profile.isFinishing());
    }

    @Test
    public void nameAndUploadReplies() {
	Profile profile = start(null);
	// A 1043 reply with err false sets and stores the new name. With err true, a dialog shows
	// "UserName Not Changed" and the stored name stays.
	send(1043, "{\"err\":false,\"data\":{\"name\":\"Dee\"}}");
	assertEquals("Dee", text(profile, R.id.user_name));
	assertEquals("Dee", prefs.getString("name", null));
	send(1043, "{\"err\":true}");
	assertEquals("UserName Not Changed", text(ShadowDialog.getLatestDialog(), R.id.message));
	assertEquals("Dee", prefs.getString("name", null));

	send(1070, "{\"isUploaded\":true,\"image\":\"up.png\"}");
	// The bare name "up.png" is stored as a path inside the files folder, as resolveImagePath
	// gives it.
	assertEquals(new File(app.getFilesDir(), "up.png").getPath(), prefs.getString("image", null));
	// Closes the success dialog so the failure dialog is the latest one.
	ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
	send(1070, "{\"isUploaded\":false}");
	assertEquals("Image upload failed", text(ShadowDialog.getLatestDialog(), R.id.message));
	assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void chipsForwardAndCloseMessages() {
	Profile profile = start(null);
	prefs.edit().putLong("chips", 4321).apply();
	// After 1053, the screen rereads chips stored since it started; 4321 is below a million, so it
	// shows with grouping as 4,321.
	send(1053, null);
	assertEquals("4,321", text(profile, R.id.total_coins));

	DashBoard.handler = recorder(toDashboard);
	// While Playing.handler is null, 1018 is forwarded to the dashboard. Once Playing.handler is
	// set, it goes only to the table.
	send(1018, "to dashboard");
	assertEquals("to dashboard", toDashboard.get(0).obj);
	Playing.handler = recorder(toPlaying);
	send(1018, "to table");
	assertEquals("to table", toPlaying.get(0).obj);
	assertEquals(1, toDashboard.size());

	// 2009 clears mainHandler and finishes the screen.
	send(2009, null);
	assertNull(Profile.mainHandler);
	assertTrue(profile.isFinishing());
    }

    @Test
    public void resumeRefreshesAndPhotoDialogHoldsClicksThreeSeconds() {
	Profile profile = ownWithControls();
	// The screen also gives its handler to GameUtils. Clearing that one and resuming shows that
	// resume sets it again and rereads the name and chips.
	assertSame(Profile.mainHandler, GameUtils.getInstance().handler);
	prefs.edit().putString("name", "Eve").putLong("chips", 77).apply();
	Dialog dialog = photoDialog(profile);
	dialog.findViewById(R.id.close).performClick();
	GameUtils.getInstance().handler = null;
	controller.pause().resume();
	assertEquals("Eve", text(profile, R.id.user_name));
	assertEquals("77", text(profile, R.id.total_coins));
	assertSame(Profile.mainHandler, GameUtils.getInstance().handler);

	// The photo dialog opened about 1.1 s earlier still holds clicks. Close is ignored at about
	// 2.2 s and accepted at about 4.2 s, past three seconds.
	idle(1100);
	profile.findViewById(R.id.close).performClick();
	assertFalse(profile.isFinishing());
	idle(2000);
	profile.findViewById(R.id.close).performClick();
	assertTrue(profile.isFinishing());
    }

    @Test
    public void secondClickWithinOneSecondIsDropped() {
	Profile profile = ownWithControls();
	click(profile.findViewById(R.id.change_name));
	idle(500);
	// This click comes 550 ms after the accepted one, so it is dropped and the editor stays open.
	profile.findViewById(R.id.change_name).performClick();
	assertEquals(View.VISIBLE, profile.findViewById(R.id.edtname).getVisibility());
	click(profile.findViewById(R.id.change_name));
	assertEquals(View.GONE, profile.findViewById(R.id.edtname).getVisibility());
    }

    @Test
    public void destroyReleasesImagesAndDismissesDialogs() {
	Profile profile = ownWithControls();
	Dialog dialog = photoDialog(profile);
	ImageView image = (ImageView) profile.findViewById(R.id.user_image);
	assertNotNull(image.getDrawable());
	// Destroying the screen clears the user image and the close button's background, and it
	// dismisses the open photo dialog.
	controller.pause().stop().destroy();
	assertNull(image.getDrawable());
	assertNull(profile.findViewById(R.id.close).getBackground());
	assertFalse(dialog.isShowing());
    }
}
