/*
 * Sets up LitePal and the image loader at startup, and lazily creates one Volley queue that every
 * screen shares.
 */
package com.renberel.base;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.litepal.LitePalApplication;

/**
 * 应用入口：初始化本地数据库与图片加载，持有全应用共用的网络请求队列
 */
public class BaseApplication extends Application {
	private RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		LitePalApplication.initialize(this);
		// This has to run before any adapter calls ImageLoader.getInstance().displayImage.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * synchronized so that concurrent first calls still create only one queue.
	 */
	public synchronized RequestQueue getVolleyRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}
}
