package com.renberel.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renberel.entity.HotTags;

import java.util.ArrayList;
import java.util.List;

/**
 * Flow layout of tags (search history): left to right, wrapping onto a new line when a tag does not fit.
 */
public class HotTagsView extends ViewGroup {
	public interface OnTagSelectListener {
		/** position is the index of the tag in the order of add() */
		void onTagSelected(HotTags tag, int position);
	}

	private final List<HotTags> tags = new ArrayList<>();
	private OnTagSelectListener onTagSelectListener;
	private final int gap;

	public HotTagsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gap = (int) (8 * getResources().getDisplayMetrics().density);
	}

	public void add(HotTags tag) {
		tags.add(tag);
	}

	public List<HotTags> getTags() {
		return tags;
	}

	public void setOnTagSelectListener(OnTagSelectListener listener) {
		onTagSelectListener = listener;
	}

	/** Rebuilds one TextView per tag, in the order of add(). */
	public void drawTags() {
		removeAllViews();
		for (int i = 0; i < tags.size(); i++) {
			final HotTags tag = tags.get(i);
			final int position = i;
			TextView tv = new TextView(getContext());
			tv.setText(tag.getText());
			tv.setSingleLine(true);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setTextColor(0xff666666);
			tv.setPadding(gap * 3 / 2, gap / 2, gap * 3 / 2, gap / 2);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(0xfff2f2f2);
			bg.setCornerRadius(gap * 2);
			tv.setBackground(bg);
			tv.setOnClickListener(v -> {
				if (onTagSelectListener != null) {
					onTagSelectListener.onTagSelected(tag, position);
				}
			});
			addView(tv);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			measureChild(getChildAt(i), widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(flow(width, false), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		flow(r - l, true);
	}

	/** Places the tags line by line (when layout is true) and returns the total height. */
	private int flow(int width, boolean layout) {
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > width - getPaddingRight()) {
				x = getPaddingLeft();
				y += lineHeight + gap;
				lineHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			x += w + gap;
			lineHeight = Math.max(lineHeight, h);
		}
		return y + lineHeight + getPaddingBottom();
	}
}
