/*
 * Shows one order fetched from the server by its id and lets the user act on it: cancel or confirm
 * it, view or write a comment, call the shop, or share a coupon link through WeChat. onCreate
 * reads the order id from the launching intent and wires the views, and onStart fetches the order
 * each time the screen becomes visible. The detail listener copies the response into fields and
 * renders them, and the click handlers later read those fields (status, shop phone, order number).
 * Status changes are POSTed, and a 200 reply triggers a fresh detail fetch. Every request sends
 * the stored token as a header.
 */
package com.renberel.suyou;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renberel.adapter.OrderDetailAdapter;
import com.renberel.base.BaseActivity;
import com.renberel.entity.OrderDetailListinfo;
import com.renberel.entity.OrderDetailinfo;
import com.renberel.entity.OrderDinfo;
import com.renberel.entity.PostInfo;
import com.renberel.entity.WxInfo;
import com.renberel.utils.DialogUtils;
import com.renberel.utils.LogUtil;
import com.renberel.utils.ParseUtils;
import com.renberel.utils.SharePrefUtil;
import com.renberel.utils.ToastUtil;
import com.renberel.view.NoScrollListView;
import com.renberel.view.pulltofreshview.PullToRefreshBase;
import com.renberel.view.pulltofreshview.PullToRefreshScrollView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity {

	/**
	 * WeChat API handle, created and registered in onCreate and used only by wxShare.
	 */
	private IWXAPI api;

	private NoScrollListView nlv_order_detail;

	private ImageView iv_back, iv_wx;
	private RelativeLayout rl_data;
	/**
	 * Starts empty, is replaced by the intent extra in getData, and is overwritten with the
	 * server's order id on each successful load.
	 */
	private String orderId = "";
	/**
	 * Filled from the latest OrderDetailinfo by setOrderDetail, except token and userMobile, which
	 * initView reads from preferences; the rest stay null until the first successful load.
	 */
	private String orderNum, statusName, orderTime, sendWay, sendTime, address, sendfee, actualPrice, price,
			coupon, payway, userName, userPhone, receivedCode, couponId, commentstatus, statusId, token, shopPhone,
			userMobile;
	private PullToRefreshScrollView pull_scroll;
	private TextView tv_item_ordernum, tv_order_status, tv_ordertime,
			tv_sendway, tv_sendtime, tv_address, tv_price, tv_sendfee,
			tv_item_coupon, tv_item_realmoney, tv_item_payway, tv_user,
			tv_phone, tv_cancel, tv_right, tv_code, tv_chakan, tv_comment;
	private LinearLayout ll_coupon, ll_address;
	private OrderDetailAdapter detailAdapter;
	private Dialog loadDialog;
	private OrderDetailinfo detailinfo;
	private Button btn_phone_service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		// Registering with the same id before any sendReq lets share requests be routed to WeChat.
		api.registerApp("WX_APP_ID_PLACEHOLDER");
		// Both calls must finish before onStart, which uses orderId and pull_scroll.
		getData();
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs after onCreate and again whenever the activity returns to the foreground,
		// so the order is re-fetched every time, including after coming back from a comment
		// screen.
		getOrderDetail(orderId);
		pull_scroll.getRefreshableView().smoothScrollTo(0, 0);
	}

	private void getData() {
		Bundle bundle = getIntent().getExtras();
		// Without extras orderId stays empty and the request is sent with an empty order
		// parameter.
		if (bundle != null) {
			orderId = bundle.getString("orderid");
		}
	}

	private void initView() {
		nlv_order_detail = (NoScrollListView) findViewById(R.id.nlv_order_detail);
		pull_scroll = (PullToRefreshScrollView) findViewById(R.id.pull_scroll);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		rl_data = (RelativeLayout) findViewById(R.id.rl_data);
		iv_wx = (ImageView) findViewById(R.id.iv_wx);
		tv_item_ordernum = (TextView) findViewById(R.id.tv_item_ordernum);
		tv_order_status = (TextView) findViewById(R.id.tv_order_status);
		tv_ordertime = (TextView) findViewById(R.id.tv_ordertime);
		tv_sendway = (TextView) findViewById(R.id.tv_sendway);
		tv_sendtime = (TextView) findViewById(R.id.tv_sendtime);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_sendfee = (TextView) findViewById(R.id.tv_sendfee);
		tv_item_coupon = (TextView) findViewById(R.id.tv_item_coupon);
		tv_item_realmoney = (TextView) findViewById(R.id.tv_item_realmoney);
		tv_item_payway = (TextView) findViewById(R.id.tv_item_payway);
		tv_user = (TextView) findViewById(R.id.tv_user);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_chakan = (TextView) findViewById(R.id.tv_chakan);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_code = (TextView) findViewById(R.id.tv_code);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		btn_phone_service = (Button) findViewById(R.id.btn_phone_service);
		ll_coupon = (LinearLayout) findViewById(R.id.ll_coupon);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		// Created once; click handlers show it before a status change, and the detail, status and
		// shared error listeners dismiss it.
		loadDialog = DialogUtils.createLoadingDialog(this, "请稍候", true);
		// Only the pull-down gesture from the top is enabled.
		pull_scroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pull_scroll.setOnRefreshListener(onRefreshListener);
		btn_phone_service.setOnClickListener(onClickListener);
		iv_back.setOnClickListener(onClickListener);
		tv_chakan.setOnClickListener(onClickListener);
		tv_comment.setOnClickListener(onClickListener);
		tv_right.setOnClickListener(onClickListener);
		tv_cancel.setOnClickListener(onClickListener);
		iv_wx.setOnClickListener(onClickListener);
		// The token defaults to an empty string and is attached as a header to all three request
		// types; userMobile is placed in the shared coupon link.
		token = SharePrefUtil.getString(this, "token", "", "userinfo");
		userMobile = SharePrefUtil.getString(this, "userName", "", "userinfo");
	}

	/**
	 * Copies the response into fields, fills the text views, maps the numeric codes to labels,
	 * sets button visibility from the status and comment flag, then rebuilds the product list.
	 */
	private void setOrderDetail(OrderDetailinfo detail) {
		orderNum = detail.getOrderCode();
		statusName = detail.getStatusName();
		statusId = detail.getStatus();
		orderId = detail.getOrderId();
		orderTime = detail.getOrderTime();
		sendWay = detail.getSendType();
		sendTime = detail.getSendTime();
		address = detail.getAddress();
		sendfee = detail.getFee();
		actualPrice = detail.getActualAmount();
		price = detail.getAmount();
		coupon = detail.getCouponName();
		couponId = detail.getCouponId();
		payway = detail.getPayType();
		shopPhone = detail.getShopPhone();
		userName = detail.getAccepterName();
		userPhone = detail.getAccepterMobile();
		receivedCode = detail.getReceivedCode();
		commentstatus = detail.getIsCommented();
		tv_code.setText(receivedCode);
		tv_user.setText(userName);
		tv_phone.setText(userPhone);
		tv_item_ordernum.setText(orderNum);
		tv_order_status.setText(statusName);
		tv_ordertime.setText(orderTime);
		tv_sendtime.setText(sendTime);
		tv_address.setText(address);
		tv_item_realmoney.setText("￥ " + actualPrice);
		tv_price.setText("￥ " + price);
		tv_sendfee.setText("￥ " + sendfee);
		// A null id, an empty id and the literal text "null" all count as no coupon.
		if (couponId == null || couponId.equals("") || couponId.equals("null")) {
			ll_coupon.setVisibility(View.VISIBLE);
			tv_item_coupon.setText("未使用优惠");
		} else {
			ll_coupon.setVisibility(View.VISIBLE);
			tv_item_coupon.setText(coupon);
		}
		// Send type "0" hides the address row, "1" shows it; any other value leaves the label and
		// row as they were.
		switch (sendWay) {
			case "0":
				tv_sendway.setText("店铺自提");
				ll_address.setVisibility(View.GONE);
				break;
			case "1":
				tv_sendway.setText("上门配送");
				ll_address.setVisibility(View.VISIBLE);
				break;
		}
		// Pay type codes 0, 1 and 2 map to three fixed labels; unknown codes leave the previous
		// text.
		switch (payway) {
			case "0":
				tv_item_payway.setText("货到付款");
				break;
			case "1":
				tv_item_payway.setText("支付宝支付");
				break;
			case "2":
				tv_item_payway.setText("微信支付");
				break;
		}
		// "3" relabels and shows cancel; "4" to "9" show cancel; "10" shows cancel and the confirm
		// button; "11" to "13" hide both with INVISIBLE, so they keep their space. Codes outside 3
		// to 13 change nothing.
		switch (statusId) {
			case "3":
				tv_cancel.setText("取消订单");
				tv_cancel.setVisibility(View.VISIBLE);
				break;
			case "4":
				tv_cancel.setVisibility(View.VISIBLE);
				break;
			case "5":
				tv_cancel.setVisibility(View.VISIBLE);
				break;
			case "6":
				tv_cancel.setVisibility(View.VISIBLE);
				break;
			case "7":
				tv_cancel.setVisibility(View.VISIBLE);
				break;
			case "8":
				tv_cancel.setVisibility(View.VISIBLE);
				break;
			case "9":
				tv_cancel.setVisibility(View.VISIBLE);
				break;
			case "10":
				tv_cancel.setVisibility(View.VISIBLE);
				tv_right.setVisibility(View.VISIBLE);
				break;
			case "11":
				tv_cancel.setVisibility(View.INVISIBLE);
				tv_right.setVisibility(View.INVISIBLE);
				break;
			case "12":
				tv_cancel.setVisibility(View.INVISIBLE);
				tv_right.setVisibility(View.INVISIBLE);
				break;
			case "13":
				tv_cancel.setVisibility(View.INVISIBLE);
				tv_right.setVisibility(View.INVISIBLE);
				break;
		}
		// An isCommented value of "1" shows the view-comment button and hides the write-comment
		// button.
		if (commentstatus.equals("1")) {
			tv_chakan.setVisibility(View.VISIBLE);
			tv_comment.setVisibility(View.INVISIBLE);
		} else {
			tv_chakan.setVisibility(View.INVISIBLE);
		}
		// Write-comment is only made visible for statuses 11 and 13. For example, status "11" with
		// isCommented "0" hides view-comment and shows write-comment, while status "10" with "0"
		// leaves write-comment as the layout set it.
		if (statusId.equals("11") || statusId.equals("13")) {
			if (commentstatus.equals("1")) {
				tv_chakan.setVisibility(View.VISIBLE);
				tv_comment.setVisibility(View.INVISIBLE);
			} else {
				tv_chakan.setVisibility(View.INVISIBLE);
				tv_comment.setVisibility(View.VISIBLE);
			}
		}
		// The cast assumes getDetails returns an ArrayList instance.
		ArrayList<OrderDetailListinfo> listinfos = (ArrayList<OrderDetailListinfo>) detail
				.getDetails();
		setListData(listinfos);
	}

	private void setListData(ArrayList<OrderDetailListinfo> listinfos) {
		// A new adapter is built on every load, so rows from the previous load are replaced rather
		// than appended.
		detailAdapter = new OrderDetailAdapter(OrderDetailActivity.this);
		nlv_order_detail.setAdapter(detailAdapter);
		detailAdapter.setDataToAdapter(listinfos);
		detailAdapter.notifyDataSetChanged();
	}

	/**
	 * GET with the order id in the query string; getHeaders is overridden to add the token, and
	 * replies go to orderDetailListener or the shared errorListener.
	 */
	private void getOrderDetail(String orderId) {
		String url = "https://api.market.example/freshmart/api/index.php?m=order&f=getOrderById&order=" + orderId;
		LogUtil.d("url", url);
		RequestQueue requestQueue = getVolleyRequestQueue();
		JsonObjectRequest objectRequest = new JsonObjectRequest(url,
				orderDetailListener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				map.put("token", token);
				return map;
			}
		};
		requestQueue.add(objectRequest);
	}

	private Response.Listener<JSONObject> orderDetailListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			LogUtil.d("response", response.toString());
			// The dialog is dismissed before parsing, so it closes even when the body cannot be
			// parsed.
			DialogUtils.setDialogDismiss(loadDialog);
			OrderDinfo orderDinfo = ParseUtils.getObject(
					response.toString(), OrderDinfo.class);
			// Only code 200 with non-null data reveals rl_data and renders it; any other reply
			// leaves the screen as it was without a message.
			if (orderDinfo != null) {
				if (orderDinfo.getCode() == 200) {
					detailinfo = orderDinfo.getData();
					if (detailinfo != null) {
						rl_data.setVisibility(View.VISIBLE);
						setOrderDetail(detailinfo);
					}
				}
			}

		}
	};

	/**
	 * POSTs {"data":{"orderId","status","reason"}} with the token header. A JSONException is only
	 * printed, and the request is still sent with whatever keys were added.
	 */
	private void changeOrderStatus(String orderId, String status, String reason) {
		String url = "https://api.market.example/freshmart/api/index.php?m=order&f=saveOrderStatus";
		LogUtil.d("url", url);
		RequestQueue requestQueue = getVolleyRequestQueue();
		JSONObject object = new JSONObject();
		JSONObject statusObject = new JSONObject();
		try {
			statusObject.put("orderId", orderId);
			statusObject.put("status", status);
			statusObject.put("reason", reason);
			object.put("data", statusObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.d("postObject", object.toString());
		JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
				url, object, statusListener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				map.put("token", token);
				return map;
			}
		};
		requestQueue.add(objectRequest);
	}

	private Response.Listener<JSONObject> statusListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			LogUtil.d("response", response.toString());
			DialogUtils.setDialogDismiss(loadDialog);
			PostInfo postInfo = ParseUtils.getObject(response.toString(),
					PostInfo.class);
			if (postInfo != null) {
				int code = postInfo.getCode();
				// On 200 the order is re-fetched so the new status drives the buttons; that fetch
				// does not show the loading dialog again. Other codes show the server message as a
				// toast.
				switch (code) {
					case 200:
						getOrderDetail(orderId);
						break;
					default:
						ToastUtil.show(OrderDetailActivity.this,
								postInfo.getMsg(), 200);
						break;
				}
			}
		}
	};

	/**
	 * Shared by the detail and status requests: it logs the error and closes the dialog, with no
	 * message to the user.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			LogUtil.d("error", error.toString());
			DialogUtils.setDialogDismiss(loadDialog);
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// A fresh bundle is built per click and used only by the comment branches.
			Bundle bundle = new Bundle();
			switch (v.getId()) {
				case R.id.iv_back:
					finish();
					break;
				case R.id.iv_wx:
					getHongbao();
					break;
				case R.id.tv_cancel:
					// Status "3" can be cancelled by the user directly; otherwise offer to call the shop
					if (statusId.equals("3")) {
						DialogUtils.setDiaLogShow(loadDialog);
						// Status "3" is sent as status "12" with a fixed cancel reason; the reply
						// is handled by statusListener.
						changeOrderStatus(orderId, "12", "用户取消");
					} else {
						AlertDialog.Builder cancelBuilder = new AlertDialog.Builder(OrderDetailActivity.this);
						cancelBuilder.setTitle("提示");
						cancelBuilder.setMessage("我们将会为您联系客服");
						cancelBuilder.setPositiveButton("联系客服", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// ACTION_CALL dials immediately rather than opening the dialer,
								// which Android only permits with the CALL_PHONE permission.
								Intent intent = new Intent(
										Intent.ACTION_CALL, Uri
										.parse("tel:" + shopPhone));
								startActivity(intent);
							}
						});
						cancelBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						});
						cancelBuilder.show();
					}
					break;
				case R.id.tv_chakan:
					// CommentedActivity receives the order id and order number from the last load.
					bundle.putString("orderid", orderId);
					bundle.putString("ordernum", orderNum);
					openActivity(CommentedActivity.class, bundle);
					break;
				case R.id.tv_right:
					DialogUtils.setDiaLogShow(loadDialog);
					// Confirm sends status "13" with an empty reason; a 200 reply reloads the
					// order, which then shows the comment buttons for status 13.
					changeOrderStatus(orderId, "13", "");
					break;
				case R.id.tv_comment:
					// Hands the whole last-loaded detail object to CommentActivity.
					bundle.putSerializable("comment", detailinfo);
					openActivity(CommentActivity.class, bundle);
					break;
				case R.id.btn_phone_service:
					AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailActivity.this);
					builder.setTitle("提示");
					// With an empty phone the dialog still opens with an explanatory message, and
					// the positive button below dials only when a number exists.
					if (shopPhone.length() <= 0) {
						builder.setMessage("对不起，无法获取店铺电话");
					} else {
						builder.setMessage("电话:" + shopPhone);
					}
					builder.setPositiveButton("联系店铺", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							Intent intent = new Intent(
									Intent.ACTION_CALL, Uri
									.parse("tel:" + shopPhone));
							if (shopPhone.length() > 0) {
								startActivity(intent);
							}
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					});
					builder.show();
					break;
			}
		}
	};

	/**
	 * Ends the refresh animation at once without a request; reloading happens in onStart and after
	 * status changes.
	 */
	private PullToRefreshBase.OnRefreshListener<ScrollView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
		@Override
		public void onRefresh(
				PullToRefreshBase<ScrollView> pullToRefreshBase) {
			pullToRefreshBase.onRefreshComplete();
		}
	};

	/**
	 * Fetches coupon data for sharing with the token header; unlike the other requests it shows no
	 * loading dialog, and replies go to wxListener or wxErrorListener.
	 */
	private void getHongbao() {
		String url = "https://api.market.example/freshmart/api/index.php?m=coupon&f=getWebchatCoupon";
		LogUtil.d("url", url);
		RequestQueue requestQueue = getVolleyRequestQueue();
		JsonObjectRequest objectRequest = new JsonObjectRequest(url,
				wxListener, wxErrorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				map.put("token", token);
				return map;
			}
		};
		requestQueue.add(objectRequest);
	}

	/**
	 * The listener is raw-typed and reads the reply through toString. On 200 the first thumbnail
	 * URL is only logged, because the share itself uses a bundled icon. Code 401 shows the server
	 * message, and other codes are ignored.
	 */
	private Response.Listener wxListener = new Response.Listener<Object>() {
		@Override
		public void onResponse(Object response) {
			Log.d("response", response.toString());
			WxInfo wxInfo = ParseUtils.getObject(response.toString(),
					WxInfo.class);
			if (wxInfo != null) {
				int code = wxInfo.getCode();
				switch (code) {
					case 200:
						String url = wxInfo.getData().getThumbImageUrl()[0];
						LogUtil.d("url", url);
						wxShare(wxInfo.getData().getName(),
								wxInfo.getData().getDescription(),
								userMobile, wxInfo.getData().getId(), url);
						break;
					case 401:
						ToastUtil.show(OrderDetailActivity.this, wxInfo.getMsg(), 200);
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * Any network failure in the coupon request shows a fixed retry toast.
	 */
	private Response.ErrorListener wxErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ToastUtil.show(OrderDetailActivity.this, "网络异常，请稍后重试",200);
		}
	};

	@SuppressWarnings("deprecation")
	private void wxShare(String title, String describe, String mobile, String couponId, String url) {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(OrderDetailActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://api.market.example/freshmart/api/index.php?m=coupon&f=distributeWebchatCoupon&mobile="
					+ mobile + "&couponId=" + couponId;
			LogUtil.d("url", webpage.webpageUrl);
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = describe;
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.mipmap.icon);
			msg.setThumbImage(thumb);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			api.sendReq(req);
		}
	}

	/**
	 * Prefixes the current millisecond time with the type. With a time of 12345, "webpage" gives
	 * "webpage12345"; a null type gives just "12345".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
