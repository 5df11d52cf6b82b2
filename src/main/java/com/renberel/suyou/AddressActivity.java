/*
 * Shows the user's saved delivery addresses in a slide list, reloaded from the server each time
 * the screen starts, and lets the user add, edit, delete or choose a default address. Every Volley
 * request sends the token from the "userinfo" preferences as a header. Each response listener
 * dismisses the shared loading dialog and then updates the adapter or the saved preferences.
 * Tapping a row posts that address back with isDefault "1". On success the row is stored as the
 * current delivery address and is either returned to the caller or the list reloads. The fields
 * deletePosition and addressListInfo carry the tapped row from the click to its response.
 */
package com.renberel.suyou;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.renberel.adapter.AddressAdapter;
import com.renberel.base.BaseActivity;
import com.renberel.entity.AddressInfo;
import com.renberel.entity.AddressListInfo;
import com.renberel.entity.PostInfo;
import com.renberel.utils.DialogUtils;
import com.renberel.utils.LogUtil;
import com.renberel.utils.ParseUtils;
import com.renberel.utils.SharePrefUtil;
import com.renberel.utils.ToastUtil;
import com.renberel.view.pulltofreshview.PullToRefreshBase;
import com.renberel.view.pulltofreshview.PullToRefreshScrollView;
import com.renberel.view.slidelistview.NoScrllSlideView;
import com.renberel.view.slidelistview.SlideListView;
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
 * 地址列表页
 */
public class AddressActivity extends BaseActivity {

    /** 返回按钮 */
    private ImageView iv_back;

    /** 添加地址 */
    private Button btn_add;

    /** 地址集合 */
    private ArrayList<AddressListInfo> list;

    /** 地址列表适配器 */
    private AddressAdapter addressAdapter;

    /** Bundle所带参数 */
    private int bundleCode = 0;

    /** token值 */
    private String token;

    /** 加载框 */
    private Dialog loadDialog;

    /** 下拉刷新View */
    private PullToRefreshScrollView pull_scroll;

    /** 侧滑ListView */
    private NoScrllSlideView slide_lv;

    /** 所要删除的位置 */
    private int deletePosition;

    /** 要修改的地址信息 */
    private AddressListInfo addressListInfo;

