/*
 * Drives the community chooser the way a user does (a keyword bar, a result list and a confirming
 * dialog) and checks both the screen and the account the replacement server stored. area opens the
 * screen in one of its modes; search and choose are the input steps, and rows reads the list back
 * as text. The tests that need the choice saved log in first. The position test sets latitude and
 * longitude system properties and a German default locale, and restores both in its finally block.
 */
package com.renberel.suyou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/** Choosing a community by keyword or by position. */
public class AreaTest extends AppHarness {

	/**
	 * The int extra "area" picks the mode. The tests use 0 (search bar, no back arrow), 1 (search
	 * bar hidden, back arrow only) and 2 (the choice is also returned to the caller as a result).
	 */
	private static ChooesAreaActivity area(int mode) {
		Bundle b = new Bundle();
		b.putInt("area", mode);
		return start(ChooesAreaActivity.class, b);
	}

	/** Types a keyword and presses the keyboard's enter key. */
	static void search(ChooesAreaActivity a, String keyword) {
		EditText ev = view(a, R.id.ev_keyword);
		assertTrue(ev.isShown());
		// Focus is also recorded on the shadow activity, so the activity reports the field as
		// focused when the enter key arrives.
		ev.requestFocus();
		shadowOf(a).setCurrentFocus(ev);
		ev.setText(keyword);
		// Only the key-down event is sent, so the search has to start on key-down.
		ev.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** Taps a row of the list and confirms the dialog naming it. */
	static void choose(ChooesAreaActivity a, int row, String name) {
		ListView list = view(a, R.id.pull_lv_area);
		// row is passed as the child index, the position and the id. It indexes laid-out children,
		// so only rows on screen can be chosen.
		list.performItemClick(list.getChildAt(row), row, row);
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog must name the tapped community before btn_right confirms it.
		assertEquals(name, ((TextView) d.findViewById(R.id.tv_area)).getText().toString());
		assertTrue(d.findViewById(R.id.btn_right).performClick());
	}

	static String rows(ChooesAreaActivity a) {
		// texts skips views that are not visible, so this reads only what the shown rows display.
		return String.join(" | ", texts(view(a, R.id.pull_lv_area)));
	}

	@Test
	public void chooseByKeyword() {
		login();
		ChooesAreaActivity a = area(0);
		assertEquals(View.GONE, view(a, R.id.iv_back).getVisibility());
		search(a, "");
		// An empty keyword is refused at once with a toast, without a server round trip.
		assertEquals("请输入关键字", toast());
		search(a, "星湖小区");
		// The no-match toast comes only after the server answers, so the test waits for its start
		// before comparing the whole message.
		waitFor(() -> toast().startsWith("抱歉"));
		assertEquals("抱歉，没有搜索到与 “星湖小区” 相关的小区信息！", toast());
		search(a, "翠苑");
		waitFor(() -> rows(a).equals("翠苑一区 | 翠苑二区"));
		choose(a, 1, "翠苑二区");
		waitFor(a::isFinishing);
		// Row 1 of the two results was confirmed, and the server stored its id on the logged-in
		// account.
		assertEquals("4", server.store.byMobile(PHONE).communityId);
		// from a new address: the choice goes back to it
		ChooesAreaActivity b = area(2);
		search(b, "花园");
		waitFor(() -> rows(b).equals("阳光花园 | 湖畔花园"));
		choose(b, 1, "湖畔花园");
		waitFor(b::isFinishing);
		// In mode 2 the screen finishes with result code 1 and the name and id extras, and the
		// account is updated as well.
		assertEquals(1, shadowOf(b).getResultCode());
		assertEquals("湖畔花园 5", shadowOf(b).getResultIntent().getStringExtra("community") + " " + shadowOf(b).getResultIntent().getStringExtra("communityId"));
		assertEquals("5", server.store.byMobile(PHONE).communityId);
	}

	@Test
	public void chooseWithoutAccountShowsServerMessage() {
		ChooesAreaActivity a = area(0);
		search(a, "阳光");
		waitFor(() -> rows(a).equals("阳光花园 | 阳光新村"));
		choose(a, 0, "阳光花园");
		waitFor(() -> "请先登录".equals(toast()));
		assertFalse(a.isFinishing());
		// opened from Home: no search bar, only the way back
		ChooesAreaActivity b = area(1);
		assertEquals(View.GONE, view(b, R.id.ll_area).getVisibility());
		tap(b, R.id.iv_back);
		assertTrue(b.isFinishing());
	}

	@Test
	public void chooseByPosition() {
		ChooesAreaActivity a = area(0);
		TextView local = view(a, R.id.tv_local);
		// no position: the user is asked to search
		tap(a, R.id.tv_local);
		// tv_local is disabled while locating runs, so waiting for it to be enabled marks the end
		// of the failed attempt.
		waitFor(() -> local.isEnabled());
		assertEquals("重新定位 定位失败请手动搜索", local.getText() + " " + toast());
		System.setProperty("location.latitude", "30.2741");
		System.setProperty("location.longitude", "120.1551");
		// a phone set to German, whose decimal mark is ","
		Locale locale = Locale.getDefault();
		// Under the German locale the distances must still be shown with "." as in "2.21km".
		Locale.setDefault(Locale.GERMANY);
		try {
			tap(a, R.id.tv_local);
			assertEquals("定位中...", local.getText().toString());
			assertFalse(local.isEnabled());
			waitFor(() -> rows(a).length() > 0);
			assertEquals("定位成功", local.getText().toString());
			// Rows come nearest first, each showing its distance and then its name.
			assertEquals("10m | 阳光花园 | 720.0m | 阳光新村 | 2.21km | 湖畔花园 | 2.7km | 翠苑一区 | 3.07km | 翠苑二区", rows(a));
		} finally {
			// Runs even when an assertion fails, so later tests see the usual locale and no
			// position.
			Locale.setDefault(locale);
			System.clearProperty("location.latitude");
			System.clearProperty("location.longitude");
		}
	}
}
