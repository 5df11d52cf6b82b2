/*
 * Signs a user in, either by phone number and password or through WeChat, then loads the profile
 * and saves it to the "userinfo" preferences before closing. The password path runs from a click
 * to login, then loginListener, then getUserInfo with the token in a header, then userListener,
 * which saves the profile and calls finish. The WeChat path sends a SendAuth request; getData is
 * reached only through onNewIntent, and it needs a "login" extra of 5 plus a serialized "wxtoken"
 * to call loginByWeixin. A WeChat result of 200 joins the same getUserInfo path, and 400 opens
 * WxActivity. Callbacks share the token, psd, openid and wXtokenInfo fields set by earlier steps,
 * and one loading dialog.
 */
package com.renberel.suyou;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renberel.base.BaseActivity;
import com.renberel.entity.LoginInfo;
import com.renberel.entity.UserInfo;
import com.renberel.entity.UserParseInfo;
import com.renberel.entity.WXtokenInfo;
import com.renberel.utils.DialogUtils;
import com.renberel.utils.LogUtil;
import com.renberel.utils.MyTextWatcherUtil;
import com.renberel.utils.ParseUtils;
import com.renberel.utils.SharePrefUtil;
import com.renberel.utils.StringUtils;
import com.renberel.utils.ToastUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {


	private EditText ev_phone,ev_psd;
	private Button btn_login,btn_weixin;
	private String psd;
	private TextView tv_forget_psd;
	private RelativeLayout rl_register;
	private String phone;
	private Dialog loadDialog;
	/**
	 * Holds the "login" extra read in getData; Bundle.getInt gives 0 when the key is absent, and
	 * only 5 starts a WeChat login.
	 */
	private int bundleCode=0;
	/**
	 * Kept after getData so the 400 branch of wxListener can forward it to WxActivity.
	 */
	private WXtokenInfo wXtokenInfo;
	private String openid;
	private UserInfo userInfo;
	/**
	 * token is set by loginListener or wxListener and read later by userListener when saving; the
	 * rest are the profile values it writes.
	 */
	private String token,community,communityId,userId,accpterName,accpterPhone,addressId,address;
	private IWXAPI mWeixinAPI;
	/**
	 * Assigned in onCreate, so it points at the most recently created instance of this screen.
	 */
	public static LoginActivity instance=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		instance=this;
		initView();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The WeChat click disables the button, and only the not-installed branch re-enables it,
		// so coming back to this screen is what makes it usable again.
		btn_weixin.setEnabled(true);
	}

	private  void initView(){
		ev_phone=(EditText) findViewById(R.id.ev_phone);
		ev_psd=(EditText)findViewById(R.id.ev_psd);
		btn_login=(Button)findViewById(R.id.btn_login);
		btn_weixin=(Button)findViewById(R.id.btn_weixin);
		rl_register=(RelativeLayout)findViewById(R.id.rl_register);
		tv_forget_psd=(TextView)findViewById(R.id.tv_forget_psd);
		// One loading dialog is shared by both login paths and every request callback.
		loadDialog=DialogUtils.createLoadingDialog(LoginActivity.this, "正在登录", false);
		//限制输入字数
		ev_phone.addTextChangedListener(new MyTextWatcherUtil(11,ev_phone));
		ev_psd.addTextChangedListener(new MyTextWatcherUtil(16, ev_psd));
		btn_login.setOnClickListener(onClickListener);
		btn_weixin.setOnClickListener(onClickListener);
		rl_register.setOnClickListener(onClickListener);
		tv_forget_psd.setOnClickListener(onClickListener);

	}

	// Toggles the dialog: dismisses it if showing, shows it otherwise
	private void setDialog(Dialog dialog ){
		if (dialog!=null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}else {
				dialog.show();
			}
		}
	}

	/**
	 * One listener serves all four clickable views and dispatches on the view id.
	 */
	private   View.OnClickListener onClickListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()){
				case R.id.btn_weixin:
					// Disabled before the request so repeated taps send no duplicate auth
					// requests.
					btn_weixin.setEnabled(false);
					loginWithWeixin();
					break;
				case R.id.btn_login:
					phone=ev_phone.getText().toString();
					psd=ev_psd.getText().toString();
					// The phone is checked before the password, so with both wrong only the phone
					// message shows; a 5-character password such as "12345" fails the length
					// check.
					if (!StringUtils.isHandset(phone)) {
						ToastUtil.show(LoginActivity.this, "请输入正确的手机号", 200);
					}else if(psd.length()<6){
						ToastUtil.show(LoginActivity.this, "请输入正确密码", 200);
					}else {
						login(phone, psd);
						// The request is only queued at this point, and Volley delivers its
						// callbacks later on the main thread, so the dialog is showing before any
						// listener runs.
						setDialog(loadDialog);
					}
					break;
				case R.id.tv_forget_psd:
					Bundle typeBundle = new Bundle();
					// Passes the flag "forgetpsd" = "1" to the next screen.
					typeBundle.putString("forgetpsd", "1");
					openActivity(ChangePsdOneActivity.class,typeBundle);
					break;
				case R.id.rl_register:
					openActivityAndCloseThis(RegisterActivity.class);
					break;
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		getData(intent);
	}

	private void getData(Intent intent) {
		Bundle loginBundle = intent.getExtras();
		if (loginBundle!=null) {
			bundleCode=loginBundle.getInt("login");
			switch (bundleCode){
				case 5:
					wXtokenInfo=new WXtokenInfo();
					// The instance created on the line above is replaced here by the deserialized
					// one.
					wXtokenInfo=(WXtokenInfo) loginBundle.getSerializable("wxtoken");
					DialogUtils.setDiaLogShow(loadDialog);
					// openid is cached so wxListener can save it only once the server accepts it.
					openid=wXtokenInfo.getOpenid();
					loginByWeixin(wXtokenInfo.getOpenid());
					break;
				default:
					break;
			}
		}
	}

	/**
	 *
	 * @param mobile  手机号
	 * @param password 密码
	 */
	private void login(String mobile,String password){
		// The password is percent-encoded, and the mobile is not; isHandset has already checked
		// it.
		String url="https://api.shop.example/freshmart/api/index.php?m=user&f=loginByPwd&mobile="+mobile+"&password="+Uri.encode(password);
		RequestQueue requestQueue=getVolleyRequestQueue();
		// This constructor issues a GET with no body, and all parameters travel in the query
		// string.
		JsonObjectRequest request=new JsonObjectRequest(url, loginListener, errorListener);
		requestQueue.add(request);
	}
	 private Response.Listener<JSONObject> loginListener=new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			LogUtil.d("response", response.toString());
			LoginInfo loginInfo = ParseUtils.getObject(response.toString(), LoginInfo.class);
			// A null result is handled like a parse failure: the dialog is dismissed and a generic
			// message is shown.
			if (loginInfo!=null) {
				int code = loginInfo.getCode();
				String msg = loginInfo.getMsg();
				switch (code){
					case 200:
						 token=loginInfo.getToken();
						// The dialog stays up through the second request; userListener dismisses
						// it.
						getUserInfo(token);
						break;
					default:
						DialogUtils.setDialogDismiss(loadDialog);
						ToastUtil.show(LoginActivity.this, msg, 200);
				}
			}else{
				DialogUtils.setDialogDismiss(loadDialog);
				ToastUtil.show(LoginActivity.this, "未知异常，请重新登录", 200);
			}

		}
	};
	private Response.ErrorListener errorListener=new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			LogUtil.d("error", error.toString());
			// setDialog toggles, so this dismisses the dialog that is showing during a request. It
			// serves both loginByPwd and getUserInfo.
			setDialog(loadDialog);
		}
	};

	private void getUserInfo(final String userToken){
		String url="https://api.shop.example/freshmart/api/index.php?m=user&f=getUserInfo";
		LogUtil.d("url",url);
		RequestQueue requestQueue=getVolleyRequestQueue();
		// The token goes in a "token" header, not the URL; userToken is final so the anonymous
		// subclass can capture it.
		JsonObjectRequest request=new JsonObjectRequest(url, userListener, errorListener){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String,String>headers=new HashMap<String, String>();
				headers.put("token", userToken);
				return headers;
			}
		};
		requestQueue.add(request);

	}

	private Response.Listener<JSONObject> userListener=new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			LogUtil.d("response",response.toString());
			// The dialog is dismissed first whatever the outcome; on a non-200 code the screen
			// stays open with no message.
			DialogUtils.setDialogDismiss(loadDialog);
			UserParseInfo userParseInfo = ParseUtils.getObject(response.toString(), UserParseInfo.class);
			if (userParseInfo != null && userParseInfo.getCode() == 200) {

				userInfo=userParseInfo.getData();
				// Nullable profile fields become "" before saving; the id and the mobile are saved
				// as returned.
				community=nullToEmpty(userInfo.getCommunityName());
				communityId=nullToEmpty(userInfo.getCommunityId());
				userId= userInfo.getId();
				accpterName = nullToEmpty(userInfo.getAccepterName());
				accpterPhone = nullToEmpty(userInfo.getAccepterMobile());
				addressId = nullToEmpty(userInfo.getAddressId());
				address = nullToEmpty(userInfo.getAddress());

				SharePrefUtil.saveString(LoginActivity.this, "userName", userInfo.getMobile(), "userinfo");
				// psd holds the last value read from the password box on a login click, or null if
				// login was never clicked, as in a pure WeChat login.
				SharePrefUtil.saveString(LoginActivity.this, "password", psd, "userinfo");
				SharePrefUtil.saveString(LoginActivity.this, "token", token, "userinfo");
				SharePrefUtil.saveString(LoginActivity.this, "community", community, "userinfo");
				SharePrefUtil.saveString(LoginActivity.this, "communityid", communityId, "userinfo");
				SharePrefUtil.saveString(LoginActivity.this, "userid", userId, "userinfo");
				SharePrefUtil.saveString(LoginActivity.this, "accptername", accpterName, "userinfo");
				SharePrefUtil.saveString(LoginActivity.this, "accpterphone", accpterPhone, "userinfo");
				SharePrefUtil.saveString(LoginActivity.this, "addressid", addressId, "userinfo");
				SharePrefUtil.saveString(LoginActivity.this, "address", address, "userinfo");
				// Closes this screen only after every value has been written.
				finish();
			}
		}
	};
	private String nullToEmpty(String string){
		string=string==null?"":string;
		return string;
	}

	/**
	 * 使用微信登录
	 */
	private void loginByWeixin(String openid){
		// The openid is appended to the URL without encoding.
		String url="https://api.shop.example/freshmart/api/index.php?m=user&f=loginByOpenId&openid="+openid;
		RequestQueue requestQueue=getVolleyRequestQueue();
		JsonObjectRequest request=new JsonObjectRequest(url, wxListener, wxErrorListener);
		requestQueue.add(request);
	}
	private Response.Listener<JSONObject> wxListener=new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			LogUtil.d("response",response.toString());
			LoginInfo loginInfo = ParseUtils.getObject(response.toString(), LoginInfo.class);
			if (loginInfo!=null) {
				int code = loginInfo.getCode();
				switch (code) {
					case 200:
						// The openid is saved only when the server accepts it; after that the flow
						// is the same as a password login.
						SharePrefUtil.saveString(LoginActivity.this, "openid",openid,"userinfo");
						token=loginInfo.getToken();
						getUserInfo(token);
						break;
					case 400:
						DialogUtils.setDialogDismiss(loadDialog);
						// On 400 the WeChat token info is passed to WxActivity under "wxinfo"
						// instead of logging in.
						Bundle wxBundle=new Bundle();
						wxBundle.putSerializable("wxinfo",wXtokenInfo);
						openNetActivity(WxActivity.class,wxBundle);
						break;
					// 401 has no case of its own and gets the same network-error message as any
					// other code.
					case 401:
					default:
						ToastUtil.show(LoginActivity.this,"网络错误，请重新登录",Toast.LENGTH_SHORT);
						DialogUtils.setDialogDismiss(loadDialog);
						break;
				}
			}else{
					DialogUtils.setDialogDismiss(loadDialog);
					ToastUtil.show(LoginActivity.this,"网络错误，请重新登录",Toast.LENGTH_SHORT);
			}

		}
	};

	private Response.ErrorListener wxErrorListener=new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Unlike errorListener, this always dismisses the dialog and shows a message.
			DialogUtils.setDialogDismiss(loadDialog);
			ToastUtil.show(LoginActivity.this,"网络错误，请重新登录",Toast.LENGTH_SHORT);
		}
	};

	private void loginWithWeixin() {
		// The API object is created once per activity, but the app is registered again on every
		// click.
		if(mWeixinAPI==null){
			mWeixinAPI= WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		}

		if(!mWeixinAPI.isWXAppInstalled()){
			// No WeChat round trip happens here, so the button is re-enabled at once.
			btn_weixin.setEnabled(true);
			ToastUtil.show(this, "您没有安装微信，请先安装微信", 300);
		}else{
			mWeixinAPI.registerApp("YOUR_WEIXIN_APP_ID");
			final SendAuth.Req req = new SendAuth.Req();
			// Asks for user-info scope with a fixed state string; the result must come back as an
			// intent carrying "login" = 5 for getData to act.
			req.scope = "snsapi_userinfo";
			req.state = "none";
			mWeixinAPI.sendReq(req);
		}

	}
	
}
