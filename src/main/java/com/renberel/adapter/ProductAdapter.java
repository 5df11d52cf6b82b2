/*
 * Fills a sectioned product list. Each section is one UnitInfo from dataArrList, with a header row
 * naming its category, and each item row shows one product from that category's getData list. An
 * item row shows price, rule label, image, spec, sold-out and limit badges, and a cart counter.
 * Five optional click listeners are given at construction. Before attaching one, the row stores
 * its section and position under resource-id keys on the tapped view, so a single shared listener
 * can find the product. Item and header rows each cache their child views in a holder kept as the
 * view's tag.
 */
package com.renberel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renberel.base.BaseUnitAdapter;
import com.renberel.entity.UnitInfo;
import com.renberel.entity.UnitListInfo;
import com.renberel.suyou.R;

public class ProductAdapter extends BaseUnitAdapter<UnitInfo> {
    /**
     * Any of these may be null, and a null listener is simply not attached. Each one is shared by
     * all rows and reads section and position back from the tags set in getItemView.
     */
    private View.OnClickListener onClickListener;
    private View.OnClickListener addListener;
    private View.OnClickListener deleteListener;
    private View.OnClickListener moreListener;
    private View.OnClickListener iconListener;

    public ProductAdapter(Context context, View.OnClickListener onClickListener, View.OnClickListener addListener, View.OnClickListener deleteListener, View.OnClickListener moreListener, View.OnClickListener iconListener) {
        super(context);
        this.onClickListener = onClickListener;
        this.addListener = addListener;
        this.deleteListener = deleteListener;
        this.moreListener = moreListener;
        this.iconListener = iconListener;
    }

