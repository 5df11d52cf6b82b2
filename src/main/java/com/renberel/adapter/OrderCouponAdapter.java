/*
 * Fills rows of an order-rule list. Each row shows an icon chosen by rule type and the rule name,
 * and can pass taps on a row area to one shared listener. A new row is inflated once and its child
 * views are cached in a HoldView stored as the row's tag. A recycled row gets that HoldView back,
 * so its children are never looked up again.
 */
package com.renberel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renberel.base.BaseBaseAdapter;
import com.renberel.entity.OrderRuleInfo;
import com.renberel.suyou.R;

public class OrderCouponAdapter extends BaseBaseAdapter<OrderRuleInfo> {
    /**
     * Shared by all rows and may be null. When it is null, rows get neither a click handler nor a
     * position tag.
     */
    private View.OnClickListener onClickListener;

    public OrderCouponAdapter(Context context, View.OnClickListener onClickListener) {
        super(context);
        this.onClickListener = onClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HoldView holdView;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_order_rule, null);
            holdView = new HoldView(convertView);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }
        OrderRuleInfo orderRuleInfo = getItem(position);

        // getRuleType is parsed as an integer, so it must hold decimal digits or Integer.valueOf
        // throws NumberFormatException. Types 1, 2 and 3 each pick an icon. Any other type leaves
        // the icon the recycled row last showed.
        int ruleType = Integer.valueOf(orderRuleInfo.getRuleType());
        switch (ruleType) {
            case 1:
                holdView.iv_ruletype.setImageResource(R.mipmap.rule_delete);
                break;

            case 2:
                holdView.iv_ruletype.setImageResource(R.mipmap.rule_discount);
                break;

            case 3:
                holdView.iv_ruletype.setImageResource(R.mipmap.rule_present);
                break;

        }
        String rulename = orderRuleInfo.getRuleName().toString();
        holdView.tv_rulename.setText(rulename);
        if (onClickListener != null) {
            // The row position goes into the tag so the one shared listener can tell which row was
            // tapped. For example, reading 2 from the tag maps back to getItem(2).
            holdView.rl_choose.setTag(position);
            holdView.rl_choose.setOnClickListener(onClickListener);
        }

        return convertView;
    }
    class HoldView {
        private ImageView iv_ruletype;
        private TextView tv_rulename;
        private RelativeLayout rl_choose;

        public HoldView(View convertView) {
            iv_ruletype = (ImageView) convertView.findViewById(R.id.iv_ruletype);
            tv_rulename = (TextView) convertView.findViewById(R.id.tv_rulename);
            rl_choose = (RelativeLayout) convertView.findViewById(R.id.rl_choose);
        }
    }
}
