/*
 * Tests the dialogs DetectorActivity shows: the rate prompt after a reset, gated by time since
 * resume, time since the last prompt and the rated flag, all kept in preferences that survive a
 * restart; the info dialog on first launch and from its button; and the more-apps dialog.
 * Subtracting 21000 from lastResumeTime moves the resume 21 s into the past, beyond the 20 s wait,
 * without sleeping.
 */
package com.caltaro.metaldetectorhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class PromptsTest extends Phone {

	private static final String STORE_PAGE = "market://details?id=com.caltaro.metaldetectorhd";

	@Test
	public void rateDialogAfterResetStoresRatedAndOpensStorePage() {
		DetectorActivity activity = launch(true).get();
		activity.lastResumeTime -= 21000;

		click(activity, R.string.button_reset);

		// The first-launch info dialog is recorded too, so the title check tells the rate prompt
		// apart from it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(prefs().getBoolean("metal.detector.IS_RATED", false));

		// Rated: no prompt again, also after a restart
		ShadowAlertDialog.reset();
		DetectorActivity restarted = launch(true).get();
		restarted.lastResumeTime -= 21000;
		// Clears the last prompt time, so only the rated flag can keep the prompt away.
		prefs().edit().putLong("metal.detector.LAST_RATE_TIME", 0).commit();
		click(restarted, R.string.button_reset);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void rateDialogWaitsTwentySecondsAfterResumeAndAnHourAfterTheLastOne() {
		DetectorActivity activity = launch(true).get();
		// Drops the first-launch info dialog, so the null check sees only rate prompts.
		ShadowAlertDialog.reset();

		click(activity, R.string.button_reset);
		// No prompt within 20 s of resuming.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		activity.lastResumeTime -= 21000;
		click(activity, R.string.button_reset);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		first.dismiss();

		click(activity, R.string.button_reset);
		// Still the dismissed dialog: no new one is made within the hour.
		assertSame(first, ShadowAlertDialog.getLatestAlertDialog());

		// The hour holds across a restart: the prompt's time was stored
		DetectorActivity restarted = launch(true).get();
		ShadowAlertDialog.reset();
		restarted.lastResumeTime -= 21000;
		click(restarted, R.string.button_reset);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// 3601000 ms is one hour and one second before now.
		prefs().edit().putLong("metal.detector.LAST_RATE_TIME", System.currentTimeMillis() - 3601000).commit();
		restarted = launch(true).get();
		restarted.lastResumeTime -= 21000;
		click(restarted, R.string.button_reset);
		assertEquals(activity.getString(R.string.app_name), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void infoDialogOnFirstLaunchOnlyAndFromItsButton() {
		launch(true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String title = RuntimeEnvironment.getApplication().getString(R.string.dialog_info_title);
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertFalse(dialog.isShowing());

		ShadowAlertDialog.reset();
		DetectorActivity second = launch(true).get();
		// The first launch stored that the info was shown, so no dialog appears now.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		click(second, R.string.button_info);
		assertEquals(title, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void moreAppsYesOpensDeveloperAppsAndNoCloses() {
		DetectorActivity activity = launch(true).get();

		click(activity, R.string.button_more);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.more_apps_title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Phone.idle();
		assertFalse(dialog.isShowing());
		// The negative button starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		click(activity, R.string.button_more);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://search?q=pub:ExampleDeveloper", store.getDataString());
	}

	private static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_METAL_DETECTOR_HD", Context.MODE_PRIVATE);
	}
}
