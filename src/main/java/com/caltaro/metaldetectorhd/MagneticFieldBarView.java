package com.caltaro.metaldetectorhd;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar: a background image with a color image drawn over it, clipped to show the current
 * value's fraction.
 */
public class MagneticFieldBarView extends View {

	private Bitmap backgroundBitmap;
	private Bitmap colorBitmap;

	private Rect barRect;
	private Rect clipRect;

	private int barHeight;
	
	private int minValue;
	private int maxValue;
	private float fraction;
	
	private Resources resources;
	
	public MagneticFieldBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if(isInEditMode())
			return;
		
		resources = context.getResources();
		
		// Load min / max values
		minValue = resources.getInteger(R.integer.chart_value_min);
		maxValue = resources.getInteger(R.integer.chart_value_max);
		
		// Load images
		backgroundBitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.magfield_bar_bg)).getBitmap();
		colorBitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.magfield_bar_color)).getBitmap();

		{
			// Calculate expected on-screen bar rect
			barRect = new Rect();
			// Locals hold the bitmap's own size. The scaled height goes to the field
			// this.barHeight.
			int barWidth = backgroundBitmap.getWidth();
			int barHeight = backgroundBitmap.getHeight();
			int currentScreenWidth			= DetectorActivity.instance.getScreenWidth();
			int designScreenWidth			= resources.getInteger(R.integer.prototype_screen_width);
			int designBarWidth				= resources.getInteger(R.integer.prototype_minmax_bar_width);
			// Bar width scales with screen width and is capped at the screen width.
			int realBarWidth	= (designBarWidth * currentScreenWidth) / designScreenWidth;
			
			if(realBarWidth > currentScreenWidth) {
				realBarWidth = currentScreenWidth;
			}
			// Centers the bar horizontally on the screen.
			barRect.left = (currentScreenWidth - realBarWidth) >> 1;
			barRect.right = barRect.left + realBarWidth;
			// Keeps the image aspect ratio, e.g. 400×40 bitmap at 900 px wide gives 90 px.
			this.barHeight = (realBarWidth * barHeight) / barWidth;
			barRect.bottom = this.barHeight;
			
			clipRect = new Rect(barRect);
		}
	}

	// Set value and loose precision - from int to float
	public void setValue(int value) {
		// Maps the value into 0..1, e.g. range 0..200 and value 50 give 0.25.
		float fraction = (float)(value - minValue) / (maxValue - minValue);
		if(fraction < 0.0f) {
			fraction = 0.0f;
		}
		else if(fraction > 1.0f) {
			fraction = 1.0f;
		}
		this.fraction = fraction;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(isInEditMode())
			return;

		// Update clipping rectangle
		clipRect.right = clipRect.left + (int)(barRect.width() * fraction);
		
		// Draw background image
		canvas.drawBitmap(backgroundBitmap, null, barRect, null);
		
		// Draw "filled" part with color image and clipping rectangle
		canvas.save();
		// The clip limits the color image to its left part; the background stays visible to the
		// right.
		canvas.clipRect(clipRect);
		canvas.drawBitmap(colorBitmap, null, barRect, null);
		canvas.restore();
	}	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Optimized approach for preview in the layout editor tool
		if(isInEditMode()) {

			// Important! The initial implementation has be called 
			// (otherwise dimensions of this view will be incorrect)!!!
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		
	    // Standard way
	    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY));
	}	
}
