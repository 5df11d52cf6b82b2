/*
 * Renders order rows from OrderListInfo into recycled item_order views. It fills codes, times,
 * address and amount, then shows or hides the coupon, pickup shop and address sections from the
 * model's fields. Fixed labels are chosen from the send-type and pay-type codes. Numeric status
 * strings decide which action buttons show. The cancel and right buttons carry their row position
 * in their tags and forward clicks to two caller-supplied listeners.
 */
package com.renberel.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renberel.base.BaseBaseAdapter;
import com.renberel.entity.OrderListInfo;
import com.renberel.suyou.R;

public class OrderAdapter extends BaseBaseAdapter<OrderListInfo> {
  /**
   * Either listener may be null, in which case its button gets no tag or listener from this
   * adapter.
   */
  private OnClickListener cancelClickListener, rightClickListener;

  public OrderAdapter(Context context, OnClickListener cancelClickListener,
      OnClickListener rightClickListener) {
    super(context);
    this.cancelClickListener = cancelClickListener;
    this.rightClickListener = rightClickListener;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    HoldView holdView = null;
    if (convertView == null) {
      convertView = layoutInflater.inflate(R.layout.item_order, null);
      holdView = new HoldView(convertView);
      convertView.setTag(holdView);
    } else {
      holdView = (HoldView) convertView.getTag();
    }

    OrderListInfo info = getItem(position);
    String orderNum = info.getOrderCode();
    String code = info.getReceivedCode();
    String orderTime = info.getOrderTime();
    String sendTime = info.getPeriod();
    String address = info.getAddress();
    String actualPrice = info.getActualAmount();
    String coupon = info.getCouponName();
    String couponId = info.getCouponId();
    String sendWay = info.getSendType();
    String payWay = info.getPayType();
    String statusName = info.getStatusName();
    String shopName = info.getShopName();

    holdView.tv_code.setText(code);
    holdView.tv_ordertime.setText(orderTime);
    holdView.tv_sendtime.setText(sendTime);
    holdView.tv_address.setText(address);
    // Prefixes the fullwidth yen/yuan sign to the actual amount string as given.
    holdView.tv_item_realmoney.setText("\uFFE5" + actualPrice);
    holdView.tv_item_ordernum.setText(orderNum);
    holdView.tv_order_status.setText(statusName);
    // The coupon section shows only when couponId is non-null, non-empty and not the literal text
    // "null". The coupon name is then taken from getCouponName.
    if (couponId != null && !couponId.equals("") && !couponId.equals("null")) {
      holdView.ll_coupon.setVisibility(View.VISIBLE);
      holdView.tv_item_coupon.setText(coupon);
    } else {
      holdView.ll_coupon.setVisibility(View.GONE);
    }
    // The same three-way emptiness test decides whether the pickup shop section appears.
    if (shopName != null && !shopName.equals("") && !shopName.equals("null")) {
      holdView.ll_take.setVisibility(View.VISIBLE);
      holdView.tv_shopname.setText(shopName);
    } else {
      holdView.ll_take.setVisibility(View.GONE);
    }
    // Send type "1" labels home delivery and shows the address section, and "0" labels in-store
    // pickup and hides it. Any other value leaves the recycled row's label and visibility as they
    // were. A null value throws here.
    switch (sendWay) {
      case "1":
        holdView.tv_sendway.setText("上门配送");
        holdView.ll_address.setVisibility(View.VISIBLE);
        break;
      case "0":
        holdView.ll_address.setVisibility(View.GONE);
        holdView.tv_sendway.setText("店铺自提");
        break;
    }
    // Maps pay type "0", "1" and "2" to three fixed payment labels. Any other value keeps the
    // previous text.
    switch (payWay) {
      case "0":
        holdView.tv_item_payway.setText("货到付款");
        break;
      case "1":
        holdView.tv_item_payway.setText("支付宝支付");
        break;
      case "2":
        holdView.tv_item_payway.setText("微信支付");
        break;
      default:
        break;
    }
    String status = info.getStatus();
    // Status "3" shows the cancel-order label. Statuses "4" through "10" show the
    // request-cancellation label. For example, status "7" shows request-cancellation and leaves
    // tv_right hidden by the later check. Statuses "11" through "13" hide tv_cancel, and unlisted
    // statuses leave it as recycled.
    switch (status) {
      case "3":
        holdView.tv_cancel.setText("取消订单");
        holdView.tv_cancel.setVisibility(View.VISIBLE);
        break;
      case "4":
        holdView.tv_cancel.setText("申请取消");
        holdView.tv_cancel.setVisibility(View.VISIBLE);
        break;
      case "5":
        holdView.tv_cancel.setText("申请取消");
        holdView.tv_cancel.setVisibility(View.VISIBLE);
        break;
      case "6":
        holdView.tv_cancel.setText("申请取消");
        holdView.tv_cancel.setVisibility(View.VISIBLE);

        break;
      case "7":
        holdView.tv_cancel.setText("申请取消");
        holdView.tv_cancel.setVisibility(View.VISIBLE);

        break;
      case "8":
        holdView.tv_cancel.setText("申请取消");
        holdView.tv_cancel.setVisibility(View.VISIBLE);

        break;
      case "9":
        holdView.tv_cancel.setText("申请取消");
        holdView.tv_cancel.setVisibility(View.VISIBLE);

        break;
      case "10":
        holdView.tv_cancel.setText("申请取消");
        holdView.tv_cancel.setVisibility(View.VISIBLE);

        break;
      case "11":
        // Whatever this case sets on tv_right is overwritten by the status "10" check further
        // down, which decides tv_right for every status.
        holdView.tv_right.setVisibility(View.INVISIBLE);
        holdView.tv_cancel.setVisibility(View.INVISIBLE);
        break;
      case "12":
        holdView.tv_cancel.setVisibility(View.INVISIBLE);
        break;
      case "13":
        holdView.tv_cancel.setVisibility(View.INVISIBLE);
        holdView.tv_right.setVisibility(View.INVISIBLE);
        break;
      default:
        break;
    }
    // The tag and listener are applied even when the button is INVISIBLE. An invisible view
    // receives no clicks, so they only take effect once it is shown again.
    if (cancelClickListener != null) {
      holdView.tv_cancel.setTag(position);
      holdView.tv_cancel.setOnClickListener(cancelClickListener);
    }
    // Only status "10" shows the right button, which is wired to rightClickListener. That status
    // also shows request-cancellation on tv_cancel. Every other status hides the right button but
    // keeps its space.
    if (status.equals("10")) {
      holdView.tv_right.setVisibility(View.VISIBLE);

      if (rightClickListener != null) {
        holdView.tv_right.setTag(position);
        holdView.tv_right.setOnClickListener(rightClickListener);
      }
    } else {
      holdView.tv_right.setVisibility(View.INVISIBLE);
    }

    return convertView;
  }

