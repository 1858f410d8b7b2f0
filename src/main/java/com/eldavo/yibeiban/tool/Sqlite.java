package com.eldavo.yibeiban.tool;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class Sqlite {
	public SQLiteDatabase sqlite;
	public Sqlite(Context context) {
		this.sqlite = context.openOrCreateDatabase("database.sqlite3", Context.MODE_PRIVATE, null);
	}
	public SQLiteDatabase getInstance() {
		return this.sqlite;
	}
}
