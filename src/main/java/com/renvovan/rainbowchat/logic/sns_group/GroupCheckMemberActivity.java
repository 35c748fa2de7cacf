/*
 * Shows a pickable list of people for one of four jobs on a group (create, view or manage members,
 * invite, transfer ownership) and submits the user's choice to the server. initDataFromIntent
 * reads the mode, group id and owner flag. initViews then sets the title and flags for that mode.
 * queryData fetches data off the UI thread, and refreshToView turns it either into memberList or
 * into letter-grouped ContactBean rows shown by contactAdapter with a side letter index. A keyword
 * search swaps in searchRecyclerView, and the checked-row readers scan whichever list is visible.
 * The confirm button starts SubmitTask, which updates the cached group, records a chat notice and
 * finishes the activity on success.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.ContactListParser;
import com.renvovan.rainbowchat.network.http.task.ContactHttpTask;
import com.renvovan.rainbowchat.utils.ActivityIntents;
import com.renvovan.rainbowchat.utils.DensityUtils;
import com.renvovan.rainbowchat.utils.ResultCallback;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.logic.add.contact.binder.CAHeadTvViewBinder;
import com.renvovan.rainbowchat.logic.add.contact.binder.CANameTvViewBinder;
import com.renvovan.rainbowchat.logic.add.contact.binder.CATvViewBinder;
import com.renvovan.rainbowchat.logic.add.contact.listener.IChooseContactHeadListener;
import com.renvovan.rainbowchat.logic.add.contact.listener.IChooseContactItemListener;
import com.renvovan.rainbowchat.logic.add.entity.ContactBean;
import com.renvovan.rainbowchat.logic.add.entity.ContactResp;
import com.renvovan.rainbowchat.logic.add.entity.StringItem;
import com.renvovan.rainbowchat.logic.add.util.DiffCallback;
import app.alarm.GroupListManager;
import app.chat.send.ChatMessageStore;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * Implements View.OnClickListener only for the search bar's clear icon and search text; the
 * confirm button gets its own listener in initListeners.
 */
public class GroupCheckMemberActivity extends DataLoadableActivity implements View.OnClickListener {
	private ViewGroup addGroupLayout = null;
	private Button confirmButton = null;
	
	private ArrayList<GroupMemberEntity> memberList = null;
	private ArrayList<ContactResp> contactRespList = null;
	// 0: create group, 1: view or manage members, 2: invite members, 3: transfer ownership
	private int usedFor = -1;
	/**
	 * Group id taken from the intent; used for every server query and submission, and stamped onto
	 * members built by convertToMember.
	 */
	private String groupId = null;					
	/**
	 * Owner flag from the intent; it decides whether mode 1 can remove members and is set to false
	 * once ownership has been transferred.
	 */
	private boolean isGroupOwner = false;		
	private String extraParam = null;

	private boolean manageable = true;
	/**
	 * True only in mode 3, where it makes selection single-choice; it is also passed as the last
	 * ContactBean argument (1 or 0) when rows are built.
	 */
	private boolean transferMode = false;

	private List<GroupMemberEntity> memberEntities = new ArrayList<>();
	/**
	 * Backing list handed to contactAdapter's constructor; buildContactList refills this same
	 * instance rather than assigning a new one.
	 */
	protected Items contactItems = new Items();
	/**
	 * One entry per letter group; each entry's id is the adapter position of that letter's header
	 * row, which scrollToLetter jumps to.
	 */
	private List<StringItem> letterItems = new ArrayList<>();
	// bean types: 1 letter header, 2 member, 3 head item
	private List<ContactBean> contactBeans = new ArrayList<>();
	/**
	 * Member-only rows for the search result list, rebuilt from scratch on every search.
	 */
	private List<ContactBean> searchBeans = new ArrayList<>();
	protected Items searchItems = new Items();
	private RecyclerView searchRecyclerView;
	private RecyclerView contactRecyclerView;
	private RecyclerView letterRecyclerView;
	private EditText searchEditText;
	private ImageView clearImageView;
	private TextView searchTextView;
	private String searchKeyword;

