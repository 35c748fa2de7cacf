/*
 * Shows the list of incoming friend requests and keeps the stored request count and badge in step
 * with it. queryData fetches the raw data, and refreshToView parses it into FriendRequestItem
 * rows. A row is unread when its ex10 time is later than the saved last-request time. The first
 * parsed entry is then saved as the latest request, the badge is zeroed and its time becomes the
 * new threshold. Tapping a row opens the processing screen with request code 1. An OK result
 * removes rows for the returned UID, and each removed row takes one off the count and the badge.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import app.AppContext;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selsatec.android.widget.DataListAdapter;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import app.alarm.AlarmManager;
import app.alarm.AvatarLoader;
import app.remote.OfflineFriendRequestTask;

import app.util.IntentFactory;
import app.util.PreferenceStore;

import java.util.ArrayList;

import text.StringUtils;
import app.model.FriendRequestItem;

/**
 * 好友认证请求消息列表界面.
 *
 * */
public class FriendsReqListActivity extends DataLoadableActivity {

	/**
	 * Filled by the adapter; hidden whenever the adapter reports no items.
	 */
	private ListView listView;
	/**
	 * Shown in place of the list when the adapter is empty; notifyDataSetChanged toggles it.
	 */
	private LinearLayout noAlarmsLayout = null;
	
	/**
	 * refreshToView replaces all of its rows, and removeRequestByUid deletes single rows from it.
	 */
	private FriendsReqListAdapter adapter;

	
	/**
	 * 从列表中清除指定UID对应的好友认证请求项.
	 * 
	 * @param removeUID 要清除的请求发起方UID
	 */
	private void removeRequestByUid(String removeUID) {
		// Walks backwards so that removing index i does not shift items not yet visited. With
		// matches at 0 and 2 of three rows, 2 goes first and 0 is still valid. Every row with the
		// UID is removed, not just the first.
		for(int i =adapter.getListData().size()-1; i >= 0; i--) {
			FriendRequestItem fri = adapter.getListData().get(i);
			// Rows without an entity have no UID to compare and are left in place.
			if(fri.getEntity() != null) {
				if(fri.getEntity().getUser_uid().equals(removeUID)) {
					adapter.removeItem(i);
					// Each removed row lowers the stored count and the badge by one, so two rows
					// for the same UID lower each by two.
					AppContext.getChatAppManager().getDataStore().updateSnsFriendRequestCount(AlarmManager.ALARM_TYPE_FRIEND_REQUEST, null, -1);
					AppContext.getInstance().getFriendRequestBadge().addToCount(-1, true);
				}
			}
		}
	}

	@Override
	protected void initListeners() {
		// Request code 1 is the one onActivityResult checks for.
		listView.setOnItemClickListener((parent, view, position, id) -> {
            // 点击后跳转到对方的个人信息界面，同时带回处理结果
            FriendRequestItem fri = adapter.getItem(position);
            if(fri.getEntity() != null) {
                startActivityForResult(IntentFactory.newFriendReqProcessIntent(FriendsReqListActivity.this, fri.getEntity()), 1);
            }
            else {
                // A row without an entity cannot open the processing screen, so a notice that must
                // be dismissed with its button is shown instead.
                new AlertDialogBuilder(FriendsReqListActivity.this)
                .setCancelable(false)
                .setTitle($$(R.string.general_prompt))
                .setMessage($$(R.string.verification_reminders_goto_friendinfo_invalid_data))
                .setPositiveButton($$(R.string.general_got_it), null)
                .show();
            }
        });
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		customeTitleBarResId = R.id.main_verification_reminders_list_titleBar;
		this.setContentView(R.layout.sns_friends_req_list_activity);

		noAlarmsLayout = (LinearLayout)this.findViewById(R.id.main_verification_reminders_list_noAlarmsLL);		
		listView = (ListView)this.findViewById(R.id.main_verification_reminders_list_listView);
		
		// 为ListView对象加ListAdapter（即每一个项将要显示什么）
		adapter = new FriendsReqListAdapter(this);
		
		// The adapter is attached while still empty; later data changes go through its
		// notifyDataSetChanged, which switches between list and empty layout.
		listView.setAdapter(adapter);
		
		setTitle(R.string.verification_reminders_title);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only results from row taps count, and only RESULT_OK removes a row. Any other result
		// code leaves the list and counts unchanged. The UID is read from the
		// "__friendInfoForInit__" extra.
		if(requestCode == 1) {
			// 如果返回的结果是“同意”，则直接从RequestList列表中将对应项删除
			if(resultCode == RESULT_OK) {
				// 将对应的好友认证项移除
				removeRequestByUid(data.getStringExtra("__friendInfoForInit__"));
			}
		}
	}

	@Override
	protected DataFromServer queryData(String... params) {
		// The params are ignored; the fetch takes only this activity.
		return OfflineFriendRequestTask.fetchFriendRequests(this);
	}

