/*
 * Shows a loading panel with a spinning image and an optional message, then hides it again; call
 * startAnimation and clearAnimation as a pair on the same instance.
 */
package com.wx.elekta.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wx.elekta.R;

public class LodingAnimationUtil {

	private Context mContext;
	private ImageView mImg;
	private TextView mtv;
	private Animation mAnimation;
	private LinearLayout mrl;
	/**
	 * -1 means no message resource, so startAnimation leaves the text view as it is; the
	 * four-argument constructor keeps this value.
	 */
	private int mResid = -1;

	public LodingAnimationUtil(LinearLayout rl, ImageView img, TextView tv,int resid,
			Context context) {

		mrl = rl;
		mImg = img;
		mtv = tv;
		mResid = resid;
		mContext = context;
		mAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.rotate_loading);

	}
	
	public LodingAnimationUtil(LinearLayout rl, ImageView img, TextView tv,
			Context context) {

		mrl = rl;
		mImg = img;
		mtv = tv;
		mContext = context;
		mAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.rotate_loading);

	}

	public void startAnimation() {
		mrl.setVisibility(View.VISIBLE);
		mImg.startAnimation(mAnimation);
		if(mResid != -1){
			mtv.setText(mContext.getString(mResid));
		}
	}

	public void clearAnimation() {
		mImg.clearAnimation();
		// The panel becomes GONE rather than invisible, so it gives up its layout space.
		mrl.setVisibility(View.GONE);
	}


}
