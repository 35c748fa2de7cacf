/*
 * Searches the messages of the one conversation fixed by the MsgSummarySearchResult given at
 * construction, and lists every matching message. doSearch passes that conversation's chat type
 * and id to DBService, and bindViewHolder highlights each row with the stored keyword. A click
 * opens the conversation through openChat, which MsgSummarySearchModule also uses for summaries
 * with a single hit. The see-more button reopens the detail screen for the same scope through
 * MsgSummarySearchModule.createSearchIntent.
 */
package searchmodules;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.logic.search.model.MsgDetailSearchResult;
import com.renvovan.rainbowchat.logic.search.model.MsgSummarySearchResult;
import com.renvovan.rainbowchat.logic.search.viewholder.MsgDetailViewHolder;
import com.renvovan.rainbowchat.logic.search.viewholder.MsgSummaryViewHolder;
import com.renvovan.rainbowchat.room.service.DBService;

import app.AppContext;
import app.util.IntentFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录详情搜索模块：在一个会话（单聊uid或群gid）内搜索命中的每条消息，点击结果进入该会话。
 */
public class MsgDetailSearchModule extends SearchModule
{
	public static final String CATEGORY_NAME = "相关聊天记录";

	/** 搜索范围（会话类型与uid/gid） */
	private final MsgSummarySearchResult msgSummary;

	public MsgDetailSearchModule(MsgSummarySearchResult msgSummary)
	{
		// View type 5 keeps detail rows distinct from the other modules' rows.
		super(5);
		this.msgSummary = msgSummary;
	}

	/** 打开单聊（好友或陌生人）或群聊会话 */
	static void openChat(Fragment fragment, int chatType, String dataId)
	{
		// Without an id there is no conversation to open, so the click does nothing.
		if(dataId == null)
			return;
		ChatAppManager cam = AppContext.getChatAppManager();
		// A single chat branches on whether the uid is in the friends list: a friend gets the
		// friend chat screen, and anyone else gets a temp chat titled with
		// MsgSummaryViewHolder.resolveSenderName. Every other chat type is handled as a group.
		if(chatType == MsgSummarySearchResult.SEARCH_RESULT_CHAT_TYPE_SINGLE)
		{
			// When no manager exists, friend stays null and the temp chat path is taken.
			RosterElementEntity2 friend = cam != null ? cam.getFriendsListProvider().getByUid(dataId) : null;
			if(friend != null)
				fragment.startActivity(IntentFactory.newFriendChattingIntent(fragment.getActivity(), dataId));
			else
				fragment.startActivity(IntentFactory.newTempChattingIntent(fragment.getActivity(), dataId, MsgSummaryViewHolder.resolveSenderName(dataId)));
		}
		else
		{
			GroupEntity g = cam != null ? cam.getGroupsProvider().findGroupById(dataId) : null;
			// If the group is not found locally, the gid itself becomes the chat title, so the
			// chat still opens.
			fragment.startActivity(IntentFactory.newGroupChattingIntent(fragment.getActivity(), dataId, g != null ? g.getG_name() : dataId));
		}
	}

	@Override
	public String getName()
	{
		return CATEGORY_NAME;
	}

	@Override
	protected List doSearch(String keyword)
	{
		// A null scope or a missing id yields an empty list instead of a database query without a
		// conversation.
		if(msgSummary == null || msgSummary.getDataId() == null)
			return new ArrayList<MsgDetailSearchResult>();
		return DBService.INSTANCE.searchMessagesDetail(msgSummary.getChatType(), msgSummary.getDataId(), keyword);
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(Fragment fragment, ViewGroup parent, int viewType)
	{
		return new MsgDetailViewHolder(fragment, inflateItemView(parent));
	}

	@Override
	public void bindViewHolder(Fragment fragment, RecyclerView.ViewHolder holder, Object payload, boolean isTheFirstItem)
	{
		((MsgDetailViewHolder)holder).bindMessageDetail(keyword, (MsgDetailSearchResult)payload, isTheFirstItem);
	}

	@Override
	public void onItemClick(Fragment fragment, RecyclerView.ViewHolder holder, View v, Object payload)
	{
		MsgDetailSearchResult r = (MsgDetailSearchResult)payload;
		openChat(fragment, r.getChatType(), r.getDataId());
	}

	@Override
	public void onSeeMoreClick(Fragment fragment, View v)
	{
		// 详情搜索界面总是显示全部结果，这里按同一范围重新打开显示全部的界面
		fragment.startActivity(MsgSummarySearchModule.createSearchIntent(fragment.getActivity(), keyword, msgSummary));
	}
}
