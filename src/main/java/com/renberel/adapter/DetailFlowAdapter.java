/*
 * Feeds a carousel of image URLs from the base adapter's list: it reports an effectively endless
 * count and maps each position back onto the list with a modulo, so the pager keeps scrolling and
 * the images repeat.
 */
package com.renberel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renberel.base.BaseBaseAdapter;
import com.renberel.suyou.R;

/**
 * 商品详情轮播图，循环显示；空地址显示占位图
 */
public class DetailFlowAdapter extends BaseBaseAdapter<String> {

	public DetailFlowAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE positions even when there is no data; getView guards that case.
		return Integer.MAX_VALUE;
	}

	private DisplayImageOptions getoptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.icon_fail)
				.showImageForEmptyUri(R.mipmap.icon_fail)
				.showImageOnFail(R.mipmap.icon_fail)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		return options;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = layoutInflater.inflate(R.layout.item_flow_image, null);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		// With an empty list this skips the modulo by zero, and the inflated item is returned with
		// no image request.
		if (adapterDatas.size() > 0) {
			// Example: with 3 URLs, position 7 maps to 7 % 3 = 1.
			String url = getItem(position % adapterDatas.size());
			ImageLoader.getInstance().displayImage(url == null ? "" : url, image, getoptions());
		}
		return view;
	}
}
