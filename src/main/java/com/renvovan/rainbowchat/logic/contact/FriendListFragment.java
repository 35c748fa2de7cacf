/*
 * Contact list screen content. It builds the adapter with three header rows and one footer row,
 * then fills the friend band from FriendsViewModel LiveData and refreshes the first header from
 * FriendsReqViewModel's unread request count. Both view models are reloaded on resume, when the
 * page becomes visible and on an "updateOnlineNotice" EventBus string. Taps arrive through the
 * adapter's ItemClickListener callbacks and open chat, request, search or group screens. A letter
 * index bar scrolls to the first friend for a letter. The fragment also owns a gift popup and a
 * gift-received observer, registered while its view exists and released in onDestroyView.
 */
package com.renvovan.rainbowchat.logic.contact;

import app.AppContext;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat3.GiftReceivedHandler;
import listitem.ContactItem;
import listitem.FooterItem;
import listitem.FriendRequestHeader;
import listitem.HeaderItem;
import app.gift.ui.GiftPopupWindow;
import app.util.AppLog;
import app.util.IntentFactory;

import com.selsatec.android.widget.DataLoadableFragment;
import com.selsatec.android.widget.LetterIndexBar;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.contact.viewholder.foot.FooterItemViewHolder;
import com.renvovan.rainbowchat.logic.contact.viewholder.foot.FriendCountItemViewHolder;
import com.renvovan.rainbowchat.logic.contact.viewholder.head.AddFriendItemViewHolder;
import com.renvovan.rainbowchat.logic.contact.viewholder.head.FriendRequestItemViewHolder;
import com.renvovan.rainbowchat.logic.contact.viewholder.head.GroupItemViewHolder;
import com.renvovan.rainbowchat.logic.contact.viewholder.head.HeaderItemViewHolder;
import com.renvovan.rainbowchat.logic.contact.viewmodel.FriendsReqViewModel;
import com.renvovan.rainbowchat.logic.contact.viewmodel.FriendsViewModel;

