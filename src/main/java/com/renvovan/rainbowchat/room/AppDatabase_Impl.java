/*
 * Implements the app's Room database over three tables: alarm history, one-to-one chat messages
 * and group chat messages. createOpenHelper wires a RoomOpenHelper callback at schema version 17
 * that creates the tables, checks the on-disk layout against the expected columns and indices on
 * open, and passes lifecycle events to any registered callbacks. createInvalidationTracker watches
 * the same three tables so observers hear about writes, and clearAllTables empties them in one
 * transaction. Each DAO accessor builds its DAO once and then returns that same instance to every
 * caller.
 */
package com.renvovan.rainbowchat.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.renvovan.rainbowchat.room.dao.AlarmHistoryDAO;
import com.renvovan.rainbowchat.room.dao.AlarmHistoryDAO_Impl;
import com.renvovan.rainbowchat.room.dao.ChatMsgDAO;
import com.renvovan.rainbowchat.room.dao.ChatMsgDAO_Impl;
import com.renvovan.rainbowchat.room.dao.GroupChatMsgDAO;
import com.renvovan.rainbowchat.room.dao.GroupChatMsgDAO_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("ALL")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Lazily built DAO caches, one per DAO type. They are volatile so the unlocked null check in
   * each accessor sees a fully constructed instance once another thread has assigned it inside the
   * lock.
   */
  private volatile AlarmHistoryDAO _alarmHistoryDAO;

  private volatile ChatMsgDAO _chatMsgDAO;

  private volatile GroupChatMsgDAO _groupChatMsgDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 17 is the schema version the open helper compares with the file's
    // stored version. The two hash strings passed after the delegate let RoomOpenHelper check the
    // identity row written by createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(17) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns increasing row ids and does
        // not reuse deleted ones. Every other column is nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `alarms_history_new` (`date` INTEGER, `extra_string1` TEXT, `alarmType` TEXT, `user_head_url` TEXT, `dataId` TEXT, `flag_num` TEXT, `alarm_content` TEXT, `_acount_uid` TEXT, `is_always_top` TEXT, `_update_time` TEXT, `_id` INTEGER PRIMARY KEY AUTOINCREMENT, `title` TEXT)");
        // The unique index stops two alarm rows from sharing a dataId. SQLite treats NULLs as
        // distinct, so several rows with a null dataId are still allowed.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `alarms_history_new_index` ON `alarms_history_new` (`dataId` ASC)");
        // send_state gets the value 1 whenever an insert leaves that column out. onValidateSchema
        // expects this same default as the string "1".
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chat_msg_new` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `_acount_uid` TEXT, `_uid` TEXT, `senderId` TEXT, `senderDisplayName` TEXT, `date` INTEGER, `msgType` TEXT, `finger_print_of_protocal` TEXT, `user_head_url` TEXT, `send_state` INTEGER DEFAULT 1, `text` TEXT, `_update_time` TEXT)");
        // Uniqueness on finger_print_of_protocal lets each message fingerprint appear at most once
        // in this table.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `chat_msg_new_index` ON `chat_msg_new` (`finger_print_of_protocal` ASC)");
        // Has the same shape as the chat table, plus _gid in place of _uid and the extra columns
        // finger_print_of_parent, ex1 and ex2. The table has 15 columns, which matches the map
        // capacity used in validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `groupchat_msg_new` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `_acount_uid` TEXT, `_gid` TEXT, `senderId` TEXT, `senderDisplayName` TEXT, `date` INTEGER, `msgType` TEXT, `finger_print_of_protocal` TEXT, `finger_print_of_parent` TEXT, `user_head_url` TEXT, `send_state` INTEGER DEFAULT 1, `text` TEXT, `ex1` TEXT, `ex2` TEXT, `_update_time` TEXT)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `groupchat_msg_new_index` ON `groupchat_msg_new` (`finger_print_of_protocal` ASC)");
        // room_master_table stores the schema identity in a single row with id 42. On later opens
        // RoomOpenHelper reads that row and compares it with the first hash argument passed after
        // the delegate.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE overwrites any existing row 42, so rerunning table creation after a
        // destructive migration leaves exactly one identity row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '683c2b399ae183d332064be56cc9bb76')");
      }

      // Drops the three data tables but leaves room_master_table in place. Registered callbacks
      // are told about the destructive migration only after the drops have run.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `alarms_history_new`");
        _db.execSQL("DROP TABLE IF EXISTS `chat_msg_new`");
        _db.execSQL("DROP TABLE IF EXISTS `groupchat_msg_new`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // The tables already exist when this runs, because table creation comes first. All that
      // remains is to notify each registered callback in list order.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // mDatabase is assigned before the invalidation tracker is initialised on this connection,
      // and callbacks run last. User onOpen hooks therefore see a database that is fully set up.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears any FTS sync triggers before migration. No table created here is an FTS table, so
        // onPostMigrate has nothing to restore.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected TableInfo for each table and compares it with what TableInfo.read
      // finds in the file, in the order alarms, chat, then group chat. The first mismatch returns
      // a failure message holding both layouts, and success needs all three to match. In each
      // Column, the fourth argument is the primary-key position: 1 for _id and 0 for every other
      // column.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity of 12 equals the number of columns put below, which is also the column
        // count in the CREATE TABLE for alarms_history_new.
        final HashMap<String, TableInfo.Column> _columnsAlarmsHistoryNew = new HashMap<String, TableInfo.Column>(12);
        _columnsAlarmsHistoryNew.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarmsHistoryNew.put("extra_string1", new TableInfo.Column("extra_string1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarmsHistoryNew.put("alarmType", new TableInfo.Column("alarmType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarmsHistoryNew.put("user_head_url", new TableInfo.Column("user_head_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarmsHistoryNew.put("dataId", new TableInfo.Column("dataId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarmsHistoryNew.put("flag_num", new TableInfo.Column("flag_num", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarmsHistoryNew.put("alarm_content", new TableInfo.Column("alarm_content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarmsHistoryNew.put("_acount_uid", new TableInfo.Column("_acount_uid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarmsHistoryNew.put("is_always_top", new TableInfo.Column("is_always_top", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarmsHistoryNew.put("_update_time", new TableInfo.Column("_update_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarmsHistoryNew.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarmsHistoryNew.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlarmsHistoryNew = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlarmsHistoryNew = new HashSet<TableInfo.Index>(1);
        // Must mirror the DDL exactly: the unique index on dataId in ascending order. A
        // differently named or non-unique index on the device fails validation.
        _indicesAlarmsHistoryNew.add(new TableInfo.Index("alarms_history_new_index", true, Arrays.asList("dataId"), Arrays.asList("ASC")));
        final TableInfo _infoAlarmsHistoryNew = new TableInfo("alarms_history_new", _columnsAlarmsHistoryNew, _foreignKeysAlarmsHistoryNew, _indicesAlarmsHistoryNew);
        final TableInfo _existingAlarmsHistoryNew = TableInfo.read(_db, "alarms_history_new");
        // Validation compares columns, foreign keys and indices together, so one extra, missing or
        // retyped column anywhere in the table makes the whole check fail.
        if (!_infoAlarmsHistoryNew.equals(_existingAlarmsHistoryNew)) {
          return new RoomOpenHelper.ValidationResult(false, "alarms_history_new(com.renvovan.rainbowchat.room.entity.AlarmsHistory).\n"
                  + " Expected:\n" + _infoAlarmsHistoryNew + "\n"
                  + " Found:\n" + _existingAlarmsHistoryNew);
        }
        final HashMap<String, TableInfo.Column> _columnsChatMsgNew = new HashMap<String, TableInfo.Column>(12);
        _columnsChatMsgNew.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMsgNew.put("_acount_uid", new TableInfo.Column("_acount_uid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMsgNew.put("_uid", new TableInfo.Column("_uid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMsgNew.put("senderId", new TableInfo.Column("senderId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMsgNew.put("senderDisplayName", new TableInfo.Column("senderDisplayName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMsgNew.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMsgNew.put("msgType", new TableInfo.Column("msgType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMsgNew.put("finger_print_of_protocal", new TableInfo.Column("finger_print_of_protocal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMsgNew.put("user_head_url", new TableInfo.Column("user_head_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default "1" must match DEFAULT 1 in the chat table's DDL. A mismatch in the default
        // alone is enough to fail validation.
        _columnsChatMsgNew.put("send_state", new TableInfo.Column("send_state", "INTEGER", false, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMsgNew.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatMsgNew.put("_update_time", new TableInfo.Column("_update_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatMsgNew = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatMsgNew = new HashSet<TableInfo.Index>(1);
        _indicesChatMsgNew.add(new TableInfo.Index("chat_msg_new_index", true, Arrays.asList("finger_print_of_protocal"), Arrays.asList("ASC")));
        final TableInfo _infoChatMsgNew = new TableInfo("chat_msg_new", _columnsChatMsgNew, _foreignKeysChatMsgNew, _indicesChatMsgNew);
        final TableInfo _existingChatMsgNew = TableInfo.read(_db, "chat_msg_new");
        if (!_infoChatMsgNew.equals(_existingChatMsgNew)) {
          return new RoomOpenHelper.ValidationResult(false, "chat_msg_new(com.renvovan.rainbowchat.room.entity.ChatMsg).\n"
                  + " Expected:\n" + _infoChatMsgNew + "\n"
                  + " Found:\n" + _existingChatMsgNew);
        }
        // Has room for 15 entries, one for each column in groupchat_msg_new.
        final HashMap<String, TableInfo.Column> _columnsGroupchatMsgNew = new HashMap<String, TableInfo.Column>(15);
        _columnsGroupchatMsgNew.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupchatMsgNew.put("_acount_uid", new TableInfo.Column("_acount_uid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupchatMsgNew.put("_gid", new TableInfo.Column("_gid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupchatMsgNew.put("senderId", new TableInfo.Column("senderId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupchatMsgNew.put("senderDisplayName", new TableInfo.Column("senderDisplayName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupchatMsgNew.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupchatMsgNew.put("msgType", new TableInfo.Column("msgType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupchatMsgNew.put("finger_print_of_protocal", new TableInfo.Column("finger_print_of_protocal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupchatMsgNew.put("finger_print_of_parent", new TableInfo.Column("finger_print_of_parent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupchatMsgNew.put("user_head_url", new TableInfo.Column("user_head_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupchatMsgNew.put("send_state", new TableInfo.Column("send_state", "INTEGER", false, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupchatMsgNew.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupchatMsgNew.put("ex1", new TableInfo.Column("ex1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupchatMsgNew.put("ex2", new TableInfo.Column("ex2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupchatMsgNew.put("_update_time", new TableInfo.Column("_update_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroupchatMsgNew = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGroupchatMsgNew = new HashSet<TableInfo.Index>(1);
        _indicesGroupchatMsgNew.add(new TableInfo.Index("groupchat_msg_new_index", true, Arrays.asList("finger_print_of_protocal"), Arrays.asList("ASC")));
        final TableInfo _infoGroupchatMsgNew = new TableInfo("groupchat_msg_new", _columnsGroupchatMsgNew, _foreignKeysGroupchatMsgNew, _indicesGroupchatMsgNew);
        final TableInfo _existingGroupchatMsgNew = TableInfo.read(_db, "groupchat_msg_new");
        if (!_infoGroupchatMsgNew.equals(_existingGroupchatMsgNew)) {
          return new RoomOpenHelper.ValidationResult(false, "groupchat_msg_new(com.renvovan.rainbowchat.room.entity.GroupChatMsg).\n"
                  + " Expected:\n" + _infoGroupchatMsgNew + "\n"
                  + " Found:\n" + _existingGroupchatMsgNew);
        }
        // Reached only when all three tables have matched their expected layouts.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "683c2b399ae183d332064be56cc9bb76", "db94a042dee9e923d1e3675c1ab5d5b1");
    // The helper configuration takes its context and file name from the Room configuration and
    // installs the callback built above. The factory supplied in that configuration then creates
    // the actual open helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views are defined here, so both maps stay empty. Only the three data
    // tables are tracked for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "alarms_history_new","chat_msg_new","groupchat_msg_new");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, because deleting rows and vacuuming can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three DELETEs run in one transaction, so a failure part-way leaves every table as it
      // was rather than half-cleared.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `alarms_history_new`");
      _db.execSQL("DELETE FROM `chat_msg_new`");
      _db.execSQL("DELETE FROM `groupchat_msg_new`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs in finally, so the transaction is always closed even when a DELETE
      // throws. It commits only if setTransactionSuccessful was reached.
      super.endTransaction();
      // A FULL checkpoint copies WAL contents back into the main file. The returned cursor is
      // closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot run VACUUM inside a transaction. The check skips it when an outer
      // transaction is still open, for example when this call is nested in another one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Maps each DAO interface to the type-converter classes its implementation reports needing. The
   * base class can use this to check that the required converters were supplied.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AlarmHistoryDAO.class, AlarmHistoryDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(ChatMsgDAO.class, ChatMsgDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(GroupChatMsgDAO.class, GroupChatMsgDAO_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * Returns an empty set because no auto-migration specs are declared for this database.
   */
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Arrays.asList over an empty array gives a fixed-size empty list, so no automatic migrations
    // are offered.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  /**
   * Uses double-checked locking. The fast path returns the cached DAO with no lock, and the second
   * null check inside synchronized(this) stops two racing threads from each building one.
   */
  @Override
  public AlarmHistoryDAO alarmHistoryDAO() {
    if (_alarmHistoryDAO != null) {
      return _alarmHistoryDAO;
    } else {
      synchronized(this) {
        if(_alarmHistoryDAO == null) {
          _alarmHistoryDAO = new AlarmHistoryDAO_Impl(this);
        }
        return _alarmHistoryDAO;
      }
    }
  }

  /**
   * Uses the same lazy pattern as alarmHistoryDAO and locks the same database monitor, so creating
   * different DAOs is serialised too.
   */
  @Override
  public ChatMsgDAO chatMsgDAO() {
    if (_chatMsgDAO != null) {
      return _chatMsgDAO;
    } else {
      synchronized(this) {
        if(_chatMsgDAO == null) {
          _chatMsgDAO = new ChatMsgDAO_Impl(this);
        }
        return _chatMsgDAO;
      }
    }
  }

  /**
   * Uses the same lazy pattern. The first caller builds the GroupChatMsgDAO_Impl and every later
   * caller gets that cached instance.
   */
  @Override
  public GroupChatMsgDAO groupChatMsgDAO() {
    if (_groupChatMsgDAO != null) {
      return _groupChatMsgDAO;
    } else {
      synchronized(this) {
        if(_groupChatMsgDAO == null) {
          _groupChatMsgDAO = new GroupChatMsgDAO_Impl(this);
        }
        return _groupChatMsgDAO;
      }
    }
  }
}
