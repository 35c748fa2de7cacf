/*
 * Shows the conversation list from the chat data store, with an offline banner, a header holder
 * bound to single-alarm updates and an unread badge on each row. Tapping a row opens a friend or
 * temp chat, and a long press offers deletion. Views are built in onCreateView, and the view model
 * and its observers in onViewCreated. Every data or refresh event goes through refreshList, which
 * copies the store's list into the adapter, switches the empty and offline views and asks for an
 * unread recount. The long-press menu sets a global flag that dismissItemMenu clears.
 */
package com.renvovan.rainbowchat.logic.alarm;

import com.renvovan.rainbowchat.http.logic.dto.TimeToolKit;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.alarm.impl.AlarmsViewModel;
import com.renvovan.rainbowchat.logic.main.MainActivity;

import java.util.ArrayList;

import alarm.AlarmItem;
import app.AppContext;
import app.alarm.AlarmManager;
import app.alarm.AvatarLoader;
import app.alarm.RosterProvider;
import app.presenter.BbsAlarmHolder;
import app.presenter.NetFailHolder;
import app.util.AppLog;
import app.util.IntentFactory;
import settings.AppSettings;

/**
 * 公告&预警（会话）列表页面：顶部为断网提示条和世界频道，下面为各会话的最新消息及未读数，点击进入聊天。
 * <p>
 * 数据来自{@link AlarmsViewModel}（数据变动时通知刷新）。
 */
public class AlarmsFragment extends Fragment
{
	private static final String TAG = AlarmsFragment.class.getSimpleName();

	/**
	 * Set in onViewCreated; the clear-all button and refreshList use it, so both rely on the view
	 * having been created first.
	 */
	private AlarmsViewModel viewModel = null;
	/**
	 * Created in onCreateView, then bound to single-alarm updates and refreshed on every resume.
	 */
	private BbsAlarmHolder bbsHolder = null;
	/** 网络连接断开时显示的提示条（点击打开系统设置） */
	private View netFailView = null;
	private ListView listView = null;
	private View emptyView = null;
	/**
	 * Holds a copy of the store's list taken by refreshList, not the store's list itself.
	 */
	private AlarmsAdapter adapter = null;

	/** 正在显示的会话长按菜单 */
	private PopupMenu itemMenu = null;

	/**
	 * 打开与指定用户的聊天：好友进入好友聊天界面，否则进入临时聊天界面。
	 *
	 * @param uid 对方uid
	 * @param nickName 对方昵称（临时聊天界面标题用）
	 * @param remark 备注（未设置时传""），不为空时代替昵称显示
	 */
	public static void openChat(Context context, String uid, String nickName, String remark)
	{
		// Nothing is opened without a context and a uid.
		if(context == null || TextUtils.isEmpty(uid))
			return;
		RosterProvider roster = AppContext.getInstance().getFriendsListProvider();
		// A missing roster provider counts as not a friend, so the temp chat opens. An empty
		// remark falls back to the nickname for the title.
		if(roster != null && roster.containsUid(uid))
			context.startActivity(IntentFactory.newFriendChattingIntent(context, uid));
		else
			context.startActivity(IntentFactory.newTempChattingIntent(context, uid
					, TextUtils.isEmpty(remark) ? nickName : remark));
	}

	/**
	 * 由宿主Activity在分发触摸事件前调用：有新的按下时关闭正在显示的会话长按菜单。
	 */
	public void handleTouch(MotionEvent ev)
	{
		// Only a new press closes the menu; moves and releases pass through unchanged.
		if(ev.getAction() == MotionEvent.ACTION_DOWN && itemMenu != null)
			dismissItemMenu();
	}

	private void dismissItemMenu()
	{
		// Clears the field and the global flag even when no menu is showing, so the flag never
		// stays set after this call.
		if(itemMenu != null)
			itemMenu.dismiss();
		itemMenu = null;
		AppContext.setLongPressMenuShowing(false);
	}

	/** 长按会话：弹出菜单，可删除该会话。 */
	private boolean onItemLongClick(View view, final int position)
	{
		// Returns true even when long presses are disabled, which consumes the press so the item
		// click does not also fire.
		if(AppContext.isLongPressDisabled())
			return true;
		itemMenu = new PopupMenu(view.getContext(), view);
		itemMenu.getMenu().add("删除该会话");
		// The position captured at the long press is the one removed when the entry is tapped.
		itemMenu.setOnMenuItemClickListener(mi -> {
			removeItem(position);
			dismissItemMenu();
			return true;
		});
		// Any kind of dismissal, such as a tap outside the menu, clears the global flag.
		itemMenu.setOnDismissListener(m -> AppContext.setLongPressMenuShowing(false));
		AppContext.setLongPressMenuShowing(true);
		itemMenu.show();
		return true;
	}

