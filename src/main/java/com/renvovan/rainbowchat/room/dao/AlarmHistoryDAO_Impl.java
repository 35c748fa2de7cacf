/*
 * Stores and reads alarm-history rows in the SQLite table alarms_history_new through Room. Every
 * write follows the same pattern: check the calling context, bind arguments in placeholder order,
 * run inside a transaction that commits only once setTransactionSuccessful is reached, then
 * release any shared statement. Whole-entity writes use one insert-or-replace adapter and one
 * delete adapter keyed on _id. Targeted updates and deletes reuse six SharedSQLiteStatement
 * objects built once in the constructor. The four list queries turn each cursor row back into an
 * AlarmsHistory with the same null-aware twelve-column mapping.
 */
package com.renvovan.rainbowchat.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renvovan.rainbowchat.room.entity.AlarmsHistory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements AlarmHistoryDAO against a single RoomDatabase. Every field is final and set in the
 * constructor, so the adapters and prepared statements are shared by every call made on this
 * instance.
 */
public final class AlarmHistoryDAO_Impl implements AlarmHistoryDAO {
  /**
   * Database that supplies transactions, compiled statements and query cursors for every method
   * below.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole AlarmsHistory row. It uses INSERT OR REPLACE, so a row that clashes on a key is
   * overwritten rather than causing a failure.
   */
  private final EntityInsertionAdapter<AlarmsHistory> __insertionAdapterOfAlarmsHistory;

  /**
   * Deletes a row by matching only its _id; every other field of the passed entity is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<AlarmsHistory> __deletionAdapterOfAlarmsHistory;

  /**
   * Rewrites seven display columns of the rows that share a dataId; backs update().
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdate;

  /**
   * Blanks user_head_url for one dataId; backs clearUserHeadUrl().
   */
  private final SharedSQLiteStatement __preparedStmtOfClearUserHeadUrl;

  /**
   * Sets the pin flag and update time for one dataId; backs updateAlwaysTop().
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateAlwaysTop;

  /**
   * Resets flag_num to '0' for every row of one account; backs clearAllUnread().
   */
  private final SharedSQLiteStatement __preparedStmtOfClearAllUnread;

