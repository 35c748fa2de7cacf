/*
 * Stores and reads group chat messages in the groupchat_msg_new table for GroupChatMsgDAO, running
 * every statement against the RoomDatabase given to the constructor. The constructor builds one
 * insertion adapter, one deletion adapter and seven shared statements. Each write method acquires
 * its statement, binds arguments by position, runs it inside a transaction and releases it
 * afterwards. Reads either build a RoomSQLiteQuery or take a query the caller built, and turn
 * cursor rows into GroupChatMsg objects through one private converter. Null arguments are bound as
 * SQL NULL, and because `column = NULL` is never true in SQL, a null filter argument matches no
 * rows.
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
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renvovan.rainbowchat.room.entity.GroupChatMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GroupChatMsgDAO_Impl implements GroupChatMsgDAO {
  /**
   * Every adapter and statement below is tied to this database, and each method opens its
   * transaction on it.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole GroupChatMsg with INSERT OR REPLACE, so a row that clashes with an existing one
   * on a unique key is replaced instead of making the insert fail.
   */
  private final EntityInsertionAdapter<GroupChatMsg> __insertionAdapterOfGroupChatMsg;

  /**
   * Deletes by _id only; every other field of the passed entity is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<GroupChatMsg> __deletionAdapterOfGroupChatMsg;

  /**
   * Each SharedSQLiteStatement compiles its query once and hands the same statement out through
   * acquire, so every method that acquires one must release it, even on failure.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearUserHeadUrl;

  private final SharedSQLiteStatement __preparedStmtOfDeleteHistory;

  private final SharedSQLiteStatement __preparedStmtOfDeleteHistoryWithFp;

  private final SharedSQLiteStatement __preparedStmtOfUpdateForRevoke;

  private final SharedSQLiteStatement __preparedStmtOfRemoveAlarmRepeatMsg;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMsgSendState;

  private final SharedSQLiteStatement __preparedStmtOfUpdateRedPakLog;

  public GroupChatMsgDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroupChatMsg = new EntityInsertionAdapter<GroupChatMsg>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `groupchat_msg_new` (`_id`,`_acount_uid`,`_gid`,`senderId`,`senderDisplayName`,`date`,`msgType`,`finger_print_of_protocal`,`finger_print_of_parent`,`user_head_url`,`send_state`,`text`,`ex1`,`ex2`,`_update_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupChatMsg value) {
        // Placeholders 1 to 15 follow the column list in createQuery; a new column has to go at
        // the same position in both, or values land in the wrong columns.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getAccountUid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAccountUid());
        }
        if (value.getGid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getGid());
        }
        if (value.getSenderId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSenderId());
        }
        if (value.getSenderDisplayName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSenderDisplayName());
        }
        // Dates are stored as integers, and removeAlarmRepeatMsg compares them with milliseconds
        // since the epoch, so callers must store milliseconds for the age rule to work.
        if (value.getDate() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getDate());
        }
        if (value.getMsgType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMsgType());
        }
        if (value.getFingerPrintOfProtocal() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFingerPrintOfProtocal());
        }
        if (value.getFingerPrintOfParent() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getFingerPrintOfParent());
        }
        if (value.getUserHeadUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUserHeadUrl());
        }
        if (value.getSendState() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getSendState());
        }
        if (value.getText() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getText());
        }
        if (value.getEx1() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getEx1());
        }
        if (value.getEx2() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getEx2());
        }
        // Unlike date, the update time is bound as text, so it takes no part in numeric
        // comparisons.
        if (value.getUpdateTime() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getUpdateTime());
        }
      }
    };
    this.__deletionAdapterOfGroupChatMsg = new EntityDeletionOrUpdateAdapter<GroupChatMsg>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `groupchat_msg_new` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupChatMsg value) {
        // A null id binds NULL, and `_id = NULL` matches no row, so deleting an entity that was
        // never given an id changes nothing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__preparedStmtOfClearUserHeadUrl = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets the URL to an empty string rather than NULL, on that sender's messages in every
        // account and group, since there is no account or group filter.
        final String _query = "update groupchat_msg_new set user_head_url = '' where senderId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteHistory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears one group's whole history for one account, leaving other accounts' copies of the
        // same group alone.
        final String _query = "delete from groupchat_msg_new where _acount_uid =? and _gid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteHistoryWithFp = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes one message, matched by account and protocol fingerprint together.
        final String _query = "delete from groupchat_msg_new where _acount_uid =? and finger_print_of_protocal = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateForRevoke = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is msgType, text, account, fingerprint, the order of updateForRevoke's
        // parameters (as GroupChatMsgDAO declares them).
        final String _query = "update groupchat_msg_new set msgType = ?, text = ? where _acount_uid =? and finger_print_of_protocal = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveAlarmRepeatMsg = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes two kinds of rows in one statement. First, for each protocol fingerprint it
        // keeps only the row with the lowest rowid, across all accounts and groups; for example
        // rows at rowids 5 and 9 that share a fingerprint lose rowid 9. Second, it deletes any row
        // whose date is at or before now minus seven days, with the seconds value from strftime
        // multiplied by 1000 to get milliseconds. SQLite groups all NULL fingerprints together, so
        // only one of those rows survives, and a NULL date never satisfies `<=`, so such rows are
        // not removed for age.
        final String _query = "\n"
                + "    DELETE\n"
                + "    FROM groupchat_msg_new\n"
                + "    WHERE (\n"
                + "    rowid NOT IN (SELECT MIN(rowid) FROM groupchat_msg_new GROUP BY finger_print_of_protocal)\n"
                + "    )\n"
                + "   or (\n"
                + "    date <= strftime('%s', 'now', '-7 days') * 1000\n"
                + "    )\n"
                + "        ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMsgSendState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on fingerprint alone, so the same message stored under several accounts has its
        // send state changed in all of them.
        final String _query = "update groupchat_msg_new set send_state = ? where finger_print_of_protocal = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateRedPakLog = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The new ex2 value is placeholder 1 and the ex1 key is placeholder 2, which is not the
        // order of updateRedPakLog's parameters; the binding below handles the swap.
        final String _query = "update groupchat_msg_new set ex2 = ? where ex1 = ? and  _acount_uid =?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final GroupChatMsg e) {
    // Stops this blocking call from running inside a coroutine-based Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGroupChatMsg.insert(e);
      // Marking success before endTransaction lets the insert commit; if the insert throws, this
      // line is skipped and endTransaction rolls the work back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final GroupChatMsg record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of deleted rows, which is dropped here, so callers cannot tell
      // whether a row existed.
      __deletionAdapterOfGroupChatMsg.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearUserHeadUrl(final String senderId) {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction starts and is returned only in the finally
    // block, after endTransaction.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearUserHeadUrl.acquire();
    int _argIndex = 1;
    if (senderId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, senderId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing here, after the transaction ends, returns the shared statement for reuse even
      // when executeUpdateDelete throws.
      __preparedStmtOfClearUserHeadUrl.release(_stmt);
    }
  }

  @Override
  public void deleteHistory(final String accountUid, final String gid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHistory.acquire();
    int _argIndex = 1;
    if (accountUid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, accountUid);
    }
    // The gid goes to the second placeholder; rows match only when both values are equal, so a
    // null for either deletes nothing.
    _argIndex = 2;
    if (gid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, gid);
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

  @Override
  public void deleteHistoryWithFp(final String accountUid, final String fingerPrint) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHistoryWithFp.acquire();
    int _argIndex = 1;
    if (accountUid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, accountUid);
    }
    _argIndex = 2;
    if (fingerPrint == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fingerPrint);
    }
    // Whether a row was removed is not reported back to the caller.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteHistoryWithFp.release(_stmt);
    }
  }

  @Override
  public int updateForRevoke(final String msgType, final String text,
      final String accountUid, final String fingerPrint) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateForRevoke.acquire();
    int _argIndex = 1;
    if (msgType == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, msgType);
    }
    _argIndex = 2;
    if (text == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, text);
    }
    _argIndex = 3;
    if (accountUid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, accountUid);
    }
    _argIndex = 4;
    if (fingerPrint == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fingerPrint);
    }
    __db.beginTransaction();
    try {
      // The count of changed rows is the result, so 0 means no message matched that account and
      // fingerprint pair and nothing was marked revoked.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateForRevoke.release(_stmt);
    }
  }

  @Override
  public void removeAlarmRepeatMsg() {
    __db.assertNotSuspendingTransaction();
    // Nothing is bound because the clean-up query has no placeholders.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAlarmRepeatMsg.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAlarmRepeatMsg.release(_stmt);
    }
  }

  @Override
  public void updateMsgSendState(final String fingerPrint, final int newState) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMsgSendState.acquire();
    int _argIndex = 1;
    // newState fills placeholder 1 because SET comes before WHERE in the query, even though it is
    // this method's second parameter.
    _stmt.bindLong(_argIndex, newState);
    _argIndex = 2;
    if (fingerPrint == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fingerPrint);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMsgSendState.release(_stmt);
    }
  }

  @Override
  public String getRedPakLog(final String redPackId, final String accountUid) {
    // Reads the value that updateRedPakLog writes, using the same ex1 and account filter.
    final String _sql = "select ex2 from groupchat_msg_new where ex1 = ? and  _acount_uid =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (redPackId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, redPackId);
    }
    _argIndex = 2;
    if (accountUid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountUid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // Null comes back both when no row matches and when ex2 is NULL, so callers cannot tell
      // those apart. If several rows match, only the first is read, and without ORDER BY which row
      // comes first is not fixed.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Releasing returns the query object to RoomSQLiteQuery's shared pool, so it must not be
      // used after this.
      _statement.release();
    }
  }

  @Override
  public void updateRedPakLog(final String redPackId, final String log, final String accountUid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRedPakLog.acquire();
    int _argIndex = 1;
    // log is the value written to ex2, so it goes to placeholder 1 ahead of the ex1 key.
    if (log == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, log);
    }
    _argIndex = 2;
    if (redPackId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, redPackId);
    }
    _argIndex = 3;
    if (accountUid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, accountUid);
    }
    __db.beginTransaction();
    try {
      // Every row with that ex1 under the account is updated, and the method does not report how
      // many rows changed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateRedPakLog.release(_stmt);
    }
  }

  @Override
  public int count(final String fingerPrintOfProtocal) {
    // count(*) always gives exactly one row, so the else branch is only a fallback; a null
    // fingerprint gives 0, because `= NULL` matches nothing.
    final String _sql = "select count(*) from groupchat_msg_new where finger_print_of_protocal = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (fingerPrintOfProtocal == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fingerPrintOfProtocal);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GroupChatMsg> listHistory(final String accountUid, final String gid) {
    // Passes this object to the interface's DefaultImpls, so the default body can call back into
    // this DAO's methods.
    return GroupChatMsgDAO.DefaultImpls.listHistory(this, accountUid, gid);
  }

  @Override
  public GroupChatMsg get(final String accountUid, final String fingerPrintOfProtocal) {
    return GroupChatMsgDAO.DefaultImpls.get(this, accountUid, fingerPrintOfProtocal);
  }

  /**
   * Runs whatever query the caller built and returns only the first row as an entity, or null when
   * the result is empty.
   */
  @Override
  public GroupChatMsg _get(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final GroupChatMsg _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_comX52imRainbowchatRoomEntityGroupChatMsg(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public List<GroupChatMsg> _listHistory(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      // The list is sized from the cursor's row count up front, and moveToNext starts before the
      // first row, so every row is read, including the first.
      final List<GroupChatMsg> _result = new ArrayList<GroupChatMsg>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GroupChatMsg _item;
        _item = __entityCursorConverter_comX52imRainbowchatRoomEntityGroupChatMsg(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  private GroupChatMsg __entityCursorConverter_comX52imRainbowchatRoomEntityGroupChatMsg(
      final Cursor cursor) {
    // CursorUtil.getColumnIndex returns -1 for a column the query did not select, and each field
    // read below turns that into null, so queries selecting only some columns still map without
    // throwing.
    final int _cursorIndexOfId = CursorUtil.getColumnIndex(cursor, "_id");
    final int _cursorIndexOfAccountUid = CursorUtil.getColumnIndex(cursor, "_acount_uid");
    final int _cursorIndexOfGid = CursorUtil.getColumnIndex(cursor, "_gid");
    final int _cursorIndexOfSenderId = CursorUtil.getColumnIndex(cursor, "senderId");
    final int _cursorIndexOfSenderDisplayName = CursorUtil.getColumnIndex(cursor, "senderDisplayName");
    final int _cursorIndexOfDate = CursorUtil.getColumnIndex(cursor, "date");
    final int _cursorIndexOfMsgType = CursorUtil.getColumnIndex(cursor, "msgType");
    final int _cursorIndexOfFingerPrintOfProtocal = CursorUtil.getColumnIndex(cursor, "finger_print_of_protocal");
    final int _cursorIndexOfFingerPrintOfParent = CursorUtil.getColumnIndex(cursor, "finger_print_of_parent");
    final int _cursorIndexOfUserHeadUrl = CursorUtil.getColumnIndex(cursor, "user_head_url");
    final int _cursorIndexOfSendState = CursorUtil.getColumnIndex(cursor, "send_state");
    final int _cursorIndexOfText = CursorUtil.getColumnIndex(cursor, "text");
    final int _cursorIndexOfEx1 = CursorUtil.getColumnIndex(cursor, "ex1");
    final int _cursorIndexOfEx2 = CursorUtil.getColumnIndex(cursor, "ex2");
    final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndex(cursor, "_update_time");
    final GroupChatMsg _result;
    final Integer _tmpId;
    if (_cursorIndexOfId == -1 || cursor.isNull(_cursorIndexOfId)) {
      _tmpId = null;
    } else {
      // The id is read as an int even though bind writes it with bindLong, so ids above the int
      // range would not come back intact.
      _tmpId = cursor.getInt(_cursorIndexOfId);
    }
    final String _tmpAccountUid;
    if (_cursorIndexOfAccountUid == -1 || cursor.isNull(_cursorIndexOfAccountUid)) {
      _tmpAccountUid = null;
    } else {
      _tmpAccountUid = cursor.getString(_cursorIndexOfAccountUid);
    }
    final String _tmpGid;
    if (_cursorIndexOfGid == -1 || cursor.isNull(_cursorIndexOfGid)) {
      _tmpGid = null;
    } else {
      _tmpGid = cursor.getString(_cursorIndexOfGid);
    }
    final String _tmpSenderId;
    if (_cursorIndexOfSenderId == -1 || cursor.isNull(_cursorIndexOfSenderId)) {
      _tmpSenderId = null;
    } else {
      _tmpSenderId = cursor.getString(_cursorIndexOfSenderId);
    }
    final String _tmpSenderDisplayName;
    if (_cursorIndexOfSenderDisplayName == -1 || cursor.isNull(_cursorIndexOfSenderDisplayName)) {
      _tmpSenderDisplayName = null;
    } else {
      _tmpSenderDisplayName = cursor.getString(_cursorIndexOfSenderDisplayName);
    }
    final Long _tmpDate;
    if (_cursorIndexOfDate == -1 || cursor.isNull(_cursorIndexOfDate)) {
      _tmpDate = null;
    } else {
      // Dates are read as long, matching how bind stores them.
      _tmpDate = cursor.getLong(_cursorIndexOfDate);
    }
    final String _tmpMsgType;
    if (_cursorIndexOfMsgType == -1 || cursor.isNull(_cursorIndexOfMsgType)) {
      _tmpMsgType = null;
    } else {
      _tmpMsgType = cursor.getString(_cursorIndexOfMsgType);
    }
    final String _tmpFingerPrintOfProtocal;
    if (_cursorIndexOfFingerPrintOfProtocal == -1 || cursor.isNull(_cursorIndexOfFingerPrintOfProtocal)) {
      _tmpFingerPrintOfProtocal = null;
    } else {
      _tmpFingerPrintOfProtocal = cursor.getString(_cursorIndexOfFingerPrintOfProtocal);
    }
    final String _tmpFingerPrintOfParent;
    if (_cursorIndexOfFingerPrintOfParent == -1 || cursor.isNull(_cursorIndexOfFingerPrintOfParent)) {
      _tmpFingerPrintOfParent = null;
    } else {
      _tmpFingerPrintOfParent = cursor.getString(_cursorIndexOfFingerPrintOfParent);
    }
    final String _tmpUserHeadUrl;
    if (_cursorIndexOfUserHeadUrl == -1 || cursor.isNull(_cursorIndexOfUserHeadUrl)) {
      _tmpUserHeadUrl = null;
    } else {
      _tmpUserHeadUrl = cursor.getString(_cursorIndexOfUserHeadUrl);
    }
    final Integer _tmpSendState;
    if (_cursorIndexOfSendState == -1 || cursor.isNull(_cursorIndexOfSendState)) {
      _tmpSendState = null;
    } else {
      _tmpSendState = cursor.getInt(_cursorIndexOfSendState);
    }
    final String _tmpText;
    if (_cursorIndexOfText == -1 || cursor.isNull(_cursorIndexOfText)) {
      _tmpText = null;
    } else {
      _tmpText = cursor.getString(_cursorIndexOfText);
    }
    final String _tmpEx1;
    if (_cursorIndexOfEx1 == -1 || cursor.isNull(_cursorIndexOfEx1)) {
      _tmpEx1 = null;
    } else {
      _tmpEx1 = cursor.getString(_cursorIndexOfEx1);
    }
    final String _tmpEx2;
    if (_cursorIndexOfEx2 == -1 || cursor.isNull(_cursorIndexOfEx2)) {
      _tmpEx2 = null;
    } else {
      _tmpEx2 = cursor.getString(_cursorIndexOfEx2);
    }
    final String _tmpUpdateTime;
    if (_cursorIndexOfUpdateTime == -1 || cursor.isNull(_cursorIndexOfUpdateTime)) {
      _tmpUpdateTime = null;
    } else {
      _tmpUpdateTime = cursor.getString(_cursorIndexOfUpdateTime);
    }
    // Arguments are passed in GroupChatMsg's constructor order, which is also the column order of
    // the insert, so all three places change together.
    _result = new GroupChatMsg(_tmpId,_tmpAccountUid,_tmpGid,_tmpSenderId,_tmpSenderDisplayName,_tmpDate,_tmpMsgType,_tmpFingerPrintOfProtocal,_tmpFingerPrintOfParent,_tmpUserHeadUrl,_tmpSendState,_tmpText,_tmpEx1,_tmpEx2,_tmpUpdateTime);
    return _result;
  }

  /**
   * Empty because every field maps directly to a column type, so no type converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
