/*
 * Lists group members or friends for one of four purposes chosen by an Intent flag: picking
 * friends to create a group, viewing or managing an existing group's members, inviting friends who
 * are not yet in the group, and picking a new group owner. initDataFromIntent reads the purpose,
 * group id, owner flag and a preselected uid, and initViews then sets the title, button visibility
 * and click mode for that purpose. queryData fetches a list, either locally or over HTTP, and
 * refreshToView turns it into GroupMemberEntity2 rows held in the shared members list. Each row
 * carries its own selected flag: the adapter toggles it on click, and every submit path reads it
 * back. Background tasks then call RainbowHttpApi, update the cached group, insert a system chat
 * message and close the screen.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.widget.ArrayListAdapter;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.android.widget.LoadingTask;
import android.app.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.GroupEntity2;
import com.renvovan.rainbowchat.bean.GroupMemberEntity2;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import app.alarm.AvatarLoader;
import app.alarm.GroupListManager;
import app.avatar.AvatarCache;
import app.chat.send.ChatMessageStore;
import app.AppContext;
import app.remote.FriendInfoTask;
import text.StringUtils;
import app.util.AppHelper;
import app.util.AppLog;
import app.util.IntentFactory;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.MultiTransformation;

/**
 * A single screen serves all four purposes, so most methods branch on usedFor (0 create, 1 manage
 * or view, 2 invite, 3 transfer) together with isGroupOwner.
 */
public class GroupMemberActivity extends DataLoadableActivity {
	private static final String LOG_TAG = "GroupMemberActivity";

	// 此View相当于空提示，一般仅在数据列表为空时可见
	private ViewGroup emptyView = null;
	/**
	 * Title-bar right button. Its label and enabled state follow the number of ticked rows through
	 * setOkButtonForSelected, and its click runs SubmitClickListener.
	 */
	private Button okButton = null;
	private ListView listView = null;
	private Button submitButton = null;
	// 设为群管理员
	private Button deleteButton = null;
	// 取消群管理员
	private Button removeButton = null;
	private Handler handler = new Handler();
	/**
	 * Backing list shared with the adapter through createListData. refreshToView replaces it
	 * wholesale before calling setListData.
	 */
	private ArrayList<GroupMemberEntity2> members = null;
	private GroupMemberListAdapter adapter = null;
	private EditText searchEdit = null;

	// 表示用于什么目的，值 ：0=可创建群聊、1=群主管理、2=群成员邀请列表 ,3=群转让
	int usedFor = -1;
	// 用于群主管理或群成员查看时
	private String groupId = null;
	boolean isGroupOwner = false;

	// 用于创建群聊时会自动标记为"已选中"并且是"不可编辑的"的是-当前单聊好友uid
	private String preselectedUid = null;

	// true表示Item默认是复选框方式，有交互行为，否则是不可选文本方式
	private boolean selectMode = true;

	// true表示单选模式（radio），否则为复选（checkbox）模式
	private boolean singleSelect = false;
	
	/**
	 * Adds changeCount to the cached member count of group gid and sends the new value back
	 * through setResult under "__currentGroupMemberCount__". The count is parsed with
	 * StringUtils.getIntValue, with 1 as the second argument, and clamped so it never goes below
	 * 1. A stored "5" with -2 gives "3", while "2" with -3 gives -1, which is replaced by "1".
	 * Nothing happens when the local provider does not know the group.
	 */
	public static void updateGroupMemberCount(Activity fromActivity, String gid, int changeCount) {
		GroupEntity2 ge = AppContext.getChatAppManager().getGroupsProvider().findGroupById(gid);

		if (ge != null) {
			// 新的群成员人数暂存于此（此值可能不是服务器上的真实最新值，不要做它用）
			String newGroupMemberCount = StringUtils.getIntValue(ge.getG_member_count(), 1)+changeCount+"";
			if(StringUtils.getIntValue(ge.getG_member_count(), 1)+changeCount< 1) {
				newGroupMemberCount = "1";
			}

			ge.setG_member_count(newGroupMemberCount);

			Intent intent = new Intent();
			intent.putExtra("__currentGroupMemberCount__", newGroupMemberCount);
			fromActivity.setResult(Activity.RESULT_OK, intent);
		}
	}
	
	/** 重新设置"确定"按钮可用状态为“不可用” */
	private void _resetOkButton() {
		// The label depends on the purpose: the delete text for an owner managing members,
		// otherwise the "next step" text. No count is appended here.
		this.setButtonEnabled(this, okButton, false);

		if (usedFor == 1 && isGroupOwner)
			okButton.setText(getResources().getString(R.string.text_del));
		else if (usedFor == 3)// 群转让
			okButton.setText(getResources().getString(R.string.forget_password_next_step));
		else
			okButton.setText(getResources().getString(R.string.forget_password_next_step));
	}

	/** 设置"确定"按钮可用状态 */
	final void _setOkButtonEnable(boolean enable) {
		// Only the disable path resets the label. When enabling, setOkButtonForSelected writes the
		// counted label right after this call.
		if(enable) {
			setButtonEnabled(this, okButton, true);
		} else {
			_resetOkButton();
		}
	}
	
	/** 获取数据源中已被勾选的数据项列表 */
	final ArrayList<GroupMemberEntity> getSelectedItems() {
		// Returns a new list that callers may extend, as CreateGroupTask does when it appends the
		// creator. Its elements are the adapter's own row objects.
		ArrayList<GroupMemberEntity> ret = new ArrayList<GroupMemberEntity>();
		List<GroupMemberEntity2> items = this.adapter.getListData();
		for(GroupMemberEntity gme : items) {
			if (gme.isSelected()) {
				ret.add(gme);
			}
		}
		return ret;
	}
	
