package com.renberel.view.slidelistview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * SlideListView that measures all its rows, so it can sit inside a ScrollView.
 */
public class NoScrllSlideView extends SlideListView {
	public NoScrllSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
