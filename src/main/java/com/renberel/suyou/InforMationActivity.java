/*
 * Shows the system message list. onCreate builds the views and at once requests the list with a
 * GET whose header carries the stored login token. A response with code 200 and a non-empty data
 * list fills the ListView through a new IssueAdapter. Tapping an item's detail view flips that
 * item's isChoose flag and redraws the list. Failed requests are only logged, which leaves the
 * list empty.
 */
package com.renberel.suyou;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.renberel.adapter.IssueAdapter;
import com.renberel.base.BaseActivity;
import com.renberel.entity.IssueInfo;
import com.renberel.entity.IssueListInfo;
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

/**
 *@Title : 系统消息界面
 *
 */
public class InforMationActivity extends BaseActivity {

	private ListView lv_information;
	private IssueAdapter issueAdapter;
	private ImageView iv_back;
	/**
	 * Set in initView from the "userinfo" preferences and read by getHeaders when the request is
	 * sent.
	 */
	private String token ;// 用户登录保存

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infor_mation);
		initView();
		// Runs after initView because the request header reads token, which initView sets.
		getMessageList();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		lv_information = (ListView) findViewById(R.id.lv_information);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(viewOnClickListener);
		token = SharePrefUtil.getString(this, "token", "", "userinfo");
	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_back : 
					InforMationActivity.this.finish();
					break;
			}
		}

	};

	/**
	 * 设置列表
	 * @param list 实体类
	 */
	private void setMessageList(ArrayList<IssueListInfo> list) {
		// Each call replaces any earlier adapter with a new one. The detail click listener is
		// handed to it so the item views can call back here.
		issueAdapter = new IssueAdapter(InforMationActivity.this, onClickListener);
		lv_information.setAdapter(issueAdapter);
		issueAdapter.setDataToAdapter(list);
		issueAdapter.notifyDataSetChanged();
	}

	/**
	 * 点击详情事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Relies on the adapter storing the row position as an Integer tag on the clicked
			// view; any other tag type fails this cast.
			int position = (Integer) v.getTag();
			// This listener is passed only to the adapter, so by the time it fires, issueAdapter
			// is already set.
			boolean isChoose = issueAdapter.getItem(position).isChoose();
			if(isChoose){
				issueAdapter.getItem(position).setIsChoose(false);
			}else {
				issueAdapter.getItem(position).setIsChoose(true);
			}
			// Redraws so each row reflects its flipped flag, for example expanding or collapsing
			// that row's detail.
			issueAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * 获取系统消息
	 */
	private void getMessageList() {
		String url = "https://api.shop.example/freshmart/api/index.php?m=message&f=getMessageList";
		LogUtil.d("url", url);
		RequestQueue requestQueue = getVolleyRequestQueue();
		// The three-argument constructor sends a GET with no body.
		JsonObjectRequest request = new JsonObjectRequest(url, messageListener, errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("token", token);
				return headers;
			}

		};
		requestQueue.add(request);
	}

	private Response.Listener<JSONObject> messageListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			LogUtil.d("response", response.toString());
			IssueInfo issueInfo = ParseUtils.getObject(response.toString(), IssueInfo.class);
			if (issueInfo != null) {
				int code = issueInfo.getCode();
				if (code == 200) {
					// The cast assumes getData returns an ArrayList of IssueListInfo.
					ArrayList<IssueListInfo> issueListInfos = (ArrayList<IssueListInfo>) issueInfo.getData();
					// A null or empty list leaves the ListView without an adapter, and nothing
					// tells the user.
					if (issueListInfos != null && issueListInfos.size() > 0) {
						setMessageList(issueListInfos);
					}
				}
			}
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Only logs, with no retry and no message on screen.
			LogUtil.d("error", error.toString());
		}
	};



}
