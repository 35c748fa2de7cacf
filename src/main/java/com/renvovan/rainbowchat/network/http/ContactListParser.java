package com.renvovan.rainbowchat.network.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.common.dto.AutoUpdateInfoFromServer;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.add.entity.ContactResp;
import com.selsatec.epc.common.util.RestHashMap;
import com.selsatec.framework.dto.DataFromServer;
import com.selsatec.framework.dto.LogoutInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 联系人、群组相关的HTTP请求及其返回结果（json）的解析。
 * 与RainbowHttpApi中已有接口相同的请求直接调用RainbowHttpApi，其余请求沿用同样的P-J-A编号方式。
 */
public class ContactListParser {

	// ----------------------------------------------------------------- 请求

	/**
	 * 删除好友（解除好友关系）
	 *
	 * @param localUserUid 本地用户uid
	 * @param friendUserUid 被删除的好友uid
	 */
	public static DataFromServer deleteFriend(String localUserUid, String friendUserUid) {
		final DataFromClient2 dataFromClient = DataFromClient2.n()
				.setProcessorId(1008)
				.setJobDispatchId(2)
				.setActionId(9)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("local_uid", localUserUid)
						.p("friend_uid", friendUserUid)));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/**
	 * 查询用户的个人信息，返回RosterElementEntity的json
	 */
	public static DataFromServer queryUserInfo(String uid) {
		final DataFromClient2 dataFromClient = DataFromClient2.n()
				.setProcessorId(1008)
				.setJobDispatchId(1)
				.setActionId(25)
				.setNewData(new Gson().toJson(RestHashMap.n().p("uid", uid)));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/**
	 * 找回密码：用手机号和短信验证码设置新密码。
	 * 服务端返回文本："1"修改成功，"2"手机号未注册，"3"验证码错误。
	 */
	public static DataFromServer resetPassword(String phone, String code, String newPsw) {
		final DataFromClient2 dataFromClient = DataFromClient2.n()
				.setProcessorId(1008)
				.setJobDispatchId(1)
				.setActionId(10)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("phone", phone)
						.p("code", code)
						.p("psw", newPsw)));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/**
	 * 通知服务端用户即将下线
	 */
	public static DataFromServer sendLogout(LogoutInfo info) {
		return RainbowHttpApi.logoutUser(info);
	}

	/**
	 * 检查客户端新版本（同{@link #queryLatestVersion(String)}），返回AutoUpdateInfoFromServer的json
	 *
	 * @param currentVersionCode 当前客户端的版本号
	 */
	public static DataFromServer checkClientUpdate(String currentVersionCode) {
		return RainbowHttpApi.sendRawRequest(currentVersionCode);
	}

	/**
	 * 查询最新版本信息
	 */
	public static DataFromServer queryLatestVersion(String currentVersionCode) {
		return checkClientUpdate(currentVersionCode);
	}

	/**
	 * 按群id查找群，返回GroupEntity的json数组（没有找到时为"[]"）
	 */
	public static DataFromServer queryGroups(String gid) {
		final DataFromClient2 dataFromClient = DataFromClient2.n()
				.setProcessorId(1016)
				.setJobDispatchId(25)
				.setActionId(10)
				.setNewData(new Gson().toJson(RestHashMap.n().p("gid", gid)));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/**
	 * 查询可选的群类型配置，返回json数组，每项为{"num":..., "title":...}
	 */
	public static DataFromServer queryGroupBaseConfigs() {
		final DataFromClient2 dataFromClient = DataFromClient2.n()
				.setProcessorId(1016)
				.setJobDispatchId(25)
				.setActionId(11);
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/**
	 * 查询按昵称首字母分组的群成员（keyword非空时只含昵称或登录名包含它的成员），
	 * 返回json数组，每项为{"letter":..., "list":[群成员...]}，用{@link #parseContactRespList(String)}解析
	 */
	public static DataFromServer queryGroupMembers(String gid, String keyword) {
		final DataFromClient2 dataFromClient = DataFromClient2.n()
				.setProcessorId(1016)
				.setJobDispatchId(25)
				.setActionId(12)
				.setNewData(new Gson().toJson(RestHashMap.n().p("gid", gid).p("loginName", keyword)));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/**
	 * 邀请入群时查询群的全部现有成员（不分组的列表，用来从好友中排除已在群内的人）
	 */
	public static DataFromServer queryGroupMembersForInvite(String gid) {
		return RainbowHttpApi.findGroupMemberByLoginName(gid, "");
	}

	/**
	 * 邀请好友入群
	 *
	 * src_from为"0"（群内邀请，扫码/分享入群为"1"）
	 *
	 * @param members 被邀请人列表
	 */
	public static DataFromServer submitInviteMembers(String inviteUid, String inviteNickname, String gid, ArrayList<ArrayList> members) {
		return RainbowHttpApi.inviteToGroup("0", inviteUid, inviteNickname, gid, members);
	}

	/**
	 * 删除群成员
	 *
	 * @param members 被删除成员列表
	 */
	public static DataFromServer submitRemoveMembers(String delOprUid, String delOprNickname, String gid, ArrayList<ArrayList> members) {
		return RainbowHttpApi.deleteGroupMembers(delOprUid, delOprNickname, gid, members);
	}

	/**
	 * 转让群主
	 */
	public static DataFromServer submitTransferOwner(String oldOwnerUid, String newOwnerUid, String newOwnerNickname, String gid) {
		return RainbowHttpApi.transferGroupOwner(oldOwnerUid, newOwnerUid, newOwnerNickname, gid);
	}

	/**
	 * 凭邀请码入群。
	 * 服务端返回json：{"code":1成功/2群已满/其它失败, "message":出错信息}
	 *
	 * @param members 入群人列表，每项为[占位, uid, 昵称]
	 */
	public static DataFromServer joinGroup(String srcFrom, String inviteUid, String inviteCode, ArrayList members) {
		final DataFromClient2 dataFromClient = DataFromClient2.n()
				.setProcessorId(1016)
				.setJobDispatchId(24)
				.setActionId(27)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("src_from", srcFrom)
						.p("invite_uid", inviteUid)
						.p("invite_code", inviteCode)
						.p("members", new Gson().toJson(members))));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/**
	 * 查询全部可送的礼品
	 */
	public static DataFromServer queryAllGifts() {
		return RainbowHttpApi.queryGiftList();
	}

	/**
	 * 查询我收到的（背包里的）礼品
	 */
	public static DataFromServer queryMyGifts(String localUid) {
		return RainbowHttpApi.queryGiftReceived(localUid);
	}

	// ----------------------------------------------------------------- 解析

	/** 解析按首字母分组的联系人列表（json数组，每项为{"letter":..., "list":[群成员...]}） */
	public static ArrayList<ContactResp> parse(String json) {
		Type type = new TypeToken<ArrayList<ContactResp>>() {}.getType();
		return new Gson().fromJson(json, type);
	}

	/** 同{@link #parse(String)} */
	public static ArrayList<ContactResp> parseContactRespList(String json) {
		return parse(json);
	}

	/** 解析群列表 */
	public static ArrayList<GroupEntity> parseGroupList(String json) {
		Type type = new TypeToken<ArrayList<GroupEntity>>() {}.getType();
		return new Gson().fromJson(json, type);
	}

	/** 解析群成员列表 */
	public static ArrayList<GroupMemberEntity> parseGroupMemberList(String json) {
		Type type = new TypeToken<ArrayList<GroupMemberEntity>>() {}.getType();
		return new Gson().fromJson(json, type);
	}

	/** 解析一个用户（好友）的信息 */
	public static RosterElementEntity parseRosterElement(String json) {
		return new Gson().fromJson(json, RosterElementEntity.class);
	}

	/** 解析用户（好友、好友请求）列表 */
	public static ArrayList<RosterElementEntity> parseRosterList(String json) {
		Type type = new TypeToken<ArrayList<RosterElementEntity>>() {}.getType();
		return new Gson().fromJson(json, type);
	}

	/** 解析版本更新信息 */
	public static AutoUpdateInfoFromServer parseUpdateInfo(String json) {
		return RainbowHttpApi.parseAutoUpdateInfo(json);
	}
}
