/*
 * Lets the user join a group from a scanned QR code. initDataFromIntent splits the code into a
 * group id and the sharer's uid, and initViews either shows an error dialog that closes the screen
 * or calls initDatas. initDatas styles the join button by whether the group is already in the
 * local list and turns on network loading of group info when it is not. It also resolves the
 * sharer locally or through the view model, and subscribes to three view model LiveData streams.
 * Group info ends in handleData, the sharer in processSharedByUserInfo, and the result of the join
 * request sent by JoinGroupClickListener in onJoinResult.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import app.AppContext;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.selsatec.android.InputUtils;
import com.selsatec.android.widget.DataLoadableActivity2;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.GroupEntity2;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.logic.sns_group.viewmodel.JoinGroupViewModel;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import app.util.LogUtils;

import app.alarm.AvatarLoader;
import app.chat.send.ChatMessageStore;
import app.util.IntentFactory;

import text.StringUtils;

import java.util.List;

/**
 * 扫一扫的扫描结果中加群操作界面。
 */
public class JoinGroupActivity extends DataLoadableActivity2 {
	private static final String TAG = JoinGroupActivity.class.getSimpleName();

	/**
	 * JoinGroupClickListener reads this field, and also groupId, sharedByUid and sharedByUser,
	 * directly; making them private would break it.
	 */
	JoinGroupViewModel viewModel;

	String groupId = null;

	String sharedByUid = null;

	private ImageView avatarView = null;
	private TextView nameView = null;
	private TextView descView = null;
	private Button joinButton = null;

	/**
	 * Set only by handleData from the network load; onJoinResult needs it to be non-null before it
	 * records the joined group.
	 */
	private GroupEntity2 groupInfo = null;

	RosterElementEntity2 sharedByUser = null;

