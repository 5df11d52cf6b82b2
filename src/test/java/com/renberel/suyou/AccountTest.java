/*
 * Robolectric tests drive the account screens against the inherited test server, typing into
 * fields, tapping buttons, then waiting for toasts, dialogs or finishing screens before checking
 * the saved user info read through ui() and the server's store. smsCode chains captcha, which
 * reads the captcha the server drew for the WebView's uid, into an SMS request and returns the
 * code the server recorded. weChatAnswers hands a WeChat token to a running login screen through
 * newIntent. Each test walks one flow from rejected input to success, so later steps rely on the
 * server and preference state the earlier steps left.
 */
package com.renberel.suyou;

import static com.renberel.suyou.ShellTest.dialogWith;
import static com.renberel.suyou.ShellTest.shows;
import static com.renberel.suyou.ShellTest.ui;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.renberel.entity.ShopCartInfo;
import com.renberel.entity.WXtokenInfo;
import com.renberel.fragment.HomeFragment;
import com.renberel.server.ShopStore;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The account: log in with a password or WeChat, the WeChat link screens, register, the password, log out. */
public class AccountTest extends AppHarness {

	/** Types the phone and the captcha the screen's WebView shows, asks for the SMS code and returns it. */
	String smsCode(Activity a, int captchaField, String phone) {
		// The phone is typed first so that lastSmsCode below is looked up under the same number
		// the screen sends.
		type(a, R.id.ev_phone, phone);
		type(a, captchaField, captcha(a));
		tap(a, R.id.btn_code);
		// The request completes later, so the server's record is polled until a code exists for
		// this phone, then read once more to return it.
		waitFor(() -> server.lastSmsCode(phone) != null);
		return server.lastSmsCode(phone);
	}

	/** The captcha the screen's WebView shows (the server draws it when asked for the uid). */
	String captcha(Activity a) {
		// Everything after "uid=" is taken as the uid, so that parameter must end the loaded URL.
		String url = shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
		return server.captchaText(url.substring(url.indexOf("uid=") + 4));
	}

	void tapFor(Activity a, int id, String expectedToast) {
		// The check behind the tap may finish after it returns, so the toast is waited for rather
		// than read at once.
		tap(a, id);
		waitFor(() -> expectedToast.equals(toast()));
	}

	/** WeChat's answer coming back to the login screen, as WXEntryActivity hands it over. */
	static void weChatAnswers(ActivityController<LoginActivity> login, String openid) {
		WXtokenInfo token = new WXtokenInfo();
		token.setOpenid(openid);
		// The access token is built from the openid, so each fake WeChat user gets a distinct,
		// predictable token.
		token.setAccess_token("at_" + openid);
		// newIntent delivers the answer to the login screen already running instead of starting
		// another one.
		login.newIntent(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("login", 5).putExtra("wxtoken", token));
	}

	@Test
	public void logInWithPhoneAndPassword() throws Exception {
		server.store.settings.appVersion.put("version", "1");
		HomeActivity home = start(HomeActivity.class, null);
		tap(home, R.id.ll_my);
		Activity login = follow(home);
		// Twelve digits are typed but the field holds PHONE afterwards, so the field keeps no more
		// than PHONE's length.
		type(login, R.id.ev_phone, "138001380001");
		assertEquals(PHONE, ((EditText) view(login, R.id.ev_phone)).getText().toString());
		type(login, R.id.ev_phone, "1380013800");
		tapFor(login, R.id.btn_login, "请输入正确的手机号");
		type(login, R.id.ev_phone, PHONE);
		// A five-character password fails the local check; the next one passes it but is wrong on
		// the server, which shows the login dialog until the error toast arrives.
		type(login, R.id.ev_psd, "12345");
		tapFor(login, R.id.btn_login, "请输入正确密码");
		type(login, R.id.ev_psd, "654321");
		tap(login, R.id.btn_login);
		assertNotNull(dialogWith("正在登录"));
		waitFor(() -> "手机号或密码错误".equals(toast()));
		assertNull(dialogWith("正在登录"));
		// The password is still wrong, yet an unknown number gets its own toast, so the number is
		// checked before the password.
		type(login, R.id.ev_phone, "13700137000");
		tapFor(login, R.id.btn_login, "该手机号未注册");
		type(login, R.id.ev_phone, PHONE);
		type(login, R.id.ev_psd, PASSWORD);
		tap(login, R.id.btn_login);
		// A successful login finishes the screen, and the stored user info then holds the
		// account's default address from the server store.
		waitFor(login::isFinishing);
		assertEquals(PHONE, ui("userName"));
		assertEquals(PASSWORD, ui("password"));
		assertEquals("1", ui("communityid"));
		assertEquals("1", ui("addressid"));
		assertEquals(PHONE, ui("accpterphone"));
		assertEquals("阳光花园3楼2单元101室", ui("address"));
		tap(home, R.id.ll_my);
		// The My tab shows the phone with its middle four digits masked.
		assertTrue(screen(home).contains("138****8000"));
	}

