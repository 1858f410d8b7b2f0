/*
 * Opens the app-private database file, makes sure its tables exist on every construction, and
 * hands out the raw SQLiteDatabase for callers to use and close.
 */
package com.eldavo.yibeiban.tool;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class Sqlite {
	public SQLiteDatabase sqlite;
	/**
	 * Every statement is idempotent, so running all of them on each construction is harmless.
	 * CREATE IF NOT EXISTS skips existing tables, and the badge insert adds its single 0 row only
	 * while the table is empty.
	 */
	private static final String[] SCHEMA = {
		"CREATE TABLE IF NOT EXISTS `badge` (`badge_number` INTEGER)",
		"INSERT INTO `badge` SELECT 0 WHERE NOT EXISTS (SELECT 1 FROM `badge`)",
		"CREATE TABLE IF NOT EXISTS `user_token` (`id_ybb` INTEGER PRIMARY KEY, `token` TEXT)",
		"CREATE TABLE IF NOT EXISTS `user_profile` (`id_ybb` INTEGER PRIMARY KEY, `secret`, `work_year`, `current_salary`, `device_code`, `device_type`, `current_position`, `avatar`, `city`, `first_name`, `job_requirement`, `school`, `expected_salary`, `fake_name`, `company`, `id_member`, `gender`, `step`, `edu_level`)",
		"CREATE TABLE IF NOT EXISTS `user_contact` (`contact` PRIMARY KEY, `contact_type`)"
	};
	public Sqlite(Context context) {
		this.sqlite = context.openOrCreateDatabase("database.sqlite3", Context.MODE_PRIVATE, null);
		for (String sql : SCHEMA) {
			this.sqlite.execSQL(sql);
		}
	}
	public SQLiteDatabase getInstance() {
		return this.sqlite;
	}
}
