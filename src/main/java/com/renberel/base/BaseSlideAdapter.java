/*
 * Builds rows for a swipe list: a FrameLayout holding an optional back layout on the right, under
 * a full-width front layout. The subclass chooses both layouts for each position.
 */
package com.renberel.base;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑列表适配器：每行是一个FrameLayout，第0个子view是右侧的后层视图，第1个是前层视图，
 * SlideListView横向移动前层视图以露出后层
 */
public abstract class BaseSlideAdapter<T> extends BaseBaseAdapter<T> {

	public BaseSlideAdapter(Context context) {
		super(context);
	}

	/** 前层布局id */
	public abstract int getFrontViewId(int position);

	/** 左侧后层布局id，0表示没有 */
	public abstract int getLeftBackViewId(int position);

	/** 右侧后层布局id，0表示没有 */
	public abstract int getRightBackViewId(int position);

	protected View createConvertView(int position) {
		FrameLayout row = new FrameLayout(context);
		int backId = getRightBackViewId(position);
		if (backId != 0) {
			// Inflating with the row as parent but without attaching yields
			// FrameLayout.LayoutParams, which the cast and the gravity setting depend on.
			View back = layoutInflater.inflate(backId, row, false);
			FrameLayout.LayoutParams backParams = (FrameLayout.LayoutParams) back.getLayoutParams();
			// A full-width back layout shrinks to its content so it sits only at the right edge,
			// filling the row's height.
			if (backParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
				backParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			backParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			backParams.gravity = Gravity.RIGHT;
			row.addView(back, backParams);
		}
		View front = layoutInflater.inflate(getFrontViewId(position), row, false);
		// 前层不透明，盖住后层
		if (front.getBackground() == null) {
			front.setBackgroundColor(Color.WHITE);
		}
		front.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		// The front is added last, so it is drawn above the back layout; with no back layout it is
		// the only child, at index 0.
		row.addView(front);
		return row;
	}
}
