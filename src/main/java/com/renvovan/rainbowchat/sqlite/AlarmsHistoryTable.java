/*
 * Stores and reads notification history rows in the SQLite table alarms_history, keeping each
 * logged-in account's rows apart. Each public method first gets the local user from the
 * application's IM client manager. With no user it returns an empty list, 0 or -1; otherwise it
 * hands off to a private helper that builds ContentValues or a WHERE string for the base class's
 * insert, query, update or count. A row is keyed by account uid, alarm type and data id together,
 * and both update paths match rows by that key. Instances come from a lazily created singleton.
 */
package com.renvovan.rainbowchat.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.alarm.model.AlarmRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 通知（还包括消息等）管理数据表SQLite定义和操作实现类.
 *
 */
public class AlarmsHistoryTable extends SqliteTableBase
{
	private static final String logTag = "AlarmsHistoryTable";
    
	private AlarmsHistoryTable(Context ctx)
	{
		super(ctx);
	}
	 
	/**
	 * Matches rows by account, type and data id, each quoted after sqlEscape, so a data id of
	 * O'Neil becomes 'O''Neil'. A null argument concatenates as the text null, not SQL NULL.
	 */
	private String buildKeyWhere(String user_uid, String alarmType, String dataId)
	{
       return "_acount_uid='"+sqlEscape(user_uid)+"' and alarmType='"+sqlEscape(alarmType)+"' and dataId='"+sqlEscape(dataId)+"'";
	}
	
	/** 转义SQL字符串字面量中的单引号. */
	private static String sqlEscape(String value)
	{
		// Doubling a single quote is how SQL writes a literal quote inside a quoted string.
		return value == null ? null : value.replace("'", "''");
	}
	
	private static AlarmsHistoryTable instance = null;
	public static AlarmsHistoryTable getInstance(Context ctx)
	{
		// Created on the first call only; later calls reuse that instance and ignore their ctx
		// argument.
		if(instance == null)
		{
			instance = new AlarmsHistoryTable(ctx);
		}
		return instance;
	}
	
	
	@Override
	public String getTableName() 
	{
		return "alarms_history";
	}
	
	
	public long countAlarm(int alarmType, String dataId)
	{ 
		RosterElementEntity ee = MyApplication.getInstance(this.context).getIMClientManager().getLocalUserInfo();
		if(ee == null)
			return 0L;
		   
		String user_uid = ee.getUser_uid(); 
		// The int alarmType is concatenated without escaping, since its digits cannot contain a
		// quote; the result counts rows of the current account only.
		return super.count("alarms_history", 
				"_acount_uid='"+sqlEscape(user_uid)+"' and alarmType='"+(alarmType)+"' and dataId='"+sqlEscape(dataId)+"'");
	}
	
	/**
	 * 本枚举用来加载指定条件的“通知”历史列表数据。
	 * 
	 * @see #loadAlarms(FindHistotyType) 
	 *
	 */
	public enum FindHistotyType
	{
		/** 加载：仅加载“永远置顶”的记录 */
		OnlyAlwaysTopRecords(),
		/** 加载：仅加载非“永远置顶”的记录 */
		OnlyNotAlwaysTopRecords(),
		/** 加载：所有记录 */
		IncludeAll(); 
	}
	
	public ArrayList<AlarmRecord> loadAlarms(FindHistotyType type) 
	{  
		ArrayList<AlarmRecord> arec = new ArrayList<AlarmRecord>();
		
		RosterElementEntity ee = MyApplication.getInstance(this.context).getIMClientManager().getLocalUserInfo();
		if(ee == null)
			return arec;
		
		String user_uid = ee.getUser_uid();
		
		// queryAlarms appends this text after "and", so each case also carries the order by
		// clause. Records count as always-top when is_always_top is non-null.
		String where = "";
		switch (type) 
		{
			case OnlyAlwaysTopRecords:
				where = " is_always_top is not null order by date asc";
				break;
			case OnlyNotAlwaysTopRecords:
				where = " is_always_top is null order by date asc";
				break;
			case IncludeAll:
				where = " 1=1 order by date asc";
				break; 
		} 
		
		Cursor c = queryAlarms(user_uid, where);

		// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop body
		// never runs and an empty list is returned.
		c.moveToFirst();
		while (!c.isAfterLast()) 
		{
			// A row that fails to convert is logged and skipped; the loop still advances and reads
			// the next row.
			try 
			{
				AlarmRecord ar = new AlarmRecord();
				
				// Columns are read by position, so these indexes must follow the projection order
				// in queryAlarms. The type is stored as text and falls back to 0 when it cannot be
				// parsed.
				int type_i = com.selsatec.epc.common.util.CommonUtils.getIntValue(c.getString(0), 0);
				ar.setAlarmType(type_i);     
				ar.setDataId(c.getString(1));   
				ar.setTitle(c.getString(2));        
				ar.setAlarmContent(c.getString(3)); 
				ar.setDate(c.getLong(4));           
				ar.setFlagNum(c.getString(5));     
				ar.setExtraString1(c.getString(6));     
				// The flag column holds "1" or NULL, so any other value reads as false.
				ar.setAlwaysTop("1".equals(c.getString(7))); 

				arec.add(ar);

				Log.i(logTag, ar.toString());
			} 
			catch (Exception e) 
			{
				Log.e(logTag, e.getMessage(), e);
			}
			c.moveToNext();
		}
		c.close();

		return arec;
	}

