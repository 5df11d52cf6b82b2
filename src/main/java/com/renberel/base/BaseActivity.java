/*
 * Base for screens. It wraps activity launching, with an optional network check, and switches
 * fragments in one container by hiding the shown one and then showing or adding the next. The last
 * fragment shown is remembered so the next switch knows what to hide.
 */
package com.renberel.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.android.volley.RequestQueue;
import com.renberel.utils.NetWorkUtils;
import com.renberel.utils.ToastUtil;

/**
 * 所有界面的基类：跳转、网络请求队列、Fragment切换
 */
public class BaseActivity extends FragmentActivity {
	/** 当前显示的Fragment */
	private Fragment currentFragment;

	/** 全应用共用的请求队列 */
	public RequestQueue getVolleyRequestQueue() {
		return ((BaseApplication) getApplication()).getVolleyRequestQueue();
	}

	public void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	public void openActivity(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(this, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

	public void openActivityAndCloseThis(Class<?> cls) {
		openActivity(cls);
		finish();
	}

	public void openActivityAndCloseThis(Class<?> cls, Bundle extras) {
		openActivity(cls, extras);
		finish();
	}

	/**
	 * 有网络时才打开界面
	 */
	public void openNetActivity(Class<?> cls, Bundle extras) {
		// Without a network, only a short toast appears and nothing is started.
		if (NetWorkUtils.isNetworkAvailable(this)) {
			openActivity(cls, extras);
		} else {
			ToastUtil.show(this, "网络不可用，请检查您的网络设置", 300);
		}
	}

	/**
	 * 显示fragment并隐藏当前的，tag为类名；已存在的不重建，调用其resetData()
	 */
	public void smartFragmentReplace(int containerViewId, Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (currentFragment != null && currentFragment != fragment) {
			ft.hide(currentFragment);
		}
		// Read before the commit, because after executePendingTransactions a new fragment would
		// also report itself as added.
		boolean exists = fragment.isAdded();
		if (exists) {
			ft.show(fragment);
		} else {
			ft.add(containerViewId, fragment, fragment.getClass().getSimpleName());
		}
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
		currentFragment = fragment;
		// Only fragments that were already added get resetData here; a newly added BaseFragment
		// gets loadData and resetData from onActivityCreated.
		if (exists && fragment instanceof BaseFragment) {
			((BaseFragment) fragment).resetData();
		}
	}
}