	/** 从会话列表中删除一项（列表变动后由数据观察者刷新界面）。 */
	private void removeItem(int position)
	{
		ChatAppManager appManager = AppContext.getChatAppManager();
		AlarmManager dataStore = appManager != null ? appManager.getDataStore() : null;
		// Removes the entry only while the position still falls inside the store's current list.
		if(dataStore != null && dataStore.getAlarmList() != null && position < dataStore.getAlarmList().getDataList().size())
			dataStore.getAlarmList().remove(position, true);
		// Refreshes at once instead of waiting for an observer.
		refreshList();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.main_alarms_fragment, container, false);
		bbsHolder = new BbsAlarmHolder(this, root);
		// No reference is kept here; the holder is created only to set itself up on the root view.
		new NetFailHolder(this, root);
		netFailView = root.findViewById(R.id.main_alarms_list_netFaildRL);
		// Clear-all goes through the view model, which is assigned later in onViewCreated.
		root.findViewById(R.id.main_alarms_fragment_clearAllBtn).setOnClickListener(v -> viewModel.requestClearAllAlarms());
		listView = root.findViewById(R.id.main_alarms_fragment_listView);
		emptyView = root.findViewById(R.id.main_alarms_fragment_emptyView);
		adapter = new AlarmsAdapter();
		listView.setAdapter(adapter);
		// Passes the adapter's item rather than the position, so the chat opened matches the row
		// that was shown.
		listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(adapter.getItem(position)));
		listView.setOnItemLongClickListener((parent, view, position, id) -> onItemLongClick(view, position));
		return root;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Scoped to this fragment, so the same view model is returned while the fragment exists,
		// including across configuration changes.
		viewModel = new ViewModelProvider(this).get(AlarmsViewModel.class);
		// Observers bound to the view lifecycle stop when the view is destroyed, so no update
		// reaches a destroyed view.
		viewModel.getAlarmsLiveData().observe(getViewLifecycleOwner(), v -> refreshList());
		viewModel.getSingleAlarmLiveData().observe(getViewLifecycleOwner(), item -> bbsHolder.bind(item));
		viewModel.getRefreshLiveData().observe(getViewLifecycleOwner(), v -> refreshList());
		// A change in the unread count only redraws the host's title and badge, and only when the
		// host is MainActivity.
		viewModel.getUnreadCountLiveData().observe(getViewLifecycleOwner(), n -> {
			if(getActivity() instanceof MainActivity)
				((MainActivity)getActivity()).refreshTitleAndBadge();
		});
		// 未登录（如异常重启时本界面正在关闭）时没有本地数据可加载
		ChatAppManager appManager = AppContext.getChatAppManager();
		// The one-time load runs only when a data store exists.
		if(appManager != null && appManager.getDataStore() != null)
			viewModel.loadAlarmsDataOnce();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// On resume both the header and the list are read again, since the store may have changed
		// while the fragment was hidden.
		bbsHolder.refresh();
		refreshList();
	}

	/** 重新读取会话列表并刷新未读数。 */
	private void refreshList()
	{
		// A new list each time, so the adapter never shares the store's list; it stays empty when
		// there is no store.
		ArrayList<AlarmItem> items = new ArrayList<AlarmItem>();
		ChatAppManager appManager = AppContext.getChatAppManager();
		AlarmManager dataStore = appManager != null ? appManager.getDataStore() : null;
		if(dataStore != null && dataStore.getAlarmList() != null)
			items.addAll(dataStore.getAlarmList().getDataList());
		adapter.setItems(items);
		emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
		// The offline banner follows the server connection flag on every refresh.
		netFailView.setVisibility(AppSettings.getInstance().isConnectedToServer() ? View.GONE : View.VISIBLE);
		viewModel.refreshUnreadCount();
		AppLog.logVerbose(TAG, "会话列表已刷新，共" + items.size() + "项");
	}

	private void onItemClick(AlarmItem item)
	{
		if(item == null)
			return;
		// No remark is passed, so a temp chat takes its title from the row's title.
		openChat(getActivity(), item.getDataId(), item.getTitle(), "");
	}

	/** 会话列表适配器。 */
	private class AlarmsAdapter extends BaseAdapter
	{
		private ArrayList<AlarmItem> items = new ArrayList<AlarmItem>();

		/**
		 * Uses the given list as it is; refreshList passes a fresh copy on each call.
		 */
		void setItems(ArrayList<AlarmItem> items)
		{
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public AlarmItem getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The position doubles as the id, so ids change when the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are recycled, but each view is found by id again on every bind.
			if(convertView == null)
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_alarms_fragment_item, parent, false);
			AlarmItem item = getItem(position);
			((TextView)convertView.findViewById(R.id.main_alarms_fragment_item_titleView)).setText(item.getTitle());
			((TextView)convertView.findViewById(R.id.main_alarms_fragment_item_msgView)).setText(item.getAlarmContent());
			((TextView)convertView.findViewById(R.id.main_alarms_fragment_item_dateView)).setText(TimeToolKit.getTimeStringAutoShort(TimeToolKit.getDateTime(item.getDate()), false, false));
			TextView flagNumView = convertView.findViewById(R.id.main_alarms_fragment_item_flagNumView);
			String flagNum = item.getFlagNum();
			// The badge shows only for a non-empty count other than "0": "3" shows it, while "0"
			// or null hides it.
			boolean hasUnread = !TextUtils.isEmpty(flagNum) && !"0".equals(flagNum);
			flagNumView.setText(flagNum);
			flagNumView.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
			ImageView headIconView = convertView.findViewById(R.id.main_alarms_fragment_item_headIconView);
			// Runs on every bind, including recycled rows, so each row loads the avatar for its
			// own uid.
			AvatarLoader.loadAvatarForFragment(AlarmsFragment.this, item.getDataId(), null, headIconView, 25
					, R.drawable.default_avatar_yuan, true, false, item.getTitle());
			return convertView;
		}
	}
}
