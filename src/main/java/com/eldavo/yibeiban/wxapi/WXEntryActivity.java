/*
 * Receives WeChat SDK callbacks and routes them one of two ways, depending on whether
 * WeixinActivity.api is set. In the native login path, an authorization code is exchanged for an
 * access token on an AsyncTask. That task registers the user through Api.createUser and then opens
 * CordovaApp; any failure shows a toast and returns to IndexActivity. In the Cordova plugin path,
 * the result goes to Wechat.currentCallbackContext as success or as a named error, and the
 * activity finishes.
 */
package com.eldavo.yibeiban.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ionicframework.yibeiban.CordovaApp;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.eldavo.yibeiban.auth.IndexActivity;
import com.eldavo.yibeiban.auth.WeixinActivity;
import com.eldavo.yibeiban.tool.Ajax;
import com.eldavo.yibeiban.tool.Api;

import org.json.JSONException;
import org.json.JSONObject;

import xu.li.cordova.wechat.Wechat;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null WeixinActivity.api selects the native login handler, the same test onResp
		// uses; otherwise the plugin's API object handles the intent.
		if (WeixinActivity.api != null) {
			WeixinActivity.api.handleIntent(this.getIntent(), this);
		}
		else {
			Wechat.wxAPI.handleIntent(this.getIntent(), this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Unlike onCreate, this always hands the intent to Wechat.wxAPI, whatever
		// WeixinActivity.api holds.
		Wechat.wxAPI.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (WeixinActivity.api != null) {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				SendAuth.Resp res = (SendAuth.Resp) resp;
				// An ERR_OK response without a code is treated as a failed authorization.
				if (res.code == null) {
					cancelLogin("授权失败");
					return;
				}
				// The token exchange does network I/O, so it runs on an AsyncTask. This activity
				// stays open until onPostExecute calls acceptLogin or cancelLogin.
				new PostRequestAsyncTask().execute(res.code);
				return;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				cancelLogin("取消授权");
				return;
			default:
				cancelLogin("授权失败" + resp.errCode);
				return;
			}
		}
		else {
			Log.i(WXEntryActivity.class.getName(), resp.toString());
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				switch (resp.getType()) {
				// SendAuth response
				case 1:
					auth(resp);
					break;
				default:
					Wechat.currentCallbackContext.success();
					break;
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Wechat.currentCallbackContext.error("ERR_USER_CANCEL");
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Wechat.currentCallbackContext.error("ERR_AUTH_DENIED");
				break;
			case BaseResp.ErrCode.ERR_COMM:
				Wechat.currentCallbackContext.error("ERR_COMM");
				break;
			case BaseResp.ErrCode.ERR_SENT_FAILED:
				Wechat.currentCallbackContext.error("ERR_SENT_FAILED");
				break;
			case BaseResp.ErrCode.ERR_UNSUPPORT:
				Wechat.currentCallbackContext.error("ERR_UNSUPPORT");
				break;
			default:
				Wechat.currentCallbackContext.error("ERR_UNKNOWN");
				break;
			}
			finish();
		}
	}

	/**
	 * Forwards code, state, country and lang to the JavaScript callback. If building the JSON
	 * fails, the callback still succeeds with whichever fields were set before the failure.
	 */
	private void auth(BaseResp resp) {
		SendAuth.Resp res = (SendAuth.Resp) resp;
		Log.i("WEChat","AuthResp " + res);
		JSONObject response = new JSONObject();

		try {
			response.put("code", res.code);
			response.put("state", res.state);
			response.put("country", res.country);
			response.put("lang", res.lang);
		} catch (JSONException e) {
			Log.e(WXEntryActivity.class.getName(), "auth response failure", e);
		}

		Wechat.currentCallbackContext.success(response);
	}
	/**
	 * Both this method and acceptLogin use FLAG_ACTIVITY_CLEAR_TOP. If the target activity is
	 * already in the task, the activities above it are cleared; this activity then finishes.
	 */
	public void cancelLogin(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		Intent intent = new Intent();
		intent.setClass(this, IndexActivity.class); 
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
	}
	public void acceptLogin(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		Intent intent = new Intent();
		intent.setClass(this, CordovaApp.class); 
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
	}
	private class PostRequestAsyncTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... args) {
			if (args.length > 0) {
				try {
					String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + args[0] + "&grant_type=authorization_code";
					// Get
					String result = new Ajax().get(url);
					// Read Json
					JSONObject json = new JSONObject(result);
					// A missing field defaults to 0 or empty, so an error reply without a token
					// fails the check below and the task returns false.
					int expiresIn = (json.has("expires_in")) ? json.getInt("expires_in") : 0;
					String accessToken = (json.has("access_token")) ? json.getString("access_token") : "";
					String openId = (json.has("openid")) ? json.getString("openid") : "";
					if (expiresIn > 0 && accessToken != "") {
						Log.i("Authorize","Access token received. It will expires in " + expiresIn + " secs");
						// Passes the openid as id_3rd with type "4". The true or false from
						// createUser becomes the task's result.
						return new Api(WXEntryActivity.this).createUser("4", accessToken, openId);
					}
				} catch (Exception e) {
					Log.e("Authorize","Error " + e.getLocalizedMessage());
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean status) {
			// onPostExecute runs on the UI thread, which is why the toast and the next activity
			// are started here and not in doInBackground.
			if (status == false) {
				cancelLogin("授权失败");
			}
			else {
				acceptLogin("授权成功");
			}
		}
	}
}
