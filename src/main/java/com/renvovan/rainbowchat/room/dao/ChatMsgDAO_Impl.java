/*
 * Stores and reads chat message rows in the chat_msg_new table through a RoomDatabase, as the
 * ChatMsgDAO implementation. Single-message insert and delete go through entity adapters that bind
 * a ChatMsg's fields to positional placeholders. Bulk deletes and updates reuse prepared shared
 * statements: each is acquired, bound, executed inside a transaction, then released. Reads run a
 * caller-supplied SupportSQLiteQuery and turn rows into ChatMsg objects through one converter that
 * tolerates missing columns. Keyword searches and lookups by account and uid or fingerprint pass
 * this instance to ChatMsgDAO.DefaultImpls instead of running SQL here.
 */
package com.renvovan.rainbowchat.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renvovan.rainbowchat.room.entity.ChatMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatMsgDAO_Impl implements ChatMsgDAO {
    // The database behind every statement, query and transaction in this class; the constructor
    // builds all adapters and shared statements against it.
    private final RoomDatabase __db;

    // Uses INSERT OR REPLACE, so if the new row conflicts with an existing one on a unique key
    // such as _id, SQLite deletes the old row and writes the new one instead of failing.
    private final EntityInsertionAdapter<ChatMsg> __insertionAdapterOfChatMsg;

    // Deletes by _id alone; the other fields of the passed ChatMsg play no part in the match.
    private final EntityDeletionOrUpdateAdapter<ChatMsg> __deletionAdapterOfChatMsg;

    // Each SharedSQLiteStatement keeps one compiled statement for reuse across calls. Every
    // acquire in this class is paired with a release in a finally block, so the statement goes
    // back even when execution throws.
    private final SharedSQLiteStatement __preparedStmtOfDeleteHistory;

    private final SharedSQLiteStatement __preparedStmtOfDeleteHistoryWithFp;

    private final SharedSQLiteStatement __preparedStmtOfUpdateForRevoke;

    private final SharedSQLiteStatement __preparedStmtOfClearUserHeadUrl;

    private final SharedSQLiteStatement __preparedStmtOfUpdateMsgSendState;

    private final SharedSQLiteStatement __preparedStmtOfRemoveAlarmRepeatMsg;

    public ChatMsgDAO_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfChatMsg = new EntityInsertionAdapter<ChatMsg>(__db) {
            @Override
            public String createQuery() {
                // The twelve columns here must stay in the same order as bind indices 1 to 12
                // below; adding a column means adding a placeholder and a bind at the matching
                // position.
                return "INSERT OR REPLACE INTO `chat_msg_new` (`_id`,`_acount_uid`,`_uid`,`senderId`,`senderDisplayName`,`date`,`msgType`,`finger_print_of_protocal`,`user_head_url`,`send_state`,`text`,`_update_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ChatMsg value) {
                // The getters return reference types that may be null, so each one is checked and
                // bound with bindNull; unboxing a null Integer or Long for bindLong would throw
                // NullPointerException.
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
                if (value.getUid() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUid());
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
                if (value.getUserHeadUrl() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getUserHeadUrl());
                }
                if (value.getSendState() == null) {
                    stmt.bindNull(10);
                } else {
                    // The Integer send state is widened to long, since SQLite binds integers only
                    // as 64-bit values.
                    stmt.bindLong(10, value.getSendState());
                }
                if (value.getText() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getText());
                }
                if (value.getUpdateTime() == null) {
                    stmt.bindNull(12);
                } else {
                    // The update time is bound as text, not as a number like date.
                    stmt.bindString(12, value.getUpdateTime());
                }
            }
        };
        this.__deletionAdapterOfChatMsg = new EntityDeletionOrUpdateAdapter<ChatMsg>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `chat_msg_new` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ChatMsg value) {
                // A null id binds NULL, and `_id = NULL` is never true in SQL, so deleting a
                // message that has no id removes no row.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId());
                }
            }
        };
        this.__preparedStmtOfDeleteHistory = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // A null accountUid or uid also binds NULL, which matches nothing, so that call
                // deletes no rows.
                return "delete from chat_msg_new where _acount_uid =? and _uid = ?";
            }
        };
        this.__preparedStmtOfDeleteHistoryWithFp = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "delete from chat_msg_new where _acount_uid =? and finger_print_of_protocal = ?";
            }
        };
        this.__preparedStmtOfUpdateForRevoke = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Placeholders run msgType, text, account, fingerprint; the revoke rewrites the
                // type and text of the matching row in place and leaves it in the table.
                final String _query = "update chat_msg_new set msgType = ?, text = ? where _acount_uid =? and finger_print_of_protocal = ? ";
                return _query;
            }
        };
        this.__preparedStmtOfClearUserHeadUrl = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Sets the URL to an empty string, not NULL, and matches on senderId only, so rows
                // under every account are changed.
                final String _query = "update chat_msg_new set user_head_url = '' where senderId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateMsgSendState = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Has no account filter: every row with this fingerprint gets the new state,
                // whichever account stored it.
                final String _query = "update chat_msg_new set send_state = ? where finger_print_of_protocal = ?";
                return _query;
            }
        };
        this.__preparedStmtOfRemoveAlarmRepeatMsg = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Keeps, for each fingerprint, only the row with the smallest rowid. Example: rows
                // with rowids 3, 7 and 9 sharing one fingerprint leave only 3. GROUP BY puts all
                // NULL fingerprints in one group, so only one such row survives. Runs over the
                // whole table, not per account.
                final String _query = "\n" +
                        "        DELETE FROM chat_msg_new WHERE rowid NOT IN( SELECT MIN(rowid) FROM chat_msg_new GROUP BY finger_print_of_protocal)    \n" +
                        "        ";
                return _query;
            }
        };
    }

    // Looks up column indexes by name on every call. An index of -1 means the query did not select
    // that column, and the field is then set to null, so queries that select only some columns
    // still yield a ChatMsg.
    private ChatMsg __entityCursorConverter_comX52imRainbowchatRoomEntityChatMsg(
            Cursor cursor) {
        final int _cursorIndexOfId = CursorUtil.getColumnIndex(cursor, "_id");
        final int _cursorIndexOfAccountUid = CursorUtil.getColumnIndex(cursor, "_acount_uid");
        final int _cursorIndexOfUid = CursorUtil.getColumnIndex(cursor, "_uid");
        final int _cursorIndexOfSenderId = CursorUtil.getColumnIndex(cursor, "senderId");
        final int _cursorIndexOfSenderDisplayName = CursorUtil.getColumnIndex(cursor, "senderDisplayName");
        final int _cursorIndexOfDate = CursorUtil.getColumnIndex(cursor, "date");
        final int _cursorIndexOfMsgType = CursorUtil.getColumnIndex(cursor, "msgType");
        final int _cursorIndexOfFingerPrintOfProtocal = CursorUtil.getColumnIndex(cursor, "finger_print_of_protocal");
        final int _cursorIndexOfUserHeadUrl = CursorUtil.getColumnIndex(cursor, "user_head_url");
        final int _cursorIndexOfSendState = CursorUtil.getColumnIndex(cursor, "send_state");
        final int _cursorIndexOfText = CursorUtil.getColumnIndex(cursor, "text");
        final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndex(cursor, "_update_time");
        final ChatMsg _entity;
        final Integer _tmpId;
        // A column that is present but holds SQL NULL also becomes null, so the boxed field keeps
        // the difference between absent and zero.
        if (_cursorIndexOfId == -1 || cursor.isNull(_cursorIndexOfId)) {
            _tmpId = null;
        } else {
            _tmpId = cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpAccountUid;
        if (_cursorIndexOfAccountUid == -1 || cursor.isNull(_cursorIndexOfAccountUid)) {
            _tmpAccountUid = null;
        } else {
            _tmpAccountUid = cursor.getString(_cursorIndexOfAccountUid);
        }
        final String _tmpUid;
        if (_cursorIndexOfUid == -1 || cursor.isNull(_cursorIndexOfUid)) {
            _tmpUid = null;
        } else {
            _tmpUid = cursor.getString(_cursorIndexOfUid);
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
        final String _tmpUpdateTime;
        if (_cursorIndexOfUpdateTime == -1 || cursor.isNull(_cursorIndexOfUpdateTime)) {
            _tmpUpdateTime = null;
        } else {
            _tmpUpdateTime = cursor.getString(_cursorIndexOfUpdateTime);
        }
        _entity = new ChatMsg(_tmpId, _tmpAccountUid, _tmpUid, _tmpSenderId, _tmpSenderDisplayName, _tmpDate, _tmpMsgType, _tmpFingerPrintOfProtocal, _tmpUserHeadUrl, _tmpSendState, _tmpText, _tmpUpdateTime);
        return _entity;
    }

    // ChatMsg needs no type converters, so an empty list is returned.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(final ChatMsg user) {
        // Room throws here if the thread is inside a coroutine-based transaction, to keep this
        // blocking call out of it.
        this.__db.assertNotSuspendingTransaction();
        // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in the
        // finally block rolls the insert back. Inside an outer transaction, the commit waits for
        // that outer one.
        __db.beginTransaction();
        try {
            __insertionAdapterOfChatMsg.insert(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final ChatMsg msg) {
        this.__db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle binds the message's id into the DELETE and runs it; the affected-row count is
            // not passed back to the caller.
            __deletionAdapterOfChatMsg.handle(msg);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteHistory(final String accountUid, final String uid) {
        this.__db.assertNotSuspendingTransaction();
        // The statement is acquired and bound before the transaction starts; the finally block
        // ends the transaction first and only then releases the statement.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHistory.acquire();
        int _argIndex = 1;
        if (accountUid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, accountUid);
        }
        _argIndex = 2;
        if (uid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, uid);
        }
        __db.beginTransaction();
        try {
            // The number of deleted rows is discarded; no match and many matches look the same to
            // the caller.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteHistory.release(_stmt);
        }
    }

    @Override
    public void deleteHistoryWithFp(final String accountUid, final String fp) {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHistoryWithFp.acquire();
        int _argIndex = 1;
        // As in deleteHistory, a null argument binds NULL and the delete then matches no row.
        if (accountUid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, accountUid);
        }
        _argIndex = 2;
        if (fp == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, fp);
        }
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
    public int updateForRevoke(final String msgType, final String content, final String accountUid,
                               final String fp) {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateForRevoke.acquire();
        // Arguments are bound in placeholder order (msgType, text, account, fingerprint), the
        // order of the method parameters (as ChatMsgDAO declares them).
        int _argIndex = 1;
        if (msgType == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, msgType);
        }
        _argIndex = 2;
        if (content == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, content);
        }
        _argIndex = 3;
        if (accountUid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, accountUid);
        }
        _argIndex = 4;
        if (fp == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, fp);
        }
        __db.beginTransaction();
        try {
            // Returns how many rows the update changed, 0 if no row has this account and
            // fingerprint, so callers can tell whether a revoke found its message.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateForRevoke.release(_stmt);
        }
    }

    @Override
    public void clearUserHeadUrl(final String uid) {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearUserHeadUrl.acquire();
        int _argIndex = 1;
        if (uid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, uid);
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

    @Override
    public void updateMsgSendState(final String fp, final int state) {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMsgSendState.acquire();
        int _argIndex = 1;
        // state is a primitive int and cannot be null, so it is bound straight away; only fp needs
        // the null check.
        _stmt.bindLong(_argIndex, state);
        _argIndex = 2;
        if (fp == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, fp);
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
    public void removeAlarmRepeatMsg() {
        this.__db.assertNotSuspendingTransaction();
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
    public Cursor search(final String accountUid, final String keyword) {
        // Passes this DAO, account and keyword to the interface's default implementation; no SQL
        // is run here.
        return ChatMsgDAO.DefaultImpls.search(this, accountUid, keyword);
    }

    @Override
    public Cursor searchCursor(SupportSQLiteQuery query) {
        // Runs the query at once with no transaction guard and no close. The open cursor belongs
        // to the caller, who must close it.
        return __db.query(query);
    }

    @Override
    public Cursor searchDetail(final String accountUid, final String uid, final String keyword) {
        return ChatMsgDAO.DefaultImpls.searchDetail(this, accountUid, uid, keyword);
    }

    @Override
    public Cursor searchGroupDetail(final String accountUid, final String groupId, final String keyword) {
        return ChatMsgDAO.DefaultImpls.searchGroupDetail(this, accountUid, groupId, keyword);
    }

    @Override
    public ChatMsg get(SupportSQLiteQuery query) {
        this.__db.assertNotSuspendingTransaction();
        // Runs the query without copying the cursor and with no cancellation signal; the finally
        // block below always closes it.
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
            final ChatMsg _result;
            // Only the first row is read; more rows are ignored, and an empty result returns null.
            if (_cursor.moveToFirst()) {
                _result = __entityCursorConverter_comX52imRainbowchatRoomEntityChatMsg(_cursor);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

    @Override
    public List<ChatMsg> listHistory(SupportSQLiteQuery query) {
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
            // Sizes the list from the row count up front so adding rows does not grow the array;
            // an empty result gives an empty list, never null.
            final List<ChatMsg> _result = new ArrayList<ChatMsg>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ChatMsg _item;
                _item = __entityCursorConverter_comX52imRainbowchatRoomEntityChatMsg(_cursor);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

    @Override
    public ChatMsg get(final String accountUid, final String fp) {
        // Hands account and fingerprint to the interface's default implementation with this DAO;
        // the query it runs is not built here.
        return ChatMsgDAO.DefaultImpls.get(this, accountUid, fp);
    }

    @Override
    public List<ChatMsg> listHistory(final String accountUid, final String uid) {
        // Same hand-off for a conversation's history, keyed by account and uid.
        return ChatMsgDAO.DefaultImpls.listHistory(this, accountUid, uid);
    }
}
