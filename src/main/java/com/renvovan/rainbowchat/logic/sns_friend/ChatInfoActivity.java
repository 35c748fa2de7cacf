/*
 * Shows the chat settings screen for a one-to-one chat with the user whose uid and nickname arrive
 * in the launching intent. On every resume, refreshViews looks the uid up in the friends list.
 * That lookup picks the chat type code (4 for a friend, 8 otherwise), the avatar source and
 * whether the guest flag shows. The mute and pin checkboxes save their state through
 * PreferenceStore and AlarmManager. Clicking the mute row also sends an HTTP update on a new
 * thread. The static helpers startSearchMsgHistory and clearChatHistory need only a context, a
 * chat type and an id, so other screens can reuse them.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import app.AppContext;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.renvovan.rainbowchat.ClickFilterHook;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.search.model.MsgSummarySearchResult;
import com.renvovan.rainbowchat.logic.sns_group.GroupsFragment;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import app.remote.FriendInfoTask;

import app.util.AppLog;
import app.util.PreferenceStore;
import app.util.AppHelper;
import app.util.IntentFactory;

import java.util.ArrayList;

import app.avatar.AvatarCache;

import app.alarm.AlarmManager;
import app.alarm.AvatarLoader;

import searchmodules.MsgSummarySearchModule;

/**
 * 会话聊天信息界面。
 */
public class ChatInfoActivity extends ActivityRoot
{
	private ImageView avatarImageView = null;
	private TextView nickNameView = null;
	private TextView guestFlagView = null;
	private ImageView createGroupImageView = null;

	private Button searchMsgHistoryBtn = null;
	private Button clearMsgHistoryBtn = null;

	private Button msgNoPromtBtn = null;
	/**
	 * Checked means message tips are off for uid: refreshViews sets it to the inverse of
	 * isGroupMessageTipEnabled, and onMsgNoPromtChanged stores the inverse back.
	 */
	CheckBox msgNoPromtSwitch = null;

	private Button topBtn = null;
	/**
	 * Checked state mirrors the data store's isAlwaysTop flag for this uid under chat type 4 or 8.
	 */
	CheckBox topSwitch = null;
	
	// 以下是来自上个Activity的意图数据
	// 本界面所显示的用户的UID
	String uid = null;
	// 本界面所显示的用户的昵称
	private String nickname = null;
	
	private static String TAG = ChatInfoActivity.class.getSimpleName();
	
	/**
	 * Stores the inverse of the checkbox, so checking it writes false as the tip setting for uid,
	 * and unchecking writes true.
	 */
	private void onMsgNoPromtChanged(CompoundButton buttonView, boolean isChecked)
	{
		// 写入配置
		PreferenceStore.setGroupMessageTip(self(), !isChecked, uid);
	}

	/**
	 * 启动消息记录查询界面的方法。
	 * 
	 * @param ctx 来源上下文
	 * @param chatType 聊天类型
	 * @param dataId 此值要么是uid，要么是gid，取决于参数chatType的值
	 */
	public static void startSearchMsgHistory(Context ctx, int chatType, String dataId)
	{
		// Wraps the chat type and id in a MsgSummarySearchResult and passes null as the second
		// argument when building the search intent.
		MsgSummarySearchResult passValue = new MsgSummarySearchResult();
		passValue.setChatType(chatType);
		passValue.setDataId(dataId);
		ctx.startActivity(MsgSummarySearchModule.createSearchIntent(ctx, null, passValue));
	}
	
	/**
	 * 在后台删除本地聊天记录的方法，完成后以toast提示结果。
	 * 
	 * @param ctx 来源上下文
	 * @param chatType 聊天类型
	 * @param dataId 聊天对象的id
	 */
	public static void clearChatHistory(final Context ctx, final int chatType, final String dataId)
	{
		// Shows a progress dialog while the work runs off the UI thread; the Boolean result picks
		// the toast in onPostExecuteImpl.
		new ProgressAsyncTask<Object, Integer, Boolean>(ctx, "处理中，请稍候..")
		{
			@Override
			protected Boolean doInBackground(Object... params)
			{
				try
				{
					AlarmManager f = AppContext.getChatAppManager().getDataStore();
					// If the data store is null, or either call below throws, the task returns
					// false and the error toast is shown.
					if(f!= null)
					{
						AlarmManager.notifyAlarm(ctx, chatType, dataId, true, true);
						// Passing -1L together with the chat type and id updates the alarm entry
						// that notifyAlarm has just touched for the same chat.
						f.updateAlarmTime(chatType, dataId, null, -1L, true);

						return true;
					}
				}
				catch (Exception e)
				{
					AppLog.logError(TAG, e.getMessage());
				}
				return false;
			}

			@Override
			protected void onPostExecuteImpl(Object resultObj)
			{
				// The autoboxed true returned by doInBackground is the cached Boolean.TRUE
				// instance, so this identity check matches a successful run.
				if(resultObj != null && resultObj == Boolean.TRUE)
					WidgetUtils.showToast(ctx, AppContext.getContext().getString(R.string.text_log_tip3), WidgetUtils.ToastType.OK);
				else
					WidgetUtils.showToast(ctx, AppContext.getContext().getString(R.string.text_log_tip4), WidgetUtils.ToastType.ERROR);
			}
		}.execute();
	}
	
