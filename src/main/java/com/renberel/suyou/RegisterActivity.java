/*
 * A phone-number sign-up screen. An image captcha is loaded into a WebView, tagged with a
 * timestamp uid. The code button checks the phone and captcha text, requests an SMS code with that
 * same uid, and starts a 120-second countdown: a Timer ticks and the handler redraws the button.
 * The register button checks the form, shows a loading dialog and chains two requests,
 * validateCode and then signUp. On success it saves the credentials to preferences and opens the
 * next screen, chosen by the status read from the launching intent. The phone, psd and code fields
 * are set on click and read later by the response listeners.
 */
package com.renberel.suyou;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.renberel.base.BaseActivity;
import com.renberel.entity.MessAgeCodeInfo;
import com.renberel.entity.RegisterInfo;
import com.renberel.entity.VerifyCodeInfo;
import com.renberel.entity.WXtokenInfo;
import com.renberel.utils.DialogUtils;
import com.renberel.utils.LogUtil;
import com.renberel.utils.MyTextWatcherUtil;
import com.renberel.utils.ParseUtils;
import com.renberel.utils.SharePrefUtil;
import com.renberel.utils.StringUtils;
import com.renberel.utils.ToastUtil;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    private EditText ev_phone;
    private EditText ev_code;
    private Button btn_code;
    private EditText ev_psd;
    private EditText ev_rt_psd;
    private Button btn_register;
    private String phone;
    private String code;
    private String psd;
    private String rt_psd;
    private ImageView iv_back;
    private Timer timer;
    /**
     * Counted down by the timer thread and reset to 120 both by the handler when it reaches 0 and
     * by codeListener when the code request is refused.
     */
    private int time = 120;//验证码重新发送时间
    private Dialog loadDialog;
    /**
     * Read from the extra "register" (default 0); it decides where the back button, the back key
     * and a successful sign-up lead.
     */
    private int status;
    private Button btn_weixin;
    private IWXAPI mWeixinAPI;
    private WXtokenInfo wXtokenInfo;
    private String openid;
    private EditText ev_verify;
    private WebView webview;
    private String imgverify;
    /**
     * The same value is sent with the captcha image request and with the SMS code request.
     */
    private String uid;//用于获取验证码
    private String cookie;
    private String token;
    private Button btn_webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        // Runs after initView, so the views exist before any extras are applied.
        getData();
    }

    /**
     * 销毁掉计时器的操作
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown and drops queued tick messages, so no tick reaches the views after
        // the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 获取从另外一个启动此拦的值
     */
    private void getData() {
        // Only when extras exist are status and the WeChat token read; openid is taken from that
        // token for the post-registration hand-off.
        Bundle registerBundle = getIntent().getExtras();
        if (registerBundle != null) {
            status = registerBundle.getInt("register", 0);
            ToastUtil.show(this, "status", 2000);
            wXtokenInfo = (WXtokenInfo) registerBundle.getSerializable("wxinfo");
            openid = wXtokenInfo.getOpenid();
        }
    }

    private void initView() {
        ev_phone = (EditText) findViewById(R.id.ev_phone);
        ev_code = (EditText) findViewById(R.id.ev_code);
        btn_code = (Button) findViewById(R.id.btn_code);
        ev_psd = (EditText) findViewById(R.id.ev_psd);
        ev_rt_psd = (EditText) findViewById(R.id.ev_rt_psd);
        btn_register = (Button) findViewById(R.id.btn_register);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        btn_weixin = (Button) findViewById(R.id.btn_weixin);
        ev_verify = (EditText) findViewById(R.id.ev_verify);
        webview = (WebView) findViewById(R.id.webview);
        btn_webview = (Button) findViewById(R.id.btn_webview);
        // Created once and reused: shown when registration starts, and dismissed on a failed
        // verification, on any signUp response, or on any network error.
        loadDialog = DialogUtils.createLoadingDialog(this, "注册中", false);
        ev_phone.addTextChangedListener(new MyTextWatcherUtil(11, ev_phone));
        ev_code.addTextChangedListener(new MyTextWatcherUtil(4, ev_code));
        ev_psd.addTextChangedListener(new MyTextWatcherUtil(16, ev_psd));
        ev_rt_psd.addTextChangedListener(new MyTextWatcherUtil(16, ev_rt_psd));
        ev_verify.addTextChangedListener(new MyTextWatcherUtil(4, ev_verify));
        btn_code.setOnClickListener(onClickListener);
        btn_register.setOnClickListener(onClickListener);
        iv_back.setOnClickListener(onClickListener);
        btn_weixin.setOnClickListener(onClickListener);
        btn_webview.setOnClickListener(onClickListener);
        // The first captcha load also gives uid its first value before the code button can use it.
        loadImageCode(webview, "http://api.shop.example/?m=tool&f=createCode");
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    // The back key tests status == 0 instead, so the two differ only for other
                    // values; with status 2, this button opens LoginActivity while the back key
                    // just finishes.
                    if (status == 1) {
                        finish();
                    } else {
                        openActivityAndCloseThis(LoginActivity.class);
                    }
                    break;
                //----------------查看验证码--------------------
                case R.id.btn_webview:
                    // Reloading makes a new uid, so the captcha typed next must match the new
                    // image.
                    loadImageCode(webview, "http://api.shop.example/?m=tool&f=createCode");
                    break;
                //----------------获取验证码--------------------
                case R.id.btn_code:
                    phone = ev_phone.getText().toString();
                    imgverify = ev_verify.getText().toString();
                    if (!StringUtils.isHandset(phone)) {
                        ToastUtil.show(RegisterActivity.this, "请输入正确格式的手机号", 300);
                    } else if (imgverify.length() < 4) {
                        ToastUtil.show(RegisterActivity.this, "请输入图片验证码", 300);

                    } else {
                        // The button is disabled before the countdown starts, so a second Timer
                        // cannot be started while one runs.
                        getCode(phone, imgverify);
                        btn_code.setEnabled(false);
                        btn_code.setText("剩余" + time + "秒");
                        /**
                         * 设置计时器的操作
                         */
                        timer = new Timer();
                        setTimerTask();
                    }
                    break;
                //----------------微信登录--------------------
                case R.id.btn_weixin:
                    ToastUtil.show(RegisterActivity.this, "敬请期待", 300);
                    break;
                //----------------注册按钮--------------------
                case R.id.btn_register:
                    // Checks run in order and stop at the first failure; for example, a
                    // 5-character password passes the phone and code checks but fails the
                    // 6-character minimum.
                    phone = ev_phone.getText().toString();
                    code = ev_code.getText().toString();
                    psd = ev_psd.getText().toString();
                    rt_psd = ev_rt_psd.getText().toString();
                    if (!StringUtils.isHandset(phone)) {
                        ToastUtil.show(RegisterActivity.this, "请输入正确格式的手机号", 300);
                    } else if (code.length() < 4) {
                        ToastUtil.show(RegisterActivity.this, "请输入正确格式的验证码", 300);
                    } else if (psd.length() < 6) {
                        ToastUtil.show(RegisterActivity.this, "密码不少于6位", 300);
                    } else if (!rt_psd.equals(psd)) {
                        ToastUtil.show(RegisterActivity.this, "两次密码不正确,请重新输入", 300);
                    } else {
                        /**
                         * 进行注册
                         */
                        DialogUtils.setDialog(loadDialog);
                        // Registration only starts from verifyCodeListener after the code is
                        // accepted with 200, so the dialog stays up across both requests.
                        verifyCode(phone, code);

                    }
                    break;
            }
        }

    };
    /*
     *  用handler来更新UI
     *  设置计时器效果
     */
    final   Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (time > 0) {
                        btn_code.setText("剩余" + time + "秒");
                    } else {
                        if (timer !=null) {
                            timer.cancel();
                        }
                        timer = null;
                        time = 120;
                        btn_code.setEnabled(true);
                        btn_code.setText("重新发送");
                    }
                    break;
            }
        }
    };

    private void setTimerTask() {
        // The first tick fires after 1000 ms and then every 1000 ms. The task runs on the Timer's
        // own thread, so it only decrements and posts; the handler does the text change.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                time--;
                //得到一个消息
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }, 1000, 1000);
    }

    /**
     * 返回键的监听事件处理逻辑
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same split as iv_back, and the method returns false for every
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (status == 0) {
                openActivityAndCloseThis(LoginActivity.class);
            } else {
                finish();
            }
        }
        return false;

    }

    /**
     * 初始化webview
     */
    private void loadImageCode(WebView mWebView, String loadurl) {
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The uid is the current time in milliseconds as a string, appended to the URL as &uid=.
        uid = "" + System.currentTimeMillis();
        mWebView.loadUrl(loadurl + "&uid=" + uid);
    }

    //---------获取验证码----------
    private void getCode(String mobile, String imgverfiy) {
        // A GET with the phone, the captcha text and the uid from the most recent image load as
        // query parameters.
        String url = "https://api.shop.example/index.php?m=user&f=requestCode&mobile=" + mobile + "&code=" + imgverfiy + "&uid=" + uid;
        LogUtil.d("url", url);
        RequestQueue requestQueue = getVolleyRequestQueue();
        JsonObjectRequest request = new JsonObjectRequest(url, codeListener, errorListener);
        requestQueue.add(request);
    }

    private Response.Listener<JSONObject> codeListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogUtil.d("response", response.toString());
            // Only a parsed reply whose code is not 200 is acted on: its message is shown and the
            // countdown is stopped and reset so the user can ask again. A 200 reply lets the
            // countdown run on, and an unparsable reply changes nothing.
            MessAgeCodeInfo messAgeCodeInfo = ParseUtils.getObject(response.toString(), MessAgeCodeInfo.class);
            if (messAgeCodeInfo != null) {
                int code = messAgeCodeInfo.getCode();
                if (code != 200) {
                    ToastUtil.show(RegisterActivity.this, messAgeCodeInfo.getMsg(), 200);
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = null;
                    time = 120;
                    btn_code.setEnabled(true);
                    btn_code.setText("重新发送");
                }
            }
        }
    };
    //---------验证验证码----------
    private void verifyCode(String mobile, String code) {
        // A GET that checks the SMS code against the phone before any account is created.
        String url = "https://api.shop.example/freshmart/api/index.php?m=user&f=validateCode&mobile=" + mobile + "&code=" + code;
        LogUtil.d("url", url);
        RequestQueue requestQueue = getVolleyRequestQueue();
        JsonObjectRequest request = new JsonObjectRequest(url, verifyCodeListener, errorListener);
        requestQueue.add(request);
    }

    private Response.Listener<JSONObject> verifyCodeListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogUtil.d("response", response.toString());
            VerifyCodeInfo verInfo = ParseUtils.getObject(response.toString(), VerifyCodeInfo.class);
            if (verInfo != null) {
                String msg = verInfo.getMsg();
                // On 200, signUp is sent using the phone, psd and code fields stored when register
                // was tapped; otherwise the dialog is closed and the server message shown.
                if (verInfo.getCode() == 200) {
                    register(phone, psd, code);
                } else {
                    DialogUtils.setDialogDismiss(loadDialog);
                    ToastUtil.show(RegisterActivity.this, msg, 300);
                }
            }
        }
    };
    //---------注册----------
    private void register(String mobile, String password, String code) {
        String url = "https://api.shop.example/freshmart/api/index.php?m=user&f=signUp";
        LogUtil.d("url", url);
        RequestQueue requestQueue = getVolleyRequestQueue();
        // The POST body has the form {"data":{"mobile":…,"password":…,"code":…}}; if a put throws,
        // the body keeps whatever was added before it.
        JSONObject postObject = new JSONObject();
        JSONObject dataObject = new JSONObject();
        try {
            dataObject.put("mobile", mobile);
            dataObject.put("password", password);
            dataObject.put("code", code);
            postObject.put("data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, postObject, registerListener, errorListener);
        requestQueue.add(request);
    }
    private Response.Listener<JSONObject> registerListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // The dialog is closed first, for both success and failure replies.
            DialogUtils.setDialogDismiss(loadDialog);
            LogUtil.d("response", response.toString());
            RegisterInfo registerInfo = ParseUtils.getObject(response.toString(), RegisterInfo.class);
            if (registerInfo != null) {
                int code = registerInfo.getCode();
                String msg = registerInfo.getMsg();
                if (code == 200) {
                    // On 200 the phone, password and returned token are saved under the "userinfo"
                    // preferences before leaving the screen.
                    token = registerInfo.getToken();
                    SharePrefUtil.saveString(RegisterActivity.this, "userName", phone, "userinfo");
                    SharePrefUtil.saveString(RegisterActivity.this, "password", psd, "userinfo");
                    SharePrefUtil.saveString(RegisterActivity.this, "token", token, "userinfo");

                    // status 1 hands wxlogin=1, the WeChat openid and the phone to
                    // WxLoginActivity; any other status opens ChooesAreaActivity with area=0.
                    if (status == 1) {
                        Bundle wxBundle = new Bundle();
                        wxBundle.putInt("wxlogin", 1);
                        wxBundle.putString("openid", openid);
                        wxBundle.putString("phone", phone);
                        openActivityAndCloseThis(WxLoginActivity.class,wxBundle);
                    } else {
                        //选择省市
                        Bundle areaBundle =   new Bundle();
                        areaBundle.putInt("area",0);
                        openActivityAndCloseThis(ChooesAreaActivity.class,areaBundle);
                    }


                } else {
                    ToastUtil.show(RegisterActivity.this, msg, 300);
                }
            }
        }
    };
    /**
     * Shared by all three requests; it logs and closes the dialog but leaves the countdown running
     * after a failed code request.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtil.d("error", error.toString());
            DialogUtils.setDialogDismiss(loadDialog);
        }
    };

    /**
     * 使用微信登录
     */
    private void loginWithWeixin() {
        // The WeChat API object is created on first use only; if WeChat is installed, the app is
        // registered and an authorization request with scope snsapi_userinfo is sent.
        if (mWeixinAPI == null) {
            mWeixinAPI = WXAPIFactory.createWXAPI(this, "WX_APP_ID", false);
        }
        if (!mWeixinAPI.isWXAppInstalled()) {
            ToastUtil.show(this, "您没有安装微信，请先安装微信", 300);
        } else {
            mWeixinAPI.registerApp("WX_APP_ID");
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "none";
            mWeixinAPI.sendReq(req);
        }
    }



}
