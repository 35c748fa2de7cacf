package com.renvovan.rainbowchat.logic.chat_friend;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.ArrayListAdapter;
import com.selsatec.android.widget.FileCache;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import text.StringUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import app.AppContext;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.ContactListParser;
import app.remote.FriendInfoTask;
import com.renvovan.rainbowchat.utils.ActivityIntents;
import com.renvovan.rainbowchat.utils.DensityUtils;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import app.alarm.AlarmManager;
import app.alarm.RosterProvider;
import app.chat3.UserStatusHandler;
import com.renvovan.rainbowchat.logic.chat_friend.utils.RosterChangeObserver;
import app.gift.ui.GiftPopupWindow;
import com.renvovan.rainbowchat.logic.more.UserActivity;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarLoader;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarStorage;

import io.netty.util.internal.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.stream.Collectors;

/**
 * 好友列表界面.
 */
public class FriendsListActivity extends DataLoadableActivity
{
	private static final String TAG = FriendsListActivity.class.getSimpleName();

	/** 好友（可能是正在在线的）列表UI相应的adapter */
	private RosterAdapter adapter;

    private EditText searchInput;
    private ImageView clearInputButton;
    private TextView searchButton;
	/** 好友（可能是正在在线的）UI的ListView UI控件 */
	private ListView listView;

	/**
	 * Only an item with ITEM_ADD_CODE is put in the popup menu, so the ITEM_SEARCH_CODE branch in
	 * initPopupMenu runs only if such an item is added.
	 */
	private final int ITEM_SEARCH_CODE = 1;
	private final int ITEM_ADD_CODE = 2;

	/** 右上角“加号”按扭弹出的浮出PopupMenu */
	private com.noober.floatmenu.FloatMenu popupMenu = null;
	/** 送礼窗口显示时所依附的父布局 */
	private ViewGroup contentFrame = null;
	private ViewGroup addFriendLayout = null;
	private TextView loversCountView = null;
	private Button rightTitleButton = null;
	private Button leftTitleButton = null;
	private ImageView myHeadIcon = null;
	/** 送花 */
	private GiftPopupWindow giftPopup = null;

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// The title bar id must be set before getCustomeTitleBar() is called below.
		this.customeTitleBarResId = R.id.roster_list_view_titleBar;
		setContentView(R.layout.friends_list_view);

		this.getCustomeTitleBar().setLeftBackButtonVisible(false);
		this.getCustomeTitleBar().getRightGeneralButton().setVisibility(View.VISIBLE);
		this.getCustomeTitleBar().getRightGeneralButton().setText("");
		this.getCustomeTitleBar().getRightGeneralButton().setBackgroundResource(R.drawable.roster_list_view_more_btn_nomal);
		this.rightTitleButton = this.getCustomeTitleBar().getRightGeneralButton();
		this.leftTitleButton = this.getCustomeTitleBar().getLeftGeneralButton();

		// UI控件的初始化
		this.addFriendLayout = ((ViewGroup)this.findViewById(R.id.roster_list_view_addFriendLL));
		this.myHeadIcon = (ImageView) this.findViewById(R.id.roster_list_view_myInfoLL_headIconView);
		this.contentFrame = (ViewGroup)this.findViewById(R.id.roster_list_listView_contentMainFL);
		this.loversCountView = (TextView) this.findViewById(R.id.roster_list_localinfo_loversCountView);
        searchInput = (EditText) this.findViewById(R.id.search_friend_input);
        searchButton = (TextView) this.findViewById(R.id.search_friend_button);
        clearInputButton = (ImageView) this.findViewById(R.id.clear_friend_input);
		this.listView = ((ListView) findViewById(R.id.roster_list_listView));

		// 初始化小数据集
		if(rosterList == null)
		{
			rosterList = new ArrayListObservable<RosterElementEntity>();
		}
		// 初始化好友（可能是正在在线的）列表相应的adapter
		this.adapter = new FriendsListActivity.RosterAdapter(this);
		this.listView.setAdapter(adapter);
		
		initPopupMenu();
		