	final void showClearChatDialog()
	{
		// The message wraps the current nickname in quotes between two string resources; only the
		// positive button goes on to clear.
		new AlertDialogBuilder(self())
				.setTitle($$(R.string.general_are_u_sure))
				.setMessage(AppContext.getContext().getString(R.string.text_clear_chat_tip1) + "\"" + nickname + "\"" + AppContext.getContext().getString(R.string.text_clear_chat_tip2))
				.setPositiveButton($$(R.string.general_clear), (dlg, which) -> onClearConfirmed(dlg, which))
				.setNegativeButton($$(R.string.general_cancel), null).show();
	}
	
	final void createGroup()
	{
		// Only a uid found in the friends list can start group selection; anyone else gets a
		// confirm dialog whose OK opens their profile and whose cancel does nothing.
		if(this.isFriend())
		{
			GroupsFragment.startGroupSelection(self(), this.uid);
		}
		else
		{
			String tip = "对方还不是你的好友，无法创建群聊。"
				+"点击\""+$$(R.string.general_ok)+"\"按钮进入用户资料页面，可进行加好友操作！";
			WidgetUtils.showConfirmDialog(self(), tip, $$(R.string.general_prompt), 
					dlg -> openChat(dlg),
					dlg -> onIgnored(dlg));
		}
	}
	
	private static void onIgnored(Object dlg) {
	}

	/**
	 * Returns null both when the uid is not a friend and when the provider throws, so callers
	 * treat a failed lookup as not a friend.
	 */
	private RosterElementEntity2 getRosterElement()
	{
		try
		{
			return getChatAppManager().getFriendsListProvider().getByUid(this.uid);
		}
		catch (Exception e)
		{
			AppLog.logError(TAG, e.getMessage());
		}
		return null;
	}
	
	/**
	 * Any exception counts as not a friend, which then selects chat type 8 in the clear, pin and
	 * refresh paths.
	 */
	private boolean isFriend()
	{
		try
		{
			return getChatAppManager().getFriendsListProvider().containsUid(this.uid);
		}
		catch (Exception e)
		{
			AppLog.logError(TAG, e.getMessage());
		}
		return false;
	}
	
	private void onClearConfirmed(DialogInterface dlg, int which)
	{
		// The friendship check runs at confirm time, so a friendship that changed while the dialog
		// was open still gets the right chat type.
		clearChatHistory(self(), isFriend() ? 4 : 8, this.uid);
	}
	
	private void openChat(Object dlg)
	{
		FriendInfoTask.openFriendProfile(self(), this.uid, null);
	}
	
