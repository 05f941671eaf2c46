/*
 * Places its children in a horizontally centred row of exact labelSize squares, separated by
 * labelSpacing. Sizes are design values scaled by the width DetectorActivity.instance reports, so
 * this view must be built after that is set. onMeasure sets the height to labelSize plus
 * bottomPadding on both sides. onLayout lets LinearLayout place the children first, then moves
 * each one so its bottom sits bottomPadding above the bottom edge, which leaves equal margins
 * above and below.
 */
package com.caltaro.metaldetectorhd;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class LayoutForXyzLabels extends LinearLayout {

	private int bottomPadding;
	private int labelSize;
	private int labelSpacing;
	
	public LayoutForXyzLabels(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if(isInEditMode())
			return;

		// Resource initialization
		Resources resources = context.getResources();
		bottomPadding = resources.getDimensionPixelOffset(R.dimen.bottompanel_view_spacing);

		// Load the labels dimensions
		int designWidth				= resources.getInteger(R.integer.prototype_screen_width); // in pixels
		int designLabelSize 		= resources.getInteger(R.integer.prototype_label_magfield_xyz_bg_size);
		int designLabelSpacing 		= resources.getInteger(R.integer.prototype_label_magfield_xyz_bg_spacing);

		// Recalculate with real screen size
		int screenWidth = DetectorActivity.instance.getScreenWidth();
		labelSize = designLabelSize * screenWidth / designWidth;
		// E.g. a design size of 120 on a 720 px design at a 1080 px screen gives 120 * 1080 / 720
		// = 180 px.
		labelSpacing = designLabelSpacing * screenWidth / designWidth;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		// Its placement is overwritten for every child by the loop below.
		super.onLayout(changed, l, t, r, b);
		
		// Optimized approach for preview in the layout editor tool
		if(isInEditMode())
			return;

		// Get children count
		int count = getChildCount();
		
		// Calculate total width
		int totalWidth = (count - 1) * labelSpacing;
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			totalWidth += child.getMeasuredWidth();
		}

		// Calculate common initial parameters
		final int y = getHeight() - bottomPadding;
		// Splits the spare width evenly; a shift by 1 is a halving that rounds down for
		// non-negative widths.
		final int x = (getWidth() - totalWidth) >> 1;

		// Perform layout
		int currX = x;
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			child.layout(currX, y - child.getMeasuredHeight(), currX + w, y);
			currX += w + labelSpacing;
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
			// Each label is forced to an exact labelSize square.
			child.measure(MeasureSpec.makeMeasureSpec(labelSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(labelSize, MeasureSpec.EXACTLY));
		}
		
		// Finalize
		setMeasuredDimension(getMeasuredWidth(), labelSize + (bottomPadding << 1));
	}	
}
