/*
 * Holds the signed-in user's group list in an observable list and answers lookups, edits and
 * refreshes on it. Static helpers query the chat manager's group provider for names, nicknames and
 * ownership. The list is filled from the server, from an async load task, or from JSON cached in
 * preferences under a key ending in the user uid. Each fill goes through replaceGroups, which
 * notifies observers once with the last entry and posts an EventBus event.
 */
package app.alarm;

import app.AppContext;

import android.content.Context;
import android.text.TextUtils;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.bean.GroupEntity2;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.renvovan.rainbowchat.utils.Tags;

import app.remote.GroupListLoadTask;

import app.util.AppHelper;
import app.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import text.StringUtils;

import org.greenrobot.eventbus.EventBus;

import logging.Logger2;

/**
 * 当前登录用户的群聊列表管理。
 */
public class GroupListManager
{
	private final static String TAG = "i";
	/**
	 * Created non-null here and never reassigned in this class, so the null checks on it below
	 * always pass.
	 */
	private ArrayListObservable<com.renvovan.rainbowchat.bean.GroupEntity2> groupList =  new ArrayListObservable<com.renvovan.rainbowchat.bean.GroupEntity2>();

	/**
	 * 创建世界频道对应的“群聊”对象实例。
	 *
	 * @return “群聊”对象实例
	 */
	public static GroupEntity createWorldChannelEntity()
	{
		// A new detached entity with the fixed id -1 and a fixed name on each call. It is not
		// added to the list.
		GroupEntity worldGroup = new GroupEntity();
		worldGroup.setG_id("-1");
		worldGroup.setG_name("\u4e16\u754c\u9891\u9053");
		return worldGroup;
	}

	/**
	 * 根据群id查询群名。
	 */
	public static String getGroupName(String _groupId)
	{
		String gName = null;
        try
        {
    		// Returns null when the group is unknown. Any exception, such as a missing manager or
    		// provider, is logged and also yields null.
    		GroupEntity groupDto = AppContext.getChatAppManager().getGroupsProvider().findGroupById(_groupId);
    		if(groupDto != null)
    			gName = groupDto.getG_name();
        }
        catch (Exception e)
        {
        	Logger2.e(TAG, e.getMessage());
        }
		return gName;
	}

	/**
	 * Queries the server for the signed-in user's group data. With no current user it shows the
	 * fatal-error UI and returns a default failed result instead of calling the server.
	 */
	public static DataFromServer fetchCurrentUserInfo(Context context)
	{
		// 获取-自己（当前登陆用户）
		RosterElementEntity localUser = AppContext.getChatAppManager().getCurrentRosterElement();

		if(localUser==null)
		{
			AppHelper.showFatalError(context);

			return DataFromServer.createDefaultFailed();
		}
		else
		{
			return RainbowHttpApi.queryGroupData(localUser.getUser_uid());
		}
	}

	public static String getDisplayNickname(Context context, String _nickName)
	{
		// A non-empty nickname is returned unchanged. Otherwise it falls back to the current
		// user's own nickname, or to an empty string when no user is signed in.
		if(!StringUtils.isEmpty(_nickName, true))
			return _nickName;

		String myNickName = "";
		RosterElementEntity curLocalUser = AppContext.getChatAppManager().getCurrentRosterElement();
		if(curLocalUser != null)
			myNickName = curLocalUser.getNickname();
		return myNickName;
	}

	public static String getGroupMemberNickname(Context context, String _groupId)
	{
		String nickName = null;
        try
        {
        	String userNickNameInGroup = null;

    		// Uses the current user's nickname within the group when one is set, else their
    		// profile nickname. The result is null only when an exception is caught.
    		GroupEntity qe = AppContext.getChatAppManager().getGroupsProvider().findGroupById(_groupId);
    		if(qe != null)
    		{
    			userNickNameInGroup = GroupListManager.getDisplayNickname(context, qe.getNickname_ingroup());
    		}
    		else
    		{
    			userNickNameInGroup = GroupListManager.getDisplayNickname(context, null);
    		}

    		nickName = userNickNameInGroup;
        }
        catch (Exception e)
        {
        	Logger2.e(TAG, e.getMessage());
        }
		return nickName;
	}

	/**
	 * 返回要显示的昵称：defaultIfnull不为空时返回它，否则返回targetUserUUID。
	 *
	 * @param targetUserUUID 被显示昵称的用户uid
	 * @param defaultIfnull 原始昵称
	 * @return 返回要显示的昵称
	 */
	public static String pickNicknameOrDefault(String targetUserUUID, String defaultIfnull)
	{
		// For example ("u1", null) returns "u1", and ("u1", "Ann") returns "Ann".
		if(!StringUtils.isEmpty(defaultIfnull, true))
			return defaultIfnull;

		return targetUserUUID;
	}