import java.util.List;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FriendListFragment
	extends DataLoadableFragment
	implements LetterIndexBar.OnLetterSelectionListener, FriendListAdapter.ItemClickListener
{
	private static final String TAG3 = FriendListFragment.class.getSimpleName();
	
	private FriendListAdapter       adapter;
	private RecyclerView            recyclerView;
	private LinearLayoutManager     layoutManager;
	private LetterIndexBar          letterIndexBar;
	private TextView                letterTextView;
	private FriendsViewModel        friendsViewModel;

	/**
	 * Stored even before the views exist; setupViews applies it when the index bar is created.
	 */
	private boolean                 letterIndexVisible;
	private FriendsReqViewModel friendsReqViewModel;

	/**
	 * Created lazily by showPopup and kept across view recreation, so its observer is registered
	 * again in setupViews.
	 */
	private GiftPopupWindow popupWindow = null;
	private Observer observer = null;
	
	private void observeViewModels()
	{
		// Observers are tied to the view lifecycle, so they stop when the view is destroyed and
		// are added again on each createContentView.
		friendsViewModel.getContactsLiveData().observe(getViewLifecycleOwner(), this::onFriendsLoaded);
		friendsViewModel.getLiveStatusLiveData().observe(getViewLifecycleOwner(), this::onDataChanged);
		friendsReqViewModel.getUnreadCountLiveData().observe(getViewLifecycleOwner(), this::onUnreadReqCountChanged);
	}
	
	private void setupViews()
	{
		// contentView is set by the superclass, so this must run after super.createContentView.
		recyclerView = contentView.findViewById(R.id.usersRecyclerView);
		letterIndexBar = contentView.findViewById(R.id.quickIndexBar);
		letterTextView = contentView.findViewById(R.id.indexLetterTextView);
		
		adapter = createAdapter();
		// The listener is set before headers are added, so header rows never exist without click
		// handling.
		adapter.setItemClickListener(this);
		// addHeaderItems reads friendsReqViewModel, so initOnCreate must have created the view
		// models before this runs.
		addHeaderItems();
		addFooterItems();
		recyclerView.setAdapter(adapter);
		
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		
		if (letterIndexVisible) {
			letterIndexBar.setVisibility(View.VISIBLE);
			letterIndexBar.setOnLetterIndexSelectionListener(this);
		}
		else {
			letterIndexBar.setVisibility(View.GONE);
		}

		// 注册与接收礼物相关事件的观察者
		observer = new GiftReceivedHandler(getActivity());
		AppContext.getChatAppManager().getChatDataReceiver().setGiftReceivedObserver(observer);

		// 如果popupWindow之前已被创建过，则此处需要重新注册其观察者
		if(popupWindow != null)
			popupWindow.registerObserver();
	}
	
	private void onFriendsLoaded(List<ContactItem> chats)
	{
		// 显示主内容视图
		showContent();
		
		// Replaces the friend band and redraws all rows, headers and footers included.
		adapter.setFriends(chats);
		
		AppLog.logInfo(TAG3, "@@@@【FriendListFragment】收到reload完成的postValue！");
	}
	
	private void onDataChanged(Object o)
	{
		// 好友变更提醒
		notifyVisibleItemsChanged(layoutManager, adapter);
		
		AppLog.logInfo(TAG3, "@@@@【FriendListFragment】收到dataChanged完成的postValue！");
	}
	
	private void onUnreadReqCountChanged(Integer unreadCount)
	{
		// 未读好友请求监控代码
		adapter.updateHeader(0, new FriendRequestHeader(unreadCount));
		adapter.notifyItemChanged(0);
		
		AppLog.logInfo(TAG3, "@@@@【FriendListFragment】收到unreadreqCount变动的postValue！");
	}
	
	public void addFooterItems() {
		addFooter(FriendCountItemViewHolder.class, R.layout.contact_item_footer, new FooterItem());
	}
	
	public void addHeaderItems() {
		// The order of these three calls sets header indexes 0, 1 and 2, which onHeaderClick
		// relies on.
		addHeader(FriendRequestItemViewHolder.class, R.layout.contact_item_header_friendreq, new FriendRequestHeader(friendsReqViewModel.getUnreadCount()));
		addHeader(AddFriendItemViewHolder.class, R.layout.contact_item_header_addfriend, new HeaderItem());
		addHeader(GroupItemViewHolder.class, R.layout.contact_item_header_groups, new HeaderItem());
	}
	
	protected FriendListAdapter createAdapter() {
		return new FriendListAdapter(this);
	}
	
	@Override
	protected int getContentLayoutResId()
	{
		return R.layout.contact_list_fragment;
	}


	public void showPopup()
	{
		// The popup and its observer are created only on first use; later calls only refresh and
		// show it.
		if(popupWindow == null){
			popupWindow = new GiftPopupWindow(true, getActivity(), null);
			// 注册与接收礼物相关事件的观察者
			popupWindow.registerObserver();
		}
		// 刷新礼物列表数据
		popupWindow.refreshData();
		// 显示弹窗
		View container = getView();
		popupWindow.showAtLocation(container, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}


	/**
	 * 设置是否显示A-Z字母索引视图.
	 * <p>
	 * 默认值是：隐藏。
	 * 
	 * @return 返回当前Fragment对象
	 */
	public FriendListFragment setLetterIndexVisible(boolean letterIndexVisible)
	{
		// If the views are not built yet only the flag is stored; otherwise the bar is updated
		// right away.
		this.letterIndexVisible = letterIndexVisible;
		if(letterIndexBar != null){
			letterIndexBar.setVisibility(letterIndexVisible ? View.VISIBLE : View.GONE);
			letterIndexBar.setOnLetterIndexSelectionListener(this);
			// 手动刷新
			letterIndexBar.invalidate();
		}
		return this;
	}

	@Override
	public void onFriendClick(ContactItem item) {
		try 
		{
			Intent intent = IntentFactory.newFriendChattingIntent(getContext(), item.getUserInfo().getUser_uid());
			startActivity(intent);
		}
		catch (Exception e) {
			AppLog.logInfo(TAG3, "打开好友聊天界面失败：" + e);
		}
	}

	@Override
	public void onHeaderClick(int index) {
		AppLog.logInfo(TAG3, "点击了头item，index=" + index+"!!!!!!!");

		// The indexes match the order used in addHeaderItems: friend requests, add friend, then
		// groups.
		if(index == 0) {
			Intent intent = IntentFactory.newFriendsReqListIntent(getActivity());
			startActivity(intent);
		}
		else if(index == 1) {
			Intent intent = IntentFactory.newFindFriendFormIntent(getActivity());
			startActivity(intent);
		}
		else if(index == 2) {
			Intent intent = IntentFactory.newGroupsIntent(getContext(), false);
			startActivity(intent);
		}

	}

	/**
	 * Footer taps are received but trigger nothing.
	 */
	@Override
	public void onFooterClick(int index) {

	}
	
	@Override
	public void onLetterChanged(String letter)
	{
		// The selected letter is shown even when the list is empty and no scroll happens.
		letterTextView.setVisibility(View.VISIBLE);
		letterTextView.setText(letter);

		List<ContactItem> friends = adapter.getFriends();
		if (friends == null || friends.isEmpty())
			return;

		// The first marker scrolls to position 0, the top header; the second scrolls to position
		// getHeaderCount(), the first friend.
		if ("\u2191".equalsIgnoreCase(letter))
		{
			layoutManager.scrollToPositionWithOffset(0, 0);
		}
		else if ("\u2606".equalsIgnoreCase(letter))
		{
			layoutManager.scrollToPositionWithOffset(adapter.getHeaderCount(), 0);
		}
		else if ("#".equalsIgnoreCase(letter))
		{
			// Only an exact "#" sort letter matches here; the first such friend is scrolled to.
			for (int i = 0; i < friends.size(); i++)
			{
				ContactItem item = friends.get(i);
				if(item.getSortLetter().equals("#"))  
				{
					layoutManager.scrollToPositionWithOffset(adapter.getHeaderCount() + i, 0);
					break;
				}
			}
		}
		else
		{
			// This scans for the first friend whose sort letter is at or after the chosen letter,
			// which assumes friends are sorted by letter. With sort letters A, A, C, D and 3
			// headers, choosing "B" stops at i = 2 and scrolls to position 5. If no letter
			// qualifies, the list does not move.
			for (int i = 0; i < friends.size(); i++)
			{
				ContactItem item = friends.get(i);
				if (item.getSortLetter().compareTo(letter) >= 0)
				{
					layoutManager.scrollToPositionWithOffset(i + adapter.getHeaderCount(), 0);
					break;
				}
			}
		}
	}
	
	@Override
	public void onTouchReleased()
	{
		letterTextView.setVisibility(View.GONE);
	}

	@Override
	protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {

		// 注册EventBus事件订阅
		EventBus.getDefault().register(this);

		View contentView = super.createContentView(inflater, parent);
		setupViews();

		// Observing starts after setupViews because the callbacks use the adapter and
		// layoutManager created there.
		observeViewModels();

		return contentView;
	}

	/**
	 * 【生命周期回调】当startActivityForResult的回调方法.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 1003 refreshes the score, and only if the popup has already been
		// created.
		if(requestCode == 1003 && this.popupWindow != null)
			this.popupWindow.refreshScore();
	}



	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);

		// 解注册与接收礼物相关事件的观察者
		AppContext.getChatAppManager().getChatDataReceiver().setGiftReceivedObserver(null);

		// 解注册礼物弹窗的观察者
		if(popupWindow != null)
			popupWindow.unregisterObserver();
	}

	/**
	 * 接收EventBus事件通知.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(String s) {
		// Any other posted String is ignored by this fragment.
		if(!TextUtils.isEmpty(s) && "updateOnlineNotice".equals(s)) {

			if(this.friendsViewModel != null) {
				// 好友信息（如在线状态等）同步更新一下
				friendsViewModel.reloadFriendsData();
			}
			if(this.friendsReqViewModel != null) {
				// 刷新未读"好友/群"申请条数
				friendsReqViewModel.reloadUnreadCount();
			}
		}
	}

	@Override
	public void onResume() {
		// 每次当此fragment被返回到前台(并被用户看得见)时，就触发自动加载
		super.onResume();

		AppLog.logInfo(TAG3, "@@@@ AA-onResume已被调用，马上开始 reloadFriendsData()、reloadUnreadCountData()... "+System.currentTimeMillis());
		// These calls assume initOnCreate found an activity; the reload results arrive through the
		// observers added in observeViewModels.
		this.friendsViewModel.reloadFriendsData();
		this.friendsReqViewModel.reloadUnreadCount();
	}

	@Override
	protected void initOnCreate()
	{
		// ViewModel以所在activity为作用域创建
		if(getActivity() != null) {
			// Activity scope lets other fragments of the same activity share these view model
			// instances.
			this.friendsViewModel = new ViewModelProvider(getActivity()).get(FriendsViewModel.class);
			this.friendsReqViewModel = new ViewModelProvider(getActivity()).get(FriendsReqViewModel.class);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// adapter is non-null only after setupViews, so visibility changes before the view exists
		// trigger no reload.
		if(this.adapter != null && isVisibleToUser) {
			AppLog.logInfo(TAG3, "@@@@ AA-setUserVisibleHint已被调用，马上开始 reloadFriendsData()、reloadUnreadCountData()... "+System.currentTimeMillis());
			this.friendsViewModel.reloadFriendsData();
			this.friendsReqViewModel.reloadUnreadCount();
		}
	}

	protected void addFooter(Class<? extends FooterItemViewHolder> viewHolderClass, @LayoutRes int layoutRes, FooterItem item) {
		adapter.addFooter(viewHolderClass, layoutRes, item);
	}
	
	protected void addHeader(Class<? extends HeaderItemViewHolder> viewHolderClass, @LayoutRes int layoutRes, HeaderItem item) {
		adapter.addHeader(viewHolderClass, layoutRes, item);
	}
	
	/**
	 * 隐藏A-Z字母索引视图.
	 */
	public void hideLetterIndex()
	{
		// Assumes the views exist; it hides the letter popup and clears the bar's selection.
		this.letterTextView.setVisibility(View.GONE);
		this.letterIndexBar.clearSelection();
	}
	
}
