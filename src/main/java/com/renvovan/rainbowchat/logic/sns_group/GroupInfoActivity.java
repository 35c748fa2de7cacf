/*
 * Shows and edits one group's settings: name, owner, the user's nickname in the group, notice,
 * message prompts, pinning, mute-all, members, history, and leaving or dismissing the group.
 * initDataFromIntent takes the group from the launching intent, initViews binds the widgets and
 * draws them through refreshToView, and initListeners attaches one listener per button; each
 * listener calls back into a show or toggle method here. Confirmed edits run UpdateGroupTask,
 * whose doInBackground picks an HTTP call by action code and whose onPostExecuteImpl patches
 * group, updates the shared group provider and redraws. LoadGroupTask fetches the server copy into
 * loadedGroup, and isManager reads that copy to grant manager rights beyond the owner.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import app.AppContext;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.chat.send.ChatMessageSender;
import app.chat.send.ChatMessageStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.GroupEntity2;
import com.renvovan.rainbowchat.bean.GroupMemberEntity2;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_root.model.ATMeta;
import com.renvovan.rainbowchat.logic.sns_friend.ChatInfoActivity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import app.alarm.AlarmManager;
import app.alarm.AvatarLoader;
import app.alarm.GroupListManager;

import app.util.AppHelper;
import app.util.AppLog;
import app.util.IntentFactory;
import app.util.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;

import app.chat3.OutgoingMessageHelper;

import app.avatar.AvatarCache;
import profile.UserInfoPanel;

import text.StringUtils;

/**
 * 群资料页面.
 */
public class GroupInfoActivity extends DataLoadableActivity
{
    /**
     * Log tag used by onActivityResult for request codes it forwards to infoPanel.
     */
    private static String TAG = "GroupInfoActivity";
	private Button groupNameBtn;
    private TextView groupNameText;
    private ImageView groupArrow;
    private Button qrcodeBtn;
    private Button ownerBtn;
    private TextView ownerNameText;
    private Button nickNameBtn;
    private TextView nickNameText;
    private Button msgNoPromptBtn;
    CheckBox msgNoPromptSwitch;
    private Button msgForbidBtn;
    private CheckBox msgForbidSwitch;
    private Button topBtn;
    CheckBox topSwitch;
    private Button showNickBtn;
    CheckBox showNickSwitch;
    private ViewGroup noticeLayout;
    private TextView noticeView;
    private Button membersBtn;
    private TextView membersCountText;
    private Button inviteBtn;
    private ViewGroup ownerBtnsLayout;
    private ViewGroup memberBtnsLayout;
    private Button transferBtn;
    private Button dismissBtn;
    private Button exitGroupBtn;
    private Button searchHistoryBtn;
    private Button clearHistoryBtn;
    
    /**
     * The group on screen, taken from the intent and read directly by the listener classes in this
     * package. A transfer result (request 1010) replaces it wholesale. Most methods use it without
     * a null check, so it must be set before initViews runs.
     */
    GroupEntity2 group = null;
    /**
     * Recreated on each refreshToView. onActivityResult forwards request codes it does not handle
     * to it, so those results depend on refreshToView having run at least once.
     */
    private UserInfoPanel infoPanel = null;
    // 从服务端最近一次刷新得到的群信息实体，初始为null
 	private GroupEntity2 loadedGroup = null;
  	private boolean initialized = true;
  	
  	/**
  	 * Created while the activity is constructed on the main thread, so work posted through it by
  	 * toggleMsgForbid's background thread runs on the main thread.
  	 */
  	private Handler handler = new Handler();

