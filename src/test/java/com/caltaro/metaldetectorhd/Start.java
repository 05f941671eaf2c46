/*
 * Lets the app run from the command line: main passes its arguments through a system property to
 * the single run test, since JUnitCore creates the test instance itself, and exits with 0 only
 * when that test passed. Each argument is one reading written as X,Y,Z; for example, 10,0,0
 * 30,40,0 sends two.
 */
package com.caltaro.metaldetectorhd;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app in its host, Robolectric standing in for the phone: DetectorActivity is created,
 * started and resumed, each X,Y,Z argument (µT) goes to the sensor listener it registered, and
 * the labels and a PNG of the screen show what it made of them.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends Phone {

	public static void main(String[] args) {
		System.setProperty("start.readings", String.join(" ", args));
		Result result = new JUnitCore().run(Request.method(Start.class, "run"));
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		ActivityController<DetectorActivity> controller = launch(true);
		DetectorActivity activity = controller.get();

		// With no arguments, the split yields one empty string and parseFloat throws, so the run
		// fails with exit code 1; a reading with fewer than three parts fails the same way.
		for (String reading : System.getProperty("start.readings").trim().split("\\s+")) {
			String[] xyz = reading.split(",");
			send(activity, Float.parseFloat(xyz[0]), Float.parseFloat(xyz[1]), Float.parseFloat(xyz[2]));
			// Readings arrive over time on a phone, and the chart spreads them by their time
			Thread.sleep(1000);
		}

		System.out.println("X: " + text(activity, R.id.labelMagneticFieldValueX));
		System.out.println("Y: " + text(activity, R.id.labelMagneticFieldValueY));
		System.out.println("Z: " + text(activity, R.id.labelMagneticFieldValueZ));
		System.out.println("current: " + text(activity, R.id.labelMagneticFieldValueCurrent));
		System.out.println("min: " + text(activity, R.id.labelMagneticFieldValueMin));
		System.out.println("max: " + text(activity, R.id.labelMagneticFieldValueMax));

		Bitmap screen = draw(activity.getWindow().getDecorView());
		// Relative to the working directory; the target folder must exist, or FileOutputStream
		// throws.
		File png = new File("target/screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 has no effect.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png);

		// Closed here, so Phone's cleanup skips it.
		controller.pause().stop().destroy();
	}
}
