package com.renberel.view.slidelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows can be swiped sideways. A row is a ViewGroup whose last child is the front view and
 * whose other children are back views (one aligned right, one aligned left). A sideways swipe moves the
 * front by translationX, at most by the width of the back view it uncovers (RIGHT: swipe left to show the
 * right back view; LEFT: swipe right to show the left one). Only one row is open; a touch anywhere but on
 * the open row's back view closes it. Taps on rows still give onItemClick.
 */
public class SlideListView extends ListView {
	public enum SlideMode {
		NONE, LEFT, RIGHT, BOTH
	}

	private final int touchSlop;
	private SlideMode slideMode = SlideMode.NONE;
	private ListAdapter slideAdapter;
	private View front, openFront; // front view of the touched row, of the open row
	private int maxLeft, maxRight; // how far the touched front may move left / right
	private float downX, downY, startTranslation;
	private boolean swiping, swallow;

	// Rows are reused for other items when the data change, so none may stay open.
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			close(false);
		}

		@Override
		public void onInvalidated() {
			close(false);
		}
	};

	public SlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSlideMode(SlideMode mode) {
		slideMode = mode;
		close(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (slideAdapter != null) {
			slideAdapter.unregisterDataSetObserver(observer);
		}
		slideAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		close(false);
		super.setAdapter(adapter);
	}

	private void close(boolean animate) {
		if (openFront != null) {
			openFront.animate().cancel();
			if (animate) {
				openFront.animate().translationX(0).setDuration(200);
			} else {
				openFront.setTranslationX(0);
			}
			openFront = null;
		}
	}

	/** Returns true when the gesture only closes the open row and must be swallowed. */
	private boolean down(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		swiping = false;
		front = null;
		int position = pointToPosition((int) downX, (int) downY);
		View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
		if (openFront != null) {
			float left = openFront.getLeft() + openFront.getTranslationX(), x = row == null ? 0 : downX - row.getLeft();
			if (row != openFront.getParent() || (x >= left && x < left + openFront.getWidth())) {
				close(true);
				swallow = true;
				return true;
			}
		}
		if (slideMode != SlideMode.NONE && row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
			ViewGroup group = (ViewGroup) row;
			front = group.getChildAt(group.getChildCount() - 1);
			startTranslation = front.getTranslationX();
			maxLeft = maxRight = 0;
			for (int i = 0; i < group.getChildCount() - 1; i++) {
				View back = group.getChildAt(i);
				if (back.getVisibility() != VISIBLE) {
					continue;
				}
				if (back.getLeft() > 0 && back.getRight() >= group.getWidth() && slideMode != SlideMode.LEFT) {
					maxLeft = back.getWidth();
				} else if (back.getLeft() <= 0 && back.getRight() < group.getWidth() && slideMode != SlideMode.RIGHT) {
					maxRight = back.getWidth();
				}
			}
		}
		return false;
	}

	/** A mainly sideways move on a row with a back view starts the swipe and cancels the list's own touch. */
	private boolean startSwipe(MotionEvent ev) {
		float dx = ev.getX() - downX;
		if (swiping || front == null || maxLeft + maxRight == 0 || Math.abs(dx) < touchSlop
				|| Math.abs(dx) < 2 * Math.abs(ev.getY() - downY)) {
			return false;
		}
		swiping = true;
		downX = ev.getX();
		getParent().requestDisallowInterceptTouchEvent(true);
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if ((action == MotionEvent.ACTION_DOWN && down(ev)) || (action == MotionEvent.ACTION_MOVE && startSwipe(ev))) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
		if (swallow) {
			swallow = !end;
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			startSwipe(ev);
		}
		if (!swiping) {
			return super.onTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_MOVE) {
			front.setTranslationX(Math.max(-maxLeft, Math.min(maxRight, startTranslation + ev.getX() - downX)));
		} else if (end) {
			// The swipe's direction decides: left opens the right back view or closes the left one, and so on.
			swiping = false;
			float moved = front.getTranslationX() - startTranslation;
			float target = moved < 0 ? (startTranslation > 0 ? 0 : -maxLeft) : moved > 0 ? (startTranslation < 0 ? 0 : maxRight) : startTranslation;
			front.animate().translationX(target).setDuration(200);
			openFront = target == 0 ? null : front;
		}
		return true;
	}
}
