package com.renberel.suyou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.renberel.server.ShopStore;
import com.renberel.view.pulltofreshview.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.Supplier;


/** The order lists, their actions, an order's detail and its red packet. */
public class OrderTest extends AppHarness {
	ActivityController<HomeActivity> homeScreen;
	HomeActivity home;

	/** Drags a finger over v by dy pixels, in steps, as a user pulls or scrolls; then lets it settle. */
	static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = dy > 0 ? v.getHeight() / 4f : v.getHeight() * 3 / 4f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y + dy, 0));
		frames(v);
	}

	/** Lets the screen draw for a while, so that scroll animations (computeScroll) run as on a device. */
	static void frames(View v) {
		View root = v.getRootView();
		Canvas c = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++) {
			idle(20);
			root.draw(c);
		}
	}

	/** Logs in, opens the Orders tab and waits for the list of page 0 (in progress) or 1 (history). */
	PullToRefreshListView orders(int page) {
		if (home == null) {
			login();
			server.store.settings.appVersion.put("version", "1");
			homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
			home = homeScreen.get();
			tap(home, R.id.ll_order);
		}
		ViewPager vp = view(home, R.id.vp_orders);
		if (page == 1) {
			tap(home, R.id.tv_history);
		}
		Supplier<View> pageView = () -> vp.getAdapter() == null ? null : ((FragmentPagerAdapter) vp.getAdapter()).getItem(page).getView();
		waitFor(() -> pageView.get() != null && ((PullToRefreshListView) pageView.get().findViewById(R.id.pull_lv_order)).getRefreshableView().getCount() > 1);
		idle(300);
		return pageView.get().findViewById(R.id.pull_lv_order);
	}

	/** Scrolls the list to its end, then pulls up there. */
	static void pullUpAtEnd(PullToRefreshListView pull) {
		for (int i = 0; i < 40 && pull.getRefreshableView().canScrollVertically(1); i++) {
			drag(pull, -300);
		}
		drag(pull, -300);
	}

	/** Leaves Home and comes back to it; the list of 12 orders in progress is loaded again. */
	void comeBack(ListView lv) {
		ListAdapter before = lv.getAdapter();
		homeScreen.pause().stop().restart().start().resume();
		waitFor(() -> lv.getAdapter() != before || lv.getCount() != 13);
		idle(300);
		assertEquals(13, lv.getCount());
	}

	/** Scrolls order i (0 = first) of the list into sight and gives its row. */
	static View row(ListView lv, int i) {
		lv.setSelection(i + 1);
		idle(100);
		return lv.getChildAt(i + 1 - lv.getFirstVisiblePosition());
	}

	static String rowText(ListView lv, int i) {
		return String.join(" ", texts(row(lv, i)));
	}

	static View tapIn(View row, int id) {
		View v = row.findViewById(id);
		assertTrue(v.isShown());
		assertTrue(v.performClick());
		return v;
	}

	/** The dialog's button tapped; gives the screen the app then opened (null if none). */
	static Intent answer(android.app.Activity from, int button) {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.getButton(button).performClick();
		idle(100);
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void listsPullToRefreshAndLoadMore() throws Exception {
		PullToRefreshListView pull = orders(0);
		ListView lv = pull.getRefreshableView();
		assertEquals(11, lv.getCount()); // 10 of 12 orders in progress, under the pull header
		String first = rowText(lv, 0);
		for (String s : new String[] {"202506291012341001", "待确认", "上门配送", "阳光花园3楼2单元101室", "￥24.60", "货到付款", "取消订单"}) {
			assertTrue(first, first.contains(s));
		}
		String pickup = rowText(lv, 2);
		assertTrue(pickup, pickup.contains("店铺自提") && pickup.contains("阳光花园店") && !pickup.contains("阳光花园3楼"));
		assertTrue(rowText(lv, 3).contains("申请取消"));
		assertFalse(row(lv, 3).findViewById(R.id.tv_right).isShown());
		assertTrue(row(lv, 9).findViewById(R.id.tv_right).isShown()); // 1010 delivered: 确认收货

		// the shop accepts order 1001 meanwhile; the user pulls the list down
		server.store.order("1001").status = "4";
		for (int i = 0; i < 40 && lv.canScrollVertically(-1); i++) {
			drag(pull, 300); // back to the top first
		}
		drag(pull, 300);
		waitFor(() -> rowText(lv, 0).contains("已接单"));
		assertEquals(0, pull.getScrollY());
		assertEquals(11, lv.getCount());

		// scrolls to the end, then pulls up: the second page is added
		pullUpAtEnd(pull);
		waitFor(() -> lv.getCount() == 13);
		assertTrue(rowText(lv, 11).contains("202506180810001012"));
		// the 12th order's detail, and back: the list reloads all 12
		lv.performItemClick(row(lv, 11), 12, 12);
		assertTrue(follow(home) instanceof OrderDetailActivity);
		comeBack(lv);
		// nothing more at the end: a pull-up, and back again: each order once
		pullUpAtEnd(pull);
		waitFor(() -> pull.getScrollY() == 0);
		comeBack(lv);

		ListView history = orders(1).getRefreshableView();
		assertEquals(7, history.getCount());
		String done = rowText(history, 0);
		assertTrue(done, done.contains("已完成") && !done.contains("取消订单"));
		assertFalse(row(history, 0).findViewById(R.id.tv_cancel).isShown());
		assertTrue(rowText(history, 2).contains("已取消"));
	}

	@Test
	public void cancelAskAndConfirmInList() {
		ListView lv = orders(0).getRefreshableView();
		int stock = server.store.product("101").count;
		tapIn(row(lv, 0), R.id.tv_cancel); // 1001: 取消订单
		waitFor(() -> "成功".equals(toast()));
		assertEquals("12", server.store.order("1001").status);
		assertEquals(stock + 2, server.store.product("101").count);
		assertEquals(10, lv.getCount());
		tapIn(row(lv, 0), R.id.tv_cancel); // 1002
		waitFor(() -> "12".equals(server.store.order("1002").status));
		assertTrue(rowText(lv, 0).contains("1003"));

		// the shop accepted 1003 in the meantime: the server refuses and the row stays
		server.store.order("1003").status = "4";
		tapIn(row(lv, 0), R.id.tv_cancel);
		waitFor(() -> "当前订单状态不可操作".equals(toast()));
		assertTrue(rowText(lv, 0).contains("1003"));

		// 1004 (已接单): 申请取消 offers to call the shop
		View ask = tapIn(row(lv, 1), R.id.tv_cancel);
		assertEquals("申请取消", ((android.widget.TextView) ask).getText().toString());
		assertNull(answer(home, AlertDialog.BUTTON_NEGATIVE));
		tapIn(row(lv, 1), R.id.tv_cancel);
		Intent call = answer(home, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0571-88886666", call.getDataString());
		assertEquals("4", server.store.order("1004").status);

		// 1010 delivered: 确认收货
		View r = row(lv, 7);
		assertTrue(String.join(" ", texts(r)).contains("1010"));
		tapIn(r, R.id.tv_right);
		waitFor(() -> "13".equals(server.store.order("1010").status));
		assertTrue(rowText(lv, 7).contains("已完成"));
		assertFalse(row(lv, 7).findViewById(R.id.tv_right).isShown());
	}

	@Test
	public void cancelAfterRefusedConfirmThenLoadMore() {
		// ten older orders in progress besides the twelve, so that the second page is full
		Gson gson = new Gson();
		for (int i = 0; i < 10; i++) {
			ShopStore.Order o = gson.fromJson(gson.toJson(server.store.order("1004")), ShopStore.Order.class);
			o.orderId = String.valueOf(2001 + i);
			o.orderTime = "2025-01-01 08:00:0" + i;
			server.store.orders.add(o);
		}
		PullToRefreshListView pull = orders(0);
		ListView lv = pull.getRefreshableView();
		// 1010 was confirmed on another phone meanwhile: the server refuses the 确认收货
		server.store.order("1010").status = "13";
		tapIn(row(lv, 9), R.id.tv_right);
		waitFor(() -> "当前订单状态不可操作".equals(toast()));
		// cancelling 1001 then takes it off the list
		tapIn(row(lv, 0), R.id.tv_cancel);
		waitFor(() -> "12".equals(server.store.order("1001").status) && lv.getCount() == 10);
		assertFalse(rowText(lv, 0).contains("202506291012341001"));
		// a pull-up at the end still brings a page of ten
		pullUpAtEnd(pull);
		waitFor(() -> lv.getCount() == 20);
	}

	OrderDetailActivity detail(String orderId) {
		Bundle b = new Bundle();
		b.putString("orderid", orderId);
		OrderDetailActivity d = start(OrderDetailActivity.class, b);
		waitFor(() -> view(d, R.id.rl_data).isShown());
		return d;
	}

	@Test
	public void detailCallCancelAndConfirm() throws Exception {
		ListView lv = orders(0).getRefreshableView();
		View r = row(lv, 0);
		lv.performItemClick(r, 1, 1);
		OrderDetailActivity d = (OrderDetailActivity) follow(home);
		waitFor(() -> view(d, R.id.rl_data).isShown());
		String s = screen(d);
		for (String t : new String[] {"202506291012341001", "待确认", "上门配送", "阳光花园3楼2单元101室", "未使用优惠", "货到付款", "张三",
				"红富士苹果", "X2", "取消订单"}) {
			assertTrue(s, s.contains(t));
		}
		assertFalse(view(d, R.id.tv_right).isShown());

		tap(d, R.id.btn_phone_service);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("电话:0571-88886666"));
		Intent call = answer(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0571-88886666", call.getDataString());

		// a pull on the detail ends at once: the header goes away again
		View pull = view(d, R.id.pull_scroll);
		drag(pull, 300);
		assertEquals(0, pull.getScrollY());

		tap(d, R.id.tv_cancel);
		waitFor(() -> "已取消".equals(((android.widget.TextView) view(d, R.id.tv_order_status)).getText().toString()));
		assertEquals("12", server.store.order("1001").status);
		assertFalse(view(d, R.id.tv_cancel).isShown());

		OrderDetailActivity done = detail("1010");
		assertTrue(view(done, R.id.tv_right).isShown());
		tap(done, R.id.tv_right);
		waitFor(() -> view(done, R.id.tv_comment).isShown());
		assertEquals("13", server.store.order("1010").status);
		assertFalse(view(done, R.id.tv_right).isShown());

		String used = screen(detail("1016"));
		assertTrue(used, used.contains("新人5元券") && used.contains("支付宝支付") && used.contains("查看评价"));
	}

	@Test
	public void shareRedPacket() {
		login();
		OrderDetailActivity d = detail("1013");
		tap(d, R.id.iv_wx);
		waitFor(() -> "您还未安装微信客户端".equals(toast()));
		server.store.campaigns.get(0).active = false;
		tap(d, R.id.iv_wx);
		waitFor(() -> "暂无可分享的红包".equals(toast()));
	}
}
