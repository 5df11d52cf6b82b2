/*
 * Runs the second step of a password reset: it reads the phone and SMS code handed over by
 * ChangePsdOneActivity, takes a new password typed twice, and posts all three to the update
 * endpoint. The click handler checks the input locally before showing the loading dialog, and the
 * success or error listener dismisses it when the reply arrives. A reply with code 200 shows a
 * success toast and finishes the screen. Any other code shows the server message and leaves the
 * form for another try.
 */
package com.renberel.suyou;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.renberel.base.BaseActivity;
import com.renberel.entity.PostInfo;
import com.renberel.utils.DialogUtils;
import com.renberel.utils.LogUtil;
import com.renberel.utils.MyTextWatcherUtil;
import com.renberel.utils.ParseUtils;
import com.renberel.utils.ToastUtil;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePsdTwoActivity extends BaseActivity {

    private ImageView iv_back;
    private EditText ev_psd,ev_rt_psd;
    private Button btn_right;

    /**
     * phone and code come from the extras. psd and rt_psd are read again from the fields on each
     * tap of the submit button.
     */
    private String phone, code, psd,rt_psd;

    private Dialog loadDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_psd_two);
        getData();
        initView();
    }

    private void getData(){
        Bundle codeBundle = getIntent().getExtras();
        if(codeBundle!=null){
            // Keys match those set by ChangePsdOneActivity's verifyCodeListener. Without extras
            // both stay null, and JSONObject.put with a null value drops the key from the body.
            code = codeBundle.getString("code");
            phone = codeBundle.getString("phone");
        }
    }

    private void  initView(){
        iv_back = (ImageView)findViewById(R.id.iv_back);
        ev_psd = (EditText)findViewById(R.id.ev_psd);
        ev_rt_psd = (EditText)findViewById(R.id.ev_rt_psd);
        btn_right = (Button)findViewById(R.id.btn_right);
        loadDialog = DialogUtils.createLoadingDialog(this, "验证中", false);
        iv_back.setOnClickListener(viewOnClickListener);
        btn_right.setOnClickListener(viewOnClickListener);

        ev_psd.addTextChangedListener(new MyTextWatcherUtil(16, ev_psd));
        ev_rt_psd.addTextChangedListener(new MyTextWatcherUtil(16, ev_rt_psd));

    }

    private View.OnClickListener viewOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.btn_right:
                    psd         = ev_psd.getText().toString();
                    rt_psd      = ev_rt_psd.getText().toString();
                    // Length is checked first, then an exact match. "12345" fails the 6-character
                    // minimum, and "abc123" against "ABC123" fails the match because equals is
                    // case-sensitive.
                    if(psd.length()<6){
                        ToastUtil.show(ChangePsdTwoActivity.this, "密码至少6位数", 300);
                    }else if(!rt_psd.equals(psd)){
                        ToastUtil.show(ChangePsdTwoActivity.this, "帐号密码不一致，请检查后输入", 300);
                    }else{
                        // The dialog stays up until updatePsdListener or errorListener closes it.
                        DialogUtils.setDiaLogShow(loadDialog);
                        changePsd(phone,psd,code);
                    }
                    break;
            }
        }
    };

    /**
     * 修改密码传递参数放置在请求体中
     */
    private void changePsd(String phone,String psd,String code){
        String url = "https://api.shop.example/freshmart/api/index.php?m=user&f=updatePwd";
        LogUtil.d("url",url);
        RequestQueue requestQueue = getVolleyRequestQueue();
        // The body is nested as {"data": {"mobile", "password", "code"}}, and the URL carries only
        // the action.
        JSONObject dataObject = new JSONObject();
        JSONObject postObject = new JSONObject();
        try{
            dataObject.put("mobile",phone);
            dataObject.put("password",psd);
            dataObject.put("code",code);
            postObject.put("data",dataObject);
        }catch (JSONException e){
            e.printStackTrace();
        }

        // Passing Request.Method.POST with a JSONObject makes Volley send that object as the JSON
        // request body.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,url,postObject , updatePsdListener, errorListener);
        requestQueue.add(request);
    }

    private Response.Listener<JSONObject> updatePsdListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogUtil.d("response", response.toString());
            DialogUtils.setDialogDismiss(loadDialog);
            PostInfo postInfo = ParseUtils.getObject(response.toString(), PostInfo.class);
            if (postInfo != null) {
                // This local code holds the server status and shadows the SMS code field.
                int code = postInfo.getCode();
                if (code == 200) {
                    ToastUtil.show(ChangePsdTwoActivity.this, "修改成功", 200);
                    finish();
                } else {
                    // A non-200 reply keeps the user on the form with the server's message. A
                    // reply that does not parse does nothing beyond closing the dialog.
                    ToastUtil.show(ChangePsdTwoActivity.this, postInfo.getMsg(), 200);
                }
            }

        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Network and parse failures only close the dialog and log, and no message reaches the
            // user.
            DialogUtils.setDialogDismiss(loadDialog);
            LogUtil.d("error", error.toString());
        }
    };
}