	protected void refreshViews()
	{
		// Both intent values are required; if either is missing, the screen alerts, logs both
		// values and closes itself.
		if(this.uid != null && this.nickname != null)
		{
			String nickNameStr = nickname;
			String avatarLogicFileName = null;
			RosterElementEntity rst = getRosterElement();
			// 本界面所显示的用户当前是否是好友
			boolean isItFriend = (rst != null);
			if(isItFriend)
			{
				// 从好友对象中取头像文件名和带备注的昵称
				avatarLogicFileName = rst.getUserAvatarFileName();
				// For friends, the shown name is the remark-aware nickname rather than the one
				// from the intent.
				nickNameStr = rst.getNickNameWithRemark();

				this.guestFlagView.setVisibility(View.GONE);
			}
			else
			{
				// 非好友（陌生人）时从聊天数据中取头像文件名
				avatarLogicFileName = getChatAppManager().getDataStore().getAlarm(AlarmManager.ALARM_TYPE_GUEST_CHAT, this.uid) == null ? null : getChatAppManager().getDataStore().getAlarm(AlarmManager.ALARM_TYPE_GUEST_CHAT, this.uid).getAvatarFileName();
				// The guest flag shows only for non-friends whose uid is not a service account.
				this.guestFlagView.setVisibility(AppHelper.isServiceUid(this.uid)?View.GONE:View.VISIBLE);
			}
			
			// 昵称等显示
			this.nickNameView.setText(nickNameStr);

			// CheckBox.setChecked fires a change listener only when the state actually changes, so
			// re-applying the stored value does not trigger another save.
			msgNoPromtSwitch.setChecked(!PreferenceStore.isGroupMessageTipEnabled(this, this.uid));

			// Reads the pin state under the same 4/8 chat type that the pin listener later writes.
			topSwitch.setChecked(getChatAppManager().getDataStore().isAlwaysTop(isItFriend ? 4 : 8, this.uid));
				
			//---------------------------------------------------------------------------------- [头像加载逻辑] start
			if(isItFriend)
			{
				// 好友对象中有头像文件名时按其地址加载
				if (!TextUtils.isEmpty(avatarLogicFileName))
				{
					// Turns the stored avatar file name into a full URL for the loader.
					String userAvatarAbsoluteURL = AvatarCache.getUserAvatarUrl(avatarLogicFileName);

					AvatarLoader.loadAvatarWithoutName(Glide.with(this), this.uid, userAvatarAbsoluteURL, this.avatarImageView, 30, R.drawable.default_avatar_yuan, true, false, nickNameStr);
				}
				// 没有头像文件名时按好友昵称加载
				else
				{
					// With no avatar file name, the avatar is built from the friend's plain
					// nickname, not from the remark-aware one shown.
					AppHelper.loadAvatarCached(this.uid, rst.getNickname(), this.avatarImageView, 30, R.drawable.default_avatar_yuan);
				}
			}
			else // 非好友时按显示的昵称加载
			{
				AppHelper.loadAvatarCached(this.uid, nickNameStr, this.avatarImageView, 30, R.drawable.default_avatar_yuan);
			}
			//---------------------------------------------------------------------------------- [头像加载逻辑] end
		}
		else
		{
			// Calls finish right after showing the alert.
			WidgetUtils.showAlert(this, $$(R.string.general_error),$$(R.string.general_invalid_data));
			AppLog.logError(TAG, "无效的数据：uidFromIntent="+this.uid
					+", nicknameFromIntent="+this.nickname);
			this.finish();
		}
		
	}
	
	@Override
	protected void initDataFromIntent()
	{
		// Index 0 must hold the uid and index 1 the nickname; the list is assumed to have at least
		// two entries.
		ArrayList<String> data = IntentFactory.getUidAndNicknameExtras(getIntent());
		this.uid = data.get(0);
		this.nickname = data.get(1);
	}

