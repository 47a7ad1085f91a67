/*
 * Shows a player profile screen: name, avatar or photo, chip count and game statistics read from
 * PreferenceManager, with every size derived from the GameUtils screen dimensions. onCreate runs
 * initViews, whose intent extras (MyProfile, watchMode, user, FromWhere) decide which buttons and
 * edit controls show, then creates the static mainHandler and fills the views. onResume also hands
 * mainHandler to the GameUtils instance. Changing the picture runs from the change-profile button
 * through a chain of runtime permission requests, a choice dialog and an avatar grid, while a
 * picked or cropped image comes back through onActivityResult. Name edits are saved to preferences
 * and announced to DashBoard's handler, and onDestroy clears drawables, dismisses dialogs and
 * nulls the static handler.
 */
package com.free.card.games.callbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.utils.AppFonts;
import com.utils.CircularImageView;
import com.utils.GameUtils;
import com.utils.Logger;
import com.utils.PreferenceManager;
import com.utils.SoundManager;

import de.hdodenhof.circleimageview.CircleImageView;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * This Class is responsible for Profile Sections.
 * 
 */
public class Profile extends Activity implements View.OnClickListener {

    private AppFonts fontHelper;
    private SoundManager clickSound;
    /**
     * Shared singleton that every size here is computed from, through screenWidth/screenHeight or
     * scaleWidth/scaleHeight; formatChips also formats the numbers shown.
     */
    private GameUtils screenScaler = GameUtils.getInstance();
    /**
     * One animation instance, started on whichever view was tapped, fading it from full to half
     * opacity.
     */
    private AlphaAnimation clickAnimation = new AlphaAnimation(1.0f, 0.5f);

    private TextView userNameView;
    private CircularImageView userImage;
    ImageView changeNameButton;
    private TextView totalCoinsView;
    private Button blockButton;
    private TextView soloLabel;
    private TextView gamePlayedView, gameWonView, successRateView;
    private LinearLayout tabLinear, bottomFrame, profileNameLinear;
    LinearLayout leftLinear;
    EditText nameEditText;

    View horizontalSeparator;
    /**
     * One flag per avatar in the grid, rebuilt in showAvatarDialog and handed by reference to
     * AvatarAdapter, so both read the same list.
     */
    ArrayList<Boolean> selectedAvatars = new ArrayList<Boolean>();
    private Animation fadeOutAnimation;

    /**
     * Static so other screens can post to this activity; it is created in initHandler, copied to
     * screenScaler.handler in onResume, and set back to null by message 2009 and by onDestroy, so
     * senders must check for null.
     */
    public static Handler mainHandler;
    private Dialog alertDialog,extraDialog,permissionDialog;
    Dialog avatarDialog;
    /**
     * Destination for a picked image's bytes and the path handed to the crop activity; initViews
     * puts it on external storage when mounted, otherwise in the app's files directory.
     */
    private File tempPhotoFile;
    private File tempCropFile;
    private int gridWidth = 0;
    /**
     * Stays -1 unless the intent carries "user"; the gift button only sends a message when it
     * differs from -1.
     */
    private int userId = -1;
    /**
     * Request codes line up by index with requiredPermissions, so index 0 is requested with 3005.
     * permissionIndex is static, so its progress through the list outlives a single instance of
     * this activity.
     */
    private static int permissionRequestCodes[] = new int[] {3005,3010,3011};
    private static int permissionIndex = 0;

    /**
     * Defaults to the player's own profile when the intent has no MyProfile extra.
     */
    private boolean myProfile = true;
    private boolean watchMode = false;
    /**
     * Only read for the own profile; while true, initViews hides the change-picture and
     * change-name controls.
     */
    private boolean fromWhere = true;
    private boolean blocked = false;
    private boolean pendingAction = false;
    private JSONObject profileJson = null;
    private JSONObject statsJson = null;
    /**
     * onClick ignores taps until elapsedRealtime reaches this value; starting at creation time
     * lets the first taps through.
     */
    private long clickEnableTime = SystemClock.elapsedRealtime();