  /**
   * Deletes rows that match account, alarm type and dataId together; backs deleteHistory().
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteHistory;

  /**
   * Removes rows whose dataId repeats, keeping one per dataId; backs removeAlarmRepeatMsg().
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveAlarmRepeatMsg;

  /**
   * Builds every adapter and statement up front. Each createQuery body only supplies SQL text, and
   * Room compiles it against __db when the statement is first used.
   */
  public AlarmHistoryDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAlarmsHistory = new EntityInsertionAdapter<AlarmsHistory>(__db) {
      @Override
      public String createQuery() {
        // The twelve column names and the twelve placeholders are paired by position. The bind
        // method below must fill index 1 with date, index 2 with extra_string1, and so on through
        // index 12 with title, or values would land in the wrong columns.
        return "INSERT OR REPLACE INTO `alarms_history_new` (`date`,`extra_string1`,`alarmType`,`user_head_url`,`dataId`,`flag_num`,`alarm_content`,`_acount_uid`,`is_always_top`,`_update_time`,`_id`,`title`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlarmsHistory value) {
        // Each field is checked for null first because the typed bind calls take non-null values.
        // A null getter result is stored as SQL NULL instead of failing.
        if (value.getDate() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getDate());
        }
        if (value.getExtraString1() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getExtraString1());
        }
        if (value.getAlarmType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAlarmType());
        }
        if (value.getUserHeadUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserHeadUrl());
        }
        if (value.getDataId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDataId());
        }
        if (value.getFlagNum() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFlagNum());
        }
        if (value.getAlarmContent() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAlarmContent());
        }
        if (value.getAccountUid() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAccountUid());
        }
        if (value.isAlwaysTop() == null) {
          stmt.bindNull(9);
        } else {
          // is_always_top is stored as text, not as a boolean. Whether it is NULL is what
          // listTopHistory and listNotTopHistory use to split pinned rows from unpinned ones.
          stmt.bindString(9, value.isAlwaysTop());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUpdateTime());
        }
        // With a null id, SQL NULL is bound for _id, and the database decides how that key column
        // is filled.
        if (value.getId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getTitle());
        }
      }
    };
    this.__deletionAdapterOfAlarmsHistory = new EntityDeletionOrUpdateAdapter<AlarmsHistory>(__db) {
      @Override
      public String createQuery() {
        // Only the _id of the passed entity decides which row goes; the other fields play no part.
        return "DELETE FROM `alarms_history_new` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlarmsHistory value) {
        // A null id binds NULL, and `_id = NULL` is never true in SQL, so the call then deletes
        // nothing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders run title, date, user_head_url, flag_num, alarm_content, is_always_top,
        // _update_time, then dataId last. update() binds its parameters in this order, not in the
        // order of its own argument list.
        final String _query = "\n"
                + "        update alarms_history_new set \n"
                + "            title = ?,\n"
                + "            date = ?,\n"
                + "            user_head_url = ?,\n"
                + "            flag_num = ?,\n"
                + "            alarm_content = ?,\n"
                + "            is_always_top = ?,\n"
                + "            _update_time = ?\n"
                + "        where dataId = ?\n"
                + "        ";
        return _query;
      }
    };
    this.__preparedStmtOfClearUserHeadUrl = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets an empty string rather than NULL, so the column stays non-null after clearing.
        final String _query = "\n"
                + "        update alarms_history_new set \n"
                + "            user_head_url = ''\n"
                + "        where dataId = ?\n"
                + "        ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAlwaysTop = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Binding order is is_always_top (1), _update_time (2), dataId (3). Passing null for the
        // first argument moves the row into the list returned by listNotTopHistory.
        final String _query = "\n"
                + "        update alarms_history_new set \n"
                + "            is_always_top = ?,\n"
                + "            _update_time = ?\n"
                + "        where dataId = ?\n"
                + "        ";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllUnread = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Writes the text '0' into flag_num for every row of the account, whatever its alarm type
        // or dataId.
        final String _query = "\n"
                + "        update alarms_history_new set \n"
                + "            flag_num = '0'\n"
                + "        where _acount_uid = ?\n"
                + "        ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteHistory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // All three conditions must hold. For example, account u1, type T and dataId d9 removes
        // only rows with exactly that triple, and rows of u1 with other types are kept.
        final String _query = "\n"
                + "        delete from alarms_history_new\n"
                + "        where _acount_uid = ?\n"
                + "        and  alarmType = ?\n"
                + "        and  dataId = ?\n"
                + "        ";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveAlarmRepeatMsg = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // For each dataId group, the row with the smallest rowid survives. Rows with rowids 1, 2,
        // 3 and dataIds A, A, B leave rowids 1 and 3, so the oldest inserted copy is kept. Rows
        // whose dataId is NULL form one group, so only one of them survives.
        final String _query = "\n"
                + "        DELETE FROM alarms_history_new WHERE rowid NOT IN( SELECT MIN(rowid) FROM alarms_history_new GROUP BY dataId)\n"
                + "    ";
        return _query;
      }
    };
  }

  /**
   * Writes one row inside its own transaction. If the insert throws, setTransactionSuccessful is
   * skipped and endTransaction rolls the write back.
   */
  @Override
  public void insert(final AlarmsHistory usr) {
    // Room check on the calling context, done before any transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAlarmsHistory.insert(usr);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes the whole list inside one transaction, so a failure on any element rolls back the rows
   * already written in this call.
   */
  @Override
  public void insertAll(final List<AlarmsHistory> historyList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element goes through the same insert-or-replace bind, so two entries that clash on a
      // key leave only the later one.
      __insertionAdapterOfAlarmsHistory.insert(historyList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the row whose _id matches currentAlarm inside a transaction; a missing row is not an
   * error.
   */
  @Override
  public void delete(final AlarmsHistory currentAlarm) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAlarmsHistory.handle(currentAlarm);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The argument order differs from the SQL placeholder order. Each value is bound to the index of
   * its column in the UPDATE text, and _dataId is bound last because it feeds the WHERE clause.
   */
  @Override
  public void update(final String title, final String alarm_content, final Long date,
      final String flag_num, final String is_always_top, final String _dataId,
      final String user_head_url, final String _update_time) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled UPDATE. It must be handed back through release in the finally
    // block so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
    int _argIndex = 1;
    if (title == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, title);
    }
    // Index 2 is date, bound as a long; every other value in this statement is bound as text.
    _argIndex = 2;
    if (date == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, date);
    }
    _argIndex = 3;
    if (user_head_url == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, user_head_url);
    }
    _argIndex = 4;
    if (flag_num == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, flag_num);
    }
    _argIndex = 5;
    if (alarm_content == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, alarm_content);
    }
    _argIndex = 6;
    if (is_always_top == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, is_always_top);
    }
    _argIndex = 7;
    if (_update_time == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _update_time);
    }
    _argIndex = 8;
    // A null _dataId binds NULL, and `dataId = NULL` matches no row, so the update then changes
    // nothing.
    if (_dataId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _dataId);
    }
    // Binding happens before the transaction opens; only the execution itself is inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, so the statement returns for reuse even when execution
      // throws.
      __preparedStmtOfUpdate.release(_stmt);
    }
  }

  /**
   * Blanks the avatar URL of every row with this dataId, in one transaction.
   */
  @Override
  public void clearUserHeadUrl(final String _dataId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearUserHeadUrl.acquire();
    int _argIndex = 1;
    // With a null dataId the WHERE clause matches nothing and no row changes.
    if (_dataId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _dataId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearUserHeadUrl.release(_stmt);
    }
  }

  /**
   * Changes only the pin flag and update time of the rows with this dataId. The other columns keep
   * their values, unlike in update().
   */
  @Override
  public void updateAlwaysTop(final String _dataId, final String is_always_top,
      final String _update_time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAlwaysTop.acquire();
    // Placeholder 1 is is_always_top even though _dataId is the first argument; the WHERE value
    // goes to index 3.
    int _argIndex = 1;
    if (is_always_top == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, is_always_top);
    }
    _argIndex = 2;
    if (_update_time == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _update_time);
    }
    _argIndex = 3;
    if (_dataId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _dataId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAlwaysTop.release(_stmt);
    }
  }

  /**
   * Marks every row of the given account with flag_num '0' in a single statement, whatever its
   * dataId.
   */
  @Override
  public void clearAllUnread(final String _uid) {
    __db.assertNotSuspendingTransaction();
    // A null _uid binds NULL below, which matches no account, so nothing is reset.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllUnread.acquire();
    int _argIndex = 1;
    if (_uid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _uid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAllUnread.release(_stmt);
    }
  }

  /**
   * Parameters arrive as type, dataId, uid, but the SQL wants uid first, so _uid is bound at index
   * 1, alarmType at 2 and dataId at 3.
   */
  @Override
  public void deleteHistory(final String alarmType, final String dataId, final String _uid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHistory.acquire();
    // Any null argument binds NULL, and that equality is never true, so the call then deletes
    // nothing.
    int _argIndex = 1;
    if (_uid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _uid);
    }
    _argIndex = 2;
    if (alarmType == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, alarmType);
    }
    _argIndex = 3;
    if (dataId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, dataId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteHistory.release(_stmt);
    }
  }

  /**
   * Deletes duplicates across all accounts at once, since the grouping is by dataId only and takes
   * no account argument.
   */
  @Override
  public void removeAlarmRepeatMsg() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAlarmRepeatMsg.acquire();
    __db.beginTransaction();
    try {
      // No arguments need binding here; the whole deduplication runs as one statement inside the
      // transaction.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAlarmRepeatMsg.release(_stmt);
    }
  }

  /**
   * Returns every row of every account, in no stated order, because the query has no ORDER BY. An
   * empty table gives an empty list.
   */
  @Override
  public List<AlarmsHistory> listAll() {
    final String _sql = "SELECT * FROM alarms_history_new";
    // Takes a pooled query object sized for zero arguments; it is returned to the pool by release
    // in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query with the copy flag false and no cancellation signal, so rows are read
    // straight from the live cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop. A missing column throws here
      // instead of returning wrong data.
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfExtraString1 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_string1");
      final int _cursorIndexOfAlarmType = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmType");
      final int _cursorIndexOfUserHeadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "user_head_url");
      final int _cursorIndexOfDataId = CursorUtil.getColumnIndexOrThrow(_cursor, "dataId");
      final int _cursorIndexOfFlagNum = CursorUtil.getColumnIndexOrThrow(_cursor, "flag_num");
      final int _cursorIndexOfAlarmContent = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_content");
      final int _cursorIndexOfAccountUid = CursorUtil.getColumnIndexOrThrow(_cursor, "_acount_uid");
      final int _cursorIndexOfIsAlwaysTop = CursorUtil.getColumnIndexOrThrow(_cursor, "is_always_top");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_update_time");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      // The cursor's row count presizes the list, so it does not grow while rows are added.
      final List<AlarmsHistory> _result = new ArrayList<AlarmsHistory>(_cursor.getCount());
      // One AlarmsHistory per row. Each column is read with isNull first, so a SQL NULL becomes a
      // Java null instead of 0 or an empty string.
      while (_cursor.moveToNext()) {
        final AlarmsHistory _item;
        final Long _tmpDate;
        // date is the only column besides _id read as a number; the remaining fields come back as
        // strings.
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        }
        final String _tmpExtraString1;
        if (_cursor.isNull(_cursorIndexOfExtraString1)) {
          _tmpExtraString1 = null;
        } else {
          _tmpExtraString1 = _cursor.getString(_cursorIndexOfExtraString1);
        }
        final String _tmpAlarmType;
        if (_cursor.isNull(_cursorIndexOfAlarmType)) {
          _tmpAlarmType = null;
        } else {
          _tmpAlarmType = _cursor.getString(_cursorIndexOfAlarmType);
        }
        final String _tmpUserHeadUrl;
        if (_cursor.isNull(_cursorIndexOfUserHeadUrl)) {
          _tmpUserHeadUrl = null;
        } else {
          _tmpUserHeadUrl = _cursor.getString(_cursorIndexOfUserHeadUrl);
        }
        final String _tmpDataId;
        if (_cursor.isNull(_cursorIndexOfDataId)) {
          _tmpDataId = null;
        } else {
          _tmpDataId = _cursor.getString(_cursorIndexOfDataId);
        }
        final String _tmpFlagNum;
        if (_cursor.isNull(_cursorIndexOfFlagNum)) {
          _tmpFlagNum = null;
        } else {
          _tmpFlagNum = _cursor.getString(_cursorIndexOfFlagNum);
        }
        final String _tmpAlarmContent;
        if (_cursor.isNull(_cursorIndexOfAlarmContent)) {
          _tmpAlarmContent = null;
        } else {
          _tmpAlarmContent = _cursor.getString(_cursorIndexOfAlarmContent);
        }
        final String _tmpAccountUid;
        if (_cursor.isNull(_cursorIndexOfAccountUid)) {
          _tmpAccountUid = null;
        } else {
          _tmpAccountUid = _cursor.getString(_cursorIndexOfAccountUid);
        }
        final String _tmpIsAlwaysTop;
        if (_cursor.isNull(_cursorIndexOfIsAlwaysTop)) {
          _tmpIsAlwaysTop = null;
        } else {
          _tmpIsAlwaysTop = _cursor.getString(_cursorIndexOfIsAlwaysTop);
        }
        final String _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        }
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          // _id is read with getInt, although the insert and delete adapters bind it with
          // bindLong.
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        // Constructor arguments follow the column order of the insert statement, from date first
        // to title last.
        _item = new AlarmsHistory(_tmpDate,_tmpExtraString1,_tmpAlarmType,_tmpUserHeadUrl,_tmpDataId,_tmpFlagNum,_tmpAlarmContent,_tmpAccountUid,_tmpIsAlwaysTop,_tmpUpdateTime,_tmpId,_tmpTitle);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to its pool on every exit, including when a
      // column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists one account's rows, oldest date first.
   */
  @Override
  public List<AlarmsHistory> listHistory(final String _uid) {
    // Sorted by date ascending. Rows whose date is NULL sort before all others under SQLite
    // ordering.
    final String _sql = "SELECT * FROM alarms_history_new where _acount_uid = ? order by date asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding NULL makes `_acount_uid = ?` false for every row, so a null uid returns an empty
    // list.
    if (_uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _uid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfExtraString1 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_string1");
      final int _cursorIndexOfAlarmType = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmType");
      final int _cursorIndexOfUserHeadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "user_head_url");
      final int _cursorIndexOfDataId = CursorUtil.getColumnIndexOrThrow(_cursor, "dataId");
      final int _cursorIndexOfFlagNum = CursorUtil.getColumnIndexOrThrow(_cursor, "flag_num");
      final int _cursorIndexOfAlarmContent = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_content");
      final int _cursorIndexOfAccountUid = CursorUtil.getColumnIndexOrThrow(_cursor, "_acount_uid");
      final int _cursorIndexOfIsAlwaysTop = CursorUtil.getColumnIndexOrThrow(_cursor, "is_always_top");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_update_time");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final List<AlarmsHistory> _result = new ArrayList<AlarmsHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AlarmsHistory _item;
        final Long _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        }
        final String _tmpExtraString1;
        if (_cursor.isNull(_cursorIndexOfExtraString1)) {
          _tmpExtraString1 = null;
        } else {
          _tmpExtraString1 = _cursor.getString(_cursorIndexOfExtraString1);
        }
        final String _tmpAlarmType;
        if (_cursor.isNull(_cursorIndexOfAlarmType)) {
          _tmpAlarmType = null;
        } else {
          _tmpAlarmType = _cursor.getString(_cursorIndexOfAlarmType);
        }
        final String _tmpUserHeadUrl;
        if (_cursor.isNull(_cursorIndexOfUserHeadUrl)) {
          _tmpUserHeadUrl = null;
        } else {
          _tmpUserHeadUrl = _cursor.getString(_cursorIndexOfUserHeadUrl);
        }
        final String _tmpDataId;
        if (_cursor.isNull(_cursorIndexOfDataId)) {
          _tmpDataId = null;
        } else {
          _tmpDataId = _cursor.getString(_cursorIndexOfDataId);
        }
        final String _tmpFlagNum;
        if (_cursor.isNull(_cursorIndexOfFlagNum)) {
          _tmpFlagNum = null;
        } else {
          _tmpFlagNum = _cursor.getString(_cursorIndexOfFlagNum);
        }
        final String _tmpAlarmContent;
        if (_cursor.isNull(_cursorIndexOfAlarmContent)) {
          _tmpAlarmContent = null;
        } else {
          _tmpAlarmContent = _cursor.getString(_cursorIndexOfAlarmContent);
        }
        final String _tmpAccountUid;
        if (_cursor.isNull(_cursorIndexOfAccountUid)) {
          _tmpAccountUid = null;
        } else {
          _tmpAccountUid = _cursor.getString(_cursorIndexOfAccountUid);
        }
        final String _tmpIsAlwaysTop;
        if (_cursor.isNull(_cursorIndexOfIsAlwaysTop)) {
          _tmpIsAlwaysTop = null;
        } else {
          _tmpIsAlwaysTop = _cursor.getString(_cursorIndexOfIsAlwaysTop);
        }
        final String _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        }
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item = new AlarmsHistory(_tmpDate,_tmpExtraString1,_tmpAlarmType,_tmpUserHeadUrl,_tmpDataId,_tmpFlagNum,_tmpAlarmContent,_tmpAccountUid,_tmpIsAlwaysTop,_tmpUpdateTime,_tmpId,_tmpTitle);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists one account's pinned rows, meaning rows whose is_always_top is not NULL, oldest date
   * first.
   */
  @Override
  public List<AlarmsHistory> listTopHistory(final String _uid) {
    // Any non-null value counts as pinned, including an empty string; the stored text itself is
    // never compared.
    final String _sql = "SELECT * FROM alarms_history_new where _acount_uid = ? and is_always_top is not null order by date asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (_uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _uid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfExtraString1 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_string1");
      final int _cursorIndexOfAlarmType = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmType");
      final int _cursorIndexOfUserHeadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "user_head_url");
      final int _cursorIndexOfDataId = CursorUtil.getColumnIndexOrThrow(_cursor, "dataId");
      final int _cursorIndexOfFlagNum = CursorUtil.getColumnIndexOrThrow(_cursor, "flag_num");
      final int _cursorIndexOfAlarmContent = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_content");
      final int _cursorIndexOfAccountUid = CursorUtil.getColumnIndexOrThrow(_cursor, "_acount_uid");
      final int _cursorIndexOfIsAlwaysTop = CursorUtil.getColumnIndexOrThrow(_cursor, "is_always_top");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_update_time");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final List<AlarmsHistory> _result = new ArrayList<AlarmsHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AlarmsHistory _item;
        final Long _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        }
        final String _tmpExtraString1;
        if (_cursor.isNull(_cursorIndexOfExtraString1)) {
          _tmpExtraString1 = null;
        } else {
          _tmpExtraString1 = _cursor.getString(_cursorIndexOfExtraString1);
        }
        final String _tmpAlarmType;
        if (_cursor.isNull(_cursorIndexOfAlarmType)) {
          _tmpAlarmType = null;
        } else {
          _tmpAlarmType = _cursor.getString(_cursorIndexOfAlarmType);
        }
        final String _tmpUserHeadUrl;
        if (_cursor.isNull(_cursorIndexOfUserHeadUrl)) {
          _tmpUserHeadUrl = null;
        } else {
          _tmpUserHeadUrl = _cursor.getString(_cursorIndexOfUserHeadUrl);
        }
        final String _tmpDataId;
        if (_cursor.isNull(_cursorIndexOfDataId)) {
          _tmpDataId = null;
        } else {
          _tmpDataId = _cursor.getString(_cursorIndexOfDataId);
        }
        final String _tmpFlagNum;
        if (_cursor.isNull(_cursorIndexOfFlagNum)) {
          _tmpFlagNum = null;
        } else {
          _tmpFlagNum = _cursor.getString(_cursorIndexOfFlagNum);
        }
        final String _tmpAlarmContent;
        if (_cursor.isNull(_cursorIndexOfAlarmContent)) {
          _tmpAlarmContent = null;
        } else {
          _tmpAlarmContent = _cursor.getString(_cursorIndexOfAlarmContent);
        }
        final String _tmpAccountUid;
        if (_cursor.isNull(_cursorIndexOfAccountUid)) {
          _tmpAccountUid = null;
        } else {
          _tmpAccountUid = _cursor.getString(_cursorIndexOfAccountUid);
        }
        final String _tmpIsAlwaysTop;
        if (_cursor.isNull(_cursorIndexOfIsAlwaysTop)) {
          _tmpIsAlwaysTop = null;
        } else {
          _tmpIsAlwaysTop = _cursor.getString(_cursorIndexOfIsAlwaysTop);
        }
        final String _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        }
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item = new AlarmsHistory(_tmpDate,_tmpExtraString1,_tmpAlarmType,_tmpUserHeadUrl,_tmpDataId,_tmpFlagNum,_tmpAlarmContent,_tmpAccountUid,_tmpIsAlwaysTop,_tmpUpdateTime,_tmpId,_tmpTitle);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists one account's unpinned rows, oldest date first. Together with listTopHistory, it covers
   * every row of that account exactly once.
   */
  @Override
  public List<AlarmsHistory> listNotTopHistory(final String _uid) {
    // Only a SQL NULL in is_always_top counts as unpinned, so clearing the pin requires binding
    // null, not an empty string.
    final String _sql = "SELECT * FROM alarms_history_new where _acount_uid = ? and is_always_top is null order by date asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (_uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _uid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfExtraString1 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_string1");
      final int _cursorIndexOfAlarmType = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmType");
      final int _cursorIndexOfUserHeadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "user_head_url");
      final int _cursorIndexOfDataId = CursorUtil.getColumnIndexOrThrow(_cursor, "dataId");
      final int _cursorIndexOfFlagNum = CursorUtil.getColumnIndexOrThrow(_cursor, "flag_num");
      final int _cursorIndexOfAlarmContent = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_content");
      final int _cursorIndexOfAccountUid = CursorUtil.getColumnIndexOrThrow(_cursor, "_acount_uid");
      final int _cursorIndexOfIsAlwaysTop = CursorUtil.getColumnIndexOrThrow(_cursor, "is_always_top");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_update_time");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final List<AlarmsHistory> _result = new ArrayList<AlarmsHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AlarmsHistory _item;
        final Long _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        }
        final String _tmpExtraString1;
        if (_cursor.isNull(_cursorIndexOfExtraString1)) {
          _tmpExtraString1 = null;
        } else {
          _tmpExtraString1 = _cursor.getString(_cursorIndexOfExtraString1);
        }
        final String _tmpAlarmType;
        if (_cursor.isNull(_cursorIndexOfAlarmType)) {
          _tmpAlarmType = null;
        } else {
          _tmpAlarmType = _cursor.getString(_cursorIndexOfAlarmType);
        }
        final String _tmpUserHeadUrl;
        if (_cursor.isNull(_cursorIndexOfUserHeadUrl)) {
          _tmpUserHeadUrl = null;
        } else {
          _tmpUserHeadUrl = _cursor.getString(_cursorIndexOfUserHeadUrl);
        }
        final String _tmpDataId;
        if (_cursor.isNull(_cursorIndexOfDataId)) {
          _tmpDataId = null;
        } else {
          _tmpDataId = _cursor.getString(_cursorIndexOfDataId);
        }
        final String _tmpFlagNum;
        if (_cursor.isNull(_cursorIndexOfFlagNum)) {
          _tmpFlagNum = null;
        } else {
          _tmpFlagNum = _cursor.getString(_cursorIndexOfFlagNum);
        }
        final String _tmpAlarmContent;
        if (_cursor.isNull(_cursorIndexOfAlarmContent)) {
          _tmpAlarmContent = null;
        } else {
          _tmpAlarmContent = _cursor.getString(_cursorIndexOfAlarmContent);
        }
        final String _tmpAccountUid;
        if (_cursor.isNull(_cursorIndexOfAccountUid)) {
          _tmpAccountUid = null;
        } else {
          _tmpAccountUid = _cursor.getString(_cursorIndexOfAccountUid);
        }
        final String _tmpIsAlwaysTop;
        if (_cursor.isNull(_cursorIndexOfIsAlwaysTop)) {
          _tmpIsAlwaysTop = null;
        } else {
          _tmpIsAlwaysTop = _cursor.getString(_cursorIndexOfIsAlwaysTop);
        }
        final String _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        }
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item = new AlarmsHistory(_tmpDate,_tmpExtraString1,_tmpAlarmType,_tmpUserHeadUrl,_tmpDataId,_tmpFlagNum,_tmpAlarmContent,_tmpAccountUid,_tmpIsAlwaysTop,_tmpUpdateTime,_tmpId,_tmpTitle);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because no type converters are needed: every column maps to a Long,
   * Integer or String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
