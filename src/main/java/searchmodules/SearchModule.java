/*
 * Defines the shared contract for search modules: each one owns a view type, runs a keyword
 * search, and creates, binds and handles clicks for its own result rows. search records the
 * keyword before delegating to doSearch, so bindViewHolder and the click handlers read the keyword
 * of the most recent search. showAll is a per-module flag kept for the list to read. matches and
 * inflateItemView give subclasses one matching rule and one row layout.
 */
package searchmodules;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovan.rainbowchat.R;

import java.util.List;

/**
 * 搜索模块基类：一个模块负责一类数据（好友、群组、聊天记录摘要、聊天记录详情）的搜索，
 * 并为自己的搜索结果创建、绑定ViewHolder及处理点击。
 * <p>
 * 搜索（{@link #search(String, boolean)}）在 DataSourceViewModel 的工作线程中执行，
 * 其余方法在主线程中调用。
 */
public abstract class SearchModule
{
	/** 本模块结果条目在列表中的ViewType（1已被“更多结果”按钮占用） */
	private final int viewType;
	/** 是否显示全部结果（false时每个模块最多显示3条，其余以“更多结果”按钮展开） */
	private boolean showAll = false;
	/** 最近一次搜索的关键字，绑定结果时用于高亮显示 */
	protected volatile String keyword = null;

	protected SearchModule(int viewType)
	{
		// Subclasses here pass 3, 4 and 5; each value has to differ from the others and from 1.
		this.viewType = viewType;
	}

	/** 模块名称（显示在搜索说明与“更多结果”按钮上） */
	public abstract String getName();

	public int getViewType()
	{
		return viewType;
	}

	public boolean isShowAll()
	{
		return showAll;
	}

	public void setShowAll(boolean showAll)
	{
		this.showAll = showAll;
	}

	/**
	 * 执行搜索（工作线程中调用）。
	 *
	 * @param keyword 搜索关键字
	 * @param showAll 是否显示全部结果（结果总是全部返回，由列表决定显示几条）
	 * @return 搜索结果，没有结果时返回空列表
	 */
	public List search(String keyword, boolean showAll)
	{
		// The keyword is written before searching so that the later bind on the main thread
		// highlights the same text; the field is volatile because it crosses threads.
		this.keyword = keyword;
		return doSearch(keyword);
	}

	/** 在本模块的数据中搜索关键字 */
	protected abstract List doSearch(String keyword);

	public abstract RecyclerView.ViewHolder createViewHolder(Fragment fragment, ViewGroup parent, int viewType);

	/**
	 * @param isTheFirstItem true表示是本模块的第一条结果（需显示分类标题）
	 */
	public abstract void bindViewHolder(Fragment fragment, RecyclerView.ViewHolder holder, Object payload, boolean isTheFirstItem);

	public abstract void onItemClick(Fragment fragment, RecyclerView.ViewHolder holder, View v, Object payload);

	/** “更多结果”按钮被点击：打开只含本模块、显示全部结果的搜索界面 */
	public abstract void onSeeMoreClick(Fragment fragment, View v);

	/** 搜索结果条目的通用布局 */
	protected static View inflateItemView(ViewGroup parent)
	{
		// attachToRoot is false because RecyclerView adds the view itself; parent still supplies
		// the layout params.
		return LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item, parent, false);
	}

	/** 大小写不敏感的包含判断 */
	protected static boolean matches(String text, String keyword)
	{
		// Null text or a null keyword does not match. Example: "RainBow" against "bow" lowercases
		// to "rainbow" and "bow", which matches.
		return text != null && keyword != null && text.toLowerCase().contains(keyword.toLowerCase());
	}
}
