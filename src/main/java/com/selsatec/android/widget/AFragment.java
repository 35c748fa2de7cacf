/*
 * Fragment base whose onCreateView calls three hooks in a fixed order: the subclass inflates the
 * root view, then prepares data, then sets up widgets on that root.
 */
package com.selsatec.android.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * 简单的Fragment基类：创建View时依次调用 {@link #inflaterView}、{@link #initData()}、
 * {@link #initWidget(View)}，即先准备数据，再用数据初始化各控件。
 */
public abstract class AFragment extends Fragment
{
	/**
	 * 创建本Fragment的根View。
	 */
	protected abstract View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	/** 准备界面要显示的数据（此时控件尚未初始化）。 */
	protected void initData()
	{
	}

	/** 初始化根View中的各控件。 */
	protected void initWidget(View parentView)
	{
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// The returned view is both passed to initWidget and returned as the fragment's view.
		View view = inflaterView(inflater, container, savedInstanceState);
		// initData runs before initWidget so widgets can use the prepared data; both run on every
		// view creation, such as when the fragment returns from the back stack.
		initData();
		initWidget(view);
		return view;
	}
}
