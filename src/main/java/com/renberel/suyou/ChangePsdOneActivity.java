/*
 * Runs the first step of a password reset: the user enters a phone number and a picture code shown
 * in a WebView, asks for an SMS code, then submits that code for checking. Loading the picture
 * stamps a uid that the SMS request sends back, so the picture on screen and the request stay
 * paired. Asking for a code disables the send button and starts a Timer whose ticks pass through a
 * Handler to update a 120-second countdown, and a failed send resets it early. A successful check
 * hands the phone and code to ChangePsdTwoActivity.
 */
package com.renberel.suyou;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.renberel.base.BaseActivity;
import com.renberel.entity.MessAgeCodeInfo;
import com.renberel.entity.VerifyCodeInfo;
import com.renberel.utils.DialogUtils;
import com.renberel.utils.LogUtil;
import com.renberel.utils.MyTextWatcherUtil;
import com.renberel.utils.ParseUtils;
import com.renberel.utils.StringUtils;
import com.renberel.utils.ToastUtil;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 修改密码第一步
 */
public class ChangePsdOneActivity extends BaseActivity {
    private ImageView iv_back;
    private Button btn_code;
    private Button btn_right;
    private Button btn_webview;
    private EditText ev_phone, ev_code,ev_imgverify;
    private Dialog loadDialog;
    private Timer timer;
    /**
     * Seconds left on the resend countdown. It is decremented on the Timer thread, read on the
     * main thread by the handler, and set back to 120 when the countdown ends or a send fails.
     */
    private int time = 120;
    /**
     * Identifier of the picture code now on screen. It is replaced on every reload, so getCode
     * sends the uid of the last loaded image.
     */
    private String uid;
    /**
     * type keeps "" only when the Intent has no extras. With extras but no "forgetpsd" key,
     * getString gives null, which getCode's "1".equals check tolerates.
     */
    private String phone, imgverify,code,type="";
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_psd_one);
        initView();
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer and dropping queued messages keeps handleMessage from touching the
        // button after the screen is gone.
        if (timer != null) timer.cancel();
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    private void getData(){
        Bundle typeBundle = getIntent().getExtras();
        if(typeBundle!=null){
            type = typeBundle.getString("forgetpsd");
        }
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ev_phone = (EditText) findViewById(R.id.ev_phone);
        ev_code = (EditText) findViewById(R.id.ev_code);
        btn_code = (Button) findViewById(R.id.btn_code);
        btn_right = (Button) findViewById(R.id.btn_right);
        webview = (WebView) findViewById(R.id.webview);
        btn_webview = (Button)findViewById(R.id.btn_webview);
        ev_imgverify = (EditText)findViewById(R.id.ev_imgverify);
        loadDialog = DialogUtils.createLoadingDialog(this, "验证中", false);
        iv_back.setOnClickListener(viewOnClickListener);
        btn_right.setOnClickListener(viewOnClickListener);
        btn_code.setOnClickListener(viewOnClickListener);
        btn_webview.setOnClickListener(viewOnClickListener);
        ev_phone.addTextChangedListener(new MyTextWatcherUtil(11, ev_phone));
        ev_code.addTextChangedListener(new MyTextWatcherUtil(4, ev_code));
        ev_imgverify.addTextChangedListener(new MyTextWatcherUtil(4, ev_imgverify));
        // The first picture is requested as soon as the views exist, which also sets the initial
        // uid.
        loadImageCode(webview,"http://api.shop.example/?m=tool&f=createCode");
    }

    /**
     * 加载图片验证码，uid 用于把验证码与本次请求关联
     */
    private void loadImageCode(WebView mWebView,String loadurl) {


        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);

        // Each load takes a fresh uid from the millisecond clock. getCode later sends the same
        // value, tying the typed picture code to this image.
        uid = System.currentTimeMillis() + "";

        mWebView.loadUrl(loadurl+"&uid="+uid);

    }

    private View.OnClickListener viewOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.btn_webview:
                    // Refreshing the picture also replaces uid, and the next send request carries
                    // the new one.
                    loadImageCode(webview,"http://api.shop.example/?m=tool&f=createCode");
                    break;
                case R.id.btn_code:
                    phone = ev_phone.getText().toString();
                    imgverify = ev_imgverify.getText().toString();
                    // Checks run in order and stop at the first failure: the phone must pass
                    // StringUtils.isHandset, then the picture code needs at least 4 characters, so
                    // "abc" is rejected before any request.
                    if (!StringUtils.isHandset(phone)) {
                        ToastUtil.show(ChangePsdOneActivity.this, "请输入正确格式的手机号", 300);
                    }else if(imgverify.length()<4){
                        ToastUtil.show(ChangePsdOneActivity.this, "请输入正确的图片验证码", 300);

                    } else {
                        // The button is disabled and the countdown started before the request goes
                        // out, so repeated taps cannot fire a second send. Only the handler at
                        // zero or codeListener on a non-200 reply enables it again.
                        btn_code.setEnabled(false);
                        btn_code.setText("剩余" + time + "秒");
                        // A new Timer is made for each send. The previous one was already
                        // cancelled and cleared, since the button stays disabled until that
                        // happens.
                        timer = new Timer();
                        setTimerTask();
                        getCode(phone,imgverify,type);
                    }
                    break;
                case R.id.btn_right:
                    phone = ev_phone.getText().toString();
                    code = ev_code.getText().toString();
                    // Same phone rule as the send step, plus at least 4 characters of SMS code.
                    // phone and code stay in fields so verifyCodeListener can forward them.
                    if (!StringUtils.isHandset(phone)) {
                        ToastUtil.show(ChangePsdOneActivity.this, "请输入正确格式的手机号", 300);
                    }else if(code.length()<4){
                        ToastUtil.show(ChangePsdOneActivity.this, "请输入正确格式的验证码", 300);
                    }
                    else {
                        // Either verifyCodeListener or errorListener dismisses this dialog.
                        DialogUtils.setDiaLogShow(loadDialog);
                        verifyCode(phone,code);
                    }
                    break;
            }
        }
    };


    /**
     * 获取验证码倒计时
     */
    private void setTimerTask() {
        // The first tick comes after 1000 ms, then one every 1000 ms. Starting at 120, the button
        // shows 119 after one second, and the handler resets on the 120th tick, about two minutes
        // after the tap.
        timer.schedule(new TimerTask() {
            public void run() {
                --time;
                // The tick runs on the Timer's background thread, so the view update is posted to
                // the handler instead of being done here.
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }, 1000, 1000);
    }

    /**
     * Created in a field initializer with no Looper argument, it uses the looper of the thread
     * constructing the activity, the main thread, so it may update the button.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (time > 0) {
                        btn_code.setText("剩余" + time + "秒");
                    } else {
                        if (timer != null) timer.cancel();
                        timer = null;
                        time = 120;
                        btn_code.setEnabled(true);
                        btn_code.setText("重新发送");
                    }
                    break;
            }
        }
    };

    /**
     获取验证码
     请求地址：/index.php?m=user&f=requestCode
     请求方式：GET
     参数 说明
     mobile 接收验证码手机号
     code 图片验证码
     uid 图片验证码对应的标识

     */
    private void getCode(String phone,String imgverify,String type){
        String url;
        // Both branches build the same URL, so type does not change the request as written.
        if("1".equals(type)){
            url = "https://api.shop.example/index.php?m=user&f=requestCode&mobile="+phone+"&code="+imgverify+"&uid="+uid;
        }else{
            url = "https://api.shop.example/index.php?m=user&f=requestCode&mobile="+phone+"&code="+imgverify+"&uid="+uid;
        }

        LogUtil.d("url",url);
        RequestQueue requestQueue = getVolleyRequestQueue();
        // The three-argument constructor issues a GET with no body. The JSON reply goes to
        // codeListener and failures go to errorListener.
        JsonObjectRequest request = new JsonObjectRequest(url, codeListener, errorListener);
        requestQueue.add(request);


    }

    /**
     校验验证码
     请求地址：/freshmart/api/index.php?m=user&f=validateCode
     请求方式：GET

     参数 说明
     mobile 接收验证码手机号
     code 接收验证码


     */
    private void verifyCode(String phone,String code){
        // Parameters go in the query string of a GET. verifyCodeListener reads the reply and
        // decides whether to move to step two.
        String url = "https://api.shop.example/freshmart/api/index.php?m=user&f=validateCode&mobile="+phone+"&code="+code;
        LogUtil.d("url",url);
        RequestQueue requestQueue = getVolleyRequestQueue();
        JsonObjectRequest request = new JsonObjectRequest(url, verifyCodeListener, errorListener);
        requestQueue.add(request);
    }

    /**发送验证码的监听器*/
    private Response.Listener<JSONObject> codeListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogUtil.d("response", response.toString());
            MessAgeCodeInfo messAgeCodeInfo = ParseUtils.getObject(response.toString(), MessAgeCodeInfo.class);
            // A null parse result, like a 200 code, leaves the countdown running. Only a non-200
            // code shows the server message and restores the button for another try.
            if (messAgeCodeInfo != null) {
                int code = messAgeCodeInfo.getCode();
                if(code!=200){
                    ToastUtil.show(ChangePsdOneActivity.this, messAgeCodeInfo.getMsg(), 200);
                    if (timer != null) timer.cancel();
                    timer = null;
                    time = 120;
                    btn_code.setEnabled(true);
                    btn_code.setText("重新发送");
                }
            }
        }
    };


    /**下一步的监听器*/
    private Response.Listener<JSONObject> verifyCodeListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Dismissed first so the dialog closes whether or not the reply parses.
            DialogUtils.setDialogDismiss(loadDialog);
            LogUtil.d("response", response.toString());
            VerifyCodeInfo verInfo = ParseUtils.getObject(response.toString(), VerifyCodeInfo.class);
            if (verInfo != null) {
                String msg = verInfo.getMsg();
                if (verInfo.getCode() == 200) {
                    Bundle codeBundle = new Bundle();
                    // code and phone are the field values captured when the next button was
                    // tapped, passed under the keys ChangePsdTwoActivity reads.
                    codeBundle.putString("code", code);
                    codeBundle.putString("phone", phone);
                    openActivityAndCloseThis(ChangePsdTwoActivity.class, codeBundle);
                } else {
                    ToastUtil.show(ChangePsdOneActivity.this, msg, 300);
                }
            }
        }
    };

    /**请求的错误监听器*/
    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Shared by both requests, it only logs and dismisses the dialog. After a failed send
            // the countdown keeps running and the button stays disabled until it reaches zero.
            LogUtil.d("error", error.toString());
            DialogUtils.setDialogDismiss(loadDialog);
        }
    };


}
