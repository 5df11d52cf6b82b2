/*
 * Pages through adapter views one full width at a time. Only the current page and its neighbours
 * are kept as children, keyed by adapter position in pages. Each child sits at (position −
 * current) × width, so turning a page is a horizontal scroll of the container. When the scroll
 * ends, setCurrent makes the target the new centre, rebuilds the neighbours and scrolls back to 0,
 * so the screen does not jump. Drags, the auto-flow timer and adapter changes all end in snapTo or
 * setCurrent, and each setCurrent reports current % pageCount to the indicator.
 */
package com.renberel.view.shuffing;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Banner: shows one adapter view at a time at full width; a sideways swipe turns the page, and an optional
 * timer turns to the next page every time span. Only the current page and its two neighbours exist as
 * children, laid out side by side; turning scrolls to a neighbour and then re-centres on it.
 * Adapters may report Integer.MAX_VALUE pages; setmSideBuffer gives the real count for the indicator.
 */
public class ViewFlow extends AdapterView<Adapter> {
	private static final int SNAP_DURATION = 300;
	/**
	 * Maps adapter position to child view. It holds at most current − 1, current and current + 1,
	 * each within the adapter's range.
	 */
	private final SparseArray<View> pages = new SparseArray<>();
	private final Scroller scroller;
	private final int touchSlop;
	private Adapter adapter;
	private FlowIndicator indicator;
	private ViewGroup viewGroup;
	/**
	 * pending is the target of a running turn, or −1 when there is none. widthSpec and heightSpec
	 * are the last exact specs from onMeasure, 0 before the first pass, and are reused to measure
	 * pages created later.
	 */
	private int current, pending = -1, pageCount = 1, widthSpec, heightSpec;
	private long timeSpan = 3000;
	private boolean autoFlow, dragging;
	private float downX, downY;

