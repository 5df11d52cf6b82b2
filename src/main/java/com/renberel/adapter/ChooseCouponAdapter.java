/*
 * Binds coupons in a chooser list: amount, minimum spend, name, validity days and a fixed
 * online-payment note. The constructor's type picks the amount colour for every row. A click
 * listener supplied by the caller sits on each row's detail area and gets the row's position from
 * its tag.
 */
package com.renberel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renberel.base.BaseBaseAdapter;
import com.renberel.suyou.CouponListInfo;
import com.renberel.suyou.R;

public class ChooseCouponAdapter extends BaseBaseAdapter<CouponListInfo> {
    /**
     * Compared with "0" on every bind, so it must be non-null.
     */
    private String type;
    private View.OnClickListener onClickListener;

    public ChooseCouponAdapter(Context context, String type, View.OnClickListener onClickListener) {
        super(context);
        this.type = type;
        this.onClickListener = onClickListener;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        HoldView hold = null;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_choose_coupon, null);
            hold = new HoldView(view);
            view.setTag(hold);
        } else {
            hold = (HoldView) view.getTag();
        }

        // "0" gives color_text and any other value gives text_light. Both TextViews are set on
        // every bind, so recycled rows always take the current colour.
        if (type.equals("0")) {
            hold.tv_m.setTextColor(context.getResources().getColor(R.color.color_text));
            hold.tv_money.setTextColor(context.getResources().getColor(R.color.color_text));
        } else {
            hold.tv_m.setTextColor(context.getResources().getColor(R.color.text_light));
            hold.tv_money.setTextColor(context.getResources().getColor(R.color.text_light));
        }
        CouponListInfo mCouponListInfo = getItem(position);
        String money = mCouponListInfo.getCash();//金额
        String amount = mCouponListInfo.getAmount();//满多少元可用
        String startTime = mCouponListInfo.getStartTime();
        String endTime = mCouponListInfo.getEndTime();
        // Keeps the text before the first space, so "day time" gives "day". Both times must
        // contain a space; otherwise indexOf returns -1 and substring throws.
        String newStartTime = startTime.substring(0, startTime.indexOf(" "));
        String newEndTime = endTime.substring(0, endTime.indexOf(" "));
        hold.tv_money.setText(money);
        hold.tv_max.setText("满" + amount + "元可用");
        hold.tv_name.setText(mCouponListInfo.getName());
        hold.tv_time.setText(newStartTime + "—" + newEndTime);
        hold.tv_limit.setText("仅在线支付使用");
        // With a null listener the detail area gets no tag and no handler.
        if (onClickListener != null) {
            hold.ll_detail.setTag(position);
            hold.ll_detail.setOnClickListener(onClickListener);
        }
        return view;
    }

    /**
     * Caches the row's views, looked up once per inflated layout.
     */
    class HoldView {
        private TextView tv_m;
        private TextView tv_money;
        private LinearLayout ll_detail;
        private TextView tv_max;
        private TextView tv_name;
        private TextView tv_time;
        private TextView tv_limit;

        public HoldView(View view) {
            tv_m = (TextView) view.findViewById(R.id.tv_m);
            tv_money = (TextView) view.findViewById(R.id.tv_money);
            ll_detail = (LinearLayout) view.findViewById(R.id.ll_detail);
            tv_max = (TextView) view.findViewById(R.id.tv_max);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_limit = (TextView) view.findViewById(R.id.tv_limit);
        }
    }
}
