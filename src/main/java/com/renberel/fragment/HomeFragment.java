/*
 * Builds the home screen: it inflates a scrollable layout and sends three Volley requests, for
 * advertisement groups, product categories and a hot product list, then fills two auto-sliding
 * banners, a category grid and two theme grids from the responses. Listeners are created in an
 * instance initializer, so they exist before the view is inflated and wired to them. Taps are
 * passed to the host activity through callbackActivityWhenFragmentItemClick, with a view id naming
 * the action. Each hot product carries a shop count that is kept in step with the LitePal
 * ShopCartInfo table: verifProduct copies stored counts onto the list, and the add button writes
 * through getShopCartInfo before raising the count in memory.
 */
package com.renberel.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renberel.adapter.HomeFlowAdapter;
import com.renberel.adapter.HomeFlowTwoAdapter;
import com.renberel.adapter.HomeKindAdapter;
import com.renberel.adapter.HomeThemeOneAdapter;
import com.renberel.adapter.HomeThemeTwoAdapter;
import com.renberel.base.BaseFragment;
import com.renberel.entity.AdverInfo;
import com.renberel.entity.AdverListInfo;
import com.renberel.entity.HotProductInfo;
import com.renberel.entity.HotProductListInfo;
import com.renberel.entity.PorductCInfo;
import com.renberel.entity.PorductCListInfo;
import com.renberel.entity.ShopCartInfo;
import com.renberel.suyou.R;
import com.renberel.utils.DialogUtils;
import com.renberel.utils.LogUtil;
import com.renberel.utils.ParseUtils;
import com.renberel.utils.ToastUtil;
import com.renberel.view.MyScrollview;
import com.renberel.view.NoScrollGridView;
import com.renberel.view.shuffing.CircleFlowIndicator;
import com.renberel.view.shuffing.ViewFlow;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * class name：首页
 */
public class HomeFragment extends BaseFragment {

    //首页滑动视图
    private MyScrollview pull_scroll;
    //广告位-1
    private ViewFlow viewflow_one;
    /**
     * Dot indicator for the first banner. It is hidden when the banner has exactly one image.
     */
    private CircleFlowIndicator view_circle_one;
    private HomeFlowAdapter flowAdapter;
    //分类
    private HomeKindAdapter homeKindAdapter;
    private NoScrollGridView ngv_kind;
    //广告位-2
    private ViewFlow viewflow_two;
    private CircleFlowIndicator view_circle_two;
    private HomeFlowTwoAdapter flowTwoAdapter;
    //标题栏
    private RelativeLayout rl_titlebar;
    //主题-1
    private NoScrollGridView ngv_ad;
    private HomeThemeOneAdapter oneAdapter;
    //主题-2

    private HomeThemeTwoAdapter twoAdapter;
    //购物车小气泡
    private TextView tv_a_num;
    //商品总价格
    private TextView tv_price;
    //标题
    private TextView tv_title_lt, tv_title_rt;
    //搜索
    private LinearLayout ll_search;
    /*--------------------------data------------------------------*/
    private View.OnClickListener viewOnClickListener;
    //标题栏颜色变化
    private MyScrollview.OnScrollChangedListener changedListener;
    //首页流滑动
    private View.OnClickListener homeFlowListener;
    //viewflow滑动冲突处理
    private View.OnTouchListener onTouchListener;
    //广告位-2
    private ArrayList<AdverListInfo> adListtwo = new ArrayList<>();
    //主题-1
    private ArrayList<AdverListInfo> adListthree = new ArrayList<>();
    //主题-2
    private NoScrollGridView ngv_ad2;
    //顶部高度
    private int bannerHeight;
    //区域
    private RelativeLayout rl_area, rl_information;


    /**
     * Loading dialog created in initView, shown by loadData and dismissed by the advertisement
     * response or by any request error.
     */
    private Dialog loadDialog;