	@Test
	public void weChatLogIn() {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = c.get();
		// Robolectric has no WeChat app, so the tap only toasts and the button stays enabled for
		// another try.
		tap(login, R.id.btn_weixin);
		assertEquals("您没有安装微信，请先安装微信", toast());
		assertTrue(login.findViewById(R.id.btn_weixin).isEnabled());
		// An empty openid fails with the network-error toast and leaves no login dialog behind.
		weChatAnswers(c, "");
		waitFor(() -> "网络错误，请重新登录".equals(toast()));
		assertNull(dialogWith("正在登录"));
		// the server fails on it (code 500): the dialog goes too
		List<ShopStore.User> users = server.store.users;
		// Nulling the users list is what makes the server fail; the list is kept in users to be
		// put back before the next try.
		server.store.users = null;
		weChatAnswers(c, "oWX_13800138000");
		assertNotNull(dialogWith("正在登录"));
		waitFor(() -> dialogWith("正在登录") == null);
		// With the list back, the same openid logs in as user 1, the account the store links it
		// to.
		server.store.users = users;
		weChatAnswers(c, "oWX_13800138000");
		assertNotNull(dialogWith("正在登录"));
		waitFor(login::isFinishing);
		assertEquals("oWX_13800138000", ui("openid"));
		assertEquals("1", ui("userid"));
		// The token is made by the server, so only its length is checked.
		assertTrue(ui("token").length() > 5);
	}

