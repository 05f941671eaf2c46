/*
 * Process-wide wrapper over one private SharedPreferences file, offering boolean and long reads
 * with caller-supplied defaults and writes that commit synchronously.
 */
package com.caltaro.metaldetectorhd;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
	private static PreferenceStore instance;
	private SharedPreferences prefs;

	private PreferenceStore(Context context) {
		prefs = context.getSharedPreferences("SHARED_METAL_DETECTOR_HD",
				Context.MODE_PRIVATE);
	}

	/**
	 * The first context passed creates the instance; later calls return that instance and ignore
	 * their own context.
	 */
	public static PreferenceStore getInstance(Context context) {
		if (instance == null)
			instance = new PreferenceStore(context);

		return instance;
	}

	public void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean(key, value);

		// commit writes the change to storage before returning, unlike apply.
		editor.commit();
	}

	public boolean getBoolean(String key, boolean value) {
		return prefs.getBoolean(key, value);
	}

	public void putLong(String key, long value) {
		SharedPreferences.Editor editor = prefs.edit();

		editor.putLong(key, value);

		editor.commit();
	}

	public long getLong(String key, long value) {
		return prefs.getLong(key, value);
	}

}
