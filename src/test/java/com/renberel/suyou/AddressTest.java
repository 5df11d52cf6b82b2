/*
 * Robolectric tests drive the address list and address form against the test server, checking the
 * screen text, the server's store and the userinfo preferences. touch feeds a down, up to eight
 * moves and an up through a view's dispatchTouchEvent, so SlideListView's swipe code runs as for a
 * finger. swipeAndTap uses it to open a row with a leftward swipe and then tap the delete button
 * it uncovers. list reaches the address screen from the My tab, and pref reads the user info the
 * screens save.
 */
package com.renberel.suyou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.renberel.server.ShopStore;
import com.renberel.utils.SharePrefUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The address list (set default, swipe to delete, add, edit) and the address form. */
public class AddressTest extends AppHarness {

	/** A finger put down at (x0, y) on v, moved sideways to x1 and lifted (x1 == x0: a tap). */
	static void touch(View v, float x0, float y, float x1) {
		// Every event shares the down time t; moves come 30 ms apart, and the up at 300 ms follows
		// the last move at 240 ms.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		// Each step adds an eighth of the way: a swipe from 300 to 40 moves by -32.5 per step;
		// with x1 == x0 no move is sent, so the gesture stays a tap.
		for (int i = 1; i <= 8 && x1 != x0; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 8, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x1, y, 0));
		OrderTest.frames(v);
	}

	/** Swipes row i to the left and taps the button it uncovers. */
	static void swipeAndTap(ListView lv, int i) {
		View row = lv.getChildAt(i), back = row.findViewById(R.id.tv_delete);
		// The tap point is the delete button's centre once the row is open, measured from the
		// row's right edge where that back view sits.
		float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() - back.getWidth() / 2f;
		// The swipe runs from 20 px inside the right edge to x 40, further than the back view is
		// wide, so the front stops at its limit.
		touch(lv, lv.getWidth() - 20, y, 40);
		touch(lv, x, y, x);
	}

	AddressActivity list() throws Exception {
		HomeActivity home = MyTest.myTab(this);
		tap(home, R.id.rl_address);
		return (AddressActivity) follow(home);
	}

	static String pref(Activity a, String key) {
		return SharePrefUtil.getString(a, key, "", "userinfo");
	}

	@Test
	public void defaultDeleteAndOpenForms() throws Exception {
		AddressActivity a = list();
		ListView lv = view(a, R.id.slide_lv);
		waitFor(() -> lv.getChildCount() == 3);
		String s = screen(a);
		assertTrue(s, s.contains("常用 | 张三 | 13800138000 | 阳光花园3楼2单元101室") && s.contains("湖畔花园12楼1单元1203室"));
		assertTrue(lv.getChildAt(0).findViewById(R.id.iv_default).isShown());
		assertFalse(lv.getChildAt(1).findViewById(R.id.iv_default).isShown());

		swipeAndTap(lv, 0); // 常用: the default address stays
		assertEquals("常用地址，暂不可删除", toast());
		// x 40 lies on the open row's front view, not its back view, so the list closes the row
		// and swallows the gesture.
		touch(lv, 40, lv.getChildAt(0).getHeight() / 2f, 40); // a tap on the open row closes it
		swipeAndTap(lv, 2); // 删除
		// Deletion completes later, so both the store and the list are waited on.
		waitFor(() -> server.store.addresses.size() == 2 && lv.getChildCount() == 2);
		assertFalse(screen(a).contains("湖畔花园"));

		// 李四's address was removed on another phone meanwhile: the server refuses, and the rows still answer
		ShopStore.Address li = server.store.addresses.stream().filter(x -> x.id.equals("2")).findFirst().get();
		server.store.addresses.remove(li);
		View row = lv.getChildAt(1);
		// The same row view is clicked twice: first while its address is missing from the store,
		// then after it is put back.
		lv.performItemClick(row, 1, 1);
		waitFor(() -> "地址不存在".equals(toast()));
		server.store.addresses.add(li);
		// a tap on 李四's row makes it the default
		lv.performItemClick(row, 1, 1);
		waitFor(() -> "2".equals(pref(a, "addressid")));
		assertEquals("1", server.store.addresses.stream().filter(x -> x.id.equals("2")).findFirst().get().isDefault);
		// The former default loses its flag, so just one address is the default.
		assertEquals("0", server.store.addresses.get(0).isDefault);
		assertEquals("3", pref(a, "communityid"));
		assertEquals("翠苑一区", pref(a, "community"));
		assertEquals("李四", pref(a, "accptername"));
		assertEquals("翠苑一区5楼502室", pref(a, "address"));
		// The list reloads with the new default on top.
		waitFor(() -> screen(a).startsWith("收货地址 | 下拉刷新 | 常用 | 李四"));

		tap(a, R.id.btn_add);
		Intent add = shadowOf(a).getNextStartedActivity();
		// The address extra is 0 for adding; editing passes 1 and the row's address as
		// addressinfo.
		assertEquals(0, add.getIntExtra("address", -1));
		lv.getChildAt(1).findViewById(R.id.rl_edit).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		// Row 1 now holds the former default, since the new default moved to the top.
		assertEquals(1, edit.getIntExtra("address", -1));
		assertEquals("张三", ((com.renberel.entity.AddressListInfo) edit.getSerializableExtra("addressinfo")).getName());
	}

	@Test
	public void addWithCommunityThenEdit() throws Exception {
		AddressActivity a = list();
		ListView lv = view(a, R.id.slide_lv);
		waitFor(() -> lv.getChildCount() == 3);
		tap(a, R.id.btn_add);
		AddAddressActivity f = (AddAddressActivity) follow(a);
		String[][] steps = {{"请输入姓名", "ev_name", "王五"}, {"请输入正确的手机号", "ev_phone", "1380013800"},
				{"请输入正确的手机号", "ev_phone", "13600136000"}, {"楼不能为空", "ev_floor", "8"}, {"房室不能为空", "ev_room", "801"}};
		// Each save shows the toast for the first field still wrong, which is then filled; the
		// ten-digit phone fails once before the valid one.
		for (String[] st : steps) {
			tap(f, R.id.tv_save);
			assertEquals(st[0], toast());
			type(f, f.getResources().getIdentifier(st[1], "id", f.getPackageName()), st[2]);
		}
		tap(f, R.id.tv_save);
		assertEquals("请选择小区", toast());

		// the community: searched and chosen on the community screen
		tap(f, R.id.rl_area);
		// The request intent is kept so the chooser's result can be handed back to the form
		// through receiveResult.
		Intent pick = shadowOf(f).peekNextStartedActivityForResult().intent;
		ChooesAreaActivity area = (ChooesAreaActivity) follow(f);
		EditText kw = view(area, R.id.ev_keyword);
		kw.requestFocus();
		shadowOf(area).setCurrentFocus(kw); // Robolectric keeps the focused view of a screen apart
		kw.setText("湖畔");
		// Enter on the keyword field starts the search.
		kw.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ListView found = view(area, R.id.pull_lv_area);
		waitFor(() -> found.getChildCount() == 1);
		found.performItemClick(found.getChildAt(0), 0, 0);
		// Picking a community asks for confirmation in a dialog before the chooser finishes.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		waitFor(area::isFinishing);
		shadowOf(f).receiveResult(pick, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
		assertEquals("湖畔花园", MyTest.join(f, R.id.tv_area));
		type(f, R.id.ev_unit, "2");
		((CheckBox) view(f, R.id.cb_woman)).setChecked(true);
		tap(f, R.id.tv_save);
		waitFor(f::isFinishing);
		// The new address is the store's fourth; it is saved as the default and becomes the
		// current address in preferences.
		ShopStore.Address n = server.store.addresses.get(3);
		assertEquals("王五 13600136000 5 8 2 801 1 1", String.join(" ", n.name, n.mobile, n.communityId, n.building, n.unit, n.room, n.gender, n.isDefault));
		assertEquals(n.id, pref(f, "addressid"));
		assertEquals("湖畔花园8楼2单元801室", pref(f, "address"));

		// edit 李四's address: the form is filled in, the community is fixed
		View row = lv.getChildAt(1);
		row.findViewById(R.id.rl_edit).performClick();
		AddAddressActivity e = (AddAddressActivity) follow(a);
		assertEquals("李四 | 13700137000 | 5 |  | 502 | 翠苑一区",
				MyTest.join(e, R.id.ev_name, R.id.ev_phone, R.id.ev_floor, R.id.ev_unit, R.id.ev_room, R.id.tv_area));
		assertTrue(((CheckBox) view(e, R.id.cb_woman)).isChecked());
		tap(e, R.id.rl_area);
		// When editing, tapping the community row opens nothing.
		assertNull(shadowOf(e).getNextStartedActivity());
		type(e, R.id.ev_room, "503");
		tap(e, R.id.tv_save);
		waitFor(e::isFinishing);
		ShopStore.Address li = server.store.addresses.stream().filter(x -> x.id.equals("2")).findFirst().get();
		assertEquals("503 0 3", String.join(" ", li.room, li.isDefault, li.communityId));
		assertEquals(n.id, pref(e, "addressid")); // not the default: the current address stays
	}
}
