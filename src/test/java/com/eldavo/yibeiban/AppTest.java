/*
 * Robolectric tests drive the app through launch routing, WeChat login and its failures, WeChat
 * answers meant for the page, JPush broadcasts and location upload. Before each test the local
 * HTTPS servers start, async tasks are made to run inline and the shared WeChat handles are reset.
 * Helpers start an activity and drain the main looper, then read its content view, its next
 * started activity or a query's first row.
 */
package com.eldavo.yibeiban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.eldavo.yibeiban.auth.IndexActivity;
import com.eldavo.yibeiban.auth.WeixinActivity;
import com.eldavo.yibeiban.tool.Api;
import com.eldavo.yibeiban.tool.Sqlite;
import com.eldavo.yibeiban.wxapi.WXEntryActivity;
import com.ionicframework.yibeiban.CordovaApp;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stub.Servers;
import xu.li.cordova.wechat.Wechat;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.DeviceGeocoder.class)
public class AppTest {
	private final Application context = RuntimeEnvironment.getApplication();

	// The device's geocoder
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Ignores the coordinates and maxResults and returns one three-line address, so the
		 * location test can compare the joined text exactly.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, "北京市");
			address.setAddressLine(1, "朝阳区");
			address.setAddressLine(2, "建国路88号");
			return Arrays.asList(address);
		}
	}

	@Before
	public void setUp() throws Exception {
		// Returns at once after the first call, so the ports are bound once per JVM and the
		// in-memory users persist across tests.
		Servers.start();
		// AsyncTask work runs on the calling thread, so server calls finish before the activity
		// under test is returned.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A null handle is the state with no login pending; the failed-login test sets it to the
		// plugin's handle instead.
		WeixinActivity.api = null;
		Wechat.wxAPI = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
		Wechat.currentCallbackContext = new CallbackContext();
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static View content(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static String opened(Activity activity) {
		// Takes the next recorded started intent and returns its target class; with none recorded
		// this throws a NullPointerException.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private Cursor query(String sql) {
		Cursor cursor = new Sqlite(context).getInstance().rawQuery(sql, null);
		// Positioned on the first row so callers read column 0 directly; on an empty result only
		// getCount is meaningful.
		cursor.moveToFirst();
		return cursor;
	}

	// WeChat's answer, in an intent to WXEntryActivity
	private static Activity answer(BaseResp resp, int errCode) {
		Bundle bundle = new Bundle();
		// Set before the response goes into the bundle that WXEntryActivity reads from its intent
		// extras, as WeChat's reply would arrive.
		resp.errCode = errCode;
		resp.toBundle(bundle);
		return start(WXEntryActivity.class, new Intent().putExtras(bundle));
	}

	private static SendAuth.Resp auth(String code) {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = code;
		return resp;
	}

	// The README's start command runs this: it prints the screen that the launcher opens and what it shows
	@Test
	public void startOpensTheLoginWithoutAUserElseTheMainScreen() {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Intent login = shadowOf(start(StartActivity.class, launch)).getNextStartedActivity();
		TextView button = (TextView) content(start(IndexActivity.class, login));
		System.out.println(login.getComponent().getClassName() + " shows " + button.getText());
		assertEquals(IndexActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("微信登录", button.getText().toString());
		new Sqlite(context).getInstance().execSQL("INSERT INTO `user_token` VALUES (?, ?)", new Object[]{1, "token"});
		assertEquals(CordovaApp.class.getName(), opened(start(StartActivity.class, launch)));
		CordovaApp main = start(CordovaApp.class, null);
		assertEquals(main.launchUrl, shadowOf((WebView) content(main)).getLastLoadedUrl());
	}

	@Test
	public void weixinLoginStoresTheUserAndOpensTheMainScreen() throws Exception {
		Activity index = start(IndexActivity.class, null);
		content(index).performClick();
		start(WeixinActivity.class, shadowOf(index).getNextStartedActivity());
		assertEquals("snsapi_userinfo", ((SendAuth.Req) WeixinActivity.api.sentReq).scope);

		// Codes are single-use on the token server, so each test passes its own; the token and
		// sign-up calls are done before the answer routes to the main screen.
		assertEquals(CordovaApp.class.getName(), opened(answer(auth("code-1"), BaseResp.ErrCode.ERR_OK)));
		assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
		// users is static and outlives each test, so the newest entry is taken as the one this
		// login created.
		JSONObject user = Servers.users.get(Servers.users.size() - 1);
		// The profile is joined to its token and crossed with every contact row, so a count of 1
		// means exactly one of each was stored.
		Cursor row = query("SELECT `id_ybb` || `secret` || `device_code` || `token` || `contact` FROM `user_profile` JOIN `user_token` USING (`id_ybb`), `user_contact`");
		assertEquals(1, row.getCount());
		// Expected row, concatenated: server id, secret, this device's JPush registration id,
		// server token, then the contact, which the server sets to id_3rd.
		assertEquals(user.getInt("id_ybb") + user.getString("secret") + JPushInterface.getRegistrationID(context) + user.getString("token") + user.getString("id_3rd"), row.getString(0));
		// The log keeps no token or secret
		String logs = ShadowLog.getLogs().toString();
		for (String secret : new String[] {user.getString("token"), user.getString("secret"), "YOUR_WECHAT_APP_SECRET"}) assertFalse(secret, logs.contains(secret));
	}

	private static void assertLoginFails(SendAuth.Resp resp, int errCode, String toast) {
		assertEquals(IndexActivity.class.getName(), opened(answer(resp, errCode)));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// Reset so a later call that shows no toast reads null rather than this one's text.
		ShadowToast.reset();
	}

	@Test
	public void failedWeixinLoginsReturnToTheLoginScreen() {
		// Marks a login as pending, so these answers take the login path instead of going to the
		// page.
		WeixinActivity.api = Wechat.wxAPI;
		assertLoginFails(auth(null), BaseResp.ErrCode.ERR_USER_CANCEL, "取消授权");
		assertLoginFails(auth(null), BaseResp.ErrCode.ERR_OK, "授权失败");
		// The token endpoint refuses an empty code
		assertLoginFails(auth(""), BaseResp.ErrCode.ERR_OK, "授权失败");
		assertEquals(0, query("SELECT * FROM `user_token`").getCount());
	}

	// What the page gets from WeChat's answer
	private static String page(BaseResp resp, int errCode) {
		// The answer activity must finish itself either way; the result is the callback's success
		// flag and message, e.g. true with the JSON payload.
		assertTrue(answer(resp, errCode).isFinishing());
		return Wechat.currentCallbackContext.success + " " + Wechat.currentCallbackContext.message;
	}

	@Test
	public void weixinAnswersReachThePageWithNoLoginPending() {
		SendAuth.Resp auth = auth("code-page");
		auth.state = "state";
		assertEquals("true {\"code\":\"code-page\",\"state\":\"state\"}", page(auth, BaseResp.ErrCode.ERR_OK));
		// A successful answer of another type, here 2, carries no payload, so the message is null.
		assertEquals("true null", page(new BaseResp(2), BaseResp.ErrCode.ERR_OK));
		assertEquals("false ERR_USER_CANCEL", page(new BaseResp(2), BaseResp.ErrCode.ERR_USER_CANCEL));
		assertEquals("false ERR_AUTH_DENIED", page(new BaseResp(2), BaseResp.ErrCode.ERR_AUTH_DENIED));
		Bundle request = new Bundle();
		new BaseReq().toBundle(request);
		assertTrue(start(WXEntryActivity.class, new Intent().putExtras(request)).isFinishing());
	}

	// A broadcast as the JPush service sends it
	private void push(String action) {
		// Sent with the package name as category and a message extra, then the main looper runs
		// the receivers that matched.
		context.sendBroadcast(new Intent(action).addCategory(context.getPackageName()).putExtra(JPushInterface.EXTRA_MESSAGE, "hello"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushNotificationsCountOnTheBadgeAndOpenTheApp() {
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		push(JPushInterface.ACTION_MESSAGE_RECEIVED);
		new com.eldavo.yibeiban.tool.JPushReceiver().onReceive(context, new Intent("cn.jpush.android.intent.CONNECTION"));
		// Only the two received notifications count: the custom message and the connection event
		// leave the badge at 2.
		assertEquals(2, query("SELECT `badge_number` FROM `badge`").getInt(0));
		assertNull(shadowOf(context).getNextStartedActivity());
		push(JPushInterface.ACTION_NOTIFICATION_OPENED);
		Intent started = shadowOf(context).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), started.getComponent().getClassName());
		// Compared exactly: the start from the receiver carries FLAG_ACTIVITY_NEW_TASK and no
		// other flag.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
	}

	@Test
	public void saveLocationPostsTheLastNetworkLocationAndItsAddress() throws Exception {
		Api api = new Api(context);
		assertTrue(api.createUser("4", "token", "openid-location"));
		JSONObject user = Servers.users.get(Servers.users.size() - 1);
		// With no last known network location, saveLocation returns false and the server stores
		// nothing.
		assertFalse(api.saveLocation(user.getInt("id_ybb"), user.getString("secret")));
		assertFalse(user.has("location"));

		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(39.9);
		location.setLongitude(116.4);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
		assertTrue(api.saveLocation(user.getInt("id_ybb"), user.getString("secret")));
		// The server keeps the posted params: the coordinates plus the three address lines joined
		// by single spaces.
		assertEquals("{\"geo_lat\":39.9,\"geo_lng\":116.4,\"location\":\"北京市 朝阳区 建国路88号\"}", user.getJSONObject("location").toString());
	}
}
