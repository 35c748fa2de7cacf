/*
 * Wraps the platform AlertDialog.Builder so that every setter returns this subclass rather than
 * the base builder type. A chain can therefore mix the inherited setters with the resource-id
 * helpers in any order. Each *Res helper first resolves its string through getContext() and then
 * passes the resulting text to the matching CharSequence overload. Creating and showing the dialog
 * are left to the inherited methods.
 */
package com.selsatec.android.widget.alert.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 通用的提示对话框构建器.
 * <p>
 * 基于系统 {@link AlertDialog.Builder}：所有 set 方法都返回本类，因此可以在任意位置链式调用
 * setTitleRes/setMessageRes/setPositiveButtonRes 这些按资源 id 取文本的便捷方法；
 * {@link #show()} 会真正弹出对话框，按钮点击后回调调用者传入的监听器（传 null 则只关闭对话框）。
 */
public class AlertDialogBuilder extends AlertDialog.Builder {

	public AlertDialogBuilder(Context context) {
		super(context);
	}

	@Override
	public AlertDialogBuilder setTitle(int titleId) {
		// Every override follows the same pattern: it calls super and then returns this. The base
		// call returns the base builder type, so returning this keeps AlertDialogBuilder as the
		// static type for the next call in the chain.
		super.setTitle(titleId);
		return this;
	}

	@Override
	public AlertDialogBuilder setTitle(CharSequence title) {
		super.setTitle(title);
		return this;
	}

	/**
	 * 按字符串资源 id 设置标题.
	 */
	public AlertDialogBuilder setTitleRes(int titleId) {
		// setTitle(int) hands the id on to the base builder, but this helper resolves the string
		// immediately with the current context. An unknown id therefore fails here, at this call,
		// rather than later when the dialog is built.
		return setTitle(getContext().getString(titleId));
	}

	@Override
	public AlertDialogBuilder setMessage(int messageId) {
		super.setMessage(messageId);
		return this;
	}

	@Override
	public AlertDialogBuilder setMessage(CharSequence message) {
		super.setMessage(message);
		return this;
	}

	/**
	 * 按字符串资源 id 设置提示内容.
	 */
	public AlertDialogBuilder setMessageRes(int messageId) {
		// Like setTitleRes, this resolves the text now and then goes through
		// setMessage(CharSequence).
		return setMessage(getContext().getString(messageId));
	}

	@Override
	public AlertDialogBuilder setIcon(int iconId) {
		super.setIcon(iconId);
		return this;
	}

	@Override
	public AlertDialogBuilder setView(View view) {
		super.setView(view);
		return this;
	}

	@Override
	public AlertDialogBuilder setCancelable(boolean cancelable) {
		super.setCancelable(cancelable);
		return this;
	}

	@Override
	public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		super.setPositiveButton(textId, listener);
		return this;
	}

	@Override
	public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		super.setPositiveButton(text, listener);
		return this;
	}

	/**
	 * 按字符串资源 id 设置“确定”类按钮，点击后回调 listener（为 null 时仅关闭对话框）.
	 */
	public AlertDialogBuilder setPositiveButtonRes(int textId, DialogInterface.OnClickListener listener) {
		// The label is resolved now and passed to the CharSequence overload, which keeps the chain
		// typed as this class.
		return setPositiveButton(getContext().getString(textId), listener);
	}

	@Override
	public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		super.setNegativeButton(textId, listener);
		return this;
	}

	@Override
	public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		super.setNegativeButton(text, listener);
		return this;
	}
}
