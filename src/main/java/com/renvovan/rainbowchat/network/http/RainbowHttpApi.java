/*
 * Builds and sends the client's HTTP requests and decodes JSON replies, all through static methods
 * with no fields. Each request method fills a fresh DataFromClient2 with a processor id, usually a
 * job dispatch id and an action id, and a body that is mostly Gson JSON of the method's arguments.
 * It then returns whatever the default service from HttpServiceRegistry yields for that request.
 * The parse methods turn reply strings into beans or bean lists with Gson. Beyond their arguments,
 * a few methods read outside state: loginUser reads a stored preference, the email invite methods
 * read the local user from AppContext, and bindWalletCard and submitFeedback read app helpers.
 */
package com.renvovan.rainbowchat.network.http;

import app.AppContext;

import com.alibaba.fastjson.JSON;
import com.selsatec.epc.common.util.RestHashMap;
import com.selsatec.framework.dto.DataFromServer;
import com.selsatec.framework.dto.LoginInfo2;
import com.selsatec.framework.dto.LogoutInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.bean.CmsCode;
import com.renvovan.rainbowchat.bean.GroupEntity2;
import com.renvovan.rainbowchat.bean.GroupMemberEntity2;
import com.renvovan.rainbowchat.bean.OfflineMsgDTO2;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.bean.UserRegisterDTO_New;
import com.renvovan.rainbowchat.common.dto.AutoUpdateInfoFromServer;
import com.renvovan.rainbowchat.http.logic.dto.GiftProcessResult;
import com.renvovan.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.renvovan.rainbowchat.bean.LoginInfo3;

import app.util.AppHelper;
import app.util.AppLog;
import app.util.PreferenceStore;

import app.login.AppInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * im聊天http接口
 */
public class RainbowHttpApi {

	public static ArrayList<RosterElementEntity2> parseRosterList(String json) {
		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
		// RosterElementEntity2 items instead of maps. A null or empty json yields null, and
		// malformed json throws to the caller.
		Type type = new TypeToken<ArrayList<RosterElementEntity2>>() {}.getType();
		return new Gson().fromJson(json,type);
	}

	/**
	 * Decodes a single roster entry. Unlike parseRosterListWithOnlineLog, parse errors propagate
	 * to the caller.
	 */
	public static RosterElementEntity2 parseRosterItem(String json) {
		return new Gson().fromJson(json, RosterElementEntity2.class);
	}

