/*
 * Wraps the chat system-info item layout in a LinearLayout that shows one line of text. initView
 * inflates the layout into this view and finds its text view. setText stores the text and pushes
 * it to the view once both exist, so text given to the constructor appears as soon as the view is
 * built.
 */
package com.renvovan.rainbowchat.widgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;

/**
 * 标签子项布局的自定义布局实现。
 */
public class TagItemLayout extends LinearLayout
{
	/** 要显示的子项文本内容  */
	private String text;
	/** 要显示的子项文本内容TextView  */
	private TextView textView;

	public TagItemLayout(Context context, String text)
	{
		super(context);
		// The text is stored before initView, which then applies it to the new view.
		this.text = text;
		initView();
	}

	private void initView()
	{
		View v = LayoutInflater.from(getContext()).inflate(R.layout.chatting_list_item_systeminfo_item, this, true);
		this.textView = (TextView)v.findViewById(R.id.mv_chatcontent);
		// 设置文本内存（需要前面铺界面和识别布局id先）
		setText(this.text);
	}

	/**
	 * 返回要显示的子项文本内容。
	 * 
	 * @return 返回要显示的子项文本内容
	 */
	public String getText()
	{
		return text;
	}

	/**
	 * 设置要显示的子项文本内容。在initView之前调用时只保存文本，
	 * 待initView完成界面布局后再显示，以确保不管是在initView前还是后调用本方法，
	 * 都能使自定义View上正确显示文本内容。
	 * 
	 * @param text 要显示的子项文本内容
	 */
	public void setText(String text)
	{
		this.text = text;
		// A null text is stored but leaves the view's current text unchanged.
		if(this.text != null && this.textView != null)
		{
			this.textView.setText(this.text);
		}
	}

	public TagItemLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	public TagItemLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView();
	}
}
