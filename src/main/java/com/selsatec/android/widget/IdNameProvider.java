/*
 * Holds one table's id/name pairs in two parallel lists that query rebuilds together under the
 * object's lock. query runs the subclass's queryIdNames, skips null entries and stores each id at
 * the same index as its IdName. getNameById maps an id back to the string form of its item. It
 * tries equals first and then a string comparison.
 */
package com.selsatec.android.widget;

import com.selsatec.epc.common.dto.IdName;

import java.util.ArrayList;
import java.util.List;

/**
 * &lt;id, 显示名称&gt;键值对列表的提供者（如国家列表），供下拉框（{@link IdNameSpinnerAdapter}）
 * 等使用。数据由子类的{@link #queryIdNames(String, String, String, String)}从数据库字段查询得到，
 * 每一项是一个{@link IdName}对象（toString()即显示名称）。
 */
public abstract class IdNameProvider
{
	/** 全局单例（由子类的getInstance创建） */
	protected static IdNameProvider instance = null;

	private final List<Object> ids = new ArrayList<Object>();
	private final List<IdName> items = new ArrayList<IdName>();

	/**
	 * 查询指定表字段的&lt;id, 名称&gt;列表。
	 *
	 * @param tablename 表名
	 * @param fieldName 作为显示名称的字段名
	 * @param where     查询条件，可为null
	 * @param orderBy   排序，可为null
	 * @return IdName数组，查询失败时返回null
	 */
	protected abstract IdName[] queryIdNames(String tablename, String fieldName, String where, String orderBy);

	/**
	 * 查询并替换本提供者的数据（在后台线程中调用）。
	 *
	 * @return 本对象，查询结果为空时数据也为空
	 */
	public IdNameProvider query(String tablename, String fieldName, String where, String orderBy)
	{
		IdName[] idNames = queryIdNames(tablename, fieldName, where, orderBy);
		// The database query runs outside the lock and only the rebuild of both lists is
		// synchronized. getNameById, which also holds the lock, therefore never sees the lists out
		// of step.
		synchronized (this)
		{
			ids.clear();
			items.clear();
			if (idNames != null)
			{
				for (IdName idName : idNames)
				{
					// Null entries are skipped so that both lists keep the same length and index i
					// always refers to the same pair.
					if (idName == null)
						continue;
					ids.add(idName.getId());
					items.add(idName);
				}
			}
		}
		return this;
	}

	/** 全部id，顺序与{@link #getItems()}一致 */
	public List<Object> getIds()
	{
		return ids;
	}

	/** 全部IdName对象 */
	public List<IdName> getItems()
	{
		return items;
	}

	/** 返回id对应的显示名称，未知id返回null */
	public synchronized String getNameById(Object id)
	{
		int index = ids.indexOf(id);
		if (index < 0 && id != null)
		{
			// id类型可能不同（如"86"与86），按字符串再比较一次
			for (int i = 0; i < ids.size(); i++)
			{
				// Example: ids holding the Integer 86 fail indexOf for the String "86" but match
				// here. The first such entry's name is returned.
				if (String.valueOf(ids.get(i)).equals(String.valueOf(id)))
				{
					index = i;
					break;
				}
			}
		}
		return index < 0 ? null : String.valueOf(items.get(index));
	}
}