    /**
     * requestPermissions walks this array in order using permissionIndex, so the order here is the
     * order the user is asked.
     */
    private String requiredPermissions[] = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};

    AvatarAdapter avatarAdapter;
    LinearLayout rightLinear;
    int delayMillis = 1500;
    /**
     * Time of the last accepted tap; onClick drops any tap within 1000 ms of it.
     */
    private long lastClickTime = 0;
    /**
     * Raised when the photo-choice dialog is shown and consumed once by onResume, which then
     * blocks taps for 3 seconds.
     */
    private boolean permissionDialogShown = false;
    /**
     * Start time of the release pass in onDestroy; releaseViews stops descending once 8000 ms have
     * passed since it.
     */
    private long memoryReleaseTime = 0;

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read; 2500
     * bytes go out as 1024, 1024 and 452. Neither stream is closed here, so the caller must close
     * both.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {

	byte[] buffer = new byte[1024];
	int bytesRead = 0;
	while ((bytesRead = input.read(buffer)) != -1) {
	    output.write(buffer, 0, bytesRead);
	}
    }

    /**
     * Builds a fresh single-button dialog on every call, unlike showErrorDialog which reuses one.
     * Its button restarts the permission chain before dismissing, so it serves as the "permission
     * denied, try again" prompt.
     */
    private void showAlertDialog(String title, String message, String button1String) {
	final Dialog d = new Dialog(Profile.this, R.style.Theme_Transparent);
	d.requestWindowFeature(Window.FEATURE_NO_TITLE);
	d.setContentView(R.layout.alert2);
	d.setCancelable(false);
	d.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
	FrameLayout alertFrame = (FrameLayout) d.findViewById(R.id.main_frame);
	LinearLayout mainLayout = (LinearLayout) d.findViewById(R.id.main_linear);
	TextView titleText = (TextView) d.findViewById(R.id.title);
	ImageView line = (ImageView) d.findViewById(R.id.line);
	TextView msg = (TextView) d.findViewById(R.id.message);
	Button button1 = (Button) d.findViewById(R.id.button1);

	titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scaleWidth(40.0f));
	msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scaleWidth(30.0f));
	button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scaleWidth(30.0f));

	titleText.setTypeface(fontHelper.typeface);
	msg.setTypeface(fontHelper.typeface);
	button1.setTypeface(fontHelper.typeface);

	titleText.setText("" + title);
	msg.setText("" + message);
	button1.setText("" + button1String);

	// Width is scaled from screenHeight against 1280 and height from screenWidth against 720; with
	// screenHeight 1920 and screenWidth 1080 the frame is 1350 by 780 px.
	int width = screenScaler.screenHeight * 900 / 1280;
	int height = screenScaler.screenWidth * 520 / 720;

	FrameLayout.LayoutParams fm = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
	alertFrame.setLayoutParams(fm);

	int linearWidth = screenScaler.screenHeight * 650 / 1280;
	FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mainLayout.getLayoutParams();
	lp.width = linearWidth;
	lp.topMargin = screenScaler.scaleWidth(15);
	mainLayout.setLayoutParams(lp);

	int lineWidth = screenScaler.screenHeight * 543 / 1280;
	// Keeps the line image at 543:30; with lineWidth 814 the height is 30*814/543 = 44 after
	// integer division, and that same value is used as the margin above and below.
	int lineHeight = 30 * lineWidth / 543;
	LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(lineWidth, lineHeight);
	lineLayoutParams.bottomMargin = lineHeight;
	lineLayoutParams.topMargin = lineHeight;
	line.setLayoutParams(lineLayoutParams);

	LinearLayout.LayoutParams msgLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	msgLayoutParams.topMargin = 15 * screenScaler.screenWidth / 720;
	msgLayoutParams.bottomMargin = 15 * screenScaler.screenWidth / 720;
	msg.setLayoutParams(msgLayoutParams);

	int btnWidth = screenScaler.screenHeight * 177 / 1280;
	// Keeps the button at 177:77; with screenHeight 1920, btnWidth is 265, btnHeight 77*265/177 =
	// 115 and the top margin 115/5 = 23.
	int btnHeight = 77 * btnWidth / 177;
	LinearLayout.LayoutParams button1LayoutParams = new LinearLayout.LayoutParams(btnWidth, btnHeight);
	button1LayoutParams.topMargin = btnHeight / 5;
	button1.setLayoutParams(button1LayoutParams);

	View buttonsLinear = d.findViewById(R.id.buttonsLinear);
	LinearLayout.LayoutParams buttonsLinearLayotParam = (LinearLayout.LayoutParams) buttonsLinear.getLayoutParams();
	buttonsLinearLayotParam.topMargin = screenScaler.scaleWidth(30);

	// onRequestPermissionsResult steps permissionIndex back after a denial, so calling
	// requestPermissions here asks again for the permission that was just refused.
	button1.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		clickSound.playButtonClick();
		requestPermissions();
		PreferenceManager.dismissDialog(d);

	    }
	});
	PreferenceManager.showDialog(d);

    }

    /**
     * Keeps one dialog for all errors. The first call creates and shows it; later calls show it
     * only while the activity is not finishing or destroyed and the dialog is not already on
     * screen, so an error arriving while one is displayed is dropped. isDestroyed exists only from
     * API 17, hence the version split, and any exception during these checks means nothing is
     * shown.
     */
    private void showErrorDialog(String title, String message, String button1String) {
	boolean showDialog;

	try{
	    if (alertDialog == null) {
		showDialog = true;
		alertDialog = new Dialog(Profile.this, R.style.Theme_Transparent);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.alert2);
		alertDialog.setCancelable(false);
		alertDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
	    } else {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
		    showDialog = !isFinishing() && !isDestroyed() && !alertDialog.isShowing();
		} else {
		    showDialog = !isFinishing() && !alertDialog.isShowing();
		}
	    }
	}catch (Exception e){
	    e.printStackTrace();
	    showDialog = false;
	}

	if(!showDialog){
	    return;
	}

	FrameLayout alertFrame = (FrameLayout) alertDialog.findViewById(R.id.main_frame);
	LinearLayout mainLayout = (LinearLayout) alertDialog.findViewById(R.id.main_linear);
	TextView titleText = (TextView) alertDialog.findViewById(R.id.title);
	ImageView line = (ImageView) alertDialog.findViewById(R.id.line);
	TextView msg = (TextView) alertDialog.findViewById(R.id.message);
	Button button1 = (Button) alertDialog.findViewById(R.id.button1);

	titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scaleWidth(40.0f));
	msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scaleWidth(30.0f));
	button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scaleWidth(30.0f));

	titleText.setTypeface(fontHelper.typeface);
	msg.setTypeface(fontHelper.typeface);
	button1.setTypeface(fontHelper.typeface);

	titleText.setText("" + title);
	msg.setText("" + message);
	button1.setText("" + button1String);

	int width = screenScaler.screenHeight * 900 / 1280;
	int height = screenScaler.screenWidth * 520 / 720;

	FrameLayout.LayoutParams fm = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
	alertFrame.setLayoutParams(fm);

	int linearWidth = screenScaler.screenHeight * 650 / 1280;
	FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mainLayout.getLayoutParams();
	lp.width = linearWidth;
	lp.topMargin = screenScaler.scaleWidth(15);
	mainLayout.setLayoutParams(lp);

	int lineWidth = screenScaler.screenHeight * 543 / 1280;
	int lineHeight = 30 * lineWidth / 543;
	LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(lineWidth, lineHeight);
	// Here the margins around the line are a fixed 15 px rather than scaled to the line height as
	// in showAlertDialog.
	lineLayoutParams.bottomMargin = 15;
	lineLayoutParams.topMargin = 15;
	line.setLayoutParams(lineLayoutParams);

	LinearLayout.LayoutParams msgLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	msgLayoutParams.topMargin = 15 * screenScaler.screenWidth / 720;
	msgLayoutParams.bottomMargin = 15 * screenScaler.screenWidth / 720;
	msg.setLayoutParams(msgLayoutParams);

	int btnWidth = screenScaler.screenHeight * 177 / 1280;
	int btnHeight = 77 * btnWidth / 177;
	LinearLayout.LayoutParams button1LayoutParams = new LinearLayout.LayoutParams(btnWidth, btnHeight);
	button1LayoutParams.topMargin = btnHeight / 5;
	button1.setLayoutParams(button1LayoutParams);

	View buttonsLinear = alertDialog.findViewById(R.id.buttonsLinear);
	LinearLayout.LayoutParams buttonsLinearLayotParam = (LinearLayout.LayoutParams) buttonsLinear.getLayoutParams();
	buttonsLinearLayotParam.topMargin = screenScaler.scaleWidth(30);

	// Only dismisses; the shared alertDialog instance stays for the next error.
	button1.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		clickSound.playButtonClick();
		PreferenceManager.dismissDialog(alertDialog);
	    }
	});
	PreferenceManager.showDialog(alertDialog);
    }

    /**
     * Posts message 1033 to DashBoard's static handler, and nothing is queued when that handler is
     * null. It is called after a name change or a new cropped photo.
     */
    private void notifyDashboard() {
	Message msg = new Message();
	msg.what = 1033;
	if (DashBoard.handler != null)
	    DashBoard.handler.sendMessage(msg);
    }

    private void loadAnimations() {
	fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
    }

    /**
     * Reads games played, games won and success rate from PreferenceManager, with the rate passed
     * through formatChips for display.
     */
    private void refreshStats() {
	gamePlayedView.setText("" + PreferenceManager.getGamesPlayed());
	Logger.log(">>>>>>>>  total game played by user = "+PreferenceManager.getGamesPlayed());
	gameWonView.setText("" + PreferenceManager.getGamesWon());
	Logger.log(">>>>>>>>  total game won by user = "+PreferenceManager.getGamesWon());
	try {
	    successRateView.setText("" + screenScaler.formatChips(PreferenceManager.getSuccessRate()));
	} catch (ArithmeticException e) {
	    successRateView.setText("" + screenScaler.formatChips(PreferenceManager.getSuccessRate()));
	}
    }

    /**
     * Only acts on the own profile. An empty stored image path means the built-in avatar resource
     * is shown; otherwise the file is decoded and scaled to 256x256 without filtering, and a null
     * decode leaves the current image in place. Any exception in the whole body is swallowed.
     */
    private void updateProfileView() {
	try {
	    if (myProfile) {
		if (PreferenceManager.getProfileImagePath().equals("")) {
		    userImage.setImageResource(PreferenceManager.getAvatarResource());
		} else {
		    Bitmap bitmap = BitmapFactory.decodeFile(PreferenceManager.getProfileImagePath());
		    if (bitmap != null) {
			try {
			    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 256, 256, false);
			    userImage.setImageBitmap(scaledBitmap);
			} catch (Exception e) {
			    e.printStackTrace();
			}

		    }
		}
		totalCoinsView.setText("" + screenScaler.formatChips(PreferenceManager.getChips()));

		// Both values are cast to int before comparing, and the stored maximum is only ever raised
		// here: chips 5000 against a recorded 3000 stores 5000, while chips 2000 leaves 3000.
		int chip = (int) PreferenceManager.getChips();
		int highestchip = (int) PreferenceManager.getHighestChipLevel();
		if (chip > highestchip) {
		    PreferenceManager.setHighestChipLevel(chip);
		}
		Logger.log(">>> getchip = " + PreferenceManager.getChips() + " gethighestchiplevel = " + PreferenceManager.getHighestChipLevel());
	    }
	} catch (Exception e) {

	}
    }

    /**
     * The callback dispatches on msg.what. 1043 carries a name-change response, 1070 an
     * image-upload response, 1053 asks for a chip refresh, 2009 closes the screen and 1018 is
     * passed on to another screen. Every branch returns false, so Handler's own handleMessage also
     * runs; the base version does nothing.
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
	mainHandler = new Handler(new Handler.Callback() {

	    @Override
	    public boolean handleMessage(Message msg) {
		if (msg.what == 1043) {
		    try {
			// msg.obj is parsed as JSON text. A null obj, malformed JSON or a missing "err" or
			// "data.name" key lands in the catch and is only printed.
			JSONObject in = new JSONObject(msg.obj.toString());
			if (!in.getBoolean("err")) {
			    JSONObject dataObject = in.getJSONObject("data");
			    PreferenceManager.setUserName(dataObject.getString("name") );
			    userNameView.setText(PreferenceManager.getUserName());
			} else {
			    showErrorDialog("Message", "UserName Not Changed", "OK");
			}
		    } catch (Exception e) {
			e.printStackTrace();
		    }

		} else if (msg.what == 1070) {
		    try {
			Logger.log("WWWWWWWWWWWWWWWW IMAGE_UPLOAD:: " + msg.obj.toString());
			JSONObject in = new JSONObject(msg.obj.toString());
			if (in.getBoolean("isUploaded")) {
			    // Only the stored path changes here; userImage is not redrawn, since
			    // updateProfileView reads the path only from onCreate.
			    PreferenceManager.setProfileImagePath(PreferenceManager.resolveImagePath(in.getString("image")));

			} else {
			    showErrorDialog("Message", "Image upload failed", "OK");
			}
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		} else if (msg.what == 1053) {
		    totalCoinsView.setText("" + screenScaler.formatChips(PreferenceManager.getChips()));
		} else if (msg.what == 2009) {
		    // Pending messages are removed and the static field cleared before finishing, so later
		    // senders see null instead of posting to a closing screen.
		    if (mainHandler != null) {
			mainHandler.removeCallbacksAndMessages(null);
		    }
		    mainHandler = null;
		    finish();
		    overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
		} else if (msg.what == 1018) {
		    // A new Message is built because a Message already being dispatched cannot be sent
		    // again. Playing's handler takes priority, and DashBoard's is used only when Playing's
		    // is null.
		    Message message = new Message();
		    message.what = msg.what;
		    message.obj = msg.obj;
		    message.arg1 = msg.arg1;
		    message.arg2 = msg.arg2;
		    if (Playing.handler != null) {
			Playing.handler.sendMessage(message);
		    } else if (DashBoard.handler != null) {
			DashBoard.handler.sendMessage(message);
		    }

		}
		return false;
	    }
	});
    }

    /**
     * Walks requiredPermissions from the static permissionIndex. A permission already granted
     * advances the index and recurses at once; a missing one is requested, the index advances, and
     * onRequestPermissionsResult calls back in when the user answers. For example, at index 0 with
     * the permission missing, the request goes out with code 3005 and the index becomes 1. When
     * the index reaches length - 1 the photo-choice dialog opens, and since nothing here resets
     * the index, later calls go straight to it.
     */
    private void requestPermissions() {
	if(permissionIndex < requiredPermissions.length - 1) {
	    if (ContextCompat.checkSelfPermission(this, requiredPermissions[permissionIndex]) != PackageManager.PERMISSION_GRANTED) {
		ActivityCompat.requestPermissions(this, new String[] {requiredPermissions[permissionIndex]}, permissionRequestCodes[permissionIndex]);
		permissionIndex++;
	    } else {
		permissionIndex++;
		requestPermissions();
	    }
	}else{
	    Logger.log(">>>>> ChoosePhotoSelect After Permission");
	    showPhotoSelectDialog();
	}
    }

    /**
     * Only the first grant result is checked, and the request code is ignored. An empty result
     * array, as when the request is cancelled, counts as a denial: the index steps back so the
     * next attempt asks for the same permission, and the denial dialog offers that retry.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	    Logger.log(">>>>> onRequestPermissionsResult PERMISSION_GRANTED");
	    requestPermissions();
	} else{
	    permissionIndex--;
	    Logger.log(">>>>> onRequestPermissionsResult PERMISSION_DENIED");
	    showPermissionDeniedDialog();
	}

    }

    /**
     * Goes through showAlertDialog, whose button calls requestPermissions again.
     */
    private void showPermissionDeniedDialog(){
	showAlertDialog("Stop!", "Callbridge needs minimum following permissions to proceed. \n\nExternal Storage Access\n\nPlease go back and grant those permissions. Your data is safe and secure with us!", "Ok");
    }
    /**
     * Reuses one dialog under the same show conditions as showErrorDialog. Of its three buttons
     * only the "Avatar" button and the close icon are made visible, so the user's path runs to
     * showAvatarDialog or out.
     */
    private void showPhotoSelectDialog() {
	boolean showDialog;
	try {
	    if (permissionDialog != null) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
		    showDialog =!isFinishing() && !isDestroyed() && !permissionDialog.isShowing();
		} else {
		    showDialog = !isFinishing() && !permissionDialog.isShowing();
		}
	    }else{
		showDialog = true;
		permissionDialog = new Dialog(Profile.this, R.style.Theme_Transparent);
		permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		permissionDialog.setContentView(R.layout.alert2);
		permissionDialog.setCancelable(false);
		permissionDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    showDialog = false;
	}

	if(!showDialog){
	    return;
	}

	// Set before the dialog appears so that the next onResume holds off taps on the screen behind
	// for 3 seconds.
	permissionDialogShown = true;
	FrameLayout menuFrame = (FrameLayout) permissionDialog.findViewById(R.id.main_frame);
	LinearLayout mainLayout = (LinearLayout) permissionDialog.findViewById(R.id.main_linear);
	TextView titleText = (TextView) permissionDialog.findViewById(R.id.title);
	ImageView line = (ImageView) permissionDialog.findViewById(R.id.line);
	TextView msg = (TextView) permissionDialog.findViewById(R.id.message);
	Button button1 = (Button) permissionDialog.findViewById(R.id.button1);
	Button button2 = (Button) permissionDialog.findViewById(R.id.button4);
	Button button3 = (Button) permissionDialog.findViewById(R.id.button5);
	ImageView closeButt = (ImageView) permissionDialog.findViewById(R.id.close);
	titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scaleWidth(40.0f));
	msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scaleWidth(35.0f));
	button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scaleWidth(30.0f));
	button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scaleWidth(30.0f));
	button3.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scaleWidth(30.0f));

	titleText.setTypeface(fontHelper.typeface);
	msg.setTypeface(fontHelper.typeface);
	button1.setTypeface(fontHelper.typeface);
	button2.setTypeface(fontHelper.typeface);
	button3.setTypeface(fontHelper.typeface);

	button1.setText("Avatar Store");
	button2.setText("Avatar");
	button3.setText("Cancel");

	titleText.setText("Profile Pic!");
	msg.setText("Select Avatar from");
	button1.setVisibility(View.GONE);
	button2.setVisibility(View.VISIBLE);
	button3.setVisibility(View.GONE);
	closeButt.setVisibility(View.VISIBLE);

	int width = screenScaler.screenHeight * 900 / 1280;
	int height = screenScaler.screenWidth * 520 / 720;

	FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
	menuFrame.setLayoutParams(layoutParams);

	// Close icon keeps 84:83; with screenHeight 1920 it is 126 by 124 px.
	int closeW = 84 * screenScaler.screenHeight / 1280;
	int closeH = 83 * closeW / 84;
	FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(closeW, closeH, Gravity.TOP | Gravity.RIGHT);
	fp.topMargin = 40 * screenScaler.screenWidth / 720;
	closeButt.setLayoutParams(fp);

	int linearWidth = screenScaler.screenHeight * 650 / 1280;
	FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mainLayout.getLayoutParams();
	lp.width = linearWidth;
	lp.topMargin = screenScaler.scaleWidth(15);
	mainLayout.setLayoutParams(lp);

	int lineWidth = screenScaler.screenHeight * 543 / 1280;
	// Thinner separator than the other dialogs, at 5:543; with lineWidth 814 it is 7 px high.
	int lineHeight = 5 * lineWidth / 543;
	LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(lineWidth, lineHeight);


	lineLayoutParams.bottomMargin = 15;

	lineLayoutParams.topMargin = 15;
	line.setLayoutParams(lineLayoutParams);

	LinearLayout.LayoutParams msgLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	msgLayoutParams.topMargin = 15 * screenScaler.screenWidth / 720;
	msgLayoutParams.bottomMargin = 15 * screenScaler.screenWidth / 720;

	msg.setLayoutParams(msgLayoutParams);

	int btnWidth = screenScaler.screenHeight * 210 / 1280;
	int btnHeight = 80 * btnWidth / 210;
	LinearLayout.LayoutParams button1LayoutParams = new LinearLayout.LayoutParams(btnWidth, btnHeight);
	button1LayoutParams.topMargin = btnHeight / 5;
	button1.setLayoutParams(button1LayoutParams);
	
	// button3 receives the same LayoutParams object as button1, so a later change to one changes
	// both.
	button3.setLayoutParams(button1LayoutParams);

	LinearLayout.LayoutParams button2LayoutParams = new LinearLayout.LayoutParams(btnWidth, btnHeight);
	button2LayoutParams.topMargin = btnHeight / 5;
	button2.setLayoutParams(button2LayoutParams);

	View buttonsLinear = permissionDialog.findViewById(R.id.buttonsLinear);
	LinearLayout.LayoutParams buttonsLinearLayotParam = (LinearLayout.LayoutParams) buttonsLinear.getLayoutParams();
	buttonsLinearLayotParam.topMargin = screenScaler.scaleWidth(30);

	button1.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		clickSound.playButtonClick();
		view.startAnimation(clickAnimation);
		PreferenceManager.dismissDialog(permissionDialog);

		// Sends 1045 to this screen's own handler only while it is non-null; this button is hidden
		// just above.
		if (mainHandler != null) {
		    mainHandler.sendEmptyMessage(1045);
		}
	    }
	});

	// Dismisses first and then opens the avatar grid, so the two dialogs never show together.
	button2.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		clickSound.playButtonClick();
		view.startAnimation(clickAnimation);
		PreferenceManager.dismissDialog(permissionDialog);

		showAvatarDialog();
	    }
	});
	closeButt.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		clickSound.playButtonClick();
		view.startAnimation(clickAnimation);
		PreferenceManager.dismissDialog(permissionDialog);
	    }
	});

	PreferenceManager.showDialog(permissionDialog);
    }

    /**
     * Launches the crop library's activity on tempPhotoFile with scaling and a 6:6, that is
     * square, aspect, under request code 3. Its result comes back through onActivityResult, which
     * reads the "image-path" extra, and any failure to start is only printed.
     */
    private void startCrop() {
	try {
	    Intent intent = new Intent(getApplicationContext(), CropImage.class);
	    intent.putExtra("image-path", tempPhotoFile.getPath());
	    intent.putExtra("scale", true);
	    intent.putExtra("aspectX", 6);
	    intent.putExtra("aspectY", 6);
	    startActivityForResult(intent, 3);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Reads the mode extras first because the visibility rules below depend on them, then looks up
     * and scales every view. A watchMode block comes after the myProfile block, so watch mode's
     * hiding wins whatever the profile type.
     */
    private void initViews() {
	TextView lable_total_coins, label_game_played, label_game_won, label_success_rate;
	Button btn_statistics, btn_send_gift, btn_report;
	ImageView closeButton;
	LinearLayout button_line2, button_line3, score_linear1, score_linear2;
	Bundle extras = null;
	try {
	    extras = getIntent().getExtras();
	    if (extras != null) {
		// Missing extras keep the field defaults; an exception while reading them is printed and
		// the defaults stay.
		if (extras.containsKey("MyProfile")) {
		    myProfile = extras.getBoolean("MyProfile");
		}
		if (extras.containsKey("watchMode")) {
		    watchMode = extras.getBoolean("watchMode");
		}
		if (extras.containsKey("user")) {
		    userId = extras.getInt("user");
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	TextView profileLabel;
	RelativeLayout userLayout;
	View hDivider[] = new View[6], verticalSeparator, verticalSeparator1;
	userNameView = (TextView) findViewById(R.id.user_name);
	profileLabel = (TextView) findViewById(R.id.profile_label);
	changeNameButton = (ImageView) findViewById(R.id.change_name);
	verticalSeparator = findViewById(R.id.vertical_saperator);
	verticalSeparator1 = findViewById(R.id.vertical_saperator1);
	leftLinear = (LinearLayout) findViewById(R.id.left_linear);
	userLayout = (RelativeLayout) findViewById(R.id.userLayout);
	userImage = (CircularImageView) findViewById(R.id.user_image);
	Button change_profile = (Button) findViewById(R.id.change_profile);
	nameEditText = (EditText) findViewById(R.id.edtname);
	// Resolves ids named decor0 through decor5 at runtime; a missing name yields id 0 and
	// therefore a null entry.
	for (int i = 0; i < hDivider.length; i++) {
	    hDivider[i] = findViewById(getResources().getIdentifier("decor" + i, "id", getPackageName()));
	}
	lable_total_coins = (TextView) findViewById(R.id.label_total_coins);

	totalCoinsView = (TextView) findViewById(R.id.total_coins);
	totalCoinsView.setCompoundDrawablePadding(7 * screenScaler.screenHeight / 1280);
	button_line2 = (LinearLayout) findViewById(R.id.button_line2);
	button_line3 = (LinearLayout) findViewById(R.id.button_line3);
	btn_statistics = (Button) findViewById(R.id.btn_statistics);
	btn_send_gift = (Button) findViewById(R.id.btn_send_gift);
	btn_report = (Button) findViewById(R.id.btn_report);
	blockButton = (Button) findViewById(R.id.btn_block);
	horizontalSeparator = findViewById(R.id.horizontal_saperator);
	rightLinear = (LinearLayout) findViewById(R.id.right_linear);
	bottomFrame = (LinearLayout) findViewById(R.id.bottom_frame);
	profileNameLinear = (LinearLayout) findViewById(R.id.profileNameLinear);
	tabLinear = (LinearLayout) findViewById(R.id.tab_linear);
	soloLabel = (TextView) findViewById(R.id.lable_solo);
	score_linear1 = (LinearLayout) findViewById(R.id.score_linear1);
	score_linear2 = (LinearLayout) findViewById(R.id.score_linear2);
	label_game_played = (TextView) findViewById(R.id.label_game_played);
	gamePlayedView = (TextView) findViewById(R.id.game_played);
	label_game_won = (TextView) findViewById(R.id.label_game_won);
	gameWonView = (TextView) findViewById(R.id.game_won);
	label_success_rate = (TextView) findViewById(R.id.label_success_rate);
	successRateView = (TextView) findViewById(R.id.success_rate);
	closeButton = (ImageView) findViewById(R.id.close);
	btn_send_gift.setOnClickListener(this);

	// The four action buttons have just been made INVISIBLE, so both checks below always succeed
	// here and both button rows collapse to GONE.
	if (myProfile) {
	    btn_statistics.setVisibility(View.INVISIBLE);
	    btn_send_gift.setVisibility(View.INVISIBLE);
	    btn_report.setVisibility(View.INVISIBLE);
	    blockButton.setVisibility(View.INVISIBLE);
	    change_profile.setOnClickListener(this);
	    if (btn_send_gift.getVisibility() == View.GONE || btn_send_gift.getVisibility() == View.INVISIBLE) {
		button_line2.setVisibility(View.GONE);
	    }
	    if ((btn_report.getVisibility() == View.GONE || btn_report.getVisibility() == View.INVISIBLE) && (blockButton.getVisibility() == View.GONE || blockButton.getVisibility() == View.INVISIBLE)) {
		button_line3.setVisibility(View.GONE);
	    }
	} else {
	    btn_send_gift.setVisibility(View.VISIBLE);
	    btn_report.setVisibility(View.VISIBLE);
	    blockButton.setVisibility(View.VISIBLE);
	    change_profile.setVisibility(View.GONE);
	    blockButton.setOnClickListener(this);
	}
	if (watchMode) {
	    btn_statistics.setVisibility(View.INVISIBLE);
	    btn_send_gift.setVisibility(View.INVISIBLE);
	    btn_report.setVisibility(View.INVISIBLE);
	    blockButton.setVisibility(View.INVISIBLE);
	    if (btn_send_gift.getVisibility() == View.GONE || btn_send_gift.getVisibility() == View.INVISIBLE) {
		button_line2.setVisibility(View.GONE);
	    }
	    if ((btn_report.getVisibility() == View.GONE || btn_report.getVisibility() == View.INVISIBLE) && (blockButton.getVisibility() == View.GONE || blockButton.getVisibility() == View.INVISIBLE)) {
		button_line3.setVisibility(View.GONE);
	    }
	}
	// change_profile gets the listener in every mode; onClick itself checks myProfile before
	// acting.
	closeButton.setOnClickListener(this);
	change_profile.setOnClickListener(this);
	changeNameButton.setOnClickListener(this);
	btn_report.setOnClickListener(this);

	String loginFrom = PreferenceManager.getLoginType();

	// Name editing is removed for a login type of "FB" and for any profile other than the player's
	// own.
	if (loginFrom.equals("FB") || !myProfile) {
	    changeNameButton.setVisibility(View.GONE);
	}

	int closeW = 84 * screenScaler.screenHeight / 1280;
	int closeH = 83 * closeW / 84;
	FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(closeW, closeH, Gravity.TOP | Gravity.RIGHT);
	fp.rightMargin = 18 * screenScaler.screenHeight / 1280;
	fp.topMargin = 14 * screenScaler.screenWidth / 720;
	closeButton.setLayoutParams(fp);
	RelativeLayout.LayoutParams changeProfileParam = (RelativeLayout.LayoutParams) change_profile.getLayoutParams();
	changeProfileParam.height = 100 * screenScaler.screenWidth / 1280;
	changeProfileParam.width = 210 * screenScaler.screenHeight / 1280;
	changeProfileParam.leftMargin = 18 * screenScaler.screenHeight / 1280;
	LinearLayout.LayoutParams verticalSeparatorParam = (LinearLayout.LayoutParams) verticalSeparator.getLayoutParams();
	// Both separators keep 800:28; with screenHeight 1280 they are 800 by 28 px and differ only in
	// vertical margins (30 against 10 units of 720).
	int vw = 800 * screenScaler.screenHeight / 1280;
	verticalSeparatorParam.height = 28 * vw / 800;
	verticalSeparatorParam.width = vw;
	verticalSeparatorParam.topMargin = 30 * screenScaler.screenWidth / 720;
	verticalSeparatorParam.bottomMargin = 30 * screenScaler.screenWidth / 720;

	LinearLayout.LayoutParams verticalSeparatorParam1 = (LinearLayout.LayoutParams) verticalSeparator1.getLayoutParams();
	int vw1 = 800 * screenScaler.screenHeight / 1280;
	verticalSeparatorParam1.height = 28 * vw1 / 800;
	verticalSeparatorParam1.width = vw1;
	verticalSeparatorParam1.topMargin = 10 * screenScaler.screenWidth / 720;
	verticalSeparatorParam1.bottomMargin = 10 * screenScaler.screenWidth / 720;

	int iconWidth = 56 * screenScaler.screenHeight / 1280;
	LinearLayout.LayoutParams changeNameParams = new LinearLayout.LayoutParams(iconWidth, iconWidth);
	changeNameParams.leftMargin = iconWidth / 3;
	changeNameParams.topMargin = 5 * screenScaler.screenWidth / 720;
	changeNameButton.setLayoutParams(changeNameParams);

	LinearLayout.LayoutParams lefLinearParam = (LinearLayout.LayoutParams) leftLinear.getLayoutParams();
	lefLinearParam.rightMargin = 30 * screenScaler.screenHeight / 1280;

	LinearLayout.LayoutParams profileLabelParam = (LinearLayout.LayoutParams) profileLabel.getLayoutParams();
	profileLabelParam.topMargin = 20 * screenScaler.screenHeight / 1280;

	LinearLayout.LayoutParams userLayoutParam = (LinearLayout.LayoutParams) userLayout.getLayoutParams();
	int uw = 250 * screenScaler.screenHeight / 1280;
	userLayoutParam.width = uw;
	userLayoutParam.height = uw;
	userLayoutParam.rightMargin = 30 * screenScaler.screenHeight / 1280;
	userLayoutParam.topMargin = 24 * screenScaler.screenHeight / 1280;

	LinearLayout.LayoutParams lable_total_coinsParam = (LinearLayout.LayoutParams) lable_total_coins.getLayoutParams();
	lable_total_coinsParam.rightMargin = lable_total_coinsParam.leftMargin = 12 * screenScaler.screenHeight / 1280;
	LinearLayout.LayoutParams label_game_playedParam = (LinearLayout.LayoutParams) label_game_played.getLayoutParams();
	label_game_playedParam.rightMargin = label_game_playedParam.leftMargin = 12 * screenScaler.screenHeight / 1280;
	LinearLayout.LayoutParams label_game_wonParam = (LinearLayout.LayoutParams) label_game_won.getLayoutParams();
	label_game_wonParam.rightMargin = label_game_wonParam.leftMargin = 12 * screenScaler.screenHeight / 1280;
	LinearLayout.LayoutParams label_success_rateParam = (LinearLayout.LayoutParams) label_success_rate.getLayoutParams();
	label_success_rateParam.rightMargin = label_success_rateParam.leftMargin = 12 * screenScaler.screenHeight / 1280;

	LinearLayout.LayoutParams btn_statisticsParam = (LinearLayout.LayoutParams) btn_statistics.getLayoutParams();
	int bw1 = 210 * screenScaler.screenHeight / 1280;
	int bh1 = 70 * bw1 / 210;
	btn_statisticsParam.width = bw1;
	btn_statisticsParam.height = bh1;
	LinearLayout.LayoutParams button_line2Param = (LinearLayout.LayoutParams) button_line2.getLayoutParams();
	button_line2Param.topMargin = 3 * screenScaler.screenWidth / 720;
	LinearLayout.LayoutParams btn_send_giftParam = (LinearLayout.LayoutParams) btn_send_gift.getLayoutParams();
	btn_send_giftParam.rightMargin = 20 * screenScaler.screenHeight / 1280;
	btn_send_giftParam.width = bw1;
	btn_send_giftParam.height = bh1;
	LinearLayout.LayoutParams button_line3Param = (LinearLayout.LayoutParams) button_line3.getLayoutParams();
	button_line3Param.topMargin = 3 * screenScaler.screenWidth / 720;

	LinearLayout.LayoutParams btn_reportParam = (LinearLayout.LayoutParams) btn_report.getLayoutParams();
	btn_reportParam.width = bw1;
	btn_reportParam.height = bh1;
	LinearLayout.LayoutParams blockButtonParam = (LinearLayout.LayoutParams) blockButton.getLayoutParams();
	blockButtonParam.width = bw1;
	blockButtonParam.height = bh1;
	LinearLayout.LayoutParams horizontalSeparatorParam = (LinearLayout.LayoutParams) horizontalSeparator.getLayoutParams();
	int hw = 500 * screenScaler.screenWidth / 720;
	// With screenWidth 1080, hw is 750 and the separator becomes 750*10/500 = 15 px wide.
	horizontalSeparatorParam.width = hw * 10 / 500;
	LinearLayout.LayoutParams bottomFrameParam = (LinearLayout.LayoutParams) bottomFrame.getLayoutParams();
	bottomFrameParam.height = 360 * screenScaler.screenWidth / 720;
	// Runs after measurement so the measured width is known. Height keeps 190:951, so a 951 px
	// wide bar gets 190 px, with side padding of 85/720 and 95/720 of that width. The listener is
	// never removed, so it runs again on every global layout pass.
	ViewTreeObserver vto = tabLinear.getViewTreeObserver();
	vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	    @Override
	    public void onGlobalLayout() {

		LinearLayout.LayoutParams tabLinearLayot = (LinearLayout.LayoutParams) tabLinear.getLayoutParams();
		int width = tabLinear.getMeasuredWidth();
		int height = 190 * width / 951;
		tabLinearLayot.bottomMargin = screenScaler.scaleWidth(40);
		Logger.log("_PROFILE_SCREEN : height : " + height);
		tabLinearLayot.height = height;
		// This runs after initViews has set soloLabel to the width-based scaleWidth(32), so once
		// layout happens this height-based size replaces it.
		soloLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scaleHeight(45));
		tabLinear.setPadding(85 * tabLinear.getMeasuredWidth() / 720, 0, 95 * tabLinear.getMeasuredWidth() / 720, 0);

	    }
	});

	LinearLayout.LayoutParams score_linear1Param = (LinearLayout.LayoutParams) score_linear1.getLayoutParams();
	score_linear1Param.bottomMargin = 38 * screenScaler.screenWidth / 1280;
	LinearLayout.LayoutParams score_linear2Param = (LinearLayout.LayoutParams) score_linear2.getLayoutParams();
	score_linear2Param.bottomMargin = 38 * screenScaler.screenWidth / 1280;
	LinearLayout.LayoutParams param = score_linear2Param;
	// Overwrites the 210:70 sizes set earlier for these buttons, since each button's LayoutParams
	// object is the same one; with screenHeight 1280 each becomes 262 by 87 px.
	Button buttons[] = new Button[] {btn_statistics, btn_send_gift, btn_report, blockButton};
	int bw = 262 * screenScaler.screenHeight / 1280;
	int bh = 87 * bw / 262;
	for (int i = 0; i < buttons.length; i++) {
	    param = (LinearLayout.LayoutParams) buttons[i].getLayoutParams();
	    param.height = bh;
	    param.width = bw;
	}
	// With screenHeight 1920 this is 73 px, and it replaces the 262:87 size just given to that
	// last button with a square.
	int iw = 49 * screenScaler.screenHeight / 1280;
	// param still holds the last button's (block button's) params here
	param.height = param.width = iw;
	gridWidth = 440 * screenScaler.screenHeight / 1280;

	lable_total_coins.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scaleWidth(32.0f));
	totalCoinsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scaleWidth(32.0f));
	btn_statistics.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scaleWidth(32.0f));
	btn_send_gift.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scaleWidth(32.0f));
	btn_report.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scaleWidth(32.0f));
	blockButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scaleWidth(32.0f));
	label_game_played.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scaleWidth(32.0f));
	gamePlayedView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scaleWidth(32.0f));
	label_game_won.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scaleWidth(32.0f));
	gameWonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scaleWidth(32.0f));
	label_success_rate.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scaleWidth(32.0f));
	successRateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scaleWidth(32.0f));
	soloLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scaleWidth(32.0f));
	change_profile.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scaleWidth(22.0f));
	userNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scaleWidth(50.0f));
	nameEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scaleWidth(50.0f));
	profileLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scaleWidth(50.0f));
	lable_total_coins.setTypeface(fontHelper.typeface);
	totalCoinsView.setTypeface(fontHelper.typeface);
	btn_statistics.setTypeface(fontHelper.typeface);
	btn_send_gift.setTypeface(fontHelper.typeface);
	btn_report.setTypeface(fontHelper.typeface);
	blockButton.setTypeface(fontHelper.typeface);
	soloLabel.setTypeface(fontHelper.typeface);
	label_game_played.setTypeface(fontHelper.typeface);
	gamePlayedView.setTypeface(fontHelper.typeface);
	label_game_won.setTypeface(fontHelper.typeface);
	gameWonView.setTypeface(fontHelper.typeface);
	label_success_rate.setTypeface(fontHelper.typeface);
	successRateView.setTypeface(fontHelper.typeface);
	userNameView.setTypeface(fontHelper.typeface);
	profileLabel.setTypeface(fontHelper.typeface);
	// FromWhere is read only for the own profile; without it the default true hides both edit
	// controls, so a caller must pass false to allow edits.
	if (myProfile) {
	    try {
		if (extras != null) {
		    if (extras.containsKey("FromWhere")) {
			fromWhere = extras.getBoolean("FromWhere");

		    }
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }

	    if (fromWhere) {
		change_profile.setVisibility(View.GONE);
		changeNameButton.setVisibility(View.GONE);
	    }
	} else {
	    change_profile.setVisibility(View.GONE);
	}

	// Chooses where the temporary images live once, at setup; startCrop and onActivityResult rely
	// on tempPhotoFile being set here.
	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

	    tempPhotoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
	    tempCropFile = new File(Environment.getExternalStorageDirectory(), "temp_photo1.jpg");
	} else {
	    tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");
	    tempCropFile = new File(getFilesDir(), "temp_photo1.jpg");
	}
    }

    /**
     * fontHelper and clickSound must exist before initViews, which applies the typeface, and
     * initViews must run before updateProfileView and refreshStats, which write into the views it
     * finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.profile);
	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	fontHelper = new AppFonts(getApplicationContext());
	clickSound = SoundManager.getInstance(getApplicationContext());
	initViews();
	loadAnimations();
	initHandler();
	updateProfileView();
	refreshStats();
	nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	    @Override
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Applies the same rule as the second tap on the change-name button: the editor hides, the
		// text is trimmed, and only a non-empty name is saved and announced.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
		    nameEditText.setVisibility(View.GONE);
		    String name = nameEditText.getText().toString().trim();
		    nameEditText.setText("");
		    // A name that is empty after trimming leaves the previous name shown and stored.
		    if (!name.equalsIgnoreCase("")) {

			userNameView.setText(name);
			PreferenceManager.setUserName(name);
			notifyDashboard();
		    }
		    userNameView.setVisibility(View.VISIBLE);
		    changeNameButton.setImageResource(R.drawable.edit_avatar);
		}
		// Returning false leaves the IME's default handling of the action in place.
		return false;
	    }
	});
    }

    /**
     * After the photo-choice dialog has been shown, taps stay blocked for 3000 ms from this
     * resume. The handler reference is handed to screenScaler on every resume, and the chip text
     * always comes from the local preferences, whichever profile is shown.
     */
    @Override
    protected void onResume() {
	if(permissionDialogShown){
	    permissionDialogShown = false;
	    clickEnableTime = SystemClock.elapsedRealtime() + 3000;
	}
	Logger.log("_PROFILE onResume() : "+clickEnableTime);
	super.onResume();
	screenScaler.handler = mainHandler;
	if (myProfile) {
	    userNameView.setText(""+PreferenceManager.getUserName());
	}
	totalCoinsView.setText("" + screenScaler.formatChips(PreferenceManager.getChips()));

    }

    /**
     * Binds avatar drawable ids to grid cells. Tapping a cell stores that resource as the avatar,
     * clears the photo path and closes the dialog.
     */
    public class AvatarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	ArrayList<Integer> avatarList;
	ArrayList<Boolean> selectedAvatars = new ArrayList<Boolean>();

	public AvatarAdapter(ArrayList<Integer> avatarList, ArrayList<Boolean> selectedAvatars) {
	    this.avatarList = avatarList;
	    this.selectedAvatars = selectedAvatars;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int position) {
	    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.avatar_grid, parent, false);
	    return new AvatarViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {
	    if (holder instanceof AvatarViewHolder) {
		final AvatarViewHolder viewHolder = (AvatarViewHolder)holder;
		viewHolder.avatarImage.setImageResource(avatarList.get(position));
		viewHolder.avatarImage.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
			// The position is read at click time with getAdapterPosition rather than captured when
			// binding, so it follows the item if the list shifts.
			userImage.setImageResource(avatarList.get(viewHolder.getAdapterPosition()));
			PreferenceManager.setProfileImagePath("");
			PreferenceManager.setAvatarResource(avatarList.get(viewHolder.getAdapterPosition()));
			// Only the image tap records the index and posts message 10 with the position in arg1;
			// the select-tag tap below sets just the resource and path.
			PreferenceManager.setAvatarIndex(viewHolder.getAdapterPosition());
			if (avatarDialog != null) {
			    avatarDialog.dismiss();
			}
			Message avatarChanged = new Message();
			avatarChanged.what = 10;
			avatarChanged.arg1 = viewHolder.getAdapterPosition();
			mainHandler.sendMessage(avatarChanged);

		    }
		});
		viewHolder.selectTag.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
			userImage.setImageResource(avatarList.get(viewHolder.getAdapterPosition()));
			PreferenceManager.setProfileImagePath("");
			PreferenceManager.setAvatarResource(avatarList.get(viewHolder.getAdapterPosition()));
			if (avatarDialog != null) {
			    avatarDialog.dismiss();
			}
		    }
		});

		// selectedAvatars needs at least as many entries as avatarList, otherwise get throws;
		// showAvatarDialog builds 10 flags and getAvatarList returns 10 ids.
		if (selectedAvatars.get(viewHolder.getAdapterPosition())) {
		    viewHolder.selectTag.setVisibility(View.VISIBLE);
		} else {
		    viewHolder.selectTag.setVisibility(View.GONE);
		}
	    }
	}

	@Override
	public int getItemCount() {
	    return avatarList.size();
	}

	/**
	 * Each cell's image and selection tag are sized from screenScaler when the holder is created,
	 * not on every bind.
	 */
	private class AvatarViewHolder extends RecyclerView.ViewHolder {
	    CircleImageView avatarImage;
	    private ImageView selectTag;

	    private AvatarViewHolder(View itemView) {
		super(itemView);
		avatarImage = (CircleImageView) itemView.findViewById(R.id.image);
		selectTag = (ImageView) itemView.findViewById(R.id.select_tag);
		FrameLayout.LayoutParams avatarImagParams = (FrameLayout.LayoutParams) avatarImage.getLayoutParams();
		avatarImagParams.width = screenScaler.scaleHeight(210);
		avatarImagParams.height = screenScaler.scaleWidth(230);
		FrameLayout.LayoutParams selectTagParam = (FrameLayout.LayoutParams) selectTag.getLayoutParams();
		selectTagParam.width = screenScaler.scaleHeight(120);
		selectTagParam.height = screenScaler.scaleWidth(60);

	    }
	}
    }

    /**
     * List order defines the indices that setAvatarIndex and the selection flags use, so
     * default_avatar is index 0 and help_avatar1 is last at index 9. While a custom photo path is
     * set, every flag is cleared so no avatar appears selected.
     */
    public ArrayList<Integer> getAvatarList() {
	ArrayList<Integer> avatarList = new ArrayList<Integer>();
	avatarList.add(R.drawable.default_avatar);
	avatarList.add(R.drawable.help_avatar2);
	avatarList.add(R.drawable.help_avatar3);
	avatarList.add(R.drawable.help_avatar4);
	avatarList.add(R.drawable.help_avatar5);
	avatarList.add(R.drawable.help_avatar6);

	avatarList.add(R.drawable.help_avatar7);
	avatarList.add(R.drawable.help_avatar8);
	avatarList.add(R.drawable.help_avatar9);
	avatarList.add(R.drawable.help_avatar1);
	if (!PreferenceManager.getProfileImagePath().equals("")) {
	    for (int i = 0; i < selectedAvatars.size(); i++) {
		selectedAvatars.set(i, false);
	    }
	}
	return avatarList;
    }

    /**
     * Reuses one dialog under the same show rules as the other dialogs, but rebuilds the selection
     * flags and a new adapter on every showing. A 5-column vertical grid lays the 10 avatars out
     * in two rows.
     */
    public void showAvatarDialog() {
	boolean showDialog;
	try {
	    if (avatarDialog != null) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
		    showDialog =!isFinishing() && !isDestroyed() && !avatarDialog.isShowing();
		} else {
		    showDialog = !isFinishing() && !avatarDialog.isShowing();
		}
	    }else{
		showDialog = true;

		avatarDialog = new Dialog(Profile.this, R.style.Theme_Transparent);
		avatarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		avatarDialog.setContentView(R.layout.avatar);
		avatarDialog.setCancelable(false);
		avatarDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    showDialog = false;
	}

	if(!showDialog){
	    return;
	}
	FrameLayout avatarFrame = (FrameLayout) avatarDialog.findViewById(R.id.main_frame);
	RecyclerView recyclerView = (RecyclerView) avatarDialog.findViewById(R.id.avatr_recycler);
	TextView titleText = (TextView) avatarDialog.findViewById(R.id.title);
	Button closeButton = (Button) avatarDialog.findViewById(R.id.close);

	FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleText.getLayoutParams();
	layoutParams.topMargin = screenScaler.scaleWidth(70);

	titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scaleWidth(35.0f));
	titleText.setTypeface(fontHelper.typeface);

	layoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
	layoutParams.topMargin = screenScaler.scaleWidth(50);

	layoutParams = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
	layoutParams.width = screenScaler.scaleHeight(55);
	layoutParams.height = screenScaler.scaleWidth(55);
	layoutParams.rightMargin = screenScaler.scaleHeight(60);
	layoutParams.topMargin = screenScaler.scaleWidth(70);

	// the dialog is reused, so rebuild the selection marks each time
	selectedAvatars.clear();
	// After a cropped photo the stored index is -1, which matches no i, so every flag here is
	// false.
	for (int i = 0; i < 10; i++) {
	    if (PreferenceManager.getAvatarIndex() == i) {
		selectedAvatars.add(true);
	    } else {
		selectedAvatars.add(false);
	    }

	}
	avatarAdapter = new AvatarAdapter(getAvatarList(), selectedAvatars);
	GridLayoutManager mgr = new GridLayoutManager(getApplicationContext(), 5);
	mgr.setOrientation(GridLayoutManager.VERTICAL);
	recyclerView.setLayoutManager(mgr);
	recyclerView.bringToFront();
	recyclerView.setAdapter(avatarAdapter);

	avatarDialog.show();
	
	// The listener is attached after show; it only dismisses and leaves the stored avatar
	// unchanged.
	closeButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		avatarDialog.dismiss();
	    }
	});
    }

    /**
     * Any result other than RESULT_OK is ignored, so cancelling the picker or the crop changes
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
	if (resultCode != RESULT_OK) {
	    return;
	}
	// request code 3 is the crop started in startCrop()
	switch (requestCode) {

	    // Copies the picked content into tempPhotoFile, which startCrop hands on. Any failure,
	    // including a null result intent, is only logged.
	    case 1 :

		try {
		    InputStream inputStream;

		    inputStream = getContentResolver().openInputStream(imageReturnedIntent.getData());
		    FileOutputStream fileOutputStream = new FileOutputStream(tempPhotoFile);
		    copyStream(inputStream, fileOutputStream);
		    fileOutputStream.close();
		    inputStream.close();
		    startCrop();

		} catch (Exception e) {
		    e.printStackTrace();
		}

		break;
	    // Crops whatever is already at tempPhotoFile, without copying first.
	    case 2 :
		startCrop();
		break;

	    case 3 :
		// A crop result without "image-path" leaves the stored picture untouched.
		String path = imageReturnedIntent.getStringExtra("image-path");
		if (path == null) {
		    return;
		}
		PreferenceManager.setProfileImagePath(path);
		// Index -1 marks that a photo, not a built-in avatar, is in use, so the avatar grid then
		// shows no selection.
		PreferenceManager.setAvatarIndex(-1);
		notifyDashboard();
		try {
		    // A failed decode gives null, which makes createScaledBitmap throw; the empty catch
		    // then leaves the previous image on screen even though the new path is stored.
		    userImage.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(PreferenceManager.getProfileImagePath()), 256, 256, false));
		} catch (Exception e) {
		}
		Logger.log("WWWWWWWWWWWWWWWWWWWWWWW:: onActivityResult:: REQUEST_CODE_CROP_IMAGE11111111111111111111");

		break;

	}
    }

    /**
     * Calls super first, then releases drawables under main_frame, dismisses the dialogs and drops
     * the static handler. Each step sits in its own try, so one failure does not stop the rest.
     */
    @Override
    protected void onDestroy() {
	super.onDestroy();

	try{
	    memoryReleaseTime = SystemClock.elapsedRealtime();
	    Logger.log("_RELEASING_MEMORY : start "+memoryReleaseTime);
	    releaseViews((ViewGroup) findViewById(R.id.main_frame));
	    Logger.log("_RELEASING_MEMORY : time taken "+(SystemClock.elapsedRealtime() - memoryReleaseTime));
	}catch (Exception e){
	    Logger.log("_RELEASING_MEMORY : start exception occured");
	    e.printStackTrace();
	}

	try {
	    if(alertDialog != null && alertDialog.isShowing()){
		PreferenceManager.dismissDialog(alertDialog);
	    }
	}catch (Exception e){

	}

	try {
	    if(extraDialog != null && extraDialog.isShowing()){
		PreferenceManager.dismissDialog(extraDialog);
	    }
	}catch (Exception e){

	}

	try {
	    if(permissionDialog != null && permissionDialog.isShowing()){
		PreferenceManager.dismissDialog(permissionDialog);
	    }
	}catch (Exception e){

	}
	// As with message 2009, pending messages are dropped and the static reference is cleared.
	if (mainHandler != null) {
	    mainHandler.removeCallbacksAndMessages(null);
	}
	mainHandler = null;
    }

    /**
     * Depth-first from the last child, clearing the image and background of each non-group view by
     * setting resource 0. The 8000 ms guard is checked on every recursive call, so a large tree
     * can be left half cleared. Called outside onDestroy with memoryReleaseTime still 0, it
     * returns at once because the elapsed time since boot is almost always over 8000 ms.
     */
    public void releaseViews(ViewGroup page) {
	if(SystemClock.elapsedRealtime() - memoryReleaseTime > 8000){
	    Logger.log("_RELEASING_MEMORY : returning");
	    return;
	}
	if (page == null) {
	    return;
	}
	for (int i = page.getChildCount() - 1; i >= 0; i--) {
	    final View v = page.getChildAt(i);
	    if (v instanceof ViewGroup) {
		releaseViews((ViewGroup) v);
	    } else {
		if (v != null) {
		    try {
			if (v instanceof ImageView) {
			    try {
				((ImageView) v).setImageResource(0);
			    } catch (Exception e) {
				e.printStackTrace();
			    }
			}
			v.setBackgroundResource(0);
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		}
	    }

	}
    }
    /**
     * Leaves with the same closing transition as the close button, without calling super.
     */
    @Override
    public void onBackPressed() {
	finish();
	overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
    }

    /**
     * Two gates run before any action. Taps within 1000 ms of the last accepted one are dropped,
     * as are taps before clickEnableTime; a tap at 5000 ms is taken, one at 5600 dropped and one
     * at 6100 taken. lastClickTime moves only when a tap passes both gates.
     */
    @Override
    public void onClick(View view) {

	if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
	    return;
	}

	if(clickEnableTime > SystemClock.elapsedRealtime()) {
	    return;
	}
	lastClickTime = SystemClock.elapsedRealtime();

	view.startAnimation(clickAnimation);
	switch (view.getId()) {
	    case R.id.close : {
		view.startAnimation(clickAnimation);
		clickSound.playButtonClick();
		finish();
		overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
		break;
	    }

	    case R.id.btn_report : {
		clickSound.playButtonClick();

		break;
	    }
	    // Sends message 2028 with the target user in arg1 only when a user extra was given and
	    // Playing's handler exists; the screen closes either way.
	    case R.id.btn_send_gift : {
		clickSound.playButtonClick();
		if (userId != -1) {
		    if (Playing.handler != null) {
			Message in = new Message();
			in.arg1 = userId;
			in.what = 2028;
			Playing.handler.sendMessage(in);
		    }
		}
		finish();
		overridePendingTransition(R.anim.none, R.anim.to_lefttoright);
		break;
	    }
	    case R.id.btn_block : {
		clickSound.playButtonClick();
		break;
	    }
	    // Toggles between showing the name and editing it. The first tap loads the stored name
	    // into the editor and swaps the icon; the second saves it, applying the same rules as the
	    // keyboard's Done action.
	    case R.id.change_name : {
		clickSound.playButtonClick();

		if (userNameView.getVisibility() == View.VISIBLE) {
		    nameEditText.setText(PreferenceManager.getUserName());
		    nameEditText.setVisibility(View.VISIBLE);
		    userNameView.setVisibility(View.GONE);
		    changeNameButton.setImageResource(R.drawable.name_done);
		} else {
		    nameEditText.setVisibility(View.GONE);
		    String name = nameEditText.getText().toString().trim();
		    nameEditText.setText("");
		    if (!name.equalsIgnoreCase("")) {
			userNameView.setText(name);
			PreferenceManager.setUserName(name);
			notifyDashboard();

		    }

		    userNameView.setVisibility(View.VISIBLE);
		    changeNameButton.setImageResource(R.drawable.edit_avatar);
		}
		break;
	    }
	    // From API 23 runtime permissions must be granted first, so the request chain runs and
	    // ends in the choice dialog; earlier versions open the dialog directly.
	    case R.id.change_profile : {
		clickSound.playButtonClick();
		if (myProfile) {
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Logger.log(">>>>> PERMISSION_CHECK FIRST TIME:: ");
			requestPermissions();

		    } else {
			Logger.log(">>>>> WITHOUT PERMISSION_CHECK :: ");
			showPhotoSelectDialog();
		    }
		}
		break;
	    }
	    default :
		break;
	}

    }

}
