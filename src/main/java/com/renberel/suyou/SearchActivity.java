/*
 * Lets the user search products by keyword and keeps a saved history of searched keywords.
 * onCreate loads the layout, wires the listeners and loads saved HotTags rows into historyview. A
 * search starts from the tv_search click, the keyboard's editor action or a history tag; each
 * sends a Volley GET whose JSON reply searchListener parses, showing either the result list or the
 * ll_search panel. Typed keywords not already in historyTags are saved with LitePal and appended
 * both to historyTags and to historyview, so the two stay in the same order. The list's item click
 * opens DetailActivity with the chosen product id.
 */
package com.renberel.suyou;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renberel.adapter.SearchAdapter;
import com.renberel.base.BaseActivity;
import com.renberel.entity.HotTags;
import com.renberel.entity.SearchInfo;
import com.renberel.entity.SearchListInfo;
import com.renberel.utils.LogUtil;
import com.renberel.utils.ParseUtils;
import com.renberel.utils.ToastUtil;
import com.renberel.view.HotTagsView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class SearchActivity extends BaseActivity {
    private HotTagsView historyview;
    private HotTags hotTags;
    /**
     * Mirrors the tags in historyview, in the same order; tag selection looks a keyword up here by
     * the view's position.
     */
    private List<HotTags> historyTags;
    private ImageView iv_back, iv_delete;
    private EditText ev_search;
    private TextView tv_search;
    private Button btn_clear;
    private ListView lv_search;
    /**
     * ll_search is shown when a search returns nothing or fails, and hidden whenever the result
     * list is shown.
     */
    private RelativeLayout rl_search, ll_search;
    /**
     * Holds the text of the latest search, whichever of the three search paths set it.
     */
    private String keyword;
    private SearchAdapter searchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
        initHistory();
    }

    /**
     * 获取历史搜索记录
     */
    private void initHistory() {
        historyTags = new ArrayList<>();
        // Loads every saved HotTags row and adds each one to historyview in list order, so list
        // and view positions match; drawTags runs once after all adds, and only if at least one
        // row exists.
        historyTags = DataSupport.findAll(HotTags.class);
        if (historyTags.size() > 0) {
            for (int i = 0; i < historyTags.size(); i++) {
                historyview.add(historyTags.get(i));
            }
            historyview.drawTags();
        }
    }

    private void initView() {
        historyview = (HotTagsView) findViewById(R.id.historyview);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ev_search = (EditText) findViewById(R.id.ev_search);
        btn_clear = (Button) findViewById(R.id.btn_clear);
        lv_search = (ListView) findViewById(R.id.lv_search);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        ll_search = (RelativeLayout) findViewById(R.id.ll_search);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        tv_search = (TextView) findViewById(R.id.tv_search);
        // All four clickable views share one listener, which switches on the view id.
        btn_clear.setOnClickListener(onClickListener);
        iv_back.setOnClickListener(onClickListener);
        iv_delete.setOnClickListener(onClickListener);
        tv_search.setOnClickListener(onClickListener);
        historyview.setOnTagSelectListener(tagSelectListener);
        ev_search.setOnEditorActionListener(onEditorActionListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean exists;
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_search:
                    // Hides the soft keyboard before the text is read.
                    InputMethodManager imm = (InputMethodManager) ev_search.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    keyword = ev_search.getText().toString();
                    // Empty input only shows a toast: no request is sent and no history entry is
                    // made.
                    if (keyword.length() <= 0) {
                        ToastUtil.show(SearchActivity.this, "请输入关键字", 100);
                    } else {
                        exists = false;
                        // The request is asynchronous, so the history update below runs before any
                        // result arrives.
                        getSearchList(keyword);
                        // The check is exact and case-sensitive over every saved tag, so "tea" and
                        // "Tea" are kept as two entries.
                        for (int i = 0; i < historyTags.size(); i++) {
                            if (keyword.equals(historyTags.get(i).getText())) {
                                exists = true;
                            }
                        }
                        if (!exists) {
                            // A new tag is stamped with the current time, saved to the database,
                            // then appended to historyview and historyTags in the same order
                            // before the tags are redrawn.
                            hotTags = new HotTags(keyword);
                            hotTags.setTime(new Date(System.currentTimeMillis()));
                            hotTags.save();
                            historyview.add(hotTags);
                            historyTags.add(hotTags);
                            historyview.drawTags();
                        }
                    }
                    break;
                case R.id.iv_delete:
                    ev_search.setText("");
                    break;
                case R.id.btn_clear:
                    // Clears the in-memory list, the tag views and the tag view's own list, then
                    // deletes every row, so the history stays empty after a restart as well.
                    historyTags.clear();
                    historyview.removeAllViews();
                    historyview.getTags().clear();
                    DataSupport.deleteAll(HotTags.class);
                    break;
            }

        }
    };
    /**
     * lv_search点击索事件
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //获取item并传数据
            SearchListInfo searchListInfo = (SearchListInfo) parent.getAdapter().getItem(position);
            Bundle detailBundle = new Bundle();
            detailBundle.putString("productid", searchListInfo.getProductId());
            openActivity(DetailActivity.class, detailBundle);
        }
    };

    /**
     * 历史记录监听事件
     */
    private HotTagsView.OnTagSelectListener tagSelectListener = new HotTagsView.OnTagSelectListener() {

        @Override
        public void onTagSelected(HotTags tag, int position) {
            // Hides the no-result panel before the new search; searchListener shows it again if
            // nothing is found.
            ll_search.setVisibility(View.GONE);
            // The position is used as an index into historyTags, so this relies on the list and
            // historyview having been filled and added to in the same order.
            keyword = historyTags.get(position).getText();
            getSearchList(keyword);
        }
    };
    /**
     * #键盘监听
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean exists;
            // The soft keyboard's search action arrives without an event; a key press is handled on
            // key-down only. The search and the history save then run once per press.
            if (event == null
                    || event.getAction() == KeyEvent.ACTION_DOWN) {
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) ev_search.getContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Same steps as the tv_search click branch: read the text, reject it if empty,
                // search, then save it if it is new.
                keyword = ev_search.getText().toString();
                //判断关键字为否为空
                if (keyword.length() <= 0) {
                    ToastUtil.show(SearchActivity.this, "请输入关键字", 100);
                } else {
                    //判断是否已经在数据库中
                    exists = false;
                    getSearchList(keyword);
                    for (int i = 0; i < historyTags.size(); i++) {
                        if (keyword.equals(historyTags.get(i).getText())) {
                            exists = true;
                        }
                    }
                    if (!exists) {
                        hotTags = new HotTags(keyword);
                        hotTags.setTime(new Date(System.currentTimeMillis()));
                        hotTags.save();
                        historyview.add(hotTags);
                        historyTags.add(hotTags);
                        historyview.drawTags();
                    }

                }
                // Returning true consumes the action; a key-up returns false so the event passes
                // on.
                return true;
            }
            return false;
        }
    };

    /**
     * 放置搜索到的数据
     *
     * @param listInfos
     */
    private void setSearchList(ArrayList<SearchListInfo> listInfos) {
        // A new adapter is built for every result set, and the item listener is attached after the
        // data is in place.
        searchAdapter = new SearchAdapter(this);
        lv_search.setAdapter(searchAdapter);
        searchAdapter.setDataToAdapter(listInfos);
        searchAdapter.notifyDataSetChanged();
        lv_search.setOnItemClickListener(onItemClickListener);

    }

    /**
     * 根据关键字搜索
     */
    private void getSearchList(String keyWord) {
        try {
            // Percent-encodes the keyword as UTF-8, for example "green tea" becomes "green+tea";
            // if encoding throws, the raw text is used.
            keyWord = URLEncoder.encode(keyWord, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "http://api.shop.example/freshmart/api/index.php?m=product&f=getProductListByKeyword&keyWord="
                + keyWord;
        LogUtil.d("url", url);
        RequestQueue requestQueue = getVolleyRequestQueue();
        // Created with only a URL and listeners, this request is a GET; Volley delivers the reply
        // or the error to the listeners below on the main thread.
        JsonObjectRequest request = new JsonObjectRequest(url, searchListener, errorListener);
        requestQueue.add(request);

    }

    private Response.Listener<JSONObject> searchListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogUtil.d("response", response.toString());
            // The whole reply is mapped to SearchInfo; a null result leaves the screen as it was.
            SearchInfo searchInfo = ParseUtils.getObject(response.toString(), SearchInfo.class);
            if (searchInfo != null) {
                int code = searchInfo.getCode();
                // Only code 200 is acted on; any other code leaves the views unchanged and shows
                // no message.
                if (code == 200) {
                    ArrayList<SearchListInfo> searchListInfos = (ArrayList<SearchListInfo>) searchInfo.getData();
                    // Null or empty data shows the ll_search panel with a toast instead of the
                    // list.
                    if (searchListInfos != null && searchListInfos.size() > 0) {
                        ll_search.setVisibility(View.GONE);
                        lv_search.setVisibility(View.VISIBLE);
                        setSearchList(searchListInfos);
                    } else {
                        ll_search.setVisibility(View.VISIBLE);
                        lv_search.setVisibility(View.GONE);
                        ToastUtil.show(SearchActivity.this, "暂无搜索结果，请重新搜索", 200);
                    }
                }
            }

        }
    };
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtil.d("error", error.toString());
            // On a request error the ll_search panel is shown and the list hidden, without a
            // toast.
            ll_search.setVisibility(View.VISIBLE);
            lv_search.setVisibility(View.GONE);

        }
    };

}
