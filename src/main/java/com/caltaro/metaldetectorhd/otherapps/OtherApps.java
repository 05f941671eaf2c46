/*
 * Fills a set of ImageView slots with icons of listed apps that are not installed; tapping one
 * calls PackageChecker.openApp with both of that app's package names. setup must run first, since
 * it supplies the slot ids and the checker that showRotatingApps uses. Installation is checked
 * under two package names per id. The first app shown rotates: a start index and a timestamp kept
 * in a private preferences file advance once more than two minutes have passed between calls.
 */
package com.caltaro.metaldetectorhd.otherapps;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public class OtherApps {

	/**
	 * Order here is the rotation order; each id needs entries in both name lookups and an
	 * apps_<id> drawable for its icon.
	 */
	public static final AppIcon[] apps = { 
		new AppIcon(402),
		new AppIcon(409), 
		new AppIcon(401),
		new AppIcon(1),
		new AppIcon(404),
		new AppIcon(410), 
		new AppIcon(405),
		new AppIcon(201),
		new AppIcon(403), 
		new AppIcon(407),
		new AppIcon(411) };

	static int[] viewIds;
	static PackageChecker checker;
	static ArrayList<AppIcon> shownApps;

	/**
	 * Ids without a case return the text "null", not a null reference.
	 */
	public static final String getPackageName(int appId) {
		switch (appId) {

		case 1:
			return "com.just4fun.snakeonscreen";

		case 401:
			return "com.caltaro.whistlephonefinder";

		case 402:
			return "com.caltaro.transparentphone";

		case 411:
			return "com.caltaro.fireworks2015";

		case 405:
			return "com.caltaro.antimosquitoprank";

		case 404:
			return "com.caltaro.nightvisioncamera";

		case 403:
			return "com.caltaro.thermalcamera";

		case 410:
			return "com.caltaro.soundmeterhd";

		case 201:
			return "com.just4funmobile.catwalksinphone";

		case 407:
			return "com.caltaro.thermometer";
			
		case 409:
			return "com.caltaro.fakecall";
			
		case 408:
			return "com.caltaro.metaldetectorhd";
		}

		return "null";

	}

	public static final String getAlternatePackageName(int appId) {
		switch (appId) {

		case 1:
			return "com.just4fun.snakeonscreen";

		case 401:
			return "com.sam.whistlephonefinder";

		case 402:
			return "com.sam.transparentphone";

		case 411:
			return "com.sam.fireworks2015";

		case 405:
			return "com.sam.antimosquito";

		case 404:
			return "com.sam.nightvisioncamera";

		case 403:
			return "com.sam.thermalcamera";

		case 410:
			return "com.sam.soundmeterhd";

		case 201:
			return "com.just4funmobile.catwalksinphone";

		case 407:
			return "com.samsung.thermometer";
			
		case 409:
			return "com.caltaro.fakecall";
			
		case 408:
			return "com.samsung.metaldetectorhd";
		}

		return "null";

	}

	public static final int getRotationIndex(Context c) {
		return c.getSharedPreferences("thermalcamera.shared.name",
				Context.MODE_PRIVATE).getInt(
				"thermalcamera.othergamesrotationindex", 0);
	}

	public static final void saveRotationIndex(Context c, int i) {
		SharedPreferences sp = c.getSharedPreferences("thermalcamera.shared.name",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();

		editor.putInt("thermalcamera.othergamesrotationindex", i);

		editor.commit();
	}

	public static final long getRotationTime(Context c) {

		// Long.MIN_VALUE marks a time never saved; showRotatingApps then stores the current time
		// as the start.
		return c.getSharedPreferences("thermalcamera.shared.name",
				Context.MODE_PRIVATE).getLong(
				"thermalcamera.othergamesrotationtime", Long.MIN_VALUE);

	}

	public static final void saveRotationTime(Context c) {
		SharedPreferences sp = c.getSharedPreferences("thermalcamera.shared.name",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();

		editor.putLong("thermalcamera.othergamesrotationtime",
				System.currentTimeMillis());

		editor.commit();
	}

	public static void setup(Context c, int[] v) {
		viewIds = v;
		checker = PackageChecker.getInstance(c);
	}

	/**
	 * Marks each app installed if either its main or its alternate package name is found, and
	 * returns how many are installed under neither.
	 */
	private static int refreshInstalledStatus(Context c) {

		int i, uninstalled = 0;
		for (i = 0; i < apps.length; i++) {
			apps[i].installed = PackageChecker.isInstalled(
					OtherApps.getPackageName(apps[i].appId), c);

			if (!apps[i].installed)
				apps[i].installed = PackageChecker.isInstalled(
						OtherApps.getAlternatePackageName(apps[i].appId), c);

			if (!apps[i].installed)
				uninstalled++;
		}

		return uninstalled;

	}

	public static void showRotatingApps(final Activity a) {
		int i = 0;

		long rotationTime = getRotationTime(a);

		if (rotationTime == Long.MIN_VALUE) {
			rotationTime = System.currentTimeMillis();
			saveRotationTime(a);
		}

		int rotationStartIdx = getRotationIndex(a);

		if (System.currentTimeMillis() - rotationTime > 120000) {
			// 2 minutes passed, forward rotation index

			rotationStartIdx += viewIds.length - 1;

			if (rotationStartIdx > apps.length - 1)
				rotationStartIdx = 0;

			saveRotationIndex(a, rotationStartIdx);
			saveRotationTime(a);

		}

		refreshInstalledStatus(a);
		shownApps = new ArrayList<AppIcon>();

		// hide all spots first.
		for (i = 0; i < viewIds.length; i++)
			a.findViewById(viewIds[i]).setVisibility(View.GONE);

		// j caps the walk at one visit per app, so the loop ends even when there are fewer
		// uninstalled apps than slots. The index wraps to 0 at the end, so starting at 9 visits 9,
		// 10, 0, 1 and so on. Installed apps are skipped without using a slot.
		for (int j = 0, v = 0; j < apps.length && v < viewIds.length; j++) {

			if (rotationStartIdx > apps.length - 1)
				rotationStartIdx = 0;

			final AppIcon curApp = apps[rotationStartIdx];

			if (!curApp.installed) {

				ImageView spot = a.findViewById(viewIds[v]);

				if (spot != null) {
					shownApps.add(curApp);
					spot.setImageResource(curApp.getIconResId(a));
					spot.setVisibility(View.VISIBLE);
					spot.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							checker.openApp(a, OtherApps.getPackageName(curApp.appId), OtherApps.getAlternatePackageName(curApp.appId));

						}
					});
					curApp.viewId = viewIds[v];
				}

				// The slot is consumed even when its view is missing, so later apps do not fall
				// back into it.
				v++;

			}

			rotationStartIdx++;
		}

	}

}
