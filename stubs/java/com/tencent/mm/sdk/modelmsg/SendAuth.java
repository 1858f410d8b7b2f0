// Stand-in for the WeChat SDK, a sign-in service (see README).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
	public static class Req extends BaseReq {
		public String scope;
	}

	public static class Resp extends BaseResp {
		public String code;
		public String state;
		public String country;
		public String lang;

		public Resp() {
			super(1);
		}
	}
}
