/*
 * Builds the chat screen's more-functions panel as a four-column grid of text buttons and reports
 * each tap to the abstract fireChatFunctionsAction as a function number. show and hide also toggle
 * an optional border view, and auto switches between them based on whether the panel is visible.
 */
package chatui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.renvovan.rainbowchat.logic.chat_root.impl.AbstractMoreUIWrapper;
import com.selsatec.android.widget.WidgetUtils;

/**
 * 群聊界面底部的“更多功能”面板：面板里是一格格功能按钮，点击后把功能编号交给
 * {@link #fireChatFunctionsAction(int)}（由聊天界面实现具体动作）。
 * <p>
 * 功能编号：1 相册，2 拍照，3 文件，4 拍摄短视频，5 名片，6 位置，7 红包，10 设备信息，11 视频。
 */
public abstract class MoreUIWrapper extends AbstractMoreUIWrapper
{
	/** 面板上方的分隔线，随面板一起显示/隐藏 */
	private final View borderView;

	/**
	 * Parallel arrays: the name at each index labels the id at the same index, so both arrays must
	 * gain or lose entries together.
	 */
	private static final int[] FUNCTION_IDS = {1, 2, 3, 4, 5, 6, 7, 10, 11};
	private static final String[] FUNCTION_NAMES = {"相册", "拍照", "文件", "拍摄", "名片", "位置", "红包", "设备信息", "视频"};

	public MoreUIWrapper(Activity parentActivity, View moreUILayout, View borderView)
	{
		super(parentActivity, moreUILayout);
		this.borderView = borderView;
		initFunctionButtons();
	}

	/** 在面板里放入功能按钮（每行4个） */
	private void initFunctionButtons()
	{
		// Buttons can only be added to a ViewGroup, so any other kind of panel view is left empty.
		if(!(moreUILayout instanceof ViewGroup))
			return;
		GridLayout grid = new GridLayout(parentActivity);
		grid.setColumnCount(4);
		int pad = WidgetUtils.dip2px(parentActivity, 12);
		// Nine entries in four columns give rows of four, four and one.
		for(int i = 0; i < FUNCTION_IDS.length; i++)
		{
			// Copied into a final local so that each listener keeps its own id.
			final int action = FUNCTION_IDS[i];
			TextView item = new TextView(parentActivity);
			item.setText(FUNCTION_NAMES[i]);
			item.setGravity(Gravity.CENTER);
			item.setTextColor(Color.DKGRAY);
			item.setPadding(pad, pad, pad, pad);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fireChatFunctionsAction(action);
				}
			});
			GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
			lp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
			// Width 0 with a column weight of 1 makes the four columns share the row width
			// equally.
			lp.width = 0;
			grid.addView(item, lp);
		}
		((ViewGroup)moreUILayout).addView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 显示更多功能面板。
	 */
	@Override
	public void show()
	{
		super.show();
		if(borderView != null)
			borderView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hide()
	{
		super.hide();
		if(borderView != null)
			borderView.setVisibility(View.GONE);
	}

	@Override
	public void auto()
	{
		// Without a panel view, auto does nothing and leaves the border as it is.
		if(moreUILayout == null)
			return;
		if(moreUILayout.getVisibility() == View.VISIBLE)
			hide();
		else
			show();
	}

	/**
	 * 点击了某个功能按钮。
	 *
	 * @param action 功能编号，见类说明
	 */
	protected abstract void fireChatFunctionsAction(int action);
}
