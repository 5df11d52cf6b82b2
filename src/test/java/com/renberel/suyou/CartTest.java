package com.renberel.suyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renberel.entity.ShopCartInfo;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The Cart tab, and the cart screen opened from a product's detail. */
public class CartTest extends AppHarness {

	/** Fills the cart as the home/products/detail screens do (their ShopCartInfo fields; the max is the stock). */
	static void fill() {
		new ShopCartInfo("101", "9.90", "7.90", "红富士苹果", "限时特价", "500g", "", 2, 120, "0").save();
		new ShopCartInfo("104", "12.80", "12.80", "海南香蕉", "", "1把", "", 3, 3, "0").save();
	}

	/** Taps a control of the cart's row i (the list as laid out now). */
	static void tapRow(Activity a, int i, int id) {
		idle(50);
		ListView lv = view(a, R.id.lv_shopcart);
		assertTrue(lv.getChildAt(i).findViewById(id).performClick());
		idle(50);
	}

	static String text(Activity a, int id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	static int count(String productId) {
		return DataSupport.where("productid = ?", productId).find(ShopCartInfo.class).get(0).getCount();
	}

	/** The screen the given one opened, with its controller (to bring the given one back later). */
	static ActivityController<? extends Activity> next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	@Test
	public void cartTab() {
		server.store.settings.appVersion.put("version", "1");
		fill();
		HomeActivity home = start(HomeActivity.class, null);
		tap(home, R.id.rl_shopcart);
		idle(50);
		assertEquals("(5)", text(home, R.id.tv_allnum));
		assertEquals("￥54.2", text(home, R.id.tv_allprice));
		assertEquals("5", text(home, R.id.tv_num));
		tapRow(home, 0, R.id.tv_plus);
		assertEquals(3, count("101"));
		assertEquals("￥62.1", text(home, R.id.tv_allprice));
		tapRow(home, 1, R.id.tv_plus); // 香蕉 at its stock of 3: nothing changes
		assertEquals(3, count("104"));
		assertEquals("(6)", text(home, R.id.tv_allnum));
		tapRow(home, 1, R.id.tv_minus);
		assertEquals(2, count("104"));
		assertEquals("￥49.3", text(home, R.id.tv_allprice));
		tapRow(home, 0, R.id.tv_minus);
		tapRow(home, 0, R.id.tv_minus);
		tapRow(home, 0, R.id.tv_minus);
		assertEquals("请点击编辑删除", toast());
		assertEquals(1, count("101"));
		assertEquals("3", text(home, R.id.tv_num));
		// not logged in
		tap(home, R.id.ll_settle);
		assertEquals("请先登录", toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// edit mode: delete a line
		tap(home, R.id.tv_edit);
		assertEquals("完成", text(home, R.id.tv_edit));
		assertEquals(View.VISIBLE, view(home, R.id.rl_clear).getVisibility());
		tapRow(home, 1, R.id.tv_delete);
		assertEquals(1, DataSupport.findAll(ShopCartInfo.class).size());
		assertEquals("(1)", text(home, R.id.tv_allnum));
		assertEquals("￥7.9", text(home, R.id.tv_allprice));
		// clear all
		tap(home, R.id.rl_clear_shop);
		assertEquals(0, DataSupport.findAll(ShopCartInfo.class).size());
		assertEquals("(0)", text(home, R.id.tv_allnum));
		assertEquals("编辑", text(home, R.id.tv_edit));
		assertEquals(View.INVISIBLE, view(home, R.id.tv_num).getVisibility());
		tap(home, R.id.tv_edit);
		assertEquals("您还未选择商品", toast());
		tap(home, R.id.ll_settle);
		assertEquals("您还没有选择商品，请先选择商品", toast());
	}

	@Test
	public void cartScreenFromDetail() throws Exception {
		fill();
		server.store.settings.appVersion.put("version", "1");
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		Bundle b = new Bundle();
		b.putString("productid", "101");
		ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtras(b)).setup();
		tap(detail.get(), R.id.rl_shopcart);
		ActivityController<? extends Activity> cartCtl = next(detail.get());
		Activity cart = cartCtl.get();
		assertEquals("￥54.2", text(cart, R.id.tv_all_price));
		tapRow(cart, 1, R.id.tv_minus);
		assertEquals("(4)", text(cart, R.id.tv_allnum));
		tap(cart, R.id.tv_edit);
		tapRow(cart, 0, R.id.tv_delete);
		tap(cart, R.id.tv_edit);
		assertEquals("(2)", text(cart, R.id.tv_allnum));
		assertEquals("￥25.6", text(cart, R.id.tv_all_price));
		// not logged in: the login screen opens, without a toast
		tap(cart, R.id.ll_settle);
		assertEquals(LoginActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
		assertNull(toast());
		login();
		// the check goes over https through the server's tunnel; refused when the stock ran low meanwhile
		server.store.product("104").count = 1;
		tap(cart, R.id.ll_settle);
		waitFor(() -> "验证失败，请重新验证".equals(toast()));
		assertNull(shadowOf(cart).getNextStartedActivity());
		server.store.product("104").count = 3;
		tap(cart, R.id.ll_settle);
		waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
		SettleActivity settle = (SettleActivity) next(cart).get();
		assertTrue(screen(settle).contains("商品清单 | 海南香蕉 1把 | x2 | ￥12.80 | 商品金额"));
		int before = server.store.orders.size();
		SettleTest.submit(settle);
		assertEquals(before + 1, server.store.orders.size());
		// back on the cart screen after the order: it closes, and the product's page with it
		cartCtl.pause().stop().restart().start().resume();
		assertTrue(cart.isFinishing());
		assertTrue(detail.get().isFinishing());
		// back on Home: no badge on the empty cart
		home.pause().stop().restart().start().resume();
		assertEquals(View.INVISIBLE, view(home.get(), R.id.tv_num).getVisibility());
	}
}