	/**
	 * A positive count enables the button and appends the count. For example, three ticked rows in
	 * owner management show the delete text followed by "(3)". Transfer shows no count because
	 * single selection caps it at one. A count of zero disables the button and restores the plain
	 * label.
	 */
	private void setOkButtonForSelected(int selectedCount) {
		if (selectedCount > 0) {
			_setOkButtonEnable(true);

			if (usedFor == 1 && isGroupOwner)
				okButton.setText(getResources().getString(R.string.text_del) + "(" + selectedCount + ")");
			else if (usedFor == 3)// 群转让
				okButton.setText(getResources().getString(R.string.forget_password_next_step));
			else
				okButton.setText(getResources().getString(R.string.forget_password_next_step) + "(" + selectedCount + ")");

		} else {
			_setOkButtonEnable(false);
		}
	}

	/**
	 * 将一个RosterElementEntity对象封装成一个GroupMemberEntity对象。
	 */
	private GroupMemberEntity2 buildGroupMemberEntity(RosterElementEntity2 re) {
		// Copies uid, nickname, lastBit and avatar file name from a roster entry and stamps the
		// row with the current groupId. The row starts unselected. A null entry yields null, and
		// callers skip it.
		if(re != null) {
			GroupMemberEntity2 gme = new GroupMemberEntity2();
			gme.setG_id(this.groupId);
			gme.setUser_uid(re.getUser_uid());
			gme.setNickname(re.getNickname());
			gme.setLastBit(re.getLastBit());
			gme.setSelected(false);
			gme.setUserAvatarFileName(re.getUserAvatarFileName());
			return gme;
		}
		return null;
	}
	
	/**
	 * 获取当前的已勾选的数据行。
	 */
	final ArrayList<ArrayList> getSelectedMemberRows() {
		// Each row is a raw list of group id, user uid and nickname, in that order. This is the
		// shape MemberOperationTask receives as args[1] for deletion and invitation.
		ArrayList<ArrayList> ret = new ArrayList<ArrayList>();
		List<GroupMemberEntity2> items = this.adapter.getListData();
		for(GroupMemberEntity gme : items) {
			if (gme.isSelected()) {
				ArrayList row = new ArrayList();
				row.add(gme.getG_id());
				row.add(gme.getUser_uid());
				row.add(gme.getNickname());
				ret.add(row);
			}
		}
		return ret;
	}

	/**
	 * 获取第一个已勾选的item数据。
	 */
	private GroupMemberEntity getFirstSelectedItem() {
		// Used for ownership transfer, where single-select mode leaves at most one ticked row.
		// Returns null when nothing is ticked.
		List<GroupMemberEntity2> items = this.adapter.getListData();
		for(GroupMemberEntity gme : items) {
			if (gme.isSelected()) {
				return gme;
			}
		}
		return null;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		this.customeTitleBarResId =  R.id.groupchat_groupmember_list_view_titleBar;
		this.setContentView(R.layout.groupchat_groupmember_list);

		this.emptyView = (ViewGroup)this.findViewById(R.id.groupchat_groupmember_list_view_addGroupLL);

		// 标题栏上右侧的按钮 ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ start
		this.okButton = this.getCustomeTitleBar().getRightGeneralButton();
		okButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);

		setButtonStyle(this, okButton);
		// The button starts disabled because no row is ticked yet. It becomes usable only after a
		// selection change triggers a refresh.
		this._setOkButtonEnable(false);
		// 标题栏上右侧的按钮 vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv end

		this.listView = (ListView)this.findViewById(R.id.groupchat_groupmember_list_listView);

		this.submitButton = (Button)this.findViewById(R.id.register_form_submitBtn);
		this.deleteButton = (Button)this.findViewById(R.id.register_form_set1);
		this.removeButton = (Button)this.findViewById(R.id.register_form_set2);
		this.searchEdit = (EditText)this.findViewById(R.id.resigter_form_nicknameEdit);

		// Guarantees a non-null list before the adapter is built, since the adapter's
		// createListData hands back members.
		if (this.members == null)
			this.members = new ArrayList<GroupMemberEntity2>();
		this.adapter = new GroupMemberListAdapter(this);
		listView.setAdapter(adapter);

