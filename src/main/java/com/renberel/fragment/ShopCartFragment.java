/*
 * Shows the locally stored shopping cart, lets the user change quantities, delete rows or empty
 * the cart, and sends the cart to a server check before settling. The LitePal table of
 * ShopCartInfo rows drives everything: each quantity change or delete writes the table first, and
 * setPrice then recomputes the totals from the table rather than from the adapter. onStart and
 * resetData reload the rows and rebuild the adapter. Settling needs a network, a nonzero item
 * count and a stored token. It then posts every row through Volley and, on code 200, passes the
 * parsed order to the base-class callback.
 */
package com.renberel.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renberel.adapter.ShopCartAdapter;
import com.renberel.base.BaseFragment;
import com.renberel.entity.ParseOrderCodeInfo;
import com.renberel.entity.ParseOrderInfo;
import com.renberel.entity.ShopCartInfo;
import com.renberel.suyou.LoginActivity;
import com.renberel.suyou.R;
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

public class ShopCartFragment extends BaseFragment {

    private TextView tv_edit;
    private ListView lv_shopcart;
    private RelativeLayout rl_setment, rl_clear, rl_clear_shop;
    private LinearLayout ll_settle;
    private TextView tv_allprice, tv_allnum;
    private ShopCartAdapter shopCartAdapter;

    private List<ShopCartInfo> shopCartInfos = new ArrayList<>();

    /**
     * 0 is normal mode, with the settle bar shown; 1 is edit mode, with the clear bar and per-row
     * delete controls. tv_edit toggles it, and the clear and last-row-delete paths set it back to
     * 0.
     */
    private int status = 0;
    /**
     * Written only by setPrice from the table; allcount also decides whether the settle tap may go
     * ahead.
     */
    private double allprice;
    private int allcount;
    /**
     * Read from shared preferences on each settle tap and sent as a request header by
     * verifProduct.
     */
    private String token;
    private Dialog loadDialog;
    /**
     * Scratch fields that each row click and getShopCartInfo overwrite, so they hold only the
     * latest row's values.
     */
    private ShopCartInfo shopCartInfo;

    private String productId;

