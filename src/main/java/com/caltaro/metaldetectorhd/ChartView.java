/*
 * Keeps timestamped readings in two parallel vectors and turns them into a polyline scaled to the
 * view. Readings pile up through addValue, and update trims those more than TIME_SPAN behind the
 * newest and rebuilds path. onDraw only strokes the last built path, so a reading shows only after
 * update has run and the view is drawn again.
 */
package com.caltaro.metaldetectorhd;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.Vector;

/**
 * Line chart of the magnitudes over the last seconds, the newest reading at the right edge.
 */
public class ChartView extends View {

	// Time shown across the whole width, in milliseconds
	private static final long TIME_SPAN = 5000;
	// Line width on the design screen, in pixels
	private static final int DESIGN_LINE_WIDTH = 6;

	/**
	 * The same index in both vectors is one reading, and every add and removal touches both.
	 */
	private Vector<Integer> values = new Vector<Integer>();
	private Vector<Long> times = new Vector<Long>();

	private Path path = new Path();
	private Paint paint = new Paint();

	private int minValue;
	private int maxValue;

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if(isInEditMode())
			return;

		Resources resources = context.getResources();

		// Load min / max values
		minValue = resources.getInteger(R.integer.chart_value_min);
		maxValue = resources.getInteger(R.integer.chart_value_max);

		int designScreenWidth = resources.getInteger(R.integer.prototype_screen_width);
		// Needs DetectorActivity.instance to be set before this view is built.
		int currentScreenWidth = DetectorActivity.instance.getScreenWidth();

		paint.setAntiAlias(true);
		paint.setColor(0xff43a047);
		paint.setStyle(Paint.Style.STROKE);
		// Integer scaling, never below 1: with a design width of 1080 and a 720 px screen, 6 * 720
		// / 1080 = 4.
		paint.setStrokeWidth(Math.max(1, DESIGN_LINE_WIDTH * currentScreenWidth / designScreenWidth));
	}

	public void addValue(int value, long timeMillis) {
		values.add(value);
		times.add(timeMillis);
	}

	// Rebuilds the line from the kept readings, dropping those older than the chart shows
	public void update() {
		path.reset();
		if(times.isEmpty())
			return;

		long newest = times.lastElement();
		// Stops at the latest reading at the latest, whose gap is 0, so the vectors are never
		// emptied here.
		while(newest - times.firstElement() > TIME_SPAN) {
			times.removeElementAt(0);
			values.removeElementAt(0);
		}

		float width = getWidth();
		float height = getHeight();
		for(int i = 0; i < values.size(); i++) {
			int value = Math.min(Math.max(values.elementAt(i), minValue), maxValue);
			// Age maps right to left: with width 1000, a reading 2500 ms older than the newest
			// gets 1000 - 2500 * 1000 / 5000 = 500.
			float x = width - (newest - times.elementAt(i)) * width / TIME_SPAN;
			// minValue lands on the bottom edge and maxValue on the top.
			float y = height - (value - minValue) * height / (maxValue - minValue);
			if(i == 0)
				path.moveTo(x, y);
			else
				path.lineTo(x, y);
		}
	}

	public void reset() {
		values.clear();
		times.clear();
		path.reset();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(isInEditMode())
			return;

		canvas.drawPath(path, paint);
	}
}
