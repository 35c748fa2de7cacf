package com.selsatec.android.widget;

/**
 * 一个可被执行的动作（如确认对话框点“确定”后要做的事）。
 */
public interface Action
{
	/**
	 * 执行本动作。
	 *
	 * @param obj 与本次动作相关的对象，可为null
	 */
	void actionPerformed(Object obj);
}