	/**
	 * Only the owner, judged by the owner uid, may rename the group; members who are only managers
	 * through their manage mark get the warning toast as well. The save button hands the EditText
	 * to saveGroupName.
	 */
	final void showGroupNameDialog()
	{
		// The owner check uses the intent copy's owner uid, not loadedGroup.
		if(!GroupListManager.isCurrentUser(group.getG_owner_user_uid()))
		{
			WidgetUtils.showToast(this,AppContext.getContext().getString(R.string.text_group_tip2), WidgetUtils.ToastType.WARN);
		}
		else
		{
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.groupchat_groupinfo_edit_gname, (ViewGroup)this.findViewById(R.id.groupchat_groupinfo_edit_gname_LL));
			final EditText editView_newGroupName = (EditText)layout.findViewById(R.id.groupchat_groupinfo_edit_gnameView);
			// 设置群名称初始值
			editView_newGroupName.setText(group.getG_name());
			
			new AlertDialogBuilder(this)
				.setTitle(AppContext.getContext().getString(R.string.text_group_chat_name))
				.setView(layout)
				.setPositiveButton($$(R.string.general_save), (dialog, which) -> GroupInfoActivity.this.saveGroupName(editView_newGroupName, dialog, which))
				.setNegativeButton($$(R.string.general_cancel), null)
				.show();
		}
	}
	
	/**
	 * Open to every member with no permission check. The field is prefilled with the current
	 * nickname, and save goes through saveNickname.
	 */
	final void showNicknameDialog()
	{
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.groupchat_groupinfo_edit_nickname_in_group,
				(ViewGroup) findViewById(R.id.groupchat_groupinfo_edit_nickname_in_group_LL));
		
		final EditText editView = (EditText) layout.findViewById(R.id.groupchat_groupinfo_edit_nickname_in_groupView);
		// 设置群昵称初始值
		editView.setText(group.getNickname_ingroup());
		
		new AlertDialogBuilder(this)
			.setTitle(AppContext.getContext().getString(R.string.text_my_group_nickname))
			.setView(layout)
			.setPositiveButton($$(R.string.general_save), (dialog, which) -> GroupInfoActivity.this.saveNickname(editView, dialog, which))
			.setNegativeButton($$(R.string.general_cancel), null)
			.show();
	}

	/**
	 * Only the positive button deletes anything: clearHistory removes local records, and the
	 * negative button just closes the dialog.
	 */
	final void showClearHistoryDialog()
	{
		new AlertDialogBuilder(self())
			.setTitle($$(R.string.general_are_u_sure))
			.setMessage(AppContext.getContext().getString(R.string.text_clear_group_log))
			.setPositiveButton($$(R.string.general_clear), (dialog, which) -> GroupInfoActivity.this.clearHistory(dialog, which))
			.setNegativeButton($$(R.string.general_cancel), null)
			.show();
	}

	/**
	 * Non-managers get a warning toast. When getLoginUser() returns null, neither the dialog nor a toast
	 * appears.
	 */
	final void showDismissDialog()
	{
		// isManager also accepts a member whose loaded manage mark is "1", so managers as well as
		// the owner reach the confirm dialog.
		if(!this.isManager())
		{
			WidgetUtils.showToast(this.self(),AppContext.getContext().getString(R.string.text_jie_cur_group4), WidgetUtils.ToastType.WARN);
		}
		else if (getLoginUser() != null)
		{
			new AlertDialogBuilder(self())
				.setTitle($$(R.string.general_prompt))
				.setMessage(AppContext.getContext().getString(R.string.text_jie_cur_group3))
				.setPositiveButton($$(R.string.general_ok), (dialog, which) -> GroupInfoActivity.this.dismissGroup(dialog, which))
				.setNegativeButton($$(R.string.general_cancel), null)
				.show();
		}
	}

	/**
	 * Non-owners see the notice read-only, and if it is empty they get only a toast. The owner
	 * always gets the editable dialog, even when the notice is empty, so a first notice can be
	 * written.
	 */
	final void showNoticeDialog()
	{
		if (!GroupListManager.isCurrentUser(group.getG_owner_user_uid()) 
				&& StringUtils.isEmpty(group.getG_notice()))
		{
			WidgetUtils.showToast(this,AppContext.getContext().getString(R.string.text_group_notice_input_tip2), WidgetUtils.ToastType.WARN);
		}
		else
		{
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.groupchat_groupinfo_edit_notice, (ViewGroup)this.findViewById(R.id.groupchat_groupinfo_edit_notice_LL));
			
			ViewGroup updateUserInfoLayout = (ViewGroup)layout.findViewById(R.id.groupchat_groupinfo_edit_notice_updateUserInfo_LL);
			ImageView lastEditAvatarView = (ImageView)layout.findViewById(R.id.groupchat_groupinfo_edit_notice_lastEditAvatarView);
			TextView lastEditNameView = (TextView)layout.findViewById(R.id.groupchat_groupinfo_edit_notice_lastEditNameView);
			TextView lastEditTimeView = (TextView)layout.findViewById(R.id.groupchat_groupinfo_edit_notice_lastEditTimeView);
			final EditText editView = (EditText)layout.findViewById(R.id.groupchat_groupinfo_edit_noticeView);
			
			boolean isOwner = GroupListManager.isCurrentUser(group.getG_owner_user_uid());
			
			// With no recorded editor uid the last-editor row is hidden. Otherwise the name and
			// time come from the group fields; if the editor is not in the friend list, only the
			// avatar is skipped.
			if(StringUtils.isEmpty(group.getG_notice_updateuid()))
			{
				updateUserInfoLayout.setVisibility(View.GONE);
			}
			else
			{
				RosterElementEntity ub = getChatAppManager().getFriendsListProvider().findByUid(group.getG_notice_updateuid());

				// The avatar file name is built as the editor uid followed by "_pic.jpg", for
				// example uid 1001 gives 1001_pic.jpg, and is loaded at size 25.
				if (ub != null)
					AvatarLoader.loadAvatarIfNamed(self(), group.getG_notice_updateuid() 
							, ub.getUser_uid()+"_pic.jpg" 
							, lastEditAvatarView, 25, R.drawable.default_avatar_yuan, false, false
							, ub.getNickname());
				
				lastEditNameView.setText(group.getG_notice_updatenick());
				lastEditTimeView.setText(group.getG_notice_updatetime());
			}
			
			// Non-owners can read the text but not change it.
			editView.setEnabled(isOwner);
			// 设置群公告初始值
			editView.setText(group.getG_notice());
			
			// Only this branch has a save button. The non-owner dialog below passes null for the
			// positive button, so it offers cancel only.
			if(isOwner)
			{
				new AlertDialogBuilder(self())
					.setTitle(AppContext.getContext().getString(R.string.text_group_notice))
					.setView(layout)
					.setPositiveButton($$(R.string.general_save), (dialog, which) -> GroupInfoActivity.this.saveNotice(editView, dialog, which))
					.setNegativeButton($$(R.string.general_cancel), null)
					.show();
			}
			else
			{

				new AlertDialogBuilder(self())
					.setTitle(AppContext.getContext().getString(R.string.text_group_notice))
					.setView(layout)
					.setPositiveButton(null, null)
					.setNegativeButton($$(R.string.general_cancel), null)
					.show();
				
			}
		}
	}

	/**
	 * Shown to everyone. exitGroup later refuses managers with a toast instead of leaving.
	 */
	final void showExitDialog()
	{
		new AlertDialogBuilder(self())
			.setTitle($$(R.string.general_prompt))
			.setMessage(AppContext.getContext().getString(R.string.text_log_tip5))
			.setPositiveButton($$(R.string.general_ok), (dialog, which) -> GroupInfoActivity.this.exitGroup(dialog, which))
			.setNegativeButton($$(R.string.general_cancel), null)
			.show();
	}

	/**
	 * Flips the group-wide mute. The current check state is captured and the button is disabled so
	 * it cannot be tapped twice. The HTTP update and the forbid message are then sent on a new
	 * thread, and only afterwards, back on the main thread through handler, is the switch flipped
	 * and the button re-enabled.
	 */
	final void toggleMsgForbid()
	{
		// Captured before the thread starts, so the background work and the final flip use the
		// same starting state. Example: switch on, so CANCEL and "0" are sent and the switch ends
		// off.
		final boolean checked = msgForbidSwitch.isChecked();
		msgForbidBtn.setEnabled(false);
		new Thread(new Runnable() 
		{					
			@Override
			public void run() 
			{
				// Operation type "2": CANCEL when the switch was checked, ADD when it was not.
				RainbowHttpApi.updateUserOperation(getLoginUser().getUser_uid(), "2", checked?"CANCEL":"ADD", group.getG_id());
				OutgoingMessageHelper.sendForbid(GroupInfoActivity.this, ""+group.getG_id(), checked?"0":"1");
				// Widgets may only be touched on the main thread, so the UI update is posted
				// rather than done here.
				handler.post(new Runnable() 
				{							
					@Override
					public void run() 
					{
						// Set from the captured value rather than from any server reply, so the
						// switch always ends opposite to where it started.
						msgForbidSwitch.setChecked(!checked);
						msgForbidBtn.setEnabled(true);
					}
				});
			}
		}).start();
	}

	/**
	 * Shows the mute-all row, the views with ids textView1 and imageViewp1, and the row two levels
	 * above the members button only to members that isManager accepts. The rows are found through
	 * getParent calls, so this depends on the nesting in the layout.
	 */
	private void updateMemberVisibility() 
	{
		((ViewGroup)findViewById(R.id.groupchat_groupinfo_msgforbid_switch).getParent()).setVisibility(this.isManager()? View.VISIBLE: View.GONE);
		findViewById(R.id.textView1).setVisibility(this.isManager()? View.VISIBLE: View.GONE);
		findViewById(R.id.imageViewp1).setVisibility(this.isManager()? View.VISIBLE: View.GONE);
		((ViewGroup)findViewById(R.id.groupchat_groupinfo_membersBtn).getParent().getParent()).setVisibility(this.isManager()? View.VISIBLE : View.GONE);
	}

