/*
 * Drives DetectorActivity through Phone's helpers and checks what readings change on screen: the
 * axis, average, min and max labels, the chart line, the bar's fill, and the reset. count and
 * filled read pixels of views drawn into bitmaps and match colours exactly.
 */
package com.caltaro.metaldetectorhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics, so that drawing into a bitmap gives real pixels to count.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetectorActivityTest extends Phone {

	/**
	 * The same colour ChartView strokes with; filled looks for it in the bar too.
	 */
	private static final int LINE = 0xff43a047;

	@Test
	public void readingShowsAxesAverageMinMaxChartAndBar() {
		DetectorActivity activity = launch(true).get();
		// From the first layout on, the min label is 120 x 100 px at the panel image's scale (320 of 360 px)
		View min = activity.findViewById(R.id.labelMagneticFieldValueMin);
		// Integer arithmetic: 120 * 320 / 360 = 106 and 100 * 320 / 360 = 88.
		assertEquals(120 * 320 / 360, min.getWidth());
		assertEquals(100 * 320 / 360, min.getHeight());

		send(activity, 30.9f, 40.9f, 0.5f);
		send(activity, 10, 0, 0);

		assertEquals("10", text(activity, R.id.labelMagneticFieldValueX));
		assertEquals("0", text(activity, R.id.labelMagneticFieldValueY));
		assertEquals("0", text(activity, R.id.labelMagneticFieldValueZ));
		// 50 is the length of (30, 40, 0), the first reading without its fractions, and (50 + 10)
		// / 2 = 30.
		assertEquals("30", text(activity, R.id.labelMagneticFieldValueCurrent));
		assertEquals("10 µT", text(activity, R.id.labelMagneticFieldValueMin));
		assertEquals("50 µT", text(activity, R.id.labelMagneticFieldValueMax));
		assertTrue(count(draw(activity.findViewById(R.id.view_chart)), LINE) > 0);
		// 10 of 0..200 µT fills the first twentieth of the bar
		assertEquals(0.05, filled(activity), 0.01);
	}

	@Test
	public void resetClearsMinMaxAndChartAndShowsZero() {
		DetectorActivity activity = launch(true).get();
		send(activity, 50, 0, 0);
		send(activity, 0, 30, 0);

		click(activity, R.string.button_reset);

		assertEquals("0 µT", text(activity, R.id.labelMagneticFieldValueMin));
		assertEquals("0 µT", text(activity, R.id.labelMagneticFieldValueMax));
		assertEquals(0, count(draw(activity.findViewById(R.id.view_chart)), LINE));

		// The first reading after a reset is both min and max
		send(activity, 0, 0, 20);
		assertEquals("20 µT", text(activity, R.id.labelMagneticFieldValueMin));
		assertEquals("20 µT", text(activity, R.id.labelMagneticFieldValueMax));
	}

	@Test
	public void averageIsOfTheLastTenMagnitudesTruncated() {
		DetectorActivity activity = launch(true).get();
		// While this reading still counts, the ten would average (100 + 9 × 50) / 10 = 55.
		send(activity, 100, 0, 0);
		for (int i = 0; i < 9; i++)
			send(activity, 50, 0, 0);
		send(activity, 55, 0, 0);

		// (9 × 50 + 55) / 10 = 50.5, and the first reading is no longer counted
		assertEquals("50", text(activity, R.id.labelMagneticFieldValueCurrent));
	}

	@Test
	public void barIsClampedToTheChartRange() {
		DetectorActivity activity = launch(true).get();
		send(activity, 100, 0, 0);
		assertEquals(0.5, filled(activity), 0.01);
		// 300 lies past the 200 µT top, so the fill stops at the whole bar.
		send(activity, 300, 0, 0);
		assertEquals(1.0, filled(activity), 0.01);
	}

	@Test
	public void withoutMagnetometerNothingIsRegistered() {
		// The pause and resume check that resuming does not register a listener either.
		DetectorActivity activity = launch(false).pause().resume().get();
		assertTrue(shadowOf(sensorManager(activity)).getListeners().isEmpty());
	}

	private static int count(Bitmap bitmap, int color) {
		int n = 0;
		for (int y = 0; y < bitmap.getHeight(); y++)
			for (int x = 0; x < bitmap.getWidth(); x++)
				if (bitmap.getPixel(x, y) == color)
					n++;
		return n;
	}

	// Share of the bar's row that shows the colour image
	private static double filled(DetectorActivity activity) {
		Bitmap bar = draw(activity.findViewById(R.id.view_magneticfield_bar));
		int colour = 0, background = 0;
		for (int x = 0; x < bar.getWidth(); x++) {
			int pixel = bar.getPixel(x, bar.getHeight() / 2);
			if (pixel == 0xff43a047)
				colour++;
			else if (pixel == 0xff555555)
				background++;
		}
		// Pixels of any other colour count for neither side; a row with neither colour gives 0 /
		// 0, which is NaN for doubles.
		return (double) colour / (colour + background);
	}
}
