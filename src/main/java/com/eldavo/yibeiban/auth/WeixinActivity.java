/*
 * Starts WeChat sign-in: it makes and registers an API handle, sends an authorization request for
 * the snsapi_userinfo scope and closes at once without waiting for a reply.
 */
package com.eldavo.yibeiban.auth;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeixinActivity extends Activity {
	/**
	 * Static so other code, such as the tests, can reach the handle made here.
	 */
	public static IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		// WeChat answers to WXEntryActivity
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		api.sendReq(req);
		finish();
	}
}
