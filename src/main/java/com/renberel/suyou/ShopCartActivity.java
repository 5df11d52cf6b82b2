/*
 * Shows the shopping cart stored in the local LitePal database and lets the user change
 * quantities, delete one line or clear the whole cart. It also sends the cart to the server to be
 * checked before checkout. onStart reloads the rows and rebuilds the adapter. Every change first
 * writes to the database, then mirrors the change in the adapter, then calls setPrice, which
 * recomputes the totals from the database rather than from the list. Settling needs a network
 * connection, a nonzero item total and a stored token; it posts all rows and opens the settle
 * screen when the reply code is 200.
 */
package com.renberel.suyou;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renberel.adapter.ShopCartAdapter;
import com.renberel.base.BaseActivity;
import com.renberel.entity.ParseOrderCodeInfo;
import com.renberel.entity.ParseOrderInfo;
import com.renberel.entity.ShopCartInfo;
import com.renberel.utils.DialogUtils;
import com.renberel.utils.LogUtil;
import com.renberel.utils.NetWorkUtils;
import com.renberel.utils.ParseUtils;
import com.renberel.utils.SharePrefUtil;
import com.renberel.utils.ToastUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class ShopCartActivity extends BaseActivity {
    private TextView tv_edit;
    /**
     * Edit-mode state: 0 means normal mode with the settle bar shown, 1 means edit mode with the
     * row delete controls and the clear bar shown; the edit button toggles it and clearing resets
     * it to 0.
     */
    private int status = 0;
    private ListView lv_shopcart;
    private RelativeLayout rl_setment, rl_clear;
    private RelativeLayout rl_clear_shop;
    private ImageView iv_back;
    private ShopCartAdapter shopCartAdapter;
    private List<ShopCartInfo> shopCartInfos = new ArrayList<>();
    private LinearLayout ll_settle;
    private TextView tv_all_price;
    private TextView tv_allnum;
    /**
     * Totals are written only by setPrice; allcount also decides whether the settle button may
     * proceed.
     */
    private double allprice;
    private int allcount;
    /**
     * productId, shopCartInfo and maxcount hold whatever item the last click touched and are
     * overwritten on every click, so their values carry no meaning between clicks.
     */
    private String productId;
    private ShopCartInfo shopCartInfo;
    private int maxcount;
    private Dialog loadDialog;
    /**
     * Read from the "userinfo" preferences on each settle click and sent later as the request
     * header, so it must be set before verifProduct runs.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_cart);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read on every start, including when the user returns from the settle screen, so a
        // completed payment is noticed as soon as this screen is visible again.
        SharedPreferences share = getSharedPreferences("pay_confg", MODE_PRIVATE);
        boolean ispay = share.getBoolean("ispay", false);

        // after a finished payment the cart and the product page are closed
        if (ispay) {
            DetailActivity.instance.finish();
            finish();
        } else {
            // The old list is replaced by a fresh database read; a null or empty result becomes a
            // new empty list, so the adapter is always given a non-null list.
            shopCartInfos.clear();
            shopCartInfos = DataSupport.findAll(ShopCartInfo.class);
            if (shopCartInfos != null && shopCartInfos.size() > 0) {
                setShopCart(shopCartInfos);
            } else {
                shopCartInfos = new ArrayList<>();
                setShopCart(shopCartInfos);
            }
            // Totals are recomputed after the list is rebuilt so that the header matches the rows
            // just shown.
            setPrice();
        }
    }

    private void initView() {
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        lv_shopcart = (ListView) findViewById(R.id.lv_shopcart);
        rl_setment = (RelativeLayout) findViewById(R.id.rl_setment);
        rl_clear = (RelativeLayout) findViewById(R.id.rl_clear);
        rl_clear_shop = (RelativeLayout) findViewById(R.id.rl_clear_shop);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_settle = (LinearLayout) findViewById(R.id.ll_settle);
        tv_all_price = (TextView) findViewById(R.id.tv_all_price);
        tv_allnum = (TextView) findViewById(R.id.tv_allnum);
        // Created once and shown only while the verify request is in flight; both the success and
        // the error listener dismiss it.
        loadDialog = DialogUtils.createLoadingDialog(this, "正在校验商品", false);
        tv_edit.setOnClickListener(onClickListener);
        rl_clear_shop.setOnClickListener(onClickListener);
        iv_back.setOnClickListener(onClickListener);
        ll_settle.setOnClickListener(onClickListener);

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the edit, clear, back and settle views and dispatches on the
            // view id.
            switch (v.getId()) {
                case R.id.tv_edit:
                    if (status == 0) {
                        tv_edit.setText("完成");
                        shopCartAdapter.setIsVisable(true);
                        shopCartAdapter.notifyDataSetChanged();
                        rl_setment.setVisibility(View.GONE);
                        rl_clear.setVisibility(View.VISIBLE);
                        status = 1;
                    } else {
                        tv_edit.setText("编辑");
                        shopCartAdapter.setIsVisable(false);
                        shopCartAdapter.notifyDataSetChanged();
                        rl_clear.setVisibility(View.GONE);
                        rl_setment.setVisibility(View.VISIBLE);
                        status = 0;
                    }
                    break;
                case R.id.rl_clear_shop:
                    // Rows are deleted from the database first, and the adapter and totals are
                    // reset only when at least one row was removed. A zero delete count with a
                    // non-empty adapter means the list and the database disagree, so an error
                    // toast is shown instead.
                    if (shopCartAdapter.getDataFromAdapter().size() > 0) {
                        int deleteCount = DataSupport.deleteAll(ShopCartInfo.class);
                        if (deleteCount > 0) {
                            shopCartAdapter.clearAdapter();
                            shopCartAdapter.notifyDataSetChanged();
                            tv_edit.setText("编辑");
                            shopCartAdapter.setIsVisable(false);
                            shopCartAdapter.notifyDataSetChanged();
                            rl_clear.setVisibility(View.GONE);
                            rl_setment.setVisibility(View.VISIBLE);
                            status = 0;
                            setPrice();
                        } else {
                            ToastUtil.show(ShopCartActivity.this, "系统内部错误，请重启软件", 200);
                        }

                    } else {
                        tv_edit.setText("编辑");
                        shopCartAdapter.setIsVisable(false);
                        shopCartAdapter.notifyDataSetChanged();
                        rl_clear.setVisibility(View.GONE);
                        rl_setment.setVisibility(View.VISIBLE);
                        status = 0;
                        ToastUtil.show(ShopCartActivity.this, "购物车暂无商品", 200);
                    }
                    break;
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.ll_settle:
                    if (NetWorkUtils.isNetworkAvailable(ShopCartActivity.this)) {
                        token = SharePrefUtil.getString(ShopCartActivity.this, "token", "", "userinfo");
                        // allcount comes from the last setPrice call, so settling is refused while
                        // the summed quantity is zero.
                        if (allcount <= 0) {
                            ToastUtil.show(ShopCartActivity.this, "您还没有选择商品，请先选择商品", 200);
                        } else {
                            // A stored token shorter than five characters, including the empty
                            // default, counts as not logged in and opens the login screen instead.
                            if (token.length() < 5) {
                                openActivity(LoginActivity.class);
                            } else {
                                // The request is built from a fresh database read rather than from
                                // the adapter, so it carries the counts just written by the plus
                                // and minus handlers.
                                ArrayList<ShopCartInfo> shoplists = (ArrayList<ShopCartInfo>) DataSupport.findAll(ShopCartInfo.class);
                                DialogUtils.setDiaLogShow(loadDialog);
                                verifProduct(shoplists);

                            }
                        }
                    } else {
                        ToastUtil.show(ShopCartActivity.this, "请检查您的网络设置", 200);
                    }

                    break;
            }
        }
    };
    /**
     * The row position comes from the view tag. Lowering a count to zero is refused with a toast
     * that points to edit mode; for example, a count of 1 gives 0, so nothing is written and only
     * the toast appears.
     */
    private View.OnClickListener minusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int position = (int) v.getTag();
            int count = shopCartAdapter.getItem(position).getCount() - 1;
            shopCartInfo = shopCartAdapter.getItem(position);
            if (count <= 0) {
                ToastUtil.show(ShopCartActivity.this, "请点击编辑删除", 100);
            } else {
                boolean updated = getShopCartInfo(shopCartInfo, count);
                if (updated) {
                    // The adapter item changes only after the database update succeeds, which
                    // keeps the list and the stored rows in step.
                    shopCartAdapter.getItem(position).setCount(count);
                    shopCartAdapter.notifyDataSetChanged();
                    setPrice();
                }
            }
        }
    };
    /**
     * There is no local limit check here; getShopCartInfo rejects counts above the row's maximum.
     * With a maximum of 5 and a count of 5, the new count 6 returns false and nothing changes.
     */
    private View.OnClickListener plusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            shopCartInfo = shopCartAdapter.getItem(position);
            int count = shopCartAdapter.getItem(position).getCount() + 1;
            boolean updated = getShopCartInfo(shopCartInfo, count);
            if (updated) {
                shopCartAdapter.getItem(position).setCount(count);
                shopCartAdapter.notifyDataSetChanged();
                setPrice();
            }
        }
    };
    /**
     * Deletes every stored row with this product id, then drops the adapter entry at the tapped
     * position; a zero delete count shows an error toast and leaves the list unchanged.
     */
    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            shopCartInfo = shopCartAdapter.getItem(position);
            productId = shopCartInfo.getProductId();
            int deletecount = DataSupport.deleteAll(ShopCartInfo.class, "productid = ?", productId);
            if (deletecount > 0) {
                shopCartAdapter.removeDataFromAdapter(position);
                shopCartAdapter.notifyDataSetChanged();
                setPrice();
            } else {
                ToastUtil.show(ShopCartActivity.this, "系统内部错误，请重启软件", 200);
            }
        }
    };

    /**
     * Each call creates a new adapter wired to the three row listeners, so every onStart replaces
     * the previous adapter.
     */
    private void setShopCart(List<ShopCartInfo> list) {
        shopCartAdapter = new ShopCartAdapter(this, deleteListener, minusListener, plusListener);
        lv_shopcart.setAdapter(shopCartAdapter);
        shopCartAdapter.setDataToAdapter(list);
        shopCartAdapter.notifyDataSetChanged();
    }

    /**
     * Writes the new count to the product's rows only when it does not exceed the row's maximum.
     * Returns true only if the update changed at least one row, and callers touch the screen only
     * on true.
     */
    private boolean getShopCartInfo(ShopCartInfo shopCartInfo, int count) {
        productId = shopCartInfo.getProductId();
        maxcount = shopCartInfo.getMaxcoutn();
        boolean issuccessful = false;
        if (count <= maxcount) {
            ContentValues values = new ContentValues();
            values.put("count", count);
            int updateCount = DataSupport.updateAll(ShopCartInfo.class, values, "productid = ?", productId);
            if (updateCount > 0) {
                issuccessful = true;
            } else {
                issuccessful = false;
            }
        }
        return issuccessful;
    }

    /**
     * Each row's actual-price string is parsed as a double and multiplied by its count, and the
     * results are summed. For example, rows of 12.5×2 and 3.3×1 give a price of 28.3 and a count
     * of 3.
     */
    private void setPrice() {
        allprice = 0;
        allcount = 0;
        shopCartInfos = DataSupport.findAll(ShopCartInfo.class);

        if (shopCartInfos == null && shopCartInfos.size() <= 0) {
            this.allprice = 0;
            allcount = 0;
        } else {
            for (int i = 0; i < shopCartInfos.size(); i++) {
                Double price = Double.valueOf(shopCartInfos.get(i).getActualPrice());
                double all = price * shopCartInfos.get(i).getCount();
                this.allprice += all;
                allcount += shopCartInfos.get(i).getCount();
            }
        }
        // new BigDecimal(double) keeps the exact binary value, so a sum such as 28.299999… is
        // rounded half-up to 28.3 before it is displayed.
        this.allprice = new BigDecimal(allprice).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        tv_allnum.setText("(" + allcount + ")");
        tv_all_price.setText("￥" + this.allprice);
    }


    /**
     * The dialog is dismissed before parsing. With code 200, the parsed order data goes to the
     * settle screen as a Serializable under "parseorder"; other codes show the failure toast, and
     * a reply that does not parse only closes the dialog.
     */
    private Response.Listener<JSONObject> parseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            DialogUtils.setDialogDismiss(loadDialog);
            LogUtil.d("response", response.toString());
            ParseOrderCodeInfo parseOrderCodeInfo = ParseUtils.getObject(response.toString(), ParseOrderCodeInfo.class);
            if (parseOrderCodeInfo != null) {
                int code = parseOrderCodeInfo.getCode();

                if (code == 200) {
                    ParseOrderInfo parseOrderInfo = parseOrderCodeInfo.getData();
                    Bundle parseOrderBundle = new Bundle();
                    parseOrderBundle.putSerializable("parseorder", parseOrderInfo);
                    openActivity(SettleActivity.class, parseOrderBundle);
                } else {
                    ToastUtil.show(ShopCartActivity.this, "验证失败，请重新验证", 200);
                }
            }
        }
    };
    /**
     * Network and HTTP errors close the dialog and show the same failure toast as a non-200 code.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtil.d("error", error.toString());
            DialogUtils.setDialogDismiss(loadDialog);
            ToastUtil.show(ShopCartActivity.this, "验证失败，请重新验证", 200);
        }
    };

    /**
     * Builds a body of the form {"data":[{"productId":…,"count":"2"},…]} with one entry per row
     * and each count as a string. It posts the body with the token header, and Volley delivers the
     * reply to the listeners on the main thread.
     */
    private void verifProduct(ArrayList<ShopCartInfo> list) {
        String url = "https://api.shop.example/freshmart/api/index.php?m=order&f=parseOrder";
        RequestQueue requestQueue = getVolleyRequestQueue();
        LogUtil.d("url", url);
        JSONObject postObject = new JSONObject();
        JSONObject dataObject = new JSONObject();
        JSONArray postArray = new JSONArray();
        try {
            for (int i = 0; i < list.size(); i++) {
                // A new object is needed for each row because JSONArray.put stores the reference;
                // reusing one object would make every entry the same.
                dataObject = new JSONObject();
                dataObject.put("productId", list.get(i).getProductId());
                dataObject.put("count", "" + list.get(i).getCount());
                postArray.put(dataObject);
            }
            postObject.put("data", postArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("postobject", postObject.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, postObject, parseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // Uses the token field as read at the moment of the settle click.
                headers.put("token", token);
                return headers;
            }
        };
        requestQueue.add(request);
    }


}
