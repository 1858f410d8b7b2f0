/*
 * Picks the first screen: with any row in the local user_token table it starts the Cordova main
 * screen, otherwise the WeChat login screen, then finishes so it leaves no entry on the back
 * stack.
 */
package com.eldavo.yibeiban;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.eldavo.yibeiban.auth.IndexActivity;
import com.eldavo.yibeiban.tool.Sqlite;
import com.ionicframework.yibeiban.CordovaApp;

public class StartActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Open the login when no user is stored
		SQLiteDatabase sqlite = new Sqlite(this).getInstance();
		Cursor cursor = sqlite.rawQuery("SELECT `token` FROM `user_token`", null);
		// Only the row count matters; the token value itself is never read.
		Intent intent = new Intent(this, cursor.getCount() > 0 ? CordovaApp.class : IndexActivity.class);
		cursor.close();
		sqlite.close();
		startActivity(intent);
		finish();
	}
}
