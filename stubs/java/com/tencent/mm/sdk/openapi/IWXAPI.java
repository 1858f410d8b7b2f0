// Stand-in for the WeChat SDK, a sign-in service (see README).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class IWXAPI {
	public BaseReq sentReq;

	public boolean registerApp(String appId) {
		return true;
	}

	/**
	 * Only records the request; the real SDK launches WeChat with it.
	 */
	public boolean sendReq(BaseReq req) {
		sentReq = req;
		return true;
	}

	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		Object message = intent.getSerializableExtra("wx");
		if (message instanceof BaseResp) {
			handler.onResp((BaseResp) message);
		} else if (message != null) {
			handler.onReq((BaseReq) message);
		}
		return message != null;
	}
}
