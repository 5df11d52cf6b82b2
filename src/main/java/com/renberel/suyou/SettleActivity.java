/*
 * Runs the order confirmation screen. It takes a checked order from the parseorder extra and shows
 * the goods, delivery times and prices. The user picks delivery or pickup, a pay way, an address,
 * a community and a discount, and then the order is posted. Price state lives in amount, fee and
 * discountAmount, and setPrice derives actualAmount from them, so each change to those fields is
 * followed by a setPrice call. A new address or community triggers reparse, whose reply replaces
 * the fee and times and clears the chosen time. A successful submit empties the local cart, sets
 * an ispay flag and shows a pay dialog.
 */
package com.renberel.suyou;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renberel.base.BaseActivity;
import com.renberel.entity.AddressListInfo;
import com.renberel.entity.OrderDetailListinfo;
import com.renberel.entity.OrderRuleInfo;
import com.renberel.entity.ParseOrderCodeInfo;
import com.renberel.entity.ParseOrderInfo;
import com.renberel.entity.SettleInfo;
import com.renberel.entity.SettleTimeInfo;
import com.renberel.entity.ShopCartInfo;
import com.renberel.utils.DialogUtils;
import com.renberel.utils.LogUtil;
import com.renberel.utils.ParseUtils;
import com.renberel.utils.SharePrefUtil;
import com.renberel.utils.ToastUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 确认订单
 */