	@Test
	public void unlinkedWeChatRegistersOrLinksAnAccount() throws Exception {
		// register: a new account gets the openid, then its community is chosen
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		// An openid no account holds opens the link screen instead of finishing the login.
		weChatAnswers(c, "oWX_new");
		waitFor(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
		Activity wx = follow(c.get());
		assertTrue(wx instanceof WxActivity);
		waitFor(() -> "资料获取失败".equals(toast()));
		// Choosing to register finishes the login screen, as the next line checks.
		tap(wx, R.id.btn_login);
		assertTrue(c.get().isFinishing());
		Activity reg = follow(wx);
		// The register screen's captcha field is ev_verify, so smsCode is given that id.
		type(reg, R.id.ev_code, smsCode(reg, R.id.ev_verify, "13700137000"));
		type(reg, R.id.ev_psd, "abc123");
		type(reg, R.id.ev_rt_psd, "abc123");
		tap(reg, R.id.btn_register);
		waitFor(reg::isFinishing);
		Activity bind = follow(reg);
		assertTrue(bind instanceof WxLoginActivity);
		// The bind screen links the openid on its own and finishes, closing the link screen too
		// and opening the community chooser.
		waitFor(bind::isFinishing);
		assertTrue(wx.isFinishing());
		assertTrue(follow(bind) instanceof ChooesAreaActivity);
		assertEquals("oWX_new", ui("openid"));
		assertTrue(server.store.byMobile("13700137000").openids.contains("oWX_new"));
		// link: the existing account 13900139000 gets the openid
		ActivityController<LoginActivity> c2 = Robolectric.buildActivity(LoginActivity.class).setup();
		weChatAnswers(c2, "oWX_other");
		waitFor(() -> shadowOf(c2.get()).peekNextStartedActivity() != null);
		wx = follow(c2.get());
		// the app's process was restarted on this screen: there is no login screen behind it now
		LoginActivity.instance = null;
		// With the static field cleared, the link flow must run with no login screen to close.
		tap(wx, R.id.btn_relation);
		Activity link = follow(wx);
		type(link, R.id.ev_phone, "1390013900");
		tapFor(link, R.id.btn_login, "请输入正确的手机号");
		type(link, R.id.ev_phone, "13900139000");
		type(link, R.id.ev_psd, "123456");
		tapFor(link, R.id.btn_login, "手机号或密码错误");
		type(link, R.id.ev_psd, "654321");
		tap(link, R.id.btn_login);
		waitFor(link::isFinishing);
		// The linked account is the store's user 2, and its openids now include the new one.
		assertEquals("2", ui("userid"));
		assertTrue(server.store.byMobile("13900139000").openids.contains("oWX_other"));
		// from now on WeChat logs that account in
		ActivityController<LoginActivity> c3 = Robolectric.buildActivity(LoginActivity.class).setup();
		weChatAnswers(c3, "oWX_other");
		// The linked openid now finishes the login at once.
		waitFor(c3.get()::isFinishing);
		assertEquals("13900139000", ui("userName"));
	}

	@Test
	public void registerWithCaptchaAndSmsCode() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		tap(login, R.id.rl_register);
		// Going to register finishes the login screen.
		assertTrue(login.isFinishing());
		Activity reg = follow(login);
		type(reg, R.id.ev_phone, "1370013700");
		tapFor(reg, R.id.btn_code, "请输入正确格式的手机号");
		type(reg, R.id.ev_phone, "13700137000");
		// A two-character captcha fails as missing; "0000" passes that check but is refused by the
		// server, after which the button shows the resend text.
		type(reg, R.id.ev_verify, "AB");
		tapFor(reg, R.id.btn_code, "请输入图片验证码");
		// Asking for the captcha text makes the server draw one for this uid, so the wrong guess
		// below is compared with a real captcha.
		captcha(reg);
		type(reg, R.id.ev_verify, "0000");
		tapFor(reg, R.id.btn_code, "图片验证码错误");
		TextView again = view(reg, R.id.btn_code);
		assertEquals("重新发送", again.getText().toString());
		String code = smsCode(reg, R.id.ev_verify, "13700137000");
		// Once a code is sent, the button shows a countdown.
		assertTrue(again.getText().toString().startsWith("剩余"));
		type(reg, R.id.ev_code, "12");
		tapFor(reg, R.id.btn_register, "请输入正确格式的验证码");
		// A code sure to differ from the real one: "2222" when the real one is "1111", otherwise
		// "1111"; it passes the format check, so the password checks run and the server refuses
		// the code last.
		type(reg, R.id.ev_code, code.equals("1111") ? "2222" : "1111");
		type(reg, R.id.ev_psd, "abc12");
		tapFor(reg, R.id.btn_register, "密码不少于6位");
		type(reg, R.id.ev_psd, "abc123");
		type(reg, R.id.ev_rt_psd, "abc124");
		tapFor(reg, R.id.btn_register, "两次密码不正确,请重新输入");
		type(reg, R.id.ev_rt_psd, "abc123");
		tapFor(reg, R.id.btn_register, "验证码错误");
		type(reg, R.id.ev_code, code);
		tap(reg, R.id.btn_register);
		waitFor(reg::isFinishing);
		Activity area = follow(reg);
		assertTrue(area instanceof ChooesAreaActivity);
		// A new account goes straight to the community chooser with area 0.
		assertEquals(0, area.getIntent().getIntExtra("area", -1));
		assertEquals("13700137000", ui("userName"));
		assertTrue(ui("token").length() > 5);
		assertEquals("abc123", server.store.byMobile("13700137000").password);
	}

