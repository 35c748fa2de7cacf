/*
 * Builds explicit Intents for the app's screens and reads their extras back out. Each new...Intent
 * method stores values under string keys. The matching get...Extras method reads the same keys and
 * returns them in a positional ArrayList, so the key names and list order form the contract
 * between a sender and its screen. Several builders delegate to IntentExtras.buildIntent with
 * positional arguments. Two methods touch AppContext's local user: newAddUserQrIntent reads it and
 * newLoginIntentAfterLogout clears it.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selsatec.android.IntentExtras;
import com.selsatec.android.shortvideo.ShortVideoRecordActivity;
import com.selsatec.android.widget.CommonWebActivity2;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.bean.UserRegisterDTO_New;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsHistoryActivity;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VideoCallComeActivity;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VideoCallOutActivity;
import com.renvovan.rainbowchat.logic.chat_group.GroupChattingActivity;
import com.renvovan.rainbowchat.logic.chat_guest.TempChattingActivity;
import com.renvovan.rainbowchat.logic.chat_root.UserChooseActivity;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.BigFileViewerActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.PreviewAndSendActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.GetLocationActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.ViewLocationActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ReceivedShortVideoHelper;
import com.renvovan.rainbowchat.logic.main.LoginActivity;
import com.renvovan.rainbowchat.logic.main.MainActivity;
import com.renvovan.rainbowchat.logic.more.HelpActivity;
import com.renvovan.rainbowchat.logic.profile.photo.PhotosViewActivity;
import com.renvovan.rainbowchat.logic.profile.photo.PreviewAndUploadActivity;
import com.renvovan.rainbowchat.logic.profile.photo.ViewPhotoActivity;
import com.renvovan.rainbowchat.logic.profile.voice.PVoiceViewActivity;
import com.renvovan.rainbowchat.logic.qrcode.QRCodeGenerateActivity;
import com.renvovan.rainbowchat.logic.qrcode.QRCodeScanActivity;
import com.renvovan.rainbowchat.logic.register.ForgetPassWordActivity;
import com.renvovan.rainbowchat.logic.register.RegisterActivity;
import com.renvovan.rainbowchat.logic.sns_friend.ChatInfoActivity;
import com.renvovan.rainbowchat.logic.sns_friend.FindFriendFormActivity;
import com.renvovan.rainbowchat.logic.sns_friend.FindFriendResultActivity2;
import com.renvovan.rainbowchat.logic.sns_friend.FriendInfoActivity;
import com.renvovan.rainbowchat.logic.sns_friend.FriendRemarkEditActivity;
import com.renvovan.rainbowchat.logic.sns_friend.FriendReqProcessActivity;
import com.renvovan.rainbowchat.logic.sns_friend.FriendsReqListActivity;
import com.renvovan.rainbowchat.logic.sns_friend.InviteFriendActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupInfoActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupMemberActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupsActivity;
import com.renvovan.rainbowchat.logic.sns_group.JoinGroupActivity;

import java.io.Serializable;
import java.util.ArrayList;

import app.AppContext;

public class IntentFactory {

	/**
	 * Uses the same two keys as newPhotosViewIntent, so getPhotoViewExtras or getPhotosViewExtras
	 * can read either intent back as [uid, canMgr].
	 */
	public static Intent newVoiceViewIntent(Context context, String photoOfUid, boolean canMgr){
		Intent intent = new Intent(context, PVoiceViewActivity.class);
		intent.putExtra("__photoOfUid__", photoOfUid);
		intent.putExtra("__canMgr__", canMgr);
		return intent;
	}

	public static Intent newPhotosViewIntent(Context context, String photoOfUid, boolean canMgr){
		Intent intent = new Intent(context, PhotosViewActivity.class);
		intent.putExtra("__photoOfUid__", photoOfUid);
		intent.putExtra("__canMgr__", canMgr);
		return intent;
	}

	/**
	 * setFlags replaces any existing flags. With CLEAR_TOP, an existing MainActivity in the task
	 * has the activities above it finished.
	 */
	public static Intent newMainIntent(Context context){
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * The voice-call uid and title fill the two string slots after the -1 pair; all later slots
	 * are null.
	 */
	public static Intent newPreviewAndSendIntent(Context context, int type, String photoPath, String startupRTVoiceCallForInitFriendUid, String sharedTitle) {
		return IntentExtras.buildIntent(context, type, photoPath, PreviewAndSendActivity.class, -1, -1, startupRTVoiceCallForInitFriendUid, sharedTitle, null, null, null, null, null, null, null);
	}

	/**
	 * Same as newPreviewAndSendIntent, except that pos is passed as text in the next slot, so pos
	 * 3 arrives as "3".
	 */
	public static Intent newPreviewAndSendWithIndexIntent(Context context, int type, String photoPath, String startupRTVoiceCallForInitFriendUid, String sharedTitle, int pos) {
		return IntentExtras.buildIntent(context, type, photoPath, PreviewAndSendActivity.class, -1, -1, startupRTVoiceCallForInitFriendUid, sharedTitle, String.valueOf(pos), null, null, null, null, null, null);
	}

	/**
	 * sharedTitle goes into the slot that newPreviewAndSendIntent fills with the voice-call uid,
	 * so a reader of that slot sees the title here.
	 */
	public static Intent newPreviewAndUploadIntent(Context context, int type, String photoPath, String sharedTitle) {
		return IntentExtras.buildIntent(context, type, photoPath, PreviewAndUploadActivity.class, -1, -1, sharedTitle, null, null, null, null, null, null, null, null);
	}
	/**
	 * Passes the fixed scheme and the id as separate extras. getScanSchemeExtras returns them as
	 * [scheme, id].
	 */
	public static Intent newJoinGroupQrIntent(Context context, String id) {
		String scheme = "52im_rainbowchat://join_group/";
		return newQrCodeGenerateIntent(context, scheme, id);
	}

	public static Intent newQrCodeGenerateIntent(Context context, String scheme, String id) {
		Intent intent = new Intent(context, QRCodeGenerateActivity.class);
		intent.putExtra("__scheme__", scheme);
		intent.putExtra("__id__", id);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * Returns null when AppContext has no local user, so callers must check before starting the
	 * activity.
	 */
	public static Intent newAddUserQrIntent(Context context) {
		RosterElementEntity rosterElementEntity = AppContext.getInstance().getLocalUserInfo();
		if (null != rosterElementEntity) {
			String scheme = "52im_rainbowchat://add_user/";
			return newQrCodeGenerateIntent(context, scheme, rosterElementEntity.getUser_uid());
		}
		return null;
	}

	public static Intent newQrCodeScanIntent(Context context) {
		Intent intent = new Intent(context, QRCodeScanActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public static Intent newRegisterIntent(Activity context) {
		Intent intent = new Intent(context, RegisterActivity.class);
		return intent;
	}

	/**
	 * Passes the directory returned by ReceivedShortVideoHelper under the "__saveDir__" key.
	 */
	public static Intent newShortVideoRecordIntent(Context context) {
		Intent intent = new Intent(context, ShortVideoRecordActivity.class);
		String saveDir = ReceivedShortVideoHelper.getReceivedShortVideoSavedDirHasSlash();
		intent.putExtra("__saveDir__", saveDir);
		return intent;
	}

	/**
	 * Delegates with a limit of 0, which getTempChattingExtras also returns when the extra is
	 * missing, so the two cases cannot be told apart.
	 */
	public static Intent newTempChattingIntent(Context context,
											   String tempchatUID, String tempchatNickName) {
		return newTempChattingWithLimitIntent(context, tempchatUID, tempchatNickName, 0);
	}

	/**
	 * The temp-chat uid and nickname are stored under "from user" keys. getTempChattingExtras
	 * returns [uid, nickname, maxFriend].
	 */
	public static Intent newTempChattingWithLimitIntent(Context context,
														String tempchatUID, String tempchatNickName, int itMaxFriend) {
		Intent intent = new Intent(context, TempChattingActivity.class);
		intent.putExtra("__fromUserUid__", tempchatUID);
		intent.putExtra("__fromUserNickName__", tempchatNickName);
		intent.putExtra("__maxFriend__", itMaxFriend);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * dataF is stored as "__chatType__" and dataS as "__toId__". getUserChooseExtras returns
	 * [usedFor, dataF, dataS], with usedFor defaulting to -1.
	 */
	public static Intent newUserChooseIntent(Context context,
											 int usedFor,
											 String dataF, String dataS) {
		Intent intent = new Intent(context, UserChooseActivity.class);
		intent.putExtra("__usedFor__", usedFor);
		intent.putExtra("__chatType__", dataF);
		intent.putExtra("__toId__", dataS);
		return intent;
	}

	public static Intent newFriendsReqListIntent(Context context) {
		Intent intent = new Intent(context, FriendsReqListActivity.class);
		return intent;
	}

	/**
	 * The uid extra is only put when non-null. Both uid getters return null either way, so leaving
	 * it out and passing null read back the same.
	 */
	public static Intent newVideoCallComeIntent(Context context,
												String friendUIDForInit) {
		Intent intent = new Intent(context, VideoCallComeActivity.class);
		if (friendUIDForInit != null)
			intent.putExtra("__friendUIDForInit__", friendUIDForInit);
		return intent;
	}

	public static Intent newVideoCallOutIntent(Context context, String friendUIDForInit) {
		// Read back by getRealTimeVoiceFriendUid.
		return new Intent(context, VideoCallOutActivity.class).putExtra("__friendUIDForInit__", friendUIDForInit);
	}

	/**
	 * Read back as a Serializable by getLocationMetaExtras.
	 */
	public static Intent newViewLocationIntent(Context context,
											   LocationMeta location) {
		Intent intent = new Intent(context, ViewLocationActivity.class);
		intent.putExtra("__locationMeta__", location);
		return intent;
	}
	/**
	 * params3 is encoded as "1" for true or "0" for false in a string slot of buildIntent.
	 * params2, params4 and params5 fill the slots around it.
	 */
	public static Intent newViewPhotoIntent(Context context, int type, String params1, String params2, boolean params3, String params4, String params5) {
		String params3s = params3?"1":"0";
		return IntentExtras.buildIntent(context, type, params1, ViewPhotoActivity.class, -1, -1, params2, params3s, params4, params5, null, null, null, null, null);
	}
	/**
	 * isReceived is stored as "__canDownload__" and length as a long. getBigFileExtras returns
	 * [name, dir, md5, length, canDownload].
	 */
	public static Intent newBigFileViewerIntent(Context context,
												String fileName, String fileDir, String md5, long length, boolean isReceived) {
		Intent intent = new Intent(context, BigFileViewerActivity.class);
		intent.putExtra("__fileName__", fileName);
		intent.putExtra("__fileDir__", fileDir);
		intent.putExtra("__fileMd5__", md5);
		intent.putExtra("__fileLength__", length);
		intent.putExtra("__canDownload__", isReceived);
		return intent;
	}

	/**
	 * Plain web page with no share menu, icon or app id, and the red-packet flag false.
	 */
	public static Intent newCommonWebIntent(Activity context,
											String url, String simple_url, boolean isSafe) {
		return newCommonWebFullIntent(context, url, simple_url, isSafe, false, null, null, false);
	}

	/**
	 * Same as newCommonWebIntent, but accepts any Context and lets the caller set the red-packet
	 * flag.
	 */
	public static Intent newCommonWebSafeIntent(Context context,
												String url, String simple_url, boolean isSafe, boolean isRedPak) {
		return newCommonWebFullIntent(context, url, simple_url, isSafe, false, null, null, isRedPak);
	}

	/**
	 * isRedPak is true exactly when appId equals the string "196". Because equals is called on the
	 * literal, a null appId gives false rather than throwing.
	 */
	public static Intent newCommonWebWithShareIntent(Activity context,
													 String url, String simple_url, boolean isSafe, boolean showMenuItemFor55, String img, String appId) {
		return newCommonWebFullIntent(context, url, simple_url, isSafe, showMenuItemFor55, img, appId, "196".equals(appId));
	}

	public static Intent newCommonWebFullIntent(Context context,
												String url,
												String simple_url,
												boolean isSafe,
												boolean showMenuItemFor55,
												String img,
												String appId,
												boolean isRedPak
	) {
		// Showing the menu overrides the caller's safe flag. For example, isSafe=true with
		// showMenuItemFor55=true stores false; with showMenuItemFor55=false, isSafe passes through
		// unchanged.
		isSafe = showMenuItemFor55 ? false : isSafe;
		Intent intent = new Intent(context, CommonWebActivity2.class);
		intent.putExtra("__url__", url);
		intent.putExtra("__title__", simple_url);
		intent.putExtra("__for_safe__", isSafe);
		intent.putExtra("__show_min__", showMenuItemFor55);
		intent.putExtra("__ico__", img);
		intent.putExtra("__app_id__", appId);
		intent.putExtra("__is_red_pak__", isRedPak);
		return intent;
	}
	/**
	 * Opens a plain chat: no incoming voice call, with a call time of 0.
	 */
	public static Intent newFriendChattingIntent(Context context,
												 String selectedFriendUid) {
		return newFriendChattingWithCallIntent(context, selectedFriendUid, false, 0);
	}

	/**
	 * getFriendChattingExtras returns [uid, beCalling flag, beCalling time], with defaults false
	 * and 0 when the last two are missing.
	 */
	public static Intent newFriendChattingWithCallIntent(Context context, String friendUid, boolean startupRealTimeVoiceBeCalling, long beCallingTime) {
		Intent intent = new Intent(context, FriendChattingActivity.class);
		intent.putExtra("__selected$friend__", friendUid);
		intent.putExtra("__startupRealTimeVoiceBeCallingForInit__", startupRealTimeVoiceBeCalling);
		intent.putExtra("__startupRealTimeVoiceBeCallingTimeForInit__", beCallingTime);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * core is stored as "__local_uid__" and code as "__gift_ident__". getGiftsHistoryExtras
	 * returns them in that order.
	 */
	public static Intent newGiftsHistoryIntent(Activity context, String core, String code) {
		Intent intent = new Intent(context, GiftsHistoryActivity.class);
		intent.putExtra("__local_uid__", core);
		intent.putExtra("__gift_ident__", code);
		return intent;
	}

	public static Intent newFindFriendFormIntent(Activity context) {
		return new Intent(context, FindFriendFormActivity.class);
	}

	/**
	 * getFindFriendResultExtras returns [onlineStatus, male] as stored.
	 */
	public static Intent newFindFriendResultIntent(Activity context, String onlineStatus,
												   String male) {
		Intent intent = new Intent(context, FindFriendResultActivity2.class);
		intent.putExtra("__onlineStatus__", onlineStatus);
		intent.putExtra("__male__", male);
		return intent;
	}

	public static Intent newForgetPasswordIntent(Context context) {
		return new Intent(context, ForgetPassWordActivity.class);
	}

	/**
	 * Read back by getUidAndNicknameExtras as [uid, nickname].
	 */
	public static Intent newChatInfoIntent(Context context, String selectedFriendUid, String selectedFriendNickName) {
		Intent intent = new Intent(context, ChatInfoActivity.class);
		intent.putExtra("__uid__", selectedFriendUid);
		intent.putExtra("__nickname__", selectedFriendNickName);
		return intent;
	}

	/**
	 * Shares the "__friendInfo__" key with newFriendReqProcessIntent, so getFriendInfoExtras and
	 * getFriendReqProcessExtras each read either intent.
	 */
	public static Intent newFriendInfoIntent(Context context, RosterElementEntity2 friend) {
		Intent intent = new Intent(context, FriendInfoActivity.class);
		intent.putExtra("__friendInfo__", friend);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * dataS is the friend uid. getFriendRemarkExtras returns it as the list's single element.
	 */
	public static Intent newFriendRemarkEditIntent(Context context, String dataS) {
		Intent intent = new Intent(context, FriendRemarkEditActivity.class);
		intent.putExtra("__friend_uid__", dataS);
		return intent;
	}

	public static Intent newFriendReqProcessIntent(Context context, RosterElementEntity2 friend) {
		Intent intent = new Intent(context, FriendReqProcessActivity.class);
		intent.putExtra("__friendInfo__", friend);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public static Intent newGetLocationIntent(Activity context) {
		return new Intent(context, GetLocationActivity.class);
	}

	/**
	 * getGroupChattingExtras returns [gid, gname].
	 */
	public static Intent newGroupChattingIntent(Context context,
												String gid, String gname) {
		Intent intent = new Intent(context, GroupChattingActivity.class);
		intent.putExtra("__gid__", gid);
		intent.putExtra("__gname__", gname);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * Read back by getGroupInfoExtras as a one-element list.
	 */
	public static Intent newGroupInfoIntent(Context context, GroupEntity myGroup) {
		Intent intent = new Intent(context, GroupInfoActivity.class);
		intent.putExtra("__groupInfo__", myGroup);
		return intent;
	}

	/**
	 * getGroupMemberExtras returns [usedFor, gid, isGroupOwner, defaultSelectedUid], with defaults
	 * -1 and false for the primitives.
	 */
	public static Intent newGroupMemberIntent(Context context,
											  int usedFor, String gid, boolean isGroupOwner, String defaultSelectedUid) {
		Intent intent = new Intent(context, GroupMemberActivity.class);
		intent.putExtra("__usedFor__", usedFor);
		intent.putExtra("__gid__", gid);
		intent.putExtra("__isGroupOwner__", isGroupOwner);
		intent.putExtra("__defaultSelectedUid__", defaultSelectedUid);
		return intent;
	}

	/**
	 * getGroupsExtras defaults this flag to true, so an intent built without it behaves as if
	 * needStartupMainActivity were true.
	 */
	public static Intent newGroupsIntent(Context context, boolean needStartupMainActivity) {
		Intent intent = new Intent(context, GroupsActivity.class);
		intent.putExtra("__goHomeOnBackPressed__", needStartupMainActivity);
		return intent;
	}

	/**
	 * These two keys do not follow the double-underscore style of the others. getHelpExtras reads
	 * them with defaults -1 and false.
	 */
	public static Intent newHelpIntent(Context context, int finishAction, boolean isTutorial) {
		Intent intent = new Intent(context, HelpActivity.class);
		intent.putExtra("finish_action", finishAction);
		intent.putExtra("isJiaocheng", isTutorial);
		return intent;
	}

	public static Intent newInviteFriendIntent(Activity context) {
		return new Intent(context, InviteFriendActivity.class);
	}

	/**
	 * Read back by getSendToMail, which returns null for intents built by newInviteFriendIntent.
	 */
	public static Intent newInviteFriendWithMailIntent(Activity context, String mail) {
		Intent intent = new Intent(context, InviteFriendActivity.class);
		intent.putExtra("__sendToMail__", mail);
		return intent;
	}

	/**
	 * Read back by getJoinGroupQrv as a one-element list.
	 */
	public static Intent newJoinGroupIntent(Context context, String qrv) {
		Intent intent = new Intent(context, JoinGroupActivity.class);
		intent.putExtra("__qrv__", qrv);
		return intent;
	}

	/**
	 * Extras are put in phone, uid, password order, but getLoginExtras returns [uidOrMail,
	 * password, phone].
	 */
	public static Intent newLoginIntent(Activity context, String uidOrMail, String password, String phone) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("__loginPhone__", phone);
		intent.putExtra("__loginUidOrEmail__", uidOrMail);
		intent.putExtra("__loginPassword__", password);
		return intent;
	}

	/**
	 * Clears the stored local user as a side effect of building the intent, even if the intent is
	 * never started.
	 */
	public static Intent newLoginIntentAfterLogout(Context context) {
		AppContext.getInstance().clearLocalUser();
		return new Intent(context, LoginActivity.class);
	}

	/**
	 * Reads the same key as getRealTimeVoiceFriendUid, so either getter works on intents from
	 * newVideoCallComeIntent or newVideoCallOutIntent.
	 */
	public static String getVideoCallComeFriendUid(Intent intent) {
		return intent.getStringExtra("__friendUIDForInit__");
	}

	public static ArrayList<String> getUidAndNicknameExtras(Intent intent) {
		ArrayList<String> result = new ArrayList<String>();

		result.add(intent.getStringExtra("__uid__"));
		result.add(intent.getStringExtra("__nickname__"));
		return result;
	}


	public static String getRealTimeVoiceFriendUid(Intent intent) {
		return intent.getStringExtra("__friendUIDForInit__");
	}


	/**
	 * Returns [scheme, id] as set by newQrCodeGenerateIntent, including the join-group and
	 * add-user variants.
	 */
	public static ArrayList<String> getScanSchemeExtras(Intent intent) {
		ArrayList<String> result = new ArrayList<String>();

		result.add(intent.getStringExtra("__scheme__"));
		result.add(intent.getStringExtra("__id__"));
		return result;
	}


	public static ArrayList<Object> getLocationMetaExtras(Intent intent) {
		ArrayList<Object> result = new ArrayList<Object>();
		Serializable _s = intent
				.getSerializableExtra("__locationMeta__");
		result.add(_s);
		return result;
	}
	public static ArrayList<String> getJoinGroupQrv(Intent intent) {
		ArrayList<String> result = new ArrayList<String>();

		result.add(intent.getStringExtra("__qrv__"));
		return result;
	}

	/**
	 * The boolean is autoboxed to Boolean, which is Serializable. It defaults to true when
	 * missing.
	 */
	public static ArrayList<Object> getGroupsExtras(Intent intent) {
		ArrayList<Object> result = new ArrayList<Object>();
		Serializable _s = intent
				.getBooleanExtra("__goHomeOnBackPressed__", true);
		result.add(_s);
		return result;
	}

	/**
	 * The uid is read with getSerializableExtra. The boolean and long are boxed into the same
	 * Serializable variable before being added.
	 */
	public static ArrayList<Object> getFriendChattingExtras(Intent intent) {
		ArrayList<Object> result = new ArrayList<Object>();
		Serializable _s = intent
				.getSerializableExtra("__selected$friend__");
		result.add(_s);
		_s = intent.getBooleanExtra("__startupRealTimeVoiceBeCallingForInit__", false);
		result.add(_s);
		_s = intent.getLongExtra("__startupRealTimeVoiceBeCallingTimeForInit__", 0);
		result.add(_s);

		return result;
	}

	public static ArrayList<Object> getGiftsHistoryExtras(Intent intent) {
		ArrayList<Object> result = new ArrayList<Object>();

		result.add(intent.getStringExtra("__local_uid__"));
		result.add(intent.getStringExtra("__gift_ident__"));
		return result;
	}

	public static ArrayList<Object> getFriendRemarkExtras(Intent intent) {
		ArrayList<Object> result = new ArrayList<Object>();
		Serializable _s = intent.getSerializableExtra("__friend_uid__");
		result.add(_s);

		return result;
	}

	public static ArrayList<Object> getFriendReqProcessExtras(Intent intent) {
		ArrayList<Object> result = new ArrayList<Object>();
		Serializable _s = intent
				.getSerializableExtra("__friendInfo__");
		result.add(_s);
		return result;
	}

	/**
	 * The list order differs from the put order in newLoginIntent. A missing extra yields null in
	 * its position.
	 */
	public static ArrayList<Object> getLoginExtras(Intent intent) {
		ArrayList<Object> result = new ArrayList<Object>();
		Serializable _s = intent
				.getSerializableExtra("__loginUidOrEmail__");
		result.add(_s);
		_s = intent.getSerializableExtra("__loginPassword__");
		result.add(_s);
		_s = intent.getSerializableExtra("__loginPhone__");
		result.add(_s);
		return result;
	}

	/**
	 * Identical to getPhotosViewExtras; both read the keys written by newVoiceViewIntent and
	 * newPhotosViewIntent.
	 */
	public static ArrayList<Object> getPhotoViewExtras(Intent intent) {
		ArrayList<Object> result = new ArrayList<Object>();

		result.add(intent.getStringExtra("__photoOfUid__"));
		result.add(intent.getBooleanExtra("__canMgr__", false));

		return result;
	}

	public static ArrayList<Object> getPhotosViewExtras(Intent intent) {
		ArrayList<Object> result = new ArrayList<Object>();

		result.add(intent.getStringExtra("__photoOfUid__"));
		result.add(intent.getBooleanExtra("__canMgr__", false));

		return result;
	}

	public static ArrayList<Object> getUserChooseExtras(Intent intent) {
		ArrayList<Object> result = new ArrayList<Object>();
		result.add(intent.getIntExtra("__usedFor__", -1));
		result.add(intent.getStringExtra("__chatType__"));
		result.add(intent.getStringExtra("__toId__"));
		return result;
	}


	/**
	 * Strings are read through getSerializableExtra, which returns them as Serializable objects.
	 */
	public static ArrayList<Object> getGroupChattingExtras(Intent intent) {
		ArrayList<Object> result = new ArrayList<Object>();
		Serializable _s = intent
				.getSerializableExtra("__gid__");
		result.add(_s);
		_s = intent.getSerializableExtra("__gname__");
		result.add(_s);
		return result;
	}

	public static String getSendToMail(Intent intent) {
		return intent.getStringExtra("__sendToMail__");
	}

	/**
	 * maxFriend defaults to 0 when missing, matching the value newTempChattingIntent passes.
	 */
	public static ArrayList<Object> getTempChattingExtras(Intent intent) {
		ArrayList<Object> result = new ArrayList<Object>();
		Serializable _s = intent
				.getSerializableExtra("__fromUserUid__");
		result.add(_s);
		_s = intent.getSerializableExtra("__fromUserNickName__");
		result.add(_s);
		_s = intent.getIntExtra("__maxFriend__", 0);
		result.add(_s);
		return result;
	}


	/**
	 * Missing length and download flag default to 0 and false; missing strings come back as null.
	 */
	public static ArrayList<Object> getBigFileExtras(Intent intent) {
		ArrayList<Object> result = new ArrayList<Object>();
		Serializable _s = intent
				.getSerializableExtra("__fileName__");
		result.add(_s);
		_s = intent.getSerializableExtra("__fileDir__");
		result.add(_s);
		_s = intent.getSerializableExtra("__fileMd5__");
		result.add(_s);
		long _l = intent.getLongExtra("__fileLength__", 0);
		result.add(_l);
		boolean _l2 = intent.getBooleanExtra("__canDownload__", false);
		result.add(_l2);
		return result;
	}

	public static ArrayList<Object> getGroupMemberExtras(Intent intent) {
		ArrayList<Object> result = new ArrayList<Object>();

		result.add(intent.getIntExtra("__usedFor__", -1));
		result.add(intent.getStringExtra("__gid__"));
		result.add(intent.getBooleanExtra("__isGroupOwner__", false));
		result.add(intent.getStringExtra("__defaultSelectedUid__"));

		return result;
	}

	/**
	 * Every value, including the three booleans, is read with getSerializableExtra, so flags come
	 * back as Boolean objects. A missing flag yields null rather than false, and unboxing that
	 * null throws NullPointerException.
	 */
	public static ArrayList<Object> getCommonWebExtras(Intent intent) {
		ArrayList<Object> result = new ArrayList<Object>();
		result.add(intent.getSerializableExtra("__url__"));
		result.add(intent.getSerializableExtra("__title__"));
		result.add(intent.getSerializableExtra("__for_safe__"));
		result.add(intent.getSerializableExtra("__show_min__"));
		result.add(intent.getSerializableExtra("__ico__"));
		result.add(intent.getSerializableExtra("__app_id__"));
		result.add(intent.getSerializableExtra("__is_red_pak__"));
		return result;
	}

	public static ArrayList<Object> getFriendInfoExtras(Intent intent) {
		ArrayList<Object> result = new ArrayList<Object>();
		Serializable _s = intent
				.getSerializableExtra("__friendInfo__");
		result.add(_s);
		return result;
	}

	public static ArrayList<Object> getFindFriendResultExtras(Intent intent) {
		ArrayList<Object> result = new ArrayList<Object>();

		result.add(intent.getSerializableExtra("__onlineStatus__"));
		result.add(intent.getSerializableExtra("__male__"));

		return result;
	}

	public static ArrayList<Object> getGroupInfoExtras(Intent intent) {
		ArrayList<Object> result = new ArrayList<Object>();
		Serializable _s = intent
				.getSerializableExtra("__groupInfo__");
		result.add(_s);
		return result;
	}

	/**
	 * Returns [finishAction, isTutorial] with defaults -1 and false.
	 */
	public static ArrayList<Object> getHelpExtras(Intent intent) {
		ArrayList<Object> result = new ArrayList<Object>();

		result.add(intent.getIntExtra("finish_action", -1));
		result.add(intent.getBooleanExtra("isJiaocheng", false));


		return result;
	}

	/**
	 * None of this class's builders sets this key. A missing extra returns null, and a value of
	 * another type throws ClassCastException.
	 */
	public static UserRegisterDTO_New getUserRegisterDto(Intent data) {
		return (UserRegisterDTO_New) data.getSerializableExtra("__UserRegisterDTO__");
	}
}
