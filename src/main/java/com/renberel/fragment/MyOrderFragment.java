/*
 * Lists the user's orders of one type in a pull-to-refresh list and lets the user cancel an order
 * or confirm its receipt. getOrderList feeds orderListener, which either rebuilds the adapter from
 * a fresh load or appends a further page. changeOrderStatus feeds statusListener, which edits or
 * removes the touched row. The fields start, isLoadingMore, isConfirmingReceipt and statusPosition
 * carry state from a gesture to the reply that follows it.
 */
package com.renberel.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.renberel.adapter.OrderAdapter;
import com.renberel.base.BaseFragment;
import com.renberel.entity.OrderCodeInfo;
import com.renberel.entity.OrderInfo;
import com.renberel.entity.OrderListInfo;
import com.renberel.entity.PostInfo;
import com.renberel.suyou.R;
import com.renberel.utils.DialogUtils;
import com.renberel.utils.LogUtil;
import com.renberel.utils.ParseUtils;
import com.renberel.utils.SharePrefUtil;
import com.renberel.utils.ToastUtil;
import com.renberel.view.pulltofreshview.PullToRefreshBase;
import com.renberel.view.pulltofreshview.PullToRefreshBase.Mode;
import com.renberel.view.pulltofreshview.PullToRefreshBase.OnRefreshListener2;
import com.renberel.view.pulltofreshview.PullToRefreshListView;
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

@SuppressLint("ValidFragment")
public class MyOrderFragment extends BaseFragment {
	private ProgressBar pro_load;
	private PullToRefreshListView pull_lv_order;
	private String token;
	private OrderAdapter orderAdapter;
	private ArrayList<OrderListInfo> orderListInfos = new ArrayList<OrderListInfo>();
	private Dialog loadDialog,hintDilag;
	/**
	 * start counts rows loaded beyond the first page: a refresh asks for start+10 rows from offset
	 * 0, and a pull-up asks for pageSize rows from start+10. Example: with start 0, a pull-up asks
	 * from 10 for 10 and, if rows come back, start becomes 10, so the next refresh asks from 0 for
	 * 20.
	 */
	private int start = 0, pageSize = 10;
	/**
	 * isLoadingMore tells orderListener to append rather than replace; isConfirmingReceipt tells
	 * statusListener whether a reply is for confirming receipt or for cancelling.
	 */
	private boolean isLoadingMore = false, isConfirmingReceipt = false;
	private String type;
	/**
	 * statusPosition is the adapter index of the row whose status change is pending.
	 */
	private int scrollPosition,statusPosition;

	public MyOrderFragment() {
	}

	public MyOrderFragment(String type) {
		this.type = type;
		// 界面重建时系统用无参构造，类型从参数中取回
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		setArguments(bundle);
	}

