/*
 * Robolectric tests of the two waiting dialogs, on a plain activity. LoadingDialog is shown and
 * then hidden through its own methods. ProgressDialog is shown twice and then hidden, and the
 * tests check the message text and the spinner animation.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.widget.TextView;

import com.free.card.games.callbridge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own activity.
     */
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void loadingDialogShowsAnimatingThenHides() {
	LoadingDialog loading = new LoadingDialog(activity);
	loading.showDialog();
	Dialog dialog = ShadowDialog.getLatestDialog();
	assertTrue(dialog.isShowing());
	// The loader image's background animation must already be running while the dialog shows.
	assertTrue(((AnimationDrawable) dialog.findViewById(R.id.loaderImage).getBackground()).isRunning());
	loading.hideDialog();
	assertFalse(dialog.isShowing());
    }

    @Test
    public void progressDialogShowsMessageSpinningThenHides() {
	ProgressDialog progress = new ProgressDialog(activity, activity);
	progress.showProgress("Loading");
	Dialog first = ShadowDialog.getLatestDialog();
	// A second showProgress replaces the first dialog, which must no longer be showing.
	progress.showProgress("Saving");
	assertFalse(first.isShowing());
	Dialog dialog = ShadowDialog.getLatestDialog();
	assertTrue(dialog.isShowing());
	assertEquals("Saving", ((TextView) dialog.findViewById(R.id.tvLodingText)).getText().toString());
	assertNotNull(dialog.findViewById(R.id.progessimg).getAnimation());
	progress.hideProgress();
	assertFalse(dialog.isShowing());
	// Hiding also clears the spinner's animation.
	assertNull(dialog.findViewById(R.id.progessimg).getAnimation());
    }
}