	private final Runnable flowRunnable = new Runnable() {
		@Override
		public void run() {
			// Skips a tick while the user drags, while the view is hidden or unsized, or when
			// there is nothing to turn to. It still posts the next tick, so the loop runs until
			// stopAutoFlowTimer or detaching removes it.
			if (!dragging && isShown() && getWidth() > 0 && adapter != null && adapter.getCount() > 1) {
				// From the last page it wraps to 0. With more than 2 pages that jump is larger
				// than 1, so snapTo switches at once without animation.
				snapTo(current + 1 < adapter.getCount() ? current + 1 : 0);
			}
			postDelayed(this, timeSpan);
		}
	};

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			removeAllViewsInLayout();
			pages.clear();
			// Keeps the current position if still valid and clamps it otherwise: current 5 with 3
			// items becomes 2, and with 0 items it becomes 0 with no pages.
			setCurrent(Math.max(0, Math.min(current, adapter.getCount() - 1)));
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter newAdapter) {
		// Moves the observer to the new adapter, so only the new adapter's changes rebuild the
		// pages.
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = newAdapter;
		removeAllViewsInLayout();
		pages.clear();
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		setCurrent(0);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return pages.get(current);
	}

	@Override
	public void setSelection(int position) {
		setCurrent(position);
	}

	/** The real number of pages; the indicator shows position % pageCount. */
	public void setmSideBuffer(int pageCount) {
		this.pageCount = pageCount;
		notifyIndicator();
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		indicator = flowIndicator;
		notifyIndicator();
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		autoFlow = true;
		// Removing callbacks first means a repeated call does not start a second loop; the first
		// turn comes one timeSpan later.
		removeCallbacks(flowRunnable);
		postDelayed(flowRunnable, timeSpan);
	}

	public void stopAutoFlowTimer() {
		autoFlow = false;
		removeCallbacks(flowRunnable);
	}

	/** The scrolling parent that must not take the touch while the pages are dragged sideways. */
	public void setViewGroup(ViewGroup viewGroup) {
		this.viewGroup = viewGroup;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// autoFlow survives detaching, because only the callbacks are removed, so the timer
		// resumes on reattach.
		if (autoFlow) {
			startAutoFlowTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(flowRunnable);
		super.onDetachedFromWindow();
	}

	private void notifyIndicator() {
		// The pageCount > 0 check avoids dividing by zero.
		if (indicator != null && pageCount > 0) {
			indicator.onSwitched(current % pageCount, pageCount);
		}
	}

	/** Makes position the centred page: keeps or creates its neighbours, drops the rest. */
	private void setCurrent(int position) {
		// Any running turn is dropped, since its target is either this position or no longer
		// wanted.
		scroller.forceFinished(true);
		pending = -1;
		current = position;
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = pages.size() - 1; i >= 0; i--) {
			int key = pages.keyAt(i);
			// Walks backwards so removeAt does not shift unvisited entries. Keys past the
			// adapter's end are also dropped when the data has shrunk.
			if (key < position - 1 || key > position + 1 || key >= count) {
				removeViewInLayout(pages.valueAt(i));
				pages.removeAt(i);
			}
		}
		// Position 0 with 5 items creates pages 0 and 1, and no page −1.
		for (int key = Math.max(0, position - 1); key <= position + 1 && key < count; key++) {
			if (pages.get(key) == null) {
				View page = adapter.getView(key, null, this);
				LayoutParams lp = page.getLayoutParams();
				addViewInLayout(page, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
				pages.put(key, page);
				// Before the first onMeasure the specs are 0, and the next measure pass sizes the
				// page. After that the page is measured here, because addViewInLayout does not
				// request a layout.
				if (widthSpec != 0) {
					page.measure(widthSpec, heightSpec);
				}
			}
		}
		// Scroll 0 with the centre page at left 0 shows the same pixels the turn ended on: a
		// scroll of ±width with the neighbour at ±width.
		scrollTo(0, 0);
		layoutPages();
		invalidate();
		notifyIndicator();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
		widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		// For wrap_content the tallest page sets the height, capped by the AT_MOST size;
		// UNSPECIFIED takes the tallest height as is.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int max = 0;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).measure(widthSpec, heightMeasureSpec);
				max = Math.max(max, getChildAt(i).getMeasuredHeight());
			}
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(max, height) : max;
		}
		// Every page is then remeasured exactly at the view's size, so each fills it.
		heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthSpec, heightSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutPages();
	}

	private void layoutPages() {
		int w = getWidth();
		for (int i = 0; i < pages.size(); i++) {
			// With width 1080 and current 4, pages 3, 4 and 5 get left edges −1080, 0 and 1080.
			int left = (pages.keyAt(i) - current) * w;
			pages.valueAt(i).layout(left, 0, left + w, getHeight());
		}
	}

	/** Scrolls to a neighbour (or back to the current page); setCurrent runs when the scroll ends. */
	private void snapTo(int position) {
		// A jump of more than one page has no laid-out child to scroll to, so the view switches at
		// once.
		if (Math.abs(position - current) > 1) {
			setCurrent(position);
			return;
		}
		pending = position;
		// Scrolls from wherever the drag stopped to the target's left edge. With width 1080,
		// current 4 and scrollX 300, target 5 scrolls 780 more, while target 4 scrolls −300 back.
		scroller.startScroll(getScrollX(), 0, (position - current) * getWidth() - getScrollX(), 0, SNAP_DURATION);
		invalidate();
		// the turn ends after its time even when no frame is drawn (computeScroll runs only while drawing)
		removeCallbacks(snapEnd);
		postDelayed(snapEnd, SNAP_DURATION + 20);
	}

	private final Runnable snapEnd = () -> {
		// If computeScroll already completed the turn, pending is −1 and this does nothing.
		if (pending >= 0) {
			setCurrent(pending);
		}
	};

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			invalidate();
		} else if (pending >= 0) {
			setCurrent(pending);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch completes an unfinished turn first, so the drag starts from a settled
			// layout at scroll 0.
			if (pending >= 0) {
				setCurrent(pending);
			}
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startDrag(ev);
			break;
		}
		// Takes over the gesture only once a sideways drag starts; until then, events go to the
		// pages.
		return dragging;
	}

	private boolean startDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		// A drag starts when the finger has moved past the touch slop and more sideways than
		// vertically. The scrolling parent is then told not to intercept.
		if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
			dragging = true;
			// Resetting downX makes the scroll start at 0 instead of jumping by the slop.
			downX = ev.getX();
			(viewGroup != null ? viewGroup : getParent()).requestDisallowInterceptTouchEvent(true);
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (startDrag(ev)) {
				int w = getWidth();
				// A finger moving left gives a positive x, scrolling toward the next page.
				float x = downX - ev.getX();
				// Prevents pulling past the first or last page, and never scrolls more than one
				// width either way.
				if (current == 0) {
					x = Math.max(x, 0);
				}
				if (current >= adapter.getCount() - 1) {
					x = Math.min(x, 0);
				}
				scrollTo((int) Math.max(-w, Math.min(w, x)), 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// Past a quarter of the width the turn goes to that neighbour: width 1080 gives
				// 270, so scrollX 300 turns forward and −200 snaps back.
				int x = getScrollX(), quarter = getWidth() / 4;
				snapTo(x > quarter ? current + 1 : x < -quarter ? current - 1 : current);
			} else if (getSelectedView() != null) {
				// An UP without a drag counts as a click on the current page.
				performItemClick(getSelectedView(), current, adapter.getItemId(current));
			}
			dragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				// A cancelled drag springs back to the current page.
				snapTo(current);
			}
			dragging = false;
			break;
		}
		// Returning true keeps the rest of the gesture coming after DOWN.
		return true;
	}
}
