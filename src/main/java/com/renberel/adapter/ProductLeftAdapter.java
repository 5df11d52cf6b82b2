/*
 * Fills the category column beside the product list, one row per UnitInfo showing its category
 * name. The row whose isChoose flag is set stands out by its background and text color. Rows reuse
 * a HoldView kept in the recycled view's tag.
 */
package com.renberel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renberel.base.BaseBaseAdapter;
import com.renberel.entity.UnitInfo;
import com.renberel.suyou.R;

public class ProductLeftAdapter extends BaseBaseAdapter<UnitInfo> {

    public ProductLeftAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HoldView holdView;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_lt_title, null);
            holdView = new HoldView(convertView);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }
        // The highlight follows each item's isChoose flag, not the list's own selection. A change
        // to the flag therefore shows only when getView runs again for that row.
        UnitInfo unitInfo = getItem(position);
        String cateName = unitInfo.getCategoryName();
        holdView.tv_title.setText(cateName);
        // Color.TRANSPARENT lets the chosen row show the parent background with
        // theme-colored text. Other rows get the content background. Both branches set both colors
        // because rows are recycled.
        if (unitInfo.isChoose()) {
            holdView.tv_title.setBackgroundColor(Color.TRANSPARENT);
            holdView.tv_title.setTextColor(context.getResources().getColor(R.color.color_theme));
        } else {
            holdView.tv_title.setBackgroundColor(context.getResources().getColor(R.color.content_bg));
            holdView.tv_title.setTextColor(context.getResources().getColor(R.color.text_normal));
        }
        return convertView;
    }

    class HoldView {
        private TextView tv_title;

        public HoldView(View convertView) {
            tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        }
    }
}
