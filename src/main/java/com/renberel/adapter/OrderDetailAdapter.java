/*
 * Fills rows of an order's item list: product name, spec, count, list and actual price, the rule
 * label, and the first product image loaded through Universal Image Loader. Each row reuses a
 * HoldView cached in the recycled view's tag. For that reason every text and visibility is set on
 * each call, which clears what the row showed before. getoptions builds the image options passed
 * with each load.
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
import com.renberel.entity.OrderDetailListinfo;
import com.renberel.suyou.R;

public class OrderDetailAdapter extends BaseBaseAdapter<OrderDetailListinfo> {

    public OrderDetailAdapter(Context context) {
        super(context);
    }

    /**
     * Shows the same icon_fail drawable while loading, for an empty URI and on failure. It keeps
     * decoded images in memory so scrolling back reuses them. A new options object is built on
     * each call.
     */
    private DisplayImageOptions getoptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.icon_fail)
                .showImageForEmptyUri(R.mipmap.icon_fail)
                .showImageOnFail(R.mipmap.icon_fail)
                .cacheInMemory(true)
                .build();
        return options;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HoldView holdView;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_order_detail, null);
            holdView = new HoldView(convertView);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }
        // getItem(position) supplies the row's data. All its fields are read as strings and shown
        // as given, with no number formatting here.
        OrderDetailListinfo orderDetailListinfo = getItem(position);
        String name = orderDetailListinfo.getProductName();
        String ruleId = orderDetailListinfo.getRuleId();
        String rulename = orderDetailListinfo.getRuleName();
        String price = orderDetailListinfo.getPrice();
        String actualprice = orderDetailListinfo.getActualPrice();
        String count = orderDetailListinfo.getCount();

        String scale = orderDetailListinfo.getScale();
        holdView.tv_name.setText(name);
        // Both prices get the ￥ sign and the count gets an X in front. For example, price "9.90"
        // and count "2" display as ￥9.90 and X2.
        holdView.tv_price.setText("￥" + price);
        holdView.tv_actualprice.setText("￥" + actualprice);
        holdView.tv_count.setText("X" + count);
        holdView.tv_specif.setText(scale);
        // A rule counts as absent when its name is null, empty or the text "null", or its id is
        // "0". The null test must come first, and ruleId is read only once a name is present.
        // INVISIBLE keeps the space of the price views so the row does not shift, while the coupon
        // label collapses. Both branches set all three views because rows are recycled.
        if (rulename == null || rulename.equals("") || rulename.equals("null") || ruleId.equals("0")) {
            holdView.tv_coupon.setVisibility(View.GONE);
            holdView.tv_price.setVisibility(View.INVISIBLE);
            holdView.tv_line.setVisibility(View.INVISIBLE);
        } else {
            holdView.tv_coupon.setVisibility(View.VISIBLE);
            holdView.tv_price.setVisibility(View.VISIBLE);
            holdView.tv_line.setVisibility(View.VISIBLE);
            holdView.tv_coupon.setText(rulename);
        }
        // Only the first image URL is used. With a null or empty array, iconurl stays empty and
        // the loader shows the empty-URI placeholder from getoptions, replacing any picture left
        // on a recycled row.
        String[] imgs = orderDetailListinfo.getImageUrls();
        String iconurl = "";

        if (imgs != null && imgs.length > 0) {
            iconurl = imgs[0];
        }
        ImageLoader.getInstance().displayImage(iconurl, holdView.iv_icon, getoptions());
        return convertView;
    }

    /**
     * Holds the row's child views, found once when the row is inflated.
     */
    class HoldView {
        private TextView tv_coupon, tv_count, tv_price, tv_name, tv_actualprice, tv_specif, tv_line;
        private ImageView iv_icon;

        public HoldView(View convertView) {
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            tv_coupon = (TextView) convertView.findViewById(R.id.tv_coupon);
            tv_specif = (TextView) convertView.findViewById(R.id.tv_specif);
            iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            tv_line = (TextView) convertView.findViewById(R.id.tv_line);
            tv_actualprice = (TextView) convertView.findViewById(R.id.tv_actualprice);
            tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            tv_count = (TextView) convertView.findViewById(R.id.tv_count);
        }
    }
}
