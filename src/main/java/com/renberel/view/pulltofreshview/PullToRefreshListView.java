/*
 * Fills the pull-to-refresh container with a ListView and forwards the adapter and the item-click
 * listener to it.
 */
package com.renberel.view.pulltofreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView. The inner list has one (empty) header row, so item positions start at 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView listView = new ListView(context);
		// The header is an empty, unselectable view, which shifts click positions: adapter item 0
		// arrives as position 1.
		listView.addHeaderView(new View(context), null, false);
		// Prevents a divider after the invisible header.
		listView.setHeaderDividersEnabled(false);
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
