/*
 * Searches the locally cached group list by group name, ignoring case, and turns each hit into a
 * GroupSearchItem shown by GroupViewHolder. The base class's search stores the keyword and then
 * calls doSearch on a worker thread. bindViewHolder later reads that stored keyword for
 * highlighting. A click on an item opens the group chat, and the see-more button opens
 * SearchGroupsActivity with the same keyword and every result shown.
 */
package searchmodules;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.bean.GroupEntity2;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.logic.search.SearchGroupsActivity;
import com.renvovan.rainbowchat.logic.search.model.GroupSearchItem;
import com.renvovan.rainbowchat.logic.search.viewholder.GroupViewHolder;

import app.AppContext;
import app.util.IntentFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组搜索模块：在本地的群组列表里按群名称搜索，点击结果进入该群的聊天。
 */
public class GroupsSearchModule extends SearchModule
{
	public static final String CATEGORY_NAME = "群组";

	public GroupsSearchModule()
	{
		// View type 3 keeps group rows apart from other modules' rows in the shared result list; 1
		// is taken by the see-more button.
		super(3);
	}

	@Override
	public String getName()
	{
		return CATEGORY_NAME;
	}

	@Override
	protected List doSearch(String keyword)
	{
		List<GroupSearchItem> result = new ArrayList<>();
		ChatAppManager cam = AppContext.getChatAppManager();
		// With no manager or groups provider there is nothing to search, so an empty list is
		// returned rather than null, as search promises.
		if(cam == null || cam.getGroupsProvider() == null)
			return result;

		// The loop runs over a copy of the provider's list, so changes to that list during the
		// loop do not affect it; the false argument is passed to getGroupList unchanged.
		List<GroupEntity2> groups = new ArrayList<>(cam.getGroupsProvider().getGroupList(AppContext.getContext(), false).getDataList());
		for(GroupEntity g : groups)
		{
			// 本地只有群名称可供搜索（群成员不在本地保存），匹配类型0表示群名称命中
			if(matches(g.getG_name(), keyword))
				result.add(new GroupSearchItem(g, 0));
		}
		return result;
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(Fragment fragment, ViewGroup parent, int viewType)
	{
		return new GroupViewHolder(fragment, inflateItemView(parent));
	}

	@Override
	public void bindViewHolder(Fragment fragment, RecyclerView.ViewHolder holder, Object payload, boolean isTheFirstItem)
	{
		((GroupViewHolder)holder).bindGroup(keyword, (GroupSearchItem)payload, isTheFirstItem);
	}

	@Override
	public void onItemClick(Fragment fragment, RecyclerView.ViewHolder holder, View v, Object payload)
	{
		GroupEntity g = ((GroupSearchItem)payload).getGroupEntity();
		// A payload without a group entity is ignored instead of starting a chat with a null id.
		if(g != null)
			fragment.startActivity(IntentFactory.newGroupChattingIntent(fragment.getActivity(), g.getG_id(), g.getG_name()));
	}

	@Override
	public void onSeeMoreClick(Fragment fragment, View v)
	{
		Intent i = new Intent(fragment.getActivity(), SearchGroupsActivity.class);
		// The keyword pre-fills the search, showAllResult lifts the three-row limit, and the input
		// is not focused because a keyword is already present.
		i.putExtra("keyword", keyword);
		i.putExtra("showAllResult", true);
		i.putExtra("autoFocusSearchInputView", false);
		fragment.startActivity(i);
	}
}
