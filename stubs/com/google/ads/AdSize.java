package com.google.ads;

/** Stand-in for Google AdMob's ad sizes: only the banner the app asks for. */
public class AdSize {
	/**
	 * AdMob's BANNER is 320 by 50 dp, but this one keeps only a width, and AdView passes it to
	 * setWidth, which takes pixels.
	 */
	public static final AdSize BANNER = new AdSize(320);

	final int width;

	private AdSize(int width) {
		this.width = width;
	}
}
