/*
 * Links a WeChat openid to a shop account in one of two modes, chosen by the intent extra
 * "wxlogin". In mode 0 the user types a phone number and password. bindOpenId posts them with the
 * openid, and on success getUserInfo uses the token from the reply to fetch the profile, which is
 * stored in the "userinfo" preferences before this screen and WxActivity close. In mode 1 the
 * account was just registered, so the stored token goes in a header, getData starts the bind at
 * once, and success opens ChooesAreaActivity. The loading dialog is shown before each bind and
 * dismissed on every final outcome.
 */
package com.renberel.suyou;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.renberel.base.BaseActivity;
import com.renberel.entity.LoginInfo;
import com.renberel.entity.UserInfo;
import com.renberel.entity.UserParseInfo;
import com.renberel.utils.DialogUtils;
import com.renberel.utils.LogUtil;
import com.renberel.utils.MyTextWatcherUtil;
import com.renberel.utils.ParseUtils;
import com.renberel.utils.SharePrefUtil;
import com.renberel.utils.StringUtils;
import com.renberel.utils.ToastUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信关联账号：0 输入已有账号关联并登录，1 注册后直接用token关联
 */
public class WxLoginActivity extends BaseActivity {
	private ImageView iv_back;
	private EditText ev_phone, ev_psd;
	private Button btn_login;
	private Dialog loadDialog;
	/**
	 * Mode 0 binds with typed credentials; mode 1 binds right after registration. Read once in
	 * getData, then checked again by the click handler, the request body, the headers and the bind
	 * response.
	 */
	private int wxlogin = 0;
	/**
	 * openid comes from the intent, and phone and psd from the intent or the form. token is read
	 * from preferences in mode 1, or taken from the bind reply in mode 0 and then sent by
	 * getUserInfo.
	 */
	private String openid, phone, psd, token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_login);
		initView();
		getData();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		ev_phone = (EditText) findViewById(R.id.ev_phone);
		ev_psd = (EditText) findViewById(R.id.ev_psd);
		btn_login = (Button) findViewById(R.id.btn_login);
		loadDialog = DialogUtils.createLoadingDialog(this, "正在关联", false);
		// Caps the phone field at 11 characters, the length isHandset requires, and the password
		// at 16.
		ev_phone.addTextChangedListener(new MyTextWatcherUtil(11, ev_phone));
		ev_psd.addTextChangedListener(new MyTextWatcherUtil(16, ev_psd));
		iv_back.setOnClickListener(onClickListener);
		btn_login.setOnClickListener(onClickListener);
	}

	private void getData() {
		Bundle bundle = getIntent().getExtras();
		// Without extras there is no openid to bind, so the screen closes.
		if (bundle == null) {
			ToastUtil.show(this, "请重试", Toast.LENGTH_SHORT);
			finish();
			return;
		}
		wxlogin = bundle.getInt("wxlogin", 0);
		openid = bundle.getString("openid");
		// The form is locked to the registered phone and the password field is hidden, because
		// this mode authenticates with the token. The button then serves as a retry.
		if (wxlogin == 1) {
			// 刚注册，token已保存
			phone = bundle.getString("phone");
			token = SharePrefUtil.getString(this, "token", "", "userinfo");
			ev_phone.setText(phone);
			ev_phone.setEnabled(false);
			ev_psd.setVisibility(View.GONE);
			btn_login.setText("绑定微信");
			DialogUtils.setDiaLogShow(loadDialog);
			bindOpenId();
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_back:
					finish();
					break;
				case R.id.btn_login:
					// Mode 1 skips validation, since the password field is hidden and the token
					// replaces it; a click only re-sends the bind.
					if (wxlogin == 1) {
						DialogUtils.setDiaLogShow(loadDialog);
						bindOpenId();
						break;
					}
					phone = ev_phone.getText().toString();
					psd = ev_psd.getText().toString();
					// The phone is checked before the password, and only the first failure is
					// shown. For example, "12345678901" fails the phone pattern (its second digit
					// is 2) before the password is looked at.
					if (!StringUtils.isHandset(phone)) {
						ToastUtil.show(WxLoginActivity.this, "请输入正确的手机号", 200);
					} else if (psd.length() < 6) {
						ToastUtil.show(WxLoginActivity.this, "请输入正确密码", 200);
					} else {
						DialogUtils.setDiaLogShow(loadDialog);
						bindOpenId();
					}
					break;
			}
		}
	};

	/**
	 * 0: {"data":{"openid","mobile","password"}}  1: {"data":{"openid"}} 带token
	 */
	private void bindOpenId() {
		String url = "https://api.shop.example/freshmart/api/index.php?m=user&f=bindOpenId";
		LogUtil.d("url", url);
		RequestQueue requestQueue = getVolleyRequestQueue();
		JSONObject postObject = new JSONObject();
		JSONObject dataObject = new JSONObject();
		try {
			dataObject.put("openid", openid);
			// Credentials go in the body only in mode 0; mode 1 relies on the token header added
			// in getHeaders.
			if (wxlogin == 0) {
				dataObject.put("mobile", phone);
				dataObject.put("password", psd);
			}
			postObject.put("data", dataObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, postObject, bindListener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				if (wxlogin == 1) {
					headers.put("token", token);
				}
				return headers;
			}
		};
		requestQueue.add(request);
	}

	private Response.Listener<JSONObject> bindListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			LogUtil.d("response", response.toString());
			LoginInfo loginInfo = ParseUtils.getObject(response.toString(), LoginInfo.class);
			// A code of 200 in the body means success. An unparsable reply (null) or any other
			// code dismisses the dialog and shows the server's msg, or a generic text when nothing
			// was parsed.
			if (loginInfo != null && loginInfo.getCode() == 200) {
				// Stored before the branch, so both modes keep the openid.
				SharePrefUtil.saveString(WxLoginActivity.this, "openid", openid, "userinfo");
				if (wxlogin == 1) {
					DialogUtils.setDialogDismiss(loadDialog);
					// Finishes the earlier WxActivity if its static instance is still set, so back
					// does not lead to it.
					if (WxActivity.instance != null) {
						WxActivity.instance.finish();
					}
					//选择小区
					Bundle areaBundle = new Bundle();
					areaBundle.putInt("area", 0);
					openActivityAndCloseThis(ChooesAreaActivity.class, areaBundle);
				} else {
					// Mode 0 gets its token from the bind reply. It must be set before
					// getUserInfo, whose headers read this field.
					token = loginInfo.getToken();
					getUserInfo();
				}
			} else {
				DialogUtils.setDialogDismiss(loadDialog);
				ToastUtil.show(WxLoginActivity.this, loginInfo == null ? "未知异常，请重试" : loginInfo.getMsg(), 200);
			}
		}
	};

	private void getUserInfo() {
		String url = "https://api.shop.example/freshmart/api/index.php?m=user&f=getUserInfo";
		LogUtil.d("url", url);
		RequestQueue requestQueue = getVolleyRequestQueue();
		// No request body is given, so Volley sends a GET; the token header identifies the user.
		JsonObjectRequest request = new JsonObjectRequest(url, userListener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("token", token);
				return headers;
			}
		};
		requestQueue.add(request);
	}

	private Response.Listener<JSONObject> userListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			LogUtil.d("response", response.toString());
			// Dismissed first, so both the success and failure branches below leave no dialog.
			DialogUtils.setDialogDismiss(loadDialog);
			UserParseInfo userParseInfo = ParseUtils.getObject(response.toString(), UserParseInfo.class);
			// Optional profile fields pass through nullToEmpty, so later reads get "" instead of
			// null. psd is the password typed in mode 0, the only mode that reaches this listener.
			if (userParseInfo != null && userParseInfo.getCode() == 200) {
				UserInfo userInfo = userParseInfo.getData();
				SharePrefUtil.saveString(WxLoginActivity.this, "userName", userInfo.getMobile(), "userinfo");
				SharePrefUtil.saveString(WxLoginActivity.this, "password", psd, "userinfo");
				SharePrefUtil.saveString(WxLoginActivity.this, "token", token, "userinfo");
				SharePrefUtil.saveString(WxLoginActivity.this, "community", nullToEmpty(userInfo.getCommunityName()), "userinfo");
				SharePrefUtil.saveString(WxLoginActivity.this, "communityid", nullToEmpty(userInfo.getCommunityId()), "userinfo");
				SharePrefUtil.saveString(WxLoginActivity.this, "userid", userInfo.getId(), "userinfo");
				SharePrefUtil.saveString(WxLoginActivity.this, "accptername", nullToEmpty(userInfo.getAccepterName()), "userinfo");
				SharePrefUtil.saveString(WxLoginActivity.this, "accpterphone", nullToEmpty(userInfo.getAccepterMobile()), "userinfo");
				SharePrefUtil.saveString(WxLoginActivity.this, "addressid", nullToEmpty(userInfo.getAddressId()), "userinfo");
				SharePrefUtil.saveString(WxLoginActivity.this, "address", nullToEmpty(userInfo.getAddress()), "userinfo");
				if (WxActivity.instance != null) {
					WxActivity.instance.finish();
				}
				finish();
			} else {
				ToastUtil.show(WxLoginActivity.this, "网络错误，请重新登录", 200);
			}
		}
	};

	private String nullToEmpty(String string) {
		return string == null ? "" : string;
	}

	/**
	 * Shared by the bind and profile requests. Any network or HTTP failure of either dismisses the
	 * dialog and leaves the screen open for another try.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			LogUtil.d("error", error.toString());
			DialogUtils.setDialogDismiss(loadDialog);
			ToastUtil.show(WxLoginActivity.this, "网络错误，请重试", 200);
		}
	};
}