    /**
     * Decodes bitmaps as RGB_565, which takes two bytes per pixel with no alpha channel, half of
     * ARGB_8888. It also caches downloaded files on disk as well as in memory.
     */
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
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        HoldView holdView;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_rt_content, null);
            holdView = new HoldView(convertView);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }

        UnitInfo unitInfo = dataArrList.get(section);
        UnitListInfo unitListInfo = unitInfo.getData().get(position);

        String name = unitListInfo.getProductName();
        String rulename = unitListInfo.getRuleName();
        String actualPrice = unitListInfo.getActualPrice();
        String price = unitListInfo.getPrice();
        String status = unitListInfo.getStatus();
        String scale = unitListInfo.getScale();
        String unit = unitListInfo.getUnit();
        String multiScale = unitListInfo.getMultiScale();
        String hasLimitRule = unitListInfo.getHasLimitRule();

        holdView.tv_name.setText(name);
        // unit, multiScale, status and hasLimitRule are dereferenced without a null check, so each
        // must be non-null.
        holdView.tv_spec.setText(scale + unit.toString());
        holdView.tv_actualprice.setText("￥" + actualPrice);
        holdView.tv_price.setText("￥" + price);
        // Same absent-rule test as the order detail rows, but without a rule id check: only the
        // name decides whether the label, the list price and tv_line show.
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
        // Only the first image URL is used. With none, the empty URL makes the loader show its
        // empty-URI placeholder instead of a recycled picture.
        String[] imgs = unitListInfo.getImageUrls();
        String imageurl = "";
        if (imgs != null && imgs.length > 0) {
            imageurl = imgs[0];
        }
        ImageLoader.getInstance().displayImage(imageurl, holdView.iv_icon, getoptions());
        // tv_qi shows for each product whose multiScale is not "1", whatever its status.
        if (multiScale.equals("1")) {
            holdView.tv_qi.setVisibility(View.GONE);
        } else {
            holdView.tv_qi.setVisibility(View.VISIBLE);
        }
        // Status "0" hides the sold-out badge. It shows the inline ll_add controls when multiScale
        // is "1" and the iv_more button otherwise, so exactly one of the two is visible.
        if (status.equals("0")) {
            holdView.tv_soldout.setVisibility(View.GONE);
            if (multiScale.equals("1")) {
                holdView.ll_add.setVisibility(View.VISIBLE);
                holdView.iv_more.setVisibility(View.GONE);
            } else {
                holdView.ll_add.setVisibility(View.GONE);
                holdView.iv_more.setVisibility(View.VISIBLE);
                if (moreListener != null) {
                    // These keys differ from the add and delete keys, so moreListener must read
                    // product_mulitsetion and product_mulitposition.
                    holdView.iv_more.setTag(R.string.product_mulitsetion, section);
                    holdView.iv_more.setTag(R.string.product_mulitposition, position);
                    holdView.iv_more.setOnClickListener(moreListener);
                }
            }
        } else if (status.equals("1")) {

            holdView.ll_add.setVisibility(View.GONE);
            holdView.iv_more.setVisibility(View.GONE);
            holdView.tv_soldout.setVisibility(View.VISIBLE);
        }
        // Add and delete are wired only when both listeners exist, and both use the
        // product_section and product_position keys. For example, tapping iv_add in section 2,
        // position 4 lets addListener read 2 and 4 from those tags.
        if (addListener != null && deleteListener != null) {
            holdView.iv_add.setTag(R.string.product_section, section);
            holdView.iv_add.setTag(R.string.product_position, position);
            holdView.iv_delete.setTag(R.string.product_section, section);
            holdView.iv_delete.setTag(R.string.product_position, position);
            holdView.iv_add.setOnClickListener(addListener);
            holdView.iv_delete.setOnClickListener(deleteListener);
        }
        // A positive count shows the remove button and the number. Zero or less hides them with
        // INVISIBLE so their space stays in the row. The count is joined with "" because
        // setText(int) would treat an int as a string resource id.
        int shopcount = unitListInfo.getShopcount();
        if (shopcount > 0) {
            holdView.iv_delete.setVisibility(View.VISIBLE);
            holdView.tv_num.setVisibility(View.VISIBLE);
            holdView.tv_num.setText(shopcount + "");
        } else {
            holdView.iv_delete.setVisibility(View.INVISIBLE);
            holdView.tv_num.setVisibility(View.INVISIBLE);
        }
        // Uses the same keys as add and delete, so onClickListener reads them the same way.
        if (onClickListener != null) {
            holdView.ll_first.setTag(R.string.product_section, section);
            holdView.ll_first.setTag(R.string.product_position, position);
            holdView.ll_first.setOnClickListener(onClickListener);
        }
        if (iconListener != null) {
            // The icon has its own key pair, product_iconsetion and product_iconposition.
            holdView.iv_icon.setTag(R.string.product_iconsetion, section);
            holdView.iv_icon.setTag(R.string.product_iconposition, position);
            holdView.iv_icon.setOnClickListener(iconListener);
        }
        if (hasLimitRule.equals("1")) {
            holdView.tv_limit.setVisibility(View.VISIBLE);
        } else {
            holdView.tv_limit.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        HeaderHoldView headerHoldView;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_rt_title, null);
            headerHoldView = new HeaderHoldView(convertView);
            convertView.setTag(headerHoldView);
        } else {
            headerHoldView = (HeaderHoldView) convertView.getTag();
        }
        UnitInfo unitInfo = dataArrList.get(section);
        String cateName = unitInfo.getCategoryName();
        headerHoldView.tv_test.setText(cateName);
        return convertView;
    }

    class HeaderHoldView {
        private TextView tv_test;

        public HeaderHoldView(View convertView) {
            tv_test = (TextView) convertView.findViewById(R.id.tv_test);
        }
    }

    class HoldView {
        private LinearLayout ll_item, ll_add, ll_all,ll_first;
        private TextView tv_line, tv_name, tv_price, tv_coupon, tv_actualprice, tv_spec, tv_num, tv_miao,tv_soldout,tv_qi,tv_limit;
        private ImageView iv_icon, iv_delete, iv_add,iv_more;

        public HoldView(View convertView) {
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            iv_more = (ImageView) convertView.findViewById(R.id.iv_more);
            tv_soldout = (TextView) convertView.findViewById(R.id.tv_soldout);
            ll_add = (LinearLayout) convertView.findViewById(R.id.ll_add);
            iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
            tv_line = (TextView) convertView.findViewById(R.id.tv_line);
            ll_all = (LinearLayout) convertView.findViewById(R.id.ll_all);
            tv_qi = (TextView) convertView.findViewById(R.id.tv_qi);
            tv_limit = (TextView) convertView.findViewById(R.id.tv_limit);
            tv_miao = (TextView) convertView.findViewById(R.id.tv_miao);
            ll_first = (LinearLayout) convertView.findViewById(R.id.ll_first);
            iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            tv_coupon = (TextView) convertView.findViewById(R.id.tv_coupon);
            tv_spec = (TextView) convertView.findViewById(R.id.tv_spec);
            tv_actualprice = (TextView) convertView.findViewById(R.id.tv_actualprice);
            tv_price = (TextView) convertView.findViewById(R.id.tv_price);
        }
    }
}
