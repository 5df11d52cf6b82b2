package com.renberel.view.unitlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renberel.base.BaseUnitAdapter;

/**
 * ListView of sections (a header row followed by its items, from a BaseUnitAdapter) that keeps the header
 * of the section at the top pinned there; the next section's header pushes it up as it arrives.
 */
public class PinnedHeaderListView extends ListView {
	private BaseUnitAdapter<?> unitAdapter;
	private OnScrollListener onScrollListener;
	private View header;
	private int headerSection = -1, headerOffset;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			headerSection = -1;
		}

		@Override
		public void onInvalidated() {
			headerSection = -1;
		}
	};

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (onScrollListener != null) {
					onScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (onScrollListener != null) {
					onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				pinHeader(firstVisibleItem, visibleItemCount);
			}
		});
	}

	/** The caller's listener is called from the list's own one, which does the pinning. */
	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (unitAdapter != null) {
			unitAdapter.unregisterDataSetObserver(observer);
		}
		unitAdapter = adapter instanceof BaseUnitAdapter ? (BaseUnitAdapter<?>) adapter : null;
		if (unitAdapter != null) {
			unitAdapter.registerDataSetObserver(observer);
		}
		header = null;
		headerSection = -1;
		super.setAdapter(adapter);
	}

	private void pinHeader(int first, int visible) {
		if (unitAdapter == null || visible == 0 || first >= unitAdapter.getCount()) {
			headerSection = -1;
			return;
		}
		int section = unitAdapter.getSectionForPosition(first);
		if (section != headerSection || header == null) {
			header = unitAdapter.getSectionHeaderView(section, header, this);
			ViewGroup.LayoutParams lp = header.getLayoutParams();
			if (lp == null) {
				// A TextView without layout params fails when its text is set again.
				header.setLayoutParams(lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			header.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
					lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
							: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
			headerSection = section;
		}
		// The next section's header, once it reaches the pinned one, pushes it up.
		headerOffset = 0;
		for (int i = 1; i < visible && i < getChildCount(); i++) {
			if (unitAdapter.isSectionHeader(first + i)) {
				headerOffset = Math.min(0, getChildAt(i).getTop() - getPaddingTop() - header.getHeight());
				break;
			}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (header != null && headerSection >= 0) {
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + headerOffset);
			header.draw(canvas);
			canvas.restore();
		}
	}
}
