/*
 * Splash screen that signs the user in again from saved credentials before opening HomeActivity.
 * If a stored openid exists and the network is up, it tries loginByWeixin first. Otherwise, or
 * when that login is rejected, it tries loginbypassword. A successful login chains into
 * getUserInfo, which copies profile fields into the "userinfo" preferences. Every path ends in
 * HomeActivity, either right after a network response or after a two-second Timer whose message is
 * handled by handle on the main thread.
 */
package com.renberel.suyou;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.renberel.base.BaseActivity;
import com.renberel.entity.LoginInfo;
import com.renberel.entity.UserInfo;
import com.renberel.entity.UserParseInfo;
import com.renberel.utils.LogUtil;
import com.renberel.utils.NetWorkUtils;
import com.renberel.utils.ParseUtils;
import com.renberel.utils.SharePrefUtil;
import com.renberel.utils.ToastUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LogoActivity extends BaseActivity{

    /**
     * Created only on paths that wait instead of calling the server, and cancelled in onDestroy.
     */
    private Timer timer;
    private ImageView iv_logo;
    /**
     * Credentials are read from preferences in onCreate; the remaining fields receive profile
     * values from userListener before they are written back to preferences.
     */
    private String userName, psd, token, community, accpterName, accpterPhone, addressId, address;
    private UserInfo userInfo;
    private  String communityId;
    private String userId;
    private String openid;
    private IWXAPI api;
    /**
     * A no-argument Handler binds to the Looper of the thread that creates it, here the main
     * thread during activity construction, so the Timer thread's message is handled where starting
     * an activity is allowed.
     */
    private Handler handle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // What value 1 is the only message sent, posted by setTimerTask after its delay.
                case 1:
                    // 离线时保留已存的账号，联网后再自动登录
                    if (NetWorkUtils.isNetworkAvailable(LogoActivity.this)) {
                        // Blanking the openid and both credentials sends the next launch into the
                        // no-credentials branch of loginbypassword, which only waits and opens
                        // Home.
                        SharePrefUtil.saveString(LogoActivity.this, "userName", "", "userinfo");
                        SharePrefUtil.saveString(LogoActivity.this, "password", "", "userinfo");
                        SharePrefUtil.saveString(LogoActivity.this, "token", "", "userinfo");
                        SharePrefUtil.saveString(LogoActivity.this, "community", "", "userinfo");
                        SharePrefUtil.saveString(LogoActivity.this, "communityid", "", "userinfo");
                        SharePrefUtil.saveString(LogoActivity.this, "accptername", "", "userinfo");
                        SharePrefUtil.saveString(LogoActivity.this, "accpterphone", "", "userinfo");
                        SharePrefUtil.saveString(LogoActivity.this, "addressid", "", "userinfo");
                        SharePrefUtil.saveString(LogoActivity.this, "address", "", "userinfo");
                        SharePrefUtil.saveString(LogoActivity.this, "openid", "", "userinfo");
                    }
                    // Home is opened whether or not the stored values were cleared.
                    openActivityAndCloseThis(HomeActivity.class);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerWX();
        // The token is blanked on every start, so Home never finds one left from an earlier run;
        // only a code 200 login below stores a new one.
        SharePrefUtil.saveString(LogoActivity.this, "token", "", "userinfo");
        setContentView(R.layout.activity_logo);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        iv_logo.setImageResource(R.mipmap.logo_bg);
        iv_logo.setScaleType(ImageView.ScaleType.FIT_XY);
        openid = SharePrefUtil.getString(this, "openid", "", "userinfo");
        userName = SharePrefUtil.getString(this, "userName", "", "userinfo");
        psd = SharePrefUtil.getString(this, "password", "", "userinfo");
        // A non-empty openid takes priority; password login runs only when there is no openid or
        // when wxListener gets a rejected or unparseable reply.
        if (openid.equals("")) {
            loginbypassword();
        }else {
            if (NetWorkUtils.isNetworkAvailable(this)){
                loginByWeixin(openid);
            }else{
                timer = new Timer();
                setTimerTask();
                ToastUtil.show(LogoActivity.this, "请检查您的网络设置", 300);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer stays null on paths that made a network request; cancelling drops a pending
        // task so a destroyed activity receives no message.
        if (timer!=null){
            timer.cancel();
        }
    }

    /**
     * With an empty user name or password, it waits two seconds and then goes to Home, even when
     * online. For example, a saved user name with password "" takes the timer branch. With both
     * values present, it calls login only if the network is up.
     */
    private void loginbypassword(){
        if (userName.equals("") || psd.equals("")){
            if (!NetWorkUtils.isNetworkAvailable(this)){
                ToastUtil.show(LogoActivity.this, "请检查您的网络设置",300);
            }
            /**
             * 初始化计时器
             */
            timer = new Timer();
            setTimerTask();
        }else{
            if (NetWorkUtils.isNetworkAvailable(this)){
                login(userName, psd);
            }else {
                timer = new Timer();
                setTimerTask();
                ToastUtil.show(LogoActivity.this, "请检查您的网络设置",300);
            }
        }
    }

    private void registerWX(){
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID", false);
        api.registerApp("WX_APP_ID");
    }

    /**
     * 设置定时器
     */
    private void setTimerTask() {
        // One-shot task run on the Timer's own thread after 2000 ms, so it only posts to handle
        // instead of touching the UI.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                handle.sendMessage(msg);
            }
        }, 2000);
    }

    /**
     * 登录接口
     */
    private void login(String phoneNumber, String password){
        String url = "https://api.shop.example/freshmart/api/index.php?m=user&f=loginByPwd&mobile="
                + Uri.encode(phoneNumber) + "&password=";
        // logged before the password is appended
        LogUtil.d("url", url);
        url += Uri.encode(password);
        RequestQueue requestQueue =getVolleyRequestQueue();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, loginListener, errorListener);
        // Timeout of 5000 ms, zero retries and backoff multiplier 1.0 give a single attempt, which
        // reports to errorListener if no reply arrives in about five seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
        requestQueue.add(jsonObjectRequest);
    }

    private Response.Listener<JSONObject>  loginListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogUtil.d("response", response.toString());
            LoginInfo loginInfo = ParseUtils.getObject(response.toString(), LoginInfo.class);
            if (loginInfo != null){
               // Code 200 stores the token together with the user name and password that were just
               // used, then getUserInfo continues the chain. Any other code, like an unparseable
               // reply, blanks the token and opens Home.
               if(loginInfo.getCode() == 200){
                   token = loginInfo.getToken();
                   SharePrefUtil.saveString(LogoActivity.this, "token", token,"userinfo");
                   SharePrefUtil.saveString(LogoActivity.this, "userName", userName, "userinfo");
                   SharePrefUtil.saveString(LogoActivity.this, "password", psd, "userinfo");
                   getUserInfo(token);
               }else{
                   SharePrefUtil.saveString(LogoActivity.this, "token", "", "userinfo");
                   openActivityAndCloseThis(HomeActivity.class);
               }
            }else {
                SharePrefUtil.saveString(LogoActivity.this, "token", "", "userinfo");
                openActivityAndCloseThis(HomeActivity.class);
            }
        }
    };

    private void getUserInfo(final String token){
        String url = "https://api.shop.example/freshmart/api/index.php?m=user&f=getUserInfo";
        LogUtil.d("url", url);
        RequestQueue requestQueue =getVolleyRequestQueue();
        // The token is sent as a request header rather than in the URL; the parameter is final so
        // the anonymous subclass can read it.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, userListener, errorListener){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<String, String>();
                headers.put("token", token);
                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
        requestQueue.add(jsonObjectRequest);
    }

    private Response.Listener<JSONObject> userListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogUtil.d("response",response.toString());
            UserParseInfo userParseInfo = ParseUtils.getObject(response.toString(), UserParseInfo.class);
            // On success, nullable profile fields pass through nullToEmpty before being stored,
            // while the mobile number and id are stored as returned. On failure, only the token is
            // blanked and the saved credentials stay.
            if(userParseInfo != null && userParseInfo.getCode() == 200){
                userInfo = userParseInfo.getData();
                community = nullToEmpty(userInfo.getCommunityName());
                communityId = nullToEmpty(userInfo.getCommunityId());
                userId = userInfo.getId();
                accpterName = nullToEmpty(userInfo.getAccepterName());
                accpterPhone = nullToEmpty(userInfo.getAccepterMobile());
                addressId = nullToEmpty(userInfo.getAddressId());
                address = nullToEmpty(userInfo.getAddress());
                SharePrefUtil.saveString(LogoActivity.this, "userName", userInfo.getMobile(), "userinfo");
                SharePrefUtil.saveString(LogoActivity.this, "community",community,"userinfo");
                SharePrefUtil.saveString(LogoActivity.this,"communityid", communityId, "userinfo");
                SharePrefUtil.saveString(LogoActivity.this, "userid",userId,"userinfo");
                SharePrefUtil.saveString(LogoActivity.this, "accptername", accpterName, "userinfo");
                SharePrefUtil.saveString(LogoActivity.this, "accpterphone", accpterPhone, "userinfo");
                SharePrefUtil.saveString(LogoActivity.this, "addressid", addressId, "userinfo");
                SharePrefUtil.saveString(LogoActivity.this, "address", address,"userinfo");
            }else {
                SharePrefUtil.saveString(LogoActivity.this, "token", "", "userinfo");
            }
            // Reached for both outcomes, so this response always ends the splash screen.
            openActivityAndCloseThis(HomeActivity.class);
        }
    };


    /**
     * Turns null into "" so saveString receives an empty string instead of null for missing
     * profile fields.
     */
    private String nullToEmpty(String str){
        if (str == null){
            return "";
        }else {
            return str;
        }
    }


    private Response.Listener<JSONObject> wxListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogUtil.d("response", response.toString());
            LoginInfo loginInfo = ParseUtils.getObject(response.toString(), LoginInfo.class);
            if (loginInfo != null){
                // On success the openid read in onCreate is written back along with the token. A
                // rejected or unparseable reply falls back to loginbypassword, which uses the user
                // name and password read in onCreate.
                if (loginInfo.getCode() == 200){
                    token = loginInfo.getToken();
                    SharePrefUtil.saveString(LogoActivity.this,"token",token,"userinfo");
                    SharePrefUtil.saveString(LogoActivity.this, "openid", openid, "userinfo");
                    LogUtil.d("openid", openid);
                    getUserInfo(token);
                }else{
                    loginbypassword();
                }
            }else {
                loginbypassword();
            }
        }
    };
    private Response.ErrorListener wxErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A network failure here does not try password login; it shows a short toast and goes
            // straight to Home.
            ToastUtil.show(LogoActivity.this, "网络错误，请重新登录",Toast.LENGTH_SHORT);
            openActivityAndCloseThis(HomeActivity.class);
        }
    };

    private void loginByWeixin(String open){
        String url = "https://api.shop.example/freshmart/api/index.php?m=user&f=loginByOpenId&openid="
                + Uri.encode(open);
        RequestQueue requestQueue = getVolleyRequestQueue();
        // Unlike login and getUserInfo, this request sets no retry policy of its own.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, wxListener, wxErrorListener);
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Shared by login and getUserInfo, so a failed profile request also blanks a token that
     * loginListener or wxListener had just stored.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtil.d("error", error.toString());
            openActivityAndCloseThis(HomeActivity.class);
            SharePrefUtil.saveString(LogoActivity.this, "token", "", "userinfo");
        }
    };
}
