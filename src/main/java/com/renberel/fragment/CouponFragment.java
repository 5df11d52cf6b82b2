/*
 * Shows a coupon list for one status value. The value is kept in the fragment arguments, read back
 * in initView, and sent as the status query parameter when loadData runs getCouponList. Volley
 * hands the JSON to couponListener, which on code 200 builds a fresh CouponAdapter through
 * setCouponList. The request carries the token loaded in initView as a header, and tapping a
 * coupon passes its id to the host activity.
 */
package com.renberel.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renberel.adapter.CouponAdapter;
import com.renberel.base.BaseFragment;
import com.renberel.suyou.CouponInfo;
import com.renberel.suyou.CouponListInfo;
import com.renberel.suyou.R;
import com.renberel.utils.LogUtil;
import com.renberel.utils.ParseUtils;
import com.renberel.utils.SharePrefUtil;
import com.renberel.utils.ToastUtil;
import com.renberel.view.pulltofreshview.PullToRefreshBase;
import com.renberel.view.pulltofreshview.PullToRefreshListView;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class CouponFragment extends BaseFragment {
    private PullToRefreshListView pull_lv_coupon;
    private CouponAdapter couponAdapter;
    private String type;//开启那种类型

    public CouponFragment() {
    }

    public CouponFragment(String type) {
        this.type = type;
        // 界面重建时系统用无参构造，类型从参数中取回
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        setArguments(bundle);
    }

    @Override
    public View getAndInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupon, null);
        initView(view);
        return view;
    }

    @Override
    public void loadData() {
        // type comes from the constructor or from initView; if both left it null, string
        // concatenation sends status=null.
        getCouponList(type);
    }

    @Override
    public void resetData() {

    }

    private void initView(View view) {
        // Takes type from the arguments, so the fragment needs the bundle stored by the
        // one-argument constructor.
        type = getArguments().getString("type");
        pull_lv_coupon = (PullToRefreshListView) view.findViewById(R.id.pull_lv_coupon);
        // Pulling by the user is disabled; the listener set next stays attached for when a mode is
        // enabled.
        pull_lv_coupon.setMode(PullToRefreshBase.Mode.DISABLED);
        pull_lv_coupon.setOnRefreshListener(onRefreshListener);
        //得到token
        token = SharePrefUtil.getString(getActivity(), "token", "", "userinfo");
    }

    /**
     * Both callbacks close the refresh indicator at once and show a short toast; no data is
     * reloaded.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            refreshView.onRefreshComplete();
            ToastUtil.show(getActivity(), "刷新完成", 300);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            refreshView.onRefreshComplete();
            ToastUtil.show(getActivity(), "加载完成", 300);
        }
    };

    /**
     * Builds a new adapter on every successful response, passing type and the click listener, so
     * earlier adapter state is replaced rather than updated.
     */
    private void setCouponList(ArrayList<CouponListInfo> infos) {
        couponAdapter = new CouponAdapter(getActivity(), type, detailOnclick);
        pull_lv_coupon.setAdapter(couponAdapter);
        couponAdapter.setDataToAdapter(infos);
        couponAdapter.notifyDataSetChanged();
    }

    private Response.Listener<JSONObject> couponListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // 界面已销毁（如转屏后重建）时不再处理本次结果
            if (getActivity() == null) {
                return;
            }
            LogUtil.d("response", response.toString());
            // Parses the raw JSON text into CouponInfo; a null result or any code other than 200
            // leaves the current list untouched.
            CouponInfo couponInfo = ParseUtils.getObject(response.toString(), CouponInfo.class);
            if (couponInfo != null && couponInfo.getCode() == 200) {
                ArrayList<CouponListInfo> coupons = (ArrayList<CouponListInfo>) couponInfo.getData();
                setCouponList(coupons);
            }
        }
    };
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    };

    private void getCouponList(String status) {
        String url = "https://api.shop.example/freshmart/api/index.php?m=coupon&f=getCouponList&status=" + status;
        LogUtil.d("url", url);
        RequestQueue requestQueue = getVolleyRequestQueue();
        JsonObjectRequest request = new JsonObjectRequest(url, couponListener, errorListener) {
            // Volley calls getHeaders when it sends the request, so it reads the token field then;
            // initView loads it from the userinfo preferences with an empty default.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("token", token);
                return hashMap;
            }
        };
        // Adding to the queue only schedules the request; the result arrives later in
        // couponListener or errorListener.
        requestQueue.add(request);
    }

    //优惠券点击监听
    private View.OnClickListener detailOnclick = new View.OnClickListener() {
        // The view tag must hold the Integer position of the row, or the unboxing cast fails.
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            CouponListInfo couponListInfo = couponAdapter.getItem(position);
            // Keeps the last tapped coupon's id, then reports it to the host activity tagged with
            // R.id.coupon_detail.
            couponId = couponListInfo.getId();
            callbackActivityWhenFragmentItemClick(R.id.coupon_detail, couponId);
        }
    };
    private String couponId, token;
}
