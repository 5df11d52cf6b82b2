/*
 * Pages a list of ready-made views. Each page object is the view itself, attached when it is
 * instantiated and detached when it is destroyed.
 */
package com.renberel.base;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 以View为页面的ViewPager适配器
 */
public class BasePagerAdapter extends PagerAdapter {
	protected Context context;
	private ArrayList<View> views = new ArrayList<View>();

	public BasePagerAdapter(Context context) {
		this.context = context;
	}

	public void addViewToAdapter(View view) {
		views.add(view);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// The same view object is added each time, so destroyItem has to remove it first, since a
		// view can have only one parent.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
