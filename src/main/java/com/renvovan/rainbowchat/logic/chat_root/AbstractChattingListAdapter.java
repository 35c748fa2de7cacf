/*
 * Renders one chat conversation in a ListView. getView reads each Message2 from the observable
 * list that the subclass supplies and builds or reuses a row per message type and direction. It
 * caches the row's child views in a ChattingListViewHolder, then fills in time, nickname, send
 * status, voice icon, avatar, highlight and read state. The reused click listeners keep only a
 * position and look the message up again through getItem when clicked, so every bind must call
 * setPosition. A scroll listener set in the constructor keeps lastItemVisible, firstPos/lastPos
 * and isNoScrollBottom current. Subclasses provide the data, resending and the send after an
 * upload finishes.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.avatar.AvatarCache;

import app.chat.ChatImageViewer;
import chat.MyData;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.IntentExtras;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.BaseListAdapter;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import android.app.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.progress.CustomProgressBar;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.UrlConfig;
import com.renvovan.rainbowchat.bean.GroupEntity2;
import com.renvovan.rainbowchat.bean.Message2;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.MsgType;
import com.renvovan.rainbowchat.im.dto.RevokedMeta;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_group.GroupChattingActivity;
import com.renvovan.rainbowchat.logic.chat_root.impl.VoicePlayerWrapper;
import com.renvovan.rainbowchat.logic.chat_root.model.AppletMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.Message;
import com.renvovan.rainbowchat.logic.chat_root.model.MessageExt;
import com.renvovan.rainbowchat.logic.chat_root.model.RedPakMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.ReplyMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.logic.more.UserActivity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.renvovan.rainbowchat.widgt.CustomFlowLayout;

import app.AppContext;

import com.renvovan.rainbowchat.utils.DensityUtils;

import org.greenrobot.eventbus.EventBus;

import executor.BackgroundExecutor;

import app.image.ImageViewRegistry;

import app.alarm.AvatarLoader;

import org.json.JSONException;
import org.json.JSONObject;

import app.chat3.OutgoingMessageHelper;

import app.remote.FriendInfoTask;

import text.StringUtils;

import app.util.AppHelper;
import app.util.AppLog;
import app.util.IntentFactory;
import app.util.PreferenceStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

/**
 * 聊天消息列表的抽象Adapter，数据源由子类通过{@link #getChattingDatas()}提供.
 * */
public abstract class AbstractChattingListAdapter extends BaseListAdapter<Message2> {
	private static final String TAG = AbstractChattingListAdapter.class.getSimpleName();
	
	/** 用户手动滚动过列表时置为true */
	public boolean isNoScrollBottom = false;
	/** adapter所在的listview对象 */
	protected ListView theListView = null;
	/** 是否可查询服务器获取对方用户信息 */
	protected boolean isCanQueryPersonInfo = false;
	/** 当前正在聊天对象（即好友）的uid */
	protected String friendUID = null;
	/** 当前正在聊天的群id（群聊时） */
	protected String gidFromIntent;
	/** 当前正在聊天的群名称（群聊时） */
	protected String gnameFromIntent;
	/**
	 * Set through setGroupInfo. When it is non-null, a red packet click takes the group id and
	 * name from here instead of gidFromIntent/gnameFromIntent.
	 */
	protected GroupEntity2 goupInfo;
	/** 图片异步加载器 */
	protected AsyncBitmapLoader asyncLoader = null;

	/**
	 * Starts true, so selectionLastLine jumps to the bottom before any scroll event has arrived.
	 * After that, onScroll rewrites it on every frame.
	 */
	private boolean lastItemVisible = true;

	/**
	 * Created once in the constructor and released only by forParentDestraoy.
	 */
	private VoicePlayerWrapper voicePlayerWrapper = null;
	/**
	 * The wrapper has no field of its own for the playing message. It reads and writes this one
	 * through the two overrides in the constructor.
	 */
	private Message _currentVoicePlayingCME = null;

	/**
	 * Handed to each ContentOnClickListener, which passes it on to playVoice.
	 */
	private boolean needDump = true;
	/**
	 * -1 means no row is marked. getView darkens the @ or reply row at this position, then resets
	 * the field to -1 after 1500 ms, so the highlight shows once per set.
	 */
	private int atSeePos = -1;
	/**
	 * When null, long presses on an avatar are still consumed but do nothing.
	 */
	private OnHeadAvatarLongPressListener onHeadAvatarLongPressListener = null;
	private OnListViewScrollListener onListViewScrollListener = null;
	/**
	 * First visible index seen at the previous direction check. It only changes while scrollFlag
	 * is true and the index has moved.
	 */
	private int lastVisibleItemPosition;
	/**
	 * True only while the list is in touch-scroll or fling state. It gates the up/down callbacks
	 * in onScroll.
	 */
	private boolean scrollFlag;
	/**
	 * Package-private. Used by the reply box listeners set in getView and by
	 * ContentOnClickListener for reply messages.
	 */
	OnReplySrcClickListener onReplySrcClickListener = null;

	//滑动的第一个可见项的位置
	private int firstPos;
	//滑动的最后一个可见项的位置
	private int lastPos;