		// selectMode defaults to true and singleSelect to false. The invite purpose (2) therefore
		// keeps multi-select checkboxes without setting either flag.
		if(this.usedFor == 0) {
			this.setTitle(this.getResources().getString(R.string.main_alarms_more_menuitem_create_group));

			this.okButton.setVisibility(View.VISIBLE);

			this.selectMode = true;
		}
		else if(this.usedFor == 1) {
			// Non-owners get a read-only view: the ok button is hidden, and tapping a row opens
			// that member's profile instead of toggling selection.
			if (!isGroupOwner) {
				this.setTitle(this.getResources().getString(R.string.text_look_group_person));

				this.okButton.setVisibility(View.GONE);

				this.selectMode = false;
			} else {
				this.setTitle(this.getResources().getString(R.string.text_manager_group_person));

				((ViewGroup)findViewById(R.id.resigter_form_nicknameEdit).getParent() ).setVisibility(View.VISIBLE);
				((ViewGroup)findViewById(R.id.register_form_set1).getParent() ).setVisibility(View.VISIBLE);
				this.okButton.setVisibility(View.VISIBLE);

				this.selectMode = true;
			}
		}
		else if(this.usedFor == 2) {
			this.setTitle(this.getResources().getString(R.string.text_invite_in_group));
		}
		else if(this.usedFor == 3) {
			this.setTitle(this.getResources().getString(R.string.text_select_new_group_main));

			// A transfer needs exactly one target, so each click replaces the previous selection
			// instead of adding to it.
			this.singleSelect = true;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// 每次回到本界面都刷新一次列表显示
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void initListeners() {
		// deleteButton and removeButton both run SelectedMembersTask, with manager signs "1" and
		// "0" respectively. submitButton reloads the list, and okButton dispatches on usedFor.
		deleteButton.setOnClickListener(new DeleteClickListener(this));

		removeButton.setOnClickListener(new RemoveClickListener(this));

		submitButton.setOnClickListener(new ReloadClickListener(this));
		okButton.setOnClickListener(new SubmitClickListener(this));
	}

	/**
	 * Matches the row's uid against the logged-in user. Returns false when either the user or the
	 * row is null.
	 */
	private static boolean isSelfEntity(GroupMemberEntity gme) {
		RosterElementEntity myInfo = AppContext.getChatAppManager().getCurrentRosterElement();
		return myInfo != null && gme != null && gme.getUser_uid().equals(myInfo.getUser_uid());
	}

	/**
	 * Only clears the flags; the caller sets the new selection and triggers the refresh.
	 */
	private void clearSelection() {
		List<GroupMemberEntity2> items = adapter.getListData();
		for (GroupMemberEntity gme : items) {
			gme.setSelected(false);
		}
	}

	/**
	 * Adapter over members. Each row view keeps its click listeners in view tags, and getView
	 * rebinds them to the current entity and position, so recycled rows never act on a stale
	 * member.
	 */
	private class GroupMemberListAdapter extends ArrayListAdapter<GroupMemberEntity2> {

		/**
		 * 点击列表项时切换该群员的选中状态。
		 */
		private class ContentOnClickListener implements View.OnClickListener
		{
			/**
			 * member and position are rebound on every getView because the same listener instance
			 * stays attached to a recycled row.
			 */
			private GroupMemberEntity member = null;
			private int position = -1;

			public ContentOnClickListener()
			{
			}

			@Override
			public void onClick(View v)
			{
				// Clicks arriving before any bind do nothing.
				if (this.member != null)
				{
					// Locked rows, such as the preselected chat friend during group creation,
					// ignore clicks entirely.
					if (!member.isEditable()) {
						return;
					}

					// The owner's own row in management mode cannot be ticked, so the click is
					// swallowed by the empty branch.
					if (getAdapter().shouldHideCheckbox(this.member)) {
					} else {
						// 多选模式
						if (!getAdapter().getActivity().singleSelect)
							this.member.setSelected(!this.member.isSelected());
						else {
							// 单选模式：取消其他选中的项目
							getAdapter().getActivity().clearSelection();
							this.member.setSelected(true);
						}

						// 如果参数“position”有效，只刷新这一行
						if (this.position != -1) {
							// The single-row refresh override also updates the empty view and the
							// ok-button count, so the label stays in step with the click.
							getAdapter().notifyDataSetChanged(getAdapter().getActivity().listView, this.position);
						}
						// 否则刷新整个列表
						else {
							getAdapter().notifyDataSetChanged();
						}
					}
				}
			} // end onClick

			public void bind(GroupMemberEntity member, int position) {
				this.member = member;
				this.position = position;
			}

			private GroupMemberListAdapter getAdapter() {
				return GroupMemberListAdapter.this;
			}
		}

		/**
		 * 点击头像会查看ta的资料。
		 */
		private class HeadIconOnClickListener implements View.OnClickListener
		{
			private GroupMemberEntity member = null;

			public HeadIconOnClickListener()
			{
			}

			@Override
			public void onClick(View v) {
				// Also serves as the whole-row listener when selectMode is off. A click with no
				// bound member or no uid does nothing.
				if(member != null && member.getUser_uid() != null) {
					FriendInfoTask.openFriendProfile(getAdapter().getActivity().self(), member.getUser_uid(), null);
				}
			} // end onClick

			public void bind(GroupMemberEntity member) {
				this.member = member;
			}

			private GroupMemberListAdapter getAdapter() {
				return GroupMemberListAdapter.this;
			}
		}

		public GroupMemberListAdapter(Activity context) {
			super(context, R.layout.groupchat_groupmember_list_item);
		}

		/**
		 * True only when an owner manages the group and the row is the owner's own entry. Such a
		 * row shows no checkbox and ignores content clicks.
		 */
		private boolean shouldHideCheckbox(GroupMemberEntity gme) {
			return usedFor == 1 && isGroupOwner && isSelfEntity(gme);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			boolean viewIsEmpty = convertView == null;
			final GroupMemberEntity2 entity = this.listData.get(position);

			// A row is inflated only when no recycled view is supplied. That same flag later
			// decides whether new listeners are created.
			if (viewIsEmpty)
				convertView = layoutInflater.inflate(itemResId, null);

			// 初始化UI.
			ViewGroup contentLL = (ViewGroup)convertView.findViewById(R.id.groupchat_groupmember_list_item_contentLL);
			TextView nameView = (TextView)convertView.findViewById(R.id.groupchat_groupmember_list_item_nameView);
			TextView idView = (TextView)convertView.findViewById(R.id.groupchat_groupmember_list_item_idView);

			CheckBox selectCb = (CheckBox)convertView.findViewById(R.id.groupchat_groupmember_list_item_selectCb);
			ImageView avatarIV = (ImageView)convertView.findViewById(R.id.groupchat_groupmember_list_item_imageView);
			TextView ownerFlagView = (TextView)convertView.findViewById(R.id.groupchat_groupmember_list_item_ownerFlagView);
			TextView myselfFlagView = (TextView)convertView.findViewById(R.id.groupchat_groupmember_list_item_myselfFlagView);
			TextView manageFlagView = (TextView)convertView.findViewById(R.id.groupchat_groupmember_list_item_manageFlagView);
			// manageFlagView is always hidden; both the owner label and the manager label are
			// shown through ownerFlagView.
			manageFlagView.setVisibility(View.GONE);

			if (shouldHideCheckbox(entity)) {
				selectCb.setVisibility(View.GONE);
			} else {
				selectCb.setVisibility(View.VISIBLE);
			}
			// Rows marked non-editable show a disabled checkbox, matching the early return in
			// ContentOnClickListener.
			selectCb.setEnabled(entity.isEditable());

			// The label is hidden first so a recycled row never keeps a stale one. The group
			// owner's uid takes precedence over a manage_mark of "1".
			ownerFlagView.setVisibility(View.GONE);
			GroupEntity2 ge = AppContext.getChatAppManager().getGroupsProvider().findGroupById(groupId);
			if (ge != null && entity.getUser_uid().equals(ge.getG_owner_user_uid())) {
				ownerFlagView.setText(AppContext.getContext().getString(R.string.text_group_main));
				ownerFlagView.setVisibility(View.VISIBLE);
			} else {
				if ("1".equals(entity.getManage_mark())) {
					ownerFlagView.setText(AppContext.getContext().getString(R.string.text_group_manger));
					ownerFlagView.setVisibility(View.VISIBLE);
				}
			}
			myselfFlagView.setVisibility(isSelfEntity(entity) ? View.VISIBLE : View.GONE);

			{
				// Listeners exist only on freshly inflated rows and are stored as tags. selectMode
				// is set only in initViews, so the tag's type always matches the cast made further
				// down.
				if(viewIsEmpty) {

					if (GroupMemberActivity.this.selectMode) {
						ContentOnClickListener passiveClickListener = new ContentOnClickListener();
						contentLL.setOnClickListener(passiveClickListener);
						contentLL.setTag(passiveClickListener);
					} else {
						HeadIconOnClickListener passiveClickListener = new HeadIconOnClickListener();
						contentLL.setOnClickListener(passiveClickListener);
						contentLL.setTag(passiveClickListener);
					}

					HeadIconOnClickListener headIconClickListener = new HeadIconOnClickListener();
					avatarIV.setOnClickListener(headIconClickListener);
					avatarIV.setTag(headIconClickListener);

				}
			}

			nameView.setText(GroupListManager.pickNicknameOrDefault(entity.getNickname(), entity.getNickname_ingroup()));
			// uid and lastBit are concatenated. For example, uid "1001" with lastBit "7" shows
			// "ID：10017", and an empty lastBit adds nothing.
			idView.setText("ID：" + (entity.getUser_uid() + (TextUtils.isEmpty(entity.getLastBit()) ? "" : entity.getLastBit())));

			selectCb.setChecked(entity.isSelected());

			// 头像初始化
			Glide.with(context).clear(avatarIV);
			avatarIV.setImageResource(R.drawable.default_avatar_yuan);

			String avatarFileName = entity.getUserAvatarFileName();

			// 没有头像文件名时，用本地缓存或按昵称生成的头像
			if (StringUtils.isEmpty(avatarFileName, true))
			{
				// 缓存有就优先从缓存取
				Bitmap _inner_avatar_bitmap = MyApplication.getCachedBitmap(entity.getUser_uid());
				if(_inner_avatar_bitmap != null) {
					avatarIV.setImageBitmap(_inner_avatar_bitmap);

					RequestOptions avatarRequestOptions = new RequestOptions()
							.transform(new MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
									new RoundedCorners(WidgetUtils.dip2px(AppContext.getContext(), 25.0F))));

					Glide.with(AppContext.getContext())
							.asBitmap()
							.load(_inner_avatar_bitmap)
							.apply(avatarRequestOptions)
							.into(avatarIV);

				} else {
					AppHelper.loadAvatarCached(entity.getUser_uid(), entity.getNickname(), avatarIV, 25, R.drawable.default_avatar_yuan);
				}
			}
			else {
				// 加载服务端的真实头像
				String userAvatarFileURL = AvatarCache.getUserAvatarUrl(avatarFileName);
				// Passes the uid, nickname, 25dp corner size and default drawable along with the
				// URL built from the avatar file name.
				AvatarLoader.loadAvatarWithoutName(Glide.with(AppContext.getContext()),
						entity.getUser_uid(), userAvatarFileURL, avatarIV, 25, R.drawable.default_avatar_yuan, true, false, entity.getNickname());
			}
			// 头像初始化 END

			if (GroupMemberActivity.this.selectMode) {
				// Rebinding on every call is needed because a recycled row may now display a
				// different entity at a different position.
				ContentOnClickListener contentClickListener =  (ContentOnClickListener)contentLL.getTag();
				contentClickListener.bind(entity, position);
			}
			else {
				HeadIconOnClickListener headIconClickListener = (HeadIconOnClickListener)contentLL.getTag();
				headIconClickListener.bind(entity);
			}
			HeadIconOnClickListener headIconClickListener =  (HeadIconOnClickListener)avatarIV.getTag();
			headIconClickListener.bind(entity);

			return convertView;
		}

		@Override
		public void notifyDataSetChanged(ListView listView, int itemRowIndex) {
			super.notifyDataSetChanged(listView, itemRowIndex);

			// Applies the same empty-view switch as the full refresh, after a single-row update.
			if (this.getListData().size() > 0) {
				emptyView.setVisibility(View.GONE);
				GroupMemberActivity.this.listView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
				GroupMemberActivity.this.listView.setVisibility(View.GONE);
			}

			setOkButtonForSelected(getSelectedCount());
		}

		@Override
		protected ArrayList<GroupMemberEntity2> createListData() {
			// The adapter starts on the activity's members list, so the selected flags set on its
			// rows are the ones read by getSelectedItems and the other selection helpers.
			return members;
		}

		@Override
		public void notifyDataSetChanged() {
			// begin 当数据列表为空，就把整个界面的内容全部替换为"为空界面"即可
			super.notifyDataSetChanged();

			// An empty list hides the ListView and shows emptyView instead.
			if (this.getListData().size() > 0) {
				emptyView.setVisibility(View.GONE);
				GroupMemberActivity.this.listView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
				GroupMemberActivity.this.listView.setVisibility(View.GONE);
			}
			// end

			setOkButtonForSelected(getSelectedCount());
		}

		private GroupMemberActivity getActivity() {
			return GroupMemberActivity.this;
		}
	}