    /**
     * getData runs here so the token is already set before onStart sends the first list request
     * with it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        getData();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list is fetched on every start, so coming back from AddAddressActivity after adding
        // or editing shows the server's current data.
        getAddress();
    }

    /**
     * 获取数据
     */
    private void getData() {
        // 获取Bundle所包含的值
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A value of 2 makes a successful default update hand the address back as a result
            // instead of reloading; with no extras the code stays 0.
            bundleCode = bundle.getInt("address");
            switch (bundleCode) {
                default:
                    break;
            }
        }
        // The token falls back to an empty string when none is saved, and it is then sent as the
        // token header on every request.
        token = SharePrefUtil.getString(this, "token", "", "userinfo");
    }

    /**
     * 初始化页面控件
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        pull_scroll = (PullToRefreshScrollView) findViewById(R.id.pull_scroll);
        btn_add = (Button) findViewById(R.id.btn_add);

        // Pull to refresh is off, so the list only reloads in onStart and after a successful
        // default update.
        pull_scroll.setMode(PullToRefreshBase.Mode.DISABLED);

        slide_lv = (NoScrllSlideView) findViewById(R.id.slide_lv);
        slide_lv.setSlideMode(SlideListView.SlideMode.RIGHT);

        // One dialog is shared by all requests; the delete and set-default paths show it, and
        // every listener, including the error one, dismisses it.
        loadDialog = DialogUtils.createLoadingDialog(AddressActivity.this,
                "请稍候", false);

        iv_back.setOnClickListener(viewOnClickListener);
        btn_add.setOnClickListener(viewOnClickListener);
    }

    /**
     * 设置地址列表
     * 
     * @param list 地址集合
     */
    private void setAddressList(ArrayList<AddressListInfo> list) {
        // A new adapter is built on each non-empty load and given the delete and edit listeners,
        // which read the row position from the clicked view's tag.
        addressAdapter = new AddressAdapter(AddressActivity.this,
                deleteOnClickListener, editOnClickListener);
        slide_lv.setAdapter(addressAdapter);
        addressAdapter.setDataToAdapter(list);
        addressAdapter.notifyDataSetChanged();

        slide_lv.setOnItemClickListener(onItemClickListener);
    }

    /**
     * 获取用户地址
     */
    private void getAddress() {
        // The constructor used takes no body, so Volley sends a GET; the loading dialog is not
        // shown for it, yet getAddressListener still dismisses it.
        String url = "https://api.shop.example/freshmart/api/index.php?m=address&f=getAddressList";
        LogUtil.d("url", url);
        RequestQueue requestQueue = getVolleyRequestQueue();
        JsonObjectRequest objectRequest = new JsonObjectRequest(url,
                getAddressListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The header override is the only way the token reaches the server; the URL and
                // body carry no user identity.
                headers.put("token", token);
                return headers;
            }
        };
        requestQueue.add(objectRequest);
    }

    /**
     * 更新默认地址
     * 
     * @param addressId 地址Id
     * @param name 收货人名字
     * @param communityId 小区Id
     * @param gender 性别
     * @param building 楼号
     * @param unit 单元
     * @param room 房号
     * @param mobile 手机号
     * @param isDefault 是否默认
     */
    private void updateAddress(final String addressId, final String name,
            final String communityId, final String gender,
            final String building, final String unit, final String room,
            final String mobile, final String isDefault) {
        String url = "https://api.shop.example/freshmart/api/index.php?m=address&f=updateAddress";
        RequestQueue requestQueue = getVolleyRequestQueue();
        LogUtil.d("url", url);
        // The body has the form {"data": {...}} with every field as a string; a JSONException is
        // only printed and the request is still sent with whatever was already put.
        JSONObject dataObject = new JSONObject();
        final JSONObject postObject = new JSONObject();
        try {
            dataObject.put("addressId", addressId);
            dataObject.put("name", name);
            dataObject.put("communityId", communityId);
            dataObject.put("gender", gender);
            dataObject.put("building", building);
            dataObject.put("unit", unit);
            dataObject.put("room", room);
            dataObject.put("mobile", mobile);
            dataObject.put("isDefault", isDefault);
            postObject.put("data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("postObjcet", postObject.toString());
        // POST with the JSON body; updateListener handles the reply and errorListener resets the
        // set-default guard.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, url, postObject, updateListener,
                errorListener) {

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
     * 删除地址
     * 
     * @param addressId 地址Id
     */
    private void deleteAddress(String addressId) {
        String url = "https://api.shop.example/freshmart/api/index.php?m=address&f=removeAddress";
        RequestQueue requestQueue = getVolleyRequestQueue();
        LogUtil.d("url", url);
        // The delete body is {"data": {"addressId": id}} and carries no other field.
        JSONObject dataObject = new JSONObject();
        final JSONObject postObject = new JSONObject();
        try {
            dataObject.put("addressId", addressId);
            postObject.put("data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("postObject", postObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, url, postObject, deleteListener,
                errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", token);
                return headers;
            }
        };
        requestQueue.add(jsonObjectRequest);
    }

    private View.OnClickListener viewOnClickListener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.iv_back:
                finish();

                break;
            case R.id.btn_add:
                // 跳到添加地址页
                Bundle addbundle = new Bundle();
                // Code 0 is sent for adding, while the edit listener sends 1 together with the
                // serialized row.
                addbundle.putInt("address", 0);
                openActivity(AddAddressActivity.class, addbundle);
                break;
            default:
                break;
            }
        }
    };

    /** ListView中删除按钮监听 */
    private View.OnClickListener deleteOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The position sits in the button's tag under the key R.string.address_delete and is
            // kept in the field so deleteListener can remove that same row once the server
            // confirms.
            deletePosition = (Integer) v.getTag(R.string.address_delete);
            String isDefault = addressAdapter.getItem(deletePosition).getIsDefault();
            // Only rows whose isDefault is exactly "0" are deleted; any other value shows a toast
            // and sends nothing.
            if (isDefault.equals("0")) {
                LogUtil.d("position_deletePosition", deletePosition + "");
                DialogUtils.setDiaLogShow(loadDialog);
                deleteAddress(list.get(deletePosition).getId());
            } else {
                ToastUtil.show(AddressActivity.this, "常用地址，暂不可删除", 200);
            }
        }
    };

    /** list中的编辑监听 */
    private View.OnClickListener editOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The edit button keeps its position in the plain tag, unlike the keyed tag the delete
            // button uses.
            int editPosition = (Integer) v.getTag();
            Bundle bundle = new Bundle();
            bundle.putInt("address", 1);
            bundle.putSerializable("addressinfo", addressAdapter.getItem(editPosition));
            LogUtil.d("addressInfo_list", addressAdapter.getItem(editPosition).toString());
            openActivity(AddAddressActivity.class, bundle);
        }
    };

    /** 是否允许发起设置默认地址的请求 */
    private boolean canSetDefault = true;

    /** list中选中监听 */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The row is stored before the guard is checked, because updateListener reads this
            // field to save the chosen address.
            addressListInfo = addressAdapter.getItem(position);
            if (canSetDefault) {
                DialogUtils.setDiaLogShow(loadDialog);
                updateAddress(addressListInfo.getId(),
                        addressListInfo.getName(),
                        addressListInfo.getCommunityId(),
                        addressListInfo.getGender(),
                        addressListInfo.getBuilding(),
                        addressListInfo.getUnit(), addressListInfo.getRoom(),
                        addressListInfo.getMobile(), "1");
                // The guard is cleared only after the request is queued, and it is reset by the
                // update response, by a list response or by any error.
                canSetDefault = false;
            }
        }
    };
    
    /** 获取地址列表监听 */
    private Response.Listener<JSONObject> getAddressListener=new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            LogUtil.d("response", response.toString());
            DialogUtils.setDialogDismiss(loadDialog);
            // If parsing yields null, nothing changes on screen, but the guard below is still
            // reset.
            AddressInfo addressInfo = ParseUtils.getObject(response.toString(), AddressInfo.class);
            if (null != addressInfo) {
                int code = addressInfo.getCode();
                if (code == 200) {
                    if (list != null) {
                        list.clear();
                    }
                    // The field is replaced by the parsed data; with zero addresses a toast is
                    // shown and no new adapter is set.
                    list = (ArrayList<AddressListInfo>) addressInfo.getData();
                    if (list.size() > 0) {
                        setAddressList(list);
                    } else {
                        ToastUtil.show(AddressActivity.this, "您还没有添加地址,请先添加地址", 200);
                    }
                }
            }
            // The guard is reset whatever the response code was.
            canSetDefault = true;
        }
    };
    
    /** 更新地址监听 */
    private Response.Listener<JSONObject> updateListener=new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            LogUtil.d("response", response.toString());
            DialogUtils.setDialogDismiss(loadDialog);
            // The guard is reset before parsing, so a failed or rejected update still lets the
            // user tap a row again.
            canSetDefault = true;
            PostInfo postInfo = ParseUtils.getObject(response.toString(), PostInfo.class);
            if (null != postInfo) {
                int code = postInfo.getCode();
                if (code == 200) {
                    // On success the chosen row becomes the saved community, receiver name, phone,
                    // address id and address text in "userinfo".
                    SharePrefUtil.saveString(AddressActivity.this,
                            "community", addressListInfo.getCommunityName(),
                            "userinfo");
                    SharePrefUtil.saveString(AddressActivity.this,
                            "communityid", addressListInfo.getCommunityId(),
                            "userinfo");
                    SharePrefUtil.saveString(AddressActivity.this,
                            "accptername", addressListInfo.getName(),
                            "userinfo");
                    SharePrefUtil.saveString(AddressActivity.this,
                            "accpterphone", addressListInfo.getMobile(),
                            "userinfo");
                    SharePrefUtil.saveString(AddressActivity.this, "addressid",
                            addressListInfo.getId(), "userinfo");
                    SharePrefUtil.saveString(AddressActivity.this, "address",
                            addressListInfo.getAddress(), "userinfo");
                    // When opened with code 2, the row goes back to the caller with result code 4
                    // and the screen closes; otherwise the list reloads to show the new default.
                    if (bundleCode == 2) {
                        Bundle resultBundle = new Bundle();
                        resultBundle.putSerializable("addresslist", addressListInfo);
                        Intent intent = new Intent(AddressActivity.this,
                                SettleActivity.class);
                        intent.putExtras(resultBundle);
                        setResult(4, intent);
                        finish();
                    } else {
                        getAddress();
                    }
                } else {
                    ToastUtil.show(AddressActivity.this, postInfo.getMsg(), 200);
                }
            }
        }
    };
    
    /** 删除地址监听 */
    private Response.Listener<JSONObject> deleteListener=new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            LogUtil.d("", response.toString());
            DialogUtils.setDialogDismiss(loadDialog);
            PostInfo postInfo = ParseUtils.getObject(response.toString(), PostInfo.class);
            if (null != postInfo) {
                int code = postInfo.getCode();
                if (code == 200) {
                    // The row at the position saved at click time is removed locally without a
                    // reload; a code other than 200 shows the server message and keeps the row.
                    addressAdapter.removeDataFromAdapter(deletePosition);
                    addressAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(AddressActivity.this, postInfo.getMsg(), 200);
                }
            }
        }
    };
    
    /** 错误回调 */
    private Response.ErrorListener errorListener=new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtil.d("error", error.toString());
            // Any network or parse error clears the set-default guard and closes the dialog, so
            // the list can still be tapped afterwards.
            canSetDefault = true;
            DialogUtils.setDialogDismiss(loadDialog);
        }
    };
}