    //点击监听
    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * Snapshot of every ShopCartInfo row, reloaded from the database each time verifProduct runs
     * with a loaded list.
     */
    private List<ShopCartInfo> cartInfoList = new ArrayList<>();
    /**
     * Null until the first successful hot product response. Click handlers index into it by the
     * position stored in the view tag.
     */
    private ArrayList<HotProductListInfo> hotProductListInfos;
    /**
     * Scratch fields filled by getShopCartInfo from the clicked product before it inserts or
     * updates the cart row.
     */
    private String productId, scale, price, imageUrl, productName, couponName, isLimit;
    private String actualPrice;
    private int maxcount;
    private String cartProductId;
    private int cartCount = 0;
    /**
     * Set once a hot product list with code 200 has arrived, and cleared again when a new request
     * starts. While it is false, verifProduct does nothing.
     */
    private boolean hotListLoaded;
    private ShopCartInfo shopCartInfo = new ShopCartInfo();
    private List<ShopCartInfo> shopCartInfos = new ArrayList<>();
    private View.OnClickListener onClickListener;


    /*----------------------------method------------------*/

    @Override
    public View getAndInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout's own layout parameters are not applied by
        // the inflater.
        View view = inflater.inflate(R.layout.fragment_home, null);
        initView(view);
        return view;
    }


    private void initView(View view) {
        pull_scroll = (MyScrollview) view.findViewById(R.id.pull_scroll);
        viewflow_one = (ViewFlow) view.findViewById(R.id.viewflow_one);
        view_circle_one = (CircleFlowIndicator) view.findViewById(R.id.view_circle_one);
        ngv_kind = (NoScrollGridView) view.findViewById(R.id.ngv_kind);
        viewflow_two = (ViewFlow) view.findViewById(R.id.viewflow_two);
        rl_titlebar = (RelativeLayout) view.findViewById(R.id.rl_titlebar);
        view_circle_two = (CircleFlowIndicator) view.findViewById(R.id.view_circle_two);
        ngv_ad = (NoScrollGridView) view.findViewById(R.id.ngv_ad);
        ngv_ad2 = (NoScrollGridView) view.findViewById(R.id.ngv_ad2);
        tv_title_lt = (TextView) view.findViewById(R.id.tv_title_lt);
        tv_title_rt = (TextView) view.findViewById(R.id.tv_title_rt);
        ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
        tv_price = (TextView) view.findViewById(R.id.tv_price);
        tv_a_num = (TextView) view.findViewById(R.id.tv_a_num);
        rl_information = (RelativeLayout) view.findViewById(R.id.rl_information);
        rl_area = (RelativeLayout) view.findViewById(R.id.rl_area);
        // Starts at the top, so the title bar begins fully transparent, matching the alpha of 0
        // set below.
        pull_scroll.smoothScrollTo(0, 0);
        // changedListener is already assigned here because instance initializers run during
        // construction, before this lifecycle callback.
        pull_scroll.setOnScrollChangedListener(changedListener);
        pull_scroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        loadDialog = DialogUtils.createLoadingDialog(getActivity(), "正在努力加载", false);
        ll_search.setOnClickListener(viewOnClickListener);
        rl_area.setOnClickListener(viewOnClickListener);
        rl_information.setOnClickListener(viewOnClickListener);
        // A transparent title bar over the banner. changedListener raises the alpha as the page
        // scrolls.
        rl_titlebar.getBackground().setAlpha(0);
        tv_title_lt.setTextColor(getResources().getColor(R.color.white));
        tv_title_rt.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void loadData() {
        // Shows the loading dialog before the three requests go out. Only the advertisement
        // response or an error dismisses it, so a slow category or product response does not keep
        // it up.
        DialogUtils.setDialog(loadDialog);
        getAdvertisementList();
        getProductCategory();
        getHotProductList();

    }

    /**
     * 更新数据
     */
    @Override
    public void resetData() {
        // Reapplies stored cart counts to the hot list; this does nothing until that list has
        // loaded.
        verifProduct(hotListLoaded);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so counts changed in the cart while another screen was on top are
        // copied back onto the hot products.
        verifProduct(hotListLoaded);

    }

    //滑动图片1
    private void initFlowOne(ArrayList<AdverListInfo> ads) {
        // homeFlowListener reads the clicked position from the view tag and looks it up in
        // adListone, so the list passed here should be adListone.
        flowAdapter = new HomeFlowAdapter(getActivity(), homeFlowListener);
        flowAdapter.setDataToAdapter(ads);
        viewflow_one.setOnTouchListener(onTouchListener);
        viewflow_one.setAdapter(flowAdapter);
        // The side buffer equals the number of real images, so with 4 ads the flow buffers 4 views
        // on each side.
        viewflow_one.setmSideBuffer(ads.size()); // 实际图片张数
        viewflow_one.setFlowIndicator(view_circle_one);
        viewflow_one.setTimeSpan(3000);
        viewflow_one.setSelection(0); // 设置初始位置
        // A single image has nothing to slide to, so the timer is stopped and the dots are hidden.
        // Any other count, including zero, starts the timer.
        if (ads.size() == 1) {
            viewflow_one.stopAutoFlowTimer();
            view_circle_one.setVisibility(View.INVISIBLE);
        } else {
            viewflow_one.startAutoFlowTimer();
            view_circle_one.setVisibility(View.VISIBLE);
        }
        // Hands the outer scroll view to the flow, next to onTouchListener, which stops that
        // scroll view from taking horizontal swipes.
        viewflow_one.setViewGroup(pull_scroll);
    }

    //滑动图片2
    private void initFlowTwo(ArrayList<AdverListInfo> ads) {
        flowTwoAdapter = new HomeFlowTwoAdapter(getActivity());
        flowTwoAdapter.setDataToAdapter(ads);
        viewflow_two.setOnTouchListener(onTouchListener);
        viewflow_two.setAdapter(flowTwoAdapter);
        viewflow_two.setmSideBuffer(ads.size()); // 实际图片张数
        viewflow_two.setFlowIndicator(view_circle_two);
        // Slides every 5 seconds, while the first banner slides every 3, so the two banners do not
        // change together.
        viewflow_two.setTimeSpan(5000);
        viewflow_two.setSelection(0); // 设置初始位置
        if (ads.size() == 1) {
            viewflow_two.stopAutoFlowTimer();
            view_circle_two.setVisibility(View.INVISIBLE);
        } else {
            viewflow_two.startAutoFlowTimer();
            view_circle_two.setVisibility(View.VISIBLE);
        }
        viewflow_two.setViewGroup(pull_scroll);
    }

    private void setKindData(ArrayList<PorductCListInfo> categories) {
        homeKindAdapter = new HomeKindAdapter(getActivity());
        ngv_kind.setAdapter(homeKindAdapter);
        // The adapter is attached before its data is set, so notifyDataSetChanged is needed to
        // redraw the grid that is already bound.
        homeKindAdapter.setDataToAdapter(categories);
        homeKindAdapter.notifyDataSetChanged();
        ngv_kind.setOnItemClickListener(onItemClickListener);
    }

    //主题1
    private void setThemeOneData(ArrayList<AdverListInfo> ads) {
        oneAdapter = new HomeThemeOneAdapter(getActivity());
        ngv_ad.setAdapter(oneAdapter);
        oneAdapter.setDataToAdapter(ads);
        oneAdapter.notifyDataSetChanged();
    }

    //主题2
    private void setThemeTwoData(ArrayList<HotProductListInfo> list) {
        // Marks the list as loaded here as well, so verifProduct can run right after the grid is
        // filled.
        hotListLoaded = true;
        // onClickListener is the add button handler; the adapter is expected to tag each button
        // with its row position.
        twoAdapter = new HomeThemeTwoAdapter(getActivity(), onClickListener);
        ngv_ad2.setAdapter(twoAdapter);
        twoAdapter.setDataToAdapter(list);
        twoAdapter.notifyDataSetChanged();
    }

    /**
     * 判断增减页面购买数量
     *
     * @param hotListLoaded
     */

    private void verifProduct(boolean hotListLoaded) {
        // The parameter shadows the field of the same name; callers pass the field's value.
        // Nothing happens before a list exists.
        if (hotListLoaded && hotProductListInfos != null) {
            cartInfoList = DataSupport.findAll(ShopCartInfo.class);
            // With an empty cart, every product is reset to 0, so counts left from items since
            // removed are cleared.
            if (cartInfoList.size() <= 0) {
                for (int i = 0; i < hotProductListInfos.size(); i++) {
                    hotProductListInfos.get(i).setShopcount(0);
                }
            } else {
                //先把购买数量为0设置上
                for (int i = 0; i < hotProductListInfos.size(); i++) {
                    // Resets first, so a product that has left the cart shows 0 and not its old
                    // count.
                    hotProductListInfos.get(i).setShopcount(0);
                }
                //然后再比较进行赋值
                for (int i = 0; i < cartInfoList.size(); i++) {
                    cartProductId = cartInfoList.get(i).getProductId();
                    cartCount = cartInfoList.get(i).getCount();
                    for (int j = 0; j < hotProductListInfos.size(); j++) {
                        // Matches by product id. Example: cart rows A=3 and C=1 against hot
                        // products A and B give A=3 and B=0, and C is ignored. The cart id is the
                        // receiver of equals, so a null cart product id would throw.
                        if (cartProductId.equals(hotProductListInfos.get(j).getProductId())) {
                            hotProductListInfos.get(j).setShopcount(cartCount);
                            LogUtil.d("verifcount", cartCount + "");
                        }
                    }
                }
            }
        }
    }


    /**
     * 获取商品购物车信息
     *
     * @param hotProduct
     * @param count
     */
    private boolean getShopCartInfo(final HotProductListInfo hotProduct, int
            count) {
        // This local flag only reports the outcome of this store call.
        boolean issuccessful = false;

        // A fresh list, so a failed lookup leaves no rows from an earlier call.
        shopCartInfos = new ArrayList<>();

        if (hotProduct != null) {
            productId = hotProduct.getProductId();
            price = hotProduct.getPrice();
            actualPrice = hotProduct.getActualPrice();
            productName = hotProduct.getProductName();
            // The product's count field is used as available stock. A non-numeric string makes
            // Integer.valueOf throw NumberFormatException.
            maxcount = Integer.valueOf(hotProduct.getCount());
            // A null rule name is stored as an empty string, so the saved cart row and the log
            // call never receive null.
            couponName = (hotProduct.getRuleName() == null ? "" : hotProduct.getRuleName());
            isLimit = hotProduct.getHasLimitRule();
            LogUtil.d("couponname", couponName);
            // Scale and unit are joined with no separator; for example 500 and g become 500g. A
            // null unit throws here.
            scale = hotProduct.getScale() + hotProduct.getUnit().toString();
            String[] imageUrls = hotProduct.getImageUrls();
            if (imageUrls != null && imageUrls.length > 0) {
                // Only the first image URL is kept for the cart row. A null or empty array stores
                // an empty string.
                imageUrl = imageUrls[0];
            } else {
                imageUrl = "";
            }

            // The requested quantity may equal the stock but not exceed it. Example: stock 5,
            // current count 5, one tap asks for 6, so the toast below shows and false is returned.
            if (count <= maxcount) {
                //判断购物车是有存在数据，
                shopCartInfos = DataSupport.where("productid = ? ", productId).find(ShopCartInfo.class);
                // No row for this product: a new row is inserted with the requested count, and
                // success depends on save().
                if (shopCartInfos.size() <= 0) {

                    shopCartInfo = new ShopCartInfo(productId, price, actualPrice, productName, couponName, scale, imageUrl, count, maxcount, isLimit);
                    if (shopCartInfo.save()) {
                        issuccessful = true;
                    }

                } else {
                    // A count of 0 removes the row instead of storing zero; success means at least
                    // one row was deleted.
                    if (count == 0) {
                        int deletecount = DataSupport.deleteAll(ShopCartInfo.class, "productid = ? ", productId);
                        if (deletecount > 0) {
                            issuccessful = true;
                        }
                    } else {
                        // 存在该条数据时，进行修改操作
                        ContentValues values = new ContentValues();
                        values.put("count", count);
                        values.put("maxcoutn", maxcount);
                        values.put("price", price);
                        values.put("actualPrice", actualPrice);
                        values.put("couponName", couponName);
                        values.put("islimit", isLimit);
                        // Overwrites count, prices, coupon and limit flag on every row for this
                        // product, so the cart follows the latest server prices.
                        int updateCount = DataSupport.updateAll(ShopCartInfo.class, values, "productid = ?", productId);
                        if (updateCount > 0) {
                            issuccessful = true;
                        }
                    }
                }
            } else {
                ToastUtil.show(getActivity(), "库存不足，请选择其他商品", 200);
                issuccessful = false;
            }

        }
        // False when the product is null, when the stock is too low, or when the insert, update or
        // delete touched no row.
        return issuccessful;

    }


    //获取广告
    private void getAdvertisementList() {
        String url = "http://api.shop.example/freshmart/api/index.php?m=advertisement&f=getAdvertisementList";
        LogUtil.d("url", url);
        RequestQueue requestQueue = getVolleyRequestQueue();
        // A JsonObjectRequest with only a URL sends a GET. All three requests share errorListener.
        JsonObjectRequest request = new JsonObjectRequest(url, adListener, errorListener);
        requestQueue.add(request);
    }


    //分类
    private void getProductCategory() {
        String url = "http://api.shop.example/freshmart/api/index.php?m=productCategory&f=getProductCategoryList";
        LogUtil.d("url", url);
        RequestQueue requestQueue = getVolleyRequestQueue();
        JsonObjectRequest request = new JsonObjectRequest(url, categoryListener, errorListener);
        requestQueue.add(request);
    }

    //主题
    private void getHotProductList() {
        // Cleared before the new request, so verifProduct skips the old list until fresh data
        // arrives.
        hotListLoaded = false;
        String url = "http://api.shop.example/freshmart/api/index.php?m=product&f=getHotProductList";
        LogUtil.d("url", url);
        RequestQueue requestQueue = getVolleyRequestQueue();
        JsonObjectRequest request = new JsonObjectRequest(url, hotProductListener, errorListener);
        requestQueue.add(request);
    }


    /**
     * 初始化监听器
     */
    {
        // 初始化标题栏颜色渐变

        changedListener = new MyScrollview.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                // Read on every scroll, because the banner height is known only after layout. A
                // height of 0 skips the update.
                bannerHeight = viewflow_one.getHeight();
                if (bannerHeight > 0) {
                    if (t < bannerHeight) {
                        // Alpha rises linearly to 200 over the banner height. Example: height 400,
                        // scrolled 100, gives 100 / 400 × 200 = 50.
                        int progress = (int) ((float) t / bannerHeight * 200);
                        rl_titlebar.getBackground().setAlpha(progress);
                    } else {
                        // Past the banner the alpha is capped at 200, not 255, so the bar stays
                        // slightly see-through.
                        rl_titlebar.getBackground().setAlpha(200);
                    }
                }
            }
        };

        viewOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                switch (v.getId()) {
                    case R.id.ll_search:
                        callbackActivityWhenFragmentItemClick(R.id.home_search, null);
                        break;

                    case R.id.rl_information:
                        callbackActivityWhenFragmentItemClick(R.id.home_inofr, null);
                        break;

                    case R.id.rl_area:
                        // The area action passes 1 as its data, while search and information pass
                        // null.
                        callbackActivityWhenFragmentItemClick(R.id.home_area, 1);
                        break;
                }
            }
        };

        //首页流广告点击
        homeFlowListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                // Type "0" opens the ad's URL and type "1" opens the product with the ad's id. Any
                // other type is ignored.
                switch (adListone.get(position).getType()) {
                    case "0":
                        callbackActivityWhenFragmentItemClick(R.id.home_flow_url, adListone.get(position).getUrl());
                        break;
                    case "1":
                        callbackActivityWhenFragmentItemClick(R.id.home_flow_id, adListone.get(position).getProductId());
                        break;

                }
            }
        };

        //ViewFlow点击冲突处理
        onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // During a press or move, the scroll view is told not to intercept, so horizontal
                // swipes reach the banner. Releasing on UP gives vertical scrolling back to the
                // page.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    pull_scroll.requestDisallowInterceptTouchEvent(true);
                } else {
                    pull_scroll.requestDisallowInterceptTouchEvent(false);
                }
                // Returning false leaves the event unconsumed, so the banner's own touch and click
                // handling still runs.
                return false;
            }
        };

        //点击分类
        onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid holds at most 8 categories, as trimmed in categoryListener, so the
                // position maps straight to the adapter item.
                PorductCListInfo category = homeKindAdapter.getItem(position);
                String categoryId = category.getCategoryId();
                callbackActivityWhenFragmentItemClick(R.id.home_kind, categoryId);
            }
        };



        //首页列表增减一个商品
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                // The position comes from the button's tag; that tag must be an Integer or the
                // cast throws.
                HotProductListInfo info = hotProductListInfos.get(position);
                // Each tap adds exactly one to the count shown for this product; the new total,
                // not a delta, is passed to getShopCartInfo.
                int shopcount = hotProductListInfos.get(position).getShopcount() + 1;
                LogUtil.d("shopcount", shopcount + "");

                if (info != null) {
                    boolean issuccessful = getShopCartInfo(info, shopcount);
                    if (issuccessful) {
                        // The in-memory count is raised only after the database write succeeded,
                        // so the list and the cart table do not drift apart.
                        hotProductListInfos.get(position).setShopcount(shopcount);

                        // Tells the host activity that the cart changed, with an empty payload.
                        callbackActivityWhenFragmentItemClick(R.id.home_add, "");
                    } else {
                        ToastUtil.show(getActivity(), "添加失败", 200);

                    }
                }

            }
        };
    }

    /*--------------------------------获取网络数据-----------------------------------*/
    //广告位-1
    private ArrayList<AdverListInfo> adListone = new ArrayList<>();

    /**
     * Parses the grouped advertisement response: the first group feeds banner one, the second
     * banner two, and the third the first theme grid.
     */
    private Response.Listener<JSONObject> adListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // 界面已销毁（如转屏后重建）时不再处理本次结果
            if (getActivity() == null) {
                return;
            }
            pull_scroll.setVisibility(View.VISIBLE);
            // Only this response and the error path dismiss the loading dialog.
            DialogUtils.setDialogDismiss(loadDialog);
            LogUtil.d("response", response.toString());

            AdverInfo adverInfo = ParseUtils.getObject(response.toString(), AdverInfo.class);
            if (adverInfo != null) {
                List<List<AdverListInfo>> list = adverInfo.getData();
                if (list != null && list.size() > 0) {
                    // Only 1, 2 or 3 groups are assigned. Groups not present in the response keep
                    // their previous lists, at first empty, and those are still passed to the
                    // setup calls below.
                    switch (list.size()) {
                        case 1:
                            adListone = (ArrayList<AdverListInfo>) list.get(0);
                            break;
                        case 2:
                            adListone = (ArrayList<AdverListInfo>) list.get(0);
                            adListtwo = (ArrayList<AdverListInfo>) list.get(1);
                            break;
                        case 3:
                            adListone = (ArrayList<AdverListInfo>) list.get(0);
                            adListtwo = (ArrayList<AdverListInfo>) list.get(1);
                            adListthree = (ArrayList<AdverListInfo>) list.get(2);
                            break;
                    }
                    initFlowOne(adListone);
                    initFlowTwo(adListtwo);
                    setThemeOneData(adListthree);
                }
            }
        }
    };

    /**
     * Raw listener type, so the response is read through toString before it is parsed.
     */
    private Response.Listener categoryListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            // 界面已销毁（如转屏后重建）时不再处理本次结果
            if (getActivity() == null) {
                return;
            }

            LogUtil.d("category_response", response.toString());

            PorductCInfo porductCInfo = ParseUtils.getObject(response.toString(), PorductCInfo.class);
            if (porductCInfo != null && porductCInfo.getData() != null) {
                ArrayList<PorductCListInfo> list = (ArrayList<PorductCListInfo>) porductCInfo.getData();
                // Keeps at most 8 categories. Example: 12 from the server show indices 0 to 7, and
                // 8 or fewer show as they are.
                if (list.size() > 8) {
                    ArrayList<PorductCListInfo> shortList = new ArrayList<>();
                    for (int i = 0; i <= 7; i++) {
                        shortList.add(list.get(i));
                    }
                    setKindData(shortList);
                } else {
                    setKindData(list);
                }

            }
        }
    };
    /**
     * 首页商品列表
     */
    private Response.Listener<JSONObject> hotProductListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // 界面已销毁（如转屏后重建）时不再处理本次结果
            if (getActivity() == null) {
                return;
            }
            LogUtil.d("response", response.toString());
            HotProductInfo productInfo = ParseUtils.getObject(response.toString(), HotProductInfo.class);
            // Only code 200 counts as success. Any other code leaves the previous list and flag
            // unchanged.
            if (productInfo != null && productInfo.getCode() == 200) {
                hotListLoaded = true;
                // The list is stored before the empty check, so an empty response still replaces
                // the old list, and clicks and verifProduct see the new one.
                hotProductListInfos = (ArrayList<HotProductListInfo>) productInfo.getData();
                if (hotProductListInfos != null && hotProductListInfos.size() > 0) {
                    setThemeTwoData(hotProductListInfos);
                    // Runs after the grid is set, so the shown products get the counts already
                    // saved in the cart.
                    verifProduct(hotListLoaded);
                }
            }
        }
    };

    /**
     * Shared by all three requests. Any failure makes the page visible and dismisses the loading
     * dialog, even if other requests are still pending.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtil.d("error", error.toString());
            pull_scroll.setVisibility(View.VISIBLE);
            DialogUtils.setDialogDismiss(loadDialog);
        }
    };
}
