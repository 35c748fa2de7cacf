/*
 * Abstract panel whose constructor fills the given container with a grid of text items, one per
 * entry in FUNCTION_NAMES, and then hides itself. Clicks reach subclasses through
 * fireChatFunctionsAction. The grid has four fixed-width columns, so the six items occupy two
 * rows.
 */
package functions;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;

import com.renvovan.rainbowchat.logic.chat_root.impl.AbstractMoreUIWrapper;

/**
 * 临时聊天界面底部的“更多功能”面板：相册、拍照、文件、短视频、名片、位置。
 * 面板内容在传入的容器中生成，点击某项时回调 {@link #fireChatFunctionsAction(int)}，
 * 参数为功能类型（1相册 2拍照 3文件 4短视频 5名片 6位置）。
 */
public abstract class ChatFunctionsWrapper extends AbstractMoreUIWrapper
{
	/** 各功能的显示名称，下标+1即功能类型 */
	private final static String[] FUNCTION_NAMES = {"相册", "拍照", "文件", "短视频", "名片", "位置"};
	/** 每行显示的功能数 */
	private final static int COLUMNS = 4;

	public ChatFunctionsWrapper(Activity parentActivity, FrameLayout bottomContentLayout)
	{
		super(parentActivity, bottomContentLayout);
		// The grid is added before hide(), so the panel is fully built but starts hidden.
		initFunctions(bottomContentLayout);
		hide();
	}

	private void initFunctions(FrameLayout container)
	{
		GridLayout grid = new GridLayout(parentActivity);
		grid.setColumnCount(COLUMNS);
		// Each item gets a quarter of the screen width; for example, 1080 px gives 270 px per
		// item. Integer division drops the remainder.
		int itemWidth = parentActivity.getResources().getDisplayMetrics().widthPixels / COLUMNS;
		// 16 dp is converted to pixels and truncated; for example, a density of 2.75 gives 44 px.
		int padding = (int) (16 * parentActivity.getResources().getDisplayMetrics().density);
		for (int i = 0; i < FUNCTION_NAMES.length; i++)
		{
			// Each iteration captures its own final copy of the type, so every click listener
			// reports its own index + 1.
			final int type = i + 1;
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

	/**
	 * 点击了某个功能。
	 *
	 * @param type 功能类型：1相册 2拍照 3文件 4短视频 5名片 6位置
	 */
	protected abstract void fireChatFunctionsAction(int type);
}