	@Override
	protected void refreshToView(Object result) {
		// A null result leaves the rows, badge and saved time as they were.
		if(result != null) {
			// 解析服务器端返回回来的数据（业务是好友申请请求，返回的数据结构是RosterElementEntity实体的列表）
			ArrayList<RosterElementEntity2> resultList = RainbowHttpApi.parseRosterList((String)result);

			// 将服务端返回的数据结构转换成本地所定义的数据结构
			ArrayList<FriendRequestItem> fris = new ArrayList<FriendRequestItem>();
			// An empty result takes the else branch: stored requests are cleared, the badge is
			// reset and the adapter receives an empty list, so the empty layout shows.
			if(resultList.size() > 0) {
				// This is the threshold for unread rows, and the comparison is strict. If it is
				// 1000, an entry with ex10 "1500" is unread and one with "1000" is read.
				long lastReqTime = PreferenceStore.getLastRequestTime(AppContext.getContext());

				for(RosterElementEntity2 r : resultList) {
					long reqTime = StringUtils.parseLong(r.getEx10());
					String dateStr = r.getEx1();
					// When ex1 is empty, a default text is passed to the row instead.
					if( StringUtils.isEmpty(dateStr, true) )
						dateStr = $$(R.string.verification_reminders_list_item_content);

					fris.add(new FriendRequestItem(dateStr, reqTime, reqTime>lastReqTime, r));
				}

				// 保存最近好友申请的时间
				RosterElementEntity lastestFriedRequest = resultList.get(0);
				// The first parsed entry is taken as the newest. Its time becomes the threshold
				// saved below, so on the next load only later requests show as unread.
				long lastestDateTime = StringUtils.parseLong(lastestFriedRequest.getEx10());
				// 更新最新一条好友认证请求的提醒
				AppContext.getChatAppManager().getDataStore().saveLatestFriendRequest(lastestFriedRequest.getUser_uid(), lastestFriedRequest.getNickname(), lastestDateTime, 0, true, false);
				// The badge is zeroed because the requests are now on screen.
				AppContext.getInstance().getFriendRequestBadge().setCount(0, true);

				// This is saved after the rows are built, so the rows of this load were still
				// compared against the previous threshold.
				PreferenceStore.setLastRequestTime(this, lastestDateTime);
			}
			else {
				// 清除所有好友请求提醒
				AppContext.getChatAppManager().getDataStore().removeAllSnsFriendRequests();
				AppContext.getInstance().getFriendRequestBadge().reset(true);
			}

			// 重新设置给适配器
			adapter.setListData(fris);
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////
	private class FriendsReqListAdapter extends DataListAdapter<FriendRequestItem> {
		
		public FriendsReqListAdapter(Activity context) {
			super(context, R.layout.sns_friends_req_list_item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A null convertView means no recycled row is available and a new one must be
			// inflated.
			boolean create = (convertView == null);
			FriendRequestItem fri  = listData.get(position);

			// list的每一项要显示的界面（即每一个list项目的界面）
			if (create) {
				// The view is inflated without a parent; the ListView attaches it.
				convertView = layoutInflater.inflate(itemResId, null);
			}

			// 界面元素绑定
			TextView main_verification_reminders_list_item_titleView = (TextView) convertView.findViewById(R.id.main_verification_reminders_list_item_titleView);
			TextView main_verification_reminders_list_item_msgView = (TextView) convertView.findViewById(R.id.main_verification_reminders_list_item_msgView); 
			TextView main_verification_reminders_list_item_dateView = (TextView) convertView.findViewById(R.id.main_verification_reminders_list_item_dateView);
			ImageView main_verification_reminders_list_item_iconView = (ImageView) convertView.findViewById(R.id.main_verification_reminders_list_item_iconView);

			ImageView multi_chatting_list_view_arrowIco = (ImageView) convertView.findViewById(R.id.multi_chatting_list_view_arrowIco);
			Button multi_chatting_list_view_agreeBtn = (Button) convertView.findViewById(R.id.multi_chatting_list_view_agreeBtn);

			// 界面元数数据赋值
			main_verification_reminders_list_item_titleView.setText(fri.getEntity().getNickname()); // 昵称
			main_verification_reminders_list_item_msgView.setText(fri.getContent());	// 请求消息描述
			main_verification_reminders_list_item_dateView.setText(fri.getDateText());  // 显示UI的日期文本

			// * BEGIN: 未处理过的好友请求，UI显示是不同的
			if(fri.isUnread()) {
				// Unread rows show the agree button and hide the arrow and date; read rows do the
				// reverse. Both branches set all three views because rows are recycled.
				multi_chatting_list_view_agreeBtn.setVisibility(View.VISIBLE);
				multi_chatting_list_view_arrowIco.setVisibility(View.GONE);
				main_verification_reminders_list_item_dateView.setVisibility(View.GONE);
			} else {
				multi_chatting_list_view_agreeBtn.setVisibility(View.GONE);
				multi_chatting_list_view_arrowIco.setVisibility(View.VISIBLE);
				main_verification_reminders_list_item_dateView.setVisibility(View.VISIBLE);
			}
			// * END: 未处理过的好友请求，UI显示是不同的

			Glide.with(context).clear(main_verification_reminders_list_item_iconView);
			// Clearing any Glide load on a recycled row first keeps a previous user's avatar from
			// appearing over the default one.
			main_verification_reminders_list_item_iconView.setImageResource(R.drawable.default_avatar_yuan); // 界面显示默认显示的头像id
			String user_uid = null, nickName = null;
			if(fri.getEntity() != null){
				fri.getEntity().getUserAvatarFileName();
				user_uid = fri.getEntity().getUser_uid();
				nickName = fri.getEntity().getNickname();
			}
			// The file name comes from the UID, so UID 400070 gives "400070_pic.jpg".
			AvatarLoader.loadAvatarIfNamed(context, user_uid, (user_uid+"_pic.jpg"), main_verification_reminders_list_item_iconView, 25, R.drawable.default_avatar_yuan, false, false, nickName);

			return convertView;
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Runs on every data-change notice, so removing the last row switches straight to the
			// empty layout.
			if(this.getCount() <= 0) {
				noAlarmsLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				noAlarmsLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}

	}
}
