package com.mobclix.android.sdk;

import android.app.Activity;

/** Stand-in for Mobclix's full-screen ad: there is no ad network here, so it shows nothing. */
public class MobclixFullScreenAdView {
	public MobclixFullScreenAdView(Activity activity) {
	}

	public void requestAndDisplayAd() {
	}
}
