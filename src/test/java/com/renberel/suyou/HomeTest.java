/*
 * Robolectric tests of the home screen against a fake shop server whose data (server.store) each
 * test may change before the screen starts. home() starts HomeActivity and waits until the
 * category and hot-product grids are filled. Each test then taps views and reads the intent that
 * was launched. The cart that LitePal stores stays in place across activity starts, so a second
 * home() in the same test sees counts added by the first.
 */
package com.renberel.suyou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renberel.entity.ShopCartInfo;
import com.renberel.server.ShopStore;
import com.renberel.view.shuffing.ViewFlow;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home page. */
public class HomeTest extends AppHarness {

	/**
	 * Blocks until both grids are full (6 hot products, 8 categories), so callers see a loaded
	 * page. It can be called again in the same test to start a fresh activity after the store data
	 * has changed.
	 */
	private HomeActivity home() {
		server.store.settings.appVersion.put("version", "1");
		HomeActivity home = start(HomeActivity.class, null);
		GridView hot = view(home, R.id.ngv_ad2);
		waitFor(() -> hot.getChildCount() == 6 && ((GridView) view(home, R.id.ngv_kind)).getChildCount() == 8);
		return home;
	}

	/**
	 * Each call consumes one recorded intent, so checks must read them in the same order as the
	 * taps that caused them.
	 */
	private static Intent next(HomeActivity home) {
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void bannersCategoriesThemesAndHotProducts() {
		// a ninth category: the grid keeps eight
		ShopStore.Category c = new ShopStore.Category();
		// Sort 9 comes after the eight categories the grid shows, and the test expects this one to
		// be the one left out.
		c.categoryId = "9";
		c.categoryName = "粮油调味";
		c.sort = 9;
		server.store.categories.add(c);
		HomeActivity home = home();
		// the loading dialog came and went
		Dialog loading = ShadowDialog.getShownDialogs().get(0);
		// The dialog's texts are joined with no separator, so any extra text in the dialog would
		// break this equality.
		assertEquals("正在努力加载", String.join("", texts(loading.getWindow().getDecorView())));
		assertFalse(loading.isShowing());
		String s = screen(home);
		// The eight category names appear in order, followed by the hot-products heading.
		assertTrue(s, s.contains("新鲜水果 | 时令蔬菜 | 肉禽蛋品 | 海鲜水产 | 米面粮油 | 牛奶乳品 | 休闲零食 | 酒水饮料 | 热销商品"));
		assertTrue(s, s.contains("红富士苹果 | ￥7.90 | ￥9.90 | 海南香蕉 | ￥12.80 | 阳光玫瑰葡萄"));
		assertFalse(s.contains("粮油调味"));
		// the title bar darkens as the page scrolls over the first banner, up to 200
		View bar = view(home, R.id.rl_titlebar);
		ScrollView page = view(home, R.id.pull_scroll);
		int h = view(home, R.id.viewflow_one).getHeight();
		// At half the banner height the alpha is 200 × (h/2) / h = 100. Past the full height it
		// stays capped at 200.
		page.scrollTo(0, h / 2);
		assertEquals(100, bar.getBackground().getAlpha());
		page.scrollTo(0, h + 10);
		assertEquals(200, bar.getBackground().getAlpha());
		// the first banner turns every 3 s; the second has one picture: no timer, no dots
		ViewFlow one = view(home, R.id.viewflow_one);
		// Banner pages are tagged with their index. Page 0 opens product 101.
		assertEquals(0, one.getSelectedView().getTag());
		assertTrue(one.getSelectedView().performClick());
		assertEquals("101", next(home).getStringExtra("productid"));
		// 3400 ms is past one 3 s turn, so page 1 shows. Another 3000 ms (6400 ms in all) passes
		// the second turn and wraps back to page 0, so this banner has two pages.
		idle(3400);
		assertEquals(1, one.getSelectedView().getTag());
		assertTrue(one.getSelectedView().performClick());
		Intent web = next(home);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://api.shop.example/freshmart/page/fresh.html", web.getStringExtra("url"));
		idle(3000);
		assertEquals(0, one.getSelectedView().getTag());
		ViewFlow two = view(home, R.id.viewflow_two);
		// 5.5 s covers more than one 3 s period, yet the single-picture banner stays on page 0
		// with its dots hidden.
		idle(5500);
		assertEquals(0, two.getSelectedView().getTag());
		assertEquals(View.INVISIBLE, view(home, R.id.view_circle_two).getVisibility());
		assertTrue(two.getSelectedView().performClick());
		assertEquals("105", next(home).getStringExtra("productid"));
		// theme pictures and a hot product's picture
		GridView themes = view(home, R.id.ngv_ad);
		// The first theme picture opens a web page and the second opens a product.
		assertTrue(themes.getChildAt(0).findViewById(R.id.iv_theme).performClick());
		assertEquals("http://api.shop.example/freshmart/page/about.html", next(home).getStringExtra("url"));
		assertTrue(themes.getChildAt(1).findViewById(R.id.iv_theme).performClick());
		assertEquals("401", next(home).getStringExtra("productid"));
		GridView hot = view(home, R.id.ngv_ad2);
		// The sixth hot product's picture opens DetailActivity for product 401.
		assertTrue(hot.getChildAt(5).findViewById(R.id.iv_detail).performClick());
		Intent detail = next(home);
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("401", detail.getStringExtra("productid"));
		// search bar, messages and community
		tap(home, R.id.ll_search);
		assertEquals(SearchActivity.class.getName(), next(home).getComponent().getClassName());
		tap(home, R.id.rl_information);
		assertEquals(InforMationActivity.class.getName(), next(home).getComponent().getClassName());
		tap(home, R.id.rl_area);
		// The community entry passes area 1 in the intent.
		assertEquals(1, next(home).getIntExtra("area", 0));
	}

	@Test
	public void failedCategoryAnswerLeavesHomeWorking() {
		// the server fails on the categories: its answer (code 500) has no data
		server.store.categories = null;
		// The home screen is started directly, without home(), because home() would wait for eight
		// categories that never arrive.
		server.store.settings.appVersion.put("version", "1");
		HomeActivity home = start(HomeActivity.class, null);
		GridView hot = view(home, R.id.ngv_ad2);
		waitFor(() -> hot.getChildCount() == 6);
		// Keeps waitFor running until one real second has passed, so a late category answer would
		// have had time to fill the grid.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(0, ((GridView) view(home, R.id.ngv_kind)).getChildCount());
	}

	@Test
	public void categoryOpensItsSectionInProducts() {
		HomeActivity home = home();
		GridView kinds = view(home, R.id.ngv_kind);
		kinds.performItemClick(kinds.getChildAt(3), 3, 3);
		ListView left = view(home, R.id.lv_lt);
		waitFor(() -> left != null && left.getChildCount() > 3);
		idle(100);
		// getChildAt counts visible children only, so the first visible position is subtracted to
		// reach adapter row 3.
		TextView chosen = left.getChildAt(3 - left.getFirstVisiblePosition()).findViewById(R.id.tv_title);
		assertEquals("海鲜水产", chosen.getText().toString());
		assertEquals(home.getResources().getColor(R.color.color_theme), chosen.getCurrentTextColor());
		assertNotEquals(home.getResources().getColor(R.color.color_theme), ((TextView) left.getChildAt(2 - left.getFirstVisiblePosition()).findViewById(R.id.tv_title)).getCurrentTextColor());
		// sections before it: fruit 4 families, vegetables 3, meat 2 (+1 header each)
		ListView right = view(home, R.id.pinlv_rt);
		// Fruit takes 4 rows plus a header (5), vegetables 3 + 1 (4), and meat 2 + 1 (3). That
		// makes 12 rows before the seafood header.
		assertEquals(5 + 4 + 3, right.getFirstVisiblePosition());
		assertEquals("", home.getCategoryId());
		// back home, another category: the shown Products tab jumps again
		tap(home, R.id.ll_home);
		kinds.performItemClick(kinds.getChildAt(5), 5, 5);
		idle(100);
		assertEquals(home.getResources().getColor(R.color.color_theme), ((TextView) left.getChildAt(5 - left.getFirstVisiblePosition()).findViewById(R.id.tv_title)).getCurrentTextColor());
		// Seafood and the following section add 3 rows each, so the milk section (index 5) starts
		// at 5 + 4 + 3 + 3 + 3 = 18.
		assertEquals(5 + 4 + 3 + 3 + 3, right.getFirstVisiblePosition());
	}

	@Test
	public void addHotProductsUpToStock() {
		HomeActivity home = home();
		GridView hot = view(home, R.id.ngv_ad2);
		TextView badge = view(home, R.id.tv_num);
		// Hot item 1 is the banana (product 104) and item 0 is the apple (product 101).
		View banana = hot.getChildAt(1).findViewById(R.id.iv_add), apple = hot.getChildAt(0).findViewById(R.id.iv_add);
		for (int i = 0; i < 3; i++) {
			assertTrue(banana.performClick());
		}
		assertTrue(apple.performClick());
		// 3 bananas plus 1 apple make a badge of 4.
		assertEquals("4", badge.getText().toString());
		int toasts = ShadowToast.shownToastCount();
		// only 3 bananas in stock
		banana.performClick();
		// The refused add shows two toasts, and the last one is the failure message.
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals("添加失败", toast());
		assertEquals("4", badge.getText().toString());
		assertEquals(3, DataSupport.where("productid = ?", "104").find(ShopCartInfo.class).get(0).getCount());
		ShopCartInfo a = DataSupport.where("productid = ?", "101").find(ShopCartInfo.class).get(0);
		assertEquals("红富士苹果 500g 7.90 9.90 限时特价 1", a.getProductName() + " " + a.getSpeic() + " " + a.getActualPrice() + " " + a.getPrice() + " " + a.getCouponName() + " " + a.getCount());
		// sold-out hot products show no add button
		server.store.product("105").count = 0;
		// Product 105 (hot item 2) is now sold out. The badge still reads 4 because the cart rows
		// from before are reused.
		HomeActivity again = home();
		assertEquals(View.GONE, ((GridView) view(again, R.id.ngv_ad2)).getChildAt(2).findViewById(R.id.iv_add).getVisibility());
		assertEquals("4", ((TextView) view(again, R.id.tv_num)).getText().toString());
		// the counts shown come from the cart: a fourth banana is still refused
		((GridView) view(again, R.id.ngv_ad2)).getChildAt(1).findViewById(R.id.iv_add).performClick();
		// The refusal is decided from the stored cart count of 3, not from a count kept by the
		// screen.
		assertEquals("添加失败", toast());
		assertEquals(3, DataSupport.where("productid = ?", "104").find(ShopCartInfo.class).get(0).getCount());
	}
}
