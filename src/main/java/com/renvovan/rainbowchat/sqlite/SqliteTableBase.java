/*
 * Base class for tables stored in one local SQLite file that all subclasses share. Each helper
 * method opens the database through the single shared DBHelper, so subclasses never hold their own
 * connection. count, insert and update take an explicit table name, while query always reads the
 * subclass's own table from getTableName.
 */
package com.renvovan.rainbowchat.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地SQLite数据表操作的基类：所有表共用一个数据库文件（见 {@link DBHelper}），
 * 子类通过 {@link #getTableName()} 指明自己操作的表.
 */
public abstract class SqliteTableBase
{
	/**
	 * Needed only to reach the shared DBHelper.
	 */
	protected Context context;

	public SqliteTableBase(Context context)
	{
		this.context = context;
	}

	/** 本表的表名 */
	public abstract String getTableName();

	protected SQLiteDatabase db()
	{
		// Fetched again on every call. SQLiteOpenHelper hands back its cached database once one is
		// open, so repeated calls do not reopen the file.
		return DBHelper.getInstance(context).getWritableDatabase();
	}

	/** 统计指定表中满足条件的行数 */
	protected long count(String table, String whereClause)
	{
		// A null whereClause counts every row.
		return DatabaseUtils.queryNumEntries(db(), table, whereClause);
	}

	/** @return 新行的rowid，失败时为-1 */
	protected long insert(String table, String nullColumnHack, ContentValues values)
	{
		return db().insert(table, nullColumnHack, values);
	}

	/** @return 受影响的行数 */
	protected long update(String table, ContentValues values, String whereClause)
	{
		// No bind arguments are passed, so the whereClause must carry its values written out as
		// text.
		return db().update(table, values, whereClause, null);
	}

	/** 查询本表中满足条件的行（whereClause 可含 order by 子句） */
	protected Cursor query(String[] columns, String whereClause)
	{
		// The whereClause is passed as the selection, and grouping, having and ordering are all
		// null.
		return db().query(getTableName(), columns, whereClause, null, null, null, null);
	}

	/**
	 * 旧版数据表所在的数据库.
	 */
	static class DBHelper extends SQLiteOpenHelper
	{
		/**
		 * The file is named here and shared by every table subclass.
		 */
		private static final String DB_NAME = "rainbowchat_local.db";
		/**
		 * SQLiteOpenHelper calls onCreate when the file has no version yet, and onUpgrade when
		 * this number is higher than the stored one.
		 */
		private static final int DB_VERSION = 1;
		private static DBHelper instance = null;

		private DBHelper(Context context)
		{
			super(context, DB_NAME, null, DB_VERSION);
		}

		/**
		 * Synchronized so that two threads calling at the same moment still end up with a single
		 * helper.
		 */
		static synchronized DBHelper getInstance(Context context)
		{
			if (instance == null)
				instance = new DBHelper(context.getApplicationContext());
			return instance;
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Creates only alarms_history. "if not exists" makes a second run leave an existing
			// table alone.
			db.execSQL("create table if not exists alarms_history ("
					+ "_id INTEGER primary key autoincrement, "
					+ "_acount_uid TEXT, alarmType TEXT, dataId TEXT, title TEXT, alarm_content TEXT, "
					+ "date INTEGER, flag_num TEXT, extra_string1 TEXT, is_always_top TEXT, "
					+ "user_head_url TEXT, _update_time TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}
}
