/*
 * Draws a centred row of count dots, with the one at page filled and the others drawn as rings.
 * ViewFlow pushes page and count through onSwitched. The preferred size is 3 radii per dot plus 1
 * radius wide, and 4 radii tall.
 */
package com.renberel.view.shuffing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of a ViewFlow, centred; the current page's dot is filled, the others are rings.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private int page, count;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = 3.5f * density;
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(density);
	}

	@Override
	public void onSwitched(int page, int count) {
		this.page = page;
		// Only a change in count alters the preferred width, so only then is a new layout
		// requested; a page change just redraws.
		if (this.count != count) {
			this.count = count;
			requestLayout();
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At density 2 the radius is 7 px, so 5 dots ask for 7 × 16 = 112 px wide and 28 px tall,
		// plus padding.
		int w = (int) (radius * (3 * count + 1)) + getPaddingLeft() + getPaddingRight();
		int h = (int) (radius * 4) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (count <= 0) {
			return;
		}
		// Dots shrink when many pages must fit the width; a dot and its gap take 3 radii.
		int w = getWidth() - getPaddingLeft() - getPaddingRight(), h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Dots shrink only when the height or width is too small for the full radius.
		float r = Math.min(radius, Math.min(h / 2f - 1, w / (3f * count + 1)));
		// Centres the row: at 112 px wide with r 7, step 21 places the dots at 14, 35, 56, 77 and
		// 98.
		float step = 3 * r, x = getPaddingLeft() + (w - step * (count - 1)) / 2f, y = getPaddingTop() + h / 2f;
		for (int i = 0; i < count; i++) {
			paint.setStyle(i == page ? Paint.Style.FILL : Paint.Style.STROKE);
			// Rings are shrunk by half the stroke width so their outer edge lines up with a filled
			// dot.
			canvas.drawCircle(x + i * step, y, i == page ? r : r - paint.getStrokeWidth() / 2, paint);
		}
	}
}
