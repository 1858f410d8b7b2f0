/*
 * Handles JPush broadcasts. Custom messages are printed, and a received notification increments
 * the badge counter in the local database. An opened notification launches StartActivity in a new
 * task. The status flag makes the checks act as an else-if chain, so at most one branch runs and
 * anything unmatched is logged as unhandled. Registration-id broadcasts are matched but do
 * nothing.
 */
package com.eldavo.yibeiban.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.eldavo.yibeiban.StartActivity;

public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive - " + intent.getAction());
		Boolean status = false;
		if (status == false && JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			status = true;
		}
		if (status == false && JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			System.out.println("收到了自定义消息。消息内容是："
					+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			status = true;
		}
		if (status == false && JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			System.out.println("收到了通知");
			// 本地数据库中的徽章数加一
			SQLiteDatabase sqlite = new Sqlite(context).getInstance();
			// Updates every badge row. Sqlite inserts its 0 row only while the table is empty, so
			// this normally bumps a single counter: 0, 1, 2 as notifications arrive.
			sqlite.execSQL("UPDATE `badge` SET `badge_number` = `badge_number` + 1;", new Object[0]);
			sqlite.close();
			status = true;
		}
		if (status == false && JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			System.out.println("用户点击打开了通知");
			// 打开自定义的Activity
			Intent i = new Intent(context, StartActivity.class);
			// A receiver's context is not an Activity, so starting an Activity from it requires
			// FLAG_ACTIVITY_NEW_TASK.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			status = true;
		}
		if (status == false) {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}
}