	public static boolean isCurrentUser(String _checkUserId)
	{
		// Stays false when there is no chat manager or no current roster element.
		boolean isCurrentUser = false;

		ChatAppManager imci = AppContext.getChatAppManager();
        if(imci != null)
        {
        	RosterElementEntity re = imci.getCurrentRosterElement();
        	if(re != null)
        	{
        		isCurrentUser = re.getUser_uid().equals(_checkUserId);
        	}
        }

		return isCurrentUser;
	}

	public static boolean isGroupOwner(String _gid)
	{
		boolean iiiGroupOwner = false; // 当前登录用户是否为该群的群主
		// False for an unknown group. Otherwise it compares the group's owner uid with the current
		// user.
		GroupEntity qe = AppContext.getChatAppManager().getGroupsProvider().findGroupById(_gid);
		if(qe != null)
		{
			iiiGroupOwner = GroupListManager.isCurrentUser(qe.getG_owner_user_uid());
		}
		return iiiGroupOwner;
	}

	public boolean isValidIndex(int index)
	{
		// Accepts 0 through size-1; for a list of 3, indexes 0, 1 and 2 pass. No index passes on
		// an empty list.
		return (index >= 0 && index <= groupList.getDataList().size()-1);
	}
	
	/**
	 * 返回群头像更新时间戳的字符串形式，未设置时返回null。
	 *
	 * @param _gid 群id
	 */
	public String getGroupImageUpdateTimestampString(String _gid)
	{
		com.renvovan.rainbowchat.bean.GroupEntity2 group = findGroupById(_gid);
		// A timestamp of 0 or less, or a missing group, gives null. After markImageUpdated the
		// value changes, so it differs from earlier group avatar loads.
		return (group != null && group.getGroupImageUpdateTimestamp() > 0 ? String.valueOf(group.getGroupImageUpdateTimestamp()) : null);
	}
	
	public com.renvovan.rainbowchat.bean.GroupEntity2 findGroupById(String _gid)
	{
		if(groupList != null)
		{
			for(com.renvovan.rainbowchat.bean.GroupEntity2 ge : groupList.getDataList())
			{
				// Entries with an empty id are skipped, and an empty _gid matches nothing and
				// returns null.
				if(!TextUtils.isEmpty(ge.getG_id()) && !TextUtils.isEmpty(_gid))
				{
					if(ge.getG_id().equals(_gid))
						return ge;
				}
			}
		}
		
		return null;
	}
	
