package com.renvovan.rainbowchat.logic.chat_root.impl;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * 聊天界面中“未读新消息”气泡的封装。
 * <p>
 * 列表没有停在最底部时收到的新消息会累加到未读数中并显示在气泡上；点击气泡时通过
 * {@link #fireOnClickBallon()} 让子类把列表滚动到最后一条，同时清零未读数。
 */
public abstract class UnreadMessageBallonWrapper
{
	private Activity parentActivity = null;
	/** 显示未读数的视图（一般是TextView） */
	private View ballonView = null;
	/** 未读数文字所在的布局，为null时直接显示/隐藏ballonView */
	private View ballonTextLayout = null;
	/** 整个“回到最新消息”的外层布局，可为null */
	private View ballonLayout = null;

	/** 当前累计的未读消息数 */
	private int unreadCount = 0;

	/**
	 * @param parentActivity 所在的聊天界面
	 * @param ballonViewResId 显示未读数的视图id
	 * @param ballonTextLayout 未读数文字所在的布局，可为null
	 * @param ballonLayout 外层布局，可为null
	 */
	public UnreadMessageBallonWrapper(Activity parentActivity, int ballonViewResId, View ballonTextLayout, View ballonLayout)
	{
		this.parentActivity = parentActivity;
		this.ballonTextLayout = ballonTextLayout;
		this.ballonLayout = ballonLayout;
		this.ballonView = parentActivity.findViewById(ballonViewResId);

		// 点击气泡：回到最后一条消息并清零未读数
		View clickable = (ballonTextLayout != null ? ballonTextLayout : ballonView);
		if(clickable != null)
		{
			clickable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					fireOnClickBallon();
					resetUnreadCount();
				}
			});
		}

		refreshBallon();
	}

	/**
	 * 累加未读消息数并刷新气泡显示。
	 *
	 * @param count 新增的未读消息条数
	 */
	public void addUnreadCount(int count)
	{
		this.unreadCount += count;
		if(this.ballonLayout != null && this.unreadCount > 0)
			this.ballonLayout.setVisibility(View.VISIBLE);
		refreshBallon();
	}

	/**
	 * 清零未读消息数并隐藏气泡（列表已滚动到最底部时调用）。
	 */
	public void resetUnreadCount()
	{
		this.unreadCount = 0;
		refreshBallon();
	}

	private void refreshBallon()
	{
		if(ballonView instanceof TextView)
			((TextView)ballonView).setText(unreadCount > 99 ? "99+条新消息" : unreadCount + "条新消息");

		int visibility = (unreadCount > 0 ? View.VISIBLE : View.GONE);
		if(ballonTextLayout != null)
			ballonTextLayout.setVisibility(visibility);
		else if(ballonView != null)
			ballonView.setVisibility(visibility);
	}

	/**
	 * 气泡被点击时调用，子类在此把聊天列表滚动到最后一条消息。
	 */
	protected abstract void fireOnClickBallon();
}
