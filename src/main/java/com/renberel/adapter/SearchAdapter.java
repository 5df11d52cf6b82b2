/*
 * Fills rows of search results: product name, spec with unit, list and actual price, the rule
 * label, a limit badge, and the first product image loaded via Universal Image Loader. Each row
 * reuses a HoldView from the recycled view's tag. The texts and badges it shows are set again on
 * each call, so recycled rows carry none of them over.
 */
package com.renberel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renberel.base.BaseBaseAdapter;
import com.renberel.entity.SearchListInfo;
import com.renberel.suyou.R;

public class SearchAdapter extends BaseBaseAdapter<SearchListInfo> {

    public SearchAdapter(Context context) {
        super(context);
    }

    /**
     * Shows one placeholder for loading, an empty URI and failure, and caches in memory only. A
     * new options object is built per call.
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
            convertView = layoutInflater.inflate(R.layout.item_search, null);
            holdView = new HoldView(convertView);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }
        SearchListInfo searchListInfo = getItem(position);
        String name = searchListInfo.getProductName();
        String rulename = searchListInfo.getRuleName();
        String scale = searchListInfo.getScale();
        String actualprice = searchListInfo.getActualPrice();
        String price = searchListInfo.getPrice();
        String unit = searchListInfo.getUnit();
        String isLimit = searchListInfo.getHasLimitRule();
        holdView.tv_name.setText(name);
        // unit and isLimit are dereferenced without a null check, so both must be non-null. scale
        // is only concatenated, so a null scale shows as the text null.
        holdView.tv_specif.setText(scale + unit.toString());
        holdView.tv_price.setText("￥" + price);
        holdView.tv_actualprice.setText("￥" + actualprice);
        // A null, empty or literal "null" rule name hides the rule label. It sets the list price
        // and tv_line to INVISIBLE so they keep their space. Otherwise all three show and the
        // label gets the name.
        if (rulename == null || rulename.equals("") || rulename.equals("null")) {
            holdView.tv_coupon.setVisibility(View.GONE);
            holdView.tv_price.setVisibility(View.INVISIBLE);
            holdView.tv_line.setVisibility(View.INVISIBLE);
        } else {
            holdView.tv_coupon.setVisibility(View.VISIBLE);
            holdView.tv_price.setVisibility(View.VISIBLE);
            holdView.tv_line.setVisibility(View.VISIBLE);
            holdView.tv_coupon.setText(rulename);
        }
        String[] imgs = searchListInfo.getImageUrls();
        String iconurl = "";

        // Only the first URL is used. With none, the empty string goes to the loader, which shows
        // the empty-URI placeholder.
        if (imgs != null && imgs.length > 0) {
            iconurl = imgs[0];
        }
        ImageLoader.getInstance().displayImage(iconurl, holdView.iv_icon, getoptions());
        // Only the exact string "1" shows the limit badge, and any other value hides it.
        if (isLimit.equals("1")) {
            holdView.tv_limit.setVisibility(View.VISIBLE);

        } else {
            holdView.tv_limit.setVisibility(View.GONE);
        }
        return convertView;
    }

    class HoldView {
        private TextView tv_coupon, tv_miao, tv_name, tv_specif, tv_actualprice, tv_price, tv_limit,tv_line;
        private ImageView iv_icon;
        private RelativeLayout rl_oldprice;

        public HoldView(View convertView) {
            iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            tv_coupon = (TextView) convertView.findViewById(R.id.tv_coupon);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            // tv_specif is looked up by the id tv_spec.
            tv_specif = (TextView) convertView.findViewById(R.id.tv_spec);
            tv_actualprice = (TextView) convertView.findViewById(R.id.tv_actualprice);
            tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            tv_limit = (TextView) convertView.findViewById(R.id.tv_limit);
            tv_miao = (TextView) convertView.findViewById(R.id.tv_miao);
            rl_oldprice = (RelativeLayout) convertView.findViewById(R.id.rl_oldprice);
            tv_line = (TextView) convertView.findViewById(R.id.tv_line);
        }
    }
}
