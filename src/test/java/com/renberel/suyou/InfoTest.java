package com.renberel.suyou;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

/** System messages and the FAQ, opened from the My tab. */
public class InfoTest extends AppHarness {

	private static String rows(ListView list) {
		return String.join(" | ", texts(list));
	}

	/** The list of the screen the My tab's entry opens, once it is filled. */
	private ListView open(HomeActivity home, int entry, int listId) throws Exception {
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("MyFragment").getView().findViewById(entry).performClick());
		Activity a = follow(home);
		ListView list = view(a, listId);
		waitFor(() -> list.getChildCount() > 0);
		return list;
	}

	@Test
	public void messagesAndFaqFromMyTab() throws Exception {
		login();
		server.store.settings.appVersion.put("version", "1");
		HomeActivity home = start(HomeActivity.class, null);
		tap(home, R.id.ll_my);
		ListView messages = open(home, R.id.rl_information, R.id.lv_information);
		// the user's own message is listed with those for everyone, newest first; bodies are folded
		assertEquals("端午节配送通知 | 您的优惠券即将到账 | 新店开业", rows(messages));
		messages.getChildAt(1).findViewById(R.id.rl_titile).performClick();
		idle(50);
		assertEquals("端午节配送通知 | 您的优惠券即将到账 | 新人5元券已放入您的账户，下单时可用。 | 新店开业", rows(messages));
		messages.getChildAt(1).findViewById(R.id.rl_titile).performClick();
		idle(50);
		assertEquals(View.GONE, messages.getChildAt(1).findViewById(R.id.rl_content).getVisibility());
		ListView faq = open(home, R.id.rl_issue, R.id.lv_issue);
		assertEquals("配送范围和时间 | 配送费怎么算 | 如何取消订单 | 优惠券怎么用", rows(faq));
		faq.getChildAt(1).findViewById(R.id.rl_titile).performClick();
		idle(50);
		assertTrue(rows(faq), rows(faq).contains("配送费怎么算 | 单笔订单满39元免配送费（翠苑店满49元），店铺自提不收配送费。 | 如何取消订单"));
	}

	@Test
	public void messagesWithoutAccount() {
		ListView messages = view(start(InforMationActivity.class, null), R.id.lv_information);
		waitFor(() -> messages.getChildCount() > 0);
		assertEquals("端午节配送通知 | 新店开业", rows(messages));
	}
}