	/**
	 * 重新设置按钮的启用状态
	 *
	 * @param enable true? enable(启用状态):disabled.
	 */
	public static void setButtonEnabled(Context ctx, Button ok, boolean enable) {
		// An enabled button gets the solid red background with white text. A disabled one gets the
		// transparent background with half-transparent white text. A null button is ignored.
		if (ok == null) {
			return;
		}

		if (enable) {
			ok.setBackgroundResource(R.drawable.common_btn_red_2018);
			ok.setTextColor(ctx.getResources().getColor(R.color.white));

			ok.setEnabled(true);
		} else {
			ok.setBackgroundResource(R.drawable.common_btn_red_2018_transparent);
			ok.setTextColor(ctx.getResources().getColor(R.color.white_50transparent));

			ok.setEnabled(false);
		}
	}

	public static void setButtonStyle(Context ctx, Button button) {
		if (button == null) {
			return;
		}

		// Forces the button visible, with a 15dp right margin and a 32dp height. initViews hides
		// okButton again for non-owners in management mode.
		button.setVisibility(View.VISIBLE);

		WidgetUtils.setMargins(button, 0, 0, WidgetUtils.dip2px(ctx, 15.0F), 0);
		WidgetUtils.setHeight(button, WidgetUtils.dip2px(ctx, 32.0F));
	}

