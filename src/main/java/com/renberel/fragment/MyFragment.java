/*
 * Shows the signed-in user's account page: a masked user name, the coupon count and rows that open
 * other screens. Each time resetData runs, it reads the token and user name from the "userinfo"
 * preferences and a cached support phone from the "service" preferences. It then queues two Volley
 * requests whose listeners fill in the coupon count and refresh the phone cache. Most row clicks
 * are handed to the host activity through callbackActivityWhenFragmentItemClick with a menu id;
 * the support-phone and logout rows are handled here with dialogs.
 */
package com.renberel.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renberel.base.BaseFragment;
import com.renberel.entity.CouponCountInfo;
import com.renberel.entity.ServiceInfo;
import com.renberel.entity.ServiceParseInfo;
import com.renberel.entity.ShopCartInfo;
import com.renberel.suyou.R;
import com.renberel.utils.DialogUtils;
import com.renberel.utils.LogUtil;
import com.renberel.utils.ParseUtils;
import com.renberel.utils.SharePrefUtil;
import com.renberel.utils.ToastUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class MyFragment extends BaseFragment {
	private RelativeLayout rl_address, rl_coupon, rl_issue, rl_service,
			rl_feedback, rl_logout, rl_information;
	private TextView tv_coupon_num, tv_name;
	private Button btn_change_psd, btn_bind;
	private Dialog logoutDialog;
	/**
	 * couponCount starts empty and is forwarded to the coupon screen, so a click before the count
	 * arrives passes an empty string; an empty servicePhone means no number is known yet.
	 */
	private String couponCount = "", token, userName, servicePhone = "";
	private String name;

	@Override
	public View getAndInitView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my, null);
		initView(view);
		return view;
	}

	@Override
	public void loadData() {

	}

	@Override
	public void resetData() {
		// The token is read before the requests below are queued because their getHeaders
		// overrides read this field when Volley sends them.
		token = SharePrefUtil.getString(getActivity(), "token", "", "userinfo");
		userName = SharePrefUtil.getString(getActivity(), "userName", "",
				"userinfo");
		// A number cached on an earlier visit lets the service row open its dialog at once, before
		// getServicePhone replies.
		servicePhone = getActivity()
				.getSharedPreferences("service", Context.MODE_PRIVATE)
				.getString("servicephone", "");
		getCouponCount();
		getServicePhone();
		// 隐藏用户名中间四位
		name = userName.length() < 11 ? userName : userName.substring(0, 3) + "****" + userName.substring(7, 11);
		// Names under 11 characters are shown unchanged; longer ones keep characters 0-2 and 7-10
		// with four stars between, e.g. "12345678901" shows as "123****8901", and anything past
		// index 10 is dropped.
		tv_name.setText(name);

	}

	private void initView(View view) {
		rl_address = (RelativeLayout) view.findViewById(R.id.rl_address);
		rl_coupon = (RelativeLayout) view.findViewById(R.id.rl_coupon);
		rl_issue = (RelativeLayout) view.findViewById(R.id.rl_issue);
		rl_service = (RelativeLayout) view.findViewById(R.id.rl_service);
		rl_feedback = (RelativeLayout) view.findViewById(R.id.rl_feedback);
		rl_logout = (RelativeLayout) view.findViewById(R.id.rl_logout);
		btn_change_psd = (Button) view.findViewById(R.id.btn_change_psd);
		rl_information = (RelativeLayout) view.findViewById(R.id.rl_information);
		tv_coupon_num = (TextView) view.findViewById(R.id.tv_coupon_num);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		btn_bind = (Button) view.findViewById(R.id.btn_bind);
		// The logout dialog is built once per view and reused; logoutListener is its confirm
		// action.
		logoutDialog = DialogUtils.creatLogoutDialog(getActivity(),
				logoutListener);
		rl_address.setOnClickListener(onClickListener);
		rl_coupon.setOnClickListener(onClickListener);
		rl_issue.setOnClickListener(onClickListener);
		rl_service.setOnClickListener(onClickListener);
		rl_feedback.setOnClickListener(onClickListener);
		rl_logout.setOnClickListener(onClickListener);
		btn_change_psd.setOnClickListener(onClickListener);
		rl_information.setOnClickListener(onClickListener);
		btn_bind.setOnClickListener(onClickListener);

	}

	/**
	 * Dispatches by view id; most rows only pass an id to the host activity, and the coupon row
	 * also passes the last fetched couponCount.
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_logout:
				// 退出
				DialogUtils.setDiaLogShow(logoutDialog);
				break;
			case R.id.rl_information:
				callbackActivityWhenFragmentItemClick(R.id.my_infor, null);
				break;
			case R.id.btn_bind:
				// 绑定
				ToastUtil.show(getActivity(), "敬请期待", 300);
				break;
			case R.id.btn_change_psd:
				// 修改密码
				callbackActivityWhenFragmentItemClick(R.id.my_changepsd, null);
				break;
			case R.id.rl_address:
				// 会员地址
				callbackActivityWhenFragmentItemClick(R.id.my_address, null);
				break;
			case R.id.rl_coupon:
				// 我的优惠劵
				callbackActivityWhenFragmentItemClick(R.id.my_coupon, couponCount);
				break;
			case R.id.rl_issue:
				// 常见问题
				callbackActivityWhenFragmentItemClick(R.id.my_issue, null);
				break;
			case R.id.rl_service:
				// 客服电话
				if (servicePhone == null || servicePhone.equals("")) {
					// With no number yet, a new fetch starts and the user is asked to wait and tap
					// again; serviceListener fills servicePhone when the reply arrives.
					getServicePhone();
					ToastUtil.show(getActivity(), "请稍候正在获取客服电话", 200);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("提示");
					builder.setMessage("联系客服:  "+servicePhone);
					builder.setPositiveButton("打电话", new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							//开启系统拨号器   
							Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + servicePhone)); 
							// ACTION_CALL places the call directly rather than opening the dialer,
							// which requires the call-phone permission.
							startActivity(intent); 
						}
					});
					
					builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					
					builder.show();
				}
				break;
			case R.id.rl_feedback:
				// 用户反馈
				callbackActivityWhenFragmentItemClick(R.id.my_feedback, null);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Deletes every locally stored ShopCartInfo row through LitePal before the host activity is
	 * told, so no cart items remain after logout.
	 */
	private OnClickListener logoutListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			DataSupport.deleteAll(ShopCartInfo.class);
			DialogUtils.setDialogDismiss(logoutDialog);
			callbackActivityWhenFragmentItemClick(R.id.my_logout, null);
		}
	};
	/**
	 * Only a parsed reply with code 200 updates the count; any other reply leaves the previous
	 * value and label as they were.
	 */
	private Response.Listener<JSONObject> couponListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			LogUtil.d("response", response.toString());
			CouponCountInfo couponCountInfo = ParseUtils.getObject(
					response.toString(), CouponCountInfo.class);
			if (couponCountInfo != null && couponCountInfo.getCode() == 200) {
				couponCount = couponCountInfo.getData().getCouponCount();
				tv_coupon_num.setText(couponCount);
			}
		}
	};

	private Response.Listener<JSONObject> serviceListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			// 界面已销毁（如转屏后重建）时不再处理本次结果
			if (getActivity() == null) {
				return;
			}
			LogUtil.d("response", response.toString());
			ServiceParseInfo serviceParseInfo = ParseUtils.getObject(
					response.toString(), ServiceParseInfo.class);
			if (serviceParseInfo != null && serviceParseInfo.getCode() == 200) {
				ServiceInfo serviceInfo = serviceParseInfo.getData();
				if (serviceInfo != null) {
					// The number is kept in the field for this view and in the "service"
					// preferences, which resetData reads on the next visit; commit writes
					// synchronously.
					servicePhone = serviceInfo.getPhone();
					SharedPreferences sp = getActivity().getSharedPreferences(
							"service", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("servicephone", servicePhone);
					editor.commit();
				}
			}
		}
	};

	/**
	 * Both requests share this listener; failures are only logged, so the coupon label and phone
	 * keep their last values.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			LogUtil.d("error", error.toString());

		}
	};

	private void getCouponCount() {
		String url = "https://api.shop.example/freshmart/api/index.php?m=coupon&f=getCouponCount";
		RequestQueue requestQueue = getVolleyRequestQueue();

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				url, couponListener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", token);
				return map;
			}
		};
		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * Runs from resetData and again from the service row while no number is known, so several
	 * fetches can be pending; each successful reply overwrites the cached number.
	 */
	private void getServicePhone() {
		String url = "https://api.shop.example/freshmart/api/index.php?m=system&f=getCustomerSupport";
		LogUtil.d("url", url);
		RequestQueue requestQueue = getVolleyRequestQueue();

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				url, serviceListener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", token);
				return map;
			}
		};
		requestQueue.add(jsonObjectRequest);
	}
}