public class SettleActivity extends BaseActivity {
	private ImageView iv_back;
	private Button btn_send, btn_take, btn_cash, btn_alipay, btn_weixin, btn_submit;
	private RelativeLayout rl_address, rl_community, rl_coupon;
	private TextView tv_accepter, tv_address, tv_community, tv_coupon, tv_price, tv_fee, tv_actual;
	private LinearLayout ll_time, ll_goods;
	private Dialog loadDialog, payDialog;
	/**
	 * The checked order passed in by the caller; getData closes the screen if it is missing.
	 */
	private ParseOrderInfo parseOrderInfo;
	/**
	 * Starts empty, so the row and request loops run zero times when the order has no details.
	 */
	private List<OrderDetailListinfo> details = new ArrayList<OrderDetailListinfo>();
	/**
	 * Selectable delivery times, at most one flagged as chosen; reparse rebuilds the list from the
	 * server reply.
	 */
	private ArrayList<SettleTimeInfo> timeInfos = new ArrayList<SettleTimeInfo>();
	/**
	 * sendTime stays null until a time row is tapped, and submit refuses to go on while it is
	 * null. token is sent as a header on both requests.
	 */
	private String token, addressId, communityId, sendTime;
	private int sendType = 1;//0:到店自提 1:送货上门
	/**
	 * Also indexes payNames, so it must stay within 0 to 2.
	 */
	private int payWay = 0;//0:货到付款 1:支付宝 2:微信
	private String[] payNames = {"货到付款", "支付宝支付", "微信支付"};
	/**
	 * Only one discount source is kept: a coupon fills couponId and blanks the rule fields, an
	 * order rule does the reverse, and empty strings mean none.
	 */
	private String couponId = "", ruleId = "", ruleType = "";
	/**
	 * discountAmount is the goods amount after any discount; it starts equal to amount and returns
	 * to amount when a discount is dropped.
	 */
	private BigDecimal amount, fee, discountAmount;//商品金额 配送费 优惠后金额
	/**
	 * The two-decimal total that is both shown and submitted; only setPrice writes it.
	 */
	private String actualAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settle);
		// initView must run first, because getData writes into the views it looks up.
		initView();
		getData();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_take = (Button) findViewById(R.id.btn_take);
		btn_cash = (Button) findViewById(R.id.btn_cash);
		btn_alipay = (Button) findViewById(R.id.btn_alipay);
		btn_weixin = (Button) findViewById(R.id.btn_weixin);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		rl_address = (RelativeLayout) findViewById(R.id.rl_address);
		rl_community = (RelativeLayout) findViewById(R.id.rl_community);
		rl_coupon = (RelativeLayout) findViewById(R.id.rl_coupon);
		tv_accepter = (TextView) findViewById(R.id.tv_accepter);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_community = (TextView) findViewById(R.id.tv_community);
		tv_coupon = (TextView) findViewById(R.id.tv_coupon);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_fee = (TextView) findViewById(R.id.tv_fee);
		tv_actual = (TextView) findViewById(R.id.tv_actual);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		ll_goods = (LinearLayout) findViewById(R.id.ll_goods);
		// Created once here and shown on submit; settleListener and errorListener close it.
		loadDialog = DialogUtils.createLoadingDialog(this, "正在提交订单", false);
		// One listener serves all these views and dispatches on the view id.
		View[] views = {iv_back, btn_send, btn_take, btn_cash, btn_alipay, btn_weixin, btn_submit, rl_address, rl_community, rl_coupon};
		for (View view : views) {
			view.setOnClickListener(onClickListener);
		}
	}

	private void getData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			parseOrderInfo = (ParseOrderInfo) bundle.getSerializable("parseorder");
		}
		// Covers both a missing Bundle and a missing extra; the return keeps the code below from
		// reading a null order.
		if (parseOrderInfo == null) {
			ToastUtil.show(this, "请重试", Toast.LENGTH_SHORT);
			finish();
			return;
		}
		// Every saved value defaults to the empty string, so addressId is never null and the
		// length check on submit works on first use.
		token = SharePrefUtil.getString(this, "token", "", "userinfo");
		addressId = SharePrefUtil.getString(this, "addressid", "", "userinfo");
		communityId = SharePrefUtil.getString(this, "communityid", "", "userinfo");
		String address = SharePrefUtil.getString(this, "address", "", "userinfo");
		tv_accepter.setText(SharePrefUtil.getString(this, "accptername", "", "userinfo") + "  "
				+ SharePrefUtil.getString(this, "accpterphone", "", "userinfo"));
		// An empty saved address shows a prompt instead of a blank line.
		tv_address.setText(address.length() > 0 ? address : "请选择收货地址");
		tv_community.setText(SharePrefUtil.getString(this, "community", "", "userinfo"));
		// toMoney turns a missing or malformed value into zero, so "12.5" gives 12.5 but "abc"
		// shows as ￥0.00 rather than throwing.
		amount = toMoney(parseOrderInfo.getAmount());
		fee = toMoney(parseOrderInfo.getFee());
		// With no discount chosen yet, the payable goods amount equals the full amount.
		discountAmount = amount;
		// A null time list leaves timeInfos empty; the time row is then blank, and submit keeps
		// asking for a time.
		if (parseOrderInfo.getSendTimes() != null) {
			for (String time : parseOrderInfo.getSendTimes()) {
				timeInfos.add(new SettleTimeInfo(time));
			}
		}
		setTimes();
		// 商品清单为校验后的结果
		if (parseOrderInfo.getDetails() != null) {
			details = parseOrderInfo.getDetails();
		}
		// Each detail gets its own inflated row. A null scale is left off; otherwise it follows
		// the name after a space, so name Milk with scale 1L shows as Milk 1L.
		for (OrderDetailListinfo info : details) {
			View view = getLayoutInflater().inflate(R.layout.item_settle, ll_goods, false);
			((TextView) view.findViewById(R.id.tv_name)).setText(info.getProductName() + (info.getScale() == null ? "" : " " + info.getScale()));
			((TextView) view.findViewById(R.id.tv_count)).setText("x" + info.getCount());
			((TextView) view.findViewById(R.id.tv_price)).setText("￥" + info.getActualPrice());
			ll_goods.addView(view);
		}
		// The initial highlights match the defaults, sendType 1 and payWay 0.
		changeBtn(btn_send, btn_take);
		changeBtn(btn_cash, btn_alipay, btn_weixin);
		// Delivery is the default, so the fee is included: amount 20 with fee 3.5 shows 实付:￥23.50.
		setPrice();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_back:
					finish();
					break;
				// Switching the delivery mode changes whether the fee counts, so the total is
				// recomputed; the address row applies only to home delivery.
				case R.id.btn_send:
					sendType = 1;
					changeBtn(btn_send, btn_take);
					rl_address.setVisibility(View.VISIBLE);
					setPrice();
					break;
				// Pickup hides the address row, and setPrice then leaves the fee out of the total.
				case R.id.btn_take:
					sendType = 0;
					changeBtn(btn_take, btn_send);
					rl_address.setVisibility(View.GONE);
					setPrice();
					break;
				// setPayWay runs first because switching to cash may also drop a selected coupon
				// and change the total.
				case R.id.btn_cash:
					setPayWay(0);
					changeBtn(btn_cash, btn_alipay, btn_weixin);
					break;
				case R.id.btn_alipay:
					setPayWay(1);
					changeBtn(btn_alipay, btn_cash, btn_weixin);
					break;
				case R.id.btn_weixin:
					setPayWay(2);
					changeBtn(btn_weixin, btn_cash, btn_alipay);
					break;
				case R.id.rl_address:
					// The screens opened here report back through onActivityResult, keyed by
					// result code.
					Bundle addressBundle = new Bundle();
					addressBundle.putInt("address", 2);
					openForResult(AddressActivity.class, addressBundle);
					break;
				case R.id.rl_community:
					Bundle areaBundle = new Bundle();
					areaBundle.putInt("area", 3);
					openForResult(ChooesAreaActivity.class, areaBundle);
					break;
				// The coupon screen receives the undiscounted goods amount and the current pay
				// way, and sends the discounted amount back in the actuallmount extra.
				case R.id.rl_coupon:
					Bundle couponBundle = new Bundle();
					couponBundle.putDouble("price", amount.doubleValue());
					couponBundle.putInt("payWay", payWay);
					openForResult(ChooseCouponActivity.class, couponBundle);
					break;
				case R.id.btn_submit:
					// The checks run in order: an address is needed only for delivery, then a time
					// is needed in either mode; only after both does the loading dialog show and
					// the order post.
					if (sendType == 1 && addressId.length() <= 0) {
						ToastUtil.show(SettleActivity.this, "请选择收货地址", 200);
					} else if (sendTime == null) {
						ToastUtil.show(SettleActivity.this, "请选择送达时间", 200);
					} else {
						DialogUtils.setDiaLogShow(loadDialog);
						submitOrder();
					}
					break;
			}
		}
	};

	private View.OnClickListener timeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the row index set in setTimes, which matches timeInfos because the rows
			// are rebuilt whenever the list changes.
			int position = (int) v.getTag();
			// Marks only the tapped entry as chosen and clears the rest; setTimes then redraws the
			// rows so the colors follow.
			for (int i = 0; i < timeInfos.size(); i++) {
				timeInfos.get(i).setIschoose(i == position);
			}
			sendTime = timeInfos.get(position).getTime();
			setTimes();
		}
	};

	private void openForResult(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		intent.putExtras(bundle);
		// Every screen uses request code 0; onActivityResult tells the screens apart by result
		// code instead.
		startActivityForResult(intent, 0);
	}

	/**
	 * 第一个按钮为选中状态
	 */
	private void changeBtn(Button chosen, Button... others) {
		// The others are reset before the chosen button is styled, so even if it were passed among
		// the others it would still end up highlighted.
		for (Button btn : others) {
			btn.setTextColor(getResources().getColor(R.color.text_deep));
			btn.setBackgroundResource(R.drawable.bg_cl_black_transparent);
		}
		chosen.setTextColor(getResources().getColor(R.color.color_theme));
		chosen.setBackgroundResource(R.drawable.bg_cl_theme_transparent);
	}

	/**
	 * 优惠券仅在线支付可用，改为货到付款时取消已选优惠券
	 */
	private void setPayWay(int way) {
		payWay = way;
		// Switching between online pay ways keeps the coupon. setPrice is needed here because
		// discountAmount changes.
		if (payWay == 0 && couponId.length() > 0) {
			couponId = "";
			discountAmount = amount;
			tv_coupon.setText("未使用优惠");
			setPrice();
		}
	}

	private void setTimes() {
		// Rows are rebuilt from scratch each time, so the old tags and listeners go with the
		// removed views.
		ll_time.removeAllViews();
		for (int i = 0; i < timeInfos.size(); i++) {
			TextView tv_time = new TextView(this);
			tv_time.setText(timeInfos.get(i).getTime());
			tv_time.setPadding(30, 20, 30, 20);
			// The text color is the only visible mark of the chosen time.
			tv_time.setTextColor(getResources().getColor(timeInfos.get(i).ischoose() ? R.color.color_theme : R.color.text_deep));
			tv_time.setTag(i);
			tv_time.setOnClickListener(timeOnClickListener);
			ll_time.addView(tv_time);
		}
	}

	private void setPrice() {
		// The fee counts only for home delivery. Rounding half-up to two places happens after the
		// fee is added, so 18.333 plus 2 gives 20.33.
		BigDecimal sendFee = sendType == 1 ? fee : BigDecimal.ZERO;
		actualAmount = discountAmount.add(sendFee).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		// The goods line always shows the undiscounted amount; only the total reflects the
		// discount.
		tv_price.setText("￥" + amount.setScale(2, BigDecimal.ROUND_HALF_UP));
		tv_fee.setText("￥" + sendFee.setScale(2, BigDecimal.ROUND_HALF_UP));
		tv_actual.setText("实付:￥" + actualAmount);
	}

	private BigDecimal toMoney(String money) {
		// Any parse failure, including null or text such as 12a, becomes zero instead of an
		// exception.
		try {
			return new BigDecimal(money);
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode alone; any code not listed, including a cancel, does nothing.
		// Each listed case reads from data, so those codes must arrive with an Intent.
		switch (resultCode) {
			// A chosen address also sets the community, because the shop may differ. Unlike the
			// community case, nothing is saved to preferences here.
			case 4://地址
				AddressListInfo addressListInfo = (AddressListInfo) data.getSerializableExtra("addresslist");
				addressId = addressListInfo.getId();
				communityId = addressListInfo.getCommunityId();
				tv_accepter.setText(addressListInfo.getName() + "  " + addressListInfo.getMobile());
				tv_address.setText(addressListInfo.getAddress());
				tv_community.setText(addressListInfo.getCommunityName());
				reparse();
				break;
			case 8://小区
				// The community is also saved under the same keys getData reads, so later visits
				// start with it.
				communityId = data.getStringExtra("communityId");
				tv_community.setText(data.getStringExtra("community"));
				SharePrefUtil.saveString(this, "community", data.getStringExtra("community"), "userinfo");
				SharePrefUtil.saveString(this, "communityid", communityId, "userinfo");
				reparse();
				break;
			case 9://不使用优惠
				// Clears every discount source at once and brings the total back to amount plus
				// any fee.
				couponId = "";
				ruleId = "";
				ruleType = "";
				discountAmount = amount;
				tv_coupon.setText("不使用优惠");
				setPrice();
				break;
			case 10://订单优惠
				// Order-rule discount: the coupon is cleared so that only the rule is sent. The
				// discounted amount comes from the extra; a bad value becomes zero, which leaves
				// the total as just the fee.
				OrderRuleInfo ruleInfo = (OrderRuleInfo) data.getSerializableExtra("ordercouponlist");
				couponId = "";
				ruleId = ruleInfo.getRuleId();
				ruleType = ruleInfo.getRuleType();
				discountAmount = toMoney(data.getStringExtra("actuallmount"));
				tv_coupon.setText(ruleInfo.getRuleName());
				setPrice();
				break;
			case 6://优惠券
				// Coupon discount: the rule fields are cleared so that only couponInstanceId is
				// sent.
				CouponListInfo couponListInfo = (CouponListInfo) data.getSerializableExtra("couponlist");
				couponId = couponListInfo.getId();
				ruleId = "";
				ruleType = "";
				discountAmount = toMoney(data.getStringExtra("actuallmount"));
				tv_coupon.setText(couponListInfo.getName());
				setPrice();
				break;
		}
	}

	/**
	 * 地址或小区改了，店铺可能不同：重新校验订单，配送费和送达时间按新店铺
	 */
	private void reparse() {
		String url = "https://api.shop.example/freshmart/api/index.php?m=order&f=parseOrder";
		// Sends only product ids and counts for re-checking; parseListener handles the reply.
		JSONArray productArray = new JSONArray();
		try {
			for (OrderDetailListinfo info : details) {
				productArray.put(new JSONObject().put("productId", info.getProductId()).put("count", info.getCount()));
			}
			// The token header is added by overriding getHeaders on the anonymous request.
			getVolleyRequestQueue().add(new JsonObjectRequest(Request.Method.POST, url, new JSONObject().put("data", productArray), parseListener, errorListener) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("token", token);
					return headers;
				}
			});
		} catch (JSONException e) {
			// If the JSON cannot be built, no request is sent and the old fee and times stay.
			e.printStackTrace();
		}
	}

	private Response.Listener<JSONObject> parseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ParseOrderCodeInfo info = ParseUtils.getObject(response.toString(), ParseOrderCodeInfo.class);
			// On code 200 the fee and time list are replaced and the chosen time is cleared, so
			// the user must pick a time again before submitting.
			if (info != null && info.getCode() == 200) {
				fee = toMoney(info.getData().getFee());
				timeInfos.clear();
				sendTime = null;
				for (String time : info.getData().getSendTimes()) {
					timeInfos.add(new SettleTimeInfo(time));
				}
				setTimes();
				// setPrice is called so the total reflects the new fee at once.
				setPrice();
			} else {
				// Otherwise the server's msg is shown, with fallback text when absent; the old fee
				// and times remain.
				ToastUtil.show(SettleActivity.this, response.optString("msg", "验证失败，请重新验证"), 200);
			}
		}
	};

	/**
	 * 提交订单 {"data":{"products":[{"productId","count"}],"sendType","addressId","communityId","sendTime",
	 * "payType","couponInstanceId","ruleId","ruleType","amount","actualAmount"}}
	 */
	private void submitOrder() {
		String url = "https://api.shop.example/freshmart/api/index.php?m=order&f=addOrder";
		LogUtil.d("url", url);
		RequestQueue requestQueue = getVolleyRequestQueue();
		JSONObject postObject = new JSONObject();
		JSONObject dataObject = new JSONObject();
		JSONArray productArray = new JSONArray();
		try {
			for (OrderDetailListinfo info : details) {
				JSONObject object = new JSONObject();
				object.put("productId", info.getProductId());
				object.put("count", info.getCount());
				productArray.put(object);
			}
			dataObject.put("products", productArray);
			// sendType and payType are sent as strings, such as "1" and "0".
			dataObject.put("sendType", "" + sendType);
			// Pickup orders send an empty addressId.
			dataObject.put("addressId", sendType == 1 ? addressId : "");
			dataObject.put("communityId", communityId);
			// sendTime is non-null here, because the submit click checks it before calling this
			// method.
			dataObject.put("sendTime", sendTime);
			dataObject.put("payType", "" + payWay);
			dataObject.put("couponInstanceId", couponId);
			dataObject.put("ruleId", ruleId);
			dataObject.put("ruleType", ruleType);
			// amount is the undiscounted goods total at two decimals, and actualAmount is the
			// value setPrice last computed, so both match what the screen shows.
			dataObject.put("amount", amount.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
			dataObject.put("actualAmount", actualAmount);
			postObject.put("data", dataObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A JSON error above is only printed; the body built so far is still logged and posted.
		LogUtil.d("postObject", postObject.toString());
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, postObject, settleListener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("token", token);
				return headers;
			}
		};
		requestQueue.add(request);
	}

	private Response.Listener<JSONObject> settleListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			LogUtil.d("response", response.toString());
			// The loading dialog is closed before the code is checked, so it goes away on success
			// and failure alike.
			DialogUtils.setDialogDismiss(loadDialog);
			SettleInfo settleInfo = ParseUtils.getObject(response.toString(), SettleInfo.class);
			if (settleInfo != null && settleInfo.getCode() == 200) {
				// Deletes every saved cart row through LitePal once the order is accepted.
				DataSupport.deleteAll(ShopCartInfo.class);
				// 首页据此切换到订单页，购物车页据此关闭
				SharedPreferences.Editor editor = getSharedPreferences("pay_confg", MODE_PRIVATE).edit();
				editor.putBoolean("ispay", true);
				// commit writes synchronously, so the flag is stored before the pay dialog
				// appears.
				editor.commit();
				// The dialog shows the final total and the pay way name that payWay picks from
				// payNames.
				payDialog = DialogUtils.creatPayDialog(SettleActivity.this, "￥" + actualAmount, payNames[payWay], payOnClickListener);
				payDialog.show();
			} else {
				ToastUtil.show(SettleActivity.this, response.optString("msg", "下单失败，请重试"), 200);
			}
		}
	};

	private View.OnClickListener payOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			payDialog.dismiss();
			// Cash on delivery needs no payment screen, while online ways open PayActivity; in
			// both cases this screen closes.
			if (payWay != 0) {
				openActivity(PayActivity.class);
			}
			finish();
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			LogUtil.d("error", error.toString());
			// Shared by the reparse and submit requests, so a failure in either shows the same
			// network message.
			DialogUtils.setDialogDismiss(loadDialog);
			ToastUtil.show(SettleActivity.this, "网络异常，请稍后重试", 200);
		}
	};
}
