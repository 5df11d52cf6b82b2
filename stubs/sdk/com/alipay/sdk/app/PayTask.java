// Stand-in for the Alipay SDK's payment call (com.alipay.sdk.app.PayTask); billing is not reproduced here:
// every payment comes back unpaid, as if the user had cancelled it (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
		// no payment screen is shown
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
