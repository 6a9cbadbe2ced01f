/*
 * Stores signed-in accounts in a SQLite table opened through a private SQLiteOpenHelper. Each call
 * opens the database and closes it before returning, so an instance holds no open connection
 * between calls. The autoincrement _id records login order: saveUser removes any row for the same
 * user id before inserting, so logging in again moves that user to the newest _id. findAllUsers
 * then sorts by _id descending.
 */
package com.calravel.vguo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calravel.vguo.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 已登录用户表的读写，最近登录的用户排在最前
 */
public class UserInfoServices {
	private static final String DB_NAME = "weibo_user.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "userinfo";

	private DBHelper helper;

	public UserInfoServices(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * 保存登录用户，同一用户再次登录时替换原记录
	 */
	public void saveUser(UserInfo user) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// A delete followed by an insert, rather than an update, gives a returning user a new,
			// highest _id. With no matching row, the delete removes nothing.
			db.delete(TABLE, "user_id = ?", new String[] { user.getUserId() });
			ContentValues values = new ContentValues();
			values.put("user_id", user.getUserId());
			values.put("user_name", user.getUserName());
			values.put("type", user.getType());
			values.put("token", user.getToken());
			values.put("token_secret", user.getTokenSecret());
			values.put("is_default", user.getIsDefault());
			values.put("expires_time", user.getExpiresTime());
			db.insert(TABLE, null, values);
		} finally {
			db.close();
		}
	}

	/**
	 * 所有登录过的用户，最近登录的在前；没有用户时返回null
	 */
	public List<UserInfo> findAllUsers() {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<UserInfo> users = new ArrayList<UserInfo>();
		Cursor c = db.query(TABLE, new String[] { "user_id", "user_name", "type",
				"token", "token_secret", "is_default", "expires_time" }, null,
				null, null, null, "_id DESC");
		try {
			while (c.moveToNext()) {
				// Column indices follow the projection order given above, not the table's column
				// order.
				users.add(new UserInfo(c.getString(0), c.getString(1), c
						.getString(2), c.getString(3), c.getString(4), c
						.getString(5), c.getLong(6)));
			}
		} finally {
			c.close();
			db.close();
		}
		// An empty table yields null rather than an empty list, so callers must check for null.
		return users.size() == 0 ? null : users;
	}

	private static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			// Raising DB_VERSION triggers onUpgrade, which drops the table and every saved login
			// with it.
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// AUTOINCREMENT never reuses an _id, so sorting by it keeps login order even after
			// deletes.
			db.execSQL("CREATE TABLE " + TABLE
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT NOT NULL,"
					+ " user_name TEXT, type TEXT, token TEXT, token_secret TEXT,"
					+ " is_default TEXT, expires_time INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}
}
