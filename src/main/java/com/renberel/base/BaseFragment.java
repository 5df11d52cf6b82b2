/*
 * Base fragment. Subclasses build their view in getAndInitView, and once the activity is created,
 * loadData and then resetData run in that order. Item clicks go to the host activity through
 * FragmentItemOnClickListener, tagged with the fragment's simple class name.
 */
package com.renberel.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;

/**
 * Fragment基类：视图建好后先loadData()再resetData()，点击事件回调给宿主Activity
 */
public abstract class BaseFragment extends Fragment {

	public interface FragmentItemOnClickListener {
		void onFragmentItemClick(String tag, int eventTagID, Object data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getAndInitView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 此时视图已加入界面
		loadData();
		resetData();
	}

	public abstract View getAndInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	/** 视图建好后加载数据 */
	public abstract void loadData();

	/** 首次显示及再次显示时刷新 */
	public abstract void resetData();

	protected void callbackActivityWhenFragmentItemClick(int eventTagID, Object data) {
		Activity activity = getActivity();
		// A host that does not implement the listener gets no callback, and the click is dropped.
		if (activity instanceof FragmentItemOnClickListener) {
			((FragmentItemOnClickListener) activity).onFragmentItemClick(getClass().getSimpleName(), eventTagID, data);
		}
	}

	public RequestQueue getVolleyRequestQueue() {
		// getActivity() returns null while the fragment is detached, so call this only while it is
		// attached.
		return ((BaseApplication) getActivity().getApplication()).getVolleyRequestQueue();
	}

	/**
	 * support-v4 r7 没有嵌套Fragment，子页面放在宿主Activity的FragmentManager里
	 */
	public FragmentManager getChildFragmentManager() {
		// Child fragments therefore share the host's manager, which is why BaseFragmentAdapter
		// tolerates a recursive-entry error.
		return getFragmentManager();
	}
}
