/*
 * Shows a WeChat user's nickname and avatar after WeChat authorization and lets them either
 * register a new account or link an existing one. onCreate reads the serialized token info from
 * the intent extras and requests the profile from the WeChat user-info API using its access token
 * and openid. The reply fills in the name and the image. Both buttons finish the login screen
 * through its static instance and hand the token info or the openid to the next screen.
 */
package com.renberel.suyou;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renberel.base.BaseActivity;
import com.renberel.entity.WXtokenInfo;
import com.renberel.entity.WxUserInfo;
import com.renberel.utils.LogUtil;
import com.renberel.utils.ParseUtils;
import com.renberel.utils.ToastUtil;
import com.renberel.view.RoundImageView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class WxActivity extends BaseActivity {
    private RoundImageView iv_icon;
    private TextView tv_name;
    private Button btn_login;
    private Button btn_relation;
    private WXtokenInfo wXtokenInfo;

    /**
     * Set in onCreate so that other screens can finish this one; nothing here clears it.
     */
    public static WxActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx);
        instance = this;
        initView();
        getData();

    }

    private void getData() {
        // The extras must carry the token object under "wxinfo". A missing bundle ends the screen
        // with a retry toast, so getWxInfo runs only when token data is present.
        Bundle wxBundle = getIntent().getExtras();
        if(wxBundle  != null){
            wXtokenInfo = (WXtokenInfo) wxBundle.getSerializable("wxinfo");
            getWxInfo(wXtokenInfo.getAccess_token(), wXtokenInfo.getOpenid());
        }else{
            ToastUtil.show(this,"请重试",Toast.LENGTH_SHORT);
            finish();
        }

    }

    private void initView() {
        iv_icon = (RoundImageView) findViewById(R.id.iv_icon);
        tv_name = (TextView) findViewById(R.id.tv_name);
        btn_login = (Button) findViewById(R.id.btn_login);

        btn_relation = (Button) findViewById(R.id.btn_relation);
        btn_login.setOnClickListener(onClickListener);
        btn_relation.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_login:
                    // Finishes the login screen through its static instance, if there is one,
                    // before opening the next screen.
                    if (LoginActivity.instance != null) {
                        LoginActivity.instance.finish();
                    }
                    Bundle wxBundle = new Bundle();
                    // The registration screen receives the flag "register" = 1 together with the
                    // full token object.
                    wxBundle.putInt("register",1);
                    wxBundle.putSerializable("wxinfo",wXtokenInfo);
                    openActivity(RegisterActivity.class,wxBundle);
                    break;
                case R.id.btn_relation:
                    if (LoginActivity.instance != null) {
                        LoginActivity.instance.finish();
                    }
                    Bundle bundle = new Bundle();
                    // The account-linking login receives "wxlogin" = 0 and only the openid.
                    bundle.putInt("wxlogin",0);
                    bundle.putString("openid",wXtokenInfo.getOpenid());
                    openActivity(WxLoginActivity.class,bundle);
                    break;
            }
        }
    };


    /**
     * The loading, empty-URI and failure states all show the same fallback icon; RGB_565 uses two
     * bytes per pixel and has no alpha.
     */
    private DisplayImageOptions getoptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.icon_fail)
                .showImageForEmptyUri(R.mipmap.icon_fail)
                .showImageOnFail(R.mipmap.icon_fail)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        return options;
    }

    /**
     * Each view is filled separately: a missing nickname or avatar URL leaves that view unchanged,
     * and a reply that does not parse changes nothing.
     */
    private Response.Listener<JSONObject> infoListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogUtil.d("response", response.toString());
            WxUserInfo wxUserInfo = ParseUtils.getObject(response.toString(), WxUserInfo.class);
            if (wxUserInfo != null) {
                String nickName = wxUserInfo.getNickname();
                if (nickName != null) {
                    tv_name.setText(nickName);
                }
                if (wxUserInfo.getHeadimgurl() != null) {
                    String url = wxUserInfo.getHeadimgurl();
                    ImageLoader.getInstance().displayImage(url, iv_icon, getoptions());
                }
            }
        }
    };
    /**
     * A failure only shows a toast, and the screen stays open with an empty profile.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            ToastUtil.show(WxActivity.this, "资料获取失败", 200);
        }
    };

    /**
     * The single-URL JsonObjectRequest constructor sends a GET with no body, so the access token
     * and openid travel only as query parameters.
     */
    private void getWxInfo(String access_token, String openid) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid;
        RequestQueue requestQueue = getVolleyRequestQueue();
        JsonObjectRequest request = new JsonObjectRequest(url, infoListener, errorListener);
        requestQueue.add(request);
    }
}
