/*
 * LinkedHashMap subclass, so iteration follows insertion order, and keys() simply returns
 * keySet().
 */
package com.selsatec.epc.common.util;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * 保持放入顺序的键值数据集合（如按服务端返回顺序保存的礼品数据）。
 */
public class DataMap<K, V> extends LinkedHashMap<K, V>
{
	private static final long serialVersionUID = 1L;

	/**
	 * 全部键（按放入顺序），可直接用于for-each遍历.
	 */
	public Set<K> keys()
	{
		return keySet();
	}
}
