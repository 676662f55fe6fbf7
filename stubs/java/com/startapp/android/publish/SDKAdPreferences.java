/*
 * Stand-in for the ad SDK's targeting preferences: it only keeps what the app sets.
 */
package com.startapp.android.publish;

public class SDKAdPreferences {

	public enum Gender {
		MALE, FEMALE
	}

	private int age;
	private Gender gender;

	public SDKAdPreferences setAge(int age) {
		this.age = age;
		return this;
	}

	public SDKAdPreferences setGender(Gender gender) {
		this.gender = gender;
		return this;
	}
}
