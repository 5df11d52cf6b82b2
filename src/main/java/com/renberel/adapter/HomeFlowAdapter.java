/*
 * Feeds an endless image carousel. getCount reports Integer.MAX_VALUE, and getView folds each
 * position back onto the real list with a modulo. It loads the item's first image URL through the
 * shared ImageLoader and attaches a click handler that opens a web page or a product detail
 * screen, chosen by the item's type.
 */
package com.renberel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renberel.base.BaseBaseAdapter;
import com.renberel.entity.AdverListInfo;
import com.renberel.suyou.DetailActivity;
import com.renberel.suyou.R;
import com.renberel.suyou.WebViewActivity;

public class HomeFlowAdapter extends BaseBaseAdapter<AdverListInfo> {
	private OnClickListener onClickListener;

	public HomeFlowAdapter(Context context, OnClickListener onClickListener) {
		super(context);
		this.onClickListener = onClickListener;
	}

	/**
	 * Reporting the largest int lets the carousel scroll almost without end while the real items
	 * repeat. With 3 items, positions 0, 3 and 6 all show item 0.
	 */
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	private DisplayImageOptions getoptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.ad_top).showImageForEmptyUri(R.mipmap.ad_top).showImageOnFail(R.mipmap.ad_top)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisc(true).build();
		return options;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = layoutInflater.inflate(R.layout.item_flow_image, null);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		// With an empty list the freshly inflated view is returned bare, with no image and no
		// listener. This check also keeps the modulo below from dividing by zero.
		if (adapterDatas.size()>0) {
			AdverListInfo info = getItem(position % adapterDatas.size());
			String[] urls = info.getImagesUrls();
			String url = "";
			if (urls != null && urls.length > 0) {
				url = urls[0];
			} 
			ImageLoader.getInstance().displayImage(url, image,getoptions());
			// The tag holds the folded index, not the raw position. Position 7 with 3 items gives
			// 1, so the handler can index adapterDatas directly, against the list as it stands
			// when the click happens.
			image.setTag(position % adapterDatas.size());
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v != null) {
						int pos = (int) v.getTag();
						String type = adapterDatas.get(pos).getType();
						// A null type would throw here, because a string switch dereferences its
						// value.
						switch (type) {
						case "0":
							Bundle bundle = new Bundle();
							bundle.putString("url", adapterDatas.get(pos).getUrl());
							Intent intent = new Intent(context, WebViewActivity.class);
							intent.putExtras(bundle);
							context.startActivity(intent);
							break;
						case "1":
							Bundle detailbundle = new Bundle();
							detailbundle.putString("productid", adapterDatas.get(pos).getProductId());
							Intent detailintent = new Intent(context, DetailActivity.class);
							detailintent.putExtras(detailbundle);
							context.startActivity(detailintent);
							break;

						default:
							break;
						}
					}
				}
			});
		}
		return view;
	}
}