		setTitle(R.string.portal_activity_partner);
	}
	
	@Override
	protected DataFromServer queryData(String ...extra)
	{
		DataFromServer dfs = new DataFromServer();
		// Success is always reported here, since the roster comes from the shared friend list and
		// no request is made in this method.
		dfs.setSuccess(true);
		// 获得好友列表的唯一实例对象
		ArrayListObservable<RosterElementEntity> re = (ArrayListObservable) MyApplication.getInstance(this)
				.getIMClientManager().getFriendsListProvider().getRoster(this, false);
		dfs.setReturnValue(re);
		return dfs;
	}

    @Override
	protected void initListeners()
	{
		this.rightTitleButton.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
				// 显示弹出功能菜单
				popupMenu.show();
			}
		});

		View.OnClickListener giftListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showGiftPopup();
			}
		};
		this.leftTitleButton.setOnClickListener(giftListener);

		// “添加新朋友” 按钮的监听器
		this.findViewById(R.id.roster_list_view_addFriendLL).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(ActivityIntents.createAddFriendIntent(FriendsListActivity.this));
			}
		});

		this.myHeadIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(FriendsListActivity.this, UserActivity.class);
				startActivity(intent);
			}
		});

		// 搜索按钮的监听器
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String search = searchInput.getText().toString();
                // 获得好友列表的唯一实例对象
                ArrayListObservable<RosterElementEntity> re = (ArrayListObservable) MyApplication.getInstance(FriendsListActivity.this)
                        .getIMClientManager().getFriendsListProvider().getRoster(FriendsListActivity.this, false);
                ArrayList<RosterElementEntity> list = re.getDataList();
                // With no search text this is the roster's own list, not a copy.
                ArrayList<RosterElementEntity> temp = list;
                // An empty search shows the full roster. Otherwise a friend matches on an exact
                // uid or on a case-sensitive nickname substring, e.g. "ann" matches "Joanna" but
                // not "Ann".
                if (!StringUtil.isNullOrEmpty(search))
                {
                    temp = (ArrayList<RosterElementEntity>) list.stream().filter(it -> {
                        if (it.getUser_uid().equals(search) || it.getNickname().contains(search)) {
                            return true;
                        }
                        return false;
                    }).collect(Collectors.toList());
                }

                adapter.setListData(temp);
                adapter.notifyDataSetChanged();

            }
        });
        // 清空文字框
        this.clearInputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchInput.setText("");
                searchInput.setHint("请输入ID或手机号或昵称");
                // 获得好友列表的唯一实例对象
                ArrayListObservable<RosterElementEntity> re = (ArrayListObservable) MyApplication.getInstance(FriendsListActivity.this)
                        .getIMClientManager().getFriendsListProvider().getRoster(FriendsListActivity.this, false);
                ArrayList<RosterElementEntity> list = re.getDataList();
                // Clearing the search points the adapter back at the full roster list.
                adapter.setListData(list);
                adapter.notifyDataSetChanged();
            }
        });

	}

	private ArrayListObservable<RosterElementEntity> rosterList = null;
	/** 小数据集变动的观察者 */
	private Observer rosterListObserver = null;

	@SuppressWarnings("unchecked")
	@Override
	protected void refreshToView(Object obj)
	{
		// 指定小数据集为指定对象
		this.rosterList = (ArrayListObservable<RosterElementEntity>) obj;
		// 监听数据的改变，以实现数据改变时界面自动跟随
		rosterListObserver = new Observer(){
			@Override
			public void update(Observable o, Object arg) 
			{
				adapter.notifyDataSetChanged();
			}
		};
		this.rosterList.addDataObserver(rosterListObserver);
		
		adapter.setListData(rosterList.getDataList());
		adapter.notifyDataSetChanged();
	}
	
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
		super.onActivityResult(requestCode, resultCode, data); 
		// Results with request code 1003 go to the gift popup; if the popup was never created they
		// are dropped.
		if (requestCode == 1003)
		{
			if(giftPopup != null)
				giftPopup.refreshScore();
		}
	} 
	
	public FriendsListActivity()
	{
		super();

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning false keeps Android from showing an options menu for this activity.
		return false;
	} 

	/** 好友（可能是正在在线的）UI数据变动观察者 */
	private Observer rosterObserver = new RosterChangeObserver(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//--------------------------------------------------------------------------- 界面刷新任务注册
		// 监听“从服务器上更新好友（可能是正在在线的）列表操作”执行状态的改变
		MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().setRosterChangeObserver(rosterObserver);

		if(giftPopup != null)
			giftPopup.registerObserver();

		this.goHomeOnBackPressed = true;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		//--------------------------------------------------------------------------- 界面刷新任务反注册
		if(this.rosterListObserver != null)
			this.rosterList.removeDataObserver(this.rosterListObserver);
		// 监听“从服务器上更新好友（可能是正在在线的）列表操作”执行状态的改变
		MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider()
			.setRosterChangeObserver(null);
		
		if(giftPopup != null)
			giftPopup.unregisterObserver();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		//--------------------------------------------------------------------------- 界面刷新任务反注册
		MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider()
			.setRosterRefreshObserver(null);
	}
	//--------------------------------------------------------------------------- 界面刷新任务注册
	// 好友列表数据变动时刷新ListView
	private Observer statusObserver = new Observer()
	{
		@Override
		public void update(Observable observable, Object data)
		{
			adapter.notifyDataSetChanged();
		}
	};
	/** 好友（可能是正在在线的）上下线通知观察者 */
	private Observer liveStatusObserver = new UserStatusHandler()
	{
		private void notifyAdapterChanged()
		{
			adapter.notifyDataSetChanged();
		}
		
		@Override
		protected void onOnline(String onlineUserID, String onlineUserName)
		{
			notifyAdapterChanged();
		}
		
		@Override
		protected void onOffline(String oulineUserID, String oulineUserName)
		{
			notifyAdapterChanged();
		}
	};
	@Override
	protected void onResume()
	{
		super.onResume();
		// Unread counts and online flags are read inside getView, so redrawing here picks up
		// changes made while the screen was paused.
		adapter.notifyDataSetChanged();
		rightTitleButton.setBackgroundResource(R.drawable.roster_list_view_more_btn_nomal);
		// 监听“从服务器上更新好友（可能是正在在线的）列表操作”执行状态的改变
		MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider()
			.setRosterRefreshObserver(statusObserver);
		// 监听好友（可能是正在在线的）的上下线通知
		RosterElementEntity.setLiveStatusChangeObs(liveStatusObserver);
		// 更新UI上的“我的”个人信息
		refreshMyInfo();
		RosterElementEntity rossterEntity = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
		if(rossterEntity != null) {
			// 用户头像的动态加载
			AvatarLoader avaLoader = new AvatarLoader(FriendsListActivity.this
					, rossterEntity.getUser_uid()
					, this.myHeadIcon, true, 120, 120)
			{
				@Override
				protected void onAvatarLoaded(Bitmap bm)
				{
					// The loader can be left without a target view, in which case the loaded
					// bitmap is discarded.
					if(imageView != null)
						imageView.setImageBitmap(
								DensityUtils.toAvatarBitmap(FriendsListActivity.this, bm));
				}
			};
			avaLoader.load();
		}
	}

	/**
	 * 刷新UI上的“我的”个人信息
	 */
	private void refreshMyInfo()
	{
		RosterElementEntity rossterEntity = MyApplication.getInstance(this)
				.getIMClientManager().getLocalUserInfo();
		if(rossterEntity != null)
		{
			((TextView)findViewById(R.id.chatting_list_myinfo_myNickNameView)).setText(rossterEntity.getNickname());
			((TextView)findViewById(R.id.chatting_list_myinfo_myMailView)).setText(
					StringUtils.isEmpty(rossterEntity.getWhatsUp())?rossterEntity.getUser_mail():rossterEntity.getWhatsUp());
		}
	}
	
	/**
	 * 初始化ListView右上角加号按扭弹出的弹出框.
	 */
	private void initPopupMenu()
	{
		final ArrayList<com.noober.floatmenu.FloatMenuItem> menuItems = new ArrayList<com.noober.floatmenu.FloatMenuItem>();
		menuItems.add( new com.noober.floatmenu.FloatMenuItem().setText($$(R.string.roster_list_view_search))
				.setIcon(R.drawable.roster_more_adduser_ico).setId(FriendsListActivity.this.ITEM_ADD_CODE));
		
		popupMenu = new com.noober.floatmenu.FloatMenu(FriendsListActivity.this
				, this.rightTitleButton);
		popupMenu.items(menuItems);
		popupMenu.setOnItemClickListener(new com.noober.floatmenu.FloatMenu.OnItemClickListener()
		{
			@Override
			public void onClick(View view, int position)
			{
				final com.noober.floatmenu.FloatMenuItem _item = menuItems.get(position);
				if(_item != null)
				{
					switch (_item.getId())
					{
						case ITEM_SEARCH_CODE:
						{
							startActivity(ActivityIntents.createSearchFriendIntent(FriendsListActivity.this));
						}
						break;
						case ITEM_ADD_CODE:
						{
							startActivity(ActivityIntents.createAddFriendIntent(FriendsListActivity.this));
						}
						break;
					}
				}
			}
		});
	}
	
	/**
	 * 显示好友送花送礼窗口.
	 */
	public void showGiftPopup()
	{
		// The popup is created and initialised only once, on first use; refresh() runs before
		// every show.
		if(giftPopup == null)
		{
			giftPopup = new GiftPopupWindow(true, this, null);
			giftPopup.registerObserver();
		}
		
		// 显示模式对话框
		giftPopup.refreshData();
		giftPopup.showAtLocation(this.contentFrame, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 好友列表UI适配器.
	 */
	private class RosterAdapter extends ArrayListAdapter<RosterElementEntity>
	{
		private FileCache avatarCache = null;
		
		@Override
		protected ArrayList<RosterElementEntity> createListData()
		{
			return rosterList.getDataList();
		}

		public RosterAdapter(Activity _context)
		{
			super(_context, R.layout.friends_list_item);
			this.avatarCache = new FileCache(AvatarStorage.getAvatarSavedDir(_context) + "/");
		}

		/* (非 Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View view, final ViewGroup parent)
		{
			RosterElementEntity entity = listData.get(position);
			// A row's click listeners are created only when its view is first inflated and are
			// kept as view tags, so each row view owns exactly one listener of each kind for its
			// whole life.
			boolean isInit=(view==null);
			if (isInit)
			{
				view=this.layoutInflater.inflate(itemResId, null);
			}
			
			ViewGroup gotoChatLayout = (ViewGroup) view.findViewById(R.id.roster_list_gotochatFL);
			ViewGroup deleteLayout = (ViewGroup) view.findViewById(R.id.roster_list_deleteLL);
			TextView nicknameView = (TextView) view.findViewById(R.id.roster_list_nicknameView);
			ImageView avatarView = (ImageView)view.findViewById(R.id.roster_list_avatarView);
			TextView mailView = (TextView) view.findViewById(R.id.roster_list_mailView);
			TextView flagNumView = (TextView) view.findViewById(R.id.roster_list_flagNumView);
			TextView onlineFlagView = (TextView) view.findViewById(R.id.roster_list_statusOnlineFlagView);
			TextView offlineFlagView = (TextView) view.findViewById(R.id.roster_list_statusOfflineFlagView);

			if(isInit)
			{
				ChatClickListener gotoChatButtonListener = new ChatClickListener();
				gotoChatLayout.setOnClickListener(gotoChatButtonListener);
				gotoChatLayout.setTag(gotoChatButtonListener);

				DeleteClickListener deleteButtonListener = new DeleteClickListener();
				deleteLayout.setOnClickListener(deleteButtonListener);
				deleteLayout.setTag(deleteButtonListener);
				AvatarClickListener avatar_entity= new AvatarClickListener();
				avatarView.setOnClickListener(avatar_entity);
				avatarView.setTag(avatar_entity);
			}

			nicknameView.setText(entity.getNickname());
			// A blank what's-up line falls back to "Chat ID: " followed by the uid.
			mailView.setText(!StringUtils.isBlank(entity.getWhatsUp(), true) ? entity.getWhatsUp()
					: "Chat ID: " + entity.getUser_uid());

			// 好友登录状态的显示（0：离线，1：在线）
			if(entity.getLiveStatus() == RosterElementEntity.LIVE_STATUS_OFFLINE)
			{
				onlineFlagView.setVisibility(View.GONE);
				offlineFlagView.setVisibility(View.VISIBLE);
			}
			else if(1 == entity.getLiveStatus())
			{
				onlineFlagView.setVisibility(View.VISIBLE);
				offlineFlagView.setVisibility(View.GONE);
			}
			
			// 获得未读消息数
			int unReadCount = AppContext.getChatAppManager().getDataStore()
					.getUnreadCount(entity.getUser_uid());
			// Zero or a negative count hides the badge.
			if(unReadCount > 0)
			{
				// 显示未读消息数
				flagNumView.setVisibility(View.VISIBLE);
				flagNumView.setText(""+unReadCount);
			}
			else
			{
				// 无需显示
				flagNumView.setVisibility(View.GONE);
			}
				
			// The default avatar is set before the async load because a recycled row would
			// otherwise keep the previous friend's picture until the new image arrives.
			avatarView.setImageResource(R.drawable.default_avatar_yuan_50_3x);
			// The avatar is only fetched for entities with a non-blank uid; otherwise the default
			// image set above stays.
			if (!StringUtils.isBlank(entity.getUser_uid(), true)) {
				// 使用glide异步加载图片
				Glide.with(FriendsListActivity.this).asBitmap().load("http://cdn.app.example/avatar/" + entity.getUserAvatarFileName()).into(new SimpleTarget<Bitmap>() {
					@Override
					public void onLoadFailed(@Nullable Drawable errorDrawable) {
						super.onLoadFailed(errorDrawable);
					}

					@Override
					public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

						if (resource != null) {
							avatarView.setImageBitmap(resource);
						}
					}
				});
 			}

			((ChatClickListener)gotoChatLayout.getTag()).bindEntity(entity);
			((DeleteClickListener)deleteLayout.getTag()).bindEntity(entity);
			((AvatarClickListener)avatarView.getTag()).bindEntity(entity);

			return view;
		}
		
		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();

			// 列表为空时显示“添加新朋友”入口
			if(getListData().size() > 0)
			{
				addFriendLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

			}
			else
			{
				addFriendLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}

			if (MyApplication.getInstance(FriendsListActivity.this).getIMClientManager().getFriendsListProvider() != null)
			{
				// The count reads "online/total", e.g. 3 online out of 10 gives "3/10". The total
				// is the size of the adapter's current list, so after a search it is the number of
				// matches, while the online figure always comes from the whole friend list.
				loversCountView.setText(MessageFormat.format($$(R.string.roster_list_view_myfriend_count)
						, MyApplication.getInstance(FriendsListActivity.this).getIMClientManager().getFriendsListProvider().getOnlineCount()
						+ "/" + this.getListData().size()));
			}
			else
			{
				loversCountView.setText(MessageFormat.format($$(R.string.roster_list_view_myfriend_count), "0/0"));
			}

		}

		/**
		 * 聊天按钮的监听器.
		 *
		 */
		private class ChatClickListener implements View.OnClickListener
		{
			/** 此监听器对用的欲显示的好友信息实体对象 */
			private RosterElementEntity entity = null;
			
			public void bindEntity(RosterElementEntity entity)
			{
				this.entity = entity;
			}
			
			public void onClick(View v)
			{
				// 一定要确保此监听器多对应的对象存在
				if(this.entity != null)
					startActivity(ActivityIntents.createChatIntent(FriendsListActivity.this
							, this.entity.getUser_uid()));
			}
		}
		private class AvatarClickListener implements View.OnClickListener
		{
			/** 此监听器对用的欲显示的好友信息实体对象 */
			private RosterElementEntity entity = null;

			public void bindEntity(RosterElementEntity entity)
			{
				this.entity = entity;
			}

			public void onClick(View v)
			{
				// 一定要确保此监听器多对应的对象存在
				if( this.entity != null && this.entity.getUser_uid() != null)
				{
					// The adapter is always built with an Activity, so this cast of its context
					// holds.
					new FriendInfoTask(context)
							.execute(false, null, this.entity.getUser_uid());
				}
			}
		}

		/**
		 * 删除好友按钮的监听器.
		 *
		 */
		private class DeleteClickListener implements View.OnClickListener
		{
			/** 此监听器对用的欲显示的好友信息实体对象 */
			private RosterElementEntity entity = null;
			
			public void bindEntity(RosterElementEntity entity)
			{
				this.entity = entity;
			}
			
			public void onClick(View v)
			{
				// 一定要确保此监听器多对应的对象存在
				if(this.entity != null)
				{
					new AlertDialogBuilder(FriendsListActivity.this)
					.setTitle(R.string.roster_list_delete_title)
					.setMessage(MessageFormat.format(
						$$(R.string.roster_list_delete_confirm_message)
						, this.entity.getNickname()))
					.setPositiveButton(R.string.general_yes
							, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							new DeleteFriendTask(FriendsListActivity.this).execute(DeleteClickListener.this.entity);
						}
					})
					.setNegativeButton(R.string.general_no, null).show();
				}
			}
		}

		
	}
	

	/**
	 * 删除好友的异步任务.
	 */
	private class DeleteFriendTask extends AsyncTask<RosterElementEntity, Integer, DataFromServer>
	{
		private Context context = null;
		private RosterElementEntity entity = null;
		
		/**
		 * @param context 上下文对象
		 */
		public DeleteFriendTask(Context context)
		{
			super();
			this.context = context; 
		}

		@Override
		protected DataFromServer doInBackground(RosterElementEntity... params)
		{
			DataFromServer rest = null;
			if(params != null && params.length > 0)
			{
				// Only the first parameter is used; it is kept in a field because onPostExecute
				// needs it for the chat list, friend list and toasts.
				this.entity = params[0];
				rest = DeleteFriendTask.this.requestDeleteFriend(this.entity);
			}
			return rest;
		}
		
		private DataFromServer requestDeleteFriend(RosterElementEntity entity)
		{
			if(entity != null)
			{
				return

					// 请求服务器删除该好友
					ContactListParser.deleteFriend(

							// 本地用户的uid
							MyApplication.getInstance(FriendsListActivity.this)
							.getIMClientManager().getLocalUserInfo().getUser_uid()

							, entity.getUser_uid());
					
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(DataFromServer ds)
		{
			// On success the friend's chat list entry is removed first, then the friend itself
			// from the friend list.
			if(ds != null && ds.isSuccess())
			{
				// 找到这个好友聊天记录在聊天的index
				int index = AppContext.getChatAppManager().getDataStore()
						.getAlarmList().getDataList().indexOf(AppContext.getChatAppManager().getDataStore().getAlarm(AlarmManager.ALARM_TYPE_FRIEND_CHAT, entity.getUser_uid()));
				// 从小数据集里删除聊天在聊天中的元素
				AppContext.getChatAppManager().getDataStore()
					.removeAlarm(FriendsListActivity.this
							, index, true);
				
				RosterProvider friendList = MyApplication.getInstance(FriendsListActivity.this).getIMClientManager().getFriendsListProvider();
				if(friendList != null)
				{
					// 从大数据集中删除该好友的数据
					int deletedFrdIndex = friendList.indexOfUid(entity.getUser_uid());
					// -1 means the friend is no longer in the list; nothing is removed and no
					// success toast is shown.
					if(deletedFrdIndex != -1)
					{
						// The success toast appears only when the friend list reports that the
						// entry was removed.
						if(friendList.removeAt(deletedFrdIndex, entity.getUser_uid()))
							// 提示用户“对好友xxx的删除操作成功了！”
							WidgetUtils.showToast(FriendsListActivity.this
								, MessageFormat.format(
										$$(R.string.roster_list_delete_return_success)
										, entity.getNickname())
								, WidgetUtils.ToastType.OK);
					}
					else
					{
						Log.w(TAG, "删除好友没有继续，原因是要删除的好友在列表的index=-1!");
					}
				}
			}
			else
			{
				// 提示用户“好友xxx的删除失败，原因是yyyyy！”
				WidgetUtils.showToast(FriendsListActivity.this
					, MessageFormat.format(
						$$(R.string.roster_list_delete_return_failure)
						, entity.getNickname()
						, (ds != null ? ds.getReturnValue() : ""))
					, WidgetUtils.ToastType.WARN);
			}
		}
	}

}
