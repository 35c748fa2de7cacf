/*
 * Builds the one-to-one chat's extra-functions panel as a four-column grid of text items inside
 * the given container, and starts it hidden. Each tap is passed to the subclass as a function
 * type. The auto and hide overrides copy the panel's visibility onto the border view after the
 * base class changes it.
 */
package moreui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;

import com.renvovan.rainbowchat.logic.chat_root.impl.AbstractMoreUIWrapper;

/**
 * 好友聊天（一对一）界面底部的“更多功能”面板.
 * 面板内容在传入的容器中生成，点击某项时回调 {@link #fireChatFunctionsAction(int)}，参数为功能类型：
 * 1相册 2拍照 3语音通话 4视频通话 5礼物 6文件 7短视频 8名片 9位置 10设备信息。
 * 面板上方的分隔线随面板一起显示/隐藏。
 */
public abstract class MoreUIWrapper extends AbstractMoreUIWrapper
{
	/** 各功能的显示名称与功能类型 */
	private final static String[] FUNCTION_NAMES = {"相册", "拍照", "语音通话", "视频通话", "礼物", "文件", "短视频", "名片", "位置", "设备信息"};
	/**
	 * Must stay parallel to FUNCTION_NAMES: the entry at the same index is the type sent for that
	 * name.
	 */
	private final static int[] FUNCTION_TYPES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
	/** 每行显示的功能数 */
	private final static int COLUMNS = 4;

	/** 面板上方的分隔线（可为null） */
	private final View borderView;

	public MoreUIWrapper(Activity parentActivity, FrameLayout bottomContentLayout, View borderView)
	{
		super(parentActivity, bottomContentLayout);
		// Assigned before initFunctions and hide, because hide calls syncBorder, which reads this
		// field.
		this.borderView = borderView;
		initFunctions(bottomContentLayout);
		hide();
	}

	private void initFunctions(FrameLayout container)
	{
		if (container == null)
			return;
		GridLayout grid = new GridLayout(parentActivity);
		grid.setColumnCount(COLUMNS);
		// Each item takes a quarter of the screen width, e.g. 1080 / 4 = 270 px; the 16 dp padding
		// is 48 px at density 3. The ten items fill rows of 4, 4 and 2.
		int itemWidth = parentActivity.getResources().getDisplayMetrics().widthPixels / COLUMNS;
		int padding = (int) (16 * parentActivity.getResources().getDisplayMetrics().density);
		for (int i = 0; i < FUNCTION_NAMES.length; i++)
		{
			// Copied into a final local so each click lambda keeps its own type.
			final int type = FUNCTION_TYPES[i];
			TextView item = new TextView(parentActivity);
			item.setText(FUNCTION_NAMES[i]);
			item.setGravity(Gravity.CENTER);
			item.setPadding(0, padding, 0, padding);
			item.setOnClickListener(v -> fireChatFunctionsAction(type));
			GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
			lp.width = itemWidth;
			grid.addView(item, lp);
		}
		container.addView(grid, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void auto()
	{
		super.auto();
		syncBorder();
	}

	@Override
	public void hide()
	{
		super.hide();
		syncBorder();
	}

	/** 分隔线与面板同时显示/隐藏 */
	private void syncBorder()
	{
		// Null checks cover a missing border view and a panel layout that does not exist yet.
		if (borderView != null && moreUILayout != null)
			borderView.setVisibility(moreUILayout.getVisibility());
	}

	/**
	 * 点击了某个功能。
	 *
	 * @param chatFunction 功能类型，见类说明
	 */
	protected abstract void fireChatFunctionsAction(int chatFunction);
}