	@Override
	public View getAndInitView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_order, null);
		initView(view);
		return view;
	}

	@Override
	public void loadData() {

	}

	@Override
	public void resetData() {

	}

	@Override
	public void onStart() {
		super.onStart();
		// Each time the fragment starts, it reloads every row loaded so far from offset 0.
		getOrderList(type, "0", (start + 10) + "");
	}

	public void setData() {
		getOrderList(type, "0", (start + 10) + "");
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The adapter must store the row position in the clicked view's tag as an Integer.
			final int position = (Integer) v.getTag();
			final String phone = orderAdapter.getItem(position).getShopPhone();
			// Only orders with status "3" can be cancelled here, by requesting status "12" with a
			// reason; any other status gets a dialog offering to call the shop's phone.
			if (orderAdapter.getItem(position).getStatus().equals("3")) {
				//取消订单
				statusPosition = position;
				// Cleared before the request so statusListener removes the row instead of marking
				// it done.
				isConfirmingReceipt = false;
				DialogUtils.setDiaLogShow(loadDialog);
				String orderId = orderAdapter.getItem(position)
						.getOrderId();
				changeOrderStatus(orderId, "12", "用户取消");
			} else{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("提示").setMessage("我们将会为您联系客服");
				builder.setPositiveButton("联系客服", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						//开启系统拨号器   
						Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phone)); 
						startActivity(intent); 
					}
				});
				
				builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				builder.show();
			}
		}
	};

	private OnClickListener rightClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			DialogUtils.setDiaLogShow(loadDialog);
			int position = (Integer) v.getTag();
			statusPosition = position;
			String orderId = orderAdapter.getItem(position)
					.getOrderId();
			//确认收货
			changeOrderStatus(orderId, "13", "");
			// Setting the flag after queuing still works because Volley delivers replies on the
			// main thread, after this click handler returns.
			isConfirmingReceipt = true;
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked list position is one ahead of the adapter index, so 1 is subtracted to
			// reach the order.
			String orderId = orderAdapter
					.getItem(position - 1).getOrderId();

			callbackActivityWhenFragmentItemClick(R.id.order_item, orderId);
		}
	};
	private OnRefreshListener2<ListView> onRefreshListener = new OnRefreshListener2<ListView>() {

		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Leaves isLoadingMore false, so the reply replaces the adapter with all rows shown so
			// far.
			getOrderList(type, "0", (start + 10) + "");

		}

		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Set before the request so orderListener appends the page; orderListener and
			// errorListener both reset it.
			isLoadingMore = true;
			getOrderList(type, (start + 10) + "", pageSize + "");
		}
	};
	private OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {
				scrollPosition = pull_lv_order.getRefreshableView().getFirstVisiblePosition();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	private Response.Listener<JSONObject> orderListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			// 界面已销毁（如转屏后重建）时不再处理本次结果
			if (getActivity() == null) {
				return;
			}
			LogUtil.d("response", response.toString());
			// The progress bar and refresh header are cleared on every reply, even one that fails
			// to parse.
			pro_load.setVisibility(View.GONE);
			pull_lv_order.onRefreshComplete();
			OrderCodeInfo orderCodeInfo = ParseUtils.getObject(
					response.toString(), OrderCodeInfo.class);
			if (orderCodeInfo != null && orderCodeInfo.getCode() == 200) {
				OrderInfo orderInfo = orderCodeInfo.getData();
				String total = orderInfo.getTotal();
				// A total that is missing or "0" means no orders: a refresh shows the list
				// returned, while a pull-up adds nothing and leaves start unchanged.
				if (total == null || total.equals("0")) {
					if (!isLoadingMore) {
						if (orderListInfos != null) {
							orderListInfos.clear();
						}
						orderListInfos = (ArrayList<OrderListInfo>) orderInfo
								.getOrders();
						initData(orderListInfos);
					}
				} else {
					if (isLoadingMore) {
						if (orderInfo.getOrders() != null
								&& orderInfo.getOrders().size() > 0) {
							orderAdapter.addDataToAdapter((ArrayList<OrderListInfo>) orderInfo
									.getOrders());
							orderListInfos = orderAdapter.getDataFromAdapter();
							// start advances by a fixed 10 whenever at least one row arrived, even
							// if the page held fewer.
							start = start + 10;
						}
					} else {
						if (orderListInfos != null) {
							orderListInfos.clear();
						}
						orderListInfos = (ArrayList<OrderListInfo>) orderInfo
								.getOrders();
						initData(orderListInfos);
					}
				}
			}
			// Reset on every reply, including non-200 ones, so the next pull-down replaces rather
			// than appends.
			isLoadingMore = false;
		}
	};
	private Response.Listener<JSONObject> statusListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			DialogUtils.setDialogDismiss(loadDialog);
			LogUtil.d("response", response.toString());
			PostInfo postInfo = ParseUtils.getObject(response.toString(),
					PostInfo.class);
			if (postInfo != null) {
				int code = postInfo.getCode();
				if (code == 200) {
					if (isConfirmingReceipt) {
						orderAdapter.getItem(statusPosition).setStatus("13");
						orderAdapter.getItem(statusPosition).setStatusName("已完成");
						orderAdapter.notifyDataSetChanged();
						isConfirmingReceipt = false;
					} else{
						orderAdapter.removeDataFromAdapter(statusPosition);
						orderAdapter.notifyDataSetChanged();
						// One row fewer is loaded, so the next pull-up offset drops by one, never
						// below 0; e.g. start 10 becomes 9 and the next pull-up asks from row 19.
						start = start - 1;
						if(start<0){
							start =0;
						}
					}
					ToastUtil.show(getActivity(), "成功", 200);
				} else{
					ToastUtil.show(getActivity(), postInfo.getMsg(), 200);
				}
			}
		}
	};
	/**
	 * List and status requests share this listener, so it resets the state of both: the page flag,
	 * the progress bar, the refresh header and the loading dialog.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			LogUtil.d("error", error.toString());
			isLoadingMore = false;
			pro_load.setVisibility(View.GONE);
			pull_lv_order.onRefreshComplete();
			DialogUtils.setDialogDismiss(loadDialog);
		}
	};

	private void initView(View view) {
		// Requires arguments holding "type", as set by the one-argument constructor.
		type = getArguments().getString("type");
		pull_lv_order = (PullToRefreshListView) view
				.findViewById(R.id.pull_lv_order);
		pull_lv_order.setMode(Mode.BOTH);
		pull_lv_order.setOnRefreshListener(onRefreshListener);
		pro_load = (ProgressBar) view.findViewById(R.id.pro_load);
		token = SharePrefUtil.getString(getActivity(), "token", "", "userinfo");
		pull_lv_order.setOnItemClickListener(onItemClickListener);
		loadDialog = DialogUtils.createLoadingDialog(getActivity(), "请稍候",true);
	}

	private void initData(ArrayList<OrderListInfo> orderListInfos) {
		// Each full load creates a new adapter, wired to the cancel-or-call and confirm-receipt
		// listeners, so the list redraws from its top.
		orderAdapter = new OrderAdapter(getActivity(), onClickListener,
				rightClickListener);
		pull_lv_order.setAdapter(orderAdapter);
		pull_lv_order.getRefreshableView().setOnScrollListener(scrollListener);
		orderAdapter.setDataToAdapter(orderListInfos);
		orderAdapter.notifyDataSetChanged();
	}

	private void getOrderList(final String orderstate, String start,
			String length) {
		// The token is read again on each list request, so every request uses the value stored at
		// that moment.
		token = SharePrefUtil.getString(getActivity(), "token", "", "userinfo");

		String url = "https://api.shop.example/freshmart/api/index.php?m=order&f=getOrderListForUser&status="
				+ orderstate + "&addressId=-1&start=" + start + "&lenth="
				+ length;
		LogUtil.d("url", url);
		RequestQueue requestQueue = getVolleyRequestQueue();
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				url, orderListener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", token);
				return map;
			}
		};
		requestQueue.add(jsonObjectRequest);
	}

	private void changeOrderStatus(String orderId, String orderstate,
								   String reason) {
		String url = "https://api.shop.example/freshmart/api/index.php?m=order&f=saveOrderStatus";
		LogUtil.d("url", url);
		RequestQueue requestQueue = getVolleyRequestQueue();
		// The fields are nested under "data", giving a body of
		// {"data":{"orderId","status","reason"}}.
		JSONObject postObject = new JSONObject();
		JSONObject dataObject = new JSONObject();
		try {
			dataObject.put("orderId", orderId);
			dataObject.put("status", orderstate);
			dataObject.put("reason", reason);
			postObject.put("data", dataObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.d("postObject", postObject.toString());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
				url, postObject, statusListener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", token);
				return map;
			}
		};
		requestQueue.add(jsonObjectRequest);
	}
}
