package com.renberel.suyou;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;

/** The receiver's address outside the address list: the form's name field drops punctuation, and the pay screen's address row opens the address list. */
public class ReceiverAddressTest extends AppHarness {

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
