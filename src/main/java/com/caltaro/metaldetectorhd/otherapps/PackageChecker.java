/*
 * Chooses between launching an app, its store page and the developer's store listing, trying the
 * store app's address first and its web address when no activity handles that. The shared instance
 * keeps no state, so the instance methods and the static isInstalled act only through the Activity
 * or Context passed in.
 */
package com.caltaro.metaldetectorhd.otherapps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Installed-app checks and the device's app store, reached through ACTION_VIEW intents.
 */
public class PackageChecker {
	private static PackageChecker instance;

	public static PackageChecker getInstance(Context context) {
		// Created on the first call; the context argument is not used.
		if (instance == null)
			instance = new PackageChecker();

		return instance;
	}

	public static boolean isInstalled(String packageName, Context c) {
		try {
			// The exception thrown for an unknown package is the only way to a false answer.
			c.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Starts whichever of the two packages can be launched, or else opens the store page of the
	 * first one.
	 */
	public void openApp(Activity a, String packageName, String alternatePackageName) {
		PackageManager pm = a.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(packageName);
		if (intent == null)
			intent = pm.getLaunchIntentForPackage(alternatePackageName);

		// Only packageName goes into the store address, even when the alternate name was the one
		// tried.
		if (intent != null)
			a.startActivity(intent);
		else
			openAppPage(a, packageName, alternatePackageName);
	}

	public void openAppPage(Activity a, String packageName, String alternatePackageName) {
		openStore(a, "market://details?id=" + packageName,
				"https://play.google.com/store/apps/details?id=" + packageName);
	}

	public void showDeveloperApps(Activity a, String developerName) {
		openStore(a, "market://search?q=pub:" + developerName,
				"https://play.google.com/store/search?q=pub:" + developerName);
	}

	// The store app when one is installed, its web page otherwise
	private static void openStore(Activity a, String storeUri, String webUri) {
		try {
			a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri)));
		} catch (ActivityNotFoundException e) {
			// Not caught: with no handler for either address, the ActivityNotFoundException
			// reaches the caller.
			a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)));
		}
	}
}