	public int getSelectedCount() {
		// Counts ticked rows in the adapter's current list. This count drives the ok-button label.
		int selectedCount = 0;
		List<GroupMemberEntity2> items = this.adapter.getListData();
		for(GroupMemberEntity gme : items) {
			if(gme.isSelected()) {
				selectedCount++;
			}
		}

		return selectedCount;
	}

	//创建群聊任务
	class CreateGroupTask extends LoadingTask<String, Integer, DataFromServer> {
		private RosterElementEntity2 myInfo = null;

		public CreateGroupTask() {
			super(GroupMemberActivity.this, GroupMemberActivity.this.$$(R.string.general_submitting));
			// The current user is read once at construction and reused by both the request and the
			// result handling.
			myInfo = AppContext.getChatAppManager().getCurrentRosterElement();
		}

		private ArrayList<GroupMemberEntity> getSelectedWithSelf(boolean isWithOwner) {
			// 拼装群成员
			ArrayList<GroupMemberEntity> gmes = getSelectedItems();

			// 加入自己（即：群主，即：当前登陆者）
			if(isWithOwner && myInfo != null && gmes.size()>0) {
				// The creator is appended only when the current user is known and at least one
				// friend is ticked. With isWithOwner false, the list holds just the ticked
				// friends.
				GroupMemberEntity gme = new GroupMemberEntity();
				gme.setNickname(GroupListManager.getGroupMemberNickname(context,groupId));
				gme.setUser_uid(myInfo.getUser_uid());
				gme.setUserAvatarFileName(myInfo.getUserAvatarFileName());
				gmes.add(gme);
			}

			return gmes;
		}
		@Override
		protected DataFromServer doInBackground(String... params) {
			// 群成员列表中包含群主本人
			return RainbowHttpApi.createGroup(myInfo.getUser_uid(), GroupListManager.getGroupMemberNickname(context,groupId), getSelectedWithSelf(true));
		}

		@Override
		protected void onPostExecuteImpl(Object result) {
			// The result is read as the new group's JSON. A null result does nothing, and
			// unparseable JSON shows an error dialog while leaving the screen open.
			if (result != null) {
				String jsonStr = (String) result;
				// 服务端返回的json串解析成功时有返回内容
				GroupEntity2 ge = RainbowHttpApi.parseGroupEntity(jsonStr);

				if(ge == null) {
					new AlertDialog.Builder(GroupMemberActivity.this)
							.setTitle(
									R.string.general_error)
							.setMessage(
									AppContext.getContext().getString(R.string.text_gen_group_fail))
							.setPositiveButton(
									R.string.general_ok, null)
							.setNegativeButton(
									R.string.general_cancel, null)
							.show();
				} else {
					// 将该新群加入群列表
					AppContext.getChatAppManager().getGroupsProvider().addGroup(ge);
					// 先给用户提示，然后再进入新群聊天界面
					WidgetUtils.showToast(GroupMemberActivity.this,
							AppContext.getContext().getString(R.string.text_gen_group_suc),
									WidgetUtils.ToastType.OK);

					// The invitation message lists only the ticked friends, because isWithOwner is
					// false here.
					ChatMessageStore.addMembersInvitedMessage(GroupMemberActivity.this, getSelectedWithSelf(false), ge.getG_id(), ge.getG_name());

					Activity activityContext = GroupMemberActivity.this;

					// 跳转到聊界面
					Intent intent = IntentFactory.newGroupChattingIntent(activityContext, ge.getG_id(), ge.getG_name());
					activityContext.startActivity(intent);

					// RESULT_OK tells the caller a group was created. The screen then closes
					// behind the new chat.
					GroupMemberActivity.this.setResult(Activity.RESULT_OK);
					GroupMemberActivity.this.finish();
				}
			}
		}
	}

	/**
	 * Runs one member request chosen by the operation code in args[0]. After a successful request
	 * it updates the cached group count or owner, inserts a system message and closes the screen.
	 */
	protected class MemberOperationTask extends LoadingTask<Object, Integer, DataFromServer>
	{
		// 操作代码:删除=1，邀请=2，转让群主=3
		private int operation = 0;
		private Object[] params = null;

		// 当前登录用户
		private RosterElementEntity2 currentUser =null;

		public MemberOperationTask()
		{
			super(GroupMemberActivity.this, GroupMemberActivity.this.$$(R.string.general_submitting));
			currentUser = AppContext.getChatAppManager().getCurrentRosterElement();
		}

