/*
 * Stand-in for the ad SDK's AdView: ad services are not rebuilt here. It draws a plain grey
 * placeholder where the banner goes, and loadAd fetches nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * This is a TextView, whereas the SDK's AdView is a ViewGroup.
 */
public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
		setGravity(Gravity.CENTER);
		setText("Anzeige");
	}

	public void loadAd(AdRequest adRequest) {
	}
}