	@Test
	public void resetPasswordWithSmsCode() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		tap(login, R.id.tv_forget_psd);
		Activity one = follow(login);
		// The forget link opens its screen with forgetpsd set to "1".
		assertEquals("1", one.getIntent().getStringExtra("forgetpsd"));
		// Eleven digits starting with 2 still fail the phone format check.
		type(one, R.id.ev_phone, "23800138000");
		tapFor(one, R.id.btn_code, "请输入正确格式的手机号");
		type(one, R.id.ev_phone, PHONE);
		type(one, R.id.ev_imgverify, "AB");
		tapFor(one, R.id.btn_code, "请输入正确的图片验证码");
		String code = smsCode(one, R.id.ev_imgverify, PHONE);
		type(one, R.id.ev_code, "12");
		tapFor(one, R.id.btn_right, "请输入正确格式的验证码");
		// Same trick as on the register screen: a well-formed code that cannot match the real one.
		type(one, R.id.ev_code, code.equals("1111") ? "2222" : "1111");
		tapFor(one, R.id.btn_right, "验证码错误");
		type(one, R.id.ev_code, code);
		tap(one, R.id.btn_right);
		waitFor(one::isFinishing);
		Activity two = follow(one);
		type(two, R.id.ev_psd, "new12");
		tapFor(two, R.id.btn_right, "密码至少6位数");
		type(two, R.id.ev_psd, "new123");
		type(two, R.id.ev_rt_psd, "new124");
		tapFor(two, R.id.btn_right, "帐号密码不一致，请检查后输入");
		type(two, R.id.ev_rt_psd, "new123");
		// The success toast comes with the second screen finishing, as the next line checks.
		tapFor(two, R.id.btn_right, "修改成功");
		assertTrue(two.isFinishing());
		assertEquals("new123", server.store.byMobile(PHONE).password);
	}

	@Test
	public void myPageLogsOut() throws Exception {
		server.store.settings.appVersion.put("version", "1");
		login();
		// A cart row is saved before the home screen opens, so logging out can be seen clearing
		// it.
		new ShopCartInfo("201", "4.50", "3.80", "本地菠菜", "", "500g", "", 2, 80, "0").save();
		ActivityController<HomeActivity> homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = homeScreen.get();
		// Orders and My are opened before logging out, so the recreate below has those pages to
		// bring back.
		tap(home, R.id.ll_order);
		tap(home, R.id.ll_my);
		tap(home, R.id.btn_bind);
		assertEquals("敬请期待", toast());
		tap(home, R.id.btn_change_psd);
		assertTrue(follow(home) instanceof ChangePsdOneActivity);
		tap(home, R.id.rl_logout);
		Dialog ask = dialogWith("确定要退出登录吗？");
		// Cancel only closes the dialog; the token is still there.
		ask.findViewById(R.id.btn_cancel).performClick();
		assertFalse(ask.isShowing());
		assertTrue(ui("token").length() > 5);
		tap(home, R.id.rl_logout);
		// The dialog object from the first ask is reused here, and confirming logs out.
		ask.findViewById(R.id.btn_right).performClick();
		assertFalse(ask.isShowing());
		assertEquals(0, DataSupport.findAll(ShopCartInfo.class).size());
		// Each key must read as an empty string; the key is passed as the message so a failure
		// names it.
		for (String key : new String[]{"userName", "password", "token", "community", "communityid", "accptername", "accpterphone", "addressid", "address", "openid"}) {
			assertEquals(key, "", ui(key));
		}
		assertTrue(shows(home, HomeFragment.class));
		// The cart badge hides once the cart is empty.
		assertNotEquals(android.view.View.VISIBLE, home.findViewById(R.id.tv_num).getVisibility());
		tap(home, R.id.ll_my);
		// Logged out, the My tab asks for a login instead of opening.
		assertEquals("请先登录", toast());
		// the screen is turned: the system brings back the pages shown so far (Orders and My too, now logged out)
		homeScreen.recreate();
		assertTrue(shows(homeScreen.get(), HomeFragment.class));
	}
}
