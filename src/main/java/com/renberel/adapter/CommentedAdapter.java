/*
 * Shows comments already submitted for order items, as read-only rows. Each row shows product
 * name, spec, prices, count, comment text, a star rating with a text label, and the first product
 * image. getView recycles rows through a holder. It derives both the label and the RatingBar value
 * from one parsed score.
 */
package com.renberel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renberel.base.BaseBaseAdapter;
import com.renberel.entity.OrderCommentListInfo;
import com.renberel.suyou.R;

public class CommentedAdapter extends BaseBaseAdapter<OrderCommentListInfo> {
    public CommentedAdapter(Context context) {
        super(context);
    }

    /**
     * Called once per bound row, so each row gets a fresh options object. icon_fail stands in
     * while loading, for an empty URI and after a failure.
     */
    private DisplayImageOptions getoptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.icon_fail)        // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.icon_fail)  // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.icon_fail)       // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
                .build();
        return options;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        HoldView hold = null;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_comment_order, null);
            hold = new HoldView(view);
            view.setTag(hold);
        } else {
            hold = (HoldView) view.getTag();
        }
        OrderCommentListInfo mOrderCommentListInfo = getItem(position);
        String name = mOrderCommentListInfo.getProductName();
        String spec = mOrderCommentListInfo.getScale();
        String price = mOrderCommentListInfo.getPrice();
        String actualprice = mOrderCommentListInfo.getActualPrice();
        String count = mOrderCommentListInfo.getNumber();
        String score = mOrderCommentListInfo.getScore();
        String comment = mOrderCommentListInfo.getContent();
        hold.tv_comment.setText(comment);
        hold.tv_name.setText(name);
        hold.tv_spec.setText(spec);
        // Values are shown as given, so a null price prints as "￥null".
        hold.tv_actualprice.setText("￥" + actualprice);
        hold.tv_price.setText("￥" + price);
        hold.tv_num.setText("X" + count);
        // score must be an integer string such as "4"; null or a decimal such as "4.5" makes
        // parseInt throw. Scores 0 to 5 map to labels, with 0 giving an empty label. Any other
        // value keeps the label left from the recycled view.
        int stars = Integer.parseInt(score);
        switch (stars) {
            case 0:
                hold.tv_ratibar.setText("");
                break;
            case 1:
                hold.tv_ratibar.setText("极差");
                break;
            case 2:
                hold.tv_ratibar.setText("失望");
                break;
            case 3:
                hold.tv_ratibar.setText("一般");
                break;
            case 4:
                hold.tv_ratibar.setText("满意");
                break;
            case 5:
                hold.tv_ratibar.setText("惊喜");
                break;
        }
        // The bar gets the same parsed integer, so it only ever shows whole stars.
        hold.rat_att.setRating(stars);
        String[] imageurls = mOrderCommentListInfo.getImageUrls();
        String imageurl;
        // Only the first image is shown. With no images, the empty URI makes the loader show
        // icon_fail as set in getoptions.
        if (imageurls != null && imageurls.length > 0) {
            imageurl = imageurls[0];
        } else {
            imageurl = "";
        }
        ImageLoader.getInstance().displayImage(imageurl, hold.iv_icon, getoptions());
        return view;
    }

    /**
     * Caches the row's views once per inflated layout; getView fills them on each bind.
     */
    class HoldView {
        private TextView tv_comment;//评论内容
        private ImageView iv_icon;
        private TextView tv_coupon;
        private TextView tv_name;
        private TextView tv_spec;
        private TextView tv_actualprice;
        private TextView tv_price;
        private TextView tv_num;
        private RatingBar rat_att;
        private TextView tv_ratibar;

        public HoldView(View view) {
            tv_comment = (TextView) view.findViewById(R.id.tv_comment);
            iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            tv_coupon = (TextView) view.findViewById(R.id.tv_coupon);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_spec = (TextView) view.findViewById(R.id.tv_spec);
            tv_actualprice = (TextView) view.findViewById(R.id.tv_actualprice);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            tv_num = (TextView) view.findViewById(R.id.tv_num);
            rat_att = (RatingBar) view.findViewById(R.id.rat_att);
            tv_ratibar = (TextView) view.findViewById(R.id.tv_ratibar);

        }
    }
}
