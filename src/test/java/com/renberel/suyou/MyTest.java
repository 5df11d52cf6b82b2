package com.renberel.suyou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.renberel.server.ShopStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The My page, calling customer service, feedback. */
public class MyTest extends AppHarness {

	/** Logs in and opens the My tab, as the user does (used by the address and coupon tests too). */
	static HomeActivity myTab(AppHarness h) {
		h.login();
		h.server.store.settings.appVersion.put("version", "1");
		HomeActivity home = start(HomeActivity.class, null);
		tap(home, R.id.ll_my);
		return home;
	}

	/** A text of the My tab (other tabs use the same ids). */
	static String text(HomeActivity home, int id) {
		return ((TextView) home.getSupportFragmentManager().findFragmentByTag("MyFragment").getView().findViewById(id)).getText().toString();
	}

	/** The texts of the given views of a screen, joined by " | ". */
	static String join(android.app.Activity a, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids) {
			b.append(b.length() > 0 ? " | " : "").append(((TextView) a.findViewById(id)).getText());
		}
		return b.toString();
	}

	@Test
	public void myPageAndCustomerService() {
		HomeActivity home = myTab(this);
		assertEquals("138****8000", text(home, R.id.tv_name));
		// tapped before the phone number came: the app asks to wait
		tap(home, R.id.rl_service);
		assertEquals("请稍候正在获取客服电话", toast());
		waitFor(() -> text(home, R.id.tv_coupon_num).equals("3"));
		waitFor(() -> !home.getSharedPreferences("service", Context.MODE_PRIVATE).getString("servicephone", "").isEmpty());
		tap(home, R.id.rl_service);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("联系客服:  400-800-1234", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-800-1234", call.getDataString());

		// a coupon used meanwhile: showing the tab again counts anew
		server.store.coupon("13").usedOrderId = "1001";
		tap(home, R.id.ll_home);
		tap(home, R.id.ll_my);
		waitFor(() -> text(home, R.id.tv_coupon_num).equals("2"));
	}

	@Test
	public void feedback() throws Exception {
		HomeActivity home = myTab(this);
		tap(home, R.id.rl_feedback);
		FeedBackActivity f = (FeedBackActivity) follow(home);
		tap(f, R.id.btn_send);
		assertEquals("请输入1-300字", toast());
		assertTrue(server.store.advices.isEmpty());
		// more than 300 characters are cut to 300
		EditText ev = view(f, R.id.ev_feedback);
		ev.setText("希望多一些有机蔬菜".repeat(40));
		assertEquals(300, ev.length());
		tap(f, R.id.btn_send);
		waitFor(f::isFinishing);
		assertEquals("您已提交成功", toast());
		ShopStore.Advice a = server.store.advices.get(0);
		assertEquals(PHONE, a.contact);
		assertEquals(ev.getText().toString(), a.content);
	}
}
