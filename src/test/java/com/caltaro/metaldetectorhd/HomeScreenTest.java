/*
 * Checks the home-screen parts: the wallpaper engine's decoded background, its sample-size choice,
 * and the widget's tap. Private members are reached by reflection, so renaming the background
 * field or calculateInSampleSize breaks these tests only at run time, not at compile time.
 */
package com.caltaro.metaldetectorhd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {

	@Test
	public void wallpaperEngineDecodesTheImageScaledToTheSurface() throws Exception {
		WallpaperService.Engine engine = Robolectric.setupService(MetalWallpaperService.class).onCreateEngine();

		// The surface size is given before the engine turns visible, and the assertions expect the
		// background scaled to exactly 200 × 300.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 200, 300);
		engine.onVisibilityChanged(true);

		Field field = engine.getClass().getDeclaredField("background");
		field.setAccessible(true);
		Bitmap background = (Bitmap) field.get(engine);
		assertEquals(200, background.getWidth());
		assertEquals(300, background.getHeight());
		// A pixel at the centre is checked so that a blank bitmap of the right size would fail.
		assertEquals(0xff004d40, background.getPixel(100, 150));
	}

	@Test
	public void sampleSizeComesFromTheShorterSide() throws Exception {
		// Swapping both orientations gives the same 2; an image already smaller than the request
		// keeps 1, full size.
		assertEquals(2, inSampleSize(1080, 1920, 480, 800));
		assertEquals(2, inSampleSize(1920, 1080, 800, 480));
		assertEquals(1, inSampleSize(300, 400, 480, 800));
	}

	@Test
	public void widgetShowsItsLayoutAndATapOpensTheDetector() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

		int id = widgets.createWidget(MetalWidgetProvider.class, R.layout.appwidget);
		// The click fires whatever intent the provider set on the image, which must start
		// DetectorActivity.
		widgets.getViewFor(id).findViewById(R.id.iv_widget).performClick();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(DetectorActivity.class.getName(), started.getComponent().getClassName());
	}

	private static int inSampleSize(int width, int height, int reqWidth, int reqHeight) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = width;
		options.outHeight = height;
		Method method = MetalWallpaperService.class.getDeclaredMethod("calculateInSampleSize", BitmapFactory.Options.class, int.class, int.class);
		method.setAccessible(true);
		// The target is null because the method is static; the boxed Integer is unboxed on return.
		return (Integer) method.invoke(null, options, reqWidth, reqHeight);
	}
}
