package com.renberel.suyou;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a phone would: the replacement server, the settings that point the app at it, then the
 * launcher screen. The app runs its own flow (guide, splash with auto-login, home); each screen that shows is
 * printed (its texts, and a PNG under target/screenshots). Run: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHarness {

	@Test
	public void start() throws Exception {
		Activity screen = start(LeadActivity.class, null);
		show(screen);
		// the first run shows the guide: the user swipes to its last page and taps its button
		ViewPager pages = screen.findViewById(R.id.viewpager);
		if (pages != null) {
			pages.setCurrentItem(2);
			idle(300);
			show(screen);
			tap(screen, R.id.btn_next);
		}
		for (int i = 0; i < 3 && screen != null && !(screen instanceof HomeActivity); i++) {
			Activity s = screen;
			waitFor(() -> s.isFinishing());
			screen = follow(s);
			if (screen != null) {
				show(screen);
			}
		}
		if (screen != null) {
			Activity home = screen;
			waitFor(() -> AppHarness.texts(home.getWindow().getDecorView()).size() > 12);
			idle(500);
			show(home);
		}
	}

	private static void show(Activity a) throws Exception {
		String name = a.getClass().getSimpleName();
		System.out.println("== " + name + " ==");
		System.out.println(screen(a));
		View root = a.getWindow().getDecorView();
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bmp));
			new File("target/screenshots").mkdirs();
			try (FileOutputStream out = new FileOutputStream("target/screenshots/" + name + ".png")) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("(picture: target/screenshots/" + name + ".png)");
		}
	}
}
