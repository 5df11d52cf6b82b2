/*
 * Collects a rating and text for each product in a finished order and submits them together. The
 * order arrives as a serialized extra; its product lines fill an adapter where the user enters
 * scores. Send first checks through the adapter that every line has a score of at least 1. It then
 * posts one JSON entry per line under the order id with the stored token. A 200 reply closes the
 * screen, and any other code shows the server's message.
 */
package com.renberel.suyou;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renberel.adapter.AddCommentAdapter;
import com.renberel.base.BaseActivity;
import com.renberel.entity.OrderDetailListinfo;
import com.renberel.entity.OrderDetailinfo;
import com.renberel.entity.PostInfo;
import com.renberel.utils.DialogUtils;
import com.renberel.utils.LogUtil;
import com.renberel.utils.ParseUtils;
import com.renberel.utils.SharePrefUtil;
import com.renberel.utils.ToastUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_send;
    private ListView pull_lv_comment;
    private AddCommentAdapter addCommentAdapter;
    private Dialog loadDialog;
    private String token;
    /**
     * Replaced in getData by the order's own detail list, so this empty list is only used when no
     * extras arrive.
     */
    private ArrayList<OrderDetailListinfo> detailListinfos = new ArrayList<>();
    private OrderDetailinfo orderDetailinfo;
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        initView();
        getData();
    }

    /**
     * Reads the "comment" extra as an OrderDetailinfo, stores its order id and passes its product
     * lines to the adapter.
     */
    private void getData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orderDetailinfo = (OrderDetailinfo) bundle.getSerializable("comment");
            orderId = orderDetailinfo.getOrderId();
            detailListinfos = (ArrayList<OrderDetailListinfo>) orderDetailinfo.getDetails();
            setComment(detailListinfos);
        }
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_send = (TextView) findViewById(R.id.tv_send);
        loadDialog = DialogUtils.createLoadingDialog(this,"正在提交", false);
        pull_lv_comment = (ListView) findViewById(R.id.pull_lv_comment);
        token = SharePrefUtil.getString(this, "token", "", "userinfo");
        iv_back.setOnClickListener(onClickListener);
        tv_send.setOnClickListener(onClickListener);
    }

    /**
     * The send case shows the loading dialog only after the rating check passes; a failed check
     * shows a notice and sends nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_send:
                    if(isAllRated()){
                        DialogUtils.setDiaLogShow(loadDialog);
                        ArrayList<OrderDetailListinfo> listinfos = addCommentAdapter.getDataFromAdapter();
                        addComment(listinfos,orderId);
                    }else{
                        ToastUtil.show(CommentActivity.this,"您还有未评价商品",200);
                    }
                    break;
            }
        }

    };

    /**
     * Returns false as soon as one line has a score below 1, so a score of 0 means unrated. An
     * empty list returns true.
     */
    private boolean isAllRated() {
        boolean allRated = true;
        ArrayList<OrderDetailListinfo> listinfos = addCommentAdapter.getDataFromAdapter();
        for(int i = 0;i < listinfos.size();i++){
            if(listinfos.get(i).getPoint() < 1){
                allRated = false;
                break;
            }
        }
        return allRated;
    }

    /**
     * setComment runs only from getData, so the adapter exists only when the intent carried
     * extras.
     */
    private void setComment(ArrayList<OrderDetailListinfo> listinfos) {
        addCommentAdapter = new AddCommentAdapter(this);
        pull_lv_comment.setAdapter(addCommentAdapter);
        addCommentAdapter.setDataToAdapter(listinfos);
        addCommentAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a "data" array with one object per product line, each holding the order id, product
     * id, score and content, and POSTs it with the token header.
     */
    private void addComment(ArrayList<OrderDetailListinfo> listinfos,String orderId) {
        String url = "https://api.shop.example/freshmart/api/index.php?m=comment&f=addComment";
        RequestQueue requestQueue = getVolleyRequestQueue();
        LogUtil.d("url",url);
        JSONObject postObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try{
        for(int i = 0;i < listinfos.size();i++){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderId",orderId);
            jsonObject.put("productId",listinfos.get(i).getProductId());
            // The score is sent as a string, so a score of 4 becomes "4".
            jsonObject.put("score",listinfos.get(i).getPoint()+"");
            jsonObject.put("content",listinfos.get(i).getContent());
            jsonArray.put(jsonObject);
        }
        postObject.put("data",jsonArray);

        }catch (JSONException e){
            e.printStackTrace();
        }
        LogUtil.d("postobject",postObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, postObject,commentListener, errorListener) {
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
     * Dismisses the dialog and closes the screen on code 200. Otherwise it shows the server's
     * message and the user can resend.
     */
    private Response.Listener<JSONObject> commentListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogUtil.d("response", response.toString());
            DialogUtils.setDialogDismiss(loadDialog);
            PostInfo postInfo = ParseUtils.getObject(response.toString(), PostInfo.class);
            if (postInfo != null) {
                int code = postInfo.getCode();
                if (code == 200) {
                    finish();
                } else {
                    ToastUtil.show(CommentActivity.this,postInfo.getMsg(),200);
                }
            }
        }
    };

    /**
     * Only dismisses the dialog and logs the error, so a network failure leaves the screen open
     * with no message.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtil.d("error", error.toString());
            DialogUtils.setDialogDismiss(loadDialog);
        }
    };
}
