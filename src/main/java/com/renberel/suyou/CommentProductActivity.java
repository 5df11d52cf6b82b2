/*
 * Shows one product's header (name, prices, coupon label, feedback rate and count, first image)
 * and the list of its comments. onCreate binds the views and reads the stored token first. It then
 * calls getData, which takes the serialized DetailInfo from the intent extras, fills the header
 * from it and requests the comments for its product id. The request runs asynchronously through
 * the Volley queue from BaseActivity. commentListener parses the reply and builds the list only
 * when it holds entries, while errorListener just logs the failure.
 */
package com.renberel.suyou;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renberel.adapter.ProductCommentAdapter;
import com.renberel.base.BaseActivity;
import com.renberel.entity.DetailInfo;
import com.renberel.entity.ProductCommentInfo;
import com.renberel.entity.ProductCommentListInfo;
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

public class CommentProductActivity extends BaseActivity {

    private ListView pull_lv_comment;
    private ImageView tv_back, iv_icon;
    private TextView tv_name, tv_coupon, tv_actualprice, tv_price, tv_feedbackrate, tv_feedbackcount;
    private String token;
    private String name, coupon, actualPrice, price, feedBackRate, feedbackCount;

    private ProductCommentAdapter productCommentAdapter;
    private DetailInfo detailInfo;

    /**
     * Only the back view is registered with this listener, so any other id falls through without
     * action.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.tv_back:
                    finish();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView looks up views, and initView must run before
        // getData, because setData writes into those views and the request header reads the token
        // that initView loads.
        setContentView(R.layout.activity_comment_product);

        initView();
        getData();

    }

    private void getData() {
        Bundle productCommentBundle = getIntent().getExtras();
        // Without extras nothing is shown or requested, and the header and list keep whatever the
        // layout defines.
        if (productCommentBundle != null) {
            detailInfo = (DetailInfo) productCommentBundle.getSerializable("productcomment");
            setData(detailInfo);
            getProductComment(detailInfo.getProductId());
        }
    }

    private void initView() {
        pull_lv_comment = (ListView) findViewById(R.id.pull_lv_comment);
        tv_back = (ImageView) findViewById(R.id.tv_back);
        iv_icon = (ImageView) this.findViewById(R.id.iv_icon);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_coupon = (TextView) findViewById(R.id.tv_coupon);
        tv_actualprice = (TextView) findViewById(R.id.tv_actualprice);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_feedbackrate = (TextView) findViewById(R.id.tv_feedbackrate);
        tv_feedbackcount = (TextView) findViewById(R.id.tv_feedbackcount);

        tv_back.setOnClickListener(onClickListener);

        // Loaded once here and kept in a field, because the overridden getHeaders reads it later,
        // when Volley actually sends the request.
        token = SharePrefUtil.getString(this, "token", "", "userinfo");
    }

    private void setData(DetailInfo detailInfo) {
        name = detailInfo.getProductName();
        coupon = detailInfo.getRuleName();
        actualPrice = detailInfo.getActualPrice();
        price = detailInfo.getPrice();
        feedBackRate = detailInfo.getFeedbackRate();
        feedbackCount = detailInfo.getFeedbackCount();

        tv_name.setText(name);
        // Prices are shown as received with a currency sign prepended, e.g. "12.5" is displayed as
        // "￥12.5".
        tv_actualprice.setText("￥" + actualPrice);
        tv_price.setText("￥" + price);

        // A coupon that is null, empty or the literal text "null" hides the coupon label entirely
        // instead of showing blank text.
        if (coupon == null || coupon.equals("") || coupon.equals("null")) {
            tv_coupon.setVisibility(View.GONE);

        } else {
            tv_coupon.setText(coupon);
        }

        // A missing or zero count shows a bare "0" and leaves the rate view as the layout set it.
        // Any other count is wrapped in parentheses, e.g. "35" becomes "(35)", and the rate is
        // filled in.
        if (feedbackCount == null || feedbackCount.equals("0") || feedbackCount.equals("") || feedbackCount.equals("null")) {
            tv_feedbackcount.setText("0");
        } else {
            tv_feedbackcount.setText("(" + feedbackCount + ")");
            tv_feedbackrate.setText(feedBackRate);
        }

        //加载显示图片
        String[] urls = detailInfo.getImageUrls();
        // Stays empty when there are no image URLs, and the options below then show the fallback
        // icon for the empty URI.
        String url = "";
        if (urls != null && urls.length > 0) {
            url = urls[0];
        }
        // Only the first image URL is ever displayed.
        ImageLoader.getInstance().displayImage(url, iv_icon, getoptions());
    }

    private DisplayImageOptions getoptions(){
        // One drawable serves as the loading, empty-URI and failure image, and decoded images are
        // cached in memory.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.icon_fail)
                .showImageForEmptyUri(R.mipmap.icon_fail)
                .showImageOnFail(R.mipmap.icon_fail)
                .cacheInMemory(true)
                .build();

        return options;
    }

    private void setCommentList(ArrayList<ProductCommentListInfo> list){
        // A new adapter is created on each call and replaces any previous one on the list.
        productCommentAdapter = new ProductCommentAdapter(CommentProductActivity.this);
        pull_lv_comment.setAdapter(productCommentAdapter);
        productCommentAdapter.setDataToAdapter(list);
        productCommentAdapter.notifyDataSetChanged();
    }

    //商品评价信息监听器
    private Response.Listener<JSONObject> commentListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogUtil.d("response",response.toString());
            // The reply is turned back into text and parsed into ProductCommentInfo. A null result
            // or any code other than 200 leaves the list unchanged.
            ProductCommentInfo commentInfo = ParseUtils.getObject(response.toString(), ProductCommentInfo.class);
            if (commentInfo != null && commentInfo.getCode() == 200) {
                ArrayList<ProductCommentListInfo> listInfos = (ArrayList<ProductCommentListInfo>) commentInfo.getData();
                // An absent or empty list never gets an adapter, so the ListView simply stays
                // empty.
                if (listInfos != null && listInfos.size() > 0){
                    setCommentList(listInfos);
                }
            }
        }
    };

    //错误信息监听器
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtil.d("error",error.toString());
        }
    };

    //获取商品评价数据接口
    private void getProductComment(String productId) {
        String url = "https://api.greengrocer.example/freshmart/api/index.php?m=comment&f=getProductComment&productId=" + productId;
        LogUtil.d("url",url);
        RequestQueue requestQueue = getVolleyRequestQueue();
        // The constructor form with only a URL and the two listeners issues a GET. The anonymous
        // subclass adds the stored token as a "token" header.
        JsonObjectRequest request = new JsonObjectRequest(url, commentListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("token", token);
                return headers;
            }
        };
        // Adding to the queue starts the asynchronous send, and Volley delivers the result to the
        // listeners on the main thread.
        requestQueue.add(request);
    }

}