		@Override
		protected DataFromServer doInBackground(Object... args)
		{
			this.params = args;
			// args[0] must be an Integer. For deletion and invitation, args[1] holds the rows from
			// getSelectedMemberRows.
			this.operation = (Integer)args[0];

			if(this.operation == 1) {// 删除
				// Without a logged-in user, execution falls through to the failure result below.
				if(currentUser != null)
					return com.renvovan.rainbowchat.network.http.RainbowHttpApi.deleteGroupMembers(currentUser.getUser_uid(), GroupListManager.getGroupMemberNickname(context, groupId), groupId, (ArrayList)args[1]);
			} else if(this.operation == 2){// 邀请好友加入群
				if(currentUser != null)
					return com.renvovan.rainbowchat.network.http.RainbowHttpApi.inviteToGroup("0", currentUser.getUser_uid(), GroupListManager.getGroupMemberNickname(context, groupId), groupId, (ArrayList)args[1]);
			} else if(this.operation == 3) {// 转让群主
				// The target comes from the current selection, not from args. The request is sent
				// only when both the target and the cached group are found.
				GroupMemberEntity selectedMember = getFirstSelectedItem();

				GroupEntity2 ge = AppContext.getChatAppManager().getGroupsProvider().findGroupById(groupId);
				AppLog.logInfo(LOG_TAG, "【转让群主-DEBUG-A】gme="+selectedMember+", ge="+ge+", GroupsProvider.sie="+AppContext.getChatAppManager().getGroupsProvider().getGroupCount());
				if(selectedMember != null && ge != null) {
					AppLog.logDebug(LOG_TAG, "【转让群主-DEBUG-B】HTTP请求已经提交了！！！");
					return com.renvovan.rainbowchat.network.http.RainbowHttpApi.transferGroupOwner(currentUser.getUser_uid(), selectedMember.getUser_uid(), GroupListManager.pickNicknameOrDefault(selectedMember.getNickname(), selectedMember.getNickname_ingroup()), groupId);
				}
			}

			// Every unmatched case yields an unsuccessful DataFromServer without any request: no
			// user, no target, unknown group, or an unknown code.
			DataFromServer result = new DataFromServer();
			result.setSuccess(false);
			return result;
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			// The result is read as a status string. "1" means success, and anything else,
			// including null, is failure, in which case the ok button is re-enabled so the user
			// can try again.
			String ret = (String)result;
			boolean updateSucess = "1".equals(ret);

			String msg = null;
			if(updateSucess)
			{
				msg = GroupMemberActivity.this.$$(R.string.user_info_update_success);
			}
			else
			{
				msg = GroupMemberActivity.this.$$(R.string.general_faild);
				_setOkButtonEnable(true);
			}

			AppLog.logDebug(LOG_TAG,  "【转让群主-DEBUG-C】进onPostExecuteImpl里了，updateSucess="+updateSucess+"， result="+result);

			if (updateSucess) {
				if(this.operation == 1) {
					// The removed count comes from the rows still ticked. For example, two removed
					// members turn a cached count of "8" into "6".
					ArrayList<GroupMemberEntity> groupMembers = getSelectedItems();

					// 更新本地的群成员数
					updateGroupMemberCount(GroupMemberActivity.this, groupId, -groupMembers.size());
					GroupEntity2 ge = AppContext.getChatAppManager().getGroupsProvider().findGroupById(groupId);
					if (ge != null) {
						ChatMessageStore.addMembersRemovedMessage(GroupMemberActivity.this, groupMembers, groupId, ge.getG_name());

						AppContext.getChatAppManager().getGroupsProvider().notifyGroupChanged(ge);
					}
				}
				// 转让群主
				else if (this.operation == 3) {
					GroupMemberEntity selectedMember = getFirstSelectedItem();
					AppLog.logDebug(LOG_TAG,  "【转让群主-DEBUG-D】transferTo="+selectedMember);
					if(selectedMember != null) {
						GroupEntity2 ge = AppContext.getChatAppManager().getGroupsProvider().findGroupById(groupId);
						AppLog.logDebug(LOG_TAG,  "【转让群主-DEBUG-E】ge="+ge);
						if(ge != null) {
							// Updates the cached group's owner uid and owner name to the chosen
							// member.
							ge.setG_owner_user_uid(selectedMember.getUser_uid());
							ge.setG_owner_name(GroupListManager.pickNicknameOrDefault(selectedMember.getNickname(), selectedMember.getNickname_ingroup()));
							// 转让群主后，当前用户不再是群主了
							GroupMemberActivity.this.isGroupOwner = false;

							// 插入一条“转让群主”的群聊天信息
							ChatMessageStore.addOwnerTransferredMessage(GroupMemberActivity.this, ge.getG_owner_name(), groupId, ge.getG_name());

							// 把更新后的群信息返回给上一个界面
							Intent i = new Intent();
							// The whole updated group entity goes back to the caller as an extra.
							i.putExtra("__updatedGroupInfo__", ge);
							GroupMemberActivity.this.setResult(Activity.RESULT_OK, i);

							// 关闭当前本Activity
							finishActivity();

							AppLog.logDebug(LOG_TAG,  "【转让群主-DEBUG-F】activityFinish了！");
						}
					}
				} else if (this.operation == 2){
					// A successful invitation overrides the generic success text with the
					// invitation-specific one.
					msg = AppContext.getContext().getString(R.string.text_invite_suc);
					ArrayList<GroupMemberEntity> groupMembers = getSelectedItems();

					// 更新本地的群成员数
					updateGroupMemberCount(GroupMemberActivity.this,groupId, groupMembers.size());
					GroupEntity2 ge = AppContext.getChatAppManager().getGroupsProvider().findGroupById(groupId);
					if (ge != null) {
						ChatMessageStore.addMembersInvitedMessage(GroupMemberActivity.this, groupMembers, groupId, ge.getG_name());

						AppContext.getChatAppManager().getGroupsProvider().notifyGroupChanged(ge);
					}
				}

			} else {
				// 转让群主失败的提示
				if (this.operation == 3) {
					// For a transfer, code "2" shows a transfer-failed text, and code "3" shows
					// the target's display name followed by another failure text. Any other code
					// keeps the generic failure message.
					if("2".equals(ret)) {
						msg = AppContext.getContext().getString(R.string.text_z_group_fail);
					} else if("3".equals(ret)) {
						GroupMemberEntity selectedMember = getFirstSelectedItem();
						if(selectedMember != null) {
							msg = GroupListManager.pickNicknameOrDefault(selectedMember.getNickname(), selectedMember.getNickname_ingroup()) + AppContext.getContext().getString(R.string.text_z_group_fail2);
						}
					}
				}
			}

			// Every successful operation shows an OK toast and closes the screen. Failures keep
			// the screen open and show a warning toast.
			if (updateSucess) {
				WidgetUtils.showToast(GroupMemberActivity.this, msg, WidgetUtils.ToastType.OK);
				finishActivity();
			} else {
				WidgetUtils.showToast(GroupMemberActivity.this, msg, WidgetUtils.ToastType.WARN);
			}
		}

