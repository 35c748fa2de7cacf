/*
 * Copies the activity's own title into the custom title bar and hides the title bar's right-hand
 * button.
 */
package app.titlebar;

import com.selsatec.android.widget.ActivityRoot;

/**
 * 只显示页面标题的简单标题栏（如“我的”界面）：把界面的标题显示到标题栏上，无其它按钮。
 */
public class SimpleTitleWrapper
{
	private ActivityRoot activity = null;

	public SimpleTitleWrapper(ActivityRoot activity)
	{
		this.activity = activity;
	}

	/** 用界面当前的标题刷新标题栏文字，并隐藏标题栏右侧按钮 */
	public void refreshTitle()
	{
		CharSequence title = activity.getTitle();
		// A null activity title becomes empty text instead of being passed to setText.
		activity.getCustomeTitleBar().getTitleView().setText(title == null ? "" : title);
		activity.getCustomeTitleBar().getRightGeneralButton().setVisibility(android.view.View.GONE);
	}
}
