/*
 * Live wallpaper that fills the wallpaper surface with one image resource stretched to the surface
 * size. The engine stores the size in onSurfaceChanged and decodes the image there if no bitmap is
 * held; otherwise it just redraws, and becoming visible also redraws. Destroying the surface drops
 * the bitmap, so the next surface change decodes it again. The lock keeps loading and drawing from
 * overlapping.
 */
package com.caltaro.metaldetectorhd;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class MetalWallpaperService extends WallpaperService {

	private class WallpaperEngine extends Engine {

		private Object lock = new Object();

		private Bitmap background;
		private Paint paint = new Paint();
		private int width, height;
		private int loadToken;

		public WallpaperEngine() {
			paint.setAntiAlias(true);
			paint.setColor(0xffffffff);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(10f);
		}

		/**
		 * lockCanvas can return null while the surface is not ready, so drawing and posting are
		 * skipped then; the finally block still posts a locked canvas even if drawing throws.
		 */
		private void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;
			try {
				canvas = holder.lockCanvas();
				synchronized (lock) {
					if (canvas != null && background != null) {
						canvas.drawBitmap(background, 0.0f, 0.0f, paint);
					}
				}
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			this.width = width;
			this.height = height;
			// The bitmap is decoded once per surface. A later size change keeps the bitmap that
			// was decoded at the earlier size and draws it on the changed surface.
			if (background == null) {
				loadBackground(loadToken);
			} else {
				drawFrame();
			}
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);

			background = null;
			System.gc();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {

			if (visible) {
				drawFrame();
			}
		}

		private void loadBackground(int loadToken) {

			synchronized (lock) {
				background = loadScaledBitmap(MetalWallpaperService.this
						.getResources(), R.drawable.wallpaper, width, height);

			}
			drawFrame();

		}

	}

	/**
	 * Stretches the sampled bitmap to exactly width by height, so the image's aspect ratio is not
	 * kept.
	 */
	public static Bitmap loadScaledBitmap(Resources res, int id, int width,
			int height) {
		Bitmap bitmap = decodeSampledBitmap(res, id, width, height);

		bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		return bitmap;
	}

	private static Bitmap decodeSampledBitmap(Resources res, int id, int width,
			int height) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, id, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, width, height);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, id, options);
	}

	/**
	 * The factor is the image's shorter side divided by the requested size on that same axis,
	 * rounded. Example: a 1600x2400 image for 800x1200 gives round(1600/800) = 2, while a
	 * 2000x1000 image for 1080x1920 gives round(1000/1920) = 1. A result of 0 decodes at full
	 * size, since BitmapFactory treats values below 1 as 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth)
			if (width > height)
				inSampleSize = Math.round((float) height / reqHeight);
			else
				inSampleSize = Math.round((float) width / reqWidth);

		return inSampleSize;
	}

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}

}
