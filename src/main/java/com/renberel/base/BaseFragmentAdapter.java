/*
 * Serves a list of fragments to a ViewPager through FragmentPagerAdapter, in the order they were
 * added.
 */
package com.renberel.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.renberel.utils.LogUtil;

import java.util.ArrayList;

/**
 * ViewPager中的Fragment适配器
 */
public class BaseFragmentAdapter extends FragmentPagerAdapter {
	private static final String TAG = "BaseFragmentAdapter";
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	public BaseFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * If fragments are added after the pager has this adapter, the caller must call
	 * notifyDataSetChanged; this method does not.
	 */
	public void addFragmentToAdapter(Fragment fragment) {
		fragments.add(fragment);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		try {
			super.finishUpdate(container);
		} catch (IllegalStateException e) {
			// 页面在宿主FragmentManager执行事务时创建（见BaseFragment.getChildFragmentManager）：
			// 已提交的事务由正在执行的循环随后完成
			if (e.getMessage() == null || !e.getMessage().startsWith("Recursive entry")) {
				throw e;
			}
			LogUtil.d(TAG, e.toString());
		}
	}
}
