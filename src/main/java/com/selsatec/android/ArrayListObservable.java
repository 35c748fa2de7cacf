/*
 * Keeps shared list data in an ArrayList wrapped by java.util.Observable, so UI parts can watch
 * it. Each mutating method changes the list and, when asked, calls notifyUpdate(). notifyUpdate()
 * marks the Observable changed, then calls every registered observer on the same thread with an
 * UpdateData, or with null after clear or putData. The several register/attach/add methods all
 * lead to addDataObserver, and their remove counterparts to removeDataObserver. UpdateData
 * implements both reader interfaces, so an observer may cast the argument to either one.
 */
package com.selsatec.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 可被观察的列表数据模型：好友列表、群列表、聊天消息列表等全局数据都放在这里，
 * 界面通过注册观察者（java.util.Observer）在数据变动时得到通知。
 * <p>
 * 观察者收到的第2个参数是本次变动的 {@link UpdateData}（可按 {@link UpdateDataToObserver}
 * 或 {@link UpdateEvent} 读取），整体变动（清空、整体替换）时为null，表示只需刷新界面。
 * 通知在调用本类方法的线程中同步发出，需要刷新UI的观察者请使用 {@link ObserverAdapter}。
 * </p>
 *
 * @param <T> 列表元素类型
 */
public class ArrayListObservable<T> extends Observable
{
	/** 列表数据（getDataList返回的就是它本身，调用者直接修改时需自行通知观察者） */
	private ArrayList<T> dataList = new ArrayList<T>();

	/**
	 * 返回列表数据对象本身（不是拷贝）。
	 */
	public ArrayList<T> getDataList()
	{
		// Changes made through this reference send no notification; call notifyUpdate yourself
		// afterwards.
		return dataList;
	}

	public T get(int index)
	{
		return dataList.get(index);
	}

	/**
	 * 追加一条数据到列表末尾，并通知观察者。
	 */
	public void add(T element)
	{
		// Same as add(element, true): the element is appended and observers are told with type
		// add.
		add(element, true);
	}

	/**
	 * 追加一条数据到列表末尾。
	 *
	 * @param notify true表示通知观察者（变动类型为add）
	 */
	public void add(T element, boolean notify)
	{
		dataList.add(element);
		if(notify)
			notifyUpdate(new UpdateData<T>(UpdateTypeToObserver.add, element));
	}

	/**
	 * 在指定索引位置插入一条数据，并通知观察者。
	 */
	public void add(int index, T element)
	{
		dataList.add(index, element);
		// Always notifies, and the UpdateData carries the element but not the index, so observers
		// can't tell an insert from an append.
		notifyUpdate(new UpdateData<T>(UpdateTypeToObserver.add, element));
	}

	/**
	 * 删除指定索引位置的数据。
	 *
	 * @param notify true表示通知观察者（变动类型为remove）
	 * @return 被删除的数据，索引无效时返回null
	 */
	public T remove(int index, boolean notify)
	{
		// Out-of-range indexes return null and send no notification, instead of throwing as
		// ArrayList.remove does.
		if(index < 0 || index >= dataList.size())
			return null;

		T removed = dataList.remove(index);
		if(notify)
			notifyUpdate(new UpdateData<T>(UpdateTypeToObserver.remove, removed));
		return removed;
	}

	/**
	 * 清空列表。
	 *
	 * @param notify true表示通知观察者（参数为null，只需刷新界面）
	 */
	public void clear(boolean notify)
	{
		dataList.clear();
		if(notify)
			notifyUpdate(null);
	}

	/**
	 * 用新数据整体替换列表内容（复制其中元素，之后修改传入的列表不影响本模型）。
	 *
	 * @param newDataList 新数据，为null时相当于清空
	 * @param notify true表示通知观察者（参数为null，只需刷新界面）
	 */
	public void putData(List<T> newDataList, boolean notify)
	{
		// The list object is kept and refilled rather than replaced, so references taken earlier
		// from getDataList() see the new contents.
		dataList.clear();
		if(newDataList != null)
			dataList.addAll(newDataList);
		if(notify)
			notifyUpdate(null);
	}

	/**
	 * 通知所有观察者。
	 *
	 * @param updateData 变动内容，为null时表示整体变动
	 */
	public void notifyUpdate(UpdateData<T> updateData)
	{
		// Observable.notifyObservers does nothing unless the changed flag is set; it clears the
		// flag again after notifying.
		setChanged();
		notifyObservers(updateData);
	}

	public void addDataObserver(Observer observer)
	{
		// Observable.addObserver throws on null, so null is ignored here. An observer already
		// registered is not added twice.
		if(observer != null)
			addObserver(observer);
	}

	public void removeDataObserver(Observer observer)
	{
		deleteObserver(observer);
	}

	/** 同 {@link #addDataObserver(Observer)}。 */
	public void registerObserver(Observer observer)
	{
		addDataObserver(observer);
	}

	/** 同 {@link #removeDataObserver(Observer)}。 */
	public void unregisterObserver(Observer observer)
	{
		removeDataObserver(observer);
	}

	/** 同 {@link #addDataObserver(Observer)}。 */
	public void attachObserver(Observer observer)
	{
		addDataObserver(observer);
	}

	/** 同 {@link #removeDataObserver(Observer)}。 */
	public void detachObserver(Observer observer)
	{
		removeDataObserver(observer);
	}

	/** 同 {@link #addDataObserver(Observer)}。 */
	public void addListObserver(Observer observer)
	{
		addDataObserver(observer);
	}

	/** 同 {@link #removeDataObserver(Observer)}。 */
	public void removeListObserver(Observer observer)
	{
		removeDataObserver(observer);
	}

	/**
	 * 数据变动类型。
	 */
	public enum UpdateTypeToObserver
	{
		/** 新增了数据 */
		add,
		/** 删除了数据 */
		remove,
		/** 未指明的变动（如整体刷新） */
		unknow
	}

	/**
	 * 观察者读取变动内容的方式之一：变动类型和变动的数据。
	 */
	public interface UpdateDataToObserver<T>
	{
		UpdateTypeToObserver getUpdateType();

		T getExtraData();

		/** 同 {@link #getExtraData()}。 */
		T getData();
	}

	/**
	 * 观察者读取变动内容的方式之二：变动类型和变动的元素。
	 */
	public interface UpdateEvent<T>
	{
		UpdateTypeToObserver getUpdateType();

		T getElement();
	}

	/**
	 * 一次数据变动的内容，作为通知参数传给观察者。
	 */
	public static class UpdateData<T> implements UpdateDataToObserver<T>, UpdateEvent<T>
	{
		private final UpdateTypeToObserver updateType;
		private final T data;

		public UpdateData(UpdateTypeToObserver updateType, T data)
		{
			this.updateType = updateType;
			this.data = data;
		}

		@Override
		public UpdateTypeToObserver getUpdateType()
		{
			return updateType;
		}

		@Override
		public T getExtraData()
		{
			return data;
		}

		@Override
		public T getData()
		{
			return data;
		}

		@Override
		public T getElement()
		{
			return data;
		}
	}
}