	/**
	 * 构造方法.
	 *
	 * @param context 本adapter所在的Activity
	 * @param theListView 此adapter所绑定的listview对象
	 * */
	public AbstractChattingListAdapter(Activity context, ListView theListView, String friendUID, boolean needDump)
	{
		super(context, -1);
		
		this.theListView = theListView;
		this.friendUID = friendUID;
		this.needDump = needDump;

		// 图片异步加载器（目录为发送图片的保存目录）
		asyncLoader = new AsyncBitmapLoader(SendImageHelper.getSendPicSavedDirHasSlash(context));

		// 创建语音播放包装对象
		voicePlayerWrapper = new VoicePlayerWrapper(context, this){
			@Override
			protected Message getCurrentVoicePlayingCME() {
				// Playback state lives in the adapter, so the wrapper and
				// setupPlayStatusForVoiceView see the same message object.
				return AbstractChattingListAdapter.this._currentVoicePlayingCME;
			}

			@Override
			protected void setCurrentVoicePlayingCME(Message currentVoicePlayingCME) {
				AbstractChattingListAdapter.this._currentVoicePlayingCME = currentVoicePlayingCME;
			}
		};

		// 有listview对象时才监听滚动
		if (theListView != null) {
			//监听聊天的滚动条位置
			theListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				// Runs on every scroll frame. The bottom is reached when the first visible index
				// plus the visible count equals the total. For example, 10 + 8 == 18 with 18 rows
				// sets lastItemVisible and calls onScrollToBottom. Any other sum clears the flag.
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					//找到最后一个可见项的位置
					int last_pos = firstVisibleItem + visibleItemCount;

					//如果等于总数说明拖到最底了
					if (last_pos == totalItemCount){
						//设置标志位
						AbstractChattingListAdapter.this.setLastItemVisible(true);
						//调用
						onScrollToBottom();
					} else {
						//设置标志位
						AbstractChattingListAdapter.this.setLastItemVisible(false);
					}

					// Direction is only judged during a drag or fling, by comparing
					// firstVisibleItem with the stored value. For example, stored 5 and now 7
					// calls onUpScroll, and now 3 calls onDownScroll. Each callback receives the
					// last visible position.
					if (onListViewScrollListener != null) {
						//得到展示在最下边的位置
						int lastVisiblePosition = theListView.getLastVisiblePosition();
						//如果当前的滚动条状态是滚动的
						if (scrollFlag) {
							//如果查出来的第一个位置,比刚才看到的第一个位置还要高,那么代表手指往上滑
							if (firstVisibleItem > lastVisibleItemPosition) {
								onListViewScrollListener.onUpScroll(lastVisiblePosition);
							}
							//如果查出来的第一个位置,比刚才看到的第一个位置还要低,那么代表手指往下滑
							if (firstVisibleItem < lastVisibleItemPosition) {
								onListViewScrollListener.onDownScroll(lastVisiblePosition);
							}
							//第一个可见位置未变化时不回调
							if (firstVisibleItem == lastVisibleItemPosition) {
								// During a drag, a frame where the first visible row has not moved
								// skips the plain onScroll callback entirely.
								return;
							} else {
								//把当前可视区域的第一个位置赋值,与下次进行比较
								lastVisibleItemPosition = firstVisibleItem;
							}
						}
						// Reached when the list is not being dragged or flung (for example a
						// scroll caused by layout), or when the first visible row has changed.
						onListViewScrollListener.onScroll(lastVisiblePosition);
					}

				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Any drag or fling marks the list as moved by hand. Nothing in this class
					// sets the flag back to false.
					if(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL==scrollState
							||OnScrollListener.SCROLL_STATE_FLING==scrollState){
						isNoScrollBottom=true;
					}

					// 手指拖动或惯性滑动时才记为滚动中
					if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == OnScrollListener.SCROLL_STATE_FLING) {
						scrollFlag = true;
					}else {
						scrollFlag = false;
					}

					// Taken only on scroll state changes, not on every frame.
					// verifyPosNeedReqGetView therefore sees the range from the last start or stop
					// of a scroll, and both values stay 0 until the first state change.
					firstPos = view.getFirstVisiblePosition();
					lastPos = view.getLastVisiblePosition();

				}
			});
		}
	}

	/**
	 * 设置聊天气泡上的头像为对应的用户真实头像（或默认头像）.
	 * 
	 * @param entity 当前要处理的聊天实体对象
	 * @param ivHeadImage 当前要处理的头像显示{@link ImageView}对象
	 */
	protected void setupHeadIconForGetView(Message2 entity, ImageView ivHeadImage)
	{
		// Rows whose layout has no avatar view skip avatar loading completely.
		if(ivHeadImage == null)
			return;
		
		// Cancels any Glide load still pending on this recycled view, so an earlier row's avatar
		// cannot arrive after this row's avatar is set.
		Glide.with(context).clear(ivHeadImage);
		
		String senderId = entity.getSenderId();
		String headImageName = null;
		String senderDisplayName = null;
		
		// 对自己消息的显示
		if(entity.isOutgoing())
		{
			// Own messages take the avatar and nickname of the current user. If that entry is
			// null, both stay null and the cached-bitmap branch below runs.
			RosterElementEntity own = AppContext.getChatAppManager().getCurrentRosterElement();
			if(own != null)
			{
				headImageName = own.getUserAvatarFileName();
				senderDisplayName = own.getNickname();
			}
		}
		// 对对方消息的显示
		else
		{
			// Incoming messages use the friend list entry for the sender. A sender who is not in
			// the list falls back to the nickname and head value carried in the message.
			RosterElementEntity re = AppContext.getChatAppManager().getFriendsListProvider().getByUid(senderId);
			
			if(re != null)
			{
				headImageName = re.getUserAvatarFileName();
				senderDisplayName = re.getNickname();
			}
			// 不是好友时，使用消息中携带的昵称和头像
			else
			{
				senderDisplayName = entity.getSenderDisplayName();
				headImageName = entity.getHeadUrl();
				if(!TextUtils.isEmpty(headImageName) && headImageName.startsWith("http"))
				{
					AppHelper.clearUserData(entity.getSenderId());
				}
			}
		}
		
		// 有头像，就加载之
		if(!TextUtils.isEmpty(headImageName))
		{
			// The stored avatar name is turned into a full URL before it is loaded with the
			// sender's id and display name.
			headImageName = AvatarCache.getUserAvatarUrl(headImageName);
			AvatarLoader.loadAvatarWithoutName(Glide.with(getContext()),
					senderId, headImageName, ivHeadImage, 20, R.drawable.default_avatar_yuan,
					true, false, senderDisplayName);
		}
		// 否则使用缓存的默认头像
		else
		{
			// With no avatar name, a bitmap cached under the sender id is used if one exists. It
			// is set on the view directly, stored as the view's tag, and also handed to Glide.
			Bitmap uidheadBitmap = MyApplication.getCachedBitmap(senderId);
			if(uidheadBitmap != null)
			{
				ivHeadImage.setTag(uidheadBitmap);
				ivHeadImage.setImageBitmap(uidheadBitmap);

				RequestOptions options = new RequestOptions();
				Glide.with(AppContext.getContext())
						.asBitmap()
						.load(uidheadBitmap)
						.apply(options)
						.into(ivHeadImage);
			}
			else
			{
				// With no cached bitmap either, AppHelper loads or builds the avatar from the
				// sender id and display name.
				AppHelper.loadAvatarCached(senderId, senderDisplayName, ivHeadImage, 20, R.drawable.default_avatar_yuan);
			}
		}
	}

	/**
	 * 设置自己发出消息的发送状态图标.
	 * 
	 * @param entity 当前要处理的聊天实体对象
	 * @param ivSendStatusImage 当前要处理的发送状态{@link ImageView}对象
	 */
	protected void setupSendStatusForGetView(Message entity, ImageView ivSendStatusImage)
	{
		// 仅自己发出的消息才显示发送状态
		if(entity.isOutgoing() && ivSendStatusImage != null)
		{
			// A non-null sendState of 0 overrides sendStatus and forces the failed display. For
			// example, status sending with sendState 0 shows the error icon. A null sendState
			// leaves sendStatus as it is.
			int sendStatus = entity.getSendStatus();
			Integer sendState = entity.getSendState();

			if((null != sendState) && (0 == sendState)){
				sendStatus = Message.SendStatus.sendFaild;
			}

			// The error icon is the mvChatSendFaild view. getView gives it a
			// SendFailedImageOnClickListener, so tapping it offers a resend.
			if(sendStatus == Message.SendStatus.sendFaild)
			{
				ivSendStatusImage.setImageResource(R.drawable.chatting_list_view_item_msg_send_error);
				ivSendStatusImage.setVisibility(View.VISIBLE);
			}
			else if(sendStatus == Message.SendStatus.beReceived)
			{
				// Delivered messages clear the drawable and hide the icon.
				ivSendStatusImage.setImageResource(0);
				ivSendStatusImage.setVisibility(View.GONE);
			}
			else
			{
				// Every other status shows the loading drawable. Short videos and QR code images
				// hide the view, but the drawable is still set, and it is started below if it is
				// an AnimationDrawable.
				ivSendStatusImage.setImageResource(R.drawable.common_loading_small1);

				if (entity.getMsgType() == MsgType.TYPE_SHORTVIDEO) { //短视频不显示发送中动画
					ivSendStatusImage.setVisibility(View.GONE);
				}else if(entity.isQrCodeImage()){
					ivSendStatusImage.setVisibility(View.GONE);
				} else {
					ivSendStatusImage.setVisibility(View.VISIBLE);
				}
			}
			
			// 启动加载动画
			if(ivSendStatusImage.getDrawable() != null && ivSendStatusImage.getDrawable() instanceof AnimationDrawable)
				((AnimationDrawable)ivSendStatusImage.getDrawable()).start();
		}
	}
	
	/**
	 * 设置收到的语音消息的下载进度状态.
	 * 
	 * @param entity 当前要处理的聊天实体对象
	 * @param evProgressBar 下载进度条
	 */
	protected void setupDownloadStatusForVoiceView(Message entity, ProgressBar evProgressBar)
	{
		// Only incoming voice messages are handled. PROCESSING shows the bar with the current
		// progress, NONE, OK and FAILD hide it, and any other value leaves visibility as it was.
		if(entity.isOutgoing() == false && entity.getMsgType() == MsgType.TYPE_VOICE)
		{
			switch (entity.getDownloadStatus().getStatus()) {
				case Message.DownloadStatus.PROCESSING:
					evProgressBar.setVisibility(View.VISIBLE);
					evProgressBar.setProgress(entity.getDownloadStatus().getProgress());
					break;
				case Message.DownloadStatus.NONE:
				case Message.DownloadStatus.PROCESS_OK:
				case Message.DownloadStatus.PROCESS_FAILD:
					evProgressBar.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * 聊天中设置语音播放时的动态播放图标及静态播放图标的相关处理.
	 * 
	 * @param entity 当前要处理的聊天实体对象
	 * @param ivVoiceContent 当前要处理的音频图标对象
	 */
	protected void setupPlayStatusForVoiceView(Message entity, ImageView ivVoiceContent)
	{
		// 当前消息是否由我发出
		boolean isOutgoingMsg = entity.isOutgoing();
		 
		// Messages that are not voice messages leave the icon unchanged.
		if (entity.getMsgType() == MsgType.TYPE_VOICE)
		{
			// The message being played gets an animated icon that matches its side: right for own
			// messages, left for incoming ones.
			boolean isPlaying = voicePlayerWrapper.isEntityVoicePlaying(entity);
			if (isPlaying)
			{
				int animResId;
				// 你发出的，播放就是右边的动画图标
				if (isOutgoingMsg)
				{
					animResId = R.drawable.chatting_voice_playing_anim_r;
				}
				// 不是你发出的，播放就是左边的动画图标
				else
				{
					animResId = R.drawable.chatting_voice_playing_anim_l;
				}

				if (animResId != 0)
				{
					ivVoiceContent.setImageResource(animResId);
					((AnimationDrawable) ivVoiceContent.getDrawable()).start();
				}
			}
			else
			{
				// A voice message that is not playing gets the static icon for its side.
				if (isOutgoingMsg)
				{
					ivVoiceContent.setImageResource(R.drawable.chatting_voice_normal_r);
				}
				else
				{
					ivVoiceContent.setImageResource(R.drawable.chatting_voice_normal_l);
				}
			}
		}
	}

	/**
	 * Hook that subclasses can override. getView shows an incoming sender's name only when this
	 * returns true and the display name is not empty.
	 */
	protected boolean isShowNickName() {
		return true;
	}

	/**
	 * Supplies the base adapter's data from the observable list of the subclass.
	 */
	@Override
	protected List<Message2> createListData() {

		List<Message2> list = getChattingDatas().getDataList();
		return list;
	}

	/** 由子类提供数据源 */
	protected abstract ArrayListObservable<Message2> getChattingDatas();

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}

	/** 刷新指定位置的可见item */
	@Override
	public void notifyDataSetChanged(ListView listView, int position)
	{
		// With no list view there is no visible range to check, so the whole list is refreshed
		// instead.
		if (listView == null) {
			notifyDataSetChanged();
			return;
		}
		// Only a visible row is rebound: getView runs on the child at the offset from the first
		// visible row. For example, first visible 20 and position 23 rebinds child 3. Rows off
		// screen are left alone and bind when they scroll in.
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getLastVisiblePosition();
		if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
			getView(position, listView.getChildAt(position - firstVisiblePosition), listView);
		}
	}

	/** 滚动到列表底部时回调 */
	protected void onScrollToBottom(){

	}


	/**
	 * Same as the base refresh. It is kept apart from the path that calls selectionLastLine.
	 */
	public void notifyDataSetChangedNotSelectLastLine()
	{
		super.notifyDataSetChanged();
	}

	/** 最后一项可见时滚动到最后一项 */
	protected void selectionLastLine()
	{
		// Jumps only when the user was already at the bottom, so a user reading older messages
		// keeps their place.
		if (isLastItemVisible()) {
			showLastItem();
		}
	}

	public void showLastItem()
	{
		// Needs a non-null theListView, although the constructor accepts null.
		theListView.setSelection(theListView.getCount() - 1);
	}

	/** 指定位置是否不在当前可见范围内 */
	public boolean verifyPosNeedReqGetView(int position)
	{
		// Compares against the range recorded at the last scroll state change. For example, with
		// firstPos 5 and lastPos 12, position 3 returns true and 8 returns false.
		return position < firstPos || position > lastPos;
	}

	/** 列表中指定位置的消息（位置无效时返回null） */
	@Override
	public Message2 getItem(int position)
	{
		// Click listeners look messages up through here with their stored position at the moment
		// of the click.
		return (Message2) super.getItem(position);
	}

	/** 指定索引是否在列表数据的有效范围内 */
	public boolean checkIndexValid(int index)
	{
		// With 4 messages, 0 to 3 are valid and -1 and 4 are not. A null list is never valid.
		List<Message2> data = getListData();
		return data != null && index >= 0 && index < data.size();
	}

	/**
	 * Takes effect only when that row is next bound by getView, so a refresh must follow.
	 */
	public void setAtSeePos(int atSeePos) {
		this.atSeePos = atSeePos;
	}

	public void setGroupInfo(GroupEntity2 goupInfo){
		this.goupInfo  = goupInfo;
	}

	/**
	 * These values also go to the image viewer, the content filler and red packet clicks when
	 * goupInfo is null.
	 */
	public void setGrouData(String gidFromIntent, String gnameFromIntent){
		this.gidFromIntent = gidFromIntent;
		this.gnameFromIntent = gnameFromIntent;
	}

	public void setOnListViewScrollListener(OnListViewScrollListener onListViewScrollListener) {
		this.onListViewScrollListener = onListViewScrollListener;
	}

	public void setOnReplySrcClickListener(OnReplySrcClickListener onReplySrcClickListener) {
		this.onReplySrcClickListener = onReplySrcClickListener;
	}

	public void setOnHeadAvatarLongPressListener(OnHeadAvatarLongPressListener onHeadAvatarLongPressListener) {
		this.onHeadAvatarLongPressListener = onHeadAvatarLongPressListener;
	}

	/**
	 * Frees voice playback. The host should call it when it is destroyed, because the wrapper is
	 * never released anywhere else.
	 */
	public void forParentDestraoy() {
		voicePlayerWrapper.release();
	}

	@Override
	public int getViewTypeCount() {
		// Must be at least one more than the largest value getItemViewType can return, because
		// ListView indexes its recycle pools by that value.
		return ChattingListItemTypeManager.getInstance().getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		// The type comes from the message type and direction. An empty list or a position past its
		// end gives type 0.
		ArrayListObservable<Message2> datas = this.getChattingDatas();
		if (datas != null) {
			List<Message2> list = datas.getDataList();
			if (list != null && list.size() > 0 && list.size() > position) {
				Message entity = list.get(position);
				int type = ChattingListItemTypeManager.getInstance().getItemViewType(entity.getMsgType(), entity.isOutgoing());
				return type;
			}
		}
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Any exception while binding is caught at the end, and a blank row is returned instead of
		// crashing the list.
		try {
			// 数据源已变化导致位置越界时返回空白item
			if(position >= this.getChattingDatas().getDataList().size())
			{
				// The position can be past the end of the data when the data shrank before the
				// list asked for the row. A blank row of type -1 is returned.
				return AbstractChattingListAdapterExt.inflateChattingListItemView(layoutInflater, -1, false, null);
			}

			// 数据源
			Message2 entity = this.getChattingDatas().get(position);
			int msgType = entity.getMsgType();
			boolean isOutgoingMsg = entity.isOutgoing();

			ChattingListViewHolder holder;
			View tempView;

			// A new view is inflated for its type and direction. System, revoke and
			// red-packet-record rows look up only a few views, red-packet-get rows look up none,
			// and all other rows get the full holder plus three click listeners made once per
			// view.
			if (convertView == null) {

				tempView = AbstractChattingListAdapterExt.inflateChattingListItemView(layoutInflater, msgType, isOutgoingMsg, entity);
				if (tempView == null)
				{
					return null;
				}

				holder = new ChattingListViewHolder();
				if (msgType == MsgType.TYPE_SYSTEM_INFO) {
					holder.mvSendTime_v2020 = (TextView) tempView.findViewById(R.id.mv_sendtime2020);
					holder.mvContent = tempView.findViewById(R.id.mv_chatcontent);
				} else if (msgType == MsgType.TYPE_REVOKE) {
					holder.mvSendTime_v2020 = (TextView) tempView.findViewById(R.id.mv_sendtime2020);
					holder.mvContent = tempView.findViewById(R.id.mv_chatcontent);
				} else if (msgType == CMsgType.TYPE_SYSTEM_INFO_RED_PAK_JL) {

					holder.mvSendTime_v2020 = (TextView) tempView.findViewById(R.id.mv_sendtime2020);
					holder.mvContent = tempView.findViewById(R.id.mv_chatcontent);
					holder.mvUserName = (TextView) tempView.findViewById(R.id.mv_username);

					holder.textTimeSmall1 = tempView.findViewById(R.id.text_time_small_1);
					holder.textTimeSmall2 = tempView.findViewById(R.id.text_time_small_2);
					holder.textTimeSmall3 = tempView.findViewById(R.id.text_time_small_3);
					holder.textTimeSmall4 = tempView.findViewById(R.id.text_time_small_4);
				} else if (msgType != CMsgType.TYPE_SYSTEM_INFO_RED_PAK_GET) {
					//进度条：图片上传、下载
					if (msgType == MsgType.TYPE_IMAGE) {
						// Image rows start with the transfer progress bar hidden.
						holder.imageProgressBar = (CustomProgressBar)tempView.findViewById(R.id.p_bar1);
						holder.imageProgressBar.setVisibility(View.GONE);
						holder.tvProgress = (TextView)tempView.findViewById(R.id.tv_progress);
					}
					holder.msgType = msgType;
					// Only reply rows keep the quoted-message box that gets its own click handlers
					// below.
					if(msgType == CMsgType.TYPE_REPLY_MSG){
						holder.llReplySrc = (LinearLayout) tempView.findViewById(R.id.ll_msg_box);
					}

					// findViewById returns null for ids that the row's layout lacks, so many
					// holder fields are null for a given type. Later code checks them before use.
					holder.mvSendTime_v2020 = (TextView) tempView.findViewById(R.id.mv_sendtime2020);
					holder.mvUserheadLayout = (ViewGroup) tempView.findViewById(R.id.mv_userhead_layout);
					holder.mvContentMainLayout = (ViewGroup) tempView.findViewById(R.id.mv_chatcontent_main_layout);
					holder.mvContent = tempView.findViewById(R.id.mv_chatcontent);
					holder.mvChatSendFaild = (ImageView) tempView.findViewById(R.id.mv_chat_send_faild);
					holder.mvChatSendIsReadState = (TextView) tempView.findViewById(R.id.mv_chat_send_is_read_state);
					holder.mvUserHead = (ImageView) tempView.findViewById(R.id.mv_userhead);
					holder.mvUserName = (TextView) tempView.findViewById(R.id.mv_username);
					holder.llItem = (LinearLayout) tempView.findViewById(R.id.ll_item);
					holder.evSendstatusSencondaryLayout = tempView.findViewById(R.id.ev_sendstatus_sencondary_ll);
					holder.evSendstatusSencondaryHintView = (TextView) tempView.findViewById(R.id.ev_sendstatus_sencondary_viewHint);
					holder.evContent_playStatus = (ImageView) tempView.findViewById(R.id.ev_chatcontent_playStatus_for_voice);
					// 送礼物：礼物旋转动画
					holder.evGiftRotateEfectView = (ImageView) tempView.findViewById(R.id.ev_chatcontent_gift_rotate_efectView);
					// 送礼物：礼物对白
					holder.evDialogueForGiftView = (TextView) tempView.findViewById(R.id.ev_chatcontent_dialogue_4getgift);
					// 送礼物：礼物价格
					holder.evPriceForSendView = (TextView) tempView.findViewById(R.id.ev_chatcontent_price_4sendgift);
					// 文件显示icon
					holder.ev_chatcontent_fileicon_forFile = (ImageView) tempView.findViewById(R.id.ev_chatcontent_fileicon_forFile);
					holder.ev_chatcontent_filesize_forFile = (TextView) tempView.findViewById(R.id.ev_chatcontent_filesize_forFile);

					// 短视频显示截屏图
					holder.ev_chatcontent_previewimg_forShorVideo  = (ImageView) tempView.findViewById(R.id.ev_chatcontent_previewimg_forShortVideo);

					// 名片显示用户头像
					holder.ev_chatcontent_headicon_forContact = (ImageView) tempView.findViewById(R.id.ev_chatcontent_headicon_forContact);
					holder.ev_chatcontent_desc_forContact = (TextView) tempView.findViewById(R.id.ev_chatcontent_desc_forContact);

					// 小程序显示头像
					holder.ev_chatcontent_headicon_forApplet = (ImageView) tempView.findViewById(R.id.ev_chatcontent_headicon_forApplet);
					holder.ev_chatcontent_tag_forApplet = (TextView) tempView.findViewById(R.id.mv_applet_tag);

					holder.ev_ll_red_pak_bg = (LinearLayout) tempView.findViewById(R.id.ll_red_pak_bg);
					holder.ev_red_pak_state = (ImageView) tempView.findViewById(R.id.ev_red_pak_state);
					holder.ev_chatcontent_desc_red_pak_state = (TextView) tempView.findViewById(R.id.ev_chatcontent_desc_red_pak_state);
					holder.tv_reg_pak_money = (TextView) tempView.findViewById(R.id.tv_reg_pak_money);
					holder.tv_group_red_pak_pool = (TextView) tempView.findViewById(R.id.red_pak_pool_tv);
					holder.customFlowLayout = (CustomFlowLayout)tempView.findViewById(R.id.red_pak_log_box);
					holder.ivReplySrcImg = (ImageView)tempView.findViewById(R.id.iv_reply_img);
					holder.tvReplySrcName = (TextView) tempView.findViewById(R.id.tv_replay_name);
					holder.tvReplySrcContent = (TextView) tempView.findViewById(R.id.tv_replay_src_content);
					holder.tvReplyContent = (TextView) tempView.findViewById(R.id.tv_reply_content);
					holder.ev_chatcontent_previewimg_forLocation = (ImageView) tempView.findViewById(R.id.ev_chatcontent_previewimg_forLocation);
					holder.ev_chatcontent_desc_forLocation  = (TextView) tempView.findViewById(R.id.ev_chatcontent_desc_forLocation);

					holder.evProgressBar  = (ProgressBar) tempView.findViewById(R.id.ev_chatcontent_Progress);
					holder.textTimeSmall1 = tempView.findViewById(R.id.text_time_small_1);
					holder.textTimeSmall2 = tempView.findViewById(R.id.text_time_small_2);
					holder.textTimeSmall3 = tempView.findViewById(R.id.text_time_small_3);
					holder.textTimeSmall4 = tempView.findViewById(R.id.text_time_small_4);

					// 消息内容区域被点击时的监听器
					ContentOnClickListener contentOnClickListener = new ContentOnClickListener(needDump);
					// mvContentMainLayout and mvUserHead are used without a null check, so every
					// full row layout must contain them. Otherwise the outer catch returns a blank
					// row.
					holder.mvContentMainLayout.setOnClickListener(contentOnClickListener);
					holder.contentOnClickListener = contentOnClickListener;

					HeadIconOnClickListener headIconOnClickListener = new HeadIconOnClickListener();
					holder.mvUserHead.setOnClickListener(headIconOnClickListener);
					holder.headIconOnClickListener = headIconOnClickListener;

					// The failure icon is optional. Its listener exists exactly when the icon
					// does, which the cast at bind time relies on.
					if(holder.mvChatSendFaild != null) {
						SendFailedImageOnClickListener sendFailedImageOnClickListener = new SendFailedImageOnClickListener();
						holder.mvChatSendFaild.setOnClickListener(sendFailedImageOnClickListener);
						holder.sendFialedOnClickListener = sendFailedImageOnClickListener;
					}
				}
				// The holder travels with the view, so a reused convertView skips all the lookups.
				tempView.setTag(holder);
			} else {
				// ListView only hands back a convertView from the same view type, so the cached
				// holder fits this message type. Red-packet-get holders have every field null.
				holder = (ChattingListViewHolder) convertView.getTag();
				tempView = convertView;
			}

			// The reply box listeners capture this bind's position and entity directly, so they
			// are replaced on every bind instead of using setPosition.
			if (holder != null && holder.llReplySrc != null) {
				holder.llReplySrc.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (onReplySrcClickListener != null) {
							onReplySrcClickListener.onReplyLongListener(position, v);
						}
						return true;
					}
				});
				holder.llReplySrc.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Works out the fingerprint that identifies the quoted message. In a
						// single chat (friendUID set) it takes the quoted message's protocol
						// fingerprint. In a group chat it takes the quoted message's parent
						// fingerprint. If that is empty, the reply's own fingerprint of the same
						// kind is used. For example, in a group with an empty quoted parent
						// fingerprint, the reply's getFingerPrintOfParent is passed on.
						if (onReplySrcClickListener != null && entity.getMsgType() == CMsgType.TYPE_REPLY_MSG) {
							AppLog.logVerbose("qqqq", entity.toString());
							ReplyMeta replyMeta = ReplyMeta.fromJSON(entity.getText());
							if(replyMeta != null) {
								Message fromEntity = replyMeta.getFrom();

								String flag = fromEntity.getFingerPrintOfParent();

								if (!TextUtils.isEmpty(friendUID)) {
									flag = fromEntity.getFingerPrintOfProtocal();

									if (fromEntity.getMsgType() == CMsgType.TYPE_REPLY_MSG) {
										flag = fromEntity.getFingerPrintOfProtocal();
									}
								} else if (fromEntity.getMsgType() == CMsgType.TYPE_REPLY_MSG) {
									flag = fromEntity.getFingerPrintOfParent();
								}

								if (TextUtils.isEmpty(flag)) {
									if (!TextUtils.isEmpty(friendUID)) {
										flag = entity.getFingerPrintOfProtocal();
									} else {
										flag = entity.getFingerPrintOfParent();
									}
								}
								onReplySrcClickListener.onReplyListener(flag);
							}
						}
					}
				});
			}

			// Long presses on the avatar area reach the listener only for incoming messages, and
			// they are always consumed.
			if (holder != null && holder.mvUserheadLayout != null) {
				holder.mvUserheadLayout.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (entity != null && !entity.isOutgoing() && onHeadAvatarLongPressListener != null) {
							onHeadAvatarLongPressListener.onUserHeadLongPress(entity);
						}
						return true;
					}
				});
			}

			if (holder != null && holder.mvUserHead != null)
			{
				// Clearing here stops a load still pending from the row's earlier message before
				// the long-press handler is replaced.
				Glide.with(context).clear(holder.mvUserHead);
				holder.mvUserHead.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if (!entity.isOutgoing()) {
							if (onHeadAvatarLongPressListener != null) {
								onHeadAvatarLongPressListener.onUserHeadLongPress(entity);
							}
						}
						return true;
					}
				});
			}

			// System info rows show only the optional time header and the raw text.
			if (msgType == MsgType.TYPE_SYSTEM_INFO) {
				if (holder != null && holder.mvSendTime_v2020 != null) {
					holder.mvSendTime_v2020.setText(entity.getDateStr());
					holder.mvSendTime_v2020.setVisibility(entity.isShowTopTime() ? View.VISIBLE : View.GONE);
				}
				if (holder != null && holder.mvContent != null && holder.mvContent instanceof TextView) {
					((TextView) holder.mvContent).setText(entity.getText());
				}
			} else if (msgType == MsgType.TYPE_REVOKE) {
				// Revoke rows decode RevokedMeta from the message text and show the preview that
				// MessageExt builds from it.
				if (holder != null && holder.mvSendTime_v2020 != null) {
					holder.mvSendTime_v2020.setText(entity.getDateStr());
					holder.mvSendTime_v2020.setVisibility(entity.isShowTopTime() ? View.VISIBLE : View.GONE);
				}
				if (holder != null && holder.mvContent != null && holder.mvContent instanceof TextView) {
					((TextView) holder.mvContent).setText(MessageExt.getMessageContentPreviewForRevoked(context,RevokedMeta.fromJSON(entity.getText())));
				}
			} else if (msgType == CMsgType.TYPE_SYSTEM_INFO_RED_PAK_JL) {
				// Red-packet-record rows always show the fixed sender label, and the text with a
				// fixed suffix added.
				if (holder != null) {
					if (holder.mvSendTime_v2020 != null) {
						holder.mvSendTime_v2020.setText(entity.getDateStr());
						holder.mvSendTime_v2020.setVisibility(entity.isShowTopTime() ? View.VISIBLE : View.GONE);
					}
					if (holder.mvUserName != null) {
						holder.mvUserName.setVisibility(View.VISIBLE);
						holder.mvUserName.setText("系统消息");
					}
					if (holder.mvContent != null) {
						holder.mvContent.setVisibility(View.VISIBLE);
						((TextView) holder.mvContent).setText(entity.getText() + "\ud83c\udf89" + "\ud83c\udf89" + "\ud83c\udf89");
					}
				}
			} else if (msgType != CMsgType.TYPE_SYSTEM_INFO_RED_PAK_GET) {
				// 监听器随view复用，需每次更新为当前的position
				if (holder != null && holder.contentOnClickListener != null) {
					((ContentOnClickListener) holder.contentOnClickListener).setPosition(position);
				}

				// Reused listeners must point at this bind's position, or a tap would act on the
				// message the view showed before.
				if (holder != null && holder.headIconOnClickListener != null) {
					((HeadIconOnClickListener) holder.headIconOnClickListener).setPosition(position);
				}

				// Safe to cast because the failure listener is created together with this icon at
				// inflate time.
				if (holder != null && holder.mvChatSendFaild != null) {
					((SendFailedImageOnClickListener) holder.sendFialedOnClickListener).setPosition(position);
				}

				// The date header appears only on messages flagged to show a top time.
				if (holder != null && holder.mvSendTime_v2020 != null) {
					holder.mvSendTime_v2020.setText(entity.getDateStr());
					holder.mvSendTime_v2020.setVisibility(entity.isShowTopTime() ? View.VISIBLE : View.GONE);
				}

				// 发送者昵称
				if (entity.isOutgoing()) {
					// Own messages never show a name. Incoming ones show it when isShowNickName
					// allows it and the display name is not empty.
					if (holder != null && holder.mvUserName != null) {
						holder.mvUserName.setVisibility(View.GONE);
					}
				} else if (holder != null && holder.mvUserName != null) {
					if (isShowNickName() && !StringUtils.isEmpty(entity.getSenderDisplayName(), true)) {
						holder.mvUserName.setVisibility(View.VISIBLE);
						holder.mvUserName.setText(entity.getSenderDisplayName());
					} else {
						holder.mvUserName.setVisibility(View.GONE);
					}
				}

				// Clears any highlight left by a row that used this view before.
				if(holder != null && holder.llItem != null){
					holder.llItem.setBackgroundResource(0);
				}

				//选中的消息 背景色闪烁
				if(msgType == CMsgType.TYPE_AT_MSG || msgType == CMsgType.TYPE_REPLY_MSG){
					// The marked @ or reply row is darkened for 1500 ms. atSeePos is then reset,
					// so later binds draw it normally.
					if(atSeePos == position){
						if(holder != null && holder.llItem != null){
							holder.llItem.setBackgroundResource(R.color.black_dodge);
							holder.llItem.postDelayed(()->{
								atSeePos = -1;
								if(holder.llItem != null) {
									holder.llItem.setBackgroundResource(0);
								}
							}, 1500L);
						}

					}else{
						if(holder != null && holder.llItem != null){
							holder.llItem.setBackgroundResource(0);
						}
					}
				}

				// Two row positions saved in preferences are highlighted the same way. The default
				// of -1 never matches a row, the first key wins if both match, and each key is
				// removed after 1500 ms so the highlight shows once.
				long starThirdTime = PreferenceStore.getLongPref(AppContext.getContext(), "top_msg_high_pos", -1L);
				long starFourthTime = PreferenceStore.getLongPref(AppContext.getContext(), "reply_scroller_pos", -1L);
				if(starThirdTime == ((long) position)) {
					if(holder != null && holder.llItem != null) {
						holder.llItem.setBackgroundResource(R.color.black_dodge);
						holder.llItem.postDelayed(()->{
							PreferenceStore.removePref(AppContext.getContext(), "top_msg_high_pos");
							if(holder.llItem != null) {
								holder.llItem.setBackgroundResource(0);
							}
						}, 1500L);
					}
				}else if(starFourthTime == ((long) position) && holder != null) {
					if(holder.llItem != null) {
						holder.llItem.setBackgroundResource(R.color.black_dodge);
						holder.llItem.postDelayed(()->{
							PreferenceStore.removePref(AppContext.getContext(), "reply_scroller_pos");
							if(holder.llItem != null) {
								holder.llItem.setBackgroundResource(0);
							}
						}, 1500L);
					}
				}

				// 聊天内容的显示
				if (holder != null) {
					// 设置消息发送状态的样式
					setupSendStatusForGetView(entity, holder.mvChatSendFaild);
					// 语音播放状态图标
					setupPlayStatusForVoiceView(entity, holder.evContent_playStatus);

					// Type-specific content (text, images, files, red packets, replies and so on)
					// is filled in by AbstractChattingListAdapterExt, which receives this adapter
					// and the holder.
					AbstractChattingListAdapterExt.setChatMessageItemContentValue(context
						, this
						, holder
						, entity.getText()
						, entity.getMsgType()
						, asyncLoader
						, entity.isOutgoing()
						, position
						, friendUID
						, gidFromIntent
						, entity);

					// 处理自己发出的图片、语音消息
					if (isOutgoingMsg && (entity.getMsgType() == MsgType.TYPE_IMAGE
							|| entity.getMsgType() == MsgType.TYPE_VOICE)) {
						// For own images and voice clips, the helper receives an observer. When
						// the upload completes, that observer calls
						// sendImageOrVoiceMessageAsyncImpl with the upload results.
						AbstractChattingListAdapterExt.processImageOrVoiceMessageOfSentForGetView(context, entity
								, holder.evSendstatusSencondaryLayout, holder.evSendstatusSencondaryHintView
								, createObserverForImageOrVoiceUploadProcessOK(entity.getMsgType()), entity.getMsgType());
					}

					// 处理自己发出的“文件”类型消息
					if (isOutgoingMsg && entity.getMsgType() == MsgType.TYPE_FILE)
					{
						// Own file messages get their send-progress view set up by the helper.
						AbstractChattingListAdapterExt.processBigFileMessageOfSentForGetView(entity, holder);
					}

					// 处理自己发出的“短视频”类型消息
					if (isOutgoingMsg && entity.getMsgType() == MsgType.TYPE_SHORTVIDEO)
					{
						// Own short videos get their send-progress view set up by the helper.
						AbstractChattingListAdapterExt.processShortVideoMessageOfSentForGetView(entity, holder);
					}

					// 头像
					setupHeadIconForGetView(entity, holder.mvUserHead);
				}

				// Messages flagged for a one-time highlight are passed with their row view to
				// WidgetUtils.
				if (entity.isHighlightOnce()) {
					WidgetUtils.highlightOnce(entity, tempView);
				}

				// 自己发的消息：已读回执处理
				if (isOutgoingMsg && holder != null
						&& holder.mvChatSendIsReadState != null) {
					// The preference holds the peer's read time as a number. An own message counts
					// as read when its date is no later. For example, stored 1000 shows the label
					// for a message dated 900 and hides it for one dated 1100. A value that is not
					// numeric throws, and the outer catch then returns a blank row.
					String str = PreferenceStore.getStringPref(context, "set_has_read_msg_" + friendUID, "");
					if (!TextUtils.isEmpty(str)) {
						long readTime = Long.parseLong(str);
						if (readTime >= entity.getDate()) {
							holder.mvChatSendIsReadState.setVisibility(View.VISIBLE);
						} else {
							holder.mvChatSendIsReadState.setVisibility(View.GONE);
						}
					} else {
						holder.mvChatSendIsReadState.setVisibility(View.GONE);
					}
				}

				// 单聊时：对收到的最新一条未回执消息发送已读回执
				if (friendUID != null) {
					// Single chats only. When an incoming row is bound, a copy of the list is made
					// on this thread and scanned on a background thread from the newest message
					// back. The first incoming message without a mark is marked and gets a receipt
					// carrying the date of the last message in the list, then the scan stops.
					// Binds of own messages queue a task that does nothing.
					final List<Message2> dataList = isOutgoingMsg ? null : new ArrayList<>(getListData());
					BackgroundExecutor.execute(new Runnable() {
						@Override
						public void run() {
							if (!isOutgoingMsg) {
								if (dataList.size() > 0) {
									Message2 lastMsg = dataList.get(dataList.size() - 1);
									for (int i = dataList.size() - 1; i >= 0; i--) {
										Message2 msg = dataList.get(i);
										if (!msg.isOutgoing()) {
											RosterElementEntity2 currentUser = getCurrentUserEntity();
											if (currentUser != null) {
												// The mark is written before the send is queued, so
												// later binds skip this message whatever the send's
												// outcome. Messages that are already marked let the
												// scan move on to older incoming ones.
												String fingerPrintTemp = "fingerHasRedMsg" + msg.getFingerPrintOfProtocal();
												String temp = PreferenceStore.getStringPref(context, fingerPrintTemp, "");

												if (TextUtils.isEmpty(temp)) {
													PreferenceStore.putStringPref(context, fingerPrintTemp, msg.getFingerPrintOfProtocal());
													BackgroundExecutor.executeIo(() -> {
														OutgoingMessageHelper.sendHasReadReceipt(
																context, "1",
																currentUser.getUser_uid(),
																msg.getSenderId(),
																String.valueOf(lastMsg.getDate()), msg.getFingerPrintOfProtocal());
													});
													return;
												}
											}
										}
									}
								}
							}
						}
					});
				}
			}

			// 时间标签的显示
			if (holder != null) {
				// All four time labels get the same text. showTimeLabel then leaves exactly one of
				// them visible.
				setTime(holder.textTimeSmall1, holder.textTimeSmall2, holder.textTimeSmall3, holder.textTimeSmall4,
						entity.getDateHumanEn());
				// A saved showIndex is reused. Otherwise image/video/text messages choose 2 when
				// their text view has content and 4 when it is empty, and every other type chooses
				// 2. The choice is stored on the message, so later binds skip this step.
				if (entity.getShowIndex() > -1) {
					showTimeLabel(entity, holder.textTimeSmall1, holder.textTimeSmall2,  holder.textTimeSmall3,   holder.textTimeSmall4);
				}else {
					if (entity.getMsgType() == CMsgType.TYPE_IMG_VIDEO_TEXT_MSG) {
						if (holder.mvContent instanceof TextView) {
							int length = ((TextView) holder.mvContent).getText().length();
							if (length > 0) {
								entity.setShowIndex(2);
							}else {
								entity.setShowIndex(4);
							}
						}
					}else {
						entity.setShowIndex(2);
					}
					showTimeLabel(entity, holder.textTimeSmall1, holder.textTimeSmall2,  holder.textTimeSmall3,   holder.textTimeSmall4);
				}
			}

			return tempView;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception. The blank row keeps the list usable.
		return AbstractChattingListAdapterExt.inflateChattingListItemView(layoutInflater, -1, false, null);
	}

	private void addToMyApplet(String appCode) {
		// Posts the applet status update on a new thread without waiting for or checking the
		// result. Nothing is sent when there is no current user.
		RosterElementEntity2 currentUser = getCurrentUserEntity();
		if (currentUser != null) {
			new Thread(()->{
				RainbowHttpApi.updateAppletStatus(currentUser.getUser_uid(), appCode);
			}).start();
		}
	}

	/**
	 * One instance per row view. It acts on whatever message its stored position points to when
	 * tapped, dispatching on that message's type.
	 */
	private class ContentOnClickListener implements View.OnClickListener {
		private int position = 0;
		private boolean needDump = true;

		public ContentOnClickListener(boolean needDump) {
			this.needDump = needDump;
		}

		@Override
		public void onClick(View v) {
			Message2 entity = getItem(position);
			boolean isOutgoingMsg = entity.isOutgoing(); // 当前消息是否由我发出

			// 图片消息查看
			if (entity.getMsgType() == MsgType.TYPE_IMAGE) {
				// Own images open straight from the send folder. Incoming images use the local
				// copy if one exists there. Otherwise the chat image viewer opens with the name as
				// the URL if it starts with http, or else a server message path.
				String fingerPrint = entity.getFingerPrintOfProtocal();

				if (isOutgoingMsg) // 自己发出的消息
				{
					String imgStr = entity.getText();
					if (imgStr != null) {
						Intent intent = IntentExtras.createPictureViewIntent(context, SendImageHelper.getSendPicSavedDirHasSlash(context) + imgStr
								, friendUID, gidFromIntent, fingerPrint);

						context.startActivity(intent);
					}
				} else // 别人发出的消息
				{
					String imgStr = entity.getText();
					if (imgStr != null) {
						File f = new File(SendImageHelper.getSendPicSavedDirHasSlash(context) + imgStr);
						boolean isExists = f.exists();
						if (isExists) {
							Intent intent = IntentExtras.createPictureViewIntent(context, f.getAbsolutePath()
									, friendUID, gidFromIntent, fingerPrint);
							context.startActivity(intent);

						} else {
							String displayPath;
							if(!TextUtils.isEmpty(imgStr) && imgStr.startsWith("http"))
								displayPath = imgStr;
							else
								displayPath = UrlConfig.getLocaleTag() + "/message/"+imgStr;
							// For example, a name of a.jpg with no local file opens
							// UrlConfig.getLocaleTag() + "/message/a.jpg". The clicked view is
							// registered under that name before the viewer opens.
							ImageViewRegistry.register(imgStr, v);
							MyData mediaItem = new MyData(imgStr, displayPath, false, "",
									entity.getSenderDisplayName(), entity.getDate(), 0L);
							ChatImageViewer.showChatImages(mediaItem, friendUID, gidFromIntent, v);
						}
					}
				}
			} else if (entity.getMsgType() == MsgType.TYPE_SHORTVIDEO) // 短视频
			{
				// The message's text object must be a FileMeta. The video is keyed by its MD5, its
				// server path is built from the file name, and its length is passed to the viewer.
				FileMeta fileMeta = (FileMeta)entity.getTextObject();
				String displayPath = UrlConfig.getLocaleTag() + "/message/" + fileMeta.getFileName();
				String fileMd5 = fileMeta.getFileMd5();
				ImageViewRegistry.register(fileMd5, v);
				MyData mediaItem = new MyData(fileMd5, displayPath, false, "",
						entity.getSenderDisplayName(), entity.getDate(), fileMeta.getFileLength());
				ChatImageViewer.showChatImages(mediaItem, friendUID, gidFromIntent, v);
			} else if (entity.getMsgType() == MsgType.TYPE_VOICE) // 点击语音时的处理
			{
				// 当前正在播放的是本语音消息则停止播放
				if (voicePlayerWrapper.isEntityVoicePlaying(entity)) {
					voicePlayerWrapper.stopVoice();
				} else {
					// 先标记待播放的对象身份
					voicePlayerWrapper.setPlayingStatus(entity, true);
					// 尝试播放
					boolean playIsOk = voicePlayerWrapper.playVoice(entity, needDump);
					if (!playIsOk) {
						// 播放失败就取消相关的标识位
						voicePlayerWrapper.clearPlayingStatus(true);
					}
				}
			} else if (entity.getMsgType() == MsgType.TYPE_FILE) { // 文件
				// The viewer gets the parent folder of the stored file path. For example,
				// /sdcard/x/doc.pdf gives /sdcard/x. A null path or a bare name throws, and the
				// error is only logged.
				FileMeta fmm = (FileMeta)entity.getTextObject();
				if(fmm != null)
				{
					try
					{
						String fileName = fmm.getFileName();
						String fileMd5 = fmm.getFileMd5();
						long fileLength = fmm.getFileLength();
						String rootPath = fmm.getFilePath();

						boolean isFromOther = !isOutgoingMsg;
						String parentDir = new File(rootPath).getParentFile().getAbsolutePath();
						Intent intent = IntentFactory.newBigFileViewerIntent(context, fileName, parentDir, fileMd5, fileLength, isFromOther);
						context.startActivity(intent);
					}
					catch(Exception e)
					{
						AppLog.logError(TAG, e.getMessage());
					}
				}
			} else if (entity.getMsgType() == MsgType.TYPE_LOCATION) { // 位置
				// Location messages open the location view when the message carries a
				// LocationMeta.
				LocationMeta locationMeta = (LocationMeta)entity.getTextObject();
				if (locationMeta != null) {
					context.startActivity(IntentFactory.newViewLocationIntent(context, locationMeta));
				}
			} else if (entity.getMsgType() == MsgType.TYPE_CONTACT) { // 名片

				// A quick second tap is ignored. Otherwise the contact card's uid opens that
				// user's profile.
				if (AppContext.isFastDoubleClick()) {
					return;
				}
				ContactMeta contactMeta = (ContactMeta)entity.getTextObject();
				if(contactMeta != null)
				{
					FriendInfoTask.openFriendProfile(context, contactMeta.getUid(), null);
				}

			}else if (entity.getMsgType() == CMsgType.TYPE_APPLET) { // 小程序

				if (AppContext.isFastDoubleClick()) {
					return;
				}
				// Records the applet for the current user, then opens its URL in the web screen
				// with its name, image and id.
				AppletMeta appletMeta = (AppletMeta)entity.getTextObject();
				if (appletMeta != null) {
					addToMyApplet(appletMeta.getAppletId());

					getContext().startActivity(
							IntentFactory.newCommonWebWithShareIntent((Activity) getContext(), appletMeta.getAppletUrl(),
									appletMeta.getAppletName(), true, true, appletMeta.getAppletImage(), appletMeta.getAppletId()));
				}
			}else if (entity.getMsgType() == CMsgType.TYPE_RED_PAK) {
				// 红包类型
				if (AppContext.isFastDoubleClick()) {
					return;
				}
				// If preferences record this wallet as already finished or already claimed, the
				// details web page opens. Otherwise GetRedPakActivity opens with the packet data.
				// GetRedPakAsyncTask writes those preference keys, so after one claim attempt
				// later taps go straight to the details page.
				RedPakMeta redPakMeta = (RedPakMeta)entity.getTextObject();
				if(redPakMeta != null)
				{
					// 已抢完或已领取过时直接查看详情
					final boolean[] isToDetail = {!TextUtils.isEmpty(PreferenceStore.getStringPref(AppContext.getContext(),
							"red_pak_complete_" + redPakMeta.getWalletId(),""))
							|| !TextUtils.isEmpty(PreferenceStore.getStringPref(AppContext.getContext(),
							"red_pak_get_" + redPakMeta.getWalletId(),""))};

					if (!isToDetail[0]) {
						Intent intent = new Intent(getContext(), GetRedPakActivity.class);
						// When group info is set, its id and name are each copied only if they are
						// not empty. Otherwise the id and name from the intent are used, and these
						// may be null in a single chat.
						GroupEntity goupInforTemp = goupInfo;
						if (goupInforTemp != null) {
							String g_id = goupInforTemp.getG_id();
							String g_name = goupInfo.getG_name();
							if (!TextUtils.isEmpty(g_id)) {
								redPakMeta.setGid(g_id);
							}
							if (!TextUtils.isEmpty(g_name)) {
								redPakMeta.setName(g_name);
							}
						}else {
							redPakMeta.setGid(gidFromIntent);
							redPakMeta.setName(gnameFromIntent);
						}
						// The sender's head value and this message's protocol fingerprint go along
						// with the packet data.
						redPakMeta.setUserAvatarFileName(entity.getHeadUrl());
						redPakMeta.setFingerprint(entity.getFingerPrintOfProtocal());
						intent.putExtra("redPakData", redPakMeta);
						getContext().startActivity(intent);
					}else {
						// The details URL carries the wallet id, the current user id and the
						// current time in milliseconds. runTo is only used for the log line.
						String runTo = UrlConfig.getHelpBaseUrl() + "/claimDetails-2.html?walletId=" +
								redPakMeta.getWalletId()+ "&userId=" + AppHelper.getCurrentUserId() + "&t=" + System.currentTimeMillis();
						AppLog.logVerbose("lookRedPakDetail", "isToDetail:" + runTo);

						getContext().startActivity(
								IntentFactory.newCommonWebSafeIntent((Activity) getContext(), UrlConfig.getHelpBaseUrl()
										+ "/claimDetails-2.html?walletId=" +
									redPakMeta.getWalletId()+ "&userId=" + AppHelper.getCurrentUserId() + "&t=" + System.currentTimeMillis()
								,"红包详情", true, true));
					}
				}
			}else if (entity.getMsgType() == CMsgType.TYPE_REPLY_MSG) { // 回复消息
				// Resolves the quoted-message fingerprint the same way as the reply box click in
				// getView.
				if (onReplySrcClickListener != null) {
					if (entity.getMsgType() == CMsgType.TYPE_REPLY_MSG) {
						AppLog.logVerbose("onReplySrcClickListener" ,"entity.toString() = " + entity.toString());
						ReplyMeta replyMeta = ReplyMeta.fromJSON(entity.getText());
						if(replyMeta != null) {
							Message fromEntity = replyMeta.getFrom();

							String flag = fromEntity.getFingerPrintOfParent();

							if (!TextUtils.isEmpty(friendUID)) {
								flag = fromEntity.getFingerPrintOfProtocal();

								if (fromEntity.getMsgType() == CMsgType.TYPE_REPLY_MSG) {
									flag = fromEntity.getFingerPrintOfProtocal();
								}
							} else if (fromEntity.getMsgType() == CMsgType.TYPE_REPLY_MSG) {
								flag = fromEntity.getFingerPrintOfParent();
							}

							if (TextUtils.isEmpty(flag)) {
								if (!TextUtils.isEmpty(friendUID)) {
									flag = entity.getFingerPrintOfProtocal();
								} else {
									flag = entity.getFingerPrintOfParent();
								}
							}
							onReplySrcClickListener.onReplyListener(flag);
						}
					}
				}
			}
		}

		public void setPosition(int position) {
			this.position = position;
		}
	}

	/**
	 * Tapping your own avatar opens the user screen. Tapping anyone else opens their profile
	 * directly when isCanQueryPersonInfo is true, or through openFriendProfileOrQuery when it is
	 * false. Quick second taps are ignored.
	 */
	private class HeadIconOnClickListener implements View.OnClickListener {
		private int position = 0;

		@Override
		public void onClick(View v) {
			if (AppContext.isFastDoubleClick()) {
				return;
			}

			Message2 entity = getItem(position);

			if(entity.isOutgoing())
			{
				// 自己的头像：进入个人信息界面
				Intent intent = new Intent(context, UserActivity.class);
				context.startActivity(intent);
			}
			else
			{
				if(isCanQueryPersonInfo)
					FriendInfoTask.openFriendProfile(context, entity.getSenderId(), null);
				else
					FriendInfoTask.openFriendProfileOrQuery(context, entity.getSenderId(), null, false);
			}
		}

		public void setPosition(int position) {
			this.position = position;
		}

	}

	private class SendFailedImageOnClickListener implements View.OnClickListener {
		private int position = 0;

		@Override
		public void onClick(View v) {
			// The message is looked up at tap time. Only own messages offer a resend, and a null
			// message only logs an error.
			final Message2 entity = getItem(position);

			if(entity != null)
			{
				if(entity.isOutgoing())
				{
					new AlertDialog.Builder(context)
							.setTitle(context.getResources().getString(R.string.chat_resend_prompt_title))
							.setMessage(context.getResources().getString(R.string.chat_resend_prompt_msg))
							.setPositiveButton(context.getResources().getString(R.string.general_ok), (dialog, which) -> {
								// 先置为发送中再重发
								entity.setSendStatus(Message.SendStatus.sending);
								// The refresh redraws the row in sending state, so the spinner
								// replaces the error icon while the resend runs.
								notifyDataSetChanged();

								// On success the status becomes 1 in memory and the message is
								// moved to the end of the list. The removal looks up the message
								// itself rather than a position. Only the group and
								// friend adapter subclasses also persist the status. The refresh
								// is posted 200 ms later.
								reSendImpl(entity, (observable, data) -> {
									AppLog.logVerbose("MessageQoSHelper", "开始刷新列表了");
									// sendState has to become 1. A leftover 0 would keep
									// setupSendStatusForGetView showing the failed icon even with
									// status beReceived.
									entity.setSendState(1);
									entity.setSendStatus(Message.SendStatus.beReceived);
									// 重发成功后把该消息移到列表末尾
									getListData().remove(entity);
									getListData().add(entity);

									if(AbstractChattingListAdapter.this instanceof GroupChattingActivity.GroupChattingListAdapter)
									{
										AppContext.getChatAppManager().getGroupChatMessageCache().updateSendState(entity.getFingerPrintOfProtocal(), 1);
									}
									else if(AbstractChattingListAdapter.this instanceof FriendChattingActivity.FriendChattingListAdapter)
									{
										AppContext.getChatAppManager().getChatMessageCache().updateSendState(context, entity.getFingerPrintOfProtocal(), 1);
									}

									theListView.postDelayed(()->{
										notifyDataSetChanged();
									}, 200L);
								});
							})
							.setNegativeButton(context.getResources().getString(R.string.general_cancel), null).show();
				}
			}
			else
			{
				AppLog.logError(TAG, "entity是null，消息重发不能继续哦。");
			}
		}

		public void setPosition(int position) {
			this.position = position;
		}
	}

	/**
	 * Reflects the last onScroll frame, or true if no scroll has happened yet.
	 */
	public boolean isLastItemVisible() {
		return this.lastItemVisible;
	}

	private void setLastItemVisible(boolean lastItemVisible) {
		this.lastItemVisible = lastItemVisible;
	}

	/** 计算可用最大宽度 */
	interface OnMaxWidthCompute {
		/**
		 * Returns a maximum content width in pixels. placeTimeLabel compares it with the width of
		 * the last text line.
		 */
		int calc();
	}

	/**
	 * Called from onScroll with the last visible position: onUpScroll when the first visible index
	 * grows, onDownScroll when it shrinks, and onScroll on the remaining frames.
	 */
	public static interface OnListViewScrollListener {

		/**
		 * 向上滑动.
		 */
		void onUpScroll(int position);

		/**
		 * 向下滑动.
		 */
		void onDownScroll(int position);

		/**
		 * 触屏滑动.
		 */
		void onScroll(int position);
	}

	/**
	 * onReplyListener receives the resolved fingerprint of the quoted message. onReplyLongListener
	 * receives the row position and the pressed view.
	 */
	public static interface OnReplySrcClickListener {
		/**
		 * 点击回复.
		 */
		void onReplyListener(String flag);

		void onReplyLongListener(int position, View v);

	}

	public static interface OnHeadAvatarLongPressListener {
		/**
		 * 用户头像被长按时的回调.
		 *
		 * @param entity 被长按的消息实体
		 */
		void onUserHeadLongPress(Message entity);
	}


	/**
	 * Any exception from the manager is logged and turned into null, and every caller here checks
	 * for null.
	 */
	private RosterElementEntity2 getCurrentUserEntity()
	{
		try
		{
			return AppContext.getChatAppManager().getCurrentRosterElement();
		}
		catch(Exception e)
		{
			AppLog.logError(TAG, e.getMessage());
			return null;
		}
	}

	/** 为四个时间标签设置同样的文字 */
	private void setTime(View view1, View view2, View view3, View view4, String value) {
		// Each non-null view is cast to TextView, so only text views may be passed.
		if (view1 != null) {
			((TextView) view1).setText(value);
		}
		if (view2 != null) {
			((TextView) view2).setText(value);
		}
		if (view3 != null) {
			((TextView) view3).setText(value);
		}
		if (view4 != null) {
			((TextView) view4).setText(value);
		}
	}

	/**
	 * Values 1 to 4 show the label with that number. Any other value, including -1, falls back to
	 * label 2.
	 */
	private void showTimeLabel(Message2 msg, View view1, View view2, View view3, View view4) {
		int showIndex = msg.getShowIndex();
		switch (showIndex) {
			case  1:
				showTime1(view1, view2,  view3,  view4);
				break;
			case  2:
				showTime2(view1, view2,  view3,  view4);
				break;
			case  3:
				showTime3(view1, view2,  view3,  view4);
				break;
			case  4:
				showTime4(view1, view2,  view3,  view4);
				break;
			default:
				showTime2(view1, view2,  view3,  view4);
				break;
		}
	}

	/**
	 * showTime1 to showTime4 each make visible the label with their own number and hide the other
	 * three. Null views are skipped.
	 */
	private void showTime1(View view1, View view2, View view3, View view4) {
		if (view1 != null) {
			view1.setVisibility(View.VISIBLE);
		}

		if (view2 != null) {
			view2.setVisibility(View.GONE);
		}

		if (view3 != null) {
			view3.setVisibility(View.GONE);
		}

		if (view4 != null) {
			view4.setVisibility(View.GONE);
		}
	}

	private void showTime2(View view1, View view2, View view3, View view4) {
		if (view1 != null) {
			view1.setVisibility(View.GONE);
		}

		if (view2 != null) {
			view2.setVisibility(View.VISIBLE);
		}

		if (view3 != null) {
			view3.setVisibility(View.GONE);
		}

		if (view4 != null) {
			view4.setVisibility(View.GONE);
		}
	}

	private void showTime3(View view1, View view2, View view3, View view4) {
		if (view1 != null) {
			view1.setVisibility(View.GONE);
		}

		if (view2 != null) {
			view2.setVisibility(View.GONE);
		}

		if (view3 != null) {
			view3.setVisibility(View.VISIBLE);
		}

		if (view4 != null) {
			view4.setVisibility(View.GONE);
		}
	}

	private void showTime4(View view1, View view2, View view3, View view4) {
		if (view1 != null) {
			view1.setVisibility(View.GONE);
		}

		if (view2 != null) {
			view2.setVisibility(View.GONE);
		}

		if (view3 != null) {
			view3.setVisibility(View.GONE);
		}

		if (view4 != null) {
			view4.setVisibility(View.VISIBLE);
		}
	}

	/** 正文绘制前根据其布局决定时间标签的显示位置 */
	private void viewTextTimeTreeObserver(Message2 message, View timeView1, View timeView2, View timeView3, View timeView4,
			TextView extraTextView, TextView mvContent, View extraView, OnMaxWidthCompute multiLineCompute,
			OnMaxWidthCompute singleLineCompute) {
		// Content must be visible to get laid out. The listener removes itself on its first
		// pre-draw, so placement runs once per call with the real text layout. Returning true lets
		// that frame draw.
		mvContent.setVisibility(View.VISIBLE);
		mvContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				mvContent.getViewTreeObserver().removeOnPreDrawListener(this);
				placeTimeLabel(message, mvContent, multiLineCompute, singleLineCompute,
						timeView1, timeView2, timeView3, timeView4);
				return true;
			}
		});
	}

	/** 根据正文最后一行剩余的宽度计算时间标签的显示方式 */
	private void placeTimeLabel(Message2 message, TextView textView, OnMaxWidthCompute multiLineCompute,
			OnMaxWidthCompute singleLineCompute, View timeView1, View timeView2, View timeView3, View timeView4) {
		// The label needs 36 dp of room after the last line. For example, at density 3 that is 108
		// px. With a single-line max of 600 and a last line of 500, the gap of 100 is too small. A
		// multi-line max of 700 leaves 200, the layout width of 520 leaves only 20, and a single
		// line then picks 3. Without a layout the choice is 2.
		Layout layout = textView.getLayout();
		int timeWidth = DensityUtils.dip2px(context, 36.0F);
		if (layout != null) {
			int lineCount = layout.getLineCount();
			int multiLineMax = multiLineCompute.calc();
			int singleLineMax = singleLineCompute.calc();
			float lineWidth = layout.getLineWidth(lineCount - 1);
			int width = layout.getWidth();
			float minSpace = timeWidth;
			if (singleLineMax - lineWidth > minSpace) {
				message.setShowIndex(1);
			} else if (multiLineMax - lineWidth > minSpace) {
				if (width - lineWidth > minSpace) {
					message.setShowIndex(1);
				} else if (lineCount == 1) {
					message.setShowIndex(3);
				} else {
					message.setShowIndex(2);
				}
			} else if (width - lineWidth > minSpace) {
				message.setShowIndex(1);
			} else {
				message.setShowIndex(2);
			}
		} else {
			message.setShowIndex(2);
		}
		showTimeLabel(message, timeView1, timeView2, timeView3, timeView4);
	}

	/** 重发消息 */
	protected abstract void reSendImpl(Message entity, Observer notificationObserver);
	/**
	 * Called by the upload observer with fileUploadSuccess true and the two upload results.
	 */
	protected abstract void sendImageOrVoiceMessageAsyncImpl(int messagType, boolean fileUploadSuccess, String jsonStrForMsgExt, String uploadedFileName);


	/**
	 * Claims a red packet: doInBackground calls the wallet API while a progress dialog shows, then
	 * onPostExecuteImpl handles the JSON reply.
	 */
	protected class GetRedPakAsyncTask extends ProgressAsyncTask<Object, Integer, DataFromServer> {

		private RedPakMeta curRedPakMeta;
		private String userAvatarFileName;
		private Context context;
		private String user_uid;

		public GetRedPakAsyncTask(Context context, String user_uid, String userAvatarFileName, RedPakMeta redPakMeta) {
			super(context, "红包领取中...");
			this.context = context;
			this.curRedPakMeta = redPakMeta;
			this.user_uid = user_uid;
			this.userAvatarFileName = userAvatarFileName;
		}

		/**
		 * Opens the claim details page for this wallet and the current user, and does nothing
		 * without a current user.
		 */
		private void lookRedPakDetail() {
			RosterElementEntity currentUserEntity = getCurrentUserEntity();
			if (currentUserEntity != null) {
				String user_uid1 = currentUserEntity.getUser_uid();
				String runTo = UrlConfig.getHelpBaseUrl() + "/claimDetails-2.html?walletId=" +
					curRedPakMeta.getWalletId() + "&userId=" + user_uid1 + "&t=" + System.currentTimeMillis();
				AppLog.logVerbose("lookRedPakDetail", runTo);

				context.startActivity(IntentFactory.newCommonWebSafeIntent(context, runTo,
						"红包详情", true, true));
			}
		}

		@Override
		protected void onPostExecuteImpl(Object result) {
			// Each branch ends on the details page. Code 0 and 1003 store the red_pak_get_ key and
			// the temp tag, and 1001 stores the red_pak_complete_ key and posts that key as an
			// EventBus event. Those keys send later taps on the packet straight to details. optInt
			// gives 0 when retCode is missing, which takes the first branch.
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject((String) result);
					int retCode = jsonObject.optInt("retCode");
					String errorMsg = jsonObject.optString("errorMsg");
					if (0 == retCode) {
						PreferenceStore.putStringPref(AppContext.getContext(), "red_pak_get_" + curRedPakMeta.getWalletId(),
								curRedPakMeta.getWalletId());
						PreferenceStore.putStringPref(AppContext.getContext(), "red_pak_get_temp_tag",
								"1");
						lookRedPakDetail();
						String data = jsonObject.optString("data");
						// An empty or non-object "data" throws here. The catch below swallows it;
						// the details page has already been opened by then.
						JSONObject jsonObject1 = new JSONObject(data);
						jsonObject1.optString("amount");

					}else if (1001 == retCode) {
						// 已被抢完
						String walletId = curRedPakMeta.getWalletId();
						PreferenceStore.putStringPref(AppContext.getContext(), "red_pak_complete_" + walletId,
								walletId);
						EventBus.getDefault().post("red_pak_complete_" + walletId);

						Toast.makeText(context,   errorMsg, Toast.LENGTH_SHORT).show();
						lookRedPakDetail();
					} else if (1003 == retCode) {
						// 已经领取过
						PreferenceStore.putStringPref(AppContext.getContext(), "red_pak_get_" + curRedPakMeta.getWalletId(),
								curRedPakMeta.getWalletId());
						PreferenceStore.putStringPref(AppContext.getContext(), "red_pak_get_temp_tag",
								"1");
						Toast.makeText(context,   errorMsg, Toast.LENGTH_SHORT).show();
						lookRedPakDetail();
					} else{
						Toast.makeText(context,   errorMsg, Toast.LENGTH_SHORT).show();
						lookRedPakDetail();
					}
				} catch (JSONException e) {
				}
			}
		}

		@Override
		protected DataFromServer doInBackground(Object... objects) {
			// Sends the wallet id, the claiming user, the packet's name and gid, the message
			// fingerprint and the avatar name in a single call.
			return RainbowHttpApi.bindWalletCard(curRedPakMeta.getWalletId(),
					user_uid, curRedPakMeta.getName(), curRedPakMeta.getGid(),
					curRedPakMeta.getFingerprint(), userAvatarFileName);
		}
	}

	/**
	 * 图片或语音文件上传完成后的观察者，回调时再发送该类型消息.
	 *
	 * @param messageType 资源文件消息类型
	 * @return
	 */
	protected Observer createObserverForImageOrVoiceUploadProcessOK(final int messageType) {
		// data must be an Object[] whose first two entries are strings: the JSON for the message
		// extension and the uploaded file name, passed in that order.
		return (observable, data) -> {
			Object[] ojs = (Object[]) data;
			sendImageOrVoiceMessageAsyncImpl(messageType, true, (String) ojs[0], (String) ojs[1]);
		};
	}

}
