/*
 * Stores saved logins as rows of the SQLite table user in campus.db, one row per User with name,
 * password and status. Every method takes a database from the helper and closes it in a finally
 * block, so no connection stays open between calls. addUser writes the new row's rowid into the
 * User, and delUser uses that id to remove exactly that row.
 */
package com.fenlero.campus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** Saved logins in the table user of databases/campus.db. */
public class UserDao {

	private static final String DB_NAME = "campus.db";
	private static final String TABLE = "user";

	private final SQLiteOpenHelper helper;

	public UserDao(Context context) {
		// The application context lets the helper outlive the screen that created the DAO.
		helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// The table declares no key column, so rows are told apart by SQLite's implicit
				// rowid.
				db.execSQL("CREATE TABLE " + TABLE + " (userName TEXT, passWord TEXT, status INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public List<User> queryAllUser() {
		List<User> users = new ArrayList<User>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Cursor columns are read by index in this projection's order, so rowid at 0 fills id and
		// status at 3 fills status.
		Cursor c = db.query(TABLE, new String[] { "rowid", "userName", "passWord", "status" },
				null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				User u = new User();
				u.id = c.getLong(0);
				u.setUserName(c.getString(1));
				u.setPassWord(c.getString(2));
				u.setStatus(c.getInt(3));
				users.add(u);
			}
		} finally {
			c.close();
			db.close();
		}
		return users;
	}

	public void addUser(User user) {
		ContentValues values = new ContentValues();
		values.put("userName", user.getUserName());
		values.put("passWord", user.getPassWord());
		values.put("status", user.getStatus());
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// insert returns the new rowid, or -1 when the insert fails, so id is -1 after a
			// failure.
			user.id = db.insert(TABLE, null, values);
		} finally {
			db.close();
		}
	}

	public void delUser(User user) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// A positive id deletes one row. Otherwise delUser matches by name, which removes
			// every row with that name; for example, a new User named amy with id 0 deletes all
			// amy rows. A null name needs IS NULL because "= ?" never matches NULL in SQL.
			if (user.id > 0) {
				db.delete(TABLE, "rowid = ?", new String[] { String.valueOf(user.id) });
			} else if (user.getUserName() == null) {
				db.delete(TABLE, "userName IS NULL", null);
			} else {
				db.delete(TABLE, "userName = ?", new String[] { user.getUserName() });
			}
		} finally {
			db.close();
		}
	}
}
