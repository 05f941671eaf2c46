/*
 * Layout that draws a panel bitmap scaled to its full width and centred vertically. It publishes
 * that scale and the panel's top and left offsets so children such as MinMaxView can size
 * themselves from them, recomputing the values in every layout pass.
 */
package com.caltaro.metaldetectorhd;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeLayoutForValues extends RelativeLayout {
	private Bitmap background;
	private Rect bounds;
	public float scale = 1;
	public int topOffset, leftOffset;

	public RelativeLayoutForValues(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode())
			return;

		Resources r = context.getResources();
		background = ((BitmapDrawable) r
				.getDrawable(R.drawable.toppanel_bg)).getBitmap();

		bounds = new Rect();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (isInEditMode())
			return;

		canvas.drawBitmap(background, null, bounds, null);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (isInEditMode()) {
			super.onLayout(changed, left, top, right, bottom);
			return;
		}

		int w = getWidth(), h = getHeight();
		float oldScale = scale;
		int oldTopOffset = topOffset;
		// Example: a 540x200 panel in a 1080x600 view gives scale 2 and a scaled height of 400, so
		// the top is (600-400)/2 = 100 and the panel spans 100 to 500.
		scale = (float) w / background.getWidth();

		int scaledHeight = (int) (background.getHeight() * scale);

		bounds.right = w;
		bounds.top = (h - scaledHeight) >> 1;
		bounds.bottom = bounds.top + scaledHeight;

		topOffset = bounds.top;
		// bounds.left is never set, so leftOffset stays 0.
		leftOffset = bounds.left;

		super.onLayout(changed, left, top, right, bottom);

		// The children were measured with the old scale and offset, so they are measured again.
		if (scale != oldScale || topOffset != oldTopOffset)
			post(new Runnable() {
				public void run() {
					for (int i = 0; i < getChildCount(); i++)
						getChildAt(i).requestLayout();
				}
			});

	}
}
