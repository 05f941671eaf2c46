/*
 * Text label whose size comes from the enclosing RelativeLayoutForValues rather than from its
 * text. A fixed base size is scaled by the layout's scale and then shifted by the layout's
 * offsets. The layout field must be assigned before the first measure pass.
 */
package com.caltaro.metaldetectorhd;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

public class MinMaxView extends TextView {

	private int baseWidth, baseHeight;
	public RelativeLayoutForValues layout;

	public MinMaxView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (isInEditMode())
			return;

		Resources res = context.getResources();

		// Doubles the centred text position to get the width; the min label uses the left-view
		// dimension, and every other id uses the right-view one.
		baseWidth = res.getDimensionPixelSize(
				getId() == R.id.labelMagneticFieldValueMin ?
				R.dimen.label_magfield_minmax_leftview_textpos_centered : R.dimen.label_magfield_minmax_rightview_textpos_centered) << 1;
		baseHeight = res
				.getDimensionPixelSize(R.dimen.label_magfield_minmax_viewheight);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (isInEditMode()) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		float scale = layout.scale;
		setMeasuredDimension(
				(int) (baseWidth * scale) + layout.leftOffset,
				(int) (baseHeight * scale) + layout.topOffset);
	}
}
