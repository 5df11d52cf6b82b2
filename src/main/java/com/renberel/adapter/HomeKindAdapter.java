/*
 * Binds category entries to grid cells. Each cell shows the category name and the first of its
 * image URLs, loaded through the shared image loader with a fallback icon for the loading, empty
 * and failed states. Cell views are reused through a holder stored in the view tag.
 */
package com.renberel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renberel.base.BaseBaseAdapter;
import com.renberel.entity.PorductCListInfo;
import com.renberel.suyou.R;

/**
 * 首页分类格子：图标和分类名，点击由HomeFragment处理
 */
public class HomeKindAdapter extends BaseBaseAdapter<PorductCListInfo> {

	public HomeKindAdapter(Context context) {
		super(context);
	}

	private DisplayImageOptions getoptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.icon_fail)
				.showImageForEmptyUri(R.mipmap.icon_fail)
				.showImageOnFail(R.mipmap.icon_fail)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		return options;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		// A new cell gets its holder once, and a recycled cell takes the holder back from its tag,
		// so findViewById runs only when a cell is created.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_home_kind, null);
			holdView = new HoldView(convertView);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		PorductCListInfo info = getItem(position);
		holdView.tv_name.setText(info.getCategoryName());
		String[] imgs = info.getImageUrls();
		// A null or empty image array leaves the URL empty, and the loader answers that with the
		// empty-URI icon.
		String url = "";
		if (imgs != null && imgs.length > 0) {
			url = imgs[0];
		}
		ImageLoader.getInstance().displayImage(url, holdView.iv_icon, getoptions());
		return convertView;
	}

	class HoldView {
		private ImageView iv_icon;
		private TextView tv_name;

		public HoldView(View convertView) {
			iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		}
	}
}
