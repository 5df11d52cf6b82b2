/*
 * Lets the user pick a residential community, either by typing a keyword or by a one-shot location
 * fix, then shows the matches in a list. Keyword search and coordinate lookup both send GET
 * requests whose replies go to the same listener, which fills the list and re-enables the relocate
 * button. Tapping an item opens a confirm dialog. On confirm, the choice is either just closed out
 * or posted to the server with the stored token. The int extra "area", kept in openedFrom, decides
 * which controls are visible, whether the choice is posted, and which result is handed back to the
 * caller.
 */
package com.renberel.suyou;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.renberel.adapter.AreaAdapter;
import com.renberel.base.BaseActivity;
import com.renberel.entity.GetCommunityCountInfo;
import com.renberel.entity.GetCommunityInfo;
import com.renberel.entity.GetCommunityListInfo;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择小区 Activity
 */
public class ChooesAreaActivity extends BaseActivity {

    /**
     * Gets a brand-new AreaAdapter on every successful reply, so each search replaces the previous
     * results instead of adding to them.
     */
    private ListView pull_lv_area;
    private ImageView iv_back;
    private LinearLayout ll_area;
    private EditText ev_keyword;
    private TextView tv_local;
    private Dialog loadDialog;
    /**
     * Read from the "area" extra and left at 0 when the extra is absent; initView,
     * rightOnClickListener and chooseAreaListener all branch on it.
     */
    private int openedFrom;
    /**
     * Created in initView but only started when tv_local is tapped; onStop stops it again.
     */
    private LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;
    public Vibrator mVibrator;
    private Dialog areaDialog;
    /**
     * Filled on item click and read later by the confirm listener and by chooseAreaListener to
     * build the result intent.
     */
    private String communityid;
    private String community;
    /**
     * Read once from the "userinfo" preferences and sent as the "token" header by selectCommunity.
     */
    private String token;
    private AreaAdapter areaAdapter;
    /**
     * keyWord ends up holding the URL-encoded text that was sent, while typedKeyword keeps the raw
     * text for the no-results toast; a location lookup does not change typedKeyword.
     */
    private String keyWord = "";
    private String typedKeyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooes_area);
        // getData must run before initView, because initView switches on openedFrom to set
        // visibility.
        getData();
        initView();
    }

    // 停止定位
    @Override
    protected void onStop() {
        // mLocationClient is always built by initView during onCreate, so it exists whenever
        // onStop runs.
        mLocationClient.stop();
        super.onStop();
    }

    /**
     * 获取从上一个activity传递过来的数据及本个activity页面中的数据
     */
    private void getData() {
        Bundle areaBundle = getIntent().getExtras();
        if (areaBundle != null) {
            // A missing "area" key also gives 0, the case that hides the back arrow.
            openedFrom = areaBundle.getInt("area", 0);
        }
        // 获取token
        token = SharePrefUtil.getString(ChooesAreaActivity.this, "token", "", "userinfo");
    }

    /**
     * 初始化控件
     */
    private void initView() {

        // 列表
        pull_lv_area = (ListView) findViewById(R.id.pull_lv_area);
        // 返回按钮
        iv_back = (ImageView) findViewById(R.id.iv_back);
        // 搜索小区、定位布局
        ll_area = (LinearLayout) findViewById(R.id.ll_area);
        // 重新定位按钮
        tv_local = (TextView) findViewById(R.id.tv_local);
        // 搜索输入框
        ev_keyword = (EditText) findViewById(R.id.ev_keyword);
        // 请稍后对话框
        loadDialog = DialogUtils.createLoadingDialog(this, "请稍候", false);
        // 输入框事件
        ev_keyword.setOnEditorActionListener(onEditorActionListener);
        // 列表中的每个item事件
        pull_lv_area.setOnItemClickListener(onItemClickListener);
        iv_back.setOnClickListener(onClickListener);
        tv_local.setOnClickListener(onClickListener);

        // 0 hides the back arrow, 1 shows it and hides the search/locate layout, 2 shows it, and 3
        // keeps the layout defaults.
        switch (openedFrom) {
            case 0:
                iv_back.setVisibility(View.GONE);
                break;
            case 1:
                iv_back.setVisibility(View.VISIBLE);
                ll_area.setVisibility(View.GONE);
                break;
            case 2:
                iv_back.setVisibility(View.VISIBLE);
                break;
            case 3:
                break;
        }

        // 定位
        mLocationClient = new LocationClient(getApplicationContext());
        mMyLocationListener = new MyLocationListener();
        // The listener only forwards each fix to handler; all handling of the result happens
        // there.
        mLocationClient.registerLocationListener(mMyLocationListener);
        mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * 展示列表
     */
    private void setAreaData(ArrayList<GetCommunityListInfo> list) {
        // The adapter is rebuilt here, not reused, so the list shows only the newest result set.
        areaAdapter = new AreaAdapter(this);
        pull_lv_area.setAdapter(areaAdapter);
        areaAdapter.setDataToAdapter(list);
        areaAdapter.notifyDataSetChanged();
    }

    /**
     * 定位
     */
    private void initLocation() {
        // Runs on every tap of tv_local, just before start(), so these options apply to that
        // request.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //设置定位模式

        option.setCoorType("gcj02");
        //设置返回经纬度坐标类型

        int span = 1000;
        option.setScanSpan(span);
        //设置发起定位请求的间隔，单位ms

        span = 0;
        // Only this last setScanSpan value counts, so the client makes a single fix instead of
        // repeating every 1000 ms.
        option.setScanSpan(span);
        //设置为0，则代表单次定位，即仅定位一次
        option.setLocationNotify(false);
        option.setIgnoreKillProcess(true);
        mLocationClient.setLocOption(option);

    }

    /**
     * 处理定位结果
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // MyLocationListener only ever sends what == 0.
            switch (msg.what) {
                case 0:
                    BDLocation location = (BDLocation) msg.obj;
                    // 61：GPS定位，65：缓存定位，66：离线定位，161：网络定位，均为成功
                    int locType = location.getLocType();
                    if (locType == 61 || locType == 65 || locType == 66 || locType == 161) {
                        // On success tv_local stays disabled until searchListener or errorListener
                        // handles the coordinate lookup.
                        tv_local.setText("定位成功");
                        LogUtil.d("location", "latitue" + location.getLatitude() + "------longitude" + location.getLongitude());
                        // The doubles become strings by concatenation with "", for example 31.2
                        // becomes "31.2", and are placed straight into the query string.
                        getAreaByCoord("" + location.getLatitude(), "" + location.getLongitude());
                    } else {
                        LogUtil.d("location.getLocType()", "" + location.getLocType());
                        // On a failed fix the button is re-enabled here, because no network
                        // request follows.
                        tv_local.setEnabled(true);
                        tv_local.setClickable(true);
                        tv_local.setText("重新定位");
                        ToastUtil.show(ChooesAreaActivity.this, "定位失败请手动搜索", 300);
                    }
                    break;
            }
        }
    };

    /**
     * 实现BDLocationListener接口,这个接口只有一个方法：onReceiveLocation(BDLocation location)
     * 此方法用于接收异步返回的定位结果，参数是BDLocation类型参数
     */
    class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // The fix is passed through handler, which was created while the activity was being
            // built, so the view updates run on that thread and not in the SDK callback.
            Message message = new Message();
            message.what = 0;
            message.obj = bdLocation;
            handler.sendMessage(message);
        }
    }

    /**
     * 搜索小区
     * @param keyword
     */
    private void search(String keyword) {
        // The keyword must already be URL-encoded; the editor listener encodes it before calling
        // this.
        String url = "http://api.shop.example/freshmart/api/index.php?m=community&f=getCommunityList&keyword=" + keyword;
        LogUtil.d("url", url);
        RequestQueue requestQueue = getVolleyRequestQueue();
        JsonObjectRequest request = new JsonObjectRequest(url, searchListener, errorListener);
        requestQueue.add(request);
    }

    /**
     * 根据经纬度定位到小区
     * @param latitude
     * @param longitude
     */
    private void getAreaByCoord(String latitude, String longitude) {
        String url = "http://api.shop.example/freshmart/api/index.php?m=community&f=getCommunityListByPosition" + "&latitude=" + latitude + "&longtitude=" + longitude;
        LogUtil.d("url", url);
        RequestQueue requestQueue = getVolleyRequestQueue();
        // Shares searchListener and errorListener with search, so a reply from either lookup is
        // handled the same way.
        JsonObjectRequest request = new JsonObjectRequest(url, searchListener, errorListener);
        requestQueue.add(request);
    }

    /**
     * 监听键盘事件
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only key-down events trigger a search; a null event or the matching key-up falls
            // through, so one Enter press searches once.
            if (event != null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager manager = (InputMethodManager)
                            ev_keyword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus() supplies the window token used to hide the soft keyboard
                    // before the search starts.
                    manager.hideSoftInputFromWindow(getCurrentFocus().
                                    getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    keyWord = ev_keyword.getText().toString();
                    if (keyWord.length() > 0) {
                        typedKeyword = keyWord;

                        try {
                            // URLEncoder turns "a b" into "a+b"; the raw text was already saved in
                            // typedKeyword for display.
                            keyWord = URLEncoder.encode(keyWord, "UTF-8");
                            search(keyWord);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    } else {
                        ToastUtil.show(ChooesAreaActivity.this, "请输入关键字", 200);
                    }
                    // Returns false in every case, so the editor's default action handling still
                    // runs.
                    return false;
                }
            }
            return false;
        }
    };


    /**
     * 所以控件 点击事件集合
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;

                case R.id.tv_local:
                    // The options are applied first, then the button is locked against repeat
                    // taps, then the client is started and asked for a fix.
                    initLocation();
                    tv_local.setEnabled(false);
                    tv_local.setClickable(false);
                    tv_local.setText("定位中...");
                    mLocationClient.start();
                    mLocationClient.requestLocation();
                    break;
            }
        }
    };

    /**
     * 列表中的item事件
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The id and name are stored before the dialog opens, because the confirm listener
            // reads them later and gets no position.
            communityid = areaAdapter.getItem(position).getId();
            community = areaAdapter.getItem(position).getName();
            // rightOnClickListener is the confirm action; null is passed for the other button.
            areaDialog = DialogUtils.creatAreaDialog(ChooesAreaActivity.this, areaAdapter.getItem(position).getName(), rightOnClickListener, null);
            areaDialog.show();
        }
    };

    /**
     * 列表中item的确认按钮
     */
    private View.OnClickListener rightOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            areaDialog.dismiss();
            DialogUtils.setDialog(loadDialog);
            // When opened with 1, the choice is not sent to the server: the loading dialog is
            // dismissed and the screen simply closes.
            if (openedFrom == 1) {
                DialogUtils.setDialogDismiss(loadDialog);
                finish();
            } else {
                selectCommunity(communityid);
            }
        }
    };

    /**
     * 通过搜索和定位 获取数据
     */
    private Response.Listener<JSONObject> searchListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogUtil.d("response", response.toString());
            // Re-enables the relocate button on every reply, whether it came from a keyword search
            // or a coordinate lookup.
            tv_local.setEnabled(true);
            tv_local.setClickable(true);
            ArrayList<GetCommunityListInfo> list = new ArrayList<GetCommunityListInfo>();
            // communityInfo is null when the reply cannot be parsed into GetCommunityInfo, which
            // leads to the generic retry toast below.
            GetCommunityInfo communityInfo = ParseUtils.getObject(response.toString(), GetCommunityInfo.class);

            if (communityInfo != null) {
                GetCommunityCountInfo communityCountInfo = communityInfo.getData();
                if (communityCountInfo != null) {
                    String total = communityCountInfo.getTotal();
                    // A total of "3" shows the list, while "0" or a missing total shows the
                    // no-results toast; if data is null, nothing is shown at all.
                    if (total != null && !total.equals("0")) {
                        list = (ArrayList<GetCommunityListInfo>) communityCountInfo.getCommunities();
                        setAreaData(list);
                    } else {
                        ToastUtil.show(ChooesAreaActivity.this, "抱歉，没有搜索到与 “" + typedKeyword + "” 相关的小区信息！", 200);
                    }
                }
            } else {
                ToastUtil.show(ChooesAreaActivity.this, "未知异常，请重试", 200);
            }
        }
    };

    /**
     * 设置小区返回的数据
     */
    private Response.Listener<JSONObject> chooseAreaListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // This response handler is also reached when the server reports failure, so the
            // loading dialog is handled before the code check.
            DialogUtils.setDialog(loadDialog);
            LogUtil.d("response", response.toString());
            PostInfo postInfo = ParseUtils.getObject(response.toString(), PostInfo.class);

            if (postInfo != null) {
                int code = postInfo.getCode();
                // Only code 200 counts as success; any other code shows the server's msg text.
                if (code == 200) {

                    switch (openedFrom) {
                        case 0:
                            finish();
                            break;
                        case 1:
                            finish();
                            break;
                        case 2:
                            Intent addressIntent = new Intent(ChooesAreaActivity.this, AddAddressActivity.class);
                            addressIntent.putExtra("community", community);
                            addressIntent.putExtra("communityId", communityid);
                            // Callers that opened with 2 get result code 1, and callers that
                            // opened with 3 get result code 8; both receive the name and id under
                            // the keys "community" and "communityId".
                            setResult(1, addressIntent);
                            finish();
                            break;
                        case 3:
                            Intent settleIntent = new Intent(ChooesAreaActivity.this, SettleActivity.class);
                            settleIntent.putExtra("community", community);
                            settleIntent.putExtra("communityId", communityid);
                            setResult(8, settleIntent);
                            finish();
                            break;
                    }
                } else {
                    ToastUtil.show(ChooesAreaActivity.this, postInfo.getMsg(), 200);
                }

            }
        }
    };


    /**
     * 选择小区
     * @param communityId
     */

    private void selectCommunity(String communityId) {
        RequestQueue requestQueue = getVolleyRequestQueue();
        // Posts the body {"data":{"communityId":id}}, with the stored token added as a header by
        // the getHeaders override.
        String url = "https://api.shop.example/freshmart/api/index.php?m=user&f=selectCommunity";
        LogUtil.d("url", url);
        JSONObject dataObject = new JSONObject();
        JSONObject postObject = new JSONObject();
        try {
            dataObject.put("communityId", communityId);
            postObject.put("data", dataObject);
        } catch (JSONException e) {
            // If building the JSON fails, the request is still sent with whatever postObject holds
            // at that point.
            e.printStackTrace();
        }
        LogUtil.d("postObject", postObject.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, postObject, chooseAreaListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", token);
                return headers;
            }
        };
        requestQueue.add(request);
    }

    /**
     * 返回错误
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Shared by all three requests: it restores tv_local and dismisses the loading dialog,
            // but shows no message to the user.
            LogUtil.d("error", error.toString());
            tv_local.setEnabled(true);
            tv_local.setClickable(true);
            DialogUtils.setDialogDismiss(loadDialog);
        }
    };
}
