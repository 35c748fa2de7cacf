/*
 * Searches all local single and group chat messages through DBService and shows one result per
 * conversation, with its hit count. Clicking a conversation with exactly one hit opens the chat
 * directly through MsgDetailSearchModule.openChat. Any other count opens SearchMsgsDetailActivity
 * scoped to that conversation, using createSearchIntent. The see-more button opens
 * SearchMsgSummaryActivity with the current keyword and every result shown.
 */
package searchmodules;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovan.rainbowchat.logic.search.SearchMsgSummaryActivity;
import com.renvovan.rainbowchat.logic.search.SearchMsgsDetailActivity;
import com.renvovan.rainbowchat.logic.search.model.MsgSummarySearchResult;
import com.renvovan.rainbowchat.logic.search.viewholder.MsgSummaryViewHolder;
import com.renvovan.rainbowchat.room.service.DBService;

import java.util.List;

/**
 * 聊天记录摘要搜索模块：在本地的单聊与群聊消息中搜索，每个会话一条结果（含命中条数）。
 * 只命中1条时点击进入该会话，命中多条时点击进入该会话内的聊天记录详情搜索。
 */
public class MsgSummarySearchModule extends SearchModule
{
	public static final String CATEGORY_NAME = "聊天记录";

	public MsgSummarySearchModule()
	{
		// View type 4 keeps summary rows distinct in the shared list.
		super(4);
	}

	/**
	 * 创建在指定会话内搜索聊天记录（详情）的Intent。
	 *
	 * @param keyword 搜索关键字，可为null（由用户在搜索界面输入）
	 * @param msgSummary 会话范围：chatType与dataId（uid或gid）必须有值
	 */
	public static Intent createSearchIntent(Context context, String keyword, MsgSummarySearchResult msgSummary)
	{
		Intent intent = new Intent(context, SearchMsgsDetailActivity.class);
		intent.putExtra("keyword", keyword);
		intent.putExtra("showAllResult", true);
		// 已带关键字时不必唤起输入法
		intent.putExtra("autoFocusSearchInputView", keyword == null);
		// The scope travels as an extra under msgSummarySS, so MsgSummarySearchResult has to be
		// Parcelable or Serializable for this putExtra overload to compile.
		intent.putExtra("msgSummarySS", msgSummary);
		return intent;
	}

	@Override
	public String getName()
	{
		return CATEGORY_NAME;
	}

	@Override
	protected List doSearch(String keyword)
	{
		return DBService.INSTANCE.searchMessagesSummery(keyword, 0);
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(Fragment fragment, ViewGroup parent, int viewType)
	{
		return new MsgSummaryViewHolder(fragment, inflateItemView(parent));
	}

	@Override
	public void bindViewHolder(Fragment fragment, RecyclerView.ViewHolder holder, Object payload, boolean isTheFirstItem)
	{
		((MsgSummaryViewHolder)holder).bindSummary(keyword, (MsgSummarySearchResult)payload, isTheFirstItem);
	}

	@Override
	public void onItemClick(Fragment fragment, RecyclerView.ViewHolder holder, View v, Object payload)
	{
		MsgSummarySearchResult msr = (MsgSummarySearchResult)payload;
		// Example: a conversation with 1 hit opens the chat, while one with 2 or more hits opens
		// the scoped detail search carrying the current keyword.
		if(msr.getResultCount() == 1)
			MsgDetailSearchModule.openChat(fragment, msr.getChatType(), msr.getDataId());
		else
			fragment.startActivity(createSearchIntent(fragment.getActivity(), keyword, msr));
	}

	@Override
	public void onSeeMoreClick(Fragment fragment, View v)
	{
		Intent i = new Intent(fragment.getActivity(), SearchMsgSummaryActivity.class);
		i.putExtra("keyword", keyword);
		i.putExtra("showAllResult", true);
		i.putExtra("autoFocusSearchInputView", false);
		fragment.startActivity(i);
	}
}
