/*
 * Lays its children out as a horizontally centred row of equal squares, each sized buttonSize and
 * bottom-aligned bottomPadding above the layout's bottom edge. Sizes come from design values
 * scaled by the width that DetectorActivity.instance reports, so this view must be inflated after
 * that field is set. onMeasure forces every child to the square size and sets the height to
 * buttonSize + bottomPadding; onLayout then places the row. In the layout editor every custom step
 * is skipped.
 */
package com.caltaro.metaldetectorhd;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class LayoutForAppsForFree extends LinearLayout {

	private int bottomPadding;
	private int buttonSize;
	private int buttonSpacing;
	
	
	public LayoutForAppsForFree(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The editor has no activity instance to read the screen width from.
		if(isInEditMode())
			return;

		// Resource initialization
		Resources resources = context.getResources();
		bottomPadding = resources.getDimensionPixelOffset(R.dimen.appsforfree_panel_padding_bottom);

		// Load the buttons dimensions
		int designWidth = resources.getInteger(R.integer.prototype_screen_width); // in pixels
		int designButtonSize = resources.getInteger(R.integer.prototype_appsforfree_button_size);
		int designButtonSpacing = resources.getInteger(R.integer.prototype_appsforfree_button_spacing);

		// Recalculate with real screen size
		int screenWidth = DetectorActivity.instance.getScreenWidth();
		// E.g. a design size of 100 on a 720 px design at a 1080 px screen gives 100 * 1080 / 720
		// = 150 px.
		buttonSize = designButtonSize * screenWidth / designWidth;
		buttonSpacing = designButtonSpacing * screenWidth / designWidth;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// Optimized approach for preview in the layout editor tool
		if(isInEditMode()) {
			
			super.onLayout(changed, l, t, r, b);
			return;
		}

		// Get children count
		int count = getChildCount();
		
		// Calculate total width
		int totalWidth = (count - 1) * buttonSpacing;
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			totalWidth += child.getMeasuredWidth();
		}

		// Calculate common initial parameters
		final int y = getHeight() - bottomPadding;
		final int x = (getWidth() - totalWidth) >> 1;

		// Perform layout
		int currX = x;
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			// Each child's bottom edge sits on y, so the bottomPadding strip under the row stays
			// empty.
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
			// Every child is forced to an exact buttonSize square, whatever its own layout params
			// say.
			child.measure(MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY));
		}
		
		// Finalize
		setMeasuredDimension(getMeasuredWidth(), buttonSize + bottomPadding);
	}	
}