	private LinearLayout closeLayout;
	private MultiTypeAdapter contactAdapter;
	private MultiTypeAdapter searchAdapter;
	private BaseQuickAdapter<GroupMemberEntity,BaseViewHolder> memberAdapter;
	private BaseQuickAdapter<StringItem,BaseViewHolder> letterAdapter;
	private static final String TAG = GroupCheckMemberActivity.class.getSimpleName();
	private Point scrollPoint = new Point();
	/**
	 * Recomputed on each scroll state change and forced to 7 on the first letter tap; here it only
	 * feeds log output.
	 */
	private int visibleItemCount = 0;
	/**
	 * Stays false until the first letter tap. That first tap goes through scrollHandler, and later
	 * taps scroll directly.
	 */
	private boolean isScrolling;
	private LinearLayoutManager searchLayoutManager;
	private LinearLayoutManager memberLayoutManager;
	private StringItem selectedLetterItem;
	/**
	 * Filled by the contact list's scroll listener.
	 */
	private int firstVisiblePosition = 0;
	/**
	 * Top pixel offset of the first attached child at the last scroll state change;
	 * buildContactList uses it to restore the view after a rebuild.
	 */
	private int firstItemOffset;
	/**
	 * Adapter position of that same first child; paired with firstItemOffset for the restore in
	 * buildContactList.
	 */
	private int firstItemPosition;
	/**
	 * Target row used when message 0 reaches scrollHandler.
	 */
	private int pendingScrollPosition;
	private final int fixedValue = 1;
	/**
	 * Posts scroll requests to a later turn of the message loop. what 0 scrolls
	 * memberLayoutManager to pendingScrollPosition, and what 1 jumps to selectedLetterItem.
	 */
	private Handler scrollHandler = new Handler(){

		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					scrollToPosition(memberLayoutManager, pendingScrollPosition);
					break;
				case 1:
					Log.d("GroupChat","dealScroll   mFirstItem ");
					scrollToLetter(selectedLetterItem);
					break;
			}
		}
	};
	
	/**
	 * Builds a new, unselected member tagged with the current groupId, copying uid, nickname and
	 * avatar name from a roster entry. A null input yields null, and callers skip null results.
	 */
	private GroupMemberEntity convertToMember(RosterElementEntity f) {
		if(f != null) {
			GroupMemberEntity gme = new GroupMemberEntity();
			gme.setG_id(this.groupId);
			gme.setUser_uid(f.getUser_uid());
			gme.setNickname(f.getNickname());
			gme.setSelected(false);
			gme.setUserAvatarFileName(f.getUserAvatarFileName());
			return gme;
		}
		return null;
	}
	
	/**
	 * Clears the selected flag on every member row (type 2) of the visible list, then redraws it.
	 * Transfer mode calls it before selecting one row, so at most one row stays selected. If the
	 * visible list is empty it returns without redrawing.
	 */
	private void clearSelection() {
		if (searchRecyclerView.getVisibility() == View.VISIBLE){
			if (searchBeans.size() <= 0){
				return;
			}
			List<ContactBean> items = (List<ContactBean>) this.searchAdapter.getItems();
			for (int i = 0; i < items.size(); i++) {
				ContactBean cb = items.get(i);
				if(2 == cb.getType()) {
					GroupMemberEntity bean = cb.getItem();
					bean.setSelected(false);
				}
			}
			searchAdapter.notifyDataSetChanged();
		} else {
			if (contactBeans.size() <= 0){
				return;
			}
			List<ContactBean> items = (List<ContactBean>) this.contactAdapter.getItems();
			for (int i = 0; i < items.size(); i++) {
				ContactBean cb = items.get(i);
				if(2 == cb.getType()) {
					GroupMemberEntity bean = cb.getItem();
					bean.setSelected(false);
				}
			}
			contactAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Flattens contactRespList into rows: a header bean per letter, then that letter's member
	 * beans, all with consecutive positions. Example: A with 2 members and B with 1 gives A header
	 * 0, members 1 and 2, B header 3, member 4, with letter items A→0 and B→3. The rows are then
	 * diffed into contactAdapter, the letter index is refreshed and the old scroll spot is
	 * restored.
	 */
	private void buildContactList(){
		// Starts at -1 so the first header is pre-incremented to position 0.
		int position = -1;
		RosterElementEntity loginInfo = MyApplication.getInstance(GroupCheckMemberActivity.this).getClientManager().getLocalUserInfo();
		String loginUserUid = "";
		if(loginInfo != null) {
			if(!TextUtils.isEmpty(loginInfo.getUser_uid()))
			{
				loginUserUid = loginInfo.getUser_uid();
			}
		}

		if (contactRespList != null && contactRespList.size() > 0){
			for (int i = 0; i < contactRespList.size(); i++) {
				String letter = contactRespList.get(i).getLetter();

				List<GroupMemberEntity> contactNodes = contactRespList.get(i).getList();
				Log.d("doContactHttp","staticListDataContact = " + JSON.toJSONString(contactRespList));

				position ++ ;
				ContactBean letterNumber = new ContactBean(1,position,letter);
				StringItem stringItem = new StringItem(position,letter);
				// The letter item's resourceId carries the number of members in that letter group,
				// counted before the logged-in user is dropped in mode 3.
				stringItem.setResourceId(contactNodes.size());//letterCount
				letterItems.add(stringItem);
				contactBeans.add(letterNumber);

				if (contactNodes.size() > 0){
					boolean skipOtherItem = false;
					for (int j = 0; j < contactNodes.size(); j++) {
						GroupMemberEntity temp = contactNodes.get(j);
						ContactBean contactBean;
						// In transfer mode the logged-in user's row is left out, so it cannot be
						// chosen as the new owner. The position is not advanced for it, so the
						// rows that follow stay consecutive.
						if(usedFor == 3)
						{
							if(temp.getUser_uid().equals(loginUserUid))
							{
								skipOtherItem = true;
								continue;
							}
							position++;
							contactBean = new ContactBean(2,position,temp,transferMode ? 1:0);
						}
						else
						{
							position++;
							contactBean = new ContactBean(2,position,temp,transferMode ? 1:0);
						}

						contactBeans.add(contactBean);
					}
					// If the only member of a letter was the logged-in user, no member row was
					// added. The last entries in both lists are then that letter's header and
					// letter item, so both are removed and position is rolled back. Example:
					// header C placed at 5 is removed and position returns to 4, so the next
					// header also gets 5.
					if(contactNodes.size() == 1 && skipOtherItem)
					{
						this.letterItems.remove(this.letterItems.size() - 1);
						this.contactBeans.remove(this.contactBeans.size() - 1);
						position--;
					}

				}
			}
		}

		// DiffCallback compares the old contactItems with the new snapshot for contactAdapter
		// before contactItems is overwritten, so the old contents must still be in place at this
		// call.
		Items items = new Items(contactBeans);
		DiffCallback.create(contactItems,items,contactAdapter);
		contactItems.clear();
		contactItems.addAll(items);
		this.letterAdapter.setNewData(letterItems);
		// Returns the list to where the user last stopped scrolling, using the values from the
		// scroll listener; before any scroll both are 0, which means the top.
		memberLayoutManager.scrollToPositionWithOffset(firstItemPosition, firstItemOffset);
	}

	/**
	 * Puts the letter's header row at the top of the contact list, because the StringItem id is
	 * that header's adapter position.
	 */
	private void scrollToLetter(StringItem letterItem) {
		Log.d("GroupChat","dealScroll   mFirstVisibleItemPosition =" + firstVisiblePosition);
		Log.d("GroupChat","dealScroll   mVisibleItemCount =" + visibleItemCount);
		scrollToPosition(memberLayoutManager, letterItem.getId());
	}

	/**
	 * Builds a flat result list with no headers: every member of every returned group gets
	 * positions 0, 1, 2… in order, and in mode 3 the logged-in user is skipped. The search
	 * adapter's items are replaced, and the list scrolls to the first row only when there is at
	 * least one result.
	 */
	private void showSearchResult(ArrayList<ContactResp> contactNodes){
		searchBeans.clear();
		int position = -1;
		RosterElementEntity loginInfo = MyApplication.getInstance(GroupCheckMemberActivity.this).getClientManager().getLocalUserInfo();
		String loginUserUid = "";
		if(loginInfo != null) {
			if(!TextUtils.isEmpty(loginInfo.getUser_uid()))
			{
				loginUserUid = loginInfo.getUser_uid();
			}
		}

		if (contactNodes != null && contactNodes.size() > 0){
			for (int i = 0; i < contactNodes.size(); i++) {
				List<GroupMemberEntity> accountsList = contactNodes.get(i).getList();

				if (accountsList != null && accountsList.size() > 0){
					for (int j = 0; j < accountsList.size(); j++) {
						GroupMemberEntity temp = accountsList.get(j);
						ContactBean contactBean;
						if(usedFor == 3)
						{
							if(temp.getUser_uid().equals(loginUserUid))
							{
								continue;
							}
							position++;
							contactBean = new ContactBean(2,position,temp,transferMode ? 1:0);
						}
						else
						{
							position++;
							contactBean = new ContactBean(2,position,temp,transferMode ? 1:0);
						}
						searchBeans.add(contactBean);
					}
				}
			}
		}

		Log.d("doContactHttp","mSearchBeanList = " + JSON.toJSONString(searchBeans));
		Items items = new Items(searchBeans);
		searchAdapter.setItems(items);
		searchAdapter.notifyDataSetChanged();
		if (searchBeans.size() > 0){
			searchLayoutManager.scrollToPosition(0);
		}
	}

	/**
	 * Runs ContactHttpTask with the group id and the trimmed keyword. On success the response is
	 * parsed into letter groups and shown as search rows; on error the server's text is shown in a
	 * long toast.
	 */
	private void searchMembers(){
		new ContactHttpTask(GroupCheckMemberActivity.this, new ResultCallback() {
			@Override
			public void onSuccess(String result) {
				ArrayList reps = ContactListParser.parseContactRespList(result);
				Log.d("doContactHttp","msg = " + JSON.toJSONString(reps));
				showSearchResult(reps);
			}

			@Override
			public void onError(String result) {
				Toast.makeText(GroupCheckMemberActivity.this, result, Toast.LENGTH_LONG).show();
			}
		}).execute(groupId, searchKeyword);

	}

	/**
	 * Reads memberList, not the visible contact or search list.
	 */
	private ArrayList<GroupMemberEntity> getSelectedMembers()
	{
		// Keeps memberList order and includes every entry whose selected flag is set.
		ArrayList<GroupMemberEntity> checkeds = new ArrayList<GroupMemberEntity>();
		
		List<GroupMemberEntity> items = memberList;
		for(GroupMemberEntity b : items)
		{
			if(b.isSelected())
			{
				checkeds.add(b);
			}
		}

		return checkeds;
 	}

	/**
	 * Turns each selected memberList entry into a string triple [group id, uid, nickname]. This is
	 * the payload shape SubmitTask sends for invite (operation 2).
	 */
	private ArrayList<ArrayList> getSelectedMemberInfos()
	{
		ArrayList<ArrayList> infos = new ArrayList<ArrayList>();

		List<GroupMemberEntity> items = memberList;
		for(GroupMemberEntity b : items)
		{
			if(b.isSelected())
			{
				ArrayList<String> info = new ArrayList<String>();
				info.add(b.getG_id());
				info.add(b.getUser_uid());
				info.add(b.getNickname());
				infos.add(info);
			}
		}

		return infos;
	}

	/**
	 * Counts selected member rows in whichever list is visible; header rows fail the type-2 check
	 * and are not counted. An empty list gives 0.
	 */
	public int getCheckedCount() {
		int checkedCount = 0;

		if (searchRecyclerView.getVisibility() == View.VISIBLE){
			if (searchBeans.size() <= 0){
				return checkedCount;
			}
			List<ContactBean> items = (List<ContactBean>) this.searchAdapter.getItems();
			for (int i = 0; i < items.size(); i++) {
				ContactBean cb = items.get(i);
				if(2 == cb.getType()) {
					if(cb.getItem().isSelected())
					{
						checkedCount++;
					}
				}
			}
		} else {
			if (contactBeans.size() <= 0){
				return checkedCount;
			}
			List<ContactBean> items = (List<ContactBean>) this.contactAdapter.getItems();
			for (int i = 0; i < items.size(); i++) {
				ContactBean cb = items.get(i);
				if(2 == cb.getType()) {
					if(cb.getItem().isSelected())
					{
						checkedCount++;
					}
				}
			}
		}

		return checkedCount;
	}

	/**
	 * Same scan as getCheckedCount but returns the entities. After a successful removal it
	 * supplies both the member-count step and the people named in the chat notice.
	 */
	private ArrayList<GroupMemberEntity> getCheckedMembers()
	{
		ArrayList<GroupMemberEntity> checkeds = new ArrayList<GroupMemberEntity>();
		if (searchRecyclerView.getVisibility() == View.VISIBLE){
			if (searchBeans.size() > 0){
				List<ContactBean> items = (List<ContactBean>) this.searchAdapter.getItems();
				for (int i = 0; i < items.size(); i++) {
					ContactBean cb = items.get(i);
					if(2 == cb.getType()) {
						GroupMemberEntity bean = cb.getItem();
						if(bean.isSelected())
						{
							checkeds.add(bean);
						}
					}
				}
			}
		} else {
			if (contactBeans.size() > 0){
				List<ContactBean> items = (List<ContactBean>) this.contactAdapter.getItems();
				for (int i = 0; i < items.size(); i++) {
					ContactBean cb = items.get(i);
					if(2 == cb.getType()) {
						GroupMemberEntity bean = cb.getItem();
						if(bean.isSelected())
						{
							checkeds.add(bean);
						}
					}
				}
			}
		}

		return checkeds;
	}

	/**
	 * Builds [group id, uid, nickname] triples from the checked rows of the visible list; mode 1
	 * sends these as the removal payload.
	 */
	private ArrayList<ArrayList> getCheckedMemberInfos()
	{
		ArrayList<ArrayList> infos = new ArrayList<ArrayList>();

		if (searchRecyclerView.getVisibility() == View.VISIBLE){
			if (searchBeans.size() > 0){
				List<ContactBean> items = (List<ContactBean>) this.searchAdapter.getItems();
				for (int i = 0; i < items.size(); i++) {
					ContactBean cb = items.get(i);
					if(2 == cb.getType()) {
						GroupMemberEntity bean = cb.getItem();
						if(cb.getItem().isSelected())
						{
							ArrayList<String> info = new ArrayList<String>();
							info.add(bean.getG_id());
							info.add(bean.getUser_uid());
							info.add(bean.getNickname());
							infos.add(info);
						}
					}
				}
			}

		} else {
			if (contactBeans.size() > 0){
				List<ContactBean> items = (List<ContactBean>) this.contactAdapter.getItems();
				for (int i = 0; i < items.size(); i++) {
					ContactBean cb = items.get(i);
					if(2 == cb.getType()) {
						GroupMemberEntity bean = cb.getItem();
						if(cb.getItem().isSelected())
						{
							ArrayList<String> info = new ArrayList<String>();
							info.add(bean.getG_id());
							info.add(bean.getUser_uid());
							info.add(bean.getNickname());
							infos.add(info);
						}
					}
				}
			}
		}


		
		return infos;
	}	
	
	/**
	 * Returns the first selected member row in display order, or null when none is selected. In
	 * transfer mode clearSelection keeps the selection to at most one row, so this is the chosen
	 * new owner.
	 */
	private GroupMemberEntity getFirstCheckedMember()
	{
		GroupMemberEntity checked = null;

		if (searchRecyclerView.getVisibility() == View.VISIBLE){
			if (searchBeans.size() > 0){
				List<ContactBean> items = (List<ContactBean>) this.searchAdapter.getItems();
				for (int i = 0; i < items.size(); i++) {
					ContactBean cb = items.get(i);
					if(2 == cb.getType()) {
						GroupMemberEntity b = cb.getItem();
						if(b.isSelected())
						{
							checked = b;
							break;
						}
					}
				}
			}

		} else {
			if (contactBeans.size() > 0){
				List<ContactBean> items = (List<ContactBean>) this.contactAdapter.getItems();
				for (int i = 0; i < items.size(); i++) {
					ContactBean cb = items.get(i);
					if(2 == cb.getType()) {
						GroupMemberEntity b = cb.getItem();
						if(b.isSelected())
						{
							checked = b;
							break;
						}
					}
				}

			}
		}

		return checked;
	}

	/**
	 * Gets the views, prepares the three lists and then applies per-mode settings. initView must
	 * run after the findViewById calls because it wires these views.
	 */
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		this.customeTitleBarResId = R.id.groupchat_groupmember_list_view_titleBar;
		this.setContentView(R.layout.groupchat_groupmember_list_contact);

		this.getCustomeTitleBar().getRightGeneralButton().setVisibility(View.VISIBLE);
		
		WidgetUtils.setMargins(this.getCustomeTitleBar().getRightGeneralButton(), 0, 0, DensityUtils.dip2px(this, 15.0F), 0);
		WidgetUtils.setHeight(this.getCustomeTitleBar().getRightGeneralButton(), DensityUtils.dip2px(this, 32.0F));
		
		this.addGroupLayout = this.findViewById(R.id.groupchat_groupmember_list_view_addGroupLL);
		// The confirm action is the title bar's right-hand button. It starts disabled and gets
		// enabled by updateConfirmText once at least one row is checked.
		this.confirmButton = this.getCustomeTitleBar().getRightGeneralButton();
		this.setConfirmEnabled(false);
		searchRecyclerView = findViewById(R.id.rv_search);
		contactRecyclerView = findViewById(R.id.rv);
		letterRecyclerView = findViewById(R.id.rv_slide);
		searchEditText = findViewById(R.id.et);
		clearImageView = findViewById(R.id.iv_clear);
		searchTextView = findViewById(R.id.tv_search);
		closeLayout = findViewById(R.id.ll_close);
		// Keeps memberList non-null so getSelectedMembers can iterate it even before data has
		// loaded.
		if(this.memberList == null)
		{
			this.memberList = new ArrayList<GroupMemberEntity>();
		}
		this.initView();
		// Titles read: create group chat, manage members, view members, invite to group and choose
		// new owner. Only a group owner in mode 1 sees the confirm button; everyone else there
		// gets a read-only view.
		if(usedFor == 0)
		{
			this.setTitle("创建群聊");
			this.confirmButton.setVisibility(View.VISIBLE);
			this.manageable = true;
		}
		else if(usedFor == 1)
		{
			boolean isManagable= isGroupOwner;
			if(isManagable)
			{
				this.setTitle("管理群员");		
				this.confirmButton.setVisibility(View.VISIBLE);
				this.manageable = true;
			}
			else
			{
				this.setTitle("查看群员");
				this.confirmButton.setVisibility(View.GONE);
				this.manageable = false;
			}
		}
		else if(usedFor == 2)
		{
			this.setTitle("邀请入群");
		}
		else if(usedFor == 3)
		{
			this.setTitle("选择新群主");
			// The only place transferMode is turned on; buildContactList and showSearchResult read
			// it when building rows.
			this.transferMode = true;
		}
	}

	/**
	 * Runs in the background. Mode 0 builds members from the local friends roster, where a null or
	 * empty roster gives an empty list. Modes 1 and 3 query the group's members with an empty
	 * second argument, and mode 2 queries the invite list. Any other mode returns a fresh
	 * DataFromServer.
	 */
	@Override
	protected DataFromServer queryData(String... params)
	{
		DataFromServer dfs = new DataFromServer();
		
		if(usedFor == 0)
		{
			Log.d("doContactHttp","USED_FOR_CREATE_GROUP = ");
			dfs.setSuccess(true);

			ArrayList<GroupMemberEntity> allItems = new ArrayList<GroupMemberEntity>();
			ArrayListObservable<RosterElementEntity2> friendList = MyApplication.getInstance(GroupCheckMemberActivity.this).getClientManager().getFriendsListProvider().getRoster(this, false);
			if(friendList != null && friendList.getDataList().size() > 0)
			{
				for(RosterElementEntity f : friendList.getDataList())
				{
					GroupMemberEntity b = this.convertToMember(f);
					if(b != null)
					{
						allItems.add(b);
					}
				}
			}

			dfs.setReturnValue(allItems);
		}
		else if(usedFor == 1)
		{
			Log.d("doContactHttp","USED_FOR_VIEW_OR_MANAGER_MEMBERS = ");
			return ContactListParser.queryGroupMembers(this.groupId, "");
		}
		else if(usedFor == 2)
		{
			Log.d("doContactHttp","USED_FOR_INVITE_MEMBERS = ");
			return ContactListParser.queryGroupMembersForInvite(this.groupId);
		}
		else if(usedFor == 3)
		{
			Log.d("doContactHttp","USED_FOR_TRANSFER = ");
			return ContactListParser.queryGroupMembers(this.groupId,"");
		}

		return dfs;
	}
	
	/**
	 * The parsed list is positional: index 0 is the mode, 1 the group id, 2 the owner flag and 3
	 * the extra parameter. The casts throw if the intent was built in a different shape.
	 */
	@Override
	protected void initDataFromIntent()
	{
		ArrayList al = ActivityIntents.parseGroupMemberListIntent(this.getIntent());
		
		this.usedFor = (Integer)al.get(0);
		this.groupId = (String)al.get(1);
		this.isGroupOwner = (Boolean)al.get(2);
		this.extraParam = (String)al.get(3);
		
		Log.w(TAG, "【群成员查看】Intent传进来的参数：usedForForInit="+this.usedFor+", gidForInit=" + this.groupId+", isGroupOwnerForInit="+isGroupOwner);

	}

	/**
	 * The confirm button acts by mode. Mode 1 submits a removal only when the user is the owner
	 * and at least one row is checked. Mode 2 submits the selected memberList entries. Mode 3
	 * passes only the operation code, and the target is read inside the task. Mode 0 has no branch
	 * here.
	 */
	@Override
	protected void initListeners()
	{
		this.confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if(usedFor == 1)
				{
					if(isGroupOwner)
					{
						ArrayList<ArrayList> srcGMInfos = getCheckedMemberInfos();
						if(srcGMInfos != null && srcGMInfos.size() > 0)
						{
							new GroupCheckMemberActivity.SubmitTask().execute(1, srcGMInfos);
						}
					}
				}
				else if(usedFor == 2)
				{
					// Invite sends the list from getSelectedMemberInfos, which reads
					// memberList.
					new GroupCheckMemberActivity.SubmitTask().execute(2, getSelectedMemberInfos());
				}
				else if(usedFor == 3)
				{
					new GroupCheckMemberActivity.SubmitTask().execute(3);
				}
			}
		});
	}

	/**
	 * Shows the contact list first, wires the search bar, builds all three recyclers and empties
	 * the letter and row lists. The recyclers must exist before buildContactList, which uses their
	 * adapters and layout manager.
	 */
	protected void initView()
	{
		this.switchToSearchMode(false);
		bindClickListeners();
		initContactRecycler();
		initSearchRecycler();
		initLetterRecycler();
		letterItems.clear();
		contactBeans.clear();
	}

	private void bindClickListeners(){
		clearImageView.setOnClickListener(this);
		searchTextView.setOnClickListener(this);
	}
	private void initContactRecycler() {
		 memberLayoutManager = new LinearLayoutManager(MyApplication.getAppContext(), LinearLayoutManager.VERTICAL, false);

		// Stack-from-end is on for this list; buildContactList then positions it explicitly with
		// scrollToPositionWithOffset.
		memberLayoutManager.setStackFromEnd(true);
		((DefaultItemAnimator) contactRecyclerView.getItemAnimator())
					.setSupportsChangeAnimations(false);
			contactRecyclerView.setLayoutManager(memberLayoutManager);
			memberLayoutManager.setSmoothScrollbarEnabled(true);
			memberLayoutManager.setAutoMeasureEnabled(true);
			contactRecyclerView.setHasFixedSize(true);
			contactRecyclerView.setNestedScrollingEnabled(false);
			// One ContactBean class is mapped to three binders. The class linker picks a binder
			// per row: type 1 is a letter header, type 3 is a head item, and anything else is a
			// member row.
			contactAdapter = new MultiTypeAdapter(contactItems);

			  contactAdapter.register(ContactBean.class)
					  .to(new CATvViewBinder(), new CANameTvViewBinder(new IChooseContactItemListener() {
						  @Override
						  public void onConfirm(ContactBean contactBean) {
							  GroupMemberEntity info = contactBean.getItem();
							  Log.d("GroupChat","onConfirm = " + JSON.toJSONString(contactBean));
							  // A tap is ignored when the bean's status is 0, when it carries no
							  // member, or when isNotSelectable rejects it (the owner's own row in
							  // manage mode).
							  if (contactBean.getStatus() != 0  && info != null && !isNotSelectable(info))
							  {
								  // In multi-select modes a tap toggles the row. In transfer mode
								  // every row is cleared first and the tapped row is then
								  // selected, so the choice stays single.
								  if(!transferMode)
								  {
									  info.setSelected(!info.isSelected());
								  }
								  else
								  {
									  clearSelection();
									  info.setSelected(true);
								  }
								  // Redraws only the tapped row. Its stored position equals its
								  // adapter index because buildContactList numbers rows
								  // consecutively, including after a skipped-header rollback.
								  contactAdapter.notifyItemChanged(contactBean.getPosition(), info);
								  updateConfirmText(getCheckedCount());
							  }
						  }
						  @Override
						  public void onHeadImg(GroupMemberEntity info) {
						  }
					  }),new CAHeadTvViewBinder(new IChooseContactHeadListener() {
						  @Override
						  public void onClick(StringItem item) {}
					  }))
					  .withClassLinker((mPosition, item) -> {
						  if (1 == item.getType()){
							  return CATvViewBinder.class;
						  } else if (3 == item.getType()){
							  return CAHeadTvViewBinder.class;
						  } else {
							  return CANameTvViewBinder.class;
						  }
					  });
		contactRecyclerView.setAdapter(contactAdapter);
		// On every scroll state change, records the first and last visible rows and the first
		// child's position and top offset, so a later rebuild can return to the same spot.
		contactRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				firstVisiblePosition = memberLayoutManager.findFirstVisibleItemPosition();
				int lastVisiblePosition = memberLayoutManager.findLastVisibleItemPosition();
				visibleItemCount = lastVisiblePosition - firstVisiblePosition;
				View firstItem = memberLayoutManager.getChildAt(0);
				firstItemOffset = firstItem.getTop();
				firstItemPosition = memberLayoutManager.getPosition(firstItem);
				Log.d("GroupChat","mFirstScroll = " + lastVisiblePosition);
				Log.d("GroupChat","mVisibleItemCount = " + visibleItemCount);

			}
		});
	}



	/**
	 * Configured like the contact list but over searchItems. It has no scroll listener, so there
	 * is no position restore; showSearchResult simply scrolls to the first row.
	 */
	private void initSearchRecycler(){
		 searchLayoutManager = new LinearLayoutManager(MyApplication.getAppContext(), LinearLayoutManager.VERTICAL, false);
		searchLayoutManager.setStackFromEnd(true);
		((DefaultItemAnimator) searchRecyclerView.getItemAnimator())
					.setSupportsChangeAnimations(false);
			searchRecyclerView.setLayoutManager(searchLayoutManager);
			searchLayoutManager.setSmoothScrollbarEnabled(true);
			searchLayoutManager.setAutoMeasureEnabled(true);
			searchRecyclerView.setHasFixedSize(true);
			searchRecyclerView.setNestedScrollingEnabled(false);
			searchAdapter = new MultiTypeAdapter(searchItems);

			searchAdapter.register(ContactBean.class)
					  .to(new CATvViewBinder(), new CANameTvViewBinder(new IChooseContactItemListener() {
						  @Override
						  public void onConfirm(ContactBean contactBean) {
							  GroupMemberEntity info = contactBean.getItem();
							  Log.d("GroupChat","onConfirm = " + JSON.toJSONString(contactBean));
							  if (contactBean.getStatus() != 0  && info != null && !isNotSelectable(info))
							  {
								  if(!transferMode)
								  {
									  info.setSelected(!info.isSelected());
								  }
								  else
								  {
									  clearSelection();
									  info.setSelected(true);
								  }
								  // Positions come from showSearchResult, which numbers search
								  // rows 0, 1, 2… to match their adapter indexes.
								  searchAdapter.notifyItemChanged(contactBean.getPosition(), info);
								  updateConfirmText(getCheckedCount());
							  }
						  }
						  @Override
						  public void onHeadImg(GroupMemberEntity info) {
						  }
					  }),new CAHeadTvViewBinder(new IChooseContactHeadListener() {
						  @Override
						  public void onClick(StringItem item) {}
					  }))
					  .withClassLinker((mPosition, item) -> {
						  if (1 == item.getType()){
							  return CATvViewBinder.class;
						  } else if (3 == item.getType()){
							  return CAHeadTvViewBinder.class;
						  } else {
							  return CANameTvViewBinder.class;
						  }
					  });
		searchRecyclerView.setAdapter(searchAdapter);
	}

	/**
	 * The side index adapter shares the letterItems list. Each row shows its letter, and a tap
	 * jumps the contact list to that letter's header.
	 */
	private void initLetterRecycler(){
		letterRecyclerView.setLayoutManager(new LinearLayoutManager(MyApplication.getAppContext(),LinearLayoutManager.VERTICAL,false));
		letterAdapter = new BaseQuickAdapter<StringItem,BaseViewHolder>(R.layout.item_contact_letter,letterItems) {
			@Override
			protected void convert(BaseViewHolder holder, StringItem item) {
				holder.setText(R.id.tv,item.getName());
				holder.getView(R.id.ll).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d("GroupChat","adapterSlide mFirstScroll = " + isScrolling);
						// The first tap stores the letter and posts message 1, so the jump runs on
						// a later message loop turn; every later tap scrolls at once.
						if (isScrolling){
							Log.d("GroupChat","dealScroll   adapterSlide mFirstScroll =true");
							scrollToLetter(item);
						} else {
							visibleItemCount = 7;
							isScrolling = true;
							selectedLetterItem = item;
							scrollHandler.sendEmptyMessage(1);
						}
					}
				});
			}
		};
		letterRecyclerView.setAdapter(letterAdapter);
	}
	
	/**
	 * Runs with the background result. Mode 0 keeps the friend list in memberList. Modes 1 and 3
	 * parse the response string into letter groups and build the visible rows. Mode 2 computes the
	 * friends who are not yet group members.
	 */
	@Override
	protected void refreshToView(Object dataObject)
	{
		if(usedFor == 0)
		{
			this.memberList = (ArrayList<GroupMemberEntity>)dataObject;
		}
		else if(usedFor == 1)
		{
			if (dataObject != null){
				Log.d("doContactHttp","mSearchBeanList0 = " + JSON.toJSONString(dataObject));
				contactRespList = ContactListParser.parseContactRespList((String)dataObject);
				buildContactList();
			}
		}
		else if(usedFor == 2)
		{
			// For each friend, group members are scanned in order and the scan stops at the first
			// uid match. A friend is added only if the last index is reached without a match.
			// Example: members [u1, u2] with friend u3 miss at i=0 and i=1, and i=1 is last, so u3
			// is added; friend u1 matches at i=0 and is not added. When no members are parsed the
			// inner loop never runs, so no friend is added.
			ArrayList<GroupMemberEntity> allItems = new ArrayList<GroupMemberEntity>();
			
			if(dataObject != null)
			{		
				ArrayList<GroupMemberEntity> gmListInGroupFromServerForCIB = ContactListParser.parseGroupMemberList((String)dataObject);
									
				ArrayListObservable<RosterElementEntity2> friendList = MyApplication.getInstance(GroupCheckMemberActivity.this).getClientManager().getFriendsListProvider().getRoster(this, false);
				for(RosterElementEntity f : friendList.getDataList())
				{
					for(int i = 0; i < gmListInGroupFromServerForCIB.size(); i++)
					{
						GroupMemberEntity mm = gmListInGroupFromServerForCIB.get(i);

						boolean isEqual = f.getUser_uid().equals(mm.getUser_uid());

						if(isEqual)
						{
							Log.i(TAG, "[i="+i+"]A正在匹配friend.getUser_uid()="+f.getUser_uid()+"，member.getUser_uid()="+mm.getUser_uid()+"， 匹配了吗？"+isEqual);
							break;
						}						
						else
						{
							Log.i(TAG, "[i="+i+"]B正在匹配friend.getUser_uid()="+f.getUser_uid()+"，member.getUser_uid()="+mm.getUser_uid()+"， 匹配了吗？"+isEqual);
						}						
						
						if(i == gmListInGroupFromServerForCIB.size() - 1)
						{
							GroupMemberEntity b = this.convertToMember(f);
							
							if(b != null)
							{
								allItems.add(b);						
							}						
						}
					}
				}
			}
			
			this.memberList = allItems;
		}
		else if(usedFor == 3)
		{
			if (dataObject != null){
				Log.d("doContactHttp","mSearchBeanList0 = " + JSON.toJSONString(dataObject));
				contactRespList = ContactListParser.parseContactRespList((String)dataObject);
				buildContactList();
			}
		}
	}

	/**
	 * The contact list and letter index are shown or hidden together, always opposite the search
	 * list. The checked-row readers decide which list to scan from the search list's visibility.
	 */
	public void switchToSearchMode(boolean isSearching){
		if (isSearching){
			contactRecyclerView.setVisibility(View.GONE);
			letterRecyclerView.setVisibility(View.GONE);
			searchRecyclerView.setVisibility(View.VISIBLE);
		} else {
			contactRecyclerView.setVisibility(View.VISIBLE);
			letterRecyclerView.setVisibility(View.VISIBLE);
			searchRecyclerView.setVisibility(View.GONE);
		}
	}

	/**
	 * The clear icon empties the field, restores the hint (enter ID, phone number or nickname) and
	 * returns to the contact list. The search text trims the input; an empty keyword returns to
	 * contacts, otherwise the search list is shown and a query is sent.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_clear:
				searchEditText.setText("");
				searchEditText.setHint("请输入ID或手机号或昵称");
				switchToSearchMode(false);
				break;
			case R.id.tv_search:
				searchKeyword = searchEditText.getText().toString().trim();
				if (!TextUtils.isEmpty(searchKeyword)){
					switchToSearchMode(true);
					searchMembers();
				} else {
					switchToSearchMode(false);
				}
				break;
		}
	}

	/**
	 * params[0] is the operation code: 1 removes members using params[1] triples, 2 invites using
	 * params[1] triples, and 3 transfers ownership to the first checked member. A progress dialog
	 * with the submitting text is shown while it runs.
	 */
	protected class SubmitTask
			 extends ProgressAsyncTask<Object, Integer, DataFromServer>
	{
		private int operation = 0;	
		private Object[] params = null;
		private RosterElementEntity currentUser = null;
		
		public SubmitTask()
		{
			super(GroupCheckMemberActivity.this, GroupCheckMemberActivity.this.$$(R.string.general_submitting));
			// The logged-in user is captured when the task is created. Operations 1 and 2 skip the
			// request and report failure when it is null.
			this.currentUser = MyApplication.getInstance(GroupCheckMemberActivity.this).getClientManager().getLocalUserInfo();
		}
		
		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			this.params = params;
			this.operation = (Integer)params[0];

			if(operation == 1)
			{
				if(this.currentUser != null)
				{
					return ContactListParser.submitRemoveMembers(this.currentUser.getUser_uid(), GroupListManager.getGroupMemberNickname(context, groupId), groupId, (ArrayList<ArrayList>)params[1]);
				}
			}
			else if(operation == 2)
			{
				if(this.currentUser != null)
				{
					return ContactListParser.submitInviteMembers(this.currentUser.getUser_uid(), GroupListManager.getGroupMemberNickname(context, groupId), groupId, (ArrayList<ArrayList>)params[1]);
				}
			}
			else if(operation == 3)
			{
				// The transfer target and the cached group must both be found; otherwise no
				// request is made and the fallback failure result is returned.
				GroupMemberEntity gme = getFirstCheckedMember();
				GroupEntity ge = MyApplication.getInstance(context).getClientManager().getGroupsProvider().findGroupById(groupId);
				
				Log.i(TAG, "【转让群主-DEBUG-A】gme="+gme+", ge="+ge+
							", GroupsProvider.sie="+MyApplication.getInstance(context).getClientManager().getGroupsProvider().getGroupCount());
				
				if(gme != null && ge != null)
				{
					Log.e(TAG, "【转让群主-DEBUG-B】HTTP请求已经提交了！！！");
					// The new owner's name is sent as resolved by pickNicknameOrDefault from the
					// nickname and the in-group nickname.
					return ContactListParser.submitTransferOwner(this.currentUser.getUser_uid(), gme.getUser_uid(), GroupListManager.pickNicknameOrDefault(gme.getNickname(), gme.getNickname_ingroup()), groupId);
				}
			}

			// Reached when an operation's preconditions fail or the code is not 1 to 3; reports
			// failure without contacting the server.
			DataFromServer dfs = new DataFromServer();
			dfs.setSuccess(false);			
			return dfs;
		}

		@Override
		protected void onPostExecuteImpl(Object returnValue)
		{			
			// The server replies with a short code string, and "1" means success. Other codes
			// depend on the operation: for invite, "2" means the group is full; for transfer, "2"
			// means the caller is no longer owner, "3" that the target is not in the group and "4"
			// that the target lacks the needed rights.
			String response = (String)returnValue;
			String msgNote = null;
			boolean updateSucess = "1".equals(response);

			// Starts as the generic success or failure text; the branches below may replace it
			// with an operation-specific message.
			msgNote =  $$(updateSucess?R.string.user_info_update_success:R.string.general_faild);
			
			Log.e(TAG, "【转让群主-DEBUG-C】进onPostExecuteImpl里了，updateSucess="+updateSucess+"， result="+returnValue);
			
			//成功后所执行的代码
			if(operation == 1)
			{
				if(updateSucess)
				{
					// After a removal the checked rows are read again to shrink the cached member
					// count by that many. If the group is cached, a removal notice is also written
					// and the group list is refreshed in the background.
					ArrayList<GroupMemberEntity> checkdMember = getCheckedMembers();

					this.updateGroupMemberCount(groupId, - checkdMember.size());

					GroupEntity group = MyApplication.getInstance(GroupCheckMemberActivity.this).getClientManager().getGroupsProvider().findGroupById(groupId);
					if(group != null)
					{
						ChatMessageStore.addMembersRemovedMessage(GroupCheckMemberActivity.this, checkdMember, groupId, group.getG_name());

						MyApplication.getInstance(GroupCheckMemberActivity.this).getClientManager().getGroupsProvider().refreshGroupsAsync(GroupCheckMemberActivity.this);
					}
				}
			}
			else if(operation == 2)
			{
				if(updateSucess)
				{
					// Invite counts and names the same memberList selections that were sent as the
					// payload.
					ArrayList<GroupMemberEntity> checkdMember = getSelectedMembers();

					this.updateGroupMemberCount(groupId, checkdMember.size());
					GroupEntity group = MyApplication.getInstance(GroupCheckMemberActivity.this).getClientManager().getGroupsProvider().findGroupById(groupId);

					if(group != null)
					{
						ChatMessageStore.addMembersInvitedMessage(GroupCheckMemberActivity.this, checkdMember, groupId, group.getG_name());
						MyApplication.getInstance(GroupCheckMemberActivity.this).getClientManager().getGroupsProvider().refreshGroupsAsync(GroupCheckMemberActivity.this);
					}

					// Replaces the generic success text with an invitation-succeeded message.
					msgNote = "邀请成功！";
				}
			}
			else if(operation == 3)
			{
				if(updateSucess)
				{
					// On a successful transfer the cached group gets the new owner's uid and name,
					// this screen stops treating the user as owner, and a transfer notice is
					// recorded. The updated group is then returned to the caller under
					// "__updatedGroupInfo__" before the activity finishes.
					GroupMemberEntity gme = getFirstCheckedMember();
					
					Log.e(TAG, "【转让群主-DEBUG-D】"+"transferTo="+gme);

					if(gme != null)
					{	
						GroupEntity ge = MyApplication.getInstance(GroupCheckMemberActivity.this).getClientManager().getGroupsProvider().findGroupById(groupId);

						Log.e(TAG, "【转让群主-DEBUG-E】ge="+ge);

						if(ge != null)
						{
							ge.setG_owner_user_uid(gme.getUser_uid());
							ge.setG_owner_name(GroupListManager.pickNicknameOrDefault(gme.getNickname(), gme.getNickname_ingroup()));
							isGroupOwner = false;
							ChatMessageStore.addOwnerTransferredMessage(GroupCheckMemberActivity.this, ge.getG_owner_name(), groupId, ge.getG_name());
							
							Intent intent = new Intent();
							intent.putExtra("__updatedGroupInfo__", ge);
							setResult(RESULT_OK, intent);
							
							this.finishActivity();

							Log.e(TAG, "【转让群主-DEBUG-F】activityFinish了！");
						}
					}
				}	
			}

			// On success every operation shows its message as an OK toast and closes the screen.
			// Failures fall through to a dialog or a warning toast.
			if(updateSucess)
			{
				WidgetUtils.showToast(GroupCheckMemberActivity.this
						, msgNote
						, WidgetUtils.ToastType.OK);

				this.finishActivity();
			}
			else
			{
				// the group is full
				if("2".equals(response) && operation == 2)
				{
					new AlertDialogBuilder(GroupCheckMemberActivity.this)
						.setTitle(R.string.general_tip).setMessage("该群已满，请加入其它群！")
						.setPositiveButton(R.string.general_ok, null)
						.setNegativeButton(R.string.general_cancel, null).show();
				}
				else
				{
					if(operation == 3)
					{
						if("2".equals(response))
						{
							// These messages say the user is no longer the owner, the chosen
							// member is not in the group, or the chosen member lacks the rights to
							// take over; each names the chosen member where relevant.
							msgNote =  "您已不是群主，本次转让失败！";
						}
						else if("3".equals(response))
						{
							GroupMemberEntity gme = getFirstCheckedMember();
							if(gme != null)
							{
								msgNote =  GroupListManager.pickNicknameOrDefault(gme.getNickname(), gme.getNickname_ingroup())+"不在群内，本次转让失败！";
							}
						}
						else if("4".equals(response))
						{
							GroupMemberEntity gme = getFirstCheckedMember();
							if(gme != null)
							{
								msgNote =  GroupListManager.pickNicknameOrDefault(gme.getNickname(), gme.getNickname_ingroup())+"对方权限不够，请通知对方提高权限";
							}
						}
					}

					WidgetUtils.showToast(GroupCheckMemberActivity.this
						, msgNote
						, WidgetUtils.ToastType.WARN);
				}
			}
		}
		
		/**
		 * 群成员数量更新。
		 *
		 * @param groupId 要更新的群的gid
		 * @param step 步长。正插入负删除哦
		 */
		private void updateGroupMemberCount(String groupId, int step)
		{
			// A missing or unparsable count is read as 1, the step is added and the result is kept
			// at 1 or more. Example: "5" with step -3 gives "2", and "5" with step -6 gives "1".
			// The new count is stored on the cached group and returned to the caller under
			// "__currentGroupMemberCount__".
			GroupEntity group = MyApplication.getInstance(GroupCheckMemberActivity.this).getClientManager().getGroupsProvider().findGroupById(groupId);
			if(group != null)
			{
				int characterIndex = com.selsatec.epc.common.util.CommonUtils.getIntValue(group.getG_member_count(), 1);
				characterIndex += step;
				characterIndex = characterIndex < 1 ? 1 : characterIndex;
				String groupMemberCountGotAfter = characterIndex+"";

				group.setG_member_count(groupMemberCountGotAfter);

				Intent intent = new Intent();
				intent.putExtra("__currentGroupMemberCount__", groupMemberCountGotAfter);
				setResult(RESULT_OK, intent);
			}
		}
		
		/**
		 * Closes the enclosing activity from inside the task.
		 */
		private void finishActivity()
		{
			GroupCheckMemberActivity.this.finish();
		}
	}

	/**
	 * True only in manage mode for a group owner looking at their own row, so the owner cannot
	 * select themselves for removal.
	 */
	private boolean isNotSelectable(GroupMemberEntity info) {
		return usedFor == 1 && isGroupOwner && isCurrentUser(info);
	}

	/**
	 * Compares uids with the logged-in user; the result is false when either the login info or the
	 * member is null.
	 */
	private boolean isCurrentUser(GroupMemberEntity info){
		boolean isCurrentUser = false;
		RosterElementEntity loginInfo = MyApplication.getInstance(GroupCheckMemberActivity.this).getClientManager().getLocalUserInfo();
		if (loginInfo != null && info != null && info.getUser_uid().equals(loginInfo.getUser_uid())){
			isCurrentUser = true;
		}
		return isCurrentUser;
	}

	/**
	 * Disabled look: a translucent red background with half-transparent white text. The label is
	 * "删除" (delete) for an owner managing members and "确定" (confirm) otherwise.
	 */
	private void updateConfirmButton(){
		confirmButton.setBackgroundResource(R.drawable.common_btn_red_2018_transparent);
		confirmButton.setTextColor(getResources().getColor(R.color.white_50transparent));
		confirmButton.setEnabled(false);
		confirmButton.setText(usedFor == 1 && isGroupOwner
				? "删除"
				: "确定");
	}

	/**
	 * Enabling sets the solid background and white text; disabling delegates to
	 * updateConfirmButton, which also resets the label.
	 */
	private void setConfirmEnabled(boolean enabled) {
		if (enabled) {
			confirmButton.setBackgroundResource(R.drawable.common_btn_red_2018);
			confirmButton.setTextColor(getResources().getColor(R.color.white));
			confirmButton.setEnabled(true);
		} else {
			updateConfirmButton();
		}
	}

	/**
	 * Puts the given row at the very top of the list with no pixel offset.
	 */
	public static void scrollToPosition(LinearLayoutManager layoutManager, int toPosition) {
		layoutManager.scrollToPositionWithOffset(toPosition,0);
	}

	/**
	 * Example: 3 checked rows in owner manage mode give "删除(3)". Transfer mode shows a plain
	 * confirm label because only one row can be picked, and other modes show "确定(n)". A count of 0
	 * disables the button and resets its label.
	 */
	private void updateConfirmText(int checkedCount) {
		if (checkedCount > 0) {
			setConfirmEnabled(true);
			if (usedFor == 1 && isGroupOwner) {
				confirmButton.setText("删除(" + checkedCount + ")");
			} else if (usedFor == 3){
				confirmButton.setText("确定");
			} else {
				confirmButton.setText("确定(" + checkedCount + ")");
			}
		} else {
			setConfirmEnabled(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


}