	/**
	 * 是否存在好友
	 *
	 * @param localUserUid	本地用户uid
	 * @param 	friendUserUid	好友id
	 */
	public static DataFromServer checkFriendship(String localUserUid, String friendUserUid) {

		// Plain HashMap with two keys, which Gson turns into a flat object such as
		// {"local_uid":"a","friend_uid":"b"}. HashMap does not fix the order of the keys.
		HashMap<String,Object> hashMap=new HashMap<>();
		hashMap.put("local_uid",localUserUid);
		hashMap.put("friend_uid",friendUserUid);
		String data = new Gson().toJson(hashMap);
		// Ids 1008/5/7 select the handler. Processor 1008 is shared by the profile, roster, email,
		// resource and top-chat calls, which differ only in their dispatch and action ids, so a
		// copied triple reaches the same handler.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1008)
				.setJobDispatchId(5)
				.setActionId(7)
				.setNewData(data);

		// The reply is returned as is; no status or null check happens here, so callers inspect
		// DataFromServer themselves.
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/**
	 * Decodes like parseRosterList, but any exception is swallowed, including one from the logging
	 * loop.
	 */
	public static ArrayList<RosterElementEntity2> parseRosterListWithOnlineLog(String json) {
		// Starts at null, so a failed parse returns null. If parsing succeeded but the loop then
		// failed, the list already parsed is returned.
		ArrayList<RosterElementEntity2> rosterElementEntityList = null;
		try {
			Type type = new TypeToken<ArrayList<RosterElementEntity2>>() {}.getType();
			rosterElementEntityList = new Gson().fromJson(json,type);
			// The loop only logs and never changes the list. A null or empty json makes fromJson
			// return null, so this for-each throws NullPointerException, which the catch turns
			// into a null result.
			for(RosterElementEntity2 re : rosterElementEntityList)
			{
				// Compares each entry against one fixed uid literal and stops at the first match.
				// Entries with other uids are only passed over.
				if("401405".equals(re.getUser_uid())){

					AppLog.logVerbose("yyhhyhy", "当前用户「"+re.getNickname()+"」的在线状态web为："+re.getOnlineWeb());
					break;
				}
			}
		} catch (Exception e) {
			// 解析失败时返回已得到的结果
		}
		return rosterElementEntityList;
	}

	public static DataFromServer updateProfile(String nickName,String sex,String uid){
		// Sends nickname, sex and uid together under ids 1008/1/8. updateWhatsUp (22),
		// updateUserDesc (24), changePassword (9) and registerUser (7) also use processor 1008 and
		// job 1, and differ from this call only in the action id.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1008)
				.setJobDispatchId(1)
				.setActionId(8)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("nickName", nickName)
						.p("sex", sex)
						.p("uid", uid)));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/**
	 * 修改签名
	 *
	 * @param whatsUp
	 * @param uid
	 * @return
	 */
	public static DataFromServer updateWhatsUp(String whatsUp,String uid) {
		// Action 22 under 1008/1. The text goes under whats_up next to uid.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1008)
				.setJobDispatchId(1)
				.setActionId(22)
				.setNewData(new Gson().toJson(RestHashMap.n().p("uid", uid)
						.p("whats_up", whatsUp)));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);

	}

	/**
	 * 修改简介
	 *
	 * @param userDesc
	 * @param uid
	 * @return
	 */
	public static DataFromServer updateUserDesc(String userDesc,String uid) {


		// Action 24 under 1008/1. The text goes under user_desc next to uid.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1008)
				.setJobDispatchId(1)
				.setActionId(24)
				.setNewData(new Gson().toJson(RestHashMap.n().p("uid", uid)
						.p("user_desc", userDesc)));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);

	}

	/**
	 * 修改密码
	 *
	 */
	public static DataFromServer changePassword(String oldPsw,String psw,String uid) {

		// old_psw and psw are placed into the body exactly as given. Nothing in this method
		// transforms or compares them, so any such rule must live in the caller or on the server.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1008)
				.setJobDispatchId(1)
				.setActionId(9)
				.setNewData(new Gson().toJson(RestHashMap.n().p("uid", uid)
						.p("old_psw", oldPsw).p("psw", psw)));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/**
	 * 用户注册(New)
	 *
	 * @param uDto
	 */
	public static DataFromServer registerUser(UserRegisterDTO_New uDto) {


		// Gson serializes the whole UserRegisterDTO_New, so each non-null field of the DTO becomes
		// a JSON property, and null fields are left out by Gson's default. The ids are 1008/1/7,
		// whereas registerAccount sends the same DTO type to 1103/1/7.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1008)
				.setJobDispatchId(1)
				.setActionId(7)
				.setNewData(new Gson().toJson(uDto));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);

	}

	

	/**
	 * 添加好友。
	 * @param remark 好友说明信息
	 * @param mobileNum 手机号
	 * @param moreDesc 更多说明
	 * @param uid 当前用户的id
	 * @param friendUserUid 要添加的好友用户id
	 */
	public static DataFromServer sendFriendRequest(String remark,String mobileNum,String moreDesc,String  uid,String friendUserUid){

		// Five keys under ids 1008/2/8: mobileNum goes under mobile_num, moreDesc under more_desc,
		// uid under user_uid and friendUserUid under friend_user_uid.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1008)
				.setJobDispatchId(2)
				.setActionId(8)
				.setNewData(new Gson().toJson(RestHashMap.n().p("remark", remark)
						.p("mobile_num", mobileNum)
						.p("more_desc", moreDesc)
						.p("user_uid", uid)
						.p("friend_user_uid", friendUserUid)));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	
	/** 解析离线消息列表 */
	public static ArrayList<OfflineMsgDTO2> parseOfflineMsgList(String json){
		// A null or empty json gives a null list from Gson, and malformed json throws to the
		// caller.
		Type type = new TypeToken<ArrayList<OfflineMsgDTO2>>() {}.getType();
		ArrayList<OfflineMsgDTO2> msgList = new Gson().fromJson(json,type);
		return msgList;
	}
	
	
	// --------------------------------- 以下是群聊天业务逻辑全局处理接口 --------------------------------------------
	public static DataFromServer inviteToGroup(String srcFrom, String inviteUid,
			String inviteNickname, String inviteToGid, ArrayList<ArrayList> members) {
		// members is first turned into a JSON string, and that string is then placed in the map.
		// The outer body therefore holds members as an escaped string, not a nested array, and
		// whoever reads it has to decode it a second time. Ids 1016/24/24.
		DataFromClient2 dataFromClient2 = DataFromClient2.n()
				.setProcessorId(1016)
				.setJobDispatchId(24)
				.setActionId(24)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("src_from", srcFrom)
						.p("invite_uid", inviteUid)
						.p("invite_nickname", inviteNickname)
						.p("invite_to_gid", inviteToGid)
						.p("members", new Gson().toJson(members))));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient2);
	}

	/**
	 * 删除群成员。
	 *
	 * @param delOprUid 删除成员操作者的用户id
	 * @param delOprNickname 删除成员操作者的昵称
	 * @param gid 群id
	 * @param members 被删除成员的列表集合
	 */
	public static DataFromServer deleteGroupMembers(String delOprUid, String delOprNickname,
			String gid, ArrayList<ArrayList> members) {


		// Same double encoding of members as inviteToGroup, under action 23 of 1016/24. Both the
		// operator's uid and nickname are sent.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1016)
				.setJobDispatchId(24)
				.setActionId(23)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("del_opr_uid", delOprUid)
						.p("del_opr_nickname", delOprNickname)
						.p("gid", gid)
						.p("members", new Gson().toJson(members))));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}
	
	/**
	 * 修改群昵称。
	 *
	 * @param nicknameIngroup 新的群昵称
	 * @param gid 群id
	 * @param userUid 本地用户id
	 */
	public static DataFromServer updateGroupNickname(String nicknameIngroup, String gid,
			String userUid) {

		// Action 9 under 1016/24. userUid goes under user_uid and the new name under
		// nickname_ingroup.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1016)
				.setJobDispatchId(24)
				.setActionId(9)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("nickname_ingroup", nicknameIngroup)
						.p("gid", gid)
						.p("user_uid", userUid)));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/**
	 * 修改群公告。
	 *
	 * @param gNotice 新的群公告
	 * @param gNoticeUpdateUid 修改人uid
	 * @param gId 群id
	 */
	public static DataFromServer updateGroupNotice(String gNotice, String gNoticeUpdateUid,
			String gId) {

		// This call, dissolveGroup and transferGroupOwner put the group id under g_id, while most
		// other group calls use gid. The key spelling is part of the body, so keep each key
		// exactly as written.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1016)
				.setJobDispatchId(24)
				.setActionId(22)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("g_notice", gNotice)
						.p("g_notice_updateuid", gNoticeUpdateUid)
						.p("g_id", gId)));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/**
	 * 修改群名。
	 * @param newGroupName
	 * @param gId
	 * @param modifyByUid
	 * @param modifyByNickname
	 * @return
	 */
	public static DataFromServer updateGroupName(String newGroupName, String gId,
			String modifyByUid, String modifyByNickname) {


		
		// Both the uid and the nickname of the editor are sent along with the new name. Action 8
		// under 1016/24.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1016)
				.setJobDispatchId(24)
				.setActionId(8)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("group_name", newGroupName)
						.p("gid", gId)
						.p("modify_by_uid", modifyByUid)
						.p("modify_by_nickname", modifyByNickname)));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	public static DataFromServer dissolveGroup(  String ownerUid,
			 String ownerNickname,
			 String gId){
		// Action 26 under 1016/24. The body carries only the owner's uid and nickname and g_id.
		DataFromClient2 dataFromClient2 = DataFromClient2.n()
				.setProcessorId(1016)
				.setJobDispatchId(24)
				.setActionId(26)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("owner_uid", ownerUid)
						.p("owner_nickname", ownerNickname)
						.p("g_id", gId)));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient2);
	}

	public static DataFromServer transferGroupOwner(String oldOwnerUid,
			String newOwnerUid, String newOwnerNickname, String gId) {
		// Action 25. The old owner is identified only by uid, while the new owner is sent with
		// both uid and nickname.
		final DataFromClient2 dataFromClient = DataFromClient2.n()
				.setProcessorId(1016)
				.setJobDispatchId(24)
				.setActionId(25)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("old_owner_uid", oldOwnerUid)
						.p("new_owner_uid", newOwnerUid)
						.p("new_owner_nickname", newOwnerNickname)
						.p("g_id", gId)));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	public static DataFromServer createGroup( String localUserUid,
			 String localNickname,  ArrayList<GroupMemberEntity> memberList) {

		
		// memberList is double encoded like inviteToGroup's members, so members arrives as an
		// escaped JSON string. Action 7 under 1016/24.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1016)
				.setJobDispatchId(24)
				.setActionId(7)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("owner_uid", localUserUid)
						.p("owner_nickname", localNickname)
						.p("members", new Gson().toJson(memberList))));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/**
	 * Same effect as parseRosterItem: both decode one RosterElementEntity2 and return null for
	 * null input.
	 */
	public static RosterElementEntity2 parseRosterElement(String json){
		return new Gson().fromJson(json,RosterElementEntity2.class);
	}
	
	/** 上线（数据格式：json） */
	public static DataFromServer loginUser(LoginInfo2 info){
		// Six fields of LoginInfo2 are copied by hand into LoginInfo3. Any field not copied here
		// is not sent, so a new login field needs its own copy line.
		LoginInfo3 info3 = new LoginInfo3();
		info3.setLoginName(info.getLoginName());
		info3.setLoginPsw(info.getLoginPsw());
		info3.setDeviceInfo(info.getDeviceInfo());
		info3.setOsType(info.getOsType());
		info3.setClientVersion(info.getClientVersion());
		info3.setDeviceID(info.getDeviceID());

		// Reads the stored registrationID preference, with an empty string passed as the fallback.
		// Nothing here checks the value before it is sent.
		String registrationID = PreferenceStore.getStringPref(AppContext.getContext(), "registrationID", "");
		info3.setRegistrationId(registrationID);

		// Only processor 1009 is set, with no job or action id. The body is built by fastjson's
		// JSON.toJSONString rather than Gson, so the property names follow fastjson's getter-based
		// naming.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1009)
				.setNewData(JSON.toJSONString(info3));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/** 下线/注销/退出（数据格式：json） */
	public static DataFromServer logoutUser(LogoutInfo info ){
		// Processor -2 alone. The LogoutInfo object is serialized with fastjson exactly as the
		// caller filled it.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(-2)
				.setNewData(JSON.toJSONString(info));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
		
	}
	
	public static DataFromServer queryTopChatList(String rawJson) {
		// rawJson is sent unchanged, so the caller decides its shape. Ids 1008/4/7.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1008)
				.setJobDispatchId(4)
				.setActionId(7)
				.setNewData(rawJson);
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);

	}

	/**
	 * 设置取消置顶
	 *
	 * @param topId 置顶id
	 * @param groupId 群Id
	 */
	public static DataFromServer cancelTopGroup(String topId, String groupId) {

		// Gson leaves out HashMap entries whose value is null, so a null topId or groupId is
		// omitted rather than sent as null.
		Map<String, Object> params = new HashMap<>();
		params.put("topId", topId);
		params.put("groupId", groupId);
		String json = new Gson().toJson(params);
		// Action 98 under 1008/4. setTopChatItem uses 96 and queryTopGroupInfo uses 97 under the
		// same ids.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1008)
				.setJobDispatchId(4)
				.setActionId(98)
				.setNewData(json);
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);

	}

  public static  DataFromServer setTopChatItem(String srcFrom,String destFrom,String srcUid,String destUid,String topState){
  
    // The parameter names differ from the keys: srcFrom is sent as userId, destFrom as groupId,
    // srcUid as srcId, destUid as destId and topState as fp.
    Map<String, Object> params =new HashMap<>();
    params.put("userId",srcFrom);
    params.put("groupId",destFrom);
    params.put("srcId",srcUid);
    params.put("destId",destUid);
    params.put("fp",topState);

    String json= new Gson().toJson(params);
	// The whole body is written to the verbose log before it is sent.
	AppLog.logVerbose("setTopJson",json);
    final DataFromClient2 dataFromClient = DataFromClient2.n().
		setProcessorId(1008)
		.setJobDispatchId(4)
		.setActionId(96)
		.setNewData(json);
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
  }

  /**
   * 以 json 简单形式发送原始请求
   *
   * @param rawJson 简单json形式
   */
  public static DataFromServer sendRawRequest(String rawJson) {

		// Only processor 1010 is set, so the handler is chosen by that id together with whatever
		// rawJson contains.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1010).setNewData(rawJson);

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

  public static DataFromServer sendGiftRequest(String srcUid, String destUid, String giftIdent) {
		// Ids 1012/21/8. All the gift calls share processor 1012 and job 21 and differ only in the
		// action id.
		DataFromClient2 dataFromClient2 = DataFromClient2.n()
				.setProcessorId(1012)
				.setJobDispatchId(21)
				.setActionId(8)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("src_uid", srcUid)
						.p("dest_uid", destUid)
						.p("gift_ident", giftIdent)));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient2);
	}
  
  public static DataFromServer queryGiftSender(String srcUidS) {

		// Action 9. The single argument goes under src_uid.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1012)
				.setJobDispatchId(21)
				.setActionId(9)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("src_uid", srcUidS)));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}
  
  public static DataFromServer queryGiftReceived(String localUid) {

		// Action 23. The argument goes under local_uid.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1012)
				.setJobDispatchId(21)
				.setActionId(23)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("local_uid", localUid)));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}
  
  public static DataFromServer queryUserGiftHistory(String srcUidS) {

		// Action 7. The argument is sent as user_uid even though the parameter is named srcUidS.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1012)
				.setJobDispatchId(21)
				.setActionId(7)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("user_uid", srcUidS)));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}
  
  public static GiftProcessResult parseGiftProcessResult(String json) {
  	// Decodes one GiftProcessResult. A null or empty json returns null, and malformed json throws.
  	Gson gson = new Gson();
		GiftProcessResult fromJson = gson.fromJson(json,GiftProcessResult.class);
		return fromJson;
	}

	/**
	 * 查询赠送结果
	 *
	 * @param uid 用户uid
	 * @param key 赠送的key
	 */
	public static DataFromServer queryGiftSendStatus(String uid, String key) {
		// Action 22. The identifier is sent under gif_ident, which is a different key from the
		// gift_ident used by sendGiftRequest.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1012)
				.setJobDispatchId(21)
				.setActionId(22)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("local_uid", uid).p("gif_ident", key)));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

  /**
   * 查询当前用户所有资源信息
   *
   * @param localUserUid 本地用户id
   */
  public static DataFromServer queryUserResources(String localUserUid) {

		// Ids 1008/10/8. The resource calls share 1008/10 and are told apart by action 7, 8 or 9,
		// while updateUserOperation uses action 52 of the same pair.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1008)
				.setJobDispatchId(10)
				.setActionId(8)
				.setNewData(new Gson().toJson(RestHashMap.n().p("user_uid", localUserUid)));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

  /**
   * 按类型查询当前用户资源信息
   *
   * @param localUserUid 本地用户id
   * @param flag1 资源类型
   */
  public static DataFromServer queryResourcesByType(String localUserUid, int flag1) {

		// flag1 is boxed to Integer, so res_type goes out as a JSON number. For example, 3 is sent
		// as 3, not "3", unlike the string resType sent by uploadResourceInfo.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1008)
				.setJobDispatchId(10)
				.setActionId(9)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("user_uid", localUserUid)
						.p("res_type", Integer.valueOf(flag1))));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

  /**
	 * 上传资源信息
	 *
	 * @param resourceId	资源id
	 * @param fileName		文件名
	 * @param resType		资源类型
	 * @return
	 */
	public static DataFromServer uploadResourceInfo(String resourceId, String fileName,
			String resType) {

		// Action 7. The keys here are camelCase (resourceId, fileName, resType), unlike the
		// snake_case user_uid of the two query calls beside it.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1008)
				.setJobDispatchId(10)
				.setActionId(7)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("resourceId", resourceId)
						.p("fileName", fileName)
						.p("resType", resType)));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

  /**
   * 查询钱包详情
   *
   */
  public static DataFromServer queryWalletDetail(String walletId) {
		// Ids 1018/29/42. Processor 1018 covers the wallet, config, applet, emote, comment and
		// feedback calls, split by job 28, 29 or 31.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1018)
				.setJobDispatchId(29)
				.setActionId(42)
				.setNewData(new Gson().toJson(RestHashMap.n().p("walletId", walletId)));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

  /**
   * 查询产品详情
   *
   */
  public static DataFromServer queryItemDetail(String id) {
		// A plain HashMap with a single id key. Action 108 under 1018/29.
		HashMap<String, Object> map = new HashMap<>();
		map.put("id", id);
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1018)
				.setJobDispatchId(29)
				.setActionId(108)
				.setNewData(new Gson().toJson(map));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

  /**
	 * 绑定钱包
	 * @return
	 */
	public static DataFromServer bindWalletCard(String walletId, String userId, String name, String gid, String fingerprint, String h) {
		// Action 43. Besides the wallet fields, the body carries ued, set to whatever
		// AppHelper.getUserInfoJson returns at the moment of the call.
		DataFromClient2 dataFromClient = DataFromClient2.n()
				.setProcessorId(1018)
				.setJobDispatchId(29)
				.setActionId(43)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("walletId", walletId)
						.p("userId", userId)
						.p("name", name)
						.p("h", h)
						.p("gid", gid)
						.p("fingerprint", fingerprint)
						.p("ued", AppHelper.getUserInfoJson())));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	public static DataFromServer queryUserWallet(String userId) {
	
		// Job 28 rather than 29, action 38. The body holds only userId.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1018)
				.setJobDispatchId(28)
				.setActionId(38)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("userId", userId)));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	public static DataFromServer fetchDefaultConfig() {
		// Sends Gson output of an empty RestHashMap, whereas queryServiceStatus passes null.
		// Action 116 under 1018/29.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1018)
				.setJobDispatchId(29)
				.setActionId(116)
				.setNewData(new Gson().toJson(RestHashMap.n() ));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

  /**
   * 服务状态
   *
   */
	public static DataFromServer queryServiceStatus() {

		// setNewData is called with null on purpose. Action 107 under 1018/29.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1018)
				.setJobDispatchId(29)
				.setActionId(107)
				.setNewData(null);

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	////////////////////////////////////////// 扩展功能服务相关接口 ////////////////////////////////

	/**
	 * 上报设备上应用的状态。
	 *
	 * @param appId 应用id
	 * @param state 状态
	 * @param uid 当前用户的uid
	 * @param device 设备描述文本
	 * @param url 链接地址
	 */
	public static DataFromServer uploadDeviceAppState(String appId,
			String state, String uid, String device, String url) {
		// type is always the literal Android, and url goes under urlLink. Action 114 under
		// 1018/29.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1018)
				.setJobDispatchId(29)
				.setActionId(114)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("userId", uid)
						.p("device", device)
						.p("state", state)
						.p("appId", appId)
						.p("type", "Android")
						.p("urlLink", url)));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/**
	 * 更新状态
	 *
	 */
	public static DataFromServer updateAppletStatus(String loginUserId,
			String appId) {


		// Same userId and appletId body as queryAppletPermission. Only the action differs: 35 here
		// and 37 there, both under 1018/28.
		Map<String, Object> params = new HashMap<>();
		// 用户id
		params.put("userId", loginUserId);
		// 扩展应用id
		params.put("appletId", appId);

		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1018)
				.setJobDispatchId(28)
				.setActionId(35)
				.setNewData(new Gson().toJson(params));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/**
	 * 私有应用权限
	 *
	 */
	public static DataFromServer queryAppletPermission(String loginUserId,
			String appId) {


		Map<String, Object> params = new HashMap<>();
		// 用户id
		params.put("userId", loginUserId);
		// 扩展应用id
		params.put("appletId", appId);

		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1018)
				.setJobDispatchId(28)
				.setActionId(37)
				.setNewData(new Gson().toJson(params));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/**
	 * 查询用户应用
	 *
	 */
	public static DataFromServer queryUserAppletList(String userId) {

		// Action 36 under 1018/28. The body holds only userId.
		Map<String, Object> params = new HashMap<>();

		// 用户id
		params.put("userId", userId);

		String jsonString = new Gson().toJson(params);
		final DataFromClient2 dataFromClient2 = DataFromClient2.n().
				setProcessorId(1018)
				.setJobDispatchId(28)
				.setActionId(36)
				.setNewData(jsonString);

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient2);
	}

	/**
	 * 查询服务号列表
	 *
	 */
	public static DataFromServer queryAppletList( ) {

		// The body is set to null on purpose. Action 40 under 1018/28.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1018)
				.setJobDispatchId(28)
				.setActionId(40)
				.setNewData(null);

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/**
	 * 查询服务号详情
	 * @param appId
	 */
	public static DataFromServer queryAppInfo(String appId) {
		// Job 29, action 106. appId is the only key.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1018)
				.setJobDispatchId(29)
				.setActionId(106)
				.setNewData(new Gson().toJson(RestHashMap.n().p("appId", appId)));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/**
	 *  热门应用
	 * @return
	 */
	public static DataFromServer queryDefaultAppList() {
		// setNewData is never called here, so the body stays as it was when DataFromClient2 was
		// created. queryAppletList, by contrast, sets null on purpose.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1018)
				.setJobDispatchId(29)
				.setActionId(56);
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/**
	 * 邮箱好友邀请
	 *
	 * @param useMail	是否使用邮箱
	 * @param people	邮箱地址
	 * @param uName		好友uid
	 */
	public static DataFromServer sendEmailFriendInvite(boolean useMail,String people, String uName) {
		// The local user may be absent, and then my_uid carries null. getLocalUserInfo is called
		// once for the check and again for the read.
		String uid = AppContext.getInstance().getLocalUserInfo() != null
				? AppContext.getInstance().getLocalUserInfo().getUser_uid() : null;

		// useMail becomes the string "1" or "0", not a JSON boolean. people goes under friend_mail
		// and uName under friend_uid. Ids 1008/3/88.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1008)
				.setJobDispatchId(3)
				.setActionId(88)
				.setNewData(new Gson().toJson(RestHashMap.n().p("use_mail", useMail ? "1" : "0").p("friend_mail", people).p("friend_uid", uName).p("my_uid", uid)));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/**
	 * 修改邮箱好友邀请
	 *
	 * @param useMail	是否使用邮箱
	 * @param email		邮箱地址
	 * @param uName		好友uid
	 */
	public static DataFromServer updateEmailFriendInvite(boolean useMail,String email , String  uName) {
		// Uses the same null fallback for the local uid as sendEmailFriendInvite.
		String uid = AppContext.getInstance().getLocalUserInfo() != null
				? AppContext.getInstance().getLocalUserInfo().getUser_uid() : null;

		// The body has the same four keys as sendEmailFriendInvite. Only the action differs: 8
		// here instead of 88.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1008)
				.setJobDispatchId(3)
				.setActionId(8)
				.setNewData(new Gson().toJson(RestHashMap.n().p("use_mail", useMail ? "1" : "0").p("friend_mail", email).p("friend_uid", uName).p("my_uid", uid)));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/**
	 * 将邮件发送给联系人
	 *
	 * @param email		邮箱地址
	 * @param nickName	昵称
	 * @param uName		本地邮箱
	 * @param uid		用户id
	 */
	public static DataFromServer sendMailToContact(String email , String nickName , String  uName, String uid) {
		// Ids 1008/3/7. uName is sent as local_mail and nickName as local_nickname.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1008)
				.setJobDispatchId(3)
				.setActionId(7)
				.setNewData(new Gson().toJson(RestHashMap.n().p("receiver_mail", email).p("local_nickname", nickName).p("local_mail", uName).p("local_uid", uid)));
		// This is the only request in the class that calls setDoInput(false). It is set after the
		// body and before the send.
		dataFromClient.setDoInput(false);
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/**
	 * 提交用户对目标的操作
	 *
	 */
	public static DataFromServer updateUserOperation(String userId,
			String type, String ope, String targetId) {
		// Four string entries. Action 52 falls under the resource pair 1008/10.
		HashMap<String, Object> params = new HashMap<>();
		params.put("userId", userId);
		params.put("type", type);
		params.put("ope", ope);
		params.put("targetId", targetId);

		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1008)
				.setJobDispatchId(10)
				.setActionId(52)
				.setNewData(new Gson().toJson(params));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}


	/**
	 * 同步用户资料（请求数据：json形式的用户id列表）
	 */
	public static DataFromServer syncUserDataJson(String usersJsonUidString) {
		// The caller's JSON goes out unchanged under ids 1008/2/7. queryUserList uses the same
		// ids, so both methods send the same request for the same input.
		DataFromClient2 dataFromClient2 = DataFromClient2.n().
				setProcessorId(1008)			
				.setJobDispatchId(2)
				.setActionId(7)
				.setNewData(usersJsonUidString);

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient2);
	}

	/**
	 * 按时间查询群相关信息
	 */
	public static DataFromServer queryGroupInfoByTime(String uid,String srcFrom,String time) {
		// srcFrom is sent as gid, include_fp is always "1", and time is passed through as given.
		// Action 1002, whereas queryGroupInfoWithFp uses 1001 and leaves out time.
		DataFromClient2 dataFromClient2 = DataFromClient2.n()
				.setProcessorId(1008)
				.setJobDispatchId(4)
				.setActionId(1002)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("user_uid", uid)
						.p("gid", srcFrom)
						.p("include_fp", "1")
						.p("time", time)));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient2);
	}

	public static DataFromServer queryGroupInfoWithFp(String uid,String srcFrom) {
		// Same keys as queryGroupInfoByTime minus time, under action 1001.
		DataFromClient2 dataFromClient2 = DataFromClient2.n()
				.setProcessorId(1008)
				.setJobDispatchId(4)
				.setActionId(1001)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("user_uid", uid)
						.p("gid", srcFrom)
						.p("include_fp", "1")
						));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient2);
	}

	/**
	 * 附近的人
	 */
	public static DataFromServer queryNearbyUsers(String uid,String srcFrom, String time) {
		// The parameter names do not match the keys: srcFrom is sent as sex_condition and time as
		// online_condition. Ids 1008/3/23.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1008)
				.setJobDispatchId(3)
				.setActionId(23)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("local_uid", uid)
						.p("sex_condition", srcFrom)
						.p("online_condition", time)
						));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	public static  DataFromServer queryUserList(String rawJson){
		// rawJson is passed through unchanged under 1008/2/7, the same ids as syncUserDataJson.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1008)
				.setJobDispatchId(2)
				.setActionId(7)
				.setNewData(rawJson);

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/** 创建群请求接口HTTP返回结果解析（数据格式：json） */
	public static GroupEntity2 parseGroupEntity(String infoString) {
		// The literal reply "0" counts as no group and returns null without parsing. Any other
		// text goes to Gson: null or empty input returns null, and malformed JSON throws.
		if("0".equals(infoString))
			return null;
		else
			return new Gson().fromJson(infoString,GroupEntity2.class);
	}

	public static ArrayList<GroupEntity2> parseGroupEntityList(String infoString) {
		// Unlike parseGroupEntity, there is no "0" check, so that reply would reach Gson.
		Type type = new TypeToken<ArrayList<GroupEntity2>>() {}.getType();
		return new Gson().fromJson(infoString,type);
	}

	/**
	 * 查询群信息
	 * @param json 请求数据
	 * @return 数据
	 */
	public static DataFromServer queryGroupData(String json) {
		// Caller-built JSON under 1016/25/7. The group lookups use job 25, while the group changes
		// use job 24.
		DataFromClient2 dataFromClient2 = DataFromClient2.n()
				.setProcessorId(1016)
				.setJobDispatchId(25)
				.setActionId(7)
				.setNewData(json);
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient2);
	}

	/**
	 * 查询群成员的状态
	 */
	public static DataFromServer queryGroupMemberStatus(String uid, String gid) {

		// userId and groupId keys. Action 95 under 1016/25.
		final Map<String, Object> params = new HashMap<>();
		params.put("userId", uid);
		params.put("groupId", gid);

		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1016)
				.setJobDispatchId(25)
				.setActionId(95)
				.setNewData(new Gson().toJson(params));

		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	public static ArrayList<RosterElementEntity2> parseFriendRosterList(String json) {
		// Decodes the same way as parseRosterList.
		Type type = new TypeToken<ArrayList<RosterElementEntity2>>() {}.getType();
		return new Gson().fromJson(json,type);
	}

	public static DataFromServer queryGiftList() {
		// No body is set. Ids 1012/21/24.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1012)
				.setJobDispatchId(21)
				.setActionId(24);
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	public static DataFromServer registerAccount(UserRegisterDTO_New uDto) {
		// Same DTO type as registerUser, but sent to processor 1103. resetPassword sends the same
		// DTO type to action 8 of this processor.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1103)
				.setJobDispatchId(1)
				.setActionId(7)
				.setNewData(new Gson().toJson(uDto));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/**
	 * 发送验证码
	 *
	 * @param code 验证码请求数据
	 * @param secondary 为true时使用另一个处理器
	 */
	public static DataFromServer sendVerifyCode(CmsCode code, boolean secondary) {
		// When secondary is true the request goes to processor 2202, otherwise to 1101, while job
		// 1 and action 7 stay the same. checkVerifyCode uses 1102 with the same job and action.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(secondary ? 2202 : 1101)
				.setJobDispatchId(1)
				.setActionId(7)
				.setNewData(new Gson().toJson(code));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	public static DataFromServer saveEmote(String userId, String key) {
		// Action 90 under 1018/29. deleteEmote uses 91 and queryUserEmotes uses 92 under the same
		// ids.
		Map<String, Object> params = new HashMap<>();
		params.put("userId", userId);
		params.put("key", key);
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1018)
				.setJobDispatchId(29)
				.setActionId(90)
				.setNewData(new Gson().toJson(params));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	public static DataFromServer checkVerifyCode(CmsCode code) {
		// Gson serializes the whole CmsCode. Processor 1102, job 1, action 7.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1102)
				.setJobDispatchId(1)
				.setActionId(7)
				.setNewData(new Gson().toJson(code));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	public static DataFromServer deleteEmote(String emoteId) {
		// Only emoteId is sent, with no user id.
		Map<String, Object> params = new HashMap<>();
		params.put("emoteId", emoteId);
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1018)
				.setJobDispatchId(29)
				.setActionId(91)
				.setNewData(new Gson().toJson(params));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/**
	 * 评论点赞
	 */
	public static DataFromServer likeComment(String key, String commonId, String type) {
		// The picture and feedback calls use 1018/31 with these actions: stats 11, like picture
		// 12, list comments 13, like comment 14, comment 15, reply 16 and feedback 21.
		String json = new Gson().toJson(RestHashMap.n().p("key", key).p("commonId", commonId).p("type", type));
		// The full body is written to the verbose log.
		AppLog.logVerbose("FFFFF", "评论点赞接口--->>" + json);
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1018)
				.setJobDispatchId(31)
				.setActionId(14)
				.setNewData(json);
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	public static DataFromServer queryGroupInfo(String gid, String myUserId) {
		// Action 8 under 1016/25. my_user_id is sent next to gid.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1016)
				.setJobDispatchId(25)
				.setActionId(8)
				.setNewData(new Gson().toJson(RestHashMap.n().p("gid", gid).p("my_user_id", myUserId)));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/**
	 * 图片评论
	 */
	public static DataFromServer commentPicture(String key, String userId, String nickname, String content) {
		// Action 15. The log line includes the comment content and nickname as they are.
		String json = new Gson().toJson(RestHashMap.n().p("key", key).p("userId", userId).p("nickname", nickname).p("content", content));
		AppLog.logVerbose("FFFFF", "图片评论接口-请求参数：" + json);
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1018)
				.setJobDispatchId(31)
				.setActionId(15)
				.setNewData(json);
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	public static DataFromServer searchGroupMember(String gid, String loginName) {
		// gid and loginName are logged before the send.
		AppLog.logVerbose("query", gid + "," + loginName);
		// Action 9. findGroupMemberByLoginName sends the same two keys under action 112.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1016)
				.setJobDispatchId(25)
				.setActionId(9)
				.setNewData(new Gson().toJson(RestHashMap.n().p("gid", gid).p("loginName", loginName)));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/**
	 * 点赞图片
	 */
	public static DataFromServer likePicture(String key, String type) {
		// Only key is logged, not the whole body, although type is sent too.
		String json = new Gson().toJson(RestHashMap.n().p("key", key).p("type", type));
		AppLog.logVerbose("FFF", "点赞图片接口参数：" + key);
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1018)
				.setJobDispatchId(31)
				.setActionId(12)
				.setNewData(json);
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	public static DataFromServer findGroupMemberByLoginName(String gid, String loginName) {
		AppLog.logVerbose("query", gid + "," + loginName);
		// Action 112 under 1016/25, with the same body as searchGroupMember.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1016)
				.setJobDispatchId(25)
				.setActionId(112)
				.setNewData(new Gson().toJson(RestHashMap.n().p("gid", gid).p("loginName", loginName)));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/**
	 * 二级评论
	 */
	public static DataFromServer replyComment(String key, String commonId, String userId, String nickname, String content) {
		// Adds commonId to the key, userId, nickname and content that commentPicture sends. Action
		// 16.
		String json = new Gson()
				.toJson(RestHashMap.n().p("key", key).p("commonId", commonId).p("userId", userId).p("nickname", nickname).p("content", content));
		AppLog.logVerbose("FFFF", "二级评论接口" + json);
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1018)
				.setJobDispatchId(31)
				.setActionId(16)
				.setNewData(json);
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	public static DataFromServer fetchDefaultResources() {
		// Sends the Gson output of an empty RestHashMap. Action 58 under 1018/29.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1018)
				.setJobDispatchId(29)
				.setActionId(58)
				.setNewData(new Gson().toJson(RestHashMap.n()));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/**
	 * 发表意见，附带客户端版本号
	 */
	public static DataFromServer submitFeedback(String userId, String content, String pics) {
		// versionNum joins the version name and code as name(code). For example, name x and code 7
		// give "x(7)".
		String json = new Gson()
				.toJson(RestHashMap.n().p("userId", userId).p("content", content).p("pics", pics)
						.p("versionNum", AppInfo.getVersionName() + "(" + AppInfo.getVersionCode() + ")"));
		AppLog.logVerbose("FFFFF", "发表意见--->>" + json);
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1018)
				.setJobDispatchId(31)
				.setActionId(21)
				.setNewData(json);
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	public static DataFromServer queryAllApplets() {
		// No body is set. Ids 1018/28/34.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1018)
				.setJobDispatchId(28)
				.setActionId(34);
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	public static DataFromServer queryUserEmotes(String userId) {
		// userId is the only key. Action 92 under 1018/29.
		Map<String, Object> params = new HashMap<>();
		params.put("userId", userId);
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1018)
				.setJobDispatchId(29)
				.setActionId(92)
				.setNewData(new Gson().toJson(params));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	public static DataFromServer queryPictureComments(String key) {
		// Action 13. Unlike queryPictureStats, nothing is logged here.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1018)
				.setJobDispatchId(31)
				.setActionId(13)
				.setNewData(new Gson().toJson(RestHashMap.n().p("key", key)));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/**
	 * 查询图片的点赞评论数量
	 */
	public static DataFromServer queryPictureStats(String key) {
		// Action 11. The body is logged before it is sent.
		String json = new Gson().toJson(RestHashMap.n().p("key", key));
		AppLog.logVerbose("FFFFF", "查询图片的点赞评论数量-->" + json);
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1018)
				.setJobDispatchId(31)
				.setActionId(11)
				.setNewData(json);
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	public static DataFromServer queryTopGroupInfo(String groupId) {
		// Action 97 under 1008/4, alongside setTopChatItem (96) and cancelTopGroup (98).
		Map<String, Object> params = new HashMap<>();
		params.put("groupId", groupId);
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1008)
				.setJobDispatchId(4)
				.setActionId(97)
				.setNewData(new Gson().toJson(params));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	public static DataFromServer queryExtendInfo() {
		// No body is set. Action 100 under 1018/29.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1018)
				.setJobDispatchId(29)
				.setActionId(100);
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	public static AutoUpdateInfoFromServer parseAutoUpdateInfo(String json) {
		// Decodes one AutoUpdateInfoFromServer. A null or empty json returns null.
		return new Gson().fromJson(json, AutoUpdateInfoFromServer.class);
	}

	public static GroupEntity2 parseGroupInfo(String json) {
		// Unlike parseGroupEntity, there is no "0" check here.
		return new Gson().fromJson(json, GroupEntity2.class);
	}

	public static ArrayList<GroupMemberEntity2> parseGroupMemberList(String json) {
		// The TypeToken keeps GroupMemberEntity2 as the element type, so the list holds beans, not
		// maps.
		Type type = new TypeToken<ArrayList<GroupMemberEntity2>>() {}.getType();
		return new Gson().fromJson(json,type);
	}

	/**
	 * 设置群管理员标记
	 */
	public static DataFromServer setGroupManager(String gid, String userId, String manageMark) {
		// manage_mark is sent as the given string, unchanged. Action 29 under 1016/24.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1016)
				.setJobDispatchId(24)
				.setActionId(29)
				.setNewData(new Gson().toJson(RestHashMap.n().p("gid", gid).p("user_id", userId).p("manage_mark", manageMark)));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}


	/**
	 * 忘记密码时按手机号重设密码（请求数据与registerAccount相同的DTO：phone、password、repassword），
	 * 服务端返回json：retCode为0表示成功，否则errorMsg为出错信息
	 */
	public static DataFromServer resetPassword(UserRegisterDTO_New uDto) {
		// Same processor and DTO type as registerAccount, but action 8 instead of 7.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1103)
				.setJobDispatchId(1)
				.setActionId(8)
				.setNewData(new Gson().toJson(uDto));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	/**
	 * 获取小程序备用访问地址（IP或域名）列表，服务端返回json字符串数组
	 */
	public static DataFromServer fetchAppConfig() {
		// Sends the Gson output of an empty RestHashMap. Action 117 is one above
		// fetchDefaultConfig's 116, under the same 1018/29.
		final DataFromClient2 dataFromClient = DataFromClient2.n().
				setProcessorId(1018)
				.setJobDispatchId(29)
				.setActionId(117)
				.setNewData(new Gson().toJson(RestHashMap.n()));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}
}
