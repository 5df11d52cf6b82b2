/*
 * Tests the pay screen that opens after an order placed with an online payment. The user logs in,
 * settles 2 apples and 3 bananas, and chooses WeChat on the settle screen. The test checks the
 * submit dialog and the stored pay type, then taps each pay method on PayActivity and submits.
 */
package com.renberel.suyou;

import static com.renberel.suyou.SettleTest.apple;
import static com.renberel.suyou.SettleTest.banana;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;

import org.junit.Test;

/** The pay screen, reached after an order with online pay. */
public class PayTest extends AppHarness {

	/**
	 * The selected pay button is drawn in the theme colour.
	 */
	static int color(Activity a, int id) {
		return ((Button) view(a, id)).getCurrentTextColor();
	}

	@Test
	public void payScreen() throws Exception {
		login();
		SettleActivity s = SettleTest.settle(SettleTest.cartTab(this, apple(2), banana(3)).get());
		tap(s, R.id.btn_weixin);
		Dialog d = SettleTest.submit(s);
		assertTrue(texts(d.getWindow().getDecorView()).contains("微信支付"));
		// The WeChat choice is stored on the last order as pay type "2".
		assertEquals("2", SettleTest.last(this).payType);
		Activity pay = CartTest.next(s).get();
		assertTrue(pay instanceof PayActivity);
		int on = pay.getResources().getColor(R.color.color_theme);
		assertEquals(on, color(pay, R.id.btn_alipay));
		// Alipay is selected by default, so the first submit toasts its name.
		tap(pay, R.id.btn_submit);
		assertEquals("支付宝支付", toast());
		tap(pay, R.id.btn_weixin);
		assertEquals(on, color(pay, R.id.btn_weixin));
		assertTrue(on != color(pay, R.id.btn_alipay));
		tap(pay, R.id.btn_submit);
		assertEquals("微信支付", toast());
		tap(pay, R.id.btn_cash);
		tap(pay, R.id.btn_submit);
		assertEquals("货到付款", toast());
	}
}
