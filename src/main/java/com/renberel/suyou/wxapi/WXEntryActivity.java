/*
 * Receives the result of a WeChat authorization and exchanges its one-time code for an access
 * token and openid at the WeChat OAuth endpoint. It then hands the parsed token to LoginActivity
 * with login mode 5. The SDK delivers results through handleIntent, both on first creation and in
 * onNewIntent, so either entry path ends in onResp. Every outcome finishes this activity: a
 * request, a failed or cancelled auth, a failed exchange or a reply without an openid.
 */
package com.renberel.suyou.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.renberel.base.BaseActivity;
import com.renberel.entity.WXtokenInfo;
import com.renberel.suyou.LoginActivity;
import com.renberel.utils.LogUtil;
import com.renberel.utils.ParseUtils;
import com.renberel.utils.ToastUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 微信回调：用授权code换取access_token与openid，再交给登录页
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	private static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	private static final String APP_SECRET = "YOUR_WEIXIN_APP_SECRET";
	private IWXAPI mWeixinAPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWeixinAPI = WXAPIFactory.createWXAPI(this, APP_ID, false);
		mWeixinAPI.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() in step with the newest callback intent.
		setIntent(intent);
		mWeixinAPI.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtil.d("wxresp", "" + resp.errCode);
		// errCode 0 is the SDK's success code. Only an auth response carries the code the exchange
		// needs; anything else just closes.
		if (resp instanceof SendAuth.Resp && resp.errCode == 0) {
			getToken(((SendAuth.Resp) resp).code);
		} else {
			finish();
		}
	}

	private void getToken(String code) {
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + APP_ID + "&secret=" + APP_SECRET
				+ "&code=" + code + "&grant_type=authorization_code";
		LogUtil.d("url", url);
		getVolleyRequestQueue().add(new JsonObjectRequest(url, tokenListener, errorListener));
	}

	private Response.Listener<JSONObject> tokenListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			LogUtil.d("response", response.toString());
			WXtokenInfo wXtokenInfo = ParseUtils.getObject(response.toString(), WXtokenInfo.class);
			// Only a reply that parsed and carries an openid counts as success.
			if (wXtokenInfo != null && wXtokenInfo.getOpenid() != null) {
				Bundle loginBundle = new Bundle();
				loginBundle.putInt("login", 5);
				loginBundle.putSerializable("wxtoken", wXtokenInfo);
				openActivity(LoginActivity.class, loginBundle);
			} else {
				ToastUtil.show(WXEntryActivity.this, "微信登录失败，请重试", 200);
			}
			// Runs on both branches, so this screen closes whether or not LoginActivity was
			// opened.
			finish();
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			LogUtil.d("error", error.toString());
			ToastUtil.show(WXEntryActivity.this, "微信登录失败，请重试", 200);
			finish();
		}
	};
}
