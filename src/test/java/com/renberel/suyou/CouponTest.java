package com.renberel.suyou;

import static org.junit.Assert.*;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListView;

import com.renberel.view.pulltofreshview.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The coupons in three pages, a coupon's detail and the order that used it. */
public class CouponTest extends AppHarness {

	/** The coupon list of page i (0 unused, 1 expired, 2 used) once it shows n coupons. */
	static ListView page(CouponActivity c, int i, int n) {
		FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) view(c, R.id.vp_coupon)).getAdapter();
		waitFor(() -> pages.getItem(i).getView() != null && list(pages, i).getCount() == n + 1);
		return list(pages, i);
	}

	static ListView list(FragmentPagerAdapter pages, int i) {
		return ((PullToRefreshListView) pages.getItem(i).getView().findViewById(R.id.pull_lv_coupon)).getRefreshableView();
	}

	/** Taps coupon k of the list and gives the detail screen, once loaded. */
	static CouponDetailActivity open(CouponActivity c, ListView lv, int k) throws Exception {
		assertTrue(OrderTest.row(lv, k).findViewById(R.id.ll_detail).performClick());
		CouponDetailActivity d = (CouponDetailActivity) follow(c);
		waitFor(() -> view(d, R.id.ll_detail).isShown());
		return d;
	}

	@Test
	public void pagesDetailAndUsingOrder() throws Exception {
		HomeActivity home = MyTest.myTab(this);
		waitFor(() -> MyTest.text(home, R.id.tv_coupon_num).equals("3"));
		tap(home, R.id.rl_coupon);
		CouponActivity c = (CouponActivity) follow(home);
		assertEquals("未使用(3)", ((Button) view(c, R.id.btn_will)).getText().toString());
		ListView unused = page(c, 0, 3);
		String s = OrderTest.rowText(unused, 0) + " / " + OrderTest.rowText(unused, 2);
		for (String t : new String[] {"5", "满30元可用", "新人5元券", "2024-01-01—2099-12-31", "仅在线支付使用", "无门槛3元券"}) {
			assertTrue(s, s.contains(t));
		}
		// the coupon pages have no pull to refresh
		OrderTest.drag((android.view.View) unused.getParent(), 300);
		assertNull(toast());
		tap(c, R.id.btn_outtime);
		assertTrue(OrderTest.rowText(page(c, 1, 1), 0).contains("周年庆10元券 2024-01-01—2024-12-31"));
		tap(c, R.id.btn_used);
		ListView used = page(c, 2, 1);

		CouponDetailActivity d = open(c, used, 0);
		assertEquals("新人5元券 | 5 | 2024-01-01—2099-12-31", MyTest.join(d, R.id.tv_name, R.id.tv_cash, R.id.tv_time));
		assertTrue(view(d, R.id.ll_user).isShown());
		assertEquals(server.store.order("1016").orderCode, MyTest.join(d, R.id.tv_ordercode));
		tap(d, R.id.ll_user);
		OrderDetailActivity o = (OrderDetailActivity) follow(d);
		waitFor(() -> view(o, R.id.rl_data).isShown());
		assertEquals(server.store.order("1016").orderCode, MyTest.join(o, R.id.tv_item_ordernum));

		// an unused coupon has no order
		CouponDetailActivity free = open(c, unused, 1);
		assertEquals("满80减10元券 | 10", MyTest.join(free, R.id.tv_name, R.id.tv_cash));
		assertFalse(view(free, R.id.ll_user).isShown());

		// the screen is turned while the pages load (the shop answers only after the turn): the answers for the pages
		// made before the turn find no screen, and the pages made anew list the coupons again
		ActivityController<CouponActivity> turned;
		synchronized (server.store) {
			turned = Robolectric.buildActivity(CouponActivity.class, c.getIntent()).setup();
			turned.recreate();
		}
		ViewPager pager = view(turned.get(), R.id.vp_coupon);
		waitFor(() -> pager.getChildCount() > 0 && ((PullToRefreshListView) pager.findViewById(R.id.pull_lv_coupon)).getRefreshableView().getCount() == 4);
	}
}
