/*
 * Builds the Intents that open the app's screens and reads their extras back out. Most builders
 * delegate to IntentFactory, so the extra keys stay the same as elsewhere in the app, and a few
 * write their own keys. Each parse method returns an indexed list whose order the caller depends
 * on.
 */
package com.renvovan.rainbowchat.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.add.h5.PureH5Activity;
import com.renvovan.rainbowchat.logic.sns_friend.FindGroupResultActivity;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.logic.launch.PortalActivity;
import com.renvovan.rainbowchat.logic.more.CommonWebActivity2;
import com.renvovan.rainbowchat.logic.search.SearchFriendsActivity;

import java.util.ArrayList;

import app.util.IntentFactory;

/**
 * 启动本程序各界面的Intent构建及参数解析（Portal一代界面使用）。
 * <p>
 * 与{@link IntentFactory}打开同一类界面时直接使用它构建，保证两处写入的参数名一致；
 * 每个parse方法读取的参数名必须与对应的create/build方法写入的一致。
 */
public class ActivityIntents
{
	// ---------------------------------------------------------------- 启动/登录/注册

	/** 打开首页（tab主界面）。 */
	public static Intent buildPortalIntent(Context context)
	{
		Intent intent = new Intent(context, PortalActivity.class);
		// CLEAR_TOP: if a PortalActivity is already in the task, the activities above it are
		// closed, so the home screen is not stacked twice.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/** 打开注册界面（注册成功后以登录名和密码作为结果返回，见{@link #parseLoginResult(Intent)}）。 */
	public static Intent buildRegisterIntent(Activity context)
	{
		return IntentFactory.newRegisterIntent(context);
	}

	/** 打开找回密码界面。 */
	public static Intent buildForgotPswIntent(Context context)
	{
		return IntentFactory.newForgetPasswordIntent(context);
	}

	/**
	 * 解析注册界面返回的登录信息：索引0为登录名，1为登录密码，2为手机号。
	 * 注册界面用{@link IntentFactory#newLoginIntent(Activity, String, String, String)}返回结果。
	 */
	public static ArrayList<String> parseLoginResult(Intent data)
	{
		ArrayList<String> result = new ArrayList<String>();
		// Keeps the order given by getLoginExtras, so login name, password and mobile number stay
		// at indexes 0, 1 and 2. Each value becomes its String form, and nulls stay null.
		for(Object o : IntentFactory.getLoginExtras(data))
			result.add(o == null ? null : String.valueOf(o));
		return result;
	}

	/** 打开登录界面（退出登录后使用）。 */
	public static Intent createLoginIntent(Context context)
	{
		return new Intent(context, LoginActivity.class);
	}

	/** 打开APP主界面。 */
	public static Intent createMainIntent(Context context)
	{
		return IntentFactory.newMainIntent(context);
	}

	// ---------------------------------------------------------------- 好友

	/** 打开"添加好友"（查找好友）界面。 */
	public static Intent createAddFriendIntent(Activity context)
	{
		return IntentFactory.newFindFriendFormIntent(context);
	}

	/** 打开本地好友搜索界面。 */
	public static Intent createSearchFriendIntent(Context context)
	{
		return new Intent(context, SearchFriendsActivity.class);
	}

	/** 打开与指定好友的聊天界面。 */
	public static Intent createChatIntent(Context context, String friendUid)
	{
		return IntentFactory.newFriendChattingIntent(context, friendUid);
	}

	/**
	 * 打开好友信息界面。
	 * 好友信息界面按{@link RosterElementEntity2}读取参数，传入的是基类对象时先转换一次。
	 */
	public static Intent createFriendInfoIntent(Context context, RosterElementEntity friendInfo)
	{
		RosterElementEntity2 friend;
		// A null, or an object that already is a RosterElementEntity2, is cast and passed on
		// without copying.
		if(friendInfo == null || friendInfo instanceof RosterElementEntity2)
			friend = (RosterElementEntity2)friendInfo;
		else
		{
			Gson gson = new Gson();
			// The Gson round trip copies fields whose JSON names match. Fields that only
			// RosterElementEntity2 declares are left at their default values.
			friend = gson.fromJson(gson.toJson(friendInfo), RosterElementEntity2.class);
		}
		return IntentFactory.newFriendInfoIntent(context, friend);
	}

	// ---------------------------------------------------------------- 群组

	/** 打开群聊界面。 */
	public static Intent createGroupChatIntent(Context context, String gid, String gname)
	{
		return IntentFactory.newGroupChattingIntent(context, gid, gname);
	}

	/**
	 * 选择好群类型后打开选择群成员（建群）界面 GroupMemberActivity。
	 * 参数与群成员界面相同（见{@link IntentFactory#newGroupMemberIntent}），群人数放在最后一个参数中。
	 */
	public static Intent createGroupCreateIntent(Context context, int usedFor, String gid, boolean isGroupOwner, String groupMemberNum)
	{
		// The member count goes last and is handed to IntentFactory unchanged, along with the
		// other arguments.
		return IntentFactory.newGroupMemberIntent(context, usedFor, gid, isGroupOwner, groupMemberNum);
	}

	/** 解析群成员界面参数：0 usedFor(Integer)，1 群id，2 是否群主(Boolean)，3 额外参数。 */
	public static ArrayList<Object> parseGroupMemberListIntent(Intent intent)
	{
		// Returns IntentFactory's list as is, in the order the Javadoc above gives.
		return IntentFactory.getGroupMemberExtras(intent);
	}

	/** 解析群类型选择界面参数：0 usedFor(Integer)，1 群id，2 是否群主(Boolean)。 */
	public static ArrayList<Object> parseGroupTypeChooseIntent(Intent intent)
	{
		// Reads with the group-member reader, so the group type chooser has to be started with the
		// same extra keys as the member screen.
		return IntentFactory.getGroupMemberExtras(intent);
	}

	/** 解析群信息界面参数：索引0为群信息对象。 */
	public static ArrayList<GroupEntity> parseGroupsInfoIntent(Intent intent)
	{
		ArrayList<GroupEntity> result = new ArrayList<GroupEntity>();
		// Only index 0 is read and cast. A value there that is not a GroupEntity throws
		// ClassCastException.
		result.add((GroupEntity)IntentFactory.getGroupInfoExtras(intent).get(0));
		return result;
	}

	/** 解析群查找结果界面参数：索引0为要查找的群id。 */
	/** 打开查找群结果界面，参数为要查找的群id（由{@link #parseFindGroupResultIntent}解析）。 */
	public static Intent createFindGroupResultIntent(Context context, String gid)
	{
		// The "__gid__" key must match the one read at parseFindGroupResultIntent, so a change to
		// one must be made to both.
		return new Intent(context, FindGroupResultActivity.class).putExtra("__gid__", gid);
	}

	public static ArrayList<String> parseFindGroupResultIntent(Intent intent)
	{
		ArrayList<String> result = new ArrayList<String>();
		// Gives a one-item list, which holds null when the extra is missing.
		result.add(intent.getStringExtra("__gid__"));
		return result;
	}

	/** 取出群邀请码界面的群信息（json字符串）。 */
	public static String getGroupInfoJson(Intent intent)
	{
		// Returns null when the extra was not set.
		return intent.getStringExtra("__groupInfoJson__");
	}

	// ---------------------------------------------------------------- 聊天常用语

	/** 解析常用语选择界面参数：0 模式(Integer，默认0)，1 聊天id，2 发送目标id。 */
	public static ArrayList<Object> parseLanguageChooseIntent(Intent intent)
	{
		ArrayList<Object> result = new ArrayList<Object>();
		// A missing mode reads as 0. A missing chat id or target id reads as null.
		result.add(intent.getIntExtra("__mode__", 0));
		result.add(intent.getStringExtra("__chatId__"));
		result.add(intent.getStringExtra("__targetId__"));
		return result;
	}

	// ---------------------------------------------------------------- 网页

	/**
	 * 打开通用网页界面。
	 *
	 * @param title 页面标题
	 * @param isSafe 在外部浏览器打开时是否需要安全提示
	 */
	public static Intent createWebViewIntent(Context context, String url, String title, boolean isSafe)
	{
		// The extras are written by IntentFactory so that parseWebExtras can read them back.
		// setClass then points the Intent at CommonWebActivity2 and keeps the extras.
		Intent intent = IntentFactory.newCommonWebSafeIntent(context, url, title, isSafe, false);
		intent.setClass(context, CommonWebActivity2.class);
		return intent;
	}

	/** 解析通用网页界面参数：0 网址，1 标题，2 是否需要安全提示(Boolean)。 */
	public static ArrayList<Object> parseCommonWebActivity2Intent(Intent intent)
	{
		// Both web screens share one reader because both are built by the same factory call.
		return parseWebExtras(intent);
	}

	/** 打开H5网页界面（如公众号文章）。 */
	public static Intent createCommonWebActivityIntent(Context context, String url, String title, boolean isSafe)
	{
		Intent intent = IntentFactory.newCommonWebSafeIntent(context, url, title, isSafe, false);
		// Same extras as createWebViewIntent, but the Intent opens PureH5Activity.
		intent.setClass(context, PureH5Activity.class);
		return intent;
	}

	/** 解析H5网页界面参数：0 网址，1 标题，2 是否需要安全提示(Boolean)。 */
	public static ArrayList<Object> parseCommonWebActivityIntent(Intent intent)
	{
		return parseWebExtras(intent);
	}

	/** 没有传安全提示参数时按false处理，避免调用处拆箱出错。 */
	private static ArrayList<Object> parseWebExtras(Intent intent)
	{
		ArrayList<Object> result = IntentFactory.getCommonWebExtras(intent);
		// Assumes the list has at least three entries. A missing flag at index 2 becomes FALSE, so
		// a caller that unboxes it gets false.
		if(result.get(2) == null)
			result.set(2, Boolean.FALSE);
		return result;
	}
}