	@Override
	protected void initDataFromIntent() {
		// 解析扫描到的群二维码内容（格式为）：
		// gid_sharedByUid
		
		// 从二维码内容中解出 gid 和 分享人的 uid
		List<?> codeInfoList = IntentFactory.getJoinGroupQrv(this.getIntent());
		// get(0) needs a non-empty list. The code is split at the last underscore, so g_12_u9
		// gives groupId g_12 and sharedByUid u9. With no underscore, substring(0, -1) throws; the
		// error is logged and both fields stay null, which initViews treats as an invalid code.
		String codeInfo = (String) codeInfoList.get(0);
		if(codeInfo != null)
		{
			try {
				groupId = codeInfo.substring(0, codeInfo.lastIndexOf("_"));
				sharedByUid = codeInfo.substring(codeInfo.lastIndexOf("_") + 1);
				LogUtils.logDebug(TAG, "initDataFromIntent中：gid=" + groupId + ", sharedByUid=" + sharedByUid);
			} catch (Exception e) {
				LogUtils.logError(TAG, e.getMessage());
			}
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		/** 1，预先把标题等连带的导航条准备先 */
		// 自定义标题栏的ID
		customeTitleBarResId = R.id.groupchat_join_group_title_bar;
		// 设置主布局
		setContentView(R.layout.groupchat_join_group_activity);

		avatarView = (ImageView)findViewById(R.id.groupchat_join_group_imageView);
		nameView = (TextView)findViewById(R.id.groupchat_join_group_nameView);
		descView = (TextView)findViewById(R.id.groupchat_join_group_descView);
		joinButton = (Button)findViewById(R.id.groupchat_join_group_okBtn);
		
		// 设置标题
		setTitle($$(R.string.join_group_activity_title));
		// 默认不在onCreate时加载数据
		setLoadDataOnCreate(false);

		// If either value is missing, nothing is loaded and no observers are registered; OK on the
		// dialog closes the screen.
		if(StringUtils.isEmpty(groupId, true) || StringUtils.isEmpty(sharedByUid, true))
		{
			LogUtils.logError(TAG, "无效的群id="+groupId+"和sharedByUid"+sharedByUid+"！");
			showErrorDialog($$(R.string.join_group_activity_invalid_qrcode));
		}
		else {
			initDatas();
		}
	}

	/**
	 * 基于传入的提示信息内容显示此提示信息.
	 */
	private void showErrorDialog(String msg) {
		//给用户显示错误提示
		AlertDialogBuilder adb = new AlertDialogBuilder(this);
		// The dialog is not cancelable, so OK, which finishes the activity, is the only way out.
		adb.setTitle(getResources().getString(R.string.general_error))
				.setMessage(msg)
				.setPositiveButton(getResources().getString(R.string.general_ok)
						, (di, i) -> finishOnDialogOk(di, i))
				.setCancelable(false) // 点击对话框外不可关闭
				.show();
	}

	private void finishOnDialogOk(DialogInterface di, int i) {
		self().finish();
	}

	@Override
	protected void showLoadingIfNeeded(boolean showIfNeeded, String loadingMsg) {
		super.showLoadingIfNeeded(showIfNeeded, loadingMsg);
		// Each call to this override also asks the view model for group info, so the fetch happens
		// whenever the base class calls it; the reply arrives on getGroupInfoLiveData.
		viewModel.loadGroupInfo(groupId);
	}

	private void showGroupInfo(GroupEntity group) {
		if (group != null) {
			nameView.setText(group.getG_name());
			descView.setText(InputUtils.getFormattedString(self(), R.string.join_group_activity_group_member_count, group.getG_member_count()));
		}
	}

	@Override
	protected void onCreateAfter() {
		viewModel = new ViewModelProvider(this).get(JoinGroupViewModel.class);
	}

	protected void initDatas() {
		// 加载群图标
		loadGroupAvatar();
		// 加载群信息
		GroupEntity group = AppContext.getInstance().getGroupsProvider().findGroupById(groupId);
		// If the group is already in the local list, the user is a member: the button is grey, the
		// local info is shown, and loading stays off. Otherwise the button is red and
		// setLoadDataOnCreate(true) lets the group info be fetched.
		if (group != null) {
			joinButton.setText($$(R.string.join_group_activity_btn_text1));
			joinButton.setBackgroundResource(R.drawable.common_btn_lightgray_weixin_2019);
			joinButton.setTextColor(self().getResources().getColor(R.color.common_list_light_red_for_text));
			showGroupInfo(group);
		} else {
			joinButton.setText($$(R.string.join_group_activity_btn_text2));
			joinButton.setBackgroundResource(R.drawable.common_btn_lightred_2019);
			joinButton.setTextColor(self().getResources().getColor(R.color.white));
			// 需要网络加载
			setLoadDataOnCreate(true);
		}

		// 加载二维码分享者信息
		if (sharedByUid != null && sharedByUid.equals(getLoginUser().getUser_uid())) {
			// 分享者就是本地用户自己
			sharedByUser = getLoginUser();
			// The sharer is resolved in order: the login user, then a friend from the local list,
			// else a network lookup. Until that lookup is handled by processSharedByUserInfo,
			// sharedByUser stays null.
			LogUtils.logDebug(TAG,"2维码分享者正是本地用户自已：sharedByUid="+sharedByUid);
		}
		else if (AppContext.getInstance().getFriendsListProvider().containsUid(sharedByUid)) {
			// 分享者是好友，直接取本地好友信息
			sharedByUser = AppContext.getInstance().getFriendsListProvider().findByUid(sharedByUid);
			LogUtils.logDebug(TAG,"2维码分享者是好友：sharedByUid="+sharedByUid+"，sharedByUser="+sharedByUser);
		}
		else {
			// 陌生人则执行网络加载
			LogUtils.logDebug(TAG,"2维码分享者是陌生人，马上开始从网络加载......");
			// 加载结果由processSharedByUserInfo处理
			viewModel.loadSharedByUserInfo(sharedByUid);
		}

		// These observers are registered only on the valid-code path and are bound to this
		// activity's lifecycle. A sharer lookup started above still reaches its observer, because
		// LiveData delivers its latest value to a newly added observer.
		viewModel.getGroupInfoLiveData().observe(this, dataFromServer -> deliverServerData(this, dataFromServer));
		viewModel.getSharedByUserLiveData().observe(this, dataFromServer -> processSharedByUserInfo(dataFromServer));
		viewModel.getSubmitResultLiveData().observe(this, dataFromServer -> onJoinResult(dataFromServer));

	}

	private static void deliverServerData(JoinGroupActivity activity, DataFromServer dataFromServer) {
		activity.handleResponse(dataFromServer);
	}

	@Override
	protected void handleData(String jsonOfResult) {
		if (jsonOfResult != null) {
			// A null JSON and a JSON that does not parse to a group both show the not-exists
			// dialog, which finishes the activity.
			GroupEntity2 group = RainbowHttpApi.parseGroupInfo(jsonOfResult);
			if(group != null) {
				groupInfo = group;
				showGroupInfo(groupInfo);
			} else {
				showErrorDialog($$(R.string.join_group_activity_group_not_exists));
			}
		} else {
			showErrorDialog($$(R.string.join_group_activity_group_not_exists));
		}
	}

	private void processSharedByUserInfo(DataFromServer dataFromServer) {
		// A failed or empty lookup is only logged. sharedByUser stays null, and a join then sends
		// the raw uid in place of a nickname.
		if (dataFromServer != null && dataFromServer.isSuccess()) {
			String jsonOfFriendInfo = (String) dataFromServer.getReturnValue();
			if (jsonOfFriendInfo != null) {
				sharedByUser = RainbowHttpApi.parseRosterItem(jsonOfFriendInfo);
			} else {
				LogUtils.logError(TAG, "processLoadedSharedByUserInfo中jsonOfResult=null!");
			}
		} else {
			LogUtils.logError(TAG, "processLoadedSharedByUserInfo中无法解析result内容，因为dataFromServer=" + dataFromServer + "， dataFromServer.isSuccess()?" + (dataFromServer == null ? null : dataFromServer.isSuccess()));
		}
	}

	/**
	 * 加载群头像图片
	 */
	public void loadGroupAvatar()
	{
		AvatarLoader.loadGroupAvatar(Glide.with(this), groupId, avatarView, 7, false, R.drawable.groupchat_groups_icon_default_r21px);
	}


	@Override
	protected void initListeners() {
		// 确定按钮事件处理
		joinButton.setOnClickListener(new JoinGroupClickListener(this));
	}

	private void onJoinResult(DataFromServer dataFromServer) {
		// 加群请求返回后的处理
		dismissProgressDialog();
		// A null or not-ok response only dismisses the progress dialog. Success needs the server
		// to return the string 1 and groupInfo to have been loaded; for example, a return value of
		// 0 shows the failure toast.
		if(dataFromServer != null && isResultOk(dataFromServer))
		{
			LogUtils.logWarn("JoinGroupActivity", "--成功");
			boolean joinSucess = "1".equals((String)dataFromServer.getReturnValue());

			if(joinSucess && groupInfo != null) {
				// 将当前群加入本地群列表
				AppContext.getInstance().getGroupsProvider().addGroup(groupInfo);

				// Adds 1 to the stored member count. The tips message gets the sharer's nickname,
				// or null if none was resolved, and the member count parsed to an int. The group
				// is then updated in the local list before the chat opens and this screen closes.
				GroupMemberActivity.updateGroupMemberCount(self(), groupId, 1);
				// 同时，添加一条Tips消息到聊天界面
				ChatMessageStore.addJoinGroupTipsMessage(self(),
						sharedByUser == null ? null : sharedByUser.getNickname(),
						groupId, groupInfo.getG_name(),
						StringUtils.parseInt(groupInfo.getG_member_count()));
				AppContext.getInstance().getGroupsProvider().updateGroup(groupInfo);
				WidgetUtils.showToast(this, $$(R.string.join_group_activity_join_sucess), WidgetUtils.ToastType.OK);
				// 跳转到群聊界面
				startActivity(IntentFactory.newGroupChattingIntent(self(), groupId, groupInfo.getG_name()));
				finish();
			} else {
				LogUtils.logError(TAG,"扫码加群失败，原因是：joinSucess=" + joinSucess + "， groupInfo=" + groupInfo);
				WidgetUtils.showToast(this, getString(R.string.join_group_activity_join_fail), WidgetUtils.ToastType.WARN);
			}
		}
	}

}
