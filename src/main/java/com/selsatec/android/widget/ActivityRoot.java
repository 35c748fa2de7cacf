/*
 * Base Activity that fixes the setup order of its subclasses and mirrors the window title onto a
 * custom title bar. Each time the screen resumes, it reads the first clipboard item unless
 * needParseClipboard returns false. A new text accepted by H5Constants.getTransfer goes to
 * dealClipboard. dealClipboard asks for confirmation in a dialog and then opens the link through a
 * system chooser. The clipboard text last handled is static, so it is shared by every screen built
 * on this class.
 */
package com.selsatec.android.widget;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.add.entity.H5Constants;

import app.util.AppLog;

/**
 * 带初始化模板和自定义标题栏的Activity基类。
 * <p>
 * onCreate中依次调用：{@link #onCreateAfter()}、{@link #init(Bundle)}，
 * init中依次调用 {@link #initDataFromIntent()}、{@link #initViews(Bundle)}、{@link #initListeners()}。
 * 子类在initViews中设置 {@link #customeTitleBarResId} 并setContentView后，
 * setTitle(..)的文字会同时显示到自定义标题栏上。
 * </p>
 */
public abstract class ActivityRoot extends BaseActivity
{
	private static final String TAG = ActivityRoot.class.getSimpleName();

	/** 已处理过的剪贴板文字（所有界面共用，同一段文字只提示一次） */
	private static String lastClipboardText = null;

	/** 本界面布局中自定义标题栏（{@link CustomeTitleBar}）的id，须在setContentView前设置，为0表示没有 */
	protected int customeTitleBarResId = 0;

	/** true表示按返回键时回到手机桌面（相当于按Home键），而不是关闭本界面 */
	protected boolean goHomeOnBackPressed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The base onCreate must finish before init runs, so that subclasses can call
		// setContentView and findViewById inside initViews.
		super.onCreate(savedInstanceState);
		onCreateAfter();
		init(savedInstanceState);
	}

	/**
	 * 父类onCreate完成后、界面初始化之前调用，子类可在此准备initViews要用到的对象。
	 */
	protected void onCreateAfter()
	{
	}

	/**
	 * 界面初始化：依次读取intent数据、初始化View、设置事件监听。
	 */
	protected void init(Bundle savedInstanceState)
	{
		initDataFromIntent();
		initViews(savedInstanceState);
		initListeners();
	}

	/** 从intent中读取本界面需要的数据。 */
	protected void initDataFromIntent()
	{
	}

	/** 设置界面布局、取得各View。 */
	protected void initViews(Bundle savedInstanceState)
	{
	}

	/** 设置各View的事件监听。 */
	protected void initListeners()
	{
	}

	/**
	 * 返回布局中的自定义标题栏，未设置 {@link #customeTitleBarResId} 或布局中没有时返回null。
	 */
	public CustomeTitleBar getCustomeTitleBar()
	{
		// Zero means no bar was configured. Returning null here lets onTitleChanged skip the
		// update instead of looking up id 0.
		if(customeTitleBarResId == 0)
			return null;
		return (CustomeTitleBar) findViewById(customeTitleBarResId);
	}

	/**
	 * 同 {@link #$$(int)}。
	 */
	public String getStringRes(int resId)
	{
		return $$(resId);
	}

	/**
	 * 标题变动时同步显示到自定义标题栏上。
	 */
	@Override
	protected void onTitleChanged(CharSequence title, int color)
	{
		super.onTitleChanged(title, color);
		// If setTitle is called before the layout containing the bar has been set, the lookup
		// returns null and only the standard title changes.
		CustomeTitleBar titleBar = getCustomeTitleBar();
		if(titleBar != null && title != null)
			titleBar.setText(title.toString());
	}

	@Override
	public void onBackPressed()
	{
		if(goHomeOnBackPressed)
		{
			// 回到手机桌面，本界面保留在后台
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			// The home screen is started as a new task and this Activity is not finished, so the
			// app's task stays as it was in the background.
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(home);
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(needParseClipboard())
			parseClipboard();
	}

	/**
	 * 本界面回到前台时是否检查剪贴板中复制的文章链接，默认检查。
	 */
	protected boolean needParseClipboard()
	{
		return true;
	}

	/**
	 * 剪贴板中有新复制的、可在App内打开的文章链接时交给 {@link #dealClipboard(String, boolean)}。
	 */
	private void parseClipboard()
	{
		try
		{
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = (cm == null ? null : cm.getPrimaryClip());
			// An empty clip, a clip without items, or a first item that has no text ends the check
			// here.
			if(clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null)
				return;

			String text = clip.getItemAt(0).getText().toString().trim();
			if(text.equals(lastClipboardText) || !H5Constants.getTransfer(text))
				return;

			// The text is recorded before the dialog is shown. Choosing cancel therefore still
			// suppresses a second prompt for the same text on later resumes, on this or any other
			// screen.
			lastClipboardText = text;
			dealClipboard(text, true);
		}
		catch (Exception e)
		{
			// Any failure while reading the clipboard is only logged, so onResume is never
			// interrupted by it.
			AppLog.logWarn(TAG, "读取剪贴板出错：" + e.getMessage());
		}
	}

	/**
	 * 打开文章链接（交给系统选择浏览器打开）。
	 *
	 * @param url 文章链接
	 * @param fromClipboard true表示链接来自剪贴板，先询问用户是否打开
	 */
	protected void dealClipboard(final String url, boolean fromClipboard)
	{
		// Nothing is shown for an empty url or while the Activity is finishing, so no dialog is
		// attached to a screen that is closing.
		if(TextUtils.isEmpty(url) || isFinishing())
			return;

		if(fromClipboard)
		{
			new AlertDialog.Builder(this)
					.setTitle($$(R.string.general_prompt))
					.setMessage("检测到复制的链接，是否打开？\n" + url)
					.setPositiveButton($$(R.string.general_ok), (dialog, which) -> openUrl(url))
					.setNegativeButton($$(R.string.general_cancel), null)
					.show();
		}
		else
		{
			openUrl(url);
		}
	}

	private void openUrl(String url)
	{
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// resolveActivity returns null when no installed app handles the URI. startActivity would
		// then throw ActivityNotFoundException, so that case is only logged.
		if(view.resolveActivity(getPackageManager()) != null)
			startActivity(Intent.createChooser(view, "请选择浏览器"));
		else
			AppLog.logWarn(TAG, "没有可打开链接的应用：" + url);
	}
}
