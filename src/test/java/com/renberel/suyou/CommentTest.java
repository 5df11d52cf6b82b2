/*
 * Walks a finished order from its detail screen, through a comment and a rating on each line, to
 * reading the comments back. The test logs in, opens the detail of order "1013", follows its
 * comment button and fills each row's text and stars, and the sent comments are checked in the
 * server's store. The detail's controller is paused and stopped while the comment screen is in
 * front. It is then restarted, so the detail reloads and offers the view-comments button instead
 * of the comment button.
 */
package com.renberel.suyou;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;


import com.renberel.entity.OrderDetailListinfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.stream.Collectors;

/** Comment on a finished order's lines, then read the comments back. */
public class CommentTest extends AppHarness {

	/** Taps the rating bar at its n-th star, as a finger does. */
	static void rate(RatingBar bar, int n) {
		long t = SystemClock.uptimeMillis();
		// x is the centre of the n-th of five equal star slots inside the padding. For a 500-pixel
		// bar with no padding and n = 4, that is 500 × 3.5 / 5 = 350. y is the vertical middle.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (n - 0.5f) / 5, y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 80 ms after the down at the same point, as in a tap, and idling lets the
		// new rating show.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
		idle(50);
	}

	@Test
	public void commentThenView() throws Exception {
		login();
		Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderid", "1013");
		ActivityController<OrderDetailActivity> c = Robolectric.buildActivity(OrderDetailActivity.class, open).setup();
		OrderDetailActivity d = c.get();
		waitFor(() -> view(d, R.id.tv_comment).isShown());
		assertFalse(view(d, R.id.tv_chakan).isShown());
		tap(d, R.id.tv_comment);
		CommentActivity comment = (CommentActivity) follow(d);
		// Stopping the detail sends it to the background, so that restarting it later runs its
		// reload.
		c.pause().stop();
		ListView lv = view(comment, R.id.pull_lv_comment);
		// Lets the list lay out both order lines before the rows are read.
		idle(200);
		assertEquals(2, lv.getChildCount());
		String s = screen(comment);
		assertTrue(s, s.contains("鲜活基围虾") && s.contains("西红柿") && s.contains("X1"));
		((EditText) lv.getChildAt(0).findViewById(R.id.ev_comment)).setText("虾很新鲜");
		rate(lv.getChildAt(0).findViewById(R.id.rat_att), 4);
		assertTrue(screen(comment).contains("满意"));
		tap(comment, R.id.tv_send);
		// Sending while the second row has no rating and no text is refused with this toast.
		assertEquals("您还有未评价商品", toast());
		// a comment typed and then erased down to nothing is not kept
		EditText second = lv.getChildAt(1).findViewById(R.id.ev_comment);
		second.setText("不");
		second.setText("");
		// The adapter's item must hold the empty content too, not just the field on screen.
		assertEquals("", ((OrderDetailListinfo) lv.getAdapter().getItem(1)).getContent());
		rate(lv.getChildAt(1).findViewById(R.id.rat_att), 5);
		second.setText("很好吃");
		assertTrue(screen(comment).contains("惊喜"));
		tap(comment, R.id.tv_send);
		waitFor(comment::isFinishing);
		List<String> made = server.store.comments.stream().filter(x -> x.orderId.equals("1013"))
				.map(x -> x.productId + " " + x.score + " " + x.content).collect(Collectors.toList());
		// The comments are stored in row order, each as product id, stars and text.
		assertEquals(List.of("401 4 虾很新鲜", "202 5 很好吃"), made);
		assertEquals("1", server.store.order("1013").isCommented);

		// back on the detail, which reloads: 查看评价 shows the comments given
		c.restart().start().resume();
		// The reloaded detail shows the view-comments button once the server reports the order as
		// commented.
		waitFor(() -> view(d, R.id.tv_chakan).isShown());
		assertFalse(view(d, R.id.tv_comment).isShown());
		tap(d, R.id.tv_chakan);
		CommentedActivity seen = (CommentedActivity) follow(d);
		ListView list = view(seen, R.id.lv_comment);
		waitFor(() -> list.getChildCount() == 2);
		// The first comment comes back with the 4 stars given.
		assertEquals(4, (int) ((RatingBar) list.getChildAt(0).findViewById(R.id.rat_att)).getRating());
		String shown = screen(seen);
		for (String t : new String[] {"202506151020001013", "鲜活基围虾", "满意", "虾很新鲜", "西红柿", "惊喜", "很好吃", "X1"}) {
			assertTrue(shown, shown.contains(t));
		}
	}
}
