/*
 * Exercises a product's detail screen: its texts, spec grid, long picture and slider, limit rules
 * and sold-out state, the add and remove cart controls, and the link to the product's comments.
 * detail opens the screen with a "productid" extra and waits until the name is filled, since the
 * data comes from the replacement server. specs marks the selected spec with "*" by comparing each
 * item's text colour with the theme colour. Cart changes are checked on screen and in the
 * ShopCartInfo table.
 */
package com.renberel.suyou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renberel.entity.ShopCartInfo;
import com.renberel.view.shuffing.ViewFlow;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.annotation.Config;

/** A product's page, its specs, cart buttons and comments. */
public class DetailTest extends AppHarness {

	static DetailActivity detail(String id) {
		Bundle b = new Bundle();
		b.putString("productid", id);
		DetailActivity d = start(DetailActivity.class, b);
		// The name stays empty until the server's answer is shown, so callers can read every field
		// once this returns.
		waitFor(() -> ((TextView) view(d, R.id.tv_name)).length() > 0);
		return d;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String specs(DetailActivity d) {
		GridView g = view(d, R.id.ngv_spec);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < g.getChildCount(); i++) {
			TextView t = (TextView) g.getChildAt(i);
			// The selected spec is drawn in color_theme. For example, "500g* 1000g 2500g" means
			// the first spec is selected.
			s.append(t.getText()).append(t.getCurrentTextColor() == d.getResources().getColor(R.color.color_theme) ? "* " : " ");
		}
		// trim drops the space after the last spec.
		return s.toString().trim();
	}

	// a wide screen: the long picture, fitted to its width, is taller than one slice
	@Config(qualifiers = "xxhdpi")
	@Test
	public void detailImagesSpecsAndLimits() {
		DetailActivity d = detail("101");
		View w = d.getWindow().getDecorView();
		assertEquals("红富士苹果 ￥7.90 ￥9.90 356 限时特价 1人评价 好评率  100%", text(w, R.id.tv_name) + " " + text(w, R.id.tv_actualprice) + " " + text(w, R.id.tv_price)
				+ " " + text(w, R.id.tv_volume) + " " + text(w, R.id.tv_coupon) + " " + text(w, R.id.tv_feedbackcount) + " " + text(w, R.id.tv_feedbackrate));
		// Product 101 has no limit rule, so the limit block is gone.
		assertEquals(View.GONE, view(d, R.id.ll_limit).getVisibility());
		assertEquals("500g* 1000g 2500g", specs(d));
		// the long picture is fitted to the screen width and shown
		LinearLayout large = view(d, R.id.imageContainer);
		waitFor(() -> large.getChildCount() > 0);
		assertEquals(2, large.getChildCount());
		// The long picture is shown in two children. The first is 3379 pixels tall.
		assertEquals(3379, large.getChildAt(0).getLayoutParams().height);
		// The second child takes the rest of the picture's height, scaled from a 300-wide,
		// 1600-tall source to the container width. For a 900-pixel container that is 1600 × 900 /
		// 300 − 3379 = 1421. The delta of 1 allows for rounding.
		assertEquals(1600 * large.getWidth() / 300 - 3379, large.getChildAt(1).getLayoutParams().height, 1);
		// two pictures: a swipe turns to the second
		ViewFlow flow = view(d, R.id.viewflow_detail);
		View first = flow.getSelectedView();
		// A leftward drag of half the slider's width.
		ProductTest.drag(flow, -flow.getWidth() / 2, 0);
		assertNotSame(first, flow.getSelectedView());
		// another spec reloads the page for that product
		GridView g = view(d, R.id.ngv_spec);
		g.performItemClick(g.getChildAt(1), 1, 1);
		// The reload is asynchronous, so the test waits until the new product's price is shown.
		waitFor(() -> text(w, R.id.tv_actualprice).equals("￥14.80"));
		assertEquals("500g 1000g* 2500g", specs(d));
		// The feedback figures follow the newly loaded product, which has no comments.
		assertEquals("0人评价 好评率  0%", text(w, R.id.tv_feedbackcount) + " " + text(w, R.id.tv_feedbackrate));
		// limit rules: orders and pieces, pieces only, orders only
		d = detail("105");
		assertEquals("【限时抢购】 活动期间每个账户限购 2 单，共可购买 5 件 活动时间为 2024-01-01 00:00:00 到 2099-12-31 23:59:59",
				text(d.getWindow().getDecorView(), R.id.tv_limit_name) + " " + text(d.getWindow().getDecorView(), R.id.tv_limit_rule) + " " + text(d.getWindow().getDecorView(), R.id.tv_limit_time));
		// Product 401 limits only the number of pieces.
		assertEquals("活动期间共可购买 3 件", text(detail("401").getWindow().getDecorView(), R.id.tv_limit_rule));
		// The test edits a rule in the server's store, and the next load of 401 shows the
		// orders-only wording.
		server.store.limitRules.get(1).limitTime = 1;
		server.store.limitRules.get(1).limitNumber = 0;
		assertEquals("活动期间每个账户限购 1 单", text(detail("401").getWindow().getDecorView(), R.id.tv_limit_rule));
		// sold out: no cart bar
		d = detail("106");
		assertEquals(View.VISIBLE, view(d, R.id.tv_sold).getVisibility());
		assertEquals(View.GONE, view(d, R.id.rl_detail_shopcart).getVisibility());
	}

