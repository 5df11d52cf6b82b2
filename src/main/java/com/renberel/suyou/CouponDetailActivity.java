/*
 * Fetches and shows one coupon's details. onCreate only calls initView, which binds views and
 * listeners and then calls getData; getData reads the coupon id and the token and sends the
 * request. When the reply parses with code 200, the detail area is made visible and setData fills
 * in the name, the validity dates and the cash value. setData also stores the used-order id, which
 * the ll_user row passes to OrderDetailActivity when tapped.
 */
package com.renberel.suyou;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renberel.base.BaseActivity;
import com.renberel.entity.CouponDInfo;
import com.renberel.entity.CouponDetailInfo;
import com.renberel.utils.LogUtil;
import com.renberel.utils.ParseUtils;
import com.renberel.utils.SharePrefUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CouponDetailActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_detail, tv_name, tv_time, tv_gettime, tv_cash, tv_ordercode;
    private LinearLayout ll_user, ll_detail;
    /**
     * Holds the data from the most recent successful reply.
     */
    private CouponDetailInfo couponDetailInfo;
    private String couponId, token, name, time, cash, orderId, orderCode;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.iv_back:
                    finish();
                    break;

                // Passes the orderId stored by the last setData. The row is visible only when that
                // reply carried a qualifying order code.
                case R.id.ll_user:
                    Bundle orderBundle = new Bundle();
                    orderBundle.putString("orderid", orderId);
                    openActivity(OrderDetailActivity.class, orderBundle);
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);

        initView();

    }

    private void getData() {
        // Reset first, so the request carries an empty id when no extras arrive.
        couponId = "";
        Bundle dataBundle = getIntent().getExtras();
        if (dataBundle != null) {
            couponId = dataBundle.getString("coupon");
        }

        // Read here, right before the request is built, because getHeaders uses this field when
        // Volley sends it.
        token = SharePrefUtil.getString(CouponDetailActivity.this, "token", "", "userinfo");
        getCouponDetail(couponId);
    }

    private void initView() {
        ll_user = (LinearLayout) findViewById(R.id.ll_user);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_gettime = (TextView) findViewById(R.id.tv_gettime);
        tv_cash = (TextView) findViewById(R.id.tv_cash);
        ll_detail = (LinearLayout) findViewById(R.id.ll_detail);
        tv_ordercode = (TextView) findViewById(R.id.tv_ordercode);

        iv_back.setOnClickListener(onClickListener);
        ll_user.setOnClickListener(onClickListener);

        // getData is called at the end of initView, so every view is bound before a reply can fill
        // it.
        getData();
    }

    private void setData(CouponDetailInfo couponDetailInfo) {

        name = couponDetailInfo.getName();

        String startTime = couponDetailInfo.getStartTime();
        // Each time keeps only the text before its first space, e.g. "YYYY-MM-DD hh:mm" is reduced
        // to "YYYY-MM-DD". The two dates are then joined with a dash.
        String newstartTime = startTime.substring(0, startTime.indexOf(" "));
        String endTime = couponDetailInfo.getEndTime();
        String newEndTime = endTime.substring(0, endTime.indexOf(" "));

        time = newstartTime + "—" + newEndTime;
        cash = couponDetailInfo.getCash();
        orderId = couponDetailInfo.getUsedOrderId();
        orderCode = couponDetailInfo.getUsedOrderCode();

        // The used-order row is shown only for a code longer than five characters that is not the
        // text "null". For example, "12345" hides the row and "123456" shows it.
        if (orderCode != null && orderCode.length() > 5 && !orderCode.equals("null")) {
            ll_user.setVisibility(View.VISIBLE);
            tv_ordercode.setText(orderCode);
        } else {
            ll_user.setVisibility(View.GONE);
        }
        tv_name.setText(name);
        tv_time.setText(time);
        tv_cash.setText(cash);

    }

    private Response.Listener<JSONObject> couponDetailListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogUtil.d("response", response.toString());
            CouponDInfo couponDInfo = ParseUtils.getObject(response.toString(), CouponDInfo.class);
            if (couponDInfo != null && couponDInfo.getCode() == 200) {
                // The detail area is revealed only on a successful reply; failures and other codes
                // leave it as the layout defines it.
                ll_detail.setVisibility(View.VISIBLE);
                couponDetailInfo = couponDInfo.getData();
                setData(couponDetailInfo);
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtil.d("error", error.toString());
        }
    };

    private void getCouponDetail(String couponId) {
        String url = "https://api.greengrocer.example/freshmart/api/index.php?m=coupon&f=getCouponById&id=" + couponId;
        RequestQueue requestQueue = getVolleyRequestQueue();
        // A GET carrying the token header, with replies handled by couponDetailListener and
        // failures only logged.
        JsonObjectRequest request = new JsonObjectRequest(url, couponDetailListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("token", token);
                return headers;
            }
        };
        requestQueue.add(request);
    }


}