	public ArrayListObservable<com.renvovan.rainbowchat.bean.GroupEntity2> getGroupList(Context context, boolean requestFromServer)
	{
		// The server path runs refreshGroupsFromServer synchronously on the calling thread and
		// ignores its success flag. Either way the same list object is returned.
		if(requestFromServer)
		{
			refreshGroupsFromServer(context);
		}
		else
		{
			// Falls back to the preference cache only when the in-memory list is empty. A
			// non-empty list is returned as it is.
			if(groupList == null || groupList.getDataList() == null || groupList.getDataList().size() == 0)
			{
				// 读取本地缓存的群聊列表数据（json格式）
				try
				{
					// The key joins a fixed prefix with the current uid, e.g. uid 100 gives
					// UserGroupListJsonData100. With no current user the call throws, the catch
					// swallows it, and the list stays empty.
					String newGroupListjsonData = PreferenceStore.getStringPref(AppContext.getContext(), "UserGroupListJsonData" + AppContext.getChatAppManager().getCurrentRosterElement().getUser_uid(), "");

					if(!TextUtils.isEmpty(newGroupListjsonData))
					{
						// json格式的群数据转换为java对象
						ArrayList<com.renvovan.rainbowchat.bean.GroupEntity2> newGroupList = RainbowHttpApi.parseGroupEntityList(newGroupListjsonData);
						if(newGroupList != null && newGroupList.size() > 0)
						{
							replaceGroups(newGroupList);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return groupList;
	}

	public int indexOfGroup(String groupId)
	{
		if(groupList != null)
		{
			for(int i = 0; i < groupList.getDataList().size(); i++)
			{
				GroupEntity ge = groupList.get(i);
				// Returns the first index whose id equals groupId, or -1 when there is none. That
				// -1 later fails isValidIndex in removeGroupAt.
				if(ge.getG_id().equals(groupId))
					return i;
			}
		}
		return -1;
	}
	
	public boolean containsGroup(String _groupId)
	{
		if(groupList != null)
		{
			for(com.renvovan.rainbowchat.bean.GroupEntity2 g : groupList.getDataList())
			{
				if(g.getG_id().equals(_groupId))
					return true;
			}
		}
		return false;
	}
	
	public void addOrReplaceGroup(int position, com.renvovan.rainbowchat.bean.GroupEntity2 group)
	{
		// If the id is already present, the old entry is replaced at that entry's index and
		// position is ignored.
		if(containsGroup(group.getG_id()))
		{
			int oldIndex = indexOfGroup(group.getG_id());
			// Removing and inserting at the same index keeps the group's position in the list.
			groupList.remove(oldIndex, true);
			groupList.add(oldIndex, group);
		}
		else
			groupList.add(position, group);
	}

	public void addGroup(com.renvovan.rainbowchat.bean.GroupEntity2 group)
	{
		// New groups go to the top. An existing id keeps its old position.
		addOrReplaceGroup(0, group);
	}

	public void replaceGroups(ArrayList<com.renvovan.rainbowchat.bean.GroupEntity2> groups)
	{
		// Observers are then told once, with the last entry, rather than once per item. An empty
		// list skips that notice, but the log and event still happen.
		groupList.putData(groups, false);

		// 以列表最后一项通知观察者
		List<com.renvovan.rainbowchat.bean.GroupEntity2> dataList = groupList.getDataList();
		if(dataList != null && dataList.size() > 0)
		{
			GroupEntity last = groupList.get(dataList.size() - 1);
			ArrayListObservable.UpdateData networking = new ArrayListObservable.UpdateData<>(ArrayListObservable.UpdateTypeToObserver.add, last);
			groupList.notifyUpdate(networking);
		}

		Logger2.log(Tags.TRACE.name(), "refreshRosterAsync 获取群聊列表结束");
		EventBus.getDefault().post("socket_suc_get_offline_msg");
	}
	
	/**
	 * 将该群的头像更新时间戳刷新为当前时间。
	 * 
	 * @param waitUpdateTimeStamp 要刷新的群
	 */
	public void markImageUpdated(GroupEntity waitUpdateTimeStamp)
	{
		if(waitUpdateTimeStamp != null)
		{
			// Sets the timestamp to the current time in milliseconds, which
			// getGroupImageUpdateTimestampString then reports for this group.
			waitUpdateTimeStamp.setGroupImageUpdateTimestamp(System.currentTimeMillis());
			Logger2.d(TAG, "\u6ce8\u610f\uff1a\u6b63\u5728\u5237\u65b0\u7fa4id="+waitUpdateTimeStamp.getG_id()+", gname="+waitUpdateTimeStamp.getG_name()+" \u7684GroupImageUpdateTimestamp\uff01");
		}
	}

	public void refreshGroupsAsync(Context context)
	{
		// The task's loaded list goes through replaceGroups, like the other fill paths.
		new GroupListLoadTask(context)
		{
			@Override
			protected void onGroupListLoaded(ArrayList<GroupEntity2> data)
			{
				replaceGroups(data);
			}
		}
				.execute();
	}
	
	public boolean refreshGroupsFromServer(Context context)
	{
		DataFromServer rfs = fetchCurrentUserInfo(context);
		// A null or failed response leaves the list unchanged and returns false.
		boolean refreshOk = (rfs != null && rfs.isSuccess());
		
		if(refreshOk)
		{
			// json格式的群数据转换为java对象
			ArrayList<com.renvovan.rainbowchat.bean.GroupEntity2> newGroupList = RainbowHttpApi.parseGroupEntityList((String)rfs.getReturnValue());
			
			replaceGroups(newGroupList);
		}
		
		return refreshOk;
	}

	/**
	 * 删除指定索引位置的群聊对象。
	 *
	 * @param index 要删除的群聊对象所在索引位置
	 */
	public  boolean removeGroupAt(int index, boolean forceNotifyOnRosterListChanged)
	{
		boolean vaildPosition = isValidIndex(index);
		// An invalid index removes nothing and returns false. A valid one returns whether the list
		// gave back a removed entry.
		com.renvovan.rainbowchat.bean.GroupEntity2 oldGroup = vaildPosition ? groupList.remove(index, forceNotifyOnRosterListChanged) : null;
		return oldGroup != null;
	}

	/** 按群id删除群聊对象并通知。 */
	public boolean removeGroup(String groupId)
	{
		// Always passes true for the notify flag.
		return removeGroupById(groupId, true);
	}

	public boolean removeGroupById(String groupId, boolean forceNotifyOnRosterListChanged)
	{
		// An unknown id gives -1, so nothing is removed and the result is false.
		int index = indexOfGroup(groupId);
		return removeGroupAt(index, forceNotifyOnRosterListChanged);
	}
	
	public int getGroupCount()
	{
		return groupList.getDataList().size();
	}

	public void updateGroup(GroupEntity group)
	{
		// Ignores null and groups not in the list. It copies fields into the existing entry in
		// place and does not notify observers; notifyGroupChanged does that.
		if(group == null)
			return;
		GroupEntity2 groupOld = findGroupById(group.getG_id());
		if(groupOld != null)
			groupOld.update(group);
	}

	/**
	 * 某群的资料（如成员数）在本地被改动后，通知群列表的观察者刷新显示。
	 */
	public void notifyGroupChanged(com.renvovan.rainbowchat.bean.GroupEntity2 group)
	{
		if(group == null)
			return;
		// Sent with the unknow update type and the changed group, so observers refresh without an
		// add or remove.
		groupList.notifyUpdate(new ArrayListObservable.UpdateData<com.renvovan.rainbowchat.bean.GroupEntity2>(ArrayListObservable.UpdateTypeToObserver.unknow, group));
	}
}
