/*
 * Lets the user apply one discount to an order total and returns it, with the recalculated amount,
 * to the settlement screen. On start it reads the price and payment mode from the launching
 * intent. It then fetches order-level discount rules and, unless the payment mode is 0, the user's
 * coupons; each list fills its own list view. Tapping a row records which list and position were
 * chosen in shared fields and posts them to the amount endpoint. The amount listener then uses
 * those fields to pick the result code and extras before finishing.
 */
package com.renberel.suyou;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.renberel.adapter.ChooseCouponAdapter;
import com.renberel.adapter.OrderCouponAdapter;
import com.renberel.base.BaseActivity;
import com.renberel.entity.OrderAmountCodeInfo;
import com.renberel.entity.OrderRuleCodeInfo;
import com.renberel.entity.OrderRuleInfo;
import com.renberel.utils.DialogUtils;
import com.renberel.utils.LogUtil;
import com.renberel.utils.ParseUtils;
import com.renberel.utils.SharePrefUtil;
import com.renberel.utils.ToastUtil;
import com.renberel.view.NoScrollListView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单优惠券
 */
public class ChooseCouponActivity extends BaseActivity {
    private ImageView iv_back;
    private NoScrollListView lv_coupon;
    private Button btn_no_coupon;
    private ScrollView scroll;
    private NoScrollListView lv_order_coupon;
    private ChooseCouponAdapter couponAdapter;
    private OrderCouponAdapter orderRuleAdapter;
    private Dialog loadDialog;
    private String token;
    /**
     * Order total from the intent, used to filter coupons and sent as the amount string in every
     * request.
     */
    private double allprice;
    /**
     * Starts at 3 so that an amount response arriving before any row tap matches neither branch of
     * the switch in priceListener and sets no result.
     */
    private int status = 3;//1:满减优惠券 2:代金券
    /**
     * 0 means the coupon request is skipped and an empty rule list shows the online-payment-only
     * notice.
     */
    private int payWay = 0;
    /**
     * Row index in the coupon list saved by the tap, read later by priceListener to pick the
     * returned item.
     */
    private int choosePosition;
    /**
     * Row index in the order-rule list saved by the tap, read later by priceListener when status
     * is 1.
     */
    private int orderPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_coupon);
        // initView must run before getData, because getData starts requests whose headers use the
        // token and whose listeners fill views that initView looks up.
        initView();
        getData();
    }

    private void getData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // With no "price" extra the total defaults to 1E07 (10000000.0), so every coupon
            // passes the amount filter.
            allprice = bundle.getDouble("price", 1E07);
            payWay = bundle.getInt("payWay",0);
            if(payWay != 0){
                // The query value "0" is passed as a string and is separate from the status field.
                getCouponList("0");
            }
            // Rules are always requested; a double of 30.0 is sent as "30.0".
            getOrderRuleList(allprice+"");
        } else {
            // Without extras there is nothing to price, so the screen closes at once with no
            // result set.
            finish();
        }
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        lv_coupon = (NoScrollListView) findViewById(R.id.lv_coupon);
        btn_no_coupon = (Button) findViewById(R.id.btn_no_coupon);
        scroll = (ScrollView) findViewById(R.id.scroll);
        loadDialog = DialogUtils.createLoadingDialog(this, "请稍候", false);
        lv_order_coupon = (NoScrollListView) findViewById(R.id.lv_order_coupon);
        token = SharePrefUtil.getString(this, "token", "", "userinfo");

        iv_back.setOnClickListener(onClickListener);
        btn_no_coupon.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.btn_no_coupon:
                    Intent intent = new Intent(ChooseCouponActivity.this, SettleActivity.class);
                    // Result code 9 tells the settlement screen that no discount was chosen; the
                    // intent carries no extras.
                    setResult(9, intent);
                    finish();
                    break;
            }
        }
    };


    /**
     * Handles taps on order-rule rows: it stores the position and sets status 1, then posts the
     * rule type, rule id and amount to get the discounted total.
     */
    private View.OnClickListener orderOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
             // The view's tag must hold the row position as an Integer; any other tag makes this
             // cast throw.
             int position = (int) v.getTag();
                orderPosition = position;
                status = 1;
                OrderRuleInfo ruleInfo = orderRuleAdapter.getItem(position);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("ruleType",ruleInfo.getRuleType());
                    jsonObject.put("ruleId",ruleInfo.getRuleId());
                    jsonObject.put("amount",allprice+"");
                    setCouponPrice(jsonObject);
                    // The loading dialog is shown after the request is queued; only priceListener
                    // or errorListener dismisses it.
                    DialogUtils.setDiaLogShow(loadDialog);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
    };

    /**
     * Handles taps on coupon rows the same way, but sets status 2 and sends the coupon instance id
     * instead of a rule.
     */
    private View.OnClickListener chooseOnclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            choosePosition = position;
            status = 2;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("couponInstanceId", couponAdapter.getItem(position).getId());
                jsonObject.put("amount", allprice + "");
                setCouponPrice(jsonObject);
                DialogUtils.setDiaLogShow(loadDialog);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * A fresh adapter is built for each response, so a second call replaces the rows rather than
     * appending to them.
     */
    private void setOrderRuleList(ArrayList<OrderRuleInfo> list){
        orderRuleAdapter = new OrderCouponAdapter(ChooseCouponActivity.this,orderOnclickListener);
        lv_order_coupon.setAdapter(orderRuleAdapter);
        orderRuleAdapter.setDataToAdapter(list);
        orderRuleAdapter.notifyDataSetChanged();
        // Both list setters scroll back to the top, because either response can arrive last.
        scroll.smoothScrollTo(0, 0);
    }

    private void setCouponList(ArrayList<CouponListInfo> list) {
        couponAdapter = new ChooseCouponAdapter(this, "0", chooseOnclicklistener);
        lv_coupon.setAdapter(couponAdapter);
        couponAdapter.setDataToAdapter(list);
        couponAdapter.notifyDataSetChanged();
        scroll.smoothScrollTo(0, 0);
    }

    /**
     * Keeps only coupons whose amount is not above the order total. With a total of 50.0, a coupon
     * of "20" is shown and one of "60" is dropped. If none are left, a notice appears instead.
     */
    private Response.Listener<JSONObject> couponListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogUtil.d("response", response.toString());
            CouponInfo couponInfo = ParseUtils.getObject(response.toString(), CouponInfo.class);
            if (couponInfo != null) {
                int code = couponInfo.getCode();
                if (code == 200) {
                    ArrayList<CouponListInfo> listinfos = new ArrayList<CouponListInfo>();
                    listinfos = (ArrayList<CouponListInfo>) couponInfo.getData();
                    ArrayList<CouponListInfo> usableCoupons = new ArrayList<CouponListInfo>();
                    for(int i = 0;i < listinfos.size();i++){
                        // The amount is parsed from a string; a value that is not numeric throws
                        // NumberFormatException here.
                        double couponAmount = Double.valueOf(listinfos.get(i).getAmount());
                        if(ChooseCouponActivity.this.allprice >= couponAmount){
                            usableCoupons.add(listinfos.get(i));
                        }
                    }
                    if(usableCoupons.size() > 0){
                        setCouponList(usableCoupons);
                    }else{
                        ToastUtil.show(ChooseCouponActivity.this,"对不起，没有满足的优惠券",200);
                    }
                }
            }
        }
    };

    /**
     * Fetches the user's coupons with a GET request that carries the stored token in a "token"
     * header.
     */
    private void getCouponList(String status) {
        String url = "https://api.shop.example/freshmart/api/index.php?m=coupon&f=getCouponList&status=" + status;
        RequestQueue requestQueue = getVolleyRequestQueue();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, couponListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", token);
                return headers;
            }
        };

        requestQueue.add(jsonObjectRequest);
    }


    /**
     * Fills the order-rule list when the server returns code 200 and at least one rule.
     */
    private Response.Listener<JSONObject> orderListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogUtil.d("response", response.toString());
            OrderRuleCodeInfo codeInfo = ParseUtils.getObject(response.toString(), OrderRuleCodeInfo.class);
            if(codeInfo != null){
                int code = codeInfo.getCode();
                if(code == 200){
                    ArrayList<OrderRuleInfo> list = new ArrayList<OrderRuleInfo>();
                    list = (ArrayList<OrderRuleInfo>) codeInfo.getData();
                    if(list.size() > 0){
                        setOrderRuleList(list);
                    }else{
                        // An empty rule list gives the notice only in payment mode 0; in other
                        // modes the coupon list may still offer choices.
                        if(payWay == 0){
                            ToastUtil.show(ChooseCouponActivity.this,"优惠券仅在线支付可用",200);
                        }
                    }
                }
            }
        }
    };

    /**
     * Fetches the rules that apply to the given amount string, with the same token header as the
     * coupon request.
     */
    private void getOrderRuleList(String price){
        String url = "https://api.shop.example/freshmart/api/index.php?m=orderRule&f=getOrderRuleList&amount=" + price;
        RequestQueue requestQueue = getVolleyRequestQueue();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, orderListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", token);
                return headers;
            }
        };

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Receives the recalculated total and reads the status and position fields as they are when
     * the response arrives. If the user tapped again before it returned, the latest tap decides
     * which item is sent back.
     */
    private Response.Listener<JSONObject> priceListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogUtil.d("response", response.toString());
            // The dialog is dismissed first so that it closes even when the body fails to parse or
            // its code is not 200.
            DialogUtils.setDialogDismiss(loadDialog);
            OrderAmountCodeInfo codeInfo = ParseUtils.getObject(response.toString(), OrderAmountCodeInfo.class);
            if (codeInfo != null) {
                int code = codeInfo.getCode();
                if (code == 200) {
                    String actualAmount = codeInfo.getData().getAmount();
                    switch (status){
                        case 1:
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("ordercouponlist",orderRuleAdapter.getItem(orderPosition));
                            LogUtil.d("orderRule",orderRuleAdapter.getItem(orderPosition).toString());
                            bundle.putString("actuallmount", actualAmount);
                            Intent intent = new Intent(ChooseCouponActivity.this, SettleActivity.class);
                            intent.putExtras(bundle);
                            // Result code 10 with "ordercouponlist" and "actuallmount" extras
                            // marks an order-rule discount.
                            setResult(10, intent);
                            finish();
                            break;
                        case 2:
                            Bundle couponBundle = new Bundle();
                            couponBundle.putSerializable("couponlist", couponAdapter.getItem(choosePosition));
                            couponBundle.putString("actuallmount", actualAmount);
                            Intent couponIntent = new Intent(ChooseCouponActivity.this, SettleActivity.class);
                            couponIntent.putExtras(couponBundle);
                            // Result code 6 with "couponlist" and "actuallmount" extras marks a
                            // coupon discount.
                            setResult(6, couponIntent);
                            finish();
                            break;
                    }
                }
            }
        }
    };


    /**
     * Wraps the chosen discount fields under a "data" key and POSTs them. Unlike the two list
     * requests, it adds no token header.
     */
    private void setCouponPrice(JSONObject jsonObject) {
        String url = "http://api.shop.example/freshmart/api/index.php?m=order&f=getOrderAmount";
        LogUtil.d("url", url);
        RequestQueue requestQueue = getVolleyRequestQueue();
        JSONObject postObject = new JSONObject();
        try {
            postObject.put("data", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("postObject", postObject.toString());
        JsonObjectRequest postObjectrequest = new JsonObjectRequest(Request.Method.POST, url, postObject, priceListener, errorListener);
        requestQueue.add(postObjectrequest);
    }

    /**
     * Shared by all three requests: it dismisses the loading dialog, which may not be showing, and
     * shows a retry notice.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            DialogUtils.setDialogDismiss(loadDialog);
            LogUtil.d("error", error.toString());
            ToastUtil.show(ChooseCouponActivity.this, "请求异常，请重试", 300);
        }
    };

}
