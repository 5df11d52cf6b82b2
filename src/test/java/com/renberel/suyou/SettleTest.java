package com.renberel.suyou;

import static com.renberel.suyou.CartTest.next;
import static com.renberel.suyou.CartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renberel.entity.ShopCartInfo;
import com.renberel.server.ShopStore;
import com.renberel.utils.SharePrefUtil;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Check out from the Cart tab: coupon or order rule, delivery address, and the delivery fee. */
public class SettleTest extends AppHarness {

	static ShopCartInfo apple(int n) {
		return new ShopCartInfo("101", "9.90", "7.90", "红富士苹果", "限时特价", "500g", "", n, 120, "0");
	}

	static ShopCartInfo banana(int n) {
		return new ShopCartInfo("104", "12.80", "12.80", "海南香蕉", "", "1把", "", n, 3, "0");
	}

	/** Fills the cart (as the product screens do) and opens the Cart tab. */
	static ActivityController<HomeActivity> cartTab(AppHarness t, ShopCartInfo... lines) {
		for (ShopCartInfo l : lines) {
			l.save();
		}
		t.server.store.settings.appVersion.put("version", "1");
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		tap(home.get(), R.id.rl_shopcart);
		return home;
	}

	/** Taps 去结算 on the cart and waits for the confirm-order screen. */
	static SettleActivity settle(Activity cart) throws Exception {
		tap(cart, R.id.ll_settle);
		waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
		return (SettleActivity) next(cart).get();
	}

