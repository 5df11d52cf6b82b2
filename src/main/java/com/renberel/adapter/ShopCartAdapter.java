/*
 * Binds cart entries to rows that show name, spec, prices, quantity, coupon and limit markers, and
 * an image. The three action buttons share listeners passed in by the caller. Each button carries
 * its row position in its tag, so a listener reads getTag() to find the entry to act on. The edit
 * flag only decides whether the delete button shows, and it takes effect when rows are next bound.
 */
package com.renberel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renberel.base.BaseBaseAdapter;
import com.renberel.entity.ShopCartInfo;
import com.renberel.suyou.R;

/**
 * 购物车列表：减、加、删除三个按钮的tag为行号，编辑状态下显示删除
 */
public class ShopCartAdapter extends BaseBaseAdapter<ShopCartInfo> {
	private View.OnClickListener deleteListener;
	private View.OnClickListener minusListener;
	private View.OnClickListener plusListener;
	/** 编辑状态 */
	private boolean isVisable = false;

	public ShopCartAdapter(Context context, View.OnClickListener deleteListener, View.OnClickListener minusListener,
			View.OnClickListener plusListener) {
		super(context);
		this.deleteListener = deleteListener;
		this.minusListener = minusListener;
		this.plusListener = plusListener;
	}

	/**
	 * Read only in getView; this setter does not refresh the list, so rows already shown keep
	 * their delete-button state until they are bound again.
	 */
	public void setIsVisable(boolean isVisable) {
		this.isVisable = isVisable;
	}

	private DisplayImageOptions getoptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.icon_fail)
				.showImageForEmptyUri(R.mipmap.icon_fail)
				.showImageOnFail(R.mipmap.icon_fail)
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheOnDisc(true)
				.build();
		return options;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_shopcart, null);
			holdView = new HoldView(convertView);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		ShopCartInfo info = getItem(position);
		holdView.tv_name.setText(info.getProductName());
		holdView.tv_spec.setText(info.getSpeic());
		// The actual price comes first; the plain price below it is the struck-through original,
		// which shows only when there is a coupon.
		holdView.tv_actualprice.setText("￥" + info.getActualPrice());
		holdView.tv_price.setText("￥" + info.getPrice());
		holdView.tv_num.setText(info.getCount() + "");
		// 没有优惠时不显示优惠名称和原价
		String couponName = info.getCouponName();
		// Besides null and empty, the literal text "null" counts as no coupon. Both branches set
		// visibility because a recycled row may carry the other state.
		if (couponName == null || couponName.equals("") || couponName.equals("null")) {
			holdView.tv_coupon.setVisibility(View.GONE);
			holdView.tv_price.setVisibility(View.GONE);
		} else {
			holdView.tv_coupon.setVisibility(View.VISIBLE);
			holdView.tv_price.setVisibility(View.VISIBLE);
			holdView.tv_coupon.setText(couponName);
		}
		// The constant comes first, so a null flag falls to the hidden branch instead of throwing.
		if ("1".equals(info.getIslimit())) {
			holdView.tv_limit.setVisibility(View.VISIBLE);
		} else {
			holdView.tv_limit.setVisibility(View.GONE);
		}
		String url = info.getUrls() == null ? "" : info.getUrls();
		ImageLoader.getInstance().displayImage(url, holdView.iv_icon, getoptions());

		// Tags are reset on every bind because a recycled row may have held another position; the
		// listeners read this Integer to find the entry.
		holdView.tv_minus.setTag(position);
		holdView.tv_plus.setTag(position);
		holdView.tv_delete.setTag(position);
		holdView.tv_minus.setOnClickListener(minusListener);
		holdView.tv_plus.setOnClickListener(plusListener);
		holdView.tv_delete.setOnClickListener(deleteListener);
		holdView.tv_delete.setVisibility(isVisable ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class HoldView {
		private ImageView iv_icon;
		private TextView tv_name, tv_spec, tv_coupon, tv_limit, tv_actualprice, tv_price, tv_minus, tv_num, tv_plus,
				tv_delete;

		public HoldView(View convertView) {
			iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			tv_spec = (TextView) convertView.findViewById(R.id.tv_spec);
			tv_coupon = (TextView) convertView.findViewById(R.id.tv_coupon);
			tv_limit = (TextView) convertView.findViewById(R.id.tv_limit);
			tv_actualprice = (TextView) convertView.findViewById(R.id.tv_actualprice);
			// The next call replaces the paint's flags with exactly these two, and it runs once
			// per holder rather than on every bind.
			tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			// 原价加删除线
			tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			tv_minus = (TextView) convertView.findViewById(R.id.tv_minus);
			tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			tv_plus = (TextView) convertView.findViewById(R.id.tv_plus);
			tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
		}
	}
}