    private int maxcount;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_edit:
                    // Edit mode is refused while the adapter is empty, so status stays 0 for an
                    // empty cart.
                    if (shopCartAdapter.getDataFromAdapter().size() > 0) {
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
                    } else {
                        ToastUtil.show(getActivity(), "您还未选择商品", 300);
                    }
                    break;
                case R.id.ll_settle:
                    if (NetWorkUtils.isNetworkAvailable(getActivity())) {
                        token = SharePrefUtil.getString(getActivity(), "token", "", "userinfo");
                        // allcount comes from the last setPrice run, so it reflects the table rows
                        // rather than the list on screen.
                        if (allcount <= 0) {
                            ToastUtil.show(getActivity(), "您还没有选择商品，请先选择商品", 200);
                        } else {
                            // A token shorter than five characters, including the empty default,
                            // is treated as not logged in and opens the login screen instead of
                            // settling.
                            if (token.length() < 5) {
                                ToastUtil.show(getActivity(), "请先登录", 300);
                                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(loginIntent);
                            } else {
                                //确认订单
                                //请求评估订单接口，首先获取本地购物车内容，需要明确productId，数量count
                                ArrayList<ShopCartInfo> shoplists = (ArrayList<ShopCartInfo>) DataSupport.findAll(ShopCartInfo.class);
                                //调起progressBar
                                DialogUtils.setDiaLogShow(loadDialog);
                                //验证接口调取
                                verifProduct(shoplists);
                            }
                        }
                    } else {
                        ToastUtil.show(getActivity(), "请检查您的网络连接", 300);
                    }
                    break;
                case R.id.rl_clear_shop:
                    //此处清除购物车，首先需要获取购物车内商品
                    if (shopCartAdapter.getDataFromAdapter().size() > 0) {
                        //清空购物车
                        int deleteCount = DataSupport.deleteAll(ShopCartInfo.class);
                        // deleteAll returns the number of removed rows; zero while the list is
                        // non-empty leaves the screen unchanged and only shows a message.
                        if (deleteCount > 0) {
                            shopCartAdapter.clearAdapter();
                            shopCartAdapter.notifyDataSetChanged();

                            tv_edit.setText("编辑");
                            shopCartAdapter.setIsVisable(false);
                            shopCartAdapter.notifyDataSetChanged();
                            rl_clear.setVisibility(View.GONE);
                            rl_setment.setVisibility(View.VISIBLE);
                            status = 0;

                            // Recomputes the totals from the now empty table, so 0 is shown and
                            // reported through the callback.
                            setPrice();
                        } else {
                            ToastUtil.show(getActivity(), "系统内部错误，请重启软件", 200);
                        }
                    } else {
                        // With nothing in the list, clear only leaves edit mode and tells the user
                        // the cart is empty.
                        tv_edit.setText("编辑");
                        shopCartAdapter.setIsVisable(false);
                        shopCartAdapter.notifyDataSetChanged();
                        rl_clear.setVisibility(View.GONE);
                        rl_setment.setVisibility(View.VISIBLE);
                        status = 0;
                        ToastUtil.show(getActivity(), "购物车暂无商品", 200);
                    }
                    break;
            }
        }
    };

    private View.OnClickListener minusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Relies on the button tag holding the row position as an Integer; a missing or
            // non-Integer tag makes this cast throw.
            int position = (int) v.getTag();
            int count = shopCartAdapter.getItem(position).getCount() - 1;
            shopCartInfo = shopCartAdapter.getItem(position);
            // The quantity cannot drop below 1 here: for example, count 1 gives 0, so the user is
            // told to remove the row in edit mode instead.
            if (count <= 0) {
                ToastUtil.show(getActivity(), "请点击编辑删除", 100);
            } else {
                // The table is written first, and the adapter row changes only if the update
                // touched a row, which keeps the list and the table in step.
                boolean issuccessful = getShopCartInfo(shopCartInfo, count);
                if (issuccessful) {
                    shopCartAdapter.getItem(position).setCount(count);
                    shopCartAdapter.notifyDataSetChanged();
                    //计算总价
                    setPrice();
                }
            }
        }
    };
    private View.OnClickListener plusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            shopCartInfo = shopCartAdapter.getItem(position);
            int count = shopCartAdapter.getItem(position).getCount() + 1;
            // A count above the row's maximum is refused and nothing changes: for example, with
            // maximum 5 and count 5, a plus tap tries 6, getShopCartInfo returns false and the
            // screen stays as it is.
            boolean issuccessful = getShopCartInfo(shopCartInfo, count);
            if (issuccessful) {
                shopCartAdapter.getItem(position).setCount(count);
                shopCartAdapter.notifyDataSetChanged();
                //计算总价
                setPrice();
            }
        }
    };

    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            shopCartInfo = shopCartAdapter.getItem(position);
            productId = shopCartInfo.getProductId();
            //删除操作，根据productid删除数据表中对应数据
            int deletecount = DataSupport.deleteAll(ShopCartInfo.class, "productid = ?", productId);
            if (deletecount > 0) {
                shopCartAdapter.removeDataFromAdapter(position);
                shopCartAdapter.notifyDataSetChanged();
                // Deleting the last row leaves edit mode, in the same way the clear path does.
                if (shopCartAdapter.getDataFromAdapter().size() <= 0) {
                    tv_edit.setText("编辑");
                    shopCartAdapter.setIsVisable(false);
                    shopCartAdapter.notifyDataSetChanged();
                    rl_clear.setVisibility(View.GONE);
                    rl_setment.setVisibility(View.VISIBLE);
                    status = 0;
                }
                setPrice();
            } else {
                ToastUtil.show(getActivity(), "系统内部错误，请重启软件", 200);
            }
        }
    };

    private Response.Listener<JSONObject> parseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // The progress dialog is dismissed first, so it closes whatever the response holds.
            DialogUtils.setDialogDismiss(loadDialog);
            LogUtil.d("response", response.toString());
            //解析数据，200时携带parseorder进入确定订单页面，其余的提示用户验证失败
            ParseOrderCodeInfo parseOrderCodeInfo = ParseUtils.getObject(response.toString(), ParseOrderCodeInfo.class);
            // A null parse result shows no message; only the dialog is closed.
            if (parseOrderCodeInfo != null) {
                int code = parseOrderCodeInfo.getCode();
                // Only code 200 forwards the parsed order, with id shopcart_settle, through the
                // base-class callback; any other code shows a failure message.
                if (code == 200) {
                    //成功
                    ParseOrderInfo parseOrderInfo = parseOrderCodeInfo.getData();
                    callbackActivityWhenFragmentItemClick(R.id.shopcart_settle, parseOrderInfo);
                } else {
                    ToastUtil.show(getActivity(), "验证失败，请重新验证", 200);
                }
            }
        }
    };
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A network or HTTP failure also closes the dialog, so the settle button can be tried
            // again.
            LogUtil.d("error", error.toString());
            //提示评估失败，同时关闭progressbar
            DialogUtils.setDialogDismiss(loadDialog);
            ToastUtil.show(getActivity(), "验证失败，请重新验证", 200);
        }
    };

    @Override
    public View getAndInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_cart, null);
        initView(view);
        return view;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void resetData() {
        //清空list,同时重新加载数据库中数据
        shopCartInfos.clear();
        // The rows are read again from the table. A null or empty result is replaced by a fresh
        // list, so setShopCart always gets a non-null list.
        shopCartInfos = DataSupport.findAll(ShopCartInfo.class);
        if (shopCartInfos != null && shopCartInfos.size() > 0) {
            //重新加载购物车
            setShopCart(shopCartInfos);
        } else {
            shopCartInfos = new ArrayList<>();
            // The adapter is null before the first setShopCart, so the edit-mode reset is skipped
            // in that case.
            if (shopCartAdapter != null) {
                tv_edit.setText("编辑");
                shopCartAdapter.setIsVisable(false);
                shopCartAdapter.notifyDataSetChanged();
                rl_clear.setVisibility(View.GONE);
                rl_setment.setVisibility(View.VISIBLE);
                status = 0;
            }
            setShopCart(shopCartInfos);
        }
        //重新设置价格
        setPrice();
    }

    @Override
    public void onStart() {
        super.onStart();
        //清空list,同时重新加载数据库中数据
        shopCartInfos.clear();
        // Runs each time the fragment starts, so the list and the totals match the table whenever
        // the fragment comes back.
        shopCartInfos = DataSupport.findAll(ShopCartInfo.class);
        //重新加载购物车
        if (shopCartInfos != null && shopCartInfos.size() > 0) {
            setShopCart(shopCartInfos);
        } else {
            shopCartInfos = new ArrayList<>();
            setShopCart(shopCartInfos);
        }
        //重新设置价格
        setPrice();
    }

    private void initView(View view) {
        tv_edit = (TextView) view.findViewById(R.id.tv_edit);
        lv_shopcart = (ListView) view.findViewById(R.id.lv_shopcart);
        rl_setment = (RelativeLayout) view.findViewById(R.id.rl_setment);
        rl_clear = (RelativeLayout) view.findViewById(R.id.rl_clear);
        rl_clear_shop = (RelativeLayout) view.findViewById(R.id.rl_clear_shop);
        ll_settle = (LinearLayout) view.findViewById(R.id.ll_settle);
        tv_allprice = (TextView) view.findViewById(R.id.tv_allprice);
        tv_allnum = (TextView) view.findViewById(R.id.tv_allnum);
        // Built once per view; the settle tap shows it, and both Volley listeners dismiss it.
        loadDialog = DialogUtils.createLoadingDialog(getActivity(), "正在校验商品", false);

        tv_edit.setOnClickListener(onClickListener);
        rl_clear_shop.setOnClickListener(onClickListener);
        ll_settle.setOnClickListener(onClickListener);
    }

    private void setShopCart(List<ShopCartInfo> list) {
        //数据加载，同时加载到购物车中
        shopCartAdapter = new ShopCartAdapter(getActivity(), deleteListener, minusListener, plusListener);
        lv_shopcart.setAdapter(shopCartAdapter);
        //数据设置到购物车，同时数据发生改变
        shopCartAdapter.setDataToAdapter(list);
        shopCartAdapter.notifyDataSetChanged();
    }

    /**
     * @方法名:getShopCartInfo
     * @描述:数量不超过最大数量时，按productid更新数据库中的数量
     * @参数:@param shopCartInfo
     * @参数:@param count
     * @返回:boolean 是否更新成功
     */
    private boolean getShopCartInfo(ShopCartInfo shopCartInfo, int count) {
        productId = shopCartInfo.getProductId();
        // The row's own upper limit; a count equal to it is still allowed.
        maxcount = shopCartInfo.getMaxcoutn();
        boolean issuccessful = false;
        if (count <= maxcount) {
            //是否可以添加
            ContentValues values = new ContentValues();
            values.put("count", count);
            // Updates every row that matches the product id; success means at least one row
            // changed.
            int updateCount = DataSupport.updateAll(ShopCartInfo.class, values, "productid = ?", productId);
            if (updateCount > 0) {
                issuccessful = true;
            }
        }
        return issuccessful;
    }

    /**
     * @方法名:setPrice
     * @描述:确定价格，首先需要先查询数据库相应数据
     * @返回:void
     */
    private void setPrice() {
        //首先获取当前数据库中购物车内容
        allprice = 0;
        allcount = 0;
        // Reads the table rather than the adapter, so the totals follow the database after any
        // write.
        shopCartInfos = DataSupport.findAll(ShopCartInfo.class);
        if (shopCartInfos != null && shopCartInfos.size() > 0) {
            for (int i = 0; i < shopCartInfos.size(); i++) {
                Double price = Double.valueOf(shopCartInfos.get(i).getActualPrice());
                // Each row adds price times count: for example, 3.50 x2 and 1.25 x1 give allprice
                // 8.25 and allcount 3.
                double all = price * shopCartInfos.get(i).getCount();
                allprice += all;
                allcount = allcount + shopCartInfos.get(i).getCount();
            }
        } else {
            allprice = 0;
            allcount = 0;
        }
        //取精度
        allprice = new BigDecimal(allprice).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        tv_allnum.setText("(" + allcount + ")");
        tv_allprice.setText("￥" + allprice);
        //调用回调
        callbackActivityWhenFragmentItemClick(R.id.shopcart_num, allcount);
    }

    /**
     * @方法名:verifProduct
     * @描述:验证订单接口
     * @返回:void
     */
    private void verifProduct(ArrayList<ShopCartInfo> list) {
        String url = "https://api.shop.example/freshmart/api/index.php?m=order&f=parseOrder";
        RequestQueue requestQueue = getVolleyRequestQueue();
        LogUtil.d("url", url);
        JSONObject postObject = new JSONObject();
        JSONObject dataObject = new JSONObject();
        JSONArray postArray = new JSONArray();
        try {
            // Builds a body such as {"data":[{"productId":"7","count":"2"}]}, with count sent as a
            // string.
            for (int i = 0; i < list.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("productId", list.get(i).getProductId());
                object.put("count", "" + list.get(i).getCount());
                postArray.put(object);
            }
            postObject.put("data", postArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("postobject", postObject.toString());
        // A POST whose result goes to parseListener or errorListener, and both of them dismiss
        // loadDialog.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, postObject, parseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("token", token);
                return map;
            }
        };
        requestQueue.add(request);
    }
}
