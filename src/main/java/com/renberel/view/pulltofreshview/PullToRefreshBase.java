package com.renberel.view.pulltofreshview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * Pull-to-refresh container: a header text, the refreshable view T and a footer text, stacked vertically.
 * Header and footer sit outside the bounds (negative padding); pulling the content past its top (or end)
 * scrolls them into sight, and releasing past their height starts a refresh until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** Called for a pull from either end. */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final String PULL_DOWN = "下拉刷新", RELEASE_DOWN = "松开刷新", REFRESHING_DOWN = "正在刷新...";
	private static final String PULL_UP = "上拉加载更多", RELEASE_UP = "松开加载", REFRESHING_UP = "正在加载...";
	private final T refreshableView;
	private final TextView header, footer;
	private final int barHeight, touchSlop;
	private final Scroller scroller;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private int pull; // 1 pulling down from the start, -1 pulling up from the end, 0 none
	private boolean refreshing;
	private float downX, downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		barHeight = (int) (50 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new Scroller(context);
		header = addBar(context, PULL_DOWN);
		refreshableView = createRefreshableView(context);
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		footer = addBar(context, PULL_UP);
		setPadding(0, -barHeight, 0, -barHeight);
	}

	/** Creates the inner view (without the XML attributes, which belong to this container). */
	protected abstract T createRefreshableView(Context context);

	private TextView addBar(Context context, String text) {
		TextView bar = new TextView(context);
		bar.setGravity(Gravity.CENTER);
		bar.setTextColor(Color.GRAY);
		bar.setText(text);
		super.addView(bar, -1, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
		return bar;
	}

	/** Children declared in XML go into the refreshable view (e.g. the inner ScrollView). */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) refreshableView).addView(child, index, params);
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
	}

	/** Ends the refresh and hides the header/footer again. */
	public void onRefreshComplete() {
		refreshing = false;
		header.setText(PULL_DOWN);
		footer.setText(PULL_UP);
		if (pull == 0) {
			smoothScrollTo(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			pull = 0;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pull == 0) {
			startPull(ev);
		}
		return pull != 0;
	}

	/** A vertical drag starts a pull when the content is at the matching end and the mode allows it. */
	private void startPull(MotionEvent ev) {
		float dy = ev.getY() - downY;
		if (refreshing || Math.abs(dy) < touchSlop || Math.abs(dy) < Math.abs(ev.getX() - downX)) {
			return;
		}
		if (dy > 0 && mode.allowsStart() && !refreshableView.canScrollVertically(-1)) {
			pull = 1;
		} else if (dy < 0 && mode.allowsEnd() && !refreshableView.canScrollVertically(1)) {
			pull = -1;
		}
		if (pull != 0) {
			scroller.forceFinished(true);
			downY = ev.getY() + 2 * getScrollY();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return mode != Mode.DISABLED;
		case MotionEvent.ACTION_MOVE:
			if (pull == 0) {
				startPull(ev);
			}
			if (pull != 0) {
				// The content follows half of the finger's way.
				int distance = (int) (ev.getY() - downY) / 2;
				distance = pull > 0 ? Math.max(distance, 0) : Math.min(distance, 0);
				scrollTo(0, -distance);
				boolean release = Math.abs(distance) >= barHeight;
				if (pull > 0) {
					header.setText(release ? RELEASE_DOWN : PULL_DOWN);
				} else {
					footer.setText(release ? RELEASE_UP : PULL_UP);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pull != 0) {
				boolean start = pull > 0;
				pull = 0;
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(getScrollY()) >= barHeight) {
					refresh(start);
				} else {
					smoothScrollTo(0);
				}
			}
			return true;
		}
		return false;
	}

	private void refresh(boolean start) {
		refreshing = true;
		if (start) {
			header.setText(REFRESHING_DOWN);
		} else {
			footer.setText(REFRESHING_UP);
		}
		smoothScrollTo(start ? -barHeight : barHeight);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (start) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	private void smoothScrollTo(int y) {
		scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 250);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			invalidate();
		}
	}
}