	@Override
	protected void initListeners()
	{
		this.avatarImageView.setOnClickListener(this.new OpenChatClickListener());
		msgNoPromtBtn.setOnClickListener(this.new FriendToggleClickListener());
		msgNoPromtSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
				onMsgNoPromtChanged(buttonView, isChecked)
		);
		topBtn.setOnClickListener(this.new TopToggleClickListener());
		// Each change saves the pin flag with the current friend-based chat type and the nickname
		// now displayed, which may include a remark.
		topSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				AlarmManager.setAlwaysTop(self(), isChecked
						, isFriend() ? 4 : 8
						, uid, nickNameView.getText().toString());
			}
		});

		this.createGroupImageView.setOnClickListener(this.new CreateGroupClickListener());
		this.clearMsgHistoryBtn.setOnClickListener(this.new ClearChatClickListener());
		this.searchMsgHistoryBtn.setOnClickListener(this.new SearchHistoryClickListener());
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		//设置顶部标题栏
		this.customeTitleBarResId = R.id.sns_chat_info_activity_titleBar;
		
		this.setContentView(R.layout.sns_chat_info_activity);
		
		nickNameView = (TextView)findViewById(R.id.sns_chat_info_activity_nickNameView);
		avatarImageView = (ImageView)findViewById(R.id.sns_chat_info_activity_adavarImageView);

		guestFlagView = (TextView)findViewById(R.id.sns_chat_info_activity_guestFlagView);
		searchMsgHistoryBtn = (Button)findViewById(R.id.sns_chat_info_activity_searhMsgHistoryBtn);
		clearMsgHistoryBtn = (Button)findViewById(R.id.sns_chat_info_activity_clearMsgHistoryBtn);
		createGroupImageView = (ImageView)findViewById(R.id.sns_chat_info_activity_createGroupImageView);

		msgNoPromtBtn = (Button)findViewById(R.id.sns_chat_info_activity_msgNoPromtBtn);
		msgNoPromtSwitch = (CheckBox)findViewById(R.id.sns_chat_info_activity_msgNoPromt_switch);

		topBtn = (Button)findViewById(R.id.sns_chat_info_activity_topBtn);
		topSwitch = (CheckBox)findViewById(R.id.sns_chat_info_activity_top_switch);
		
		this.setTitle(getResources().getString(R.string.text_chat_info));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request 1014 is handled: on RESULT_OK this screen reports 2002 to its caller and
		// closes; a cancelled 1014 does nothing, and other codes are only logged.
		if (requestCode == 1014)
		{
			if (resultCode == Activity.RESULT_OK)
			{ 
				this.setResult(2002);
				this.finish();
			}
		}
		else
		{
    		AppLog.logVerbose(TAG, "!!! onActivityResult-> requestCode="+requestCode);
		}
	}

	@Override
	protected void onResume()
	{
		// Refreshing here, rather than only once at creation, picks up friendship or profile
		// changes made on screens opened from here.
		super.onResume();

		// 每次回到本界面时刷新显示
		refreshViews();
	}

	/**
	 * 打开用户资料界面点击事件监听器。
	 */
	class OpenChatClickListener implements View.OnClickListener
	{
		@Override
		@com.renvovan.rainbowchat.ClickFilter
		public void onClick(View v)
		{
			openChat(null);
		}
	}

	/**
	 * 消息免打扰开关点击事件监听器。
	 */
	class FriendToggleClickListener implements View.OnClickListener
	{
		@com.renvovan.rainbowchat.ClickFilter
		@Override
		public void onClick(View v)
		{
			// Flipping the checkbox first runs its change listener, which saves the new mute
			// preference before the network update starts.
			msgNoPromtSwitch.setChecked(!msgNoPromtSwitch.isChecked());
			// 开关已翻到新状态：选中即免打扰
			new Thread(() -> addOrRemoveFriend()).start();
		}

		/**
		 * Reads the checkbox after the flip, sending "ADD" when it is now checked and "CANCEL"
		 * otherwise, along with the login user's uid, "1" and the shown uid.
		 */
		private void addOrRemoveFriend() {
			RainbowHttpApi.updateUserOperation(getLoginUser().getUser_uid(),
					"1",
					msgNoPromtSwitch.isChecked()? "ADD": "CANCEL",
					uid);
		}
	}

	/**
	 * Clicking the whole pin row flips the checkbox, so the checkbox listener does the saving.
	 */
	class TopToggleClickListener implements View.OnClickListener
	{
		@com.renvovan.rainbowchat.ClickFilter
		@Override
		public void onClick(View v)
		{
			// 点击toggle整个区域时此代码会产生等效于点击中check box的效果
			topSwitch.setChecked(!topSwitch.isChecked());
		}
	}

	/**
	 * 创建群聊点击事件监听器。
	 */
	class CreateGroupClickListener implements View.OnClickListener
	{
		@com.renvovan.rainbowchat.ClickFilter
		@Override
		public void onClick(View v)
		{
			createGroup();
		}
	}

	/**
	 * 清空消息记录点击监听器。
	 * 
	 * @see ChatInfoActivity#clearChatHistory(Context, int, String)
	 */
	class ClearChatClickListener implements View.OnClickListener
	{
		@com.renvovan.rainbowchat.ClickFilter
		@Override
		public void onClick(View v)
		{
			// 显示清空聊天记录窗口，确认后按当前是否是好友决定chat_type
			showClearChatDialog();
		}
	}

	/**
	 * 消息记录搜索点击监听器。
	 * 
	 * @see ChatInfoActivity#startSearchMsgHistory(Context, int, String)
	 */
	class SearchHistoryClickListener implements View.OnClickListener
	{
		/**
		 * The search always uses chat type 0 with this uid, unlike the clear and pin paths, which
		 * choose between 4 and 8.
		 */
		@com.renvovan.rainbowchat.ClickFilter
		@Override
		public void onClick(View v)
		{
			// 启动搜索聊天消息记录界面
			ChatInfoActivity.startSearchMsgHistory(self(), 0, uid);
		}
	}
}