	/** Picks the first delivery time, submits, waits for the success dialog and taps its button. */
	static Dialog submit(SettleActivity s) {
		((LinearLayout) view(s, R.id.ll_time)).getChildAt(0).performClick();
		tap(s, R.id.btn_submit);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_right) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertTrue(d.findViewById(R.id.btn_right).performClick());
		return d;
	}

	/** Opens a chooser from the confirm-order screen, waits for its list and taps the row showing name. */
	static Activity choose(SettleActivity s, int row, int list, int control, String name) throws Exception {
		tap(s, row);
		Activity a = next(s).get();
		waitFor(() -> ((ListView) view(a, list)).getChildCount() > 0);
		idle(50);
		ListView lv = view(a, list);
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (texts(lv.getChildAt(i)).contains(name)) {
				View v = lv.getChildAt(i);
				if (control == 0) {
					lv.performItemClick(v, i, 0);
				} else {
					v.findViewById(control).performClick();
				}
				waitFor(a::isFinishing);
				back(s, a);
				return a;
			}
		}
		throw new AssertionError(name + " not in " + screen(a));
	}

	/** Hands the result of the closed screen to the one that opened it for a result. */
	static void back(Activity opener, Activity closed) {
		shadowOf(opener).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
	}

	static ShopStore.Order last(AppHarness t) {
		return t.server.store.orders.get(t.server.store.orders.size() - 1);
	}

	@Test
	public void checkoutFromCartTab() throws Exception {
		login();
		ActivityController<HomeActivity> home = cartTab(this, apple(2), banana(3));
		SettleActivity s = settle(home.get());
		String shown = screen(s);
		assertTrue(shown, shown.contains("红富士苹果 500g | x2 | ￥7.90 | 海南香蕉 1把 | x3 | ￥12.80"));
		assertTrue(shown, shown.contains("张三  13800138000 | 阳光花园3楼2单元101室"));
		assertTrue(shown, shown.contains("商品金额 | ￥54.20 | 配送费 | ￥0.00")); // free delivery from 39
		tap(s, R.id.btn_submit);
		assertEquals("请选择送达时间", toast());
		int before = server.store.orders.size();
		Dialog d = submit(s);
		assertTrue(texts(d.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("货到付款", "￥54.20")));
		ShopStore.Order o = last(this);
		assertEquals(before + 1, server.store.orders.size());
		assertEquals("3|1|1|0|54.20|0.00|54.20", String.join("|", o.status, o.addressId, o.sendType, o.payType, o.amount, o.fee, o.actualAmount));
		assertEquals("101x2 104x3", o.items.get(0).productId + "x" + o.items.get(0).count + " " + o.items.get(1).productId + "x" + o.items.get(1).count);
		assertEquals(0, server.store.product("104").count);
		assertEquals(0, DataSupport.findAll(ShopCartInfo.class).size());
		assertTrue(s.isFinishing());
		assertNull(shadowOf(s).getNextStartedActivity()); // cash: no pay screen
		// back on the home screen: the orders tab shows the new order
		home.pause().stop().restart().start().resume();
		waitFor(() -> screen(home.get()).contains(o.orderCode));
		assertEquals("(0)", text(home.get(), R.id.tv_allnum));
	}

	@Test
	public void refusedByServer() throws Exception {
		login();
		ActivityController<HomeActivity> home = cartTab(this, new ShopCartInfo("105", "29.90", "19.90", "阳光玫瑰葡萄", "限购特价", "500g", "", 4, 50, "1"));
		// 限购 5: the user already bought 2
		tap(home.get(), R.id.ll_settle);
		waitFor(() -> "验证失败，请重新验证".equals(toast()));
		assertNull(shadowOf(home.get()).getNextStartedActivity());
		tap(home.get(), R.id.tv_edit);
		tap(home.get(), R.id.rl_clear_shop);
		apple(1).save();
		banana(2).save();
		tap(home.get(), R.id.ll_home);
		tap(home.get(), R.id.rl_shopcart);
		SettleActivity s = settle(home.get());
		// the stock runs low before the order is submitted: the server's message shows
		server.store.product("104").count = 1;
		int before = server.store.orders.size();
		((LinearLayout) view(s, R.id.ll_time)).getChildAt(0).performClick();
		tap(s, R.id.btn_submit);
		waitFor(() -> "海南香蕉库存不足".equals(toast()));
		assertEquals(before, server.store.orders.size());
		assertEquals(2, DataSupport.findAll(ShopCartInfo.class).size());
	}

	@Test
	public void couponAndRule() throws Exception {
		login();
		SettleActivity s = settle(cartTab(this, apple(10), banana(3)).get()); // 117.40
		tap(s, R.id.btn_alipay);
		Activity c = choose(s, R.id.rl_coupon, R.id.lv_coupon, R.id.ll_detail, "满80减10元券");
		assertTrue(screen(c).contains("满50减5 | ")); // the rules show beside the coupons
		assertEquals("满80减10元券", text(s, R.id.tv_coupon));
		assertEquals("实付:￥107.40", text(s, R.id.tv_actual));
		// coupons are for online pay only: cash drops it
		tap(s, R.id.btn_cash);
		assertEquals("未使用优惠", text(s, R.id.tv_coupon));
		assertEquals("实付:￥117.40", text(s, R.id.tv_actual));
		c = choose(s, R.id.rl_coupon, R.id.lv_order_coupon, R.id.rl_choose, "满100享9折");
		assertFalse(screen(c).contains("满80减10元券"));
		assertEquals("实付:￥105.66", text(s, R.id.tv_actual));
		submit(s);
		ShopStore.Order o = last(this);
		assertEquals("2|11.74|105.66|0", String.join("|", o.ruleId, o.discount, o.actualAmount, o.payType));
		assertNull(o.couponId);
	}

	@Test
	public void deliveryFee() throws Exception {
		login();
		SettleActivity s = settle(cartTab(this, apple(1)).get()); // 7.90, under the free-delivery 39
		assertEquals("￥5.00", text(s, R.id.tv_fee));
		assertEquals("实付:￥12.90", text(s, R.id.tv_actual));
		// cash, and no rule reached
		tap(s, R.id.rl_coupon);
		next(s);
		waitFor(() -> "优惠券仅在线支付可用".equals(toast()));
		// online: only the coupon without a minimum spend
		tap(s, R.id.btn_weixin);
		Activity c = choose(s, R.id.rl_coupon, R.id.lv_coupon, R.id.ll_detail, "无门槛3元券");
		assertFalse(screen(c).contains("新人5元券"));
		assertEquals("实付:￥9.90", text(s, R.id.tv_actual));
		// pickup: no fee, no address
		tap(s, R.id.btn_take);
		assertEquals("￥0.00", text(s, R.id.tv_fee));
		assertEquals(View.GONE, view(s, R.id.rl_address).getVisibility());
		assertEquals("实付:￥4.90", text(s, R.id.tv_actual));
		submit(s);
		ShopStore.Order o = last(this);
		assertEquals("0|0.00|3.00|4.90|13", String.join("|", o.sendType, o.fee, o.discount, o.actualAmount, o.couponId));
		assertEquals(o.orderId, server.store.coupon("13").usedOrderId);
	}

	@Test
	public void deliveryAddress() throws Exception {
		login();
		SettleActivity s = settle(cartTab(this, apple(2), banana(2)).get()); // 41.40: free at shop 1
		assertEquals("￥0.00", text(s, R.id.tv_fee));
		// the community row: searched as elsewhere; 翠苑二区 is served by shop 2
		tap(s, R.id.rl_community);
		ChooesAreaActivity area = (ChooesAreaActivity) next(s).get();
		AreaTest.search(area, "翠苑");
		waitFor(() -> AreaTest.rows(area).equals("翠苑一区 | 翠苑二区"));
		AreaTest.choose(area, 1, "翠苑二区");
		waitFor(area::isFinishing);
		back(s, area);
		assertEquals("翠苑二区", text(s, R.id.tv_community));
		waitFor(() -> "￥6.00".equals(text(s, R.id.tv_fee)));
		Activity a = choose(s, R.id.rl_address, R.id.slide_lv, 0, "李四");
		assertEquals(2, a.getIntent().getIntExtra("address", 0));
		assertEquals("李四  13700137000", text(s, R.id.tv_accepter));
		assertEquals("翠苑一区5楼502室", text(s, R.id.tv_address));
		assertEquals("翠苑一区", text(s, R.id.tv_community));
		// it is the default now
		assertEquals("1", server.store.addresses.get(1).isDefault);
		assertEquals("0", server.store.addresses.get(0).isDefault);
		assertEquals("2", SharePrefUtil.getString(a, "addressid", "", "userinfo"));
		// 翠苑一区 is served by shop 2: fee 6 under 49
		waitFor(() -> "￥6.00".equals(text(s, R.id.tv_fee)));
		assertEquals("实付:￥47.40", text(s, R.id.tv_actual));
		assertTrue(screen(s).contains("明天 10:00-11:00")); // and its delivery times
		submit(s);
		ShopStore.Order o = last(this);
		assertEquals("2|3|6.00|47.40", String.join("|", o.addressId, o.communityId, o.fee, o.actualAmount));
	}

	@Test
	public void noAddress() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.ev_phone, "13900139000");
		type(login, R.id.ev_psd, "654321");
		tap(login, R.id.btn_login);
		waitFor(login::isFinishing);
		SettleActivity s = settle(cartTab(this, apple(1)).get());
		((LinearLayout) view(s, R.id.ll_time)).getChildAt(0).performClick();
		tap(s, R.id.btn_submit);
		assertEquals("请选择收货地址", toast());
		tap(s, R.id.rl_address);
		next(s);
		waitFor(() -> "您还没有添加地址,请先添加地址".equals(toast()));
	}
}
