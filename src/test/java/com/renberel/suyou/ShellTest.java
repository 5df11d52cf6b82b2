/*
 * Exercises start-up and the HomeActivity shell under Robolectric with the harness's server: the
 * guide and splash screens, login from stored account data, the tabs and cart badge, offline
 * behaviour, the double-back exit, the version dialog, the first-run overlays and unreachable
 * endpoints. Helpers read and write the userinfo preferences through SharePrefUtil, find tab
 * fragments by tag, find a showing dialog by one of its texts and switch the network state
 * reported to the app. The tests share nothing but what the harness resets, so each sets up its
 * own preferences, cart rows and server settings.
 */
package com.renberel.suyou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renberel.entity.ShopCartInfo;
import com.renberel.fragment.MyFragment;
import com.renberel.fragment.OrderFragment;
import com.renberel.fragment.ProductFragment;
import com.renberel.fragment.ShopCartFragment;
import com.renberel.utils.SharePrefUtil;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

/** Start-up and the shell: guide, splash with auto-login, tabs, offline retry, exit, version check, guide overlays, an unreachable server. */
public class ShellTest extends AppHarness {

	/**
	 * Opens a preferences file by name directly, for the lead_config and service files the app
	 * writes.
	 */
	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Missing keys read as an empty string, so a check against "" means nothing was stored, for
	 * example no token after a failed login.
	 */
	static String ui(String key) {
		return SharePrefUtil.getString(RuntimeEnvironment.getApplication(), key, "", "userinfo");
	}

	static void store(String key, String value) {
		SharePrefUtil.saveString(RuntimeEnvironment.getApplication(), key, value, "userinfo");
	}

	/**
	 * True only when HomeActivity holds a fragment tagged with the class's simple name and that
	 * fragment is currently visible.
	 */
	static boolean shows(Activity a, Class<?> fragment) {
		Fragment f = ((HomeActivity) a).getSupportFragmentManager().findFragmentByTag(fragment.getSimpleName());
		return f != null && f.isVisible();
	}

