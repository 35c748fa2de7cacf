/*
 * Immutable pair of an id and a display name; toString returns the name, so a list control shows
 * the name while getId carries the value.
 */
package com.selsatec.epc.common.dto;

import java.io.Serializable;

/**
 * id与显示名称的组合（用于下拉框等选择控件，显示的文字为名称）。
 */
public class IdName implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final Object id;
	private final Object name;

	public IdName(Object id, Object name)
	{
		this.id = id;
		this.name = name;
	}

	public Object getId()
	{
		return id;
	}

	/**
	 * ArrayAdapter显示的文字：名称。
	 */
	@Override
	public String toString()
	{
		// A null name displays as an empty string rather than "null".
		return name == null ? "" : String.valueOf(name);
	}
}
