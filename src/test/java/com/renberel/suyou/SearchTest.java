/*
 * Drives SearchActivity under Robolectric against the harness's server, submitting keywords in
 * three ways: the search button, the Enter key and the keyboard's search action. It checks the
 * result rows, the no-result panel and the toasts. History tags are checked both on screen and in
 * the HotTags table kept through LitePal, including across a fresh start of the activity. Each
 * search goes through enter, and each history check goes through tags.
 */
package com.renberel.suyou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.renberel.entity.HotTags;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowToast;

/** Search by keyword, with history tags. */
public class SearchTest extends AppHarness {

	/**
	 * Makes the field focused and current before setting the keyword, so each search starts from
	 * the same state a typing user would leave.
	 */
	private static void enter(SearchActivity s, String keyword) {
		EditText ev = view(s, R.id.ev_search);
		ev.requestFocus();
		// Robolectric's activity reports the focus only when told
		shadowOf(s).setCurrentFocus(ev);
		ev.setText(keyword);
	}

	/**
	 * Joins the history view's texts in on-screen order with single spaces; an empty history gives
	 * an empty string, which the clearing checks compare against.
	 */
	private static String tags(SearchActivity s) {
		return String.join(" ", texts(view(s, R.id.historyview)));
	}

	@Test
	public void searchKeepsAndClearsHistory() throws Exception {
		SearchActivity s = start(SearchActivity.class, null);
		ListView list = view(s, R.id.lv_search);
		View none = view(s, R.id.ll_search);
		// An empty keyword only raises a toast and runs no search.
		enter(s, "");
		tap(s, R.id.tv_search);
		assertEquals("请输入关键字", toast());
		// the search button, then the keyboard's key
		enter(s, "苹果");
		tap(s, R.id.tv_search);
		waitFor(() -> list.isShown() && list.getChildCount() == 3);
		assertEquals(View.GONE, none.getVisibility());
		assertTrue(screen(s), screen(s).contains("红富士苹果 | 500g | 限时特价 | ￥7.90 | ￥9.90 | 红富士苹果 | 1000g"));
		enter(s, "虾");
		view(s, R.id.ev_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("鲜活基围虾 | 500g | 限时特价 | ￥39.90 | ￥45.00 | 限购", String.join(" | ", texts(list)));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The only row for 虾 leads to the product screen, whose intent carries productid 401.
		assertEquals("401", shadowOf(s).getNextStartedActivity().getStringExtra("productid"));
		// no match (searched with the on-screen keyboard's search key): the history shows again with a toast;
		// a repeated keyword is not kept twice
		enter(s, "榴莲");
		((EditText) view(s, R.id.ev_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(none::isShown);
		assertEquals("暂无搜索结果，请重新搜索", toast());
		assertEquals(View.GONE, list.getVisibility());
		enter(s, "苹果");
		tap(s, R.id.tv_search);
		waitFor(list::isShown);
		// The repeated 苹果 neither adds a second tag nor moves the first, so the tags keep their
		// first-entered order.
		assertEquals("苹果 虾 榴莲", tags(s));
		// The delete icon empties the field and leaves the history as it was.
		tap(s, R.id.iv_delete);
		assertEquals("", ((EditText) view(s, R.id.ev_search)).getText().toString());
		// a tag searches again
		enter(s, "榴莲");
		tap(s, R.id.tv_search);
		waitFor(none::isShown);
		((ViewGroup) view(s, R.id.historyview)).getChildAt(1).performClick();
		waitFor(() -> list.isShown() && list.getChildCount() == 1);
		// the history is kept for the next visit, until cleared
		s = start(SearchActivity.class, null);
		assertEquals("苹果 虾 榴莲", tags(s));
		assertEquals(3, DataSupport.findAll(HotTags.class).size());
		tap(s, R.id.btn_clear);
		assertEquals("", tags(s));
		assertEquals(0, DataSupport.findAll(HotTags.class).size());
		assertEquals("", tags(start(SearchActivity.class, null)));
	}

	@Test
	public void noAnswerShowsHistorySilently() {
		SearchActivity s = start(SearchActivity.class, null);
		ListView list = view(s, R.id.lv_search);
		enter(s, "苹果");
		tap(s, R.id.tv_search);
		waitFor(list::isShown);
		// With the server stopped, the next search gets no answer: the list hides and the
		// no-result panel shows, with no toast added.
		server.stop();
		int toasts = ShadowToast.shownToastCount();
		// whitespace is searched and kept
		enter(s, "  ");
		tap(s, R.id.tv_search);
		waitFor(() -> !list.isShown());
		assertTrue(view(s, R.id.ll_search).isShown());
		assertEquals(toasts, ShadowToast.shownToastCount());
		// The stored tags keep the whitespace keyword unchanged, second after 苹果.
		assertEquals("苹果 |   ", DataSupport.findAll(HotTags.class).get(0).getText() + " | " + DataSupport.findAll(HotTags.class).get(1).getText());
	}
}