		private void finishActivity() {
			GroupMemberActivity.this.finish();
		}
	}

	/**
	 * Sends the ticked uids and a manager sign to setGroupManager. Afterwards it reloads the list
	 * whatever the outcome, so the manager labels reflect the server.
	 */
	protected class SelectedMembersTask extends ProgressAsyncTask<Object, Integer, DataFromServer> {

		public SelectedMembersTask() {
			super(GroupMemberActivity.this, GroupMemberActivity.this.$$(R.string.general_submitting));
		}

		@Override
		protected DataFromServer doInBackground(Object... params) {
			ArrayList<GroupMemberEntity> selectedItems = getSelectedItems();
			int size = selectedItems.size();
			// uids are joined with commas, for example "1001,1002,1003". The click listeners start
			// this task only when at least one row is ticked.
			String inGroupUids = "";
			for(int i = 0; i < size; i++ ){
				GroupMemberEntity item = selectedItems.get(i);
				if(inGroupUids.length() == 0) {// 第一次进来是空
					inGroupUids = item.getUser_uid();
				} else {
					inGroupUids += "," + item.getUser_uid();
				}
			}
			// params[0] is the manager sign string that the click listeners pass in.
			return com.renvovan.rainbowchat.network.http.RainbowHttpApi.setGroupManager(groupId, inGroupUids, (String)params[0]);
		}

		@Override
		protected void onPostExecuteImpl(Object result) {
			// The reload runs queryData again, so the rows and their manage marks are replaced.
			loadData();
		}

	}

	// 设为群管理员按钮点击事件监听器
	private class DeleteClickListener implements View.OnClickListener{
		GroupMemberActivity activity = null;
		public DeleteClickListener(GroupMemberActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			ArrayList<GroupMemberEntity> list = activity.getSelectedItems();
			// An empty selection only shows a toast; no request is made.
			if (list.size() == 0) {
				Toast.makeText(activity, AppContext.getContext().getString(R.string.text_please_select_person), 1000).show();
			} else {
				activity.new SelectedMembersTask().execute("1");// 因为执行的操作ManagerSign为1，所以传”1“
			}
		}
	}

	// 取消群管理员按钮点击事件监听器
	private class RemoveClickListener implements View.OnClickListener{
		GroupMemberActivity activity = null;
		public RemoveClickListener(GroupMemberActivity activity) {
			super();
			this.activity = activity;
		}
		@Override
		public void onClick(View v) {
			ArrayList<GroupMemberEntity> list = activity.getSelectedItems();
			if (list.size() == 0) {
				Toast.makeText(activity, AppContext.getContext().getString(R.string.text_please_select_person), 1000).show();
			} else {
				activity.new SelectedMembersTask().execute("0");// 因为执行的操作ManagerSign为0，所以传”0“
			}
		}
	}

	/**
	 * In management mode queryData reads the search box text, so this reload also acts as the
	 * search action.
	 */
	private class ReloadClickListener implements View.OnClickListener{
		GroupMemberActivity activity = null;
		public ReloadClickListener(GroupMemberActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.loadData();
		}
	}

	//　创建群按钮，邀请群员按钮，群主管理中确定按钮的事件监听
	private class SubmitClickListener implements View.OnClickListener{
		GroupMemberActivity activity = null;
		public SubmitClickListener(GroupMemberActivity activity) {
			super();
			this.activity = activity;
		}
		@Override
		public void onClick(View v) {
			// Creation requires at least one ticked friend; otherwise it shows a warning and does
			// nothing.
			if(activity.usedFor == 0) {
				ArrayList<GroupMemberEntity> list = activity.getSelectedItems();
				if (list.size() > 0) {
					activity.new CreateGroupTask().execute();
				} else {
					WidgetUtils.showToast(activity, AppContext.getContext().getString(R.string.text_please_select_in_group_person),
							WidgetUtils.ToastType.WARN);
				}
			}
			else if(activity.usedFor == 1) {
				// The owner check is repeated here, although the button is already hidden for
				// non-owners. An empty selection sends nothing.
				if(activity.isGroupOwner) {// 群主才可以删除群员
					ArrayList<ArrayList> list = activity.getSelectedMemberRows();
					if(list != null && list.size() > 0) {
						activity.new MemberOperationTask().execute(1, list);// 1是删除操作
					}
				}
			}
			else if(activity.usedFor == 2) {
				// The ok button is disabled while the invitation runs. MemberOperationTask
				// re-enables it on failure.
				activity._setOkButtonEnable(false);
				activity.new MemberOperationTask().execute(2, activity.getSelectedMemberRows());//2是邀请操作
			}
			else if(activity.usedFor == 3) {// 群转让，不需要传选中的数据行
				// Only the operation code is passed; the target is read from the selection inside
				// doInBackground.
				activity.new MemberOperationTask().execute(3);// 3是群转让操作
			}
		}
	}

