/*
 * Stores the contact list in a local SQLite database. Its single table is keyed by username and
 * holds nick and header. Each save replaces the whole stored list in one transaction.
 */
package com.valnenix.lulut.db;

import java.util.List;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valnenix.lulut.domain.User;

public class UserDao {
	private SQLiteOpenHelper dbHelper;

	public UserDao(Context context) {
		// Database version 1; onUpgrade does nothing, so raising the version would leave the
		// existing table as it is.
		dbHelper = new SQLiteOpenHelper(context, "lulut_contacts.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE contacts (username TEXT PRIMARY KEY, nick TEXT, header TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	// 保存联系人列表，替换原有内容
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// The delete and the inserts share one transaction, so if any insert throws,
			// endTransaction rolls back and the previous list stays.
			db.delete("contacts", null, null);
			for (User user : contactList) {
				// INSERT OR REPLACE means a duplicate username in the input keeps the last one
				// given.
				db.execSQL("INSERT OR REPLACE INTO contacts (username, nick, header) VALUES (?, ?, ?)",
						new Object[] { user.getUsername(), user.getNick(), user.getHeader() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}
}
