// Stand-in for the WeChat SDK's share request (com.tencent.mm.sdk.modelmsg.SendMessageToWX): a plain holder.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

	public static final int TYPE = 2;

	public static class Req extends BaseReq {
		public WXMediaMessage message;

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
