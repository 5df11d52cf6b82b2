/*
 * Shows the comments left on one order. After initView binds the views and loads the stored token,
 * getData reads the order id and order number from the intent extras and shows the number. It then
 * requests that order's comments, sending the token as a header. On a reply that parses with code
 * 200, the data list is handed to a newly created CommentedAdapter; errors are only logged.
 */
package com.renberel.suyou;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renberel.adapter.CommentedAdapter;
import com.renberel.base.BaseActivity;
import com.renberel.entity.OrderCommentInfo;
import com.renberel.entity.OrderCommentListInfo;
import com.renberel.utils.LogUtil;
import com.renberel.utils.ParseUtils;
import com.renberel.utils.SharePrefUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentedActivity extends BaseActivity {

    private ListView lv_comment;
    private TextView tv_ordernum;
    private ImageView iv_back;
    private CommentedAdapter commentedAdapter;
    /**
     * orderNum starts empty, while orderId and token stay null until getData and initView assign
     * them.
     */
    private String orderNum = "", orderId, token;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.iv_back:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commented);

        initView();
        // initView has to run first, because getData writes into tv_ordernum and the request
        // header reads the token.
        getData();
    }

    private void getData() {
        Bundle orderCommentBundle = getIntent().getExtras();
        // Without extras no request is made and the order number view keeps its layout text.
        if (orderCommentBundle != null) {
            orderId = orderCommentBundle.getString("orderid");
            orderNum = orderCommentBundle.getString("ordernum");
            tv_ordernum.setText(orderNum);
            getComment(orderId);
        }
    }

    private void initView() {
        lv_comment = (ListView) findViewById(R.id.lv_comment);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_ordernum = (TextView) findViewById(R.id.tv_ordernum);
        iv_back.setOnClickListener(onClickListener);

        token = SharePrefUtil.getString(this, "token", "", "userinfo");
    }

    private void setCommentList(ArrayList<OrderCommentListInfo> list){
        // Each call builds a fresh adapter and attaches it before giving it data, then notifies so
        // the list redraws.
        commentedAdapter = new CommentedAdapter(CommentedActivity.this);
        lv_comment.setAdapter(commentedAdapter);
        commentedAdapter.setDataToAdapter(list);
        commentedAdapter.notifyDataSetChanged();
    }
    //订单评价信息监听器
    private Response.Listener<JSONObject> commentListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogUtil.d("response", response.toString());
            OrderCommentInfo commentInfo = ParseUtils.getObject(response.toString(), OrderCommentInfo.class);
            // Unlike the product comment screen, there is no emptiness check here, so the adapter
            // always receives whatever getData returned.
            if (commentInfo != null && commentInfo.getCode() == 200) {
               ArrayList<OrderCommentListInfo> commentListInfos = (ArrayList<OrderCommentListInfo>) commentInfo.getData();
                setCommentList(commentListInfos);
            }
        }
    };

    //错误信息监听器
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtil.d("error", error.toString());
        }
    };

    //获取订单评价数据接口
    private void getComment(String orderId) {
        String url = "https://api.greengrocer.example/freshmart/api/index.php?m=comment&f=getOrderComment&orderId=" + orderId;
        LogUtil.d("url", url);
        RequestQueue requestQueue = getVolleyRequestQueue();
        // A GET with the two listeners, and getHeaders attaches the token read in initView.
        JsonObjectRequest request = new JsonObjectRequest(url, commentListener, errorListener) {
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
