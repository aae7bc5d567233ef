package com.flurry.android;

import android.content.Context;

/** Stand-in for the Flurry analytics agent: it reports nowhere. */
public final class FlurryAgent {
	public static void onPageView() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
