/*
 * Keeps a history of JSON records, each tagged with a class name, in one table of a local SQLite
 * database. openDatabase must run before deleteByKeyId, queryAll or insertRecord, because only it
 * assigns the database field; close releases the helper's connection.
 */
package app.tokenstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import logging.Logger2;

public class TokenRechargeStore {

    private RechargeDbHelper dbHelper;
    private SQLiteDatabase database;
    private final Context context;

    public TokenRechargeStore(Context context) {
        this.context = context;
        this.dbHelper = new RechargeDbHelper(context);
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Returns true when at least one row with that key_id was removed; a key that matches no row
     * returns false.
     */
    public boolean deleteByKeyId(String key_id) {
        String sql = "key_id=?";
        int valueIndex = database.delete("token_rechange_history", sql, new String[]{String.valueOf(key_id)});
        return valueIndex>0;
    }

    /**
     * Returns every column of every row; the caller owns the cursor and must close it.
     */
    public Cursor queryAll() {
        return database.query("token_rechange_history", null,null,null,null,null,null);
    }

    /**
     * key_id is left out so SQLite assigns it, since an INTEGER PRIMARY KEY column takes the row
     * id; the result is that id, or -1 if the insert fails.
     */
    public long insertRecord(String json, String clsName) {
        // ContentValues:与SqliteCursor类似存储键值对
        ContentValues newValues = new ContentValues();
        newValues.put("content", json); // 保存
        newValues.put("cls_name", clsName);//保存所在的类
        // 根据参数插入一行并返回此行的ID
        long rowId = database.insert("token_rechange_history",null, newValues);
        return rowId;
    }

    public SQLiteDatabase openDatabase() throws SQLException {
            database = dbHelper.getWritableDatabase();
            database.enableWriteAheadLogging();
            // The count query only logs whether rows exist, and its cursor is closed before
            // returning.
            Cursor cursors = queryAll();
                if(cursors.getCount()!=0){
                    Logger2.d("数据库不为空","读取数据");
                }
            cursors.close();
        return database;
    }



    private static class RechargeDbHelper extends SQLiteOpenHelper {
        public RechargeDbHelper(Context context) {
            super(context, "rb_pro_mall.db", (SQLiteDatabase.CursorFactory)null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db){
            String DB_CREATE=
                    "create table token_rechange_history ("+
                            "key_id INTEGER PRIMARY KEY,"+
                            "content TEXT,"+
                            "cls_name TEXT"+
                            ");";
            db.execSQL(DB_CREATE);
        }

        /**
         * Any version change drops the table and recreates it empty, so stored history is
         * discarded.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            String DB_DROP = "DROP TABLE IF EXISTS token_rechange_history";
            db.execSQL(DB_DROP);
            onCreate(db);
        }
    }
}
