/*
 * Shows a non-cancelable transparent dialog with a spinning image and a message, sized with the
 * shared GameUtils scaling helpers. showProgress first calls hideProgress, then builds a fresh
 * Dialog and layout each time, so only the newest dialog is referenced. hideProgress stops the
 * spin and dismisses it. The Activity supplies the inflater, and the Context builds the Dialog and
 * loads the animation.
 */
package com.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.free.card.games.callbridge.R;

public class ProgressDialog
{

	Context context;
	String message;
	GameUtils gameUtils;
	private Dialog dialog;
	ImageView progressImage;
	TextView loadingText;
	Activity activity;

	public ProgressDialog(Context context, Activity activity) {
		this.context = context;
		this.gameUtils = GameUtils.getInstance();
		this.activity = activity;
	}

	/**
	 * Does nothing if no dialog has been shown or it is already hidden; exceptions during
	 * dismissal are swallowed.
	 */
	public void hideProgress() {
		try {
			if (dialog != null && dialog.isShowing()) {
				if(progressImage.getAnimation() != null) {
				   progressImage.clearAnimation();
				}
				 dialog.dismiss();
			}
		} catch (Exception ex) {
			
		}
	
	}

	/**
	 * Each call first hides a dialog that is still showing, then builds a new one.
	 */
	public void showProgress(String message) {
		hideProgress();
		this.message = message;
		dialog = new Dialog(context,R.style.Theme_Transparent);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		LayoutInflater li = activity.getLayoutInflater();
		View layout_progressBar = li.inflate(R.layout.progress, null, false);
		progressImage = (ImageView) layout_progressBar
				.findViewById(R.id.progessimg);

		loadingText = (TextView) layout_progressBar.findViewById(R.id.tvLodingText);
		loadingText.setText(message);
		// Sizes are in pixels scaled from the reference screen, so text size 30 becomes 45 on a
		// 1920-tall screen.
		loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX , gameUtils.scaleHeight(30));
		// If the shared typeface is still null, Android uses the default family in bold.
		loadingText.setTypeface(gameUtils.typeface, Typeface.BOLD);

		

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressImage.getLayoutParams();
		params.width = gameUtils.scaleHeight(100);
		params.height = gameUtils.scaleWidth(100);
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.progress);

		// The linear interpolator makes the animation run at a constant rate, without easing at
		// the start or end.
		animation.setInterpolator(new LinearInterpolator());
		progressImage.startAnimation(animation);
		dialog.setContentView(layout_progressBar);
		dialog.setCancelable(false);
		try
		{
		   dialog.show();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		

	}
}