	@Test
	public void cartButtonsOnDetail() throws Exception {
		DetailActivity d = detail("104");
		View w = d.getWindow().getDecorView();
		tap(d, R.id.btn_buy);
		// The first tap puts one in the cart, and the buy button gives way to the plus and minus
		// controls.
		assertEquals(View.GONE, view(d, R.id.btn_buy).getVisibility());
		tap(d, R.id.iv_add);
		tap(d, R.id.iv_add);
		// tv_product_num is this product's count, and tv_num is the cart's total.
		assertEquals("3 3", text(w, R.id.tv_product_num) + " " + text(w, R.id.tv_num));
		// only 3 in stock
		tap(d, R.id.iv_add);
		// The stock is 3, so a fourth add is refused and the table keeps 3.
		assertEquals("库存不足，请选择其他商品", toast());
		assertEquals("3 3", text(w, R.id.tv_product_num) + " " + text(w, R.id.tv_num));
		assertEquals(3, DataSupport.where("productid = ?", "104").find(ShopCartInfo.class).get(0).getCount());
		// the refused + moved nothing: one off, and up to the stock again
		tap(d, R.id.iv_delete);
		assertEquals("2 2", text(w, R.id.tv_product_num) + " " + text(w, R.id.tv_num));
		assertEquals(2, DataSupport.where("productid = ?", "104").find(ShopCartInfo.class).get(0).getCount());
		tap(d, R.id.iv_add);
		assertEquals("3 3", text(w, R.id.tv_product_num) + " " + text(w, R.id.tv_num));
		// another spec of apples joins the cart with its own scale and price
		DetailActivity apple = detail("101");
		GridView g = view(apple, R.id.ngv_spec);
		g.performItemClick(g.getChildAt(1), 1, 1);
		waitFor(() -> text(apple.getWindow().getDecorView(), R.id.tv_actualprice).equals("￥14.80"));
		tap(apple, R.id.btn_buy);
		// The other spec is stored as its own product id, 102. The cart total is 1 apple plus 3
		// bananas, which gives 4.
		assertEquals("1 4", text(apple.getWindow().getDecorView(), R.id.tv_product_num) + " " + text(apple.getWindow().getDecorView(), R.id.tv_num));
		ShopCartInfo c = DataSupport.where("productid = ?", "102").find(ShopCartInfo.class).get(0);
		assertEquals("1000g 14.80 18.80 1", c.getSpeic() + " " + c.getActualPrice() + " " + c.getPrice() + " " + c.getCount());
		tap(apple, R.id.rl_shopcart);
		assertEquals(ShopCartActivity.class.getName(), shadowOf(apple).getNextStartedActivity().getComponent().getClassName());
		// bananas again: down to none
		d = detail("104");
		w = d.getWindow().getDecorView();
		// The reopened page takes its count from the stored cart row.
		assertEquals("3 4", text(w, R.id.tv_product_num) + " " + text(w, R.id.tv_num));
		for (int i = 0; i < 3; i++) {
			tap(d, R.id.iv_delete);
		}
		assertEquals(View.VISIBLE, view(d, R.id.btn_buy).getVisibility());
		// After three removals the row is deleted, the buy button returns and the minus is hidden,
		// while tv_num keeps the apple's 1.
		assertEquals(View.INVISIBLE, view(d, R.id.iv_delete).getVisibility());
		assertEquals("1", text(w, R.id.tv_num));
		assertTrue(DataSupport.where("productid = ?", "104").find(ShopCartInfo.class).isEmpty());
	}

	@Test
	public void productComments() throws Exception {
		DetailActivity d = detail("301");
		tap(d, R.id.ll_comment);
		CommentProductActivity c = (CommentProductActivity) follow(d);
		ListView list = view(c, R.id.pull_lv_comment);
		// The comment list fills only after the server answers.
		waitFor(() -> list.getChildCount() > 0);
		// The screen text is cut at the product name so that only the product and its comment are
		// compared.
		assertEquals("土鸡蛋 | 会员特价 | ￥16.80 | ￥19.80 | 好评率  | 0% | 评价 | (1) | 138****8000 | 2025-06-09 08:01:00 | 一般 | 鸡蛋有一个碎了", screen(c).substring(screen(c).indexOf("土鸡蛋")));
	}
}
