package com.google.ads;

/** Stand-in for Google AdMob's ad request: it keeps the targeting it is given and sends nothing. */
public class AdRequest {
	public enum Gender { MALE, FEMALE }

	Gender gender;

	public void setGender(Gender gender) {
		this.gender = gender;
	}
}
