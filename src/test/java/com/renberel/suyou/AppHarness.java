package com.renberel.suyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renberel.base.BaseApplication;
import com.renberel.server.ShopServer;
import com.renberel.utils.SharePrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the tests and StartApp: the replacement server started in-process, the proxy and trust
 * settings pointing the app at it, and the steps a user takes (start a screen, type, tap, wait for the answer).
 */
// The JDK's own TLS talks to the replacement server; Robolectric's Conscrypt provider cannot read the JDK's curves
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	public static final String PHONE = "13800138000";
	public static final String PASSWORD = "123456";
	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = ShopServer.start(0);
		server.useAsProxy();
		// the app keeps some state in statics; a new test is a new start of the app
		setStatic(SharePrefUtil.class, "sp", null);
	}

	@After
	public void stopServer() {
		server.stop();
		((BaseApplication) RuntimeEnvironment.getApplication()).getVolleyRequestQueue().stop();
		ImageLoader.getInstance().destroy();
		// no token, password, code or openid went over plain http
		assertEquals("sent over plain http", List.of(), server.cleartext);
	}

	static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Idles the main looper until done holds, as the user waits for the screen to change. */
	public static void waitFor(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("timed out waiting", done.getAsBoolean());
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public static <T extends Activity> T start(Class<T> cls, Bundle extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The screen the given one opened (null if none), started as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static <V extends View> V view(Activity a, int id) {
		return a.findViewById(id);
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void tap(Activity a, int id) {
		assertTrue("cannot tap " + a.getResources().getResourceEntryName(id), a.findViewById(id).performClick());
	}

	/** The texts the user sees on the screen, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	public static String screen(Activity a) {
		return String.join(" | ", texts(a.getWindow().getDecorView()));
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Logs in through the app's own login screen, as the user does before the screens that need an account. */
	public LoginActivity login() {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.ev_phone, PHONE);
		type(login, R.id.ev_psd, PASSWORD);
		tap(login, R.id.btn_login);
		waitFor(login::isFinishing);
		return login;
	}
}
