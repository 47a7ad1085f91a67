/*
 * Shows a non-cancelable transparent dialog with an animated loader image, laid out from the
 * shared GameUtils screen size at construction. The constructor inflates the loader layout and
 * caches the image's AnimationDrawable background. showDialog displays the dialog and starts that
 * animation, and hideDialog dismisses it. Errors during construction are only printed. showDialog
 * checks dialog for null, while hideDialog requires it to exist.
 */
package com.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.card.games.callbridge.R;

public class LoadingDialog {

	Dialog dialog;
	Typeface typeface;
	Activity activity;
	/**
	 * Screen sizes are read from this object once, while the dialog is built, so later changes do
	 * not resize an existing loader.
	 */
	GameUtils gameUtils = GameUtils.getInstance();
	ImageView loaderImage;
	TextView loaderText;
	AnimationDrawable animation;
	public LoadingDialog(Activity activity) {
		try {
			this.activity = activity;

			typeface = Typeface
					.createFromAsset(activity.getAssets(),
							"fonts/FaberSansPro75reduced.ttf");
			Logger.log(">>>>>> here we r defining loader...........");
			dialog = new Dialog(activity,R.style.Theme_Transparent);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.loader);
			loaderImage = (ImageView) dialog.findViewById(R.id.loaderImage);
			loaderText = (TextView) dialog.findViewById(R.id.loaderText);
			loaderText.setVisibility(View.GONE);
			loaderText.setTypeface(typeface);
			dialog.setCancelable(false);
			// The image keeps its 286:113 ratio. Width scales with screenHeight/1280 and height
			// follows the width, e.g. on a 1920-tall screen the width is 429 and the height is
			// 429*113/286 = 169.
			int imgWidth = (286*gameUtils.screenHeight)/1280;
			int imgHeight = (imgWidth*113)/286;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imgWidth, imgHeight, Gravity.CENTER);
			// The image is moved up and the text moved down by the same scaled 38 pixels, so the
			// two centred views sit apart around the centre.
			params.topMargin = -(38*gameUtils.screenWidth)/720;
			loaderImage.setLayoutParams(params);
			params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,  FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			params.bottomMargin = -(38*gameUtils.screenWidth)/720;
			loaderText.setLayoutParams(params);
			animation = (AnimationDrawable) loaderImage.getBackground();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		

	}

	public void showDialog() {
		
		try {
			if(dialog != null) {
				Logger.log("www Dialog not Null");
				if(!dialog.isShowing()) {
					Logger.log("www Dialog not SHOWING");
					try {
						Logger.log("www Dialog SHOW ");
						StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace(); 
				        for (int i = 0; i < stackTrace.length; i++) {
				            Logger.log("wwwwww SHOWWWWWWWWWWWWWW::::::::::::::::: " + i + " : " + stackTrace[i].toString());
				        }
				        loaderText.setVisibility(View.GONE);
						// A failure to show is swallowed here, and the animation below is still
						// started.
						dialog.show();
					}catch  (Exception e){
						
					}
					if(animation == null) {
						animation = (AnimationDrawable) loaderImage.getBackground();
					}
					animation.start();
				}
				else {
					Logger.log("www Dialog SHOW");
				}
			}
			else {
				Logger.log("www Dialog nUll");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	/**
	 * Unwraps the dialog's themed context to reach its host. An Activity host must be neither
	 * finishing nor destroyed (isDestroyed exists from API 17) before dismiss is attempted. A
	 * non-Activity host only needs the dialog to be showing.
	 */
	public void hideDialog() {
		Context context = ((ContextWrapper) dialog.getContext())
				.getBaseContext();
		if (context instanceof Activity) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if (((Activity) context).isFinishing()
						|| ((Activity) context).isDestroyed()
						|| !dialog.isShowing())
					
					return;
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();

				}
			} else {
				if (((Activity) context).isFinishing() || !dialog.isShowing())
					return;
				try {
					dialog.dismiss();
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		} else {
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

	}

}
