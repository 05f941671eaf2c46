package com.caltaro.metaldetectorhd;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Runs the app in its host, Robolectric standing in for the phone: DetectorActivity is created,
 * started and resumed, each X,Y,Z argument (µT) goes to the sensor listener it registered, and
 * the labels and a PNG of the screen show what it made of them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) {
		System.setProperty("start.readings", String.join(" ", args));
		Result result = new JUnitCore().run(Request.method(Start.class, "run"));
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		ActivityController<DetectorActivity> controller = Robolectric.buildActivity(DetectorActivity.class);
		DetectorActivity activity = controller.get();
		SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager sensors = shadowOf(sensorManager);
		Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		sensors.addSensor(magnetometer);
		controller.setup();
		shadowOf(Looper.getMainLooper()).idle();

		for (String reading : System.getProperty("start.readings").trim().split("\\s+")) {
			String[] xyz = reading.split(",");
			float[] values = new float[3];
			for (int i = 0; i < 3; i++)
				values[i] = Float.parseFloat(xyz[i]);
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, values)
					.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
			shadowOf(Looper.getMainLooper()).idle();
			// Readings arrive over time on a phone, and the chart spreads them by their time
			Thread.sleep(1000);
		}

		print(activity, "X", R.id.labelMagneticFieldValueX);
		print(activity, "Y", R.id.labelMagneticFieldValueY);
		print(activity, "Z", R.id.labelMagneticFieldValueZ);
		print(activity, "current", R.id.labelMagneticFieldValueCurrent);
		print(activity, "min", R.id.labelMagneticFieldValueMin);
		print(activity, "max", R.id.labelMagneticFieldValueMax);

		View root = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		File png = new File("target/screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png);

		controller.pause().stop().destroy();
	}

	private static void print(DetectorActivity activity, String name, int id) {
		System.out.println(name + ": " + ((TextView) activity.findViewById(id)).getText());
	}
}
