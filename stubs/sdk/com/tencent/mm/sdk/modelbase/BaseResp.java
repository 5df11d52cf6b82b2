// Stand-in for the WeChat SDK's response base (com.tencent.mm.sdk.modelbase.BaseResp); WeChat sign-in/sharing is not reproduced here.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	/** 0 = ok, -2 = cancelled by the user, -4 = denied. */
	public int errCode;

	public abstract int getType();
}
