/*
 * Shows full-size product images in a list. When an image finishes loading, it calls the utility
 * to size the given ListView from its children. The set of loaded URLs limits that call to one per
 * distinct URL, so a row that is scrolled back into view does not trigger it again.
 */
package com.renberel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renberel.base.BaseBaseAdapter;
import com.renberel.suyou.R;
import com.renberel.utils.Utility;

import java.util.HashSet;

/**
 * 商品详情长图列表；每张图加载完后重新计算列表高度
 */
public class LargeImageAdapter extends BaseBaseAdapter<String> {
	/**
	 * The list whose height is recalculated; it is passed in because the adapter holds no other
	 * reference to it.
	 */
	private ListView listView;
	/** 已加载完成的图片，每张只重新计算一次高度 */
	private HashSet<String> loadedUrls = new HashSet<String>();

	public LargeImageAdapter(Context context, ListView listView) {
		super(context);
		this.listView = listView;
	}

	private DisplayImageOptions getoptions() {
		// No memory cache and no scaling: images are decoded at their own size and kept only in
		// the disk cache.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.icon_large_fail)
				.showImageForEmptyUri(R.mipmap.icon_large_fail)
				.showImageOnFail(R.mipmap.icon_large_fail)
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.NONE)
				.build();
		return options;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_large_image, null);
		}
		ImageView iv_large = (ImageView) convertView.findViewById(R.id.iv_large);
		ImageLoader.getInstance().displayImage(getItem(position), iv_large, getoptions(),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// add returns false for a URL already in the set, so only the first
						// completion for each URL reaches the height update.
						if (loadedUrls.add(imageUri)) {
							Utility.setListViewHeightBasedOnChildren(listView);
						}
					}
				});
		return convertView;
	}
}
