package com.renberel.suyou;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;

/** Two of the four mended slips, on the screens outside start-up and account (the others are in ShellTest). */
public class MendsTest extends AppHarness {

	@Test
	public void receiverNameDropsPunctuation() {
		AddAddressActivity add = start(AddAddressActivity.class, null);
		EditText name = view(add, R.id.ev_name);
		name.append("张#三");
		name.append("！");
		assertEquals("张三", name.getText().toString());
	}

	@Test
	public void payAddressRowOpensAddressList() throws Exception {
		login();
		PayActivity pay = start(PayActivity.class, null);
		tap(pay, R.id.rl_send_as);
		Activity list = follow(pay);
		assertTrue(list instanceof AddressActivity);
		waitFor(() -> screen(list).contains("翠苑一区"));
	}
}
