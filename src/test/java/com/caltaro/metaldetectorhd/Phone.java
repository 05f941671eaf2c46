/*
 * Base of the Robolectric tests: launch builds DetectorActivity with or without a fake
 * magnetometer and records its controller, send pushes a reading to the registered listeners, and
 * the helpers read labels, click by text and render views. Each launch, send and click ends by
 * idling the main looper, so posted work has run before a test asserts. The @Before and @After
 * pair clear the preference store's static instance and tear down whatever each test left running.
 */
package com.caltaro.metaldetectorhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * What the tests share: DetectorActivity launched as the phone launches it, readings through the
 * listener it registered, and the screen's views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Phone {

	/**
	 * The sensor from the latest launch(true); send uses it, so send needs such a launch first.
	 */
	Sensor magnetometer;
	private ArrayList<ActivityController<DetectorActivity>> launched = new ArrayList<ActivityController<DetectorActivity>>();

	// Robolectric gives each test new preferences; the store kept from an earlier test would not
	// see them
	@Before
	public void newProcess() throws Exception {
		Field store = PreferenceStore.class.getDeclaredField("instance");
		store.setAccessible(true);
		// A static field, so the target object is null.
		store.set(null, null);
	}

	// Ends every activity the test started, and so their shake threads
	@After
	public void closeActivities() {
		for (ActivityController<DetectorActivity> controller : launched)
			if (!controller.get().isDestroyed())
				controller.pause().stop().destroy();
	}

	ActivityController<DetectorActivity> launch(boolean withMagnetometer) {
		ActivityController<DetectorActivity> controller = Robolectric.buildActivity(DetectorActivity.class);
		launched.add(controller);
		if (withMagnetometer) {
			magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
			// Added before setup, so the activity's create and resume already find the sensor.
			shadowOf(sensorManager(controller.get())).addSensor(magnetometer);
		}
		controller.setup();
		idle();
		return controller;
	}

	static SensorManager sensorManager(Activity activity) {
		return (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
	}

	void send(DetectorActivity activity, float x, float y, float z) {
		shadowOf(sensorManager(activity)).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] { x, y, z })
				.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	// Clicks the view that shows the given string, as a person would
	static void click(Activity activity, int stringId) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(stringId), View.FIND_VIEWS_WITH_TEXT);
		// Takes the first match; with no view showing that text, this throws
		// IndexOutOfBoundsException.
		found.get(0).performClick();
		idle();
	}

	static Bitmap draw(View view) {
		// The view must be laid out first: a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
