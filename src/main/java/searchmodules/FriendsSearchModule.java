/*
 * Searches the in-memory friend roster for a keyword and shows the matches as the contacts
 * category of a search. Each result row binds one friend, and tapping it opens a chat with that
 * friend. See-more opens the full friend search screen with the same keyword.
 */
package searchmodules;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.logic.search.SearchFriendsActivity;
import com.renvovan.rainbowchat.logic.search.viewholder.FriendViewHolder;

import app.AppContext;
import app.util.IntentFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友搜索模块：在内存中的好友列表里按备注、昵称或uid搜索，点击结果进入与该好友的聊天。
 */
public class FriendsSearchModule extends SearchModule
{
	public static final String CATEGORY_NAME = "联系人";

	public FriendsSearchModule()
	{
		super(2);
	}

	@Override
	public String getName()
	{
		return CATEGORY_NAME;
	}

	@Override
	protected List doSearch(String keyword)
	{
		List<RosterElementEntity2> result = new ArrayList<>();
		ChatAppManager cam = AppContext.getChatAppManager();
		// Without a chat manager or friend list, the search returns an empty list rather than
		// null.
		if(cam == null || cam.getFriendsListProvider() == null)
			return result;

		// Iterates a copy of the roster values, so changes to the shared map during the loop do
		// not disturb it.
		for(RosterElementEntity2 re : new ArrayList<>(cam.getFriendsListProvider().rosterMap.values()))
		{
			// Checks remark, then nickname, then uid; the first match adds the friend, so each
			// friend appears at most once.
			if(matches(re.getFriendRemark(), keyword) || matches(re.getNickname(), keyword) || matches(re.getUser_uid(), keyword))
				result.add(re);
		}
		return result;
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(Fragment fragment, ViewGroup parent, int viewType)
	{
		return new FriendViewHolder(fragment, inflateItemView(parent));
	}

	/**
	 * Binds the row with the keyword field inherited from SearchModule, along with the friend.
	 */
	@Override
	public void bindViewHolder(Fragment fragment, RecyclerView.ViewHolder holder, Object payload, boolean isTheFirstItem)
	{
		((FriendViewHolder)holder).bindFriend(keyword, (RosterElementEntity2)payload, isTheFirstItem);
	}

	@Override
	public void onItemClick(Fragment fragment, RecyclerView.ViewHolder holder, View v, Object payload)
	{
		RosterElementEntity2 re = (RosterElementEntity2)payload;
		fragment.startActivity(IntentFactory.newFriendChattingIntent(fragment.getActivity(), re.getUser_uid()));
	}

	@Override
	public void onSeeMoreClick(Fragment fragment, View v)
	{
		Intent i = new Intent(fragment.getActivity(), SearchFriendsActivity.class);
		// Carries the current keyword and asks the screen to show all results without focusing the
		// search box.
		i.putExtra("keyword", keyword);
		i.putExtra("showAllResult", true);
		i.putExtra("autoFocusSearchInputView", false);
		fragment.startActivity(i);
	}
}
