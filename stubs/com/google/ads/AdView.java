package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

/** Stand-in for Google AdMob's banner view: a plain grey strip that says where the ad goes. */
public class AdView extends TextView {
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		setText("Ad");
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
		setWidth(size.width);
	}

	/**
	 * Does nothing, unlike AdMob's loadAd, which fetches an ad and shows it in the view.
	 */
	public void loadAd(AdRequest request) {
	}
}
