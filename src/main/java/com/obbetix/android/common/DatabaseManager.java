/*
 * Opens the SQLite file star.db in the app's data directory when constructed and runs raw SQL
 * against it. The helper creates and migrates nothing, so any tables the SQL uses must already
 * exist in that file. A caller constructs the manager, runs queries or statements, and then calls
 * close.
 */
package com.obbetix.android.common;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseManager {
	private DatabaseHelper mDBHelper;
	private SQLiteDatabase mSQLiteDB;
	private Context context;

	class DatabaseHelper extends SQLiteOpenHelper {
		Context context;

		DatabaseHelper(Context context) {
			// Reads the version from the enclosing manager instance, so it must already be set
			// when the helper is built.
			super(context, context.getApplicationInfo().dataDir + "/star.db",
					null, getDB_Version());
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

	// -------------------------------------------------------------------
	// fields
	// -------------------------------------------------------------------
	private int DB_Version = 1;

	// -------------------------------------------------------------------
	// constructor
	// -------------------------------------------------------------------
	public DatabaseManager(Context context, int DB_Version) {
		this.context = context;
		// Must precede open(), because open() builds the helper, which reads this version.
		setDB_Version(DB_Version);
		open();
	}

	// -------------------------------------------------------------------
	// methods
	// -------------------------------------------------------------------
	public DatabaseManager open() throws SQLException {
		mDBHelper = new DatabaseHelper(context);
		mSQLiteDB = mDBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Closes the helper and its database; open() can be called again to reopen it.
		mDBHelper.close();
	}

	public Cursor executeQuerySelect(String strSQL, String[] args) {
		Cursor c = null;
		mSQLiteDB.beginTransaction();
		c = mSQLiteDB.rawQuery(strSQL, args);
		mSQLiteDB.endTransaction();
		// Moves to the first row; on an empty result the cursor has no row to read. The caller
		// owns the cursor and closes it.
		c.moveToFirst();
		return c;
	}

	public void executeSQL(String strSQL) {
		mSQLiteDB.execSQL(strSQL);
	}

	public int getDB_Version() {
		return DB_Version;
	}

	public void setDB_Version(int DB_Version) {
		this.DB_Version = DB_Version;
	}
}