  /**
   * Caches the fifteen child views of an item_order row, looked up once when the row is inflated.
   */
  class HoldView {
    private TextView tv_code;
    private TextView tv_ordertime;
    private TextView tv_sendtime;
    private TextView tv_sendway;
    private TextView tv_address;
    private TextView tv_item_realmoney, tv_shopname;
    private TextView tv_item_coupon;
    private TextView tv_item_payway;
    private TextView tv_item_ordernum;
    private TextView tv_order_status;
    private TextView tv_cancel;
    private TextView tv_right;
    private LinearLayout ll_coupon;
    private LinearLayout ll_address;
    private LinearLayout ll_take;

    public HoldView(View view) {
      tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
      tv_right = (TextView) view.findViewById(R.id.tv_right);
      tv_code = (TextView) view.findViewById(R.id.tv_code);
      tv_ordertime = (TextView) view.findViewById(R.id.tv_ordertime);
      tv_sendway = (TextView) view.findViewById(R.id.tv_sendway);
      tv_sendtime = (TextView) view.findViewById(R.id.tv_sendtime);
      tv_address = (TextView) view.findViewById(R.id.tv_address);
      tv_item_coupon = (TextView) view.findViewById(R.id.tv_item_coupon);
      tv_item_realmoney = (TextView) view.findViewById(R.id.tv_item_realmoney);
      tv_item_payway = (TextView) view.findViewById(R.id.tv_item_payway);
      tv_item_ordernum = (TextView) view.findViewById(R.id.tv_item_ordernum);
      tv_order_status = (TextView) view.findViewById(R.id.tv_order_status);
      ll_coupon = (LinearLayout) view.findViewById(R.id.ll_coupon);
      ll_address = (LinearLayout) view.findViewById(R.id.ll_address);
      ll_take = (LinearLayout) view.findViewById(R.id.ll_take);
      tv_shopname = (TextView) view.findViewById(R.id.tv_shopname);
    }
  }
}
