package com.renberel.suyou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renberel.entity.ShopCartInfo;

import org.junit.After;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowToast;

/** The Products tab. */
public class ProductTest extends AppHarness {
	private HomeActivity home;
	private ListView right, left;

	private void products() {
		server.store.settings.appVersion.put("version", "1");
		// used by finger: the window is in touch mode, where a list keeps no selected row
		new Instrumentation().setInTouchMode(true);
		home = start(HomeActivity.class, null);
		tap(home, R.id.ll_product);
		right = view(home, R.id.pinlv_rt);
		left = view(home, R.id.lv_lt);
		waitFor(() -> right.getChildCount() > 1);
		idle(100);
	}

	@After
	public void notByFinger() {
		new Instrumentation().setInTouchMode(false);
	}

	/** The texts of the right list's visible rows. */
	private String rows() {
		return String.join(" | ", texts(right));
	}

	/** A view of the Products tab (the hidden Home tab has views of the same ids). */
	private <V extends View> V v(int id) {
		return home.getSupportFragmentManager().findFragmentByTag("ProductFragment").getView().findViewById(id);
	}

	private String shown(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	/** Scrolls the right list so that position is on screen, as the user swipes there. */
	private View row(int position, int id) {
		idle(50);
		if (position < right.getFirstVisiblePosition() || position > right.getLastVisiblePosition()) {
			right.setSelection(position);
			idle(50);
		}
		return right.getChildAt(position - right.getFirstVisiblePosition()).findViewById(id);
	}

	private boolean chosen(int leftRow) {
		return ((TextView) left.getChildAt(leftRow - left.getFirstVisiblePosition()).findViewById(R.id.tv_title)).getCurrentTextColor() == home.getResources().getColor(R.color.color_theme);
	}

	/** A slow finger drag of dx, dy pixels from (100, 250). */
	static void drag(View v, int dx, int dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 250, 0));
		for (int i = 1; i <= 12; i++) {
			// the finger rests before it lifts, so nothing flings
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + Math.max(i * 100, i * 500 - 4500), i < 12 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 100 + dx * Math.min(i, 10) / 10f, 250 + dy * Math.min(i, 10) / 10f, 0));
		}
		idle(400);
	}

	/** The text drawn last on the list: its pinned header, drawn over the rows. */
	private String pinned() {
		Canvas c = new Canvas(Bitmap.createBitmap(right.getWidth(), right.getHeight(), Bitmap.Config.ARGB_8888));
		right.draw(c);
		return shadowOf(c).getDrawnTextEvent(shadowOf(c).getTextHistoryCount() - 1).text;
	}

	@Test
	public void catalogueBySection() throws Exception {
		products();
		assertTrue(rows(), rows().startsWith("新鲜水果 | 红富士苹果 | 500g | 限时特价 | ￥7.90 | 起 | ￥9.90 | 海南香蕉 | 1把 | ￥12.80"));
		assertEquals("新鲜水果", pinned());
		assertTrue(chosen(0));
		// apple has 3 specs: no add control but "more"; grape has a limit rule; cherries are sold out
		assertEquals(View.VISIBLE, row(1, R.id.iv_more).getVisibility());
		assertEquals(View.GONE, row(1, R.id.ll_add).getVisibility());
		assertEquals(View.VISIBLE, row(3, R.id.tv_limit).getVisibility());
		assertEquals(View.VISIBLE, row(4, R.id.tv_soldout).getVisibility());
		assertEquals(View.GONE, row(4, R.id.ll_add).getVisibility());
		// a tap on a row, its picture, or "more" opens the product
		assertTrue(row(2, R.id.ll_first).performClick());
		assertEquals("104", shadowOf(home).getNextStartedActivity().getStringExtra("productid"));
		assertTrue(row(3, R.id.iv_icon).performClick());
		assertEquals("105", shadowOf(home).getNextStartedActivity().getStringExtra("productid"));
		assertTrue(row(1, R.id.iv_more).performClick());
		assertEquals("101", shadowOf(home).getNextStartedActivity().getStringExtra("productid"));
		// a left category jumps to its header; scrolling the right list moves the left highlight
		left.performItemClick(left.getChildAt(2), 2, 2);
		idle(50);
		assertEquals(5 + 4, right.getFirstVisiblePosition());
		assertTrue(chosen(2) && !chosen(0));
		assertTrue(rows(), rows().startsWith("肉禽蛋品 | 土鸡蛋"));
		drag(right, 0, -520);
		assertEquals(13, right.getFirstVisiblePosition());
		assertTrue(rows(), rows().startsWith("鲜活基围虾"));
		assertEquals("海鲜水产", pinned());
		assertTrue(chosen(3) && !chosen(2));
		// the bar's entries
		assertTrue(v(R.id.ll_search).performClick());
		assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(v(R.id.rl_information).performClick());
		assertEquals(InforMationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(v(R.id.rl_area).performClick());
		assertEquals(1, shadowOf(home).getNextStartedActivity().getIntExtra("area", 0));
		assertTrue(v(R.id.rl_price).performClick());
		assertTrue(view(home, R.id.pinlv_rt) == null || !right.isShown());
		assertEquals(home.getResources().getColor(R.color.color_theme), ((TextView) view(home, R.id.tv_cart)).getCurrentTextColor());
	}

	private String name(int position) {
		return ((TextView) row(position, R.id.tv_name)).getText().toString();
	}

	@Test
	public void sortByVolumeOrDefault() {
		products();
		assertTrue(v(R.id.ll_volume_sort).performClick());
		View def = v(R.id.ll_defult_sort), vol = v(R.id.ll_volume_sort);
		assertFalse(def.isEnabled() || vol.isEnabled());
		assertEquals(View.VISIBLE, v(R.id.pro_load).getVisibility());
		waitFor(vol::isEnabled);
		assertEquals(View.GONE, v(R.id.pro_load).getVisibility());
		// fruit families by sales: apples 516, grapes 210, bananas 88, cherries 64
		assertEquals("红富士苹果 阳光玫瑰葡萄 海南香蕉 智利车厘子", name(1) + " " + name(2) + " " + name(3) + " " + name(4));
		assertEquals(home.getResources().getColor(R.color.text_normal), ((TextView) v(R.id.tv_volume_sort)).getCurrentTextColor());
		assertEquals(home.getResources().getColor(R.color.text_hint), ((TextView) v(R.id.tv_defult_sort)).getCurrentTextColor());
		assertTrue(v(R.id.ll_defult_sort).performClick());
		waitFor(vol::isEnabled);
		assertEquals("海南香蕉 阳光玫瑰葡萄", name(2) + " " + name(3));
		assertEquals(home.getResources().getColor(R.color.text_normal), ((TextView) v(R.id.tv_defult_sort)).getCurrentTextColor());
		// the shop's list comes back empty: the list shown stays, and its rows still open their products
		server.store.products.clear();
		assertTrue(v(R.id.ll_volume_sort).performClick());
		waitFor(vol::isEnabled);
		assertTrue(row(2, R.id.ll_first).performClick());
		assertEquals("104", shadowOf(home).getNextStartedActivity().getStringExtra("productid"));
		// no answer: the spinner goes, the buttons come back, the list stays
		server.stop();
		assertTrue(v(R.id.ll_volume_sort).performClick());
		waitFor(vol::isEnabled);
		assertEquals(View.GONE, v(R.id.pro_load).getVisibility());
		assertEquals("海南香蕉", name(2));
	}

	@Test
	public void addAndRemoveInCatalogue() {
		products();
		TextView badge = view(home, R.id.tv_num);
		// a banana added on the Home tab shows here when the tab comes back
		tap(home, R.id.ll_home);
		assertTrue(((GridView) view(home, R.id.ngv_ad2)).getChildAt(1).findViewById(R.id.iv_add).performClick());
		tap(home, R.id.ll_product);
		assertEquals("1 1 12.8", ((TextView) row(2, R.id.tv_num)).getText() + " " + shown(R.id.tv_a_num) + " " + shown(R.id.tv_all_price));
		for (int i = 2; i <= 3; i++) {
			assertTrue(row(2, R.id.iv_add).performClick());
			// a ball flies to the cart, over the window
			assertNotNull(home.getWindow().getDecorView().findViewById(R.id.badgeView));
			assertEquals(String.valueOf(i), ((TextView) row(2, R.id.tv_num)).getText().toString());
		}
		assertEquals(View.VISIBLE, row(2, R.id.iv_delete).getVisibility());
		idle(500);
		assertEquals("3", badge.getText().toString());
		// the balls have landed: their layers are gone from the window
		assertNull(home.getWindow().getDecorView().findViewById(R.id.badgeView));
		int toasts = ShadowToast.shownToastCount();
		row(2, R.id.iv_add).performClick();
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals("库存不足", toast());
		assertTrue(row(3, R.id.iv_add).performClick());
		idle(500);
		assertEquals("4 58.3 4", shown(R.id.tv_a_num) + " " + shown(R.id.tv_all_price) + " " + badge.getText());
		assertEquals(3, DataSupport.where("productid = ?", "104").find(ShopCartInfo.class).get(0).getCount());
		for (int i = 0; i < 3; i++) {
			assertTrue(row(2, R.id.iv_delete).performClick());
		}
		assertEquals(View.INVISIBLE, row(2, R.id.iv_delete).getVisibility());
		assertEquals("1 19.9 1", shown(R.id.tv_a_num) + " " + shown(R.id.tv_all_price) + " " + badge.getText());
		assertTrue(DataSupport.where("productid = ?", "104").find(ShopCartInfo.class).isEmpty());
		assertTrue(row(3, R.id.iv_delete).performClick());
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(0, DataSupport.findAll(ShopCartInfo.class).size());
	}
}
