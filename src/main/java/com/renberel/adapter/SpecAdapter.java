/*
 * Lists a product's spec options as text cells and highlights the one whose product id equals the
 * id given at construction.
 */
package com.renberel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renberel.base.BaseBaseAdapter;
import com.renberel.entity.DetailScaleInfo;
import com.renberel.suyou.R;

/**
 * 商品规格格子：规格+单位，当前商品的规格高亮
 */
public class SpecAdapter extends BaseBaseAdapter<DetailScaleInfo> {
	private String productId;

	public SpecAdapter(Context context, String productId) {
		super(context);
		this.productId = productId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_spec;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_spec, null);
		}
		tv_spec = (TextView) convertView.findViewById(R.id.tv_spec);
		DetailScaleInfo info = getItem(position);
		String unit = info.getUnit();
		// A missing unit appends nothing instead of the text "null".
		if (unit == null) {
			unit = "";
		}
		tv_spec.setText(info.getScale() + unit);
		// The match is null-safe. Both branches set color and background because recycled cells
		// keep the previous ones. Example: an id of "12" highlights only entries whose
		// getProductId() is "12".
		if (productId != null && productId.equals(info.getProductId())) {
			tv_spec.setTextColor(context.getResources().getColor(R.color.color_theme));
			tv_spec.setBackgroundResource(R.drawable.bg_cl_theme_transparent);
		} else {
			tv_spec.setTextColor(context.getResources().getColor(R.color.text_deep));
			tv_spec.setBackgroundResource(R.drawable.bg_cl_black_transparent);
		}
		return convertView;
	}
}
