/*
 * Binds one order line per row of a comment form. Each row shows the product name, prices, count,
 * first image, a star RatingBar with a text label, and an EditText for the comment. Typed text and
 * chosen stars are written straight back into the row's OrderDetailListinfo, so the data list
 * holds the form's state. Both writes find their item through a position tag that getView
 * refreshes on every bind, because row views are recycled. touchedPosition remembers the last
 * comment box the user lifted a finger from, so focus can be put back on it after the list
 * rebinds.
 */
package com.renberel.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renberel.base.BaseBaseAdapter;
import com.renberel.entity.OrderDetailListinfo;
import com.renberel.suyou.R;

public class AddCommentAdapter extends BaseBaseAdapter<OrderDetailListinfo> {

    public AddCommentAdapter(Context context) {
        super(context);
    }

    /**
     * Builds a new options object on each call, so once per bound row. The one icon_fail drawable
     * covers loading, an empty URI and a failed load.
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
    public View getView(final int position, View view, ViewGroup parent) {
        HoldView hold = null;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_add_comment, null);
            hold = new HoldView(view);
            hold.ev_comment.setTag(Integer.valueOf(position));
            // Attached only when the row is inflated, and it records which row's box was touched.
            // Returning false lets the EditText still handle the touch itself, so it keeps its
            // normal focus and cursor behaviour.
            hold.ev_comment.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        //保存当前被点击的评论板
                        touchedPosition = (Integer) v.getTag();
                    }
                    return false;
                }
            });
            // One watcher is created per inflated row and bound to its holder, not to a position.
            // It reads the holder's current tag on each change, so after recycling it writes into
            // whatever row the view now shows.
            class MyTextWatcher implements TextWatcher {
                private HoldView mHolder;

                public MyTextWatcher(HoldView holder) {
                    mHolder = holder;
                }

                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    //保存editText文本数据
                    if (s != null) {
                        int position = (Integer) mHolder.ev_comment.getTag();
                        getDataFromAdapter().get(position).setContent(s.toString());
                    }
                }
            }
            hold.ev_comment.addTextChangedListener(new MyTextWatcher(hold));
            view.setTag(hold);
        } else {
            hold = (HoldView) view.getTag();
            // The tag must be updated before setText below. setText fires afterTextChanged, which
            // would otherwise copy this row's text into the item the view showed before.
            hold.ev_comment.setTag(Integer.valueOf(position));
        }
        String comment = getDataFromAdapter().get(position).getContent();
        // A null or empty content shows an empty box; through the watcher, this also stores "" as
        // the item's content.
        if (comment != null && !"".equals(comment)) {
            hold.ev_comment.setText(comment);
        } else {
            hold.ev_comment.setText("");
        }
        // Focus is cleared on every bind and given back only to the touched row, so a recycled
        // view does not keep focus that belongs to another row.
        hold.ev_comment.clearFocus();

        if (touchedPosition != -1 && touchedPosition == position) {
            hold.ev_comment.requestFocus();
        }
        OrderDetailListinfo mOrderDetailListinfo = getItem(position);
        final String name = mOrderDetailListinfo.getProductName();
        final String ruleid = mOrderDetailListinfo.getRuleId();
        final String rulename = mOrderDetailListinfo.getRuleName();
        final String price = mOrderDetailListinfo.getPrice();
        final String actualprice = mOrderDetailListinfo.getActualPrice();
        String count = mOrderDetailListinfo.getCount();
        float rating = mOrderDetailListinfo.getPoint();
        hold.tv_name.setText(name);
        hold.tv_price.setText("￥" + price + "元");
        hold.tv_actualprice.setText("￥" + actualprice + "元");
        hold.tv_count.setText("X" + count);
        String[] imageurls = mOrderDetailListinfo.getImageUrls();
        String imageurl;
        if (imageurls != null && imageurls.length > 0) {
            imageurl = imageurls[0];
        } else {
            imageurl = "";
        }
        ImageLoader.getInstance().displayImage(imageurl, hold.iv_icon, getoptions());
        // The tag is set before the listener and setRating, so a callback fired by setRating reads
        // this row's position rather than a stale one.
        hold.rat_att.setTag(Integer.valueOf(position));
        hold.rat_att.setOnRatingBarChangeListener(ratingBarChangeListener);
        hold.rat_att.setRating(mOrderDetailListinfo.getPoint());
        // The cast truncates, so a point of 3.5 gets the 3-star label. Values outside 0 to 5 match
        // no case and leave the label text from the view's previous use.
        int stars = (int) rating;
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
        return view;
    }

    /**
     * -1 means no comment box has been touched yet; the value is shared by all rows of this
     * adapter.
     */
    private Integer touchedPosition = -1;

    /**
     * One listener serves all rows. It stores the new rating in the item found through the bar's
     * tag, then rebinds the list so the star label text follows.
     */
    private RatingBar.OnRatingBarChangeListener ratingBarChangeListener = new RatingBar.OnRatingBarChangeListener() {

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            int position = (Integer) ratingBar.getTag();
            // 记录当前的值
            adapterDatas.get(position).setPoint(rating);
            // 刷新当前item
            notifyDataSetChanged();
        }
    };

    /**
     * Caches the row's child views once per inflated layout, so rebinding skips findViewById.
     */
    class HoldView {
        private RatingBar rat_att;
        private EditText ev_comment;//评论内容
        private TextView tv_ratibar;
        private ImageView iv_icon;
        private TextView tv_coupon;
        private TextView tv_name;
        private TextView tv_spec;
        private TextView tv_actualprice;
        private TextView tv_price;
        private TextView tv_count;

        public HoldView(View view) {
            rat_att = (RatingBar) view.findViewById(R.id.rat_att);
            ev_comment = (EditText) view.findViewById(R.id.ev_comment);
            tv_ratibar = (TextView) view.findViewById(R.id.tv_ratibar);
            iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            tv_coupon = (TextView) view.findViewById(R.id.tv_coupon);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_spec = (TextView) view.findViewById(R.id.tv_spec);
            tv_actualprice = (TextView) view.findViewById(R.id.tv_actualprice);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            tv_count = (TextView) view.findViewById(R.id.tv_count);

        }
    }

}