//	 ---------------->>用户操作响应-开始----------------------------------------------
	
	private void saveGroupName(EditText editText_newGroupName, DialogInterface dialog, int which)
	{
		// Empty input only shows a toast and sends nothing.
		if(!StringUtils.isEmpty(editText_newGroupName.getText().toString()))
		{
			// The comparison uses the trimmed text but the untrimmed text is sent, and later
			// stored in onPostExecuteImpl. Surrounding spaces therefore survive a rename, while a
			// change that only adds spaces sends nothing.
			if(!group.getG_name().equals(editText_newGroupName.getText().toString().trim()))
			{
				new UpdateGroupTask().execute(UpdateGroupTask.GROUP_ACTION_UPDATE_GNAME
						, editText_newGroupName.getText().toString()
						, group.getG_id()
						, getLoginUser().getUser_uid()
						, GroupListManager.getGroupMemberNickname(this, group.getG_id()));
			}
		}
		else
			Toast.makeText(this, "群名称不能为空!", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Sends only when a current roster entry exists and the group already holds a nickname. When
	 * the nickname is null, nothing is sent.
	 */
	private void saveNickname(EditText editText_newNickname, DialogInterface dialog, int which)
	{
		RosterElementEntity me = getChatAppManager().getCurrentRosterElement();
		
		// Parameter order for the nickname action: new nickname, group id, user uid.
		if(me != null && group.getNickname_ingroup() != null)
		{
			if(!group.getNickname_ingroup().equals(editText_newNickname.getText().toString().trim()))
				new UpdateGroupTask().execute(UpdateGroupTask.GROUP_ACTION_UPDATE_NICKNAME
						, editText_newNickname.getText().toString()
						, group.getG_id()
						, me.getUser_uid());
		}
	}
	
	/**
	 * Deletes local records only, through ChatInfoActivity. Nothing is sent to the server and the
	 * group itself stays.
	 */
	private void clearHistory(DialogInterface dialog, int which)
	{
		// 删除本地历史纪录
		ChatInfoActivity.clearChatHistory(self(), 9, group.getG_id());
	}
	
	
	/**
	 * Reached only from showDismissDialog, which first checks that getLoginUser is non-null.
	 * Parameter order must match the dismiss branch of doInBackground: user uid, display nickname,
	 * group id.
	 */
	private void dismissGroup(DialogInterface dialog, int which)
	{
		new UpdateGroupTask().execute(UpdateGroupTask.GROUP_ACTION_DISMISS
				, getLoginUser().getUser_uid()
				, GroupListManager.getDisplayNickname(self(), group.getNickname_ingroup())
				, group.getG_id());
	}
	
	/**
	 * Nothing is sent when there is no login user, or when the group's notice is null. Parameter
	 * order here is notice, user uid, group id, whereas the name update puts the group id before
	 * the uid.
	 */
	private void saveNotice(EditText editText_newNotice, DialogInterface dialog, int which)
	{
		if(getLoginUser() != null && group.getG_notice() != null)
		{
			// 公告有变化时才请求服务器更新
			if(!group.getG_notice().equals(editText_newNotice.getText().toString().trim()))
				new UpdateGroupTask().execute(UpdateGroupTask.GROUP_ACTION_UPDATE_NOTICE
						, editText_newNotice.getText().toString()
						, getLoginUser().getUser_uid()
						, group.getG_id());
		}
	}
	
	/**
	 * Executes with only the action code. doInBackground builds the member row from the current
	 * user and the group, and checks isManager again.
	 */
	private void exitGroup(DialogInterface dialog, int which)
	{
		if(!isManager())
		{
			new UpdateGroupTask().execute(UpdateGroupTask.GROUP_ACTION_EXIT);
		}
		else
		{
			WidgetUtils.showToast(self(), AppContext.getContext().getString(R.string.text_jie_cur_group2), WidgetUtils.ToastType.WARN);
		}
	}
	
	/**
	 * The show-nickname switch is stored through setGroupInfoSoundNotify under the group id, and
	 * refreshToView reads the same setting back with isGroupInfoSoundNotify.
	 */
	private void setShowNickInGroup(CompoundButton buttonView, boolean isChecked)
	{
		PreferenceStore.setGroupInfoSoundNotify(this, isChecked, group.getG_id());
	}
	
//	 ---------------->>用户操作响应-结束----------------------------------------------
	
    final boolean isManager()
	{
		// The owner is accepted at once. A manager is accepted only after LoadGroupTask has set
		// loadedGroup with manage mark "1"; before that load finishes, a manager is treated as an
		// ordinary member.
		return (loadedGroup != null && "1".equals(loadedGroup.getManage_mark())) || GroupListManager.isCurrentUser(group.getG_owner_user_uid());
	}
    
    /**
     * Exactly one of the two button blocks is visible: the owner block for anyone isManager
     * accepts, the member block otherwise. LoadGroupTask does not call this, so a manager
     * recognised only through loadedGroup keeps the member block until refreshAfterChange runs.
     */
    private void updateManageVisibility()
	{
    	if(isManager())
		{
			ownerBtnsLayout.setVisibility(View.VISIBLE);
			memberBtnsLayout.setVisibility(View.GONE);
		}
		else
		{
			ownerBtnsLayout.setVisibility(View.GONE);
			memberBtnsLayout.setVisibility(View.VISIBLE);
		}
	}
    
    /**
     * 界面内容刷新（例如昵称显示的变化刷新等）.
     */
    private void refreshAfterChange()
	{
    	// 刷新群管理区域按钮的显示
		updateManageVisibility();
		// 刷新界面属性变化
		refreshToView(group);
	}

    /**
     * 加载并显示群头像，并从服务端加载群信息（含管理员标记）.
     */
    public void loadGroupAvatar(String avatarFileName) 
    {
    	ImageView v = ((ImageView)findViewById(R.id.main_more_settings_avatarView));
    	
    	// The server's group info, including the manage mark, is loaded through LoadGroupTask.
    	if(this.group != null)
    	{
    		// refreshToView calls this method, so every refresh also starts a new fetch of the
    		// server copy.
    		new LoadGroupTask().execute();
    		
    		// The mute-all switch first shows the intent copy's value; LoadGroupTask overwrites it
    		// with the server's value when that arrives.
    		this.msgForbidSwitch.setChecked(this.group.getForbid_status().equals("1"));
    		
    		// The argument replaces the stored file name. refreshToView passes the current name
    		// back in, while updateCachedAvatar passes a new name or an empty one.
    		group.setGroup_avatar_file_name(avatarFileName);
    		
    		String fileName = group.getGroup_avatar_file_name();
    		// With no file name, a bitmap cached under the group id is preferred, falling back to
    		// a generated avatar. With a file name, the image is loaded from the URL AvatarCache
    		// builds from it.
    		if(TextUtils.isEmpty(fileName))
    		{
    			Bitmap b = MyApplication.getCachedBitmap(group.getG_id());
    			if(b != null)
    			{
    				// The cached bitmap is shown at once. Glide then loads the same bitmap again
    				// with center crop and corners of 30 dp converted to pixels, replacing the
    				// plain image.
    				v.setImageBitmap(b);
    				
    				RequestOptions requestOptions = new RequestOptions()
    						.transform(new com.bumptech.glide.load.MultiTransformation<>(new CenterCrop()
    				            , new RoundedCorners(WidgetUtils.dip2px(AppContext.getContext(), 30.0F))
    				   ));
    						
					Glide.with(AppContext.getContext()).asBitmap().load(b).apply(requestOptions).into(v);	
    			}
    			else
    				AppHelper.loadAvatarCached(group.getG_id(), group.getG_name(), v, 30, R.drawable.default_avatar_yuan);
    		} 
    		else
    		{
    			String avatarUrl = AvatarCache.getGroupAvatarUrl(fileName);
    			
    			AvatarLoader.loadAvatarWithoutName(Glide.with(AppContext.getContext()), group.getG_id(), avatarUrl, v, 30, R.drawable.default_avatar_yuan, true, false, group.getG_name());
    		}
    	}
    }

    /**
     * A non-empty name is written into the first entry of the shared group list whose id matches;
     * an empty name skips the list. loadGroupAvatar runs in both cases, and with an empty name it
     * clears the stored name and falls back to the cached or generated avatar.
     */
    public void updateCachedAvatar(String newAvatarFileName)
    {
    	String avatarFileName = newAvatarFileName;
    	if(!TextUtils.isEmpty(newAvatarFileName))
    	{
    		List<GroupEntity2> ges = AppContext.getChatAppManager().getGroupsProvider().getGroupList(null, false).getDataList();
    		if(ges != null && ges.size() > 0)
    		{
    			for(GroupEntity2 ge : ges)
    			{
    				// group must be non-null here. Only the first match is changed because of the
    				// break.
    				if(group.getG_id().equals(ge.getG_id()))
    				{
    					ge.setGroup_avatar_file_name(avatarFileName);
    					break;
    				}
    			}
    		}
    	}

    	// Runs even when the list has no match, so the screen still updates.
    	loadGroupAvatar(avatarFileName);
    }
	
//	 ---------------->>常规方法-开始----------------------------------------------
	@Override
    protected void initDataFromIntent() 
    {
    	// Only element 0 of the group extras is used, cast to GroupEntity2.
    	this.group = (GroupEntity2) IntentFactory.getGroupInfoExtras(getIntent()).get(0);
    }
    
    @Override
    protected void initListeners()
    {
    	// Every widget field is used here, so initViews must have bound them first.
    	ownerBtn.setOnClickListener(new OwnerClickListener(this));
    	qrcodeBtn.setOnClickListener(new QrCodeClickListener(this));
    	msgNoPromptBtn.setOnClickListener(new MsgNoPromptToggleClickListener(this));
    	msgForbidBtn.setOnClickListener(new MsgForbidClickListener(this));
    	// The switch shows "no prompt", so the stored message-tip setting is its inverse: checked
    	// stores false.
    	msgNoPromptSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// 开关状态与消息提醒设置相反
				PreferenceStore.setGroupMessageTip(GroupInfoActivity.this, !isChecked, GroupInfoActivity.this.group.getG_id());
			}
		});
    	msgForbidSwitch.setClickable(false);// 让开关不响应点击事件，该开关由 {@link MsgForbidClickListener} 来控制
    	topBtn.setOnClickListener(new TopToggleClickListener(this));
    	// refreshToView sets this switch in code, so any later refresh that changes its state also
    	// calls setAlwaysTop.
    	topSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked)
			{
				AlarmManager.setAlwaysTop(GroupInfoActivity.this.self(), isChecked, 9, GroupInfoActivity.this.group.getG_id(), GroupInfoActivity.this.group.getG_name());
			}
		});
    	showNickBtn.setOnClickListener(new ShowNickToggleClickListener(this));
    	// Like the other switches, a programmatic setChecked in a later refreshToView that changes
    	// the state also reaches this listener and saves the setting again.
    	showNickSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> GroupInfoActivity.this.setShowNickInGroup(buttonView, isChecked));
    	groupNameBtn.setOnClickListener(new GroupNameClickListener(this));
    	nickNameBtn.setOnClickListener(new NicknameClickListener(this));
    	noticeLayout.setOnClickListener(new NoticeClickListener(this));
    	membersBtn.setOnClickListener(new MembersClickListener(this));
    	inviteBtn.setOnClickListener(new InviteClickListener(this));
    	exitGroupBtn.setOnClickListener(new ExitGroupClickListener(this));
    	dismissBtn.setOnClickListener(new DismissGroupClickListener(this));// 解散群按钮功能.
    	transferBtn.setOnClickListener(new TransferClickListener(this));
    	clearHistoryBtn.setOnClickListener(new ClearHistoryClickListener(this));
    	searchHistoryBtn.setOnClickListener(new SearchHistoryClickListener(this));
    }
    
    @Override
    protected void initViews(Bundle savedInstanceState)
    {
		this.customeTitleBarResId = R.id.groupchat_groupinfo_title_bar;
		setContentView(R.layout.groupchat_groupinfo);

        groupNameBtn = (Button)findViewById(R.id.groupchat_groupinfo_groupNameBtn);
        groupNameText = (TextView)findViewById(R.id.groupchat_groupinfo_groupName_text);
        groupArrow = (ImageView)findViewById(R.id.iv_group_main_arrow);
        qrcodeBtn = (Button)findViewById(R.id.groupchat_groupinfo_qrcodeBtn);
        ownerBtn = (Button)findViewById(R.id.groupchat_groupinfo_ownerBtn);
        ownerNameText = (TextView)findViewById(R.id.groupchat_groupinfo_ownerName_text);
        nickNameBtn = (Button)findViewById(R.id.groupchat_groupinfo_nickNameInGroupBtn);
        nickNameText = (TextView)findViewById(R.id.groupchat_groupinfo_nickNameInGroup_text);
        msgNoPromptBtn = (Button)findViewById(R.id.groupchat_groupinfo_msgNoPromtBtn);
        msgNoPromptSwitch = (CheckBox)findViewById(R.id.groupchat_groupinfo_msgNoPromt_switch);
        msgForbidBtn = (Button)findViewById(R.id.groupchat_groupinfo_msgforbid);
        msgForbidSwitch = (CheckBox)findViewById(R.id.groupchat_groupinfo_msgforbid_switch);
        topBtn = (Button)findViewById(R.id.groupchat_groupinfo_topBtn);
        topSwitch = (CheckBox)findViewById(R.id.groupchat_groupinfo_top_switch);
        showNickBtn = (Button)findViewById(R.id.groupchat_groupinfo_showNickBtn);
        showNickSwitch = (CheckBox)findViewById(R.id.groupchat_groupinfo_showNick_switch);
        noticeLayout = (ViewGroup)findViewById(R.id.groupchat_groupinfo_notice_LL);
        noticeView = (TextView)findViewById(R.id.groupchat_groupinfo_noticeView);
        membersBtn = (Button)findViewById(R.id.groupchat_groupinfo_membersBtn);
        membersCountText = (TextView)findViewById(R.id.groupchat_groupinfo_members_count);
        inviteBtn = (Button)findViewById(R.id.groupchat_groupinfo_inviteBtn);
        ownerBtnsLayout = (ViewGroup)findViewById(R.id.groupchat_groupinfo_ownerBtns_ll);
        memberBtnsLayout = (ViewGroup)findViewById(R.id.groupchat_groupinfo_memberBtns_ll);
        transferBtn = (Button)findViewById(R.id.groupchat_groupinfo_invite_transferBtn);
        dismissBtn = (Button)findViewById(R.id.groupchat_groupinfo_invite_dismissBtn);
        exitGroupBtn = (Button)findViewById(R.id.groupchat_groupinfo_invite_exitGroupBtn);
        searchHistoryBtn = (Button)findViewById(R.id.groupchat_groupinfo_searhHistoryBtn);
        clearHistoryBtn = (Button)findViewById(R.id.groupchat_groupinfo_clearhHistoryBtn);

        // Runs before any LoadGroupTask result, so at first only the owner sees the owner block.
        this.updateManageVisibility();
        setTitle(AppContext.getContext().getString(R.string.text_group_chat_info));
        setLoadDataOnCreate(false);
        // refreshToView shows an error and finishes the activity when group is not a GroupEntity,
        // which includes null.
        refreshToView(group);
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// 1008 and 1009 are the request codes used by MembersClickListener and
		// InviteClickListener, and 1010 is used by TransferClickListener.
		switch (requestCode) {
			// 群成员数量可能已改变
			case 1008: 
			case 1009: 
				if(resultCode == RESULT_OK)
				{
					// Both member screens return the new count as a string extra, and only the
					// count is changed before the redraw.
					String newCount = data.getStringExtra("__currentGroupMemberCount__");
					// 仅更新人数
					this.group.setG_member_count(newCount);
					this.refreshAfterChange();
				}
				break;
			case 1010: 
				if(resultCode == RESULT_OK)
				{
					// A null extra leaves the current group and screen untouched.
					GroupEntity2 updatedGroup = (GroupEntity2) data.getSerializableExtra("__updatedGroupInfo__");
					if(updatedGroup != null)
					{
						// The returned entity replaces group as a whole rather than being merged
						// field by field.
						this.group = updatedGroup;
						this.refreshAfterChange();
					}
				}
				break;
			default: 
			{
				// Any other code goes to infoPanel, which only exists after refreshToView has run.
				this.infoPanel.handleActivityResult(requestCode, resultCode, data);
				AppLog.logVerbose(TAG, "!!! onActivityResult-> requestCode="+requestCode);
			}
		}
	}

	@Override
	protected void refreshToView(Object newValue) 
	{
		// Fills the widgets from newValue, but loadGroupAvatar and isManager use the field group.
		// Every call here passes this.group, so the two are the same object.
		if(newValue != null && newValue instanceof GroupEntity) 
		{
			GroupEntity2 group = (GroupEntity2)newValue;
			this.groupNameText.setText(group.getG_name());
			this.ownerNameText.setText(group.getG_owner_name());
			this.nickNameText.setText(GroupListManager.getDisplayNickname(this, group.getNickname_ingroup()));
			// Shows the inverse of the message-tip setting, matching the listener that stores the
			// inverse of the checked state.
			this.msgNoPromptSwitch.setChecked(!PreferenceStore.isGroupMessageTipEnabled(this, group.getG_id()));
			this.topSwitch.setChecked(getChatAppManager().getDataStore().isAlwaysTop(AlarmManager.ALARM_TYPE_GROUP_CHAT, group.getG_id()));
			this.showNickSwitch.setChecked(PreferenceStore.isGroupInfoSoundNotify(this, group.getG_id()));
			
			boolean empty = StringUtils.isEmpty(group.getG_notice(), true);
			this.noticeView.setText(empty?AppContext.getContext().getString(R.string.text_no_notice_tip1):group.getG_notice());
			// Joins resource strings around the member count and the online count, with a
			// full-width comma between the two parts.
			this.membersCountText.setText(AppContext.getContext().getString(R.string.text_gong)+group.getG_member_count()+AppContext.getContext().getString(R.string.text_ren)+"，"+group.getOnline()+AppContext.getContext().getString(R.string.text_ren_online));
			
			// Uses the intent copy's manage mark. LoadGroupTask later repeats the same enable and
			// arrow toggle using isManager and the server copy.
			if ("1".equals(group.getManage_mark())|| GroupListManager.isCurrentUser(group.getG_owner_user_uid()))
			{
				ownerBtn.setEnabled(true);
				groupArrow.setVisibility(View.VISIBLE);
			}
			else
			{
				ownerBtn.setEnabled(false);
				groupArrow.setVisibility(View.GONE);
			}
			// loadGroupAvatar, called next, starts LoadGroupTask, so each refresh ends with a new
			// server fetch.
			this.updateMemberVisibility();
			this.loadGroupAvatar(this.group.getGroup_avatar_file_name());
			this.membersBtn.setText(this.getResources().getString(R.string.text_manager_group_person));
			// These are static fields on UserInfoPanel and are set before the panel is built.
			// Being static, they keep the values from the most recent refresh for every instance.
			UserInfoPanel.groupId = group.getG_id();
			UserInfoPanel.showAdminTools = true;
			UserInfoPanel.isAdmin = this.isManager();
			this.infoPanel = new UserInfoPanel(this, this.findViewById(R.id.user_info_MainLL));
			
		}
		else
		{
			// Invalid data gets an error dialog, and the activity then finishes straight away.
			new AlertDialogBuilder(this)
				.setTitle($$(R.string.general_error))
				.setMessage($$(R.string.general_invalid_data))
				.setPositiveButton($$(R.string.general_ok), null)
				.show();

			this.finish();
		}
	}

	@Override
	protected DataFromServer queryData(String... params) 
	{
		// Returns null; this page gets its data from the intent and from LoadGroupTask instead.
		return null;
	}
	
	
	
	/**
	 * 从服务端加载群信息的异步任务.
	 */
	protected class LoadGroupTask extends ProgressAsyncTask<Object, Integer, DataFromServer>
	{	
		public LoadGroupTask()
		{
			// The progress text shown while the fetch runs is general_submitting.
			super(GroupInfoActivity.this, GroupInfoActivity.this.$$(R.string.general_submitting));
		}
		
		@Override
		protected void onPostExecuteImpl(Object resultO)
		{
			// With a null result, or a reply that parseGroupInfo cannot turn into a group,
			// loadedGroup and the screen stay as they were.
			if(resultO != null)
			{	
				String result = (String) resultO;
				GroupEntity2 ge = RainbowHttpApi.parseGroupInfo(result);
				if(ge != null)
				{
					// loadedGroup is set first because the isManager calls below read it to
					// recognise managers.
					loadedGroup = ge;
					
					
					String fileName = ge.getGroup_avatar_file_name();
					if(!TextUtils.isEmpty(fileName))
					{
						String avatarUrl = AvatarCache.getGroupAvatarUrl(fileName);
						
						AvatarLoader.loadAvatarWithoutName(Glide.with(GroupInfoActivity.this), ge.getG_id(), avatarUrl, ((ImageView)findViewById(R.id.main_more_settings_avatarView)), 30, R.drawable.default_avatar_yuan, true, false, ge.getG_name());
					} 
					else
						AppHelper.loadAvatarCached(ge.getG_id(), ge.getG_name(), ((ImageView)findViewById(R.id.main_more_settings_avatarView)), 30, R.drawable.default_avatar_yuan);
					
					// 仅群主和管理员显示该区域
					if (GroupListManager.isGroupOwner(ge.getG_id()) || "1".equals(ge.getManage_mark()))
						findViewById(R.id.rl_all_no_say).setVisibility(View.VISIBLE);
					else
						findViewById(R.id.rl_all_no_say).setVisibility(View.GONE);
					// 群主或管理员
					if (isManager())
					{
						ownerBtn.setEnabled(true);
						groupArrow.setVisibility(View.VISIBLE);
					}
					else
					{
						ownerBtn.setEnabled(false);
						groupArrow.setVisibility(View.GONE);
					}
					
					// Only showAdminTools is refreshed here. isAdmin keeps the value set in
					// refreshToView until the next refresh.
					UserInfoPanel.showAdminTools = GroupInfoActivity.this
							.isManager();// 是否显示管理工具
					// The server's mute-all state overrides the intent value set in
					// loadGroupAvatar.
					msgForbidSwitch.setChecked(ge.getForbid_status().equals("1"));
					updateMemberVisibility();
				}
			}
		}

		@Override
		protected DataFromServer doInBackground(Object... p)
		{
			// Returns null when there is no chat manager or no current user, so no query is made.
			com.renvovan.rainbowchat.ChatAppManager imC = AppContext.getChatAppManager();
			if(imC != null)
			{
				RosterElementEntity currentUser = imC.getCurrentRosterElement();
            	if(currentUser != null)
            	{
            		return RainbowHttpApi.queryGroupInfo(group.getG_id(), currentUser.getUser_uid());
            	}
            }
			
			return null;
		}
	}
	
	/**
	 * 更新群组信息的异步任务.
	 */
	protected class UpdateGroupTask extends ProgressAsyncTask<Object, Integer, DataFromServer>
	{
		
		/**
		 * 群组信息更新的动作标识：0-修改群名称，1-修改群昵称，2-修改群公告，3-用户自己退群，4-解散群.
		 */
		private int action = 0;
		/**
		 * Kept from doInBackground so that onPostExecuteImpl can read the submitted value at index
		 * 1 after the request.
		 */
		private Object[] params = null;
		/**
		 * Read on the main thread at construction; it may be null. The exit branch checks it for
		 * null, and the notice success branch reads its uid.
		 */
		private RosterElementEntity2 currentUser = null;

		public UpdateGroupTask()
		{
			super(GroupInfoActivity.this, GroupInfoActivity.this.$$(R.string.general_submitting));
			currentUser = GroupInfoActivity.this.getChatAppManager().getCurrentRosterElement();
		}
		
		private void finishActivity()
		{
			GroupInfoActivity.this.finish();
		}

		/**
		 * Passed to sendAtMessage as the callback; when it is called, the page closes.
		 */
		private void onNoticeSent(Observable oo, Object ta)
		{
			finishActivity();
		}
		
		/**
		 * The message is "@", the all-person label, the notice title between 【 and 】, and then the
		 * notice run through StringUtils.truncate with 450. A single member entry with the fixed
		 * uid "333333" and the all-person label is attached as the @ target.
		 */
		private void sendNoticeToAll(String newNotice, DialogInterface dialog, int which)
		{
			String message = "@" + AppContext.getContext()
					.getString(R.string.text_all_person)
					+ "【"
					+ AppContext.getContext().getString(R.string.text_group_notice)
					+ "】"
					+ StringUtils.truncate(newNotice, 450);
			List<GroupMemberEntity2> atAll = new ArrayList<GroupMemberEntity2>();

			GroupMemberEntity2 me = new GroupMemberEntity2();
			me.setG_id(group.getG_id());
			me.setUser_uid("333333");
			me.setNickname(AppContext.getContext().getString(R.string.text_all_person));
			atAll.add(me);
			
			PreferenceStore.putStringPref(GroupInfoActivity.this, group.getG_id(), group.getG_id());
			
			ATMeta ata = new ATMeta(message, group.getG_id(), atAll);
			ChatMessageSender.sendAtMessage(GroupInfoActivity.this, group.getG_id(), ata, (observable, data) -> onNoticeSent(observable, data));
		}
		
		@Override
		protected void onPostExecuteImpl(Object resultO)
		{
			// Only the exact string "1" counts as success. A failure with "2" picks a specific
			// message for notice and dismiss, and any other result, including null, keeps
			// general_faild.
			String result = (String) resultO;
			boolean success = "1".equals(result);
			String msg = success ? $$(R.string.user_info_update_success) : $$(R.string.general_faild);

			if(success)
			{
				// （修改群名称时）操作结果：设置群名称
				if(this.action == UpdateGroupTask.GROUP_ACTION_UPDATE_GNAME)
				{
					// params[1] is the untrimmed text that was submitted. It goes into group and
					// into stored chat messages.
					group.setG_name((String) params[1]);
					ChatMessageStore.updateGroupName(GroupInfoActivity.this, group.getG_id(), group.getG_name());
				}
				// （修改群昵称时）操作结果：设置群昵称
				else if(this.action == UpdateGroupTask.GROUP_ACTION_UPDATE_NICKNAME)
				{
					group.setNickname_ingroup((String) params[1]);
				}
				// （修改群公告时）操作结果：设置群公告
				else if(this.action == UpdateGroupTask.GROUP_ACTION_UPDATE_NOTICE)
				{
					group.setG_notice((String) params[1]);
					// The editor is recorded locally, with the time formatted as yyyy-MM-dd HH:mm,
					// so the notice dialog can show it without another fetch.
					group.setG_notice_updateuid(this.currentUser.getUser_uid());
					group.setG_notice_updatenick(GroupListManager.getGroupMemberNickname(this.context, group.getG_id()));
					group.setG_notice_updatetime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				}
				// （退群或解散群时）删除会话记录
				else if(this.action == UpdateGroupTask.GROUP_ACTION_EXIT || this.action == UpdateGroupTask.GROUP_ACTION_DISMISS)
				{
					// Removes the group's item from the data store and the group from the groups
					// provider.
					com.renvovan.rainbowchat.ChatAppManager imC = GroupInfoActivity.this.getChatAppManager();
					imC.getDataStore().removeItem(group.getG_id());
					imC.getGroupsProvider().removeGroupAt(imC.getGroupsProvider().indexOfGroup(group.getG_id()), true);
				}
				
				// Runs for every successful action, pushing the changed group into the shared
				// provider.
				GroupInfoActivity.this.getChatAppManager().getGroupsProvider().updateGroup(group);
				
				// 刷新界面
				refreshAfterChange();
				
				// （解散群时）操作结果：直接关闭群聊界面
				if(this.action == UpdateGroupTask.GROUP_ACTION_DISMISS)
				{
					// The result code (2001 for dismiss, 2002 for exit) is set before finish so
					// that it reaches the caller.
					GroupInfoActivity.this.setResult(2001);
					finishActivity();
					msg = "此群已被您成功解散！";
				}
				// （自己主动退群时）操作结果：直接关闭群聊界面
				else if(this.action == UpdateGroupTask.GROUP_ACTION_EXIT)
				{
					GroupInfoActivity.this.setResult(2002);
					finishActivity();
					msg = "您已退出此群！";
				}
				// （修改群公告时）询问是否@所有群成员发布公告
				else if(this.action == UpdateGroupTask.GROUP_ACTION_UPDATE_NOTICE)
				{
					// 本参数用于下面的Listener回调中需要
					final String newNotice = (String)params[1];
					// When StringUtils.isEmpty reports the notice empty, no prompt appears and the
					// success toast is shown instead.
					if(!StringUtils.isEmpty(newNotice, true))
					{
						new AlertDialogBuilder(GroupInfoActivity.this)
							.setTitle(AppContext.getContext().getString(R.string.text_notice_confirm))
							.setMessage(AppContext.getContext().getString(R.string.text_notice_notify_all))
							.setPositiveButton(AppContext.getContext().getString(R.string.text_notice), (dialog, which) -> this.sendNoticeToAll(newNotice, dialog, which))
							.setNegativeButton($$(R.string.general_no), null)
							.show();

						// 已弹出确认框，不再显示提示
						msg = null;
					}
				}
			}
			// 失败情况下的信息提示
			else
			{
				// Failure text is specialised only for notice and dismiss; name, nickname and exit
				// failures show the generic message.
				if(this.action == UpdateGroupTask.GROUP_ACTION_UPDATE_NOTICE)
				{
					if("2".equals(result)) msg = AppContext.getContext().getString(R.string.text_group_tip);
				}
				// 解散群时
				else if(this.action == UpdateGroupTask.GROUP_ACTION_DISMISS)
				{
					if("2".equals(result)) msg = AppContext.getContext().getString(R.string.text_group_tip1);
				}
			}
			
			// msg is null only after the @-everyone prompt has been shown, so the prompt and a
			// toast never appear together.
			if(msg != null) WidgetUtils.showToast(GroupInfoActivity.this, msg, success? WidgetUtils.ToastType.OK: WidgetUtils.ToastType.WARN);
		}

		
		/**
		 * Callers pass one of these as element 0, and doInBackground unboxes it as an Integer;
		 * their values must match the codes in the comment on action.
		 */
		static final int GROUP_ACTION_UPDATE_GNAME = 0;
		static final int GROUP_ACTION_UPDATE_NOTICE = 2;
		static final int GROUP_ACTION_EXIT = 3;
		static final int GROUP_ACTION_DISMISS = 4;
		static final int GROUP_ACTION_UPDATE_NICKNAME = 1;

		@Override
		protected DataFromServer doInBackground(Object... p)
		{
			// Stored for onPostExecuteImpl, which runs later on the main thread and reads these
			// values back.
			this.params = p;
			// p[0] must be an Integer action code, or the cast fails here.
			this.action = (Integer)p[0];
			
			// 修改群名称时
			if(this.action == GROUP_ACTION_UPDATE_GNAME)
			{
				// Name action: p[1] is the new name, p[2] the group id, p[3] the user uid and p[4]
				// the member nickname.
				return RainbowHttpApi.updateGroupName((String) p[1], (String) p[2], (String) p[3], (String) p[4]);
			}
			// 修改群昵称时
			else if(this.action == GROUP_ACTION_UPDATE_NICKNAME)
			{
				// Nickname action: p[1] is the new nickname, p[2] the group id and p[3] the user
				// uid.
				return RainbowHttpApi.updateGroupNickname((String) p[1], (String) p[2], (String) p[3]);
			}
			// 修改群公告时
			else if(this.action == GROUP_ACTION_UPDATE_NOTICE)
			{
				// Notice action: p[1] is the notice, p[2] the user uid and p[3] the group id.
				return RainbowHttpApi.updateGroupNotice((String) p[1], (String) p[2], (String) p[3]);
			}
			// 自己主动退群时
			else if(this.action == GROUP_ACTION_EXIT)
			{
				// Checks again here: a manager, or a missing current user, falls through to the
				// failure result at the end.
				if(!isManager() && currentUser != null)
				{
					// A one-row list holding the group id, the user uid and the nickname in the
					// group, built for deleteGroupMembers.
					ArrayList<ArrayList> members = new ArrayList<ArrayList>();
					
					ArrayList m1 = new ArrayList();
					m1.add(group.getG_id());
					m1.add(currentUser.getUser_uid());
					m1.add(GroupListManager.getGroupMemberNickname(this.context, group.getG_id()));
					members.add(m1);
					
					String user_uid = currentUser.getUser_uid();
					String userName = GroupListManager.getGroupMemberNickname(this.context, group.getG_id());
					String gid = group.getG_id();
					return RainbowHttpApi.deleteGroupMembers(user_uid, userName, gid, members);
				}
			}
			// 主动解散群时
			else if(this.action == GROUP_ACTION_DISMISS)
			{
				// A member isManager rejects gets the failure result below instead of a dissolve
				// request.
				if(isManager())
				{
					String user_uid = (String) p[1];
					String userName = (String) p[2];
					String gid = (String) p[3];
					return RainbowHttpApi.dissolveGroup(user_uid, userName, gid);
				}
			}
			
			// A result marked unsuccessful, for an unknown action or for an exit or dismiss that
			// was refused above.
			DataFromServer data = new DataFromServer();
			data.setSuccess(false);
			return data;
		}
	}
    
//	<<----------------常规方法-结束----------------------------------------------
}
