/*
 * Tests the row of four other-app icons in DetectorActivity: which apps fill the spots, what a tap
 * starts, how the shown set rotates through stored preferences, the icon lookup, and the thread
 * that shakes one icon. install fakes packages in Robolectric's package manager, and tap returns
 * the intent the activity started. Robolectric records started intents without resolving them, so
 * store links show their store-app address rather than the web one.
 */
package com.caltaro.metaldetectorhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.caltaro.metaldetectorhd.otherapps.AppIcon;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

public class OtherAppsTest extends Phone {

	private static final int[] SPOTS = { R.id.og_0, R.id.og_1, R.id.og_2, R.id.og_3 };

	@Test
	public void fourIconsOfAppsNotInstalledEachOpeningItsStorePage() {
		DetectorActivity activity = launch(true).get();

		for (int spot : SPOTS)
			assertEquals(View.VISIBLE, activity.findViewById(spot).getVisibility());
		assertEquals("market://details?id=com.caltaro.transparentphone", tap(activity, R.id.og_0).getDataString());
		assertEquals("market://details?id=com.caltaro.fakecall", tap(activity, R.id.og_1).getDataString());
	}

	@Test
	public void tapOnAnAppInstalledSinceOpensIt() {
		DetectorActivity activity = launch(true).get();
		// Installed after launch: the icon stays in its spot, but the tap now finds a launch
		// intent instead of opening the store page.
		install("com.sam.transparentphone", true);

		Intent started = tap(activity, R.id.og_0);
		assertEquals(Intent.ACTION_MAIN, started.getAction());
		assertEquals("com.sam.transparentphone", started.getComponent().getPackageName());
	}

	@Test
	public void installedAppsAreLeftOutByEitherName() {
		// One app is installed under its alternate package name and the next under its own; both
		// are skipped, so spot 0 shows the third.
		install("com.sam.transparentphone", false);
		install("com.caltaro.fakecall", false);
		DetectorActivity activity = launch(true).get();

		assertEquals("market://details?id=com.caltaro.whistlephonefinder", tap(activity, R.id.og_0).getDataString());
	}

	@Test
	public void rotationMovesOnAfterTwoMinutes() {
		// A rotation time 60 s back is under two minutes, so index 0 still leads.
		rotation().edit().putInt("thermalcamera.othergamesrotationindex", 0)
				.putLong("thermalcamera.othergamesrotationtime", System.currentTimeMillis() - 60000).commit();
		assertEquals("market://details?id=com.caltaro.transparentphone", tap(launch(true).get(), R.id.og_0).getDataString());

		// 121 s back is past two minutes, so the next launch moves the rotation on and stores
		// index 3.
		rotation().edit().putLong("thermalcamera.othergamesrotationtime", System.currentTimeMillis() - 121000).commit();
		assertEquals("market://details?id=com.just4fun.snakeonscreen", tap(launch(true).get(), R.id.og_0).getDataString());
		assertEquals(3, rotation().getInt("thermalcamera.othergamesrotationindex", -1));
	}

	@Test
	public void iconIsLookedUpByAppId() {
		Context context = RuntimeEnvironment.getApplication();
		assertNotEquals(0, new AppIcon(402).getIconResId(context));
		// An id with no icon yields 0.
		assertEquals(0, new AppIcon(408).getIconResId(context));
	}

	@Test
	public void oneVisibleIconShakesEveryFiveSecondsWhileResumed() throws Exception {
		ActivityController<DetectorActivity> controller = launch(true);
		DetectorActivity activity = controller.get();

		// Only the thread's post: idling further would play the shake to its end
		Thread.sleep(5500);
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertNotNull(shaking(activity));

		controller.pause();
		Phone.idle();
		Thread.sleep(5500);
		// Idling after the sleep runs anything posted meanwhile, so a thread still shaking after
		// the pause would show as an animation.
		Phone.idle();
		assertNull(shaking(activity));

		Thread quake = activity.quakeThread;
		controller.stop().destroy();
		// Destroying the activity must end the thread; join waits at most 2 s.
		quake.join(2000);
		assertFalse(quake.isAlive());
	}

	private static View shaking(Activity activity) {
		for (int spot : SPOTS)
			if (activity.findViewById(spot).getAnimation() != null)
				return activity.findViewById(spot);
		return null;
	}

	private static Intent tap(Activity activity, int spot) {
		activity.findViewById(spot).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void install(String packageName, boolean launchable) {
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		packages.installPackage(info);
		// Without the launcher activity, the package counts as installed but has no launch intent,
		// so PackageChecker.openApp goes to the store page.
		if (launchable) {
			ComponentName main = new ComponentName(packageName, packageName + ".Main");
			packages.addActivityIfNotPresent(main);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			packages.addIntentFilterForActivity(main, filter);
		}
	}

	private static android.content.SharedPreferences rotation() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("thermalcamera.shared.name", Context.MODE_PRIVATE);
	}
}
