/*
 * Stand-in for the ad SDK's targeting preferences: it takes what the app sets, and as no ads are
 * shown, nothing reads it.
 */
package com.startapp.android.publish;

public class SDKAdPreferences {

	public enum Gender {
		MALE, FEMALE
	}

	public SDKAdPreferences setAge(int age) {
		return this;
	}

	public SDKAdPreferences setGender(Gender gender) {
		return this;
	}
}
