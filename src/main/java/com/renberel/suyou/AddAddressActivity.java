/*
 * Collects a delivery address (name, phone, gender, community, building, unit, room) and sends it
 * to the server as a new address or as an edit of an existing one. The launching Intent's
 * "address" extra picks the mode: 0 adds, 1 edits and pre-fills the form from the AddressListInfo
 * passed as "addressinfo". getData loads that state into fields, initView wires the views, and the
 * save click validates the form and posts JSON through Volley with the stored token as a header.
 * On a 200 reply, a new address, or an edited default one, is written to the "userinfo"
 * preferences and the screen closes.
 */
package com.renberel.suyou;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renberel.base.BaseActivity;
import com.renberel.entity.AddAddressInfo;
import com.renberel.entity.AddressListInfo;
import com.renberel.entity.GetCommunityListInfo;
import com.renberel.utils.DialogUtils;
import com.renberel.utils.LogUtil;
import com.renberel.utils.MyTextWatcherUtil;
import com.renberel.utils.ParseUtils;
import com.renberel.utils.SharePrefUtil;
import com.renberel.utils.StringUtils;
import com.renberel.utils.ToastUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends BaseActivity {
    private ImageView iv_back,iv_next;
    private TextView tv_save,tv_area;
    private CheckBox cb_man,cb_woman;
    private RelativeLayout rl_area;
    private EditText ev_name ,ev_phone,ev_floor,ev_unit,ev_room;
    /**
     * Mode switch read from the Intent: 0 means add and 1 means edit. Any other value makes the
     * save click validate the form and show the loading dialog, but no request is sent.
     */
    private int bundleCode = 0;
    /**
     * These fields hold the form values. getData fills them in edit mode, the save click
     * overwrites them from the views, and the response listeners read them again to build the
     * saved address. gender starts at "0", the value used when no box is checked.
     */
    private String name, phone, community, floor, unit, room, communityId,gender = "0",isDefault = "";
    /**
     * Sent as the "token" header on both requests.
     */
    private String token;
    private Dialog loadDialog;
    private AddressListInfo listInfo;
    private GetCommunityListInfo communityListInfo;
    /**
     * Only set in edit mode. It identifies the record to change in updateAddress.
     */
    private String addressId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        // getData must run before initView, because initView's mode switch and setInfoData read
        // bundleCode and the fields loaded here.
        getData();
        initView();
    }

    private void getData(){
        // Falls back to an empty string if no token is stored, and the request still carries that
        // empty header.
        token = SharePrefUtil.getString(this,"token","","userinfo");
        Bundle bundle = getIntent().getExtras();
        // With no extras, bundleCode stays 0, so the screen opens in add mode.
        if (bundle != null){
            bundleCode = bundle.getInt("address",0);
        }
        switch (bundleCode){
            case 0:
                break;
            case 1:
                // Edit mode copies every field from the passed address, so the form and the update
                // request start from the stored values.
                listInfo = (AddressListInfo) bundle.getSerializable("addressinfo");
                LogUtil.d("addressInfo",listInfo.toString());
                gender = listInfo.getGender();
                name = listInfo.getName();
                phone = listInfo.getMobile();
                addressId = listInfo.getId();
                floor = listInfo.getBuilding();
                unit = listInfo.getUnit();
                isDefault = listInfo.getIsDefault();
                // A missing unit can arrive as null, "", the text "null" or "0". All of these
                // become "", so the unit box shows blank and the saved address leaves out the "单元"
                // part.
                if (unit == null || unit.equals("") || unit.equals("null")|| unit.equals("0")){
                    unit = "";
                }
                room = listInfo.getRoom();
                community = listInfo.getCommunityName();
                communityId = listInfo.getCommunityId();
                break;
            default:
                break;
        }

    }

    private void initView(){
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_save = (TextView) findViewById(R.id.tv_save);
        ev_name = (EditText) findViewById(R.id.ev_name);
        cb_man = (CheckBox) findViewById(R.id.cb_man);
        cb_woman = (CheckBox) findViewById(R.id.cb_woman);
        ev_phone = (EditText) findViewById(R.id.ev_phone);
        rl_area = (RelativeLayout) findViewById(R.id.rl_area);
        ev_floor = (EditText) findViewById(R.id.ev_floor);
        ev_unit = (EditText) findViewById(R.id.ev_unit);
        ev_room = (EditText) findViewById(R.id.ev_room);
        tv_area = (TextView) findViewById(R.id.tv_area);
        iv_next = (ImageView) findViewById(R.id.iv_next);
        // Created once and reused. The save click shows it, and each of the three response
        // listeners dismisses it.
        loadDialog = DialogUtils.createLoadingDialog(this, "正在提交", false);

        // Two watchers sit on the name box: the MyTextWatcherUtil instance and the punctuation
        // filter added on the next line.
        ev_name.addTextChangedListener(new MyTextWatcherUtil(10, ev_name));
        ev_name.addTextChangedListener(textWatcher);
        ev_phone.addTextChangedListener(new MyTextWatcherUtil(11, ev_phone));
        cb_man.setOnCheckedChangeListener(onCheckedChangeListener);
        cb_woman.setOnCheckedChangeListener(onCheckedChangeListener);
        iv_back.setOnClickListener(onClickListener);
        tv_save.setOnClickListener(onClickListener);
        rl_area.setOnClickListener(onClickListener);
        switch (bundleCode){
            case 0:
                break;
            case 1:
                // In edit mode the community cannot be changed (the rl_area click does nothing),
                // so the arrow hint is hidden.
                iv_next.setVisibility(View.INVISIBLE);
                setInfoData();
                break;
            default:
                break;
        }
    }

    //EditText字符过滤器
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the whole current text rather than only the changed span, so pasted text is
            // filtered too.
            String nameString = ev_name.getText().toString();

            String str = stringFilter(nameString);
            if (!nameString.equals(str)) {
                // setText fires this watcher again. On that second pass the text already equals
                // its filtered form, so the loop stops after one extra call.
                ev_name.setText(str);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    /**
     * 过滤字符串
     * @param str 含过滤字符
     * @return 过滤后字符
     * @throws PatternSyntaxException  正则表达式语法错误的情况
     */
    public String stringFilter(String str) throws PatternSyntaxException {
        //正则表达式规则
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？-]";
        //编译正则表达式
        Pattern p = Pattern.compile(regEx);
        //替换与模式匹配的所有字符
        Matcher m = p.matcher(str);
        // Each character in the class above is removed. For example, "张三!" becomes "张三" and "a.b"
        // becomes "ab", while letters, digits and CJK characters stay.
        return m.replaceAll("");
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_back:
                    AddAddressActivity.this.finish();
                    break;
                case R.id.rl_area:
                    // Only add mode opens the community chooser. The result returns through
                    // onActivityResult with request code 0.
                    if (bundleCode != 1){
                        Intent communityIntent = new Intent(AddAddressActivity.this,ChooesAreaActivity.class);
                        Bundle bundle = new Bundle();
                        // Passes "area" = 2 so the chooser activity knows which caller opened it.
                        bundle.putInt("area",2);
                        communityIntent.putExtras(bundle);
                        startActivityForResult(communityIntent,0);
                    }
                    break;
                case R.id.tv_save:
                    // The values are re-read from the views at click time. This overwrites the
                    // fields, and addListener and updateListener later use these same fields to
                    // build the saved address string.
                    name = ev_name.getText().toString();
                    phone = ev_phone.getText().toString();
                    floor = ev_floor.getText().toString();
                    unit = ev_unit.getText().toString();
                    room = ev_room.getText().toString();
                    community = tv_area.getText().toString();
                    // The checks run in order, and the first one that fails shows its toast and
                    // stops the save. The unit is never checked, so it is optional.
                    if (name.length() <= 0){
                        ToastUtil.show(AddAddressActivity.this,"请输入姓名",200);
                    }else if (!StringUtils.isHandset(phone)){
                        ToastUtil.show(AddAddressActivity.this,"请输入正确的手机号",200);
                    }else if (floor.length() <= 0){
                        ToastUtil.show(AddAddressActivity.this,"楼不能为空",200);
                    }else if (room.length() <= 0){
                        ToastUtil.show(AddAddressActivity.this,"房室不能为空",200);
                    }else if (community.equals("搜索或选择附近小区")){
                        ToastUtil.show(AddAddressActivity.this,"请选择小区",200);
                    }else {
                        // The dialog is shown before the request is queued. It closes only in the
                        // success or error listener.
                        DialogUtils.setDiaLogShow(loadDialog);
                        switch (bundleCode){
                            case 0:
                                // A new address is always sent with isDefault "1".
                                postAddress(name,communityId,gender,floor,unit,room,phone,"1");
                                break;
                            case 1:
                                // An edit sends back the original isDefault value unchanged.
                                updateAddress(addressId,name,communityId,gender,floor,unit,room,phone,isDefault);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()){
                case R.id.cb_man:
                    if (isChecked){
                        cb_woman.setChecked(false);
                    }
                    // gender is written after the setChecked call on purpose. That call fires this
                    // listener for the other box, which writes its own value first, so the last
                    // write here has to be this box's value.
                    gender = "0";
                    break;
                case R.id.cb_woman:
                    if (isChecked){
                        cb_man.setChecked(false);
                    }
                    // Same order as the man case: the nested callback from
                    // cb_man.setChecked(false) sets "0", and this line then sets "1". Unchecking it leaves
                    // neither box checked: "0", as at the start.
                    gender = isChecked ? "1" : "0";
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only gender "1" changes the boxes here. Checking cb_woman fires the checked listener, which
     * sets gender to "1" again. For any other value, the boxes keep their layout state.
     */
    private void setInfoData(){
        ev_name.setText(name);
        ev_phone.setText(phone);
        if (gender.equals("1")){
            cb_man.setChecked(false);
            cb_woman.setChecked(true);
        }
        ev_floor.setText(floor);
        ev_unit.setText(unit);
        ev_room.setText(room);
        tv_area.setText(community);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is only accepted from the chooser (request 0) and only when it returns result
        // code 1 with data. Any other result, such as backing out, leaves the current community
        // and communityId unchanged.
        if (requestCode == 0 && resultCode == 1 && data != null){
            community = data.getStringExtra("community");
            communityId = data.getStringExtra("communityId");
            tv_area.setText(community);
        }

    }

    /**
     * The body has the shape {"data":{...}}, with every value sent as a string.
     */
    private void postAddress(String name,String communityId,String gender,String building,String unit,String room,String mobile,String isDefault){
        String url = "https://api.shop.example/freshmart/api/index.php?m=address&f=addAddress";
        RequestQueue mRequestQueue = getVolleyRequestQueue();
        LogUtil.d("url",url);
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("name",name);
            data.put("communityId",communityId);
            data.put("gender",gender);
            data.put("building",building);
            data.put("unit",unit);
            data.put("room",room);
            data.put("mobile",mobile);
            data.put("isDefault",isDefault);
            jsonObject.put("data",data);
        }catch (JSONException e){
            e.printStackTrace();
        }
        LogUtil.d("postObjcet",jsonObject.toString());

        // getHeaders is overridden so that every request carries the token read in getData.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url,jsonObject,addListener,errorListener){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> mMap = new HashMap<String,String>();
                mMap.put("token",token);
                return mMap;
            }
        };
        // Volley runs the request in the background and then calls addListener or errorListener.
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Handles the add reply. It dismisses the dialog first, so every outcome closes it.
     */
    private Response.Listener<JSONObject> addListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogUtil.d("response",response.toString());
            DialogUtils.setDialogDismiss(loadDialog);
            AddAddressInfo info = ParseUtils.getObject(response.toString(),AddAddressInfo.class);
            // If the reply cannot be parsed, nothing more happens: there is no message and the
            // screen stays open.
            if (info != null){
                int code = info.getCode();
                if (code == 200){
                    // A new address was sent as default, so its values become the current delivery
                    // address stored under "userinfo". The id comes from the server reply.
                    SharePrefUtil.saveString(AddAddressActivity.this,"community",community,"userinfo");
                    SharePrefUtil.saveString(AddAddressActivity.this,"communityid",communityId,"userinfo");
                    SharePrefUtil.saveString(AddAddressActivity.this,"accptername",name,"userinfo");
                    SharePrefUtil.saveString(AddAddressActivity.this,"accpterphone",phone,"userinfo");
                    SharePrefUtil.saveString(AddAddressActivity.this,"addressid",info.getAddressId(),"userinfo");
                    // For example, community "A", floor "3", unit "2" and room "501" are saved as
                    // "A3楼2单元501室". An empty unit gives "A3楼501室".
                    if (unit != null && !unit.equals("")){
                        SharePrefUtil.saveString(AddAddressActivity.this,"address",
                                community + floor + "楼" + unit + "单元" + room + "室","userinfo");
                    }else {
                        SharePrefUtil.saveString(AddAddressActivity.this,"address",
                                community + floor + "楼" + room + "室","userinfo");
                    }

                    AddAddressActivity.this.finish();
                }else {
                    // On a non-200 code, the server's message is shown and the form stays open for
                    // another try.
                    ToastUtil.show(AddAddressActivity.this,info.getMsg(),200);
                }
            }
        }
    };

    /**
     * Same request body as postAddress plus addressId, sent to the update endpoint. The reply goes
     * to updateListener.
     */
    private void updateAddress(String addressId,String name,String communityId,String gender,String building,String unit,String room,String mobile,String isDefault){
        String url = "https://api.shop.example/freshmart/api/index.php?m=address&f=updateAddress";
        RequestQueue mRequestQueue = getVolleyRequestQueue();
        LogUtil.d("url",url);
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("addressId",addressId);
            data.put("name",name);
            data.put("communityId",communityId);
            data.put("gender",gender);
            data.put("building",building);
            data.put("unit",unit);
            data.put("room",room);
            data.put("mobile",mobile);
            data.put("isDefault",isDefault);
            jsonObject.put("data",data);
        }catch (JSONException e){
            e.printStackTrace();
        }
        LogUtil.d("postObjcet",jsonObject.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url,jsonObject,updateListener,errorListener){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> mMap = new HashMap<String,String>();
                mMap.put("token",token);
                return mMap;
            }
        };
        mRequestQueue.add(jsonObjectRequest);

    }

    /**
     * Handles the edit reply. Only a successful edit of the default address updates the stored
     * delivery address.
     */
    private Response.Listener<JSONObject> updateListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogUtil.d("response",response.toString());
            DialogUtils.setDialogDismiss(loadDialog);
            AddAddressInfo info = ParseUtils.getObject(response.toString(),AddAddressInfo.class);
            if (info != null){
                int code = info.getCode();
                if (code == 200){
                    // If the edited address is not the default, the stored current address stays
                    // as it was and only the screen closes.
                    if (isDefault.equals("1")){
                        SharePrefUtil.saveString(AddAddressActivity.this,"community",community,"userinfo");
                        SharePrefUtil.saveString(AddAddressActivity.this,"communityid",communityId,"userinfo");
                        SharePrefUtil.saveString(AddAddressActivity.this,"accptername",name,"userinfo");
                        SharePrefUtil.saveString(AddAddressActivity.this,"accpterphone",phone,"userinfo");
                        SharePrefUtil.saveString(AddAddressActivity.this,"addressid",info.getAddressId(),"userinfo");
                        if (unit != null && !unit.equals("")){
                            SharePrefUtil.saveString(AddAddressActivity.this,"address",
                                    community + floor + "楼" + unit + "单元" + room + "室","userinfo");
                        }else {
                            SharePrefUtil.saveString(AddAddressActivity.this,"address",
                                    community + floor + "楼" + room + "室","userinfo");
                        }
                    }
                    // Any 200 reply closes the screen, whether or not the preferences were
                    // updated.
                    AddAddressActivity.this.finish();
                }else {
                    ToastUtil.show(AddAddressActivity.this,info.getMsg(),200);
                }
            }
        }
    };

    /**
     * A network or HTTP failure only logs and closes the dialog. The form stays filled, so the
     * user can press save again.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtil.d("error",error.toString());
            DialogUtils.setDialogDismiss(loadDialog);
        }
    };
}