	/**
	 * Scans every dialog shown so far and returns the first still showing with a text equal to the
	 * given one; null means none, which the absence checks rely on.
	 */
	static Dialog dialogWith(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Replaces the active network the shadowed ConnectivityManager reports with a Wi-Fi network
	 * that is either connected or disconnected in both its state and its detailed state.
	 */
	static void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	@Test
	public void guideLeadsToSplashThatLogsInWithStoredAccount() throws Exception {
		store("userName", PHONE);
		store("password", PASSWORD);
		LeadActivity lead = start(LeadActivity.class, null);
		ViewPager pages = view(lead, R.id.viewpager);
		View next = view(lead, R.id.btn_next);
		// Three guide pages; the next button shows only on the last one, and idle lets the
		// page-change callbacks run before each check.
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals(View.INVISIBLE, next.getVisibility());
		pages.setCurrentItem(2);
		idle(300);
		assertEquals(View.VISIBLE, next.getVisibility());
		pages.setCurrentItem(1);
		idle(300);
		assertEquals(View.INVISIBLE, next.getVisibility());
		pages.setCurrentItem(2);
		idle(300);
		tap(lead, R.id.btn_next);
		// Finishing the guide stores isFirstRun false, which makes the second LeadActivity finish
		// at once and go to the splash.
		assertFalse(prefs("lead_config").getBoolean("isFirstRun", true));
		Activity logo = follow(lead);
		assertTrue(logo instanceof LogoActivity);
		waitFor(logo::isFinishing);
		// A token longer than five characters only shows that login stored one; userid 1 belongs
		// to the stored account.
		assertTrue(ui("token").length() > 5);
		assertEquals("1", ui("userid"));
		assertEquals("阳光花园", ui("community"));
		assertEquals("张三", ui("accptername"));
		assertTrue(follow(logo) instanceof HomeActivity);
		// the next start skips the guide
		LeadActivity again = start(LeadActivity.class, null);
		assertTrue(again.isFinishing());
		assertTrue(follow(again) instanceof LogoActivity);
	}

	@Test
	public void splashLogsInByOpenIdAndFallsBackOrKeepsAccountOffline() throws Exception {
		store("openid", "oWX_13800138000");
		LogoActivity logo = start(LogoActivity.class, null);
		waitFor(logo::isFinishing);
		assertTrue(ui("token").length() > 5);
		assertEquals("1", ui("userid"));
		assertEquals("oWX_13800138000", ui("openid"));
		// an openid no account has: the stored password is tried, it is wrong: a guest, without a toast
		store("openid", "oWX_nobody");
		store("userName", "13900139000");
		store("password", "wrong1");
		ShadowToast.reset();
		logo = start(LogoActivity.class, null);
		waitFor(logo::isFinishing);
		assertEquals("", ui("token"));
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(follow(logo) instanceof HomeActivity);
		// offline: a toast, then Home as a guest; the stored account is kept
		store("password", "654321");
		network(false);
		logo = start(LogoActivity.class, null);
		assertEquals("请检查您的网络设置", toast());
		waitFor(logo::isFinishing);
		assertEquals("", ui("token"));
		assertEquals("13900139000 654321 oWX_nobody", ui("userName") + " " + ui("password") + " " + ui("openid"));
		// back online, the next start logs it in
		network(true);
		logo = start(LogoActivity.class, null);
		waitFor(logo::isFinishing);
		// Once online, the stored second account logs in and gets userid 2.
		assertEquals("2", ui("userid"));
		assertTrue(ui("token").length() > 5);
	}

	@Test
	public void tabsAskForLoginAndKeepCartBadge() throws Exception {
		server.store.settings.appVersion.put("version", "1");
		new ShopCartInfo("104", "12.80", "12.80", "海南香蕉", "", "1把", "", 3, 3, "0").save();
		new ShopCartInfo("204", "3.00", "2.50", "土豆", "", "500g", "", 98, 200, "0").save();
		HomeActivity home = start(HomeActivity.class, null);
		TextView badge = view(home, R.id.tv_num);
		// The badge counts items, not lines: 3 bananas plus 98 potatoes give 101.
		assertEquals("101", badge.getText().toString());
		for (int tab : new int[]{R.id.ll_order, R.id.ll_my}) {
			tap(home, tab);
			assertEquals("请先登录", toast());
			assertTrue(follow(home) instanceof LoginActivity);
		}
		tap(home, R.id.ll_product);
		assertTrue(shows(home, ProductFragment.class));
		ViewGroup list = view(home, R.id.pinlv_rt);
		waitFor(() -> rowWith(list, "海南香蕉") != null);
		// one banana off a cart of 101: 100 is still shown as ".."
		assertTrue(rowWith(list, "海南香蕉").findViewById(R.id.iv_delete).performClick());
		assertEquals("..", badge.getText().toString());
		// The tap lowers the stored banana count from 3 to 2, so the cart holds 100 items.
		assertEquals(2, DataSupport.where("productid = ? ", "104").find(ShopCartInfo.class).get(0).getCount());
		tap(home, R.id.rl_shopcart);
		assertTrue(shows(home, ShopCartFragment.class));
		// Logging in only now shows that the order and my tabs, refused above, open once a token
		// exists.
		login();
		tap(home, R.id.ll_order);
		assertTrue(shows(home, OrderFragment.class));
		tap(home, R.id.ll_my);
		assertTrue(shows(home, MyFragment.class));
		assertTrue(screen(home).contains("138****8000"));
	}

	/**
	 * Returns the first laid-out child whose texts include the given one, or null.
	 */
	static View rowWith(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void offlineStartRetriesWhenBackOnline() throws Exception {
		network(false);
		HomeActivity home = start(HomeActivity.class, null);
		assertEquals("检查您的网络设置", toast());
		View retry = view(home, R.id.btn_refrush);
		assertEquals(View.VISIBLE, retry.getVisibility());
		tap(home, R.id.ll_product);
		// While offline the product tab is refused with the same toast, and the retry button
		// stays.
		assertEquals("检查您的网络设置", toast());
		assertFalse(shows(home, ProductFragment.class));
		tap(home, R.id.btn_refrush);
		assertEquals("请检查您的网络设置", toast());
		network(true);
		tap(home, R.id.btn_refrush);
		// Once the network is back, retry hides its button and loads the home content.
		assertEquals(View.GONE, retry.getVisibility());
		waitFor(() -> screen(home).contains("热销商品") && screen(home).contains("鲜活基围虾"));
	}

	@Test
	public void doubleBackExits() {
		HomeActivity home = start(HomeActivity.class, null);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed and only warns; the second finishes the activity.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出", toast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
	}

	@Test
	public void newerVersionOffersUpdate() throws Exception {
		HomeActivity home = start(HomeActivity.class, null);
		waitFor(() -> dialogWith("您有新的更新，请尽快更新") != null);
		Dialog update = dialogWith("您有新的更新，请尽快更新");
		assertTrue(texts(update.getWindow().getDecorView()).contains("提示"));
		update.findViewById(R.id.btn_cancel).performClick();
		assertFalse(update.isShowing());
		// Cancel closes the dialog and starts nothing; the confirm button on the next start opens
		// the download address with ACTION_VIEW.
		assertNull(shadowOf(home).getNextStartedActivity());
		HomeActivity second = start(HomeActivity.class, null);
		waitFor(() -> dialogWith("您有新的更新，请尽快更新") != null);
		update = dialogWith("您有新的更新，请尽快更新");
		update.findViewById(R.id.btn_right).performClick();
		assertFalse(update.isShowing());
		Intent download = shadowOf(second).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(server.store.settings.appVersion.get("downloadUrl"), download.getDataString());
		// the same version as the app's: no dialog
		server.store.settings.appVersion.put("version", "1");
		HomeActivity third = start(HomeActivity.class, null);
		waitFor(() -> screen(third).contains("鲜活基围虾"));
		// The extra wait gives the version answer time to arrive before checking that no dialog
		// opened.
		idle(500);
		assertNull(dialogWith("您有新的更新，请尽快更新"));
	}

	@Test
	public void guideOverlaysShowTheirImagesOnce() throws Exception {
		// The matching version keeps the update dialog from covering the guide overlay.
		server.store.settings.appVersion.put("version", "1");
		login();
		HomeActivity home = start(HomeActivity.class, null);
		ImageView guide = view(home, R.id.iv_instruction);
		assertEquals(View.VISIBLE, guide.getVisibility());
		waitFor(() -> guide.getDrawable() != null);
		// Each row pairs the control that brings up an overlay with its tap count; for example,
		// the product row taps the tab and then the overlay twice. Every tap but the last must
		// change the image, and the last must hide the overlay.
		for (int[] steps : new int[][]{{R.id.iv_instruction, 2}, {R.id.ll_product, 3}, {R.id.ll_my, 2}}) {
			for (int i = 0; i < steps[1]; i++) {
				Drawable before = guide.getDrawable();
				tap(home, i == 0 ? steps[0] : R.id.iv_instruction);
				if (i < steps[1] - 1) {
					assertEquals(View.VISIBLE, guide.getVisibility());
					waitFor(() -> guide.getDrawable() != null && guide.getDrawable() != before);
				}
			}
			assertEquals(View.GONE, guide.getVisibility());
		}
		SharedPreferences lead = prefs("lead_config");
		// Keys are spelled as the app stores them; all three must read false after the overlays.
		assertFalse(lead.getBoolean("isHomeFisrt", true) || lead.getBoolean("isProductFisrt", true) || lead.getBoolean("isMyFirst", true));
		HomeActivity again = start(HomeActivity.class, null);
		assertEquals(View.GONE, again.findViewById(R.id.iv_instruction).getVisibility());
	}

	@Test
	public void unreachableServerLeavesNoScreenStuck() throws Exception {
		// the categories cannot be reached (a closed port) while the ads and hot products arrive
		ProxySelector proxies = ProxySelector.getDefault();
		// Binding port 0 picks a free port, and closing it leaves a port that refuses connections.
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		// Sends only category-list requests to the closed port and leaves every other request to
		// the previous selector, which finally restores.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return uri.toString().contains("getProductCategoryList") ? List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed))) : proxies.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			HomeActivity home = start(HomeActivity.class, null);
			waitFor(() -> screen(home).contains("鲜活基围虾"));
			// now nothing: the proxy points at a closed port while the phone still reports a network
			server.stop();
			// the splash with a WeChat account: a toast, then Home as a guest
			store("openid", "oWX_13800138000");
			LogoActivity logo = start(LogoActivity.class, null);
			waitFor(logo::isFinishing);
			// The splash's openid login reaches no server, so it toasts and still moves on to
			// Home.
			assertEquals("网络错误，请重新登录", toast());
			assertTrue(follow(logo) instanceof HomeActivity);
			// 获取验证码 and a community search fail: neither 验证中 nor 请稍候 opens, and no 正在努力加载 stays
			ChangePsdOneActivity psd = start(ChangePsdOneActivity.class, null);
			type(psd, R.id.ev_phone, PHONE);
			type(psd, R.id.ev_imgverify, "abcd");
			tap(psd, R.id.btn_code);
			AreaTest.search(start(ChooesAreaActivity.class, null), "翠苑");
			// Waits 1.5 seconds of wall time for the failed requests to finish before checking
			// that no progress dialog is still open.
			long end = System.currentTimeMillis() + 1500;
			waitFor(() -> System.currentTimeMillis() > end);
			for (String dialog : new String[] {"正在努力加载", "验证中", "请稍候"}) {
				assertNull(dialog, dialogWith(dialog));
			}
		} finally {
			ProxySelector.setDefault(proxies);
		}
	}

	@Test
	public void myPageFindsStoredServicePhoneWhenServerIsDown() throws Exception {
		server.store.settings.appVersion.put("version", "1");
		login();
		HomeActivity home = start(HomeActivity.class, null);
		tap(home, R.id.ll_my);
		// Opening the my tab stores the service phone in the service preferences, so after the
		// server stops, a new Home can still show it in the service dialog.
		waitFor(() -> !prefs("service").getString("servicephone", "").isEmpty());
		server.stop();
		HomeActivity next = start(HomeActivity.class, null);
		tap(next, R.id.ll_my);
		idle(300);
		tap(next, R.id.rl_service);
		assertNotNull(dialogWith("联系客服:  400-800-1234"));
	}
}