	@Override
	protected void initDataFromIntent() {
		// Extras arrive as a positional list: purpose, group id, owner flag and preselected uid,
		// at indexes 0 to 3.
		ArrayList<Object> ret = IntentFactory.getGroupMemberExtras(this.getIntent());
		this.usedFor = (Integer)ret.get(0);
		this.groupId = (String)ret.get(1);
		this.isGroupOwner = (Boolean)ret.get(2) || false;
		this.preselectedUid = (String)ret.get(3);

		AppLog.logError(LOG_TAG, "【群成员查看】Intent传进来的参数：usedForForInit="+this.usedFor+", gidForInit="+this.groupId+", isGroupOwnerForInit="+this.isGroupOwner);
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		DataFromServer result = new DataFromServer();

		//创建群聊
		if(this.usedFor == 0) {
			// Creation never calls the server. It reports success and wraps every roster friend as
			// an unselected row, except the preselected one.
			result.setSuccess(true);
			ArrayList<GroupMemberEntity2> gentities = new ArrayList<GroupMemberEntity2>();
			ArrayListObservable<RosterElementEntity2> reList = AppContext.getChatAppManager().getFriendsListProvider().getRoster(GroupMemberActivity.this, false);

			if(reList != null && reList.getDataList().size() > 0) {
				for(RosterElementEntity2 re : reList.getDataList()) {
					GroupMemberEntity2 gme = buildGroupMemberEntity(re);
					if(gme != null) {
						//默认选中当前的好友
						if(this.preselectedUid != null && preselectedUid.equals(gme.getUser_uid())) {
							// 选中当前单聊的好友uid, 以便在界面上显示为已选中的样子
							gme.setSelected(true);
							// 当前好友不允许编辑选中状态
							gme.setEditable(false);
						}

						gentities.add(gme);
					}
				}
			}
			result.setReturnValue(gentities);
		}
		//群主管理
		else if(this.usedFor == 1) {
			// Management filters by the search box text, while invitation and transfer query with
			// an empty keyword.
			result = com.renvovan.rainbowchat.network.http.RainbowHttpApi.findGroupMemberByLoginName(groupId, searchEdit.getText().toString());
		}
		//邀请群员
		else if(this.usedFor == 2) {
			result = com.renvovan.rainbowchat.network.http.RainbowHttpApi.findGroupMemberByLoginName(groupId, "");
		}
		//群成员的转让列表
		else if(this.usedFor == 3) {
			result = com.renvovan.rainbowchat.network.http.RainbowHttpApi.findGroupMemberByLoginName(groupId, "");
		}

		// A usedFor outside 0 to 3 returns the empty DataFromServer created above.
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void refreshToView(Object retObj)
	{
		if(this.usedFor == 0) {
			// For creation, the value is the list built in queryData.
			members = (ArrayList<GroupMemberEntity2>) retObj;
		}
		else if(this.usedFor == 1) {
			// A null value leaves members unchanged.
			if(retObj != null)
				members = com.renvovan.rainbowchat.network.http.RainbowHttpApi.parseGroupMemberList((String) retObj);
		}
		else if(this.usedFor == 2) {
			ArrayList<GroupMemberEntity2> inviteToMembers = new ArrayList<GroupMemberEntity2>();
			if(retObj != null) {
				//下面拿到的是群成员列表，需要从好友中去除已在群里的成员来显示
				ArrayList<GroupMemberEntity2> inGroupMembers = com.renvovan.rainbowchat.network.http.RainbowHttpApi.parseGroupMemberList((String) retObj);

				// 在好友表中所有的好友数据
				List<RosterElementEntity2> allFriends = AppContext.getChatAppManager().getFriendsListProvider().getRoster(GroupMemberActivity.this, false).getDataList();

				// 逐个检查好友是否已在群成员列表中（方式：用好友uid去匹配群成员uid）
				for(RosterElementEntity2 friend : allFriends) {
					// A friend is added only when the inner loop reaches the last member without a
					// match. With members A and B, friend C misses at i=0 and at i=1, which equals
					// size-1, so C is added. Friend A matches at i=0 and breaks out.
					for(int i = 0; i < inGroupMembers.size(); ++i) {
						GroupMemberEntity member = inGroupMembers.get(i);

						boolean mathced = friend.getUser_uid().equals(member.getUser_uid());
						if(mathced) {
							AppLog.logInfo(LOG_TAG, "[i="+i+"]A正在匹配friend.getUser_uid()="+friend.getUser_uid()+"，member.getUser_uid()="+member.getUser_uid()+"， 匹配了吗？"+mathced);
							break;
						} else{
							AppLog.logInfo(LOG_TAG, "[i="+i+"]B正在匹配friend.getUser_uid()="+friend.getUser_uid()+"，member.getUser_uid()="+member.getUser_uid()+"， 匹配了吗？"+mathced);
						}
						// 该好友不在群成员列表中
						if(i == inGroupMembers.size()-1) {
							GroupMemberEntity2 gme = this.buildGroupMemberEntity(friend);
							if(gme != null) {
								inviteToMembers.add(gme);
							}
						}
					}
				}

			}
			//私有数据中即为最终要显示的列表
			this.members = inviteToMembers;
		}
		else if(this.usedFor == 3) {
			// Transfer candidates exclude the current user. If the user is unknown or the parsed
			// list is empty, members keeps its previous value.
			RosterElementEntity meAsFriend = AppContext.getChatAppManager().getCurrentRosterElement();
			if(meAsFriend != null) {
				// 1.获取所有的群成员
				ArrayList<GroupMemberEntity2> inGroupMembers = com.renvovan.rainbowchat.network.http.RainbowHttpApi.parseGroupMemberList((String) retObj);
				if (inGroupMembers.size() > 0) {

					// 2.在转移列表中去除自己
					int index = -1;
					// Only the first entry with the user's uid is removed.
					for (int i = 0; i < inGroupMembers.size(); i++) {
						if (meAsFriend.getUser_uid().equals(inGroupMembers.get(i).getUser_uid())) {
							index = i;
							break;
						}
					}
					if (index != -1) {
						inGroupMembers.remove(index);
					}

					this.members = inGroupMembers;
				}
			}
		}

		// Installs the new list and refreshes, which also updates the empty view and the ok-button
		// count.
		adapter.setListData(this.members);
		adapter.notifyDataSetChanged();
	}

}