	public long addAlarm(AlarmRecord ar)
	{  
		RosterElementEntity ee = MyApplication.getInstance(this.context).getIMClientManager().getLocalUserInfo();
		if(ee == null)
			return -1L;
		String user_uid = ee.getUser_uid();
		
		if(ar != null)
		{
			// The insert sets no is_always_top value, so a newly added record is not always-top
			// until updateAlwaysTop marks it.
			return insertRecord(user_uid,
					String.valueOf(ar.getAlarmType()),
					ar.getDataId(),
					ar.getTitle(),
					ar.getAlarmContent(),
					ar.getDate(),
					ar.getFlagNum(),
					ar.getExtraString1());
		}
		return -1L;
	}
	
	public long updateAlwaysTop(AlarmRecord ar)
	{   
		RosterElementEntity ee = MyApplication.getInstance(this.context).getIMClientManager().getLocalUserInfo();
		if(ee == null)
			return -1L;
		String user_uid = ee.getUser_uid();
		
		if(ar != null)
		{ 
			// Changes only the top flag and update time of the row matching the record's type and
			// data id.
			return updateAlwaysTopRow(user_uid 
					, ar.isAlwaysTop()
					, String.valueOf(ar.getAlarmType()) 
					, ar.getDataId());
		}
		return -1L;
	}  
	
	public long updateAlarm(AlarmRecord ar)
	{   
		RosterElementEntity ee = MyApplication.getInstance(this.context).getIMClientManager().getLocalUserInfo();
		if(ee == null)
			return -1L;
		String user_uid = ee.getUser_uid();
		
		if(ar != null)
		{  
			// Overwrites every content field and the top flag. Type and data id only select the
			// row, so this method cannot change them.
			return updateAlarmRow(user_uid 
					, ar.getTitle()
					, ar.getAlarmContent()
					, ar.getDate()
					, ar.getFlagNum() 
					, ar.getExtraString1()
					, ar.isAlwaysTop()
					, String.valueOf(ar.getAlarmType()) 
					, ar.getDataId());
		}
		return -1L;
	}
	 
	private long insertRecord(String _acount_uid 
			, String alarmType
			, String dataId
			, String title
			, String alarm_content
			, long date
			, String flag_num
			, String extra_string1
           )
	{
		ContentValues values = new ContentValues();
		values.put("_acount_uid", _acount_uid);
		values.put("alarmType", alarmType);
		values.put("dataId", dataId);
		values.put("title", title);
		values.put("alarm_content", alarm_content);
		values.put("date", date);
		values.put("flag_num", flag_num);
		values.put("extra_string1", extra_string1);
		return super.insert("alarms_history", null, values);
	}
	
	private Cursor queryAlarms(String user_uid, String whereExpress)
	{ 
		// With a null whereExpress only the account filter applies and no order is requested.
		return query(
				new String[] { "alarmType"
						, "dataId" 
						, "title" 
						, "alarm_content" 
						, "date" 
						, "flag_num"
						, "extra_string1"
						, "is_always_top"},  
				 "_acount_uid='"+sqlEscape(user_uid)+"'" + (whereExpress == null ? "" : (" and "+whereExpress )));
	}
	
	private long updateAlwaysTopRow(String user_uid  
			, boolean is_always_top
			, String alarmType
			, String dataId)
	{
		ContentValues values = new ContentValues(); 
		// False is stored as NULL rather than "0" because loadAlarms separates top rows with is
		// null and is not null tests.
		values.put("is_always_top", is_always_top?"1":null);
		// The update time is local time written as text, such as 2020-01-31 08:05:09.
		values.put("_update_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

		String whereClause = buildKeyWhere(user_uid
				, alarmType
				, dataId);
		return super.update("alarms_history", values, whereClause);
	}
	   
	private long updateAlarmRow(String user_uid 
			, String title
			, String alarm_content
			, long date
			, String flag_num
			, String extra_string1
			, boolean is_always_top
			, String alarmType
			, String dataId
           )
	{
		ContentValues values = new ContentValues(); 
		values.put("title", title);
        values.put("alarm_content", alarm_content);
        values.put("date", date);
        values.put("flag_num", flag_num);
        values.put("extra_string1", extra_string1);
        values.put("is_always_top", is_always_top?"1":null);
        values.put("_update_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

		String whereClause = buildKeyWhere(user_uid
				, alarmType
				, dataId);
		return super.update("alarms_history", values, whereClause);
	} 
}
