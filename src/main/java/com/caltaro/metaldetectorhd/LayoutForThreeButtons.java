package com.caltaro.metaldetectorhd;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Horizontal row of equal square buttons, centered, with bottomPadding kept both above and below.
 */
public class LayoutForThreeButtons extends LinearLayout {

	private int bottomPadding;
	private int buttonSize;
	private int buttonSpacing;
	
	public LayoutForThreeButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if(isInEditMode())
			return;

		// Resource initialization
		Resources resources = context.getResources();
		bottomPadding = resources.getDimensionPixelOffset(R.dimen.bottompanel_view_spacing);

		// Load the three buttons dimensions
		int designWidth				= resources.getInteger(R.integer.prototype_screen_width); // in pixels
		int designButtonSize 		= resources.getInteger(R.integer.prototype_threebuttons_size);
		int designButtonSpacing 	= resources.getInteger(R.integer.prototype_threebuttons_spacing);

		// Recalculate with real screen size
		int screenWidth = DetectorActivity.instance.getScreenWidth();
		// Design sizes scale by real screen width, e.g. 150 * 1080 / 720 = 225 px. Needs
		// DetectorActivity.instance to be set.
		buttonSize = designButtonSize * screenWidth / designWidth;
		buttonSpacing = designButtonSpacing * screenWidth / designWidth;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		super.onLayout(changed, l, t, r, b);
		
		// Optimized approach for preview in the layout editor tool
		if(isInEditMode())
			return;

		// Get children count
		int count = getChildCount();
		
		// Calculate total width
		int totalWidth = (count - 1) * buttonSpacing;
		// Total width counts the gaps between children only, not outer margins.
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			totalWidth += child.getMeasuredWidth();
		}

		// Calculate common initial parameters
		final int y = getHeight() - bottomPadding;
		// Centers the row, e.g. width 1080 and total 680 give x = 200.
		final int x = (getWidth() - totalWidth) >> 1;

		// Perform layout
		int currX = x;
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			// Children are bottom-aligned to getHeight() − bottomPadding.
			child.layout(currX, y - child.getMeasuredHeight(), currX + w, y);
			currX += w + buttonSpacing;
		}
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		
		super.onMeasure(widthSpec, heightSpec);
		
		// Optimized approach for preview in the layout editor tool
		if(isInEditMode())
			return;
		
		// Standard way
		super.onMeasure(widthSpec, heightSpec);
		// Measure children
		final int count = getChildCount();
		for (int i = count; --i >= 0;) {
			View child = getChildAt(i);
			// Each child is forced to a buttonSize square. The final height adds padding twice to
			// leave equal space above and below.
			child.measure(MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY));
		}
		
		// Finalize
		setMeasuredDimension(getMeasuredWidth(), buttonSize + (bottomPadding << 1));
	}	
}
