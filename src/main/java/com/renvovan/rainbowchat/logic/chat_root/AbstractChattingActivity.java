/*
 * Base activity for chat screens. `chatType` selects the conversation kind: 0 friend chat, 1
 * temporary chat, 2 group chat. It provides the long-press message menu, the quote bar, revoking
 * with a progress dialog, deletion with recent-list upkeep, emoji insertion, and contact,
 * location, video and picture sending. Subclasses supply `chatType`, `toId`, `toName`, the views
 * and `notifyListDataSetChanged`, which is called after cached messages change.
 * `dispatchTouchEvent` records the touch point that `showLongPressMenu` later uses to place the
 * menu. `initViews` registers the revoke receiver and takes over the connection listener's
 * disconnect observer, and `onDestroy` undoes both. The wake lock is held from `onResume` to
 * `onPause`.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import app.AppContext;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.AlarmManager;
import app.alarm.AvatarLoader;
import app.alarm.GroupListManager;
import app.alarm.MessageCache;
import app.chat.event.ImConnectionListener;
import app.chat3.OutgoingMessageHelper;
import app.chat.send.ChatMessageSender;
import app.chat2.TempChatMessageSender;
import app.util.AppHelper;
import app.util.AppLog;
import app.util.BroadcastHelper;
import app.util.DateHelper;
import app.util.PreferenceStore;
import app.util.SoftKeyboardStateHelper;
import app.util.VibrationHelper;

import com.bumptech.glide.Glide;
import com.selsatec.android.InputUtils;
import com.selsatec.android.widget.AsyncImageLoader;
import com.selsatec.android.widget.AProgressDialog;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.framework.dto.DataFromServer;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.luck.lib.camerax.utils.DensityUtil;
import com.luck.picture.lib.PictureSelectorPreviewFragment;
import com.luck.picture.lib.basic.FragmentInjectManager;
import com.luck.picture.lib.basic.IBridgeViewLifecycle;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.InjectResourceSource;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnPreviewInterceptListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;
import com.renvovan.rainbowchat.GlideImageEngine;
import com.renvovan.rainbowchat.InputEditText;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.Message2;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.bean.TopMsgBean;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.im.dto.MsgType;
import com.renvovan.rainbowchat.im.dto.RevokedMeta;
import com.renvovan.rainbowchat.logic.chat_root.config.GroupConfig;
import com.renvovan.rainbowchat.logic.chat_root.face.EmojiUtil;
import com.renvovan.rainbowchat.logic.chat_root.face.FaceBoardView;
import com.renvovan.rainbowchat.logic.chat_root.impl.AbstractMoreUIWrapper;
import com.renvovan.rainbowchat.logic.chat_root.impl.MessageRevokingDialogProgess;
import com.renvovan.rainbowchat.logic.chat_root.impl.MessageRevokingManager;
import com.renvovan.rainbowchat.logic.chat_root.model.ATMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.AppletMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.CMessage;
import com.renvovan.rainbowchat.logic.chat_root.model.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.FaceEntity;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.Message;
import com.renvovan.rainbowchat.logic.chat_root.model.MessageExt;
import com.renvovan.rainbowchat.logic.chat_root.model.MultiTypeMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.ReplyMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ReceivedShortVideoHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.SendShortVideoProcessor;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.renvovan.rainbowchat.widgt.CustomPreviewFragment;
import com.renvovan.rainbowchat.widgt.FloatMenu;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import executor.BackgroundExecutor;

import text.StringUtils;

import graphics.BitmapUtils;

import ui.ActivityUtil;

import menu.FloatMenuItem;

/**
 * 聊天界面的公共基类：封装消息长按菜单、回复、撤回、删除、选图发送等通用逻辑。
 */
public abstract class AbstractChattingActivity extends DataLoadableActivity
{
	/**
	 * Log tag built from this base class, so log lines from every subclass carry the name
	 * AbstractChattingActivity.
	 */
	private final static String TAG = AbstractChattingActivity.class.getSimpleName();

	/** 选图界面中用于输入附言的文本控件 */
	@SuppressLint("StaticFieldLeak")
	public static TextView tvPictureSelectorMessage = new TextView(AppContext.getContext());
	/** 新用户在一分钟内已发送图片的次数 */
	private static int sendImageCount = 0;
	/** 新用户上一次发送图片的时间 */
	private static long lastSendImageTime = 0L;

	/** 回到最新消息的浮动控件 */
	public View llBackLastMsg;
	/** 回到最新消息的文字 */
	protected TextView tvBackLastMsgText;
	/** 回到最新消息的文字容器 */
	@SuppressWarnings("unused")
	protected View llBackLastMsgText;

	/** Intent参数key：需要高亮显示一次的消息指纹 */
	public static final String INTENT_KEY_HIGHLIGHT_ONECE_MSG$FINGERPRINT = "__highlight_msg_fp__";


	/** 用于呈现回复、@消息的区域控件 */
	protected LinearLayout llReplyUi;
	/** 呈现回复消息内容的图片控件 */
	protected ImageView ivReplySrcImg;
	/** 呈现回复消息内容的文本控件 */
	protected TextView tvReplySrcContent;
	/** 呈现回复消息的昵称文本控件 */
	protected TextView tvReplySrcName;
	/** 用于呈现@用户菜单的控件 */
	protected RecyclerView rvAtList;
	/** 消息输入框 */
	public InputEditText txtMsg;
	/** @用户列表菜单的item选中数量控件 */
	public TextView tvAtCount;
	/** @用户列表菜单的item选中数量父控件 */
	public FrameLayout flAtCount;
	/** 用于呈现用户直播状态的控件 */
	protected TextView viewLiveStatus;
	/** 用于呈现消息通知的控件 */
	protected LinearLayout llMsgTipsFloatView;


	/** 消息长按菜单的item定义：用于回复的 */
	protected final int CONTEXT_MENU_ID_REPLY = 1;
	/** 消息长按菜单的item定义：复制消息 */
	protected final int CONTEXT_MENU_ID_COPY = 2;
	/** 消息长按菜单的item定义：用于撤回的 */
	protected final int CONTEXT_MENU_ID_REVOKE = 3;
	/** 消息长按菜单的item定义：用于删除的 */
	protected final int CONTEXT_MENU_ID_DELETE = 4;
	/** 消息长按菜单的item定义：用于置顶的 */
	protected final int CONTEXT_MENU_ID_SET_TOP = 5;
	/** 消息长按菜单的item定义：用于收藏的 */
	protected final int CONTEXT_MENU_ID_COLL = 6;


	/** 消息长按菜单的弹出菜单显示在屏幕上的时候它的显示基准点 */
	protected Point floatMenuShowPoint = new Point();

	/** 聊天对象类型：-1，未设置；0，好友聊天；1，临时聊天；2，群聊 */
	protected int chatType = -1;
	/** 聊天对象的id，可能是userId也可能是groupId（取决于chatType） */
	protected String toId = null;
	/** 聊天对象的名称 */
	protected String toName = null;


	/** 消息撤回时显示的进度条dialog实现对象 */
	protected MessageRevokingDialogProgess messageRevokingDialogProgess = null;

	/** 需要高亮显示一次的消息指纹 */
	protected String highlightOnceMsgFingerprint = null;

	/** 系统提示框对象 */
	protected AProgressDialog pd = null;

	/** 消息撤回时，指令发出后收到通知的广播接收者 */
	protected BroadcastReceiver revokeCMDRecievedBR = null;

	/** 异步图片加载器 */
	protected AsyncImageLoader asyncLoader = null;

	/** 屏幕锁管理器的引用 */
	private PowerManager powerManager = null;

	/** 屏幕锁对象的引用 */
	private PowerManager.WakeLock wakeLock = null;

	/** 置顶消息列表数据源 */
	private List<TopMsgBean> topMsgBeanList = null;

	/** 用于监听网络连接状态的实时通知对象 */
	private MutableLiveData<?> netConnectionChangeLiveData = null;

	/** 本界面设置断网监听前的监听器（如会话列表的），关闭时放回 */
	private Observer disconnectObserverBefore = null;

	/** 该聊天角色是否需要支持置顶功能 */
	private boolean isShowSetTop = false;

	/** 用于处理软键盘的Handler实现 */
	private Handler softHandler = new Handler();

	/** 用于聊天区域顶部日期的Handler实现 */
	private Handler chatTimeShowHandler = new Handler();

	/** 用于呈现聊天时间的控件 */
	protected TextView tvChatTime;

	/** 更多功能面板的包装对象 */
	public AbstractMoreUIWrapper moreUIWrapper = null;

	/**
	 * Chat screens turn off load-on-create in `initViews`, so this loader hook returns no data.
	 */
	@Override
	protected DataFromServer queryData(String... params) {
		return null;
	}

	/**
	 * Does nothing here; list redraws go through `notifyListDataSetChanged`.
	 */
	@Override
	protected void refreshToView(Object data) {

	}

	@Override
	protected void initDataFromIntent()
	{
		// Null when the intent has no such extra; `doHighlightOnceMessage` and
		// `undoHighlightOnceMessage` then log an error and do nothing.
		this.highlightOnceMsgFingerprint = getIntent().getStringExtra(INTENT_KEY_HIGHLIGHT_ONECE_MSG$FINGERPRINT);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// 聊天界面不在onCreate时自动加载数据
		this.setLoadDataOnCreate(false);

		// Registers the revoke receiver here rather than in `onCreate`; `onDestroy` unregisters
		// the instance kept in `revokeCMDRecievedBR`.
		initBroadCastReciever();

		// Keeps an existing LiveData instance, so observers already attached through
		// `getNetConnectionChangeLiveData` stay connected.
		if(this.netConnectionChangeLiveData == null)
			this.netConnectionChangeLiveData = new MutableLiveData<>();
		// Must run after the LiveData exists, because the observer it installs posts to that
		// LiveData.
		initNetListener();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Hands the status bar height to the image viewer library's global config.
		com.github.iielse.imageviewer.utils.Config.statusBarHeight = ActivityUtil.getStatusBarHeight(this);
		// Loader rooted at the directory where sent pictures are saved; `showImg` uses it for
		// quote-bar thumbnails.
		asyncLoader = new AsyncImageLoader(SendImageHelper.getSendPicSavedDirHasSlash(this));
		// 聊天界面可见期间保持屏幕常亮
		wakeLock = (powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Rainbowchat:My Lock");
	}

	@Override
	protected void onDestroy()
	{
		// The highlight flag lives on the cached Message object, so it is cleared here; otherwise
		// the message would still be marked when the conversation is shown again.
		undoHighlightOnceMessage();
		// Unregisters the same receiver instance that `initBroadCastReciever` registered.
		BroadcastHelper.unregisterRevokeReceiver(this, revokeCMDRecievedBR);
		// 断网监听放回给本界面打开前的监听者（如会话列表）
		ImConnectionListener conLister = AppContext.getChatAppManager().getImConnectionListener();
		if(conLister != null)
			conLister.setDisconnectObserver(disconnectObserverBefore);
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Releases the lock taken by the matching `onResume`, so the screen is kept on only while
		// this activity is in the foreground.
		wakeLock.release();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Pairs with the release in `onPause`; the lock itself is created once in `onCreate`.
		wakeLock.acquire();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * 注册消息撤回指令送达的广播接收者。
	 */
	protected void initBroadCastReciever()
	{
		// Assigns the receiver to the field in the same expression, so `onDestroy` can unregister
		// this exact object.
		BroadcastHelper.registerRevokeReceiver(this, revokeCMDRecievedBR = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Two fingerprints arrive: one for the revoke command and one for the revoked
				// message. Only the message fingerprint is passed on; the command fingerprint is
				// only logged.
				String fpForRevokeCMD = intent.getStringExtra("fp_for_revoke_cmd");
				String fpForMessage = intent.getStringExtra("fp_for_message");
				AppLog.logInfo(TAG, "【消息撤回】收到 fpForMessage=" + fpForMessage
						+ "、fpForRevokeCMD=" + fpForRevokeCMD + " 已通过QoS确认送达的广播通知！");
				// Closes the dialog opened by `doMessageRevoking`, then redraws the list so the
				// change in the cache becomes visible.
				hideMessageRevokingProgess(false, fpForMessage);
				notifyListDataSetChanged();
			}
		});
	}

	/**
	 * The LiveData receives a null value each time the disconnect observer fires. Observers learn
	 * only that the connection state changed, not what it now is.
	 */
	public MutableLiveData<?> getNetConnectionChangeLiveData() {
		return netConnectionChangeLiveData;
	}

	/**
	 * Read only while `showLongPressMenu` builds a menu, so a change takes effect from the next
	 * long press on.
	 */
	public void setIsShowSetTop(boolean isShowSetTop) {
		this.isShowSetTop = isShowSetTop;
	}

	/**
	 * Decided from `toId` alone via `GroupEntity`, whatever the `chatType`.
	 */
	protected boolean isWorldChat() {
		return GroupEntity.isWorldChat(toId);
	}

	//以下方法不是抽象方法，子类按需覆盖之即可：
	public void setTopListMsg(List<TopMsgBean> msgList){
		this.topMsgBeanList = msgList;
	}

	/**
	 * Empty hook. The pin item of the long-press menu calls `doSetTopMessage`, so a subclass that
	 * enables `isShowSetTop` needs to override it or the item has no effect.
	 */
	public void doCancelTopMessage(String fingerPrint, Message message) {}

	public void doSetTopMessage(Message message) {}

	/**
	 * 判断指定聊天消息能否被撤回。
	 * 消息能够被撤回需同时满足下列条件:
	 * 	1）必须是自己发出的非控制消息;
	 *	2）必须在规定的撤回"时间窗"内
	 * @param message 检查的消息
	 * @return true表示可以撤回，否则不能
	 */
	protected boolean messageCanBeRevoke(Message message)
	{
		// Every condition must hold. The fingerprint is required because revoking addresses
		// messages by it. Example: an outgoing text sent 90 s ago passes; one sent 130 s ago
		// fails. There is no group-owner exemption here, unlike `doMessageRevoking`, so the menu
		// offers revoke only for the user's own recent messages.
		return(message != null
				&& !message.isControl()
				&& message.getFingerPrintOfProtocal() != null
				&& message.isOutgoing() && messageIsNotTimeoutForRevoke(message));
	}

	protected void initNetListener()
	{
		// `postValue` may be called from any thread, so the observer works whichever thread the
		// connection listener notifies on.
		Observer o = new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				// 网络连接状态变化时通知观察者
				netConnectionChangeLiveData.postValue(null);
			}
		};

		// When no connection listener exists, nothing is replaced and the LiveData never receives
		// a value.
		ImConnectionListener conLister = AppContext.getChatAppManager().getImConnectionListener();
		if(conLister != null)
		{
			// The previous observer, for example the one the conversation list installed, is saved
			// so `onDestroy` can hand control back to it.
			disconnectObserverBefore = conLister.getDisconnectObserver();
			conLister.setDisconnectObserver(o);
		}
	}


	/**
	 * 根据需高亮的消息指纹，滚动ListView使之可见（并设置单条消息的高亮显示效果）。
	 *
	 * @param lvChatting 要被滚动到的ListView对象
	 * @return true表示定位成功，否则定位失败
	 */
	protected boolean doHighlightOnceMessage(ListView lvChatting)
	{
		// Stays false for invalid fields, an unknown chat type, a fingerprint missing from the
		// cache, or any exception; all of these are only logged.
		boolean located = false;		// return

		try
		{
			if(this.highlightOnceMsgFingerprint != null && this.toId != null)
			{
				MessageCache.IndexedMessage im = null;
				// 0：好友聊天，1：临时聊天，2：群聊
				if(chatType == 0 || chatType == 1)
				{
					// Friend and temporary chats share one message cache keyed by `toId`; group
					// chats use the group cache.
					im = AppContext.getChatAppManager().getChatMessageCache().findMessageLocation(this.toId, this.highlightOnceMsgFingerprint);
				}
				else if(chatType == 2)
				{
					im = AppContext.getChatAppManager().getGroupChatMessageCache().findMessageLocation(this.toId, this.highlightOnceMsgFingerprint);
				}
				else
				{
					AppLog.logError(TAG, "无效的chatType="+this.chatType+"，doHighlightOnceMessage无法继续！");
					return false;
				}

				// The cache index is used directly as the ListView position, so the list data and
				// the cache must be in the same order.
				if(im != null && im.getMessage() != null)
				{
					if(lvChatting != null)
						lvChatting.setSelection(im.getIndex());

					// Sets the flag on the cached object, then redraws so the adapter can show the
					// highlight. `undoHighlightOnceMessage` clears the flag again.
					im.getMessage().setHighlightOnce(true);
					notifyListDataSetChanged();

					located = true;
				}
			}
			else
				AppLog.logError(TAG, "doHighlightOnceMessage()时无法继续，无效的参数：chatType="+this.chatType+"，fpForMessage="+this.highlightOnceMsgFingerprint+"，forId="+this.toId);
		}
		catch(Exception e)
		{
			AppLog.logError(TAG, e.getMessage());
		}

		return located;
	}

	/**
	 * 撤销{@link #doHighlightOnceMessage(ListView)}调用效果。
	 */
	protected void undoHighlightOnceMessage()
	{
		try
		{
			// Same guards and cache choice as `doHighlightOnceMessage`, but it looks the message
			// up by fingerprint, because only the object is needed, not its position.
			if(this.highlightOnceMsgFingerprint != null && this.toId != null)
			{
				Message m = null;
				if(chatType == 0 || chatType == 1)
				{
					m = AppContext.getChatAppManager().getChatMessageCache().getMessageByFp(this.toId, this.highlightOnceMsgFingerprint);
				}
				else if(chatType == 2)
				{
					m = AppContext.getChatAppManager().getGroupChatMessageCache().getMessageByFp(this.toId, this.highlightOnceMsgFingerprint);
				}
				else
				{
					AppLog.logError(TAG, "无效的chatType="+this.chatType+"，undoHighlightOnceMessage无法继续！");
					return;
				}

				// A message no longer in the cache (for example, deleted meanwhile) is skipped
				// without error.
				if(m != null)
					m.setHighlightOnce(false);
			}
			else
				AppLog.logError(TAG, "undoHighlightOnceMessage()时无法继续，无效的参数：chatType="+this.chatType+"，fpForMessage="+this.highlightOnceMsgFingerprint+"，forId="+this.toId);
		}
		catch(Exception e)
		{
			AppLog.logError(TAG, e.getMessage());
		}
	}

	/**
	 * 显示指定消息的”长按“菜单。
	 *
	 * @param activity
	 * @param listAdapter
	 * @param selectedIndex list中被长按的item所在的数据索引（即从0开始算起）
	 * @param selectedAnchor list中被长按的item所在的View
	 */
	public void showLongPressMenu(Activity activity, AbstractChattingListAdapter listAdapter, int selectedIndex, View selectedAnchor)
	{
		// 长按菜单正在显示时不再弹出
		if(AppContext.isLongPressDisabled())
		{
			return;
		}

		// Vibration happens before the index is checked, so a long press on an invalid row still
		// gives feedback but shows no menu.
		VibrationHelper.vibrate(AbstractChattingActivity.this, selectedAnchor, false);

		if(listAdapter.checkIndexValid(selectedIndex))
		{
			// The row position is used as the data index, so the adapter's list must match
			// ListView positions.
			Message m = (Message)listAdapter.getListData().get(selectedIndex);
			if(m != null)
			{
				// 创建长按菜单
				ArrayList<FloatMenuItem> menu = new ArrayList<>();
				// Items are added in a fixed order: copy (text only), quote (always), collect
				// (images only), revoke (own recent message), delete (non-control), pin (when
				// enabled). Example: an own image sent 30 s ago, with pinning off, gives quote,
				// collect, revoke, delete.
				if(m.getMsgType() == MsgType.TYPE_TEXT){
					menu.add(new FloatMenuItem().setTitle("复制").setId(CONTEXT_MENU_ID_COPY).setIconRes(R.drawable.chat_float_menu_copy));
				}
				menu.add(new FloatMenuItem().setTitle("引用").setId(CONTEXT_MENU_ID_REPLY).setIconRes(R.drawable.chat_float_menu_reply));
				//图片消息支持收藏
				if(m.getMsgType() == MsgType.TYPE_IMAGE){
					menu.add(new FloatMenuItem().setTitle("收藏").setId(CONTEXT_MENU_ID_COLL).setIconRes(R.drawable.chat_float_menu_collect));
				}

				if(messageCanBeRevoke(m))
					menu.add(new FloatMenuItem().setTitle("撤回").setId(CONTEXT_MENU_ID_REVOKE).setIconRes(R.drawable.chat_float_menu_revoke));

				if(!m.isControl())
					menu.add(new FloatMenuItem().setTitle("删除").setId(CONTEXT_MENU_ID_DELETE).setIconRes(R.drawable.chat_float_menu_delete));

				if (isShowSetTop){//当前支持置顶
					menu.add(new FloatMenuItem().setTitle("置顶消息").setId(CONTEXT_MENU_ID_SET_TOP));
				}
				FloatMenu floatMenu = new FloatMenu(activity
						, menu
						, selectedAnchor
						, m.isOutgoing());

				// The clicked position indexes the same list built above, and the switch works on
				// item ids. Positions shift depending on which items were added, but ids do not.
				floatMenu.setOnMenuItemClickListener((selectedAnchor1, position)->{
					FloatMenuItem item = menu.get(position);
					if (item != null){

						switch (item.getId()){
							case CONTEXT_MENU_ID_REPLY:
								doShowReplayMessage(m);
								break;
							case CONTEXT_MENU_ID_COPY:
								InputUtils.copyText(activity, m.getText());
								WidgetUtils.showToast(activity, "复制成功", WidgetUtils.ToastType.OK);
								break;
							case CONTEXT_MENU_ID_REVOKE:
								// Uses this screen's `chatType`, `toId` and `toName`;
								// `doMessageRevoking` re-checks the time window and the
								// group-owner rule.
								doMessageRevoking(chatType, m, toId, toName);
								break;
							case CONTEXT_MENU_ID_DELETE:
								doMessageDelete(chatType, m.getFingerPrintOfProtocal(), toId);
								break;
							case CONTEXT_MENU_ID_SET_TOP:
								doSetTopMessage(m);
								break;
							case CONTEXT_MENU_ID_COLL:
								doCollImg(m);
								break;
							default:
								break;
						}
					}
				});

				// Clears the global showing flag however the menu closes: item click, outside
				// touch or back.
				floatMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override public void onDismiss() {
						AppContext.setLongPressMenuShowing(false);
					}
				});

				// Placed at the raw screen point of the last ACTION_DOWN, recorded in
				// `dispatchTouchEvent`.
				floatMenu.showAt(floatMenuShowPoint);

				AppContext.setLongPressMenuShowing(true);
			}
		}
	}

	/**
	 * 判断该消息是否仍在撤回的"时间窗"（2分钟）内。
	 *
	 * @param message
	 * @return true表示未超时，否则已超时
	 */
	public static boolean messageIsNotTimeoutForRevoke(Message message)
	{
		long timestamp = System.currentTimeMillis();
		// The window is 120000 ms, that is 2 minutes, with a strict comparison. A message dated
		// now-119999 passes and one dated now-120000 fails. A date of 0 or less never passes. A
		// date ahead of the local clock gives a negative difference, so it passes.
		return message.getDate() > 0 && (timestamp - message.getDate()) < 120000L;
	}


	/**
	 * 显示或刷新消息撤回时的进度条dialog。
	 *
	 * @param fpForMessage 被撤回消息的指纹
	 */
	protected void showMessageRevokingProgess(String fpForMessage)
	{
		// Only one revoke dialog is tracked. An older one is hidden and dropped before the new one
		// is created.
		if(messageRevokingDialogProgess != null)
		{
			// 先关闭之前的
			messageRevokingDialogProgess.hide(true, null);
			messageRevokingDialogProgess = null;
		}

		// 消息撤回显示进度条Dialog的实现对象
		messageRevokingDialogProgess = new MessageRevokingDialogProgess(AbstractChattingActivity.this) {
			@Override
			protected void backPressed() {
				super.backPressed();

				if(!AbstractChattingActivity.this.isFinishing())
					AbstractChattingActivity.this.finish();
			}
		};

		// 显示
		messageRevokingDialogProgess.show(fpForMessage);
	}

	/**
	 * 隐藏消息撤回时的进度条dialog。
	 *
	 * @param animated
	 * @param fpForMessage
	 */
	protected void hideMessageRevokingProgess(boolean animated, String fpForMessage)
	{
		// Clearing the reference lets a second broadcast, or a later show, skip the dialog that
		// was already hidden.
		if(messageRevokingDialogProgess != null)
		{
			// 关闭
			messageRevokingDialogProgess.hide(false, fpForMessage);
			messageRevokingDialogProgess = null;
		}
	}

	/**
	 * 执行消息撤回的实际逻辑。
	 *
	 * @see #messageCanBeRevoke(Message)
	 */
	@SuppressLint("SetTextI18n")
	protected void doMessageRevoking(int revokingChatType, Message m, String toId, String toName)
	{
		// A null message cannot be revoked: the user is told to restart and nothing is sent.
		if(m == null)
		{
			AppLog.logError(TAG, "【消息撤回】doMessageRevoking中，message == null！");
			WidgetUtils.showAlert(this, $$(R.string.general_error), "无法撤回消息，请重启应用后再试！");
			return;
		}

		// Only a group owner in a group chat is exempt. Example: the owner can revoke a
		// 10-minute-old group message; anyone else gets the timeout alert, whose format argument 2
		// matches the 2-minute window.
		boolean isGroupOwner = (revokingChatType == 2) && GroupListManager.isGroupOwner(toId);
		// 群主撤回群消息时不受撤回时间窗的限制
		if(!isGroupOwner && !messageIsNotTimeoutForRevoke(m))
		{
			WidgetUtils.showAlert(this, $$(R.string.general_prompt)
					, MessageFormat.format($$(R.string.chat_message_has_timeout_for_revoke), 2));
			return;
		}

		// Group messages are addressed by their parent fingerprint, all other chat types by the
		// protocol fingerprint; the progress dialog is keyed by the same value.
		boolean isGroupChat = (revokingChatType == 2);

		// 群聊消息使用父指纹，其它使用协议指纹
		final String msgFingerPrint = isGroupChat ? m.getFingerPrintOfParent() : m.getFingerPrintOfProtocal();

		// Step 1
		this.showMessageRevokingProgess(msgFingerPrint);

		// Step 2
		RevokedMeta revokedMeta = MessageRevokingManager.constructRevokedMetaForOperator(msgFingerPrint, isGroupChat && !m.isOutgoing() ? m.getSenderId() : null, isGroupChat && !m.isOutgoing() ? m.getSenderDisplayName() : null);
		// In a group, when the revoked message was sent by someone else, the meta carries that
		// sender's id and display name; otherwise both are null. A null meta stops the revoke
		// before anything is registered or sent.
		if(revokedMeta == null)
			return;

		// 撤回指令本身的指纹
		final String fpForRevoking = Protocal.genFingerPrint();
		MessageRevokingManager.MessageBeRevoke messageBeRevoke = MessageRevokingManager.MessageBeRevoke.create(revokingChatType, m, revokedMeta);
		// The revoke is registered under the command fingerprint before the command is sent, so
		// the record already exists when a response for that fingerprint comes back.
		if(messageBeRevoke != null)
		{
			// 登记回调处理要用的数据对象
			AppContext.getChatAppManager().getRevokingManager().revokeStart(fpForRevoking, messageBeRevoke);

			// 发送撤回指令
			if(revokingChatType == 0)
			{
				// Each chat type has its own sender: friend chat, temporary chat (which also needs
				// `toName`), or group chat.
				OutgoingMessageHelper.sendRevoke(this, fpForRevoking, toId, revokedMeta, null);
			}
			else if(revokingChatType == 1)
			{
				TempChatMessageSender.sendRevoke(this, fpForRevoking, toId, toName, revokedMeta, null);
			}
			else if(revokingChatType == 2)
			{
				ChatMessageSender.sendRevoke(this, fpForRevoking, toId, revokedMeta, null);
			}
			else
				AppLog.logError(TAG, "【消息撤回】发送撤回指令，无效的chatType="+revokingChatType);
		}
		else
		{
			AppLog.logError(TAG, "【消息撤回】撤回指令发出前MessageBeRevoke.create后，messageBeRevoke==null!");
			WidgetUtils.showAlert(this, $$(R.string.general_error), "无法撤回，请重启应用后再试！");
		}
	}

	/**
	 * 消息删除（删除前先弹出确认框）。
	 * **/
	protected void doMessageDelete(int chattingType, String msgFingerPrint, String forId)
	{
		// Nothing is removed until the user confirms. The negative button has no listener and only
		// closes the dialog.
		new AlertDialogBuilder(AbstractChattingActivity.this)
				.setTitle(R.string.general_are_u_sure)
				.setMessage(R.string.chat_message_delete_prompt)
				.setPositiveButton(R.string.general_yes,
						(dlg, which) -> AbstractChattingActivity.this.doMessageDeleteImpl(chattingType, msgFingerPrint, forId))
				.setNegativeButton(R.string.general_no, null).show();
	}
	protected void doMessageDeleteImpl(int chattingType, String msgFingerPrint, String forId)
	{
		// 从缓存中删除
		MessageCache.RemoveResult removeResult = null;

		// The removal goes through the shared message cache for the chat kind, passing this
		// activity and the `true` flag. An unknown chat type logs and returns before any removal.
		if (chattingType == 0 || chattingType == 1) {
			removeResult = AppContext.getChatAppManager().getChatMessageCache().removeMessage(AbstractChattingActivity.this, forId,
					msgFingerPrint, true);
		}
		else if(chattingType == 2) {
			removeResult = AppContext.getChatAppManager().getGroupChatMessageCache().removeMessage(AbstractChattingActivity.this, forId,
					msgFingerPrint, true);
		}
		else {
			AppLog.logError(TAG, "无效的chatType="+chattingType+"，doMessageDelete无法继续！");
			return;
		}

		// 更新最近聊天列表中对应的显示
		if(removeResult != null && removeResult.isDeleted()) {
			// Maps the chat type to the recent-list type: 0 to 4, 1 to 8, 2 to 9. Types other than
			// 0–2 have already returned above, so -1 is never used.
			int recentChatType = -1;
			if (chattingType == 0)
				recentChatType = 4;
			else if (chattingType == 1)
				recentChatType = 8;
			else if (chattingType == 2)
				recentChatType = 9;

			AppLog.logInfo(TAG, "》》》》》》》》》》》》result.isLast()=" + removeResult.isLast());
			// 删除掉的消息如果在缓存中的位置是最后一个位置
			if (removeResult.isLast()) {
				Message prevCachedMessage = removeResult.getPreviousMessage();
				String sp = prevCachedMessage != null
						?MessageExt.parseMessageContentPreview(this, prevCachedMessage.getText(), prevCachedMessage.getMsgType())
						:"";
				long timestampOfUpdate = prevCachedMessage == null?0:prevCachedMessage.getDate();
				AppContext.getChatAppManager().getDataStore().updateAlarmTime(recentChatType
						, forId, sp, timestampOfUpdate, true);
			} else {
				// 被删除的消息显示了顶部时间时，由其下一条消息接着显示
				Message m = removeResult.getRemovedMessage();
				// When a message in the middle is removed and it carried the date header, the
				// header moves to the following message, so the date stays on screen.
				Message nextCachedMessage = removeResult.getNextMessage();
				if(m.isShowTopTime()&& nextCachedMessage != null) {
					nextCachedMessage.setShowTopTime(true);
				}
			}
		}
	}

	protected abstract void notifyListDataSetChanged();

	protected void initFaceListenersImpl(final Activity context, final FaceBoardView faceBoard, final EditText etTextContent)
	{
		//设置表情面板的监听
		faceBoard.setOnOperationListener(new FaceBoardView.FaceOnOperationListener(){
			@Override
			public void selectedBackSpaceInIEmoji() {
				AppLog.logVerbose("AbstractChattingActivity", "-----表情事件---点击了模拟系统删除键");
				// A key down and key up pair for DEL makes the EditText delete exactly as if the
				// keyboard's backspace were pressed.
				etTextContent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
				etTextContent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
			}

			@Override
			public void selectedIEmoji(FaceEntity entity) {
				AppLog.logVerbose("AbstractChattingActivity", "-----表情事件---好友聊天点击了iEmoji="+entity.getDesc());
				// The span covers the emoji's description text, so the field's text keeps the
				// description while the image is drawn over it.
				SpannableString span = new SpannableString(entity.getDesc() );
				// The emoji is drawn at 1.2 times the text size. Example: 40 px text gives a 48 ×
				// 48 px drawable; the cast truncates any fraction.
				int textSize = (int)(etTextContent.getTextSize() * 1.20);
				Drawable iDrawable = EmojiUtil.getEmojiDrawableByDesc(context, entity.getDesc(), textSize, textSize);
				ImageSpan imgSpan = new ImageSpan(iDrawable, ImageSpan.ALIGN_BOTTOM );
				span.setSpan(imgSpan, 0, entity.getDesc().length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE );
				// The emoji goes in at the selection end, or is appended when the cursor is at the
				// end. Example: cursor at 3 with a 4-character description leaves the cursor at 7.
				int index = etTextContent.getSelectionEnd();
				Editable editable = etTextContent.getText();
				if(index < editable.length() ){
					//如果当前光标位置小于当前 editText 的总长度，则在光标位置插入 emoji 表情
					editable.insert(index, span);
				}else{
					//否则在末尾追加 emoji 表情
					editable.append(span);
				}
				etTextContent.setText(editable);
				//把光标移到插入的表情之后
				etTextContent.setSelection(index + span.length() );
			}
		});
	}

	/**
	 * 显示引用（回复）消息的UI。
	 */
	private void doShowReplayMessage(Message m)
	{
		// `hideVoice` is empty here; subclasses override it to leave voice input before the quote
		// bar shows.
		hideVoice();

		// Subclasses without a quote bar get no effect from the quote item.
		if(llReplyUi != null){

			// 用户名和对应显示内容
			String name = m.getSenderDisplayName();
			// A copy of the quoted message's fields is kept as the quote bar's tag (set below).
			// For @ messages and mixed media messages, its text is replaced by plain text rather
			// than the raw JSON.
			CMessage messageToMe = new CMessage();
			messageToMe.setName(name);
			messageToMe.setHighlightOnce(m.isHighlightOnce());//单次高亮显示
			messageToMe.setDate(m.getDate());
			messageToMe.setText(m.getText());
			messageToMe.setShowTopTime(m.isShowTopTime());
			messageToMe.setFingerPrintOfParent(m.getFingerPrintOfParent());
			messageToMe.setFingerPrintOfProtocal(m.getFingerPrintOfProtocal());
			messageToMe.setMsgType(m.getMsgType());
			messageToMe.setSenderDisplayName(m.getSenderDisplayName());
			messageToMe.setSenderId(m.getSenderId());
			messageToMe.setSendStatus(m.getSendStatus());
			messageToMe.setSendStatusSecondary(m.getSendStatusSecondary());
			messageToMe.setSendStatusSecondaryProgress(m.getSendStatusSecondaryProgress());
			messageToMe.setUserAvatarFileName(m.getUserAvatarFileName());

			// 显示回复UI:需要在主线程！
			BackgroundExecutor.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					txtMsg.setFocusable(true);
					txtMsg.setFocusableInTouchMode(true);
					txtMsg.setShowSoftInputOnFocus(true);
					txtMsg.requestFocus();
					txtMsg.performClick();
					llReplyUi.setVisibility(View.VISIBLE);
					setTipMarginBottom(60);
				}
			});

			//图片消息
			if(m.getMsgType() == MsgType.TYPE_IMAGE){
				ivReplySrcImg.setVisibility(View.VISIBLE);
				if (m.isOutgoing()){//我发出的
					showImg(null,m.getText());
				}else{//接收别人的
					showImg(SendImageHelper.getImageDownloadURL(this,m.getText(),false),m.getText());
				}
				tvReplySrcContent.setText(AppContext.getContext().getString(R.string.text_chat_replay_img_msg));
			} else {
				ivReplySrcImg.setVisibility(View.GONE);
				if(m.getMsgType() == MsgType.TYPE_TEXT){
					// Emoji codes in the quoted text are rendered as 50 × 50 images. The other
					// types show a fixed label, and applets show their name when the JSON parses.
					SpannableString spannableString = EmojiUtil.replaceEmoticons(AbstractChattingActivity.this, m.getText(), 50, 50, 0);
					tvReplySrcContent.setText(spannableString);
				} else if (m.getMsgType() == MsgType.TYPE_VOICE){
					tvReplySrcContent.setText(AppContext.getContext().getString(R.string.text_chat_replay_voicemsg));
				} else if (m.getMsgType() == MsgType.TYPE_FILE){
					tvReplySrcContent.setText(AppContext.getContext().getString(R.string.text_chat_replay_file_msg));
				} else if (m.getMsgType() == MsgType.TYPE_CONTACT){
					tvReplySrcContent.setText(AppContext.getContext().getString(R.string.text_chat_replay_person_n_msg));
				} else if (m.getMsgType() == MsgType.TYPE_SHORTVIDEO){
					tvReplySrcContent.setText(AppContext.getContext().getString(R.string.text_chat_replay_short_video_msg));
				} else if (m.getMsgType() == CMsgType.TYPE_RED_PAK){
					tvReplySrcContent.setText(AppContext.getContext().getString(R.string.text_chat_replay_red_pak_msg));
				} else if (m.getMsgType() == CMsgType.TYPE_APPLET){
					AppletMeta gm = AppletMeta.fromJSON(m.getText());
					if (gm != null) {
						tvReplySrcContent.setText(AppContext.getContext().getString(R.string.text_chat_applet_text_t) + gm.getAppletName());
					} else {
						tvReplySrcContent.setText(AppContext.getContext().getString(R.string.text_chat_replay_applet_msg));
					}
				} else if (m.getMsgType() == CMsgType.TYPE_REPLY_MSG){
					// A quoted reply shows the text of the message it replied to (`getTo`), not
					// its own JSON.
					ReplyMeta replyMeta = ReplyMeta.fromJSON(m.getText());
					if(replyMeta != null){
						SpannableString spannableString = EmojiUtil.replaceEmoticons(AbstractChattingActivity.this, replyMeta.getTo().getText(), 50, 50, 0);
						tvReplySrcContent.setText(spannableString);
					}
				} else if (m.getMsgType() == CMsgType.TYPE_AT_MSG){
					ATMeta atMeta = ATMeta.fromJSON(m.getText());
					if (atMeta != null){
						messageToMe.setText(atMeta.getOrigin_text());
						SpannableString spannableString = EmojiUtil.replaceEmoticons(AbstractChattingActivity.this, atMeta.getOrigin_text(), 50, 50, 0);
						tvReplySrcContent.setText(spannableString);
					}
				} else if (m.getMsgType() == CMsgType.TYPE_IMG_VIDEO_TEXT_MSG) {

					MultiTypeMeta multiMeta = MultiTypeMeta.fromJSON(m.getText());
					if (multiMeta != null){
						String content = multiMeta.getText();
						if (!TextUtils.isEmpty(content)){
							messageToMe.setText(content);
							SpannableString spannableString = EmojiUtil.replaceEmoticons(AbstractChattingActivity.this, content, 50, 50, 0);
							tvReplySrcContent.setText(spannableString);
						}else {
							// Type "1" is treated as a video; any other type gets the picture
							// label. This is used only when the mixed message has no text.
							if ("1".equals(multiMeta.getType())){//视频
								messageToMe.setText("视频消息");
								tvReplySrcContent.setText("视频消息");
							}else{//图片
								messageToMe.setText(AppContext.getContext().getString(R.string.text_chat_replay_img_msg));
								tvReplySrcContent.setText(AppContext.getContext().getString(R.string.text_chat_replay_img_msg));
							}
						}
					}
				}
			}
			// The copy is kept on the view so whatever later reads the quote bar gets the quoted
			// message from this tag.
			llReplyUi.setTag(messageToMe);
			tvReplySrcName.setText(m.getSenderDisplayName());
		}
	}

	/**
	 * Requests a 450 × 450 image. The loader returns a ready bitmap or null. On null, the default
	 * picture is shown now and the listener replaces it later with the loaded bitmap or the
	 * failure image. Every path rounds the corners through `toRound4ImageMessage`.
	 */
	private void showImg(String httpUrl, String fileName){
		int initWidth = 450;
		int initHeight = 450;

		Bitmap bitmap =
				asyncLoader.loadImage(ivReplySrcImg,httpUrl
					, fileName, new AsyncImageLoader.ImageLoadListener() {
					@Override
					public void imageLoad(ImageView v, Bitmap bitmap) {
						AbstractChattingListAdapterExt.toRound4ImageMessage(AbstractChattingActivity.this,bitmap,v);
					}

					@Override
					public void imageLoadFaild(ImageView v) {
						AbstractChattingListAdapterExt.toRound4ImageMessage(AbstractChattingActivity.this, R.drawable.chatting_send_pic_faild, v);
					}
				}, initWidth, initHeight);

		if(bitmap == null){
			AbstractChattingListAdapterExt.toRound4ImageMessage(AbstractChattingActivity.this, R.drawable.chatting_send_pic_defalt, ivReplySrcImg);
		}else {
			AbstractChattingListAdapterExt.toRound4ImageMessage(AbstractChattingActivity.this, bitmap, ivReplySrcImg);
		}
	}

	/**
	 * Must be called once `llReplyUi` is set and before any quote is shown, because it looks up
	 * the child views that `doShowReplayMessage` fills.
	 */
	protected void initReplyUI(){
		llReplyUi.setVisibility(View.GONE);
		setTipMarginBottom(20);
		ivReplySrcImg = llReplyUi.findViewById(R.id.iv_reply_img);
		tvReplySrcName = llReplyUi.findViewById(R.id.tv_replay_name);
		tvReplySrcContent = llReplyUi.findViewById(R.id.tv_replay_src_content);
		// Closing only hides the bar and restores the 20 dp tips margin.
		llReplyUi.findViewById(R.id.iv_close_replay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llReplyUi.setVisibility(View.GONE);
				setTipMarginBottom(20);
			}
		});
	}

	protected void setTipMarginBottom(int heightDp){
		if (llMsgTipsFloatView != null){
			// The margin is converted from dp to px and written into the existing layout params
			// object. Nothing happens when the subclass has no tips view.
			final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) llMsgTipsFloatView.getLayoutParams();
			params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, BitmapUtils.dpToPx(this, heightDp));
		}
	}


	/**
	 * 适用于聊天信息列表的通用item长按监听器实现.
	 */
	protected void initListViewListenersImpl(final Activity context, ListView chattingLv, AbstractChattingListAdapter chattingListAdapter)
	{
		// Returning true consumes the long press, so no item click follows it.
		chattingLv.setOnItemLongClickListener((adapter, v, position, id) -> {
			AbstractChattingActivity.this.showLongPressMenu(context, chattingListAdapter, position, v);
			return true;
		});
	}


	/** 记录按下的位置，作为长按菜单的弹出基准点 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Raw coordinates are screen-based, which is what the float menu needs. View-relative
		// `getX`/`getY` would place it wrongly. The point is refreshed on every touch down.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			floatMenuShowPoint.x= (int) ev.getRawX();	// 注意：必须使用getRawX()方法！
			floatMenuShowPoint.y= (int) ev.getRawY();	// 注意：必须使用getRawY()方法！
		}

		// An exception thrown while dispatching is logged, and the event is reported as not
		// handled.
		try{
			return super.dispatchTouchEvent(ev);
		}catch(Exception e){
			AppLog.logError(TAG, e.getMessage());
		}

		return false;
	}

	private void openSoftKeyboard(){
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Toggles the keyboard with `SHOW_FORCED`, so calling it while the keyboard is open hides
		// it.
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
	}

	/** 让输入框获得焦点并延迟弹出软键盘 */
	protected void focusInputMsg()
	{
		txtMsg.setFocusable(true);
		txtMsg.setFocusableInTouchMode(true);
		txtMsg.setShowSoftInputOnFocus(true);
		// The focus request, click and keyboard request run 200 ms later on `softHandler`, after
		// the focusable flags above are set.
		softHandler.postDelayed(() -> {
			txtMsg.requestFocus();
			txtMsg.performClick();
			InputUtils.showSoftInput(AbstractChattingActivity.this, txtMsg);
		}, 200);
	}

	/**
	 * Empty hooks for subclasses with a voice input mode; the quote flow calls `hideVoice`.
	 */
	protected void hideVoice(){};
	protected void showVoice(){};

	/**呈现顶部时间 */
	protected void showChatDate(ListView lv, AbstractChattingListAdapter listAdapter){
		if (lv == null || listAdapter == null || tvChatTime == null)
			return;

		// Shows the date of the first visible message for 1.5 s. An empty or shorter data list
		// throws IndexOutOfBounds, which is swallowed so the label stays as it was.
		try {
			Message2 firstVisibleMsg = listAdapter.getChattingDatas().get(lv.getFirstVisiblePosition());
			tvChatTime.setText(firstVisibleMsg.getDateStr());

			tvChatTime.setVisibility(View.VISIBLE);
			// Dropping pending callbacks restarts the timer on each call. Example: calls at t=0
			// and t=1 s hide the label at t=2.5 s.
			chatTimeShowHandler.removeCallbacksAndMessages(null);
			chatTimeShowHandler.postDelayed(()-> tvChatTime.setVisibility(View.GONE), 1500);

		}catch (IndexOutOfBoundsException e){

		}
	}


	/**
	 * 显示名片选择结果的确认框，确认后发出名片消息（及附言）。
	 */
	private void showUserChooseResultConfirm(Activity activity,AbstractChattingListAdapter listAdapter, String friendName, String friendId, String avatarFileName, ContactMeta selectedContactUser, RosterElementEntity2 rosterElementEntity) {
		// The contact card is sent first. The observer passed with it sends the typed note as a
		// text message, and only when the note is not blank. Each of the three chat types uses its
		// matching sender.
		new UserChooseResultConfirm(activity,friendName,friendId,selectedContactUser) {
			@Override
			protected void doClickCancel(EditText textFromWho) {
				InputUtils.hideSoftInput(activity, textFromWho);
			}

			@Override
			protected void loadHeadIcon(ImageView lv_item_icon) {
				// Group chats load the group avatar by id; the other types load a user avatar
				// named from the id plus "_pic.jpg", with a default image fallback.
				if (AbstractChattingActivity.this.chatType == 2) {
					AvatarLoader.loadGroupAvatar(Glide.with(activity), friendId, lv_item_icon, 0, true, -1);
				}else{
					AvatarLoader.loadAvatarIfNamed(activity, friendId, friendId + "_pic.jpg", lv_item_icon,
							25, R.drawable.default_avatar_yuan, true, false, friendName);
				}
			}

			@Override
			protected void doClickOK(final String textFromWho) {

				Observer o = (x, y)->{
					//有附言的话才发送文本消息
					if (!StringUtils.isBlank(textFromWho, true)){
						int chatType = AbstractChattingActivity.this.chatType;
						if (chatType == 0) {
							OutgoingMessageHelper.sendTextOrApplet(activity,friendId,textFromWho,null,null,Boolean.FALSE);
						}else if (chatType == 1) {
							TempChatMessageSender.sendText(activity,friendId,friendName,textFromWho,null);
						} else if (chatType == 2) {
							ChatMessageSender.sendText(activity,friendId,textFromWho,null,null,false);
						}
					}
				};

				int chatType = AbstractChattingActivity.this.chatType;
				if (chatType == 0) {
					OutgoingMessageHelper.sendContact(activity,friendId, selectedContactUser,o);
				}else if (chatType == 1) {
					TempChatMessageSender.sendContact(activity,friendId,friendName, selectedContactUser,o);
				} else if (chatType == 2) {
					ChatMessageSender.sendContact(activity,friendId, selectedContactUser,o);
				}
			}

			@Override
			protected void afterClickOK(EditText textFromWho) {
				InputUtils.hideSoftInput(activity, textFromWho);
				// Hides the keyboard and scrolls to the newest item, where the sent card will
				// appear.
				listAdapter.showLastItem();
			}
		};
	}


	/**
	 * 选择照片并发送
	 * @param isGroup 是群聊
	 * @param friendId 聊天对象id
	 * @param friendName 聊天对象名称
	 */
	@SuppressWarnings("deprecation")
	protected void choosePhoto(boolean isGroup, String friendId, String friendName) {

		// Muted group members are stopped before the picker opens; the same check repeats when the
		// send button is tapped.
		if (isGroup && GroupConfig.isUserInGroupNoSay(friendId)){//群聊中被禁言
			WidgetUtils.showToast(AbstractChattingActivity.this, AppContext.getContext().getString(R.string.text_group_no_say_no_send_msg));
			return;
		}
		//注册时间，用于判断是否新用户
		String register_time = AppContext.getChatAppManager().getCurrentRosterElement().getRegister_time();
		// One-time notice: the preference is set to true when a new user tries to send several
		// pictures in a group (see below). On the first group picker open after the account is a
		// week old, the toast shows after 1 s and the flag is cleared.
		if (isGroup && DateHelper.isOlderThanWeek(register_time)
				&& PreferenceStore.getBooleanPref(AbstractChattingActivity.this, "sharedPreferencesKeyRegistrationOverOneWeek", false)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					WidgetUtils.showToast(AbstractChattingActivity.this, "你已经解锁多图");
				}
			},1000);
			PreferenceStore.putBooleanPref(AbstractChattingActivity.this, "sharedPreferencesKeyRegistrationOverOneWeek", false);
		}

		// Closes the more-functions panel so it is not left open behind the picker.
		if (moreUIWrapper != null){
			moreUIWrapper.hide();
		}

		// 主界面样式
		SelectMainStyle mainStyle = new SelectMainStyle();
		mainStyle.setSelectNumberStyle(true);
		mainStyle.setSelectBackground(R.drawable.ps_default_num_selector);
		// 预览界面选择文字样式
		mainStyle.setPreviewSelectNumberStyle(false);
		mainStyle.setPreviewDisplaySelectGallery(true);
		mainStyle.setPreviewSelectText(R.string.ps_select);
		mainStyle.setPreviewSelectTextSize(14);
		mainStyle.setPreviewSelectTextColor(getResources().getColor(R.color.ps_color_white));
		mainStyle.setPreviewSelectMarginRight(DensityUtil.dip2px(this, 6));
		mainStyle.setPreviewSelectBackground(R.drawable.ps_preview_checkbox_selector);
		mainStyle.setStatusBarColor(ContextCompat.getColor(this, R.color.ps_color_white));
		mainStyle.setDarkStatusBarBlack(true);
		// 底部完成按钮文字样式
		mainStyle.setSelectNormalTextColor(ContextCompat.getColor(this, R.color.ps_color_9b));
		mainStyle.setSelectTextColor(getResources().getColor(R.color.ps_color_white));
		mainStyle.setSelectText(R.string.ps_done_front_num);
		mainStyle.setMainListBackgroundColor(ContextCompat.getColor(this, R.color.ps_color_white));
		mainStyle.setAdapterPreviewGalleryItemSize(DensityUtil.dip2px(this, 52));
		mainStyle.setCompleteSelectRelativeTop(true);
		mainStyle.setAdapterItemIncludeEdge(false);

		TitleBarStyle titleStyle = new TitleBarStyle();
		// 标题Title背景
		titleStyle.setTitleBackgroundColor(ContextCompat.getColor(this, R.color.ps_color_white));
		titleStyle.setTitleDrawableRightResource(R.drawable.ps_ic_black_arrow_down);
		titleStyle.setTitleLeftBackResource(R.drawable.ps_ic_black_back);
		titleStyle.setTitleTextColor(ContextCompat.getColor(this, R.color.ps_color_black));
		titleStyle.setTitleCancelTextColor(ContextCompat.getColor(this, R.color.ps_color_black));
		titleStyle.setDisplayTitleBarLine(false);
		// 预览界面标题背景颜色
		titleStyle.setPreviewTitleBackgroundColor(ContextCompat.getColor(this, android.R.color.background_dark));
		// 预览界面标题返回键图标
		titleStyle.setPreviewTitleLeftBackResource(R.drawable.ps_ic_back);

		BottomNavBarStyle bottomNavBarStyle = new BottomNavBarStyle();
		bottomNavBarStyle.setBottomPreviewNarBarBackgroundColor(getResources().getColor(R.color.ps_color_half_grey));
		//底部未选中预览文字
		bottomNavBarStyle.setBottomPreviewNormalText(R.string.ps_preview);
		bottomNavBarStyle.setBottomPreviewNormalTextColor(getResources().getColor(R.color.ps_color_9b));
		bottomNavBarStyle.setBottomPreviewNormalTextSize(16);
		bottomNavBarStyle.setCompleteCountTips(false);
		bottomNavBarStyle.setBottomPreviewSelectText(R.string.ps_preview_num);
		//底部选中预览文字颜色
		bottomNavBarStyle.setBottomPreviewSelectTextColor(getResources().getColor(R.color.ps_color_white));

		// The main, title-bar and bottom-bar styles are combined into one selector style for the
		// picker below.
		PictureSelectorStyle selectorStyle = new PictureSelectorStyle();
		selectorStyle.setTitleBarStyle(titleStyle);
		selectorStyle.setBottomBarStyle(bottomNavBarStyle);
		selectorStyle.setSelectMainStyle(mainStyle);

		// Opens a gallery of all media types: up to 9 videos, GIFs allowed, 60 s recording limit,
		// portrait only.
		PictureSelector.create(this)
				.openGallery(SelectMimeType.ofAll())
				.setImageEngine(GlideImageEngine.getInstance())
				.setSelectorUIStyle(selectorStyle)
				.isPreviewVideo(true)
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				.setMaxVideoSelectNum(9)
				.isGif(true)
				.setRecordVideoMaxSecond(60)
				.setInjectLayoutResourceListener((context, resourceSource)->{
					// 1：选择器主界面，2：预览界面
					switch (resourceSource) {
						// The main and preview screens use custom layouts that contain the note
						// field and send button read further down; any other source returns 0.
						case InjectResourceSource.MAIN_SELECTOR_LAYOUT_RESOURCE:
							return R.layout.ps_custom_fragment_selector;
						case InjectResourceSource.PREVIEW_LAYOUT_RESOURCE:
							return R.layout.ps_custom_fragment_preview;
						default:
							return 0;
					}
				})
				.setPreviewInterceptListener(new OnPreviewInterceptListener() {
					@Override
					public void onPreview(Context context, int position, int total, int mode, long bucketId,
						String folderTitle, boolean isBottomPreview, ArrayList<LocalMedia> previewSelectList, boolean isSingleEffective) {
						// 自定义预览图片或视频
						SelectorConfig config = SelectorProviders.getInstance().getSelectorConfig();
						config.selectorStyle.getSelectMainStyle().setDarkStatusBarBlack(false);
						PictureSelectorPreviewFragment fragment = CustomPreviewFragment.newInstance();
						fragment.setInternalPreviewData(isSingleEffective, folderTitle, isBottomPreview, position, total, mode, bucketId, previewSelectList);
						FragmentInjectManager.injectFragment(
								(FragmentActivity) context, PictureSelectorPreviewFragment.TAG, fragment);
					}
				})
				.setAttachViewLifecycle(new IBridgeViewLifecycle() {
					// Kept across callbacks so `onDestroy` can copy the preview's note back to the
					// main note field.
					private TextView tvPreviewMsgEdit;

					@Override
					public void onViewCreated(Fragment fragment, View rootView, Bundle savedInstanceState) {
						LinearLayout sendMsgView = rootView.findViewById(R.id.send_msg_view);

						FragmentActivity activity = fragment.getActivity();
						if (activity != null){
							// The window keeps the keyboard visible and resizes for it; the
							// listener below also adjusts the main layout's height by hand.
							activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
									WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
							ConstraintLayout mainLayout = rootView.findViewById(R.id.main_layout);
                            if(null!=mainLayout) {
                                SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(mainLayout);
                                // 软键盘弹起时缩小布局高度，使输入区域保持可见
                                softKeyboardStateHelper.addListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
                                    @Override
                                    public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                                        //软键盘已展开
                                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainLayout.getLayoutParams();
                                        // Example: measured height 2000 px, keyboard 800 px, send
                                        // bar 120 px gives 1320 px. The send bar's height is added
                                        // back so it stays above the keyboard.
                                        params.height = mainLayout.getMeasuredHeight() - keyboardHeightInPx + sendMsgView.getHeight();
                                        mainLayout.setLayoutParams(params);
                                    }

                                    @Override
                                    public void onSoftKeyboardClosed() {
                                        //软键盘已关闭
                                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainLayout.getLayoutParams();
                                        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
                                        mainLayout.setLayoutParams(params);
                                    }
                                });
                            }
						}

						View sendBtn = rootView.findViewById(R.id.chatting_list_view_sendBtn);
						// The library's own complete button is hidden, so media is sent only
						// through the custom send button below.
						View completeSelect = rootView.findViewById(R.id.ps_complete_select);
						if (completeSelect != null)
							completeSelect.setVisibility(View.GONE);

						// 用于预览图片消息编辑
						TextView msg_edit = rootView.findViewById(R.id.msg_edit);
						if (msg_edit != null){
							// The shared static field is pointed at this layout's note field; the
							// send paths read the note from it.
							tvPictureSelectorMessage = msg_edit;
						}
						tvPreviewMsgEdit = rootView.findViewById(R.id.preview_msg_edit);

						if (sendBtn != null){
							sendBtn.setOnClickListener(v -> {
								if (GroupConfig.isUserInGroupNoSay(friendId)) {
									WidgetUtils.showToast(AbstractChattingActivity.this, AppContext.getContext().getString(R.string.text_group_no_say_no_send_msg));
									return;
								}

								SelectorConfig config = SelectorProviders.getInstance().getSelectorConfig();
								ArrayList<LocalMedia> selectedResult = config.getSelectedResult();

								// With nothing selected, a hint is shown and the picker stays
								// open.
								if (selectedResult.isEmpty()) {
									WidgetUtils.showToast(AbstractChattingActivity.this,getString(R.string.select_an_image_first), WidgetUtils.ToastType.INFO);
									return;
								}

								// Only the first item decides between the image and video paths,
								// by an exact "video/mp4" match. Example: mp4 first and jpeg
								// second takes the video path, which then skips the jpeg.
								LocalMedia media1 = selectedResult.get(0);
								boolean isVideo = false;
								if (media1 != null) {
									String mimeType = media1.getMimeType();
									if (!TextUtils.isEmpty(mimeType) && "video/mp4".equals(mimeType)) {
										isVideo = true;
									}
								}
								if (!isVideo){
									// 检查图片中是否含有二维码
									boolean hasCode = false;
									// Each picture is decoded and scanned for QR or DataMatrix
									// codes, stopping at the first hit. A picture that fails to
									// load is skipped.
									for (LocalMedia media : selectedResult) {
										if (media == null){
											continue;
										}
										try {
											Bitmap bitmap = MediaStore.Images.Media.getBitmap(AbstractChattingActivity.this.getContentResolver(), Uri.parse(media.getPath()));
											HmsScan[] result = ScanUtil.decodeWithBitmap(activity,
													bitmap,
													new HmsScanAnalyzerOptions.Creator()
															.setHmsScanTypes(HmsScanBase.QRCODE_SCAN_TYPE, HmsScanBase.DATAMATRIX_SCAN_TYPE)
															.setPhotoMode(true)
															.create());
											if (result != null && result.length > 0) {
												AppLog.logVerbose(TAG, "发现二维码");
												hasCode = true;
												break;
											}
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									//新用户在群聊中只能发送单图
									if (!DateHelper.isOlderThanWeek(register_time) && isGroup && selectedResult.size() > 1){
										WidgetUtils.showToast(AbstractChattingActivity.this, "新用户仅支持单图");
										PreferenceStore.putBooleanPref(AbstractChattingActivity.this, "sharedPreferencesKeyRegistrationOverOneWeek", true);
										return;
									}else if (!DateHelper.isOlderThanWeek(register_time) && isGroup && selectedResult.size() == 1){
										//新用户一分钟内最多真实发送两次
										long now = System.currentTimeMillis();
										if (now - 60000 < lastSendImageTime){
											if(sendImageCount >= 2){
												AppLog.logVerbose(TAG, "已经达到发送上限...");
												SendMultiImgActivity.uploadImgFake(selectedResult,activity,tvPictureSelectorMessage.getText().toString().trim(),isGroup,isGroup?friendId:null,isGroup?null:friendId, () -> {
													if (activity != null) {
														activity.finish();
													}
												});
											} else if (hasCode){
												SendMultiImgActivity.uploadImgFake(selectedResult,activity,tvPictureSelectorMessage.getText().toString().trim(),isGroup,isGroup?friendId:null,isGroup?null:friendId, () -> {
													if (activity != null) {
														activity.finish();
													}
												});
											}else {
												// The selection is stored in
												// `AppContext.selectedMediaList` only before
												// `uploadImgNew`, never before `uploadImgFake`.
												AppContext.selectedMediaList = selectedResult;
												SendMultiImgActivity.uploadImgNew(selectedResult,activity,tvPictureSelectorMessage.getText().toString().trim(),isGroup,isGroup?friendId:null,isGroup?null:friendId, () -> {
													if (activity != null) {
														activity.finish();
													}
												});
											}
											sendImageCount++;
										}else {
											sendImageCount = 1;
											if (hasCode){
												SendMultiImgActivity.uploadImgFake(selectedResult,activity,tvPictureSelectorMessage.getText().toString().trim(),isGroup,isGroup?friendId:null,isGroup?null:friendId, () -> {
													if (activity != null) {
														activity.finish();
													}
												});
											}else {
												AppContext.selectedMediaList = selectedResult;
												SendMultiImgActivity.uploadImgNew(selectedResult,activity,tvPictureSelectorMessage.getText().toString().trim(),isGroup,isGroup?friendId:null,isGroup?null:friendId, () -> {
													if (activity != null) {
														activity.finish();
													}
												});
											}
										}
										// The time is updated on every attempt, including limited
										// ones, so the window runs from the most recent attempt.
										// Example: attempts at 0 s, 30 s and 80 s are each within
										// 60 s of the one before.
										lastSendImageTime = now;
										return;
									}
									// Older accounts, and any non-group chat, may send several
									// pictures. Pictures containing a code still go through
									// `uploadImgFake`.
									if (hasCode){
										SendMultiImgActivity.uploadImgFake(selectedResult,activity,tvPictureSelectorMessage.getText().toString().trim(),isGroup,isGroup?friendId:null,isGroup?null:friendId, () -> {
											if (activity != null) {
												activity.finish();
											}
										});
									}else {
										AppContext.selectedMediaList = selectedResult;
										SendMultiImgActivity.uploadImgNew(selectedResult,activity,tvPictureSelectorMessage.getText().toString().trim(),isGroup,isGroup?friendId:null,isGroup?null:friendId, () -> {
											if (activity != null) {
												activity.finish();
											}
										});
									}
								}else{
									// Each mp4 is copied into the received-video directory and
									// sent on its own; non-mp4 items and failed copies are
									// skipped.
									for (LocalMedia media : selectedResult) {
										if (media == null){
											continue;
										}
										String mimeType = media.getMimeType();
										if (TextUtils.isEmpty(mimeType) || !"video/mp4".equals(mimeType)) {
											continue;
										}
										String savedPath = AppHelper.copyToReceivedVideoDir(media.getRealPath(),media.getFileName());
										if (TextUtils.isEmpty(savedPath)){
											continue;
										}
										SendShortVideoProcessor processor = null;
										// The chat type is passed as "2" for groups and "0" for
										// every non-group chat.
										processor = new SendShortVideoProcessor(AbstractChattingActivity.this,isGroup?String.valueOf(2):String.valueOf(0),friendId,friendName,savedPath,media.getDuration(),false,false);
										processor.doSendImpl();
									}
									// The picker closes once all videos are handed off, even if
									// some were skipped.
									if (activity != null) {
										activity.finish();
									}
								}
							});
						}
					}

					@Override
					public void onDestroy(Fragment fragment) {
						// 预览界面关闭时把其中编辑的附言同步回来
						if (fragment instanceof CustomPreviewFragment) {
							// When the preview closes, its note is copied back to the main note
							// field. When any other fragment closes, the static field is cleared
							// until the next layout assigns it.
							tvPictureSelectorMessage.setText(tvPreviewMsgEdit.getText().toString());
						} else {
							tvPictureSelectorMessage = null;
						}
					}
				})
				.forResult(new OnResultCallbackListener<LocalMedia>() {
					@Override
					public void onResult(ArrayList<LocalMedia> result) {
					}

					@Override
					public void onCancel() {
					}
				});
	}

    /**
     * Friend chat needs a current roster entry, whose remark name and uid are used; without one
     * the result is dropped. Temporary chat takes the avatar from the stored alarm record. Group
     * chat keeps `toName` and `toId`.
     */
    protected void onActivityResult_contactSelectedComplete(Activity activity,AbstractChattingListAdapter listAdapter, Intent data){
		if (data != null){
			String who = toName;
			String whom = toId;
			String avatarFileName = null;
			RosterElementEntity2 rosterElementEntity = null;

			if (chatType == 0){//好友聊天
				rosterElementEntity = AppContext.getChatAppManager().getFriendsListProvider().getByUid(this.toId);
				if(rosterElementEntity == null){
					return;
				}else {
					who = rosterElementEntity.getNickNameWithRemark();
					whom = rosterElementEntity.getUser_uid();
					avatarFileName = rosterElementEntity.getUserAvatarFileName();
				}
			}else if (chatType == 1){//临时聊天
				alarm.AlarmItem tempChatAlarm = AppContext.getChatAppManager().getDataStore().getAlarm(AlarmManager.ALARM_TYPE_GUEST_CHAT, toId);
				avatarFileName = tempChatAlarm != null ? tempChatAlarm.getAvatarFileName() : null;
			}
			ContactMeta selectedContactUser = (ContactMeta) data.getSerializableExtra("selected_user");
			showUserChooseResultConfirm(activity,listAdapter,who,whom,avatarFileName,selectedContactUser,rosterElementEntity);
		}
	}

	/**
	 * @param data 选中的位置数据
	 */
	protected void onActivityResult_locationSelectedComplete(Activity activity, Intent data)
	{
		if (data != null)
		{
			// A friend chat with someone no longer in the friends list drops the location. A
			// missing location extra shows an alert.
			if (this.chatType == 0 && AppContext.getChatAppManager().getFriendsListProvider().getByUid(toId) == null)
				return;

			LocationMeta locationMeta = (LocationMeta) data.getSerializableExtra("selected_location");
			if (locationMeta != null)
			{
				AppLog.logVerbose(TAG, "【好友聊天】马上发出位置消息指令：-> " + locationMeta.getLocationTitle()
						+ " ," + locationMeta.getLocationContent() + " ,经度：" + locationMeta.getLongitude()
						+ "，纬度：" + locationMeta.getLatitude() + ", 图片：" + locationMeta.getPrewviewImgFileName());
				if (chatType == 0)
					OutgoingMessageHelper.sendLocation(activity, toId, locationMeta, null);
				else if (chatType == 1)
					TempChatMessageSender.sendLocation(activity, toId, toName, locationMeta, null);
				else if (chatType == 2)
					ChatMessageSender.sendLocation(activity, toId, locationMeta, null);
			}
			else
			{
				WidgetUtils.showAlert(this, $$(R.string.general_prompt), $$(R.string.get_location_is_null));
			}
		}
	}

	/**
	 * @param data 短视频数据
	 */
	protected void onActivityResult_shortVideoComplete(Intent data){
		// The MediaStore row gives the path, duration, display name and size. A null cursor, an
		// empty result or a missing path column logs an error and stops, closing the cursor.
		if (data != null){
			Uri uri = data.getData();
			String[] columns = new String[]{MediaStore.Video.Media.DATA
					, MediaStore.Video.Media.DURATION
					, MediaStore.Video.Media.DISPLAY_NAME
					, MediaStore.Video.Media.SIZE};
			Cursor cursor = this.getContentResolver().query(uri, columns, null, null, null);
			if (cursor == null || !cursor.moveToFirst() || cursor.getColumnIndex(columns[0]) < 0) {
				if (cursor != null)
					cursor.close();
				AppLog.logError(TAG, "无效的短视频数据，发送短视频没有继续！");
				return;
			}
			String videoFilePath = cursor.getString(cursor.getColumnIndex(columns[0]));
			String duration2 = cursor.getString(cursor.getColumnIndex(columns[1]));
			// 读取短视频的时长，取不到时按0处理
			long duration = 0;
			if(!TextUtils.isEmpty(duration2)){
				try{
					duration = Long.parseLong(duration2);
				}catch (Exception e){}
			}

			String displayFileName =  cursor.getString(cursor.getColumnIndex(columns[2]));
			long size = cursor.getLong(cursor.getColumnIndex(columns[3]));
			cursor.close();

			// Falls back to the current time in milliseconds as a string when the file hash fails,
			// so a name can still be built.
			String MD5 = "" + System.currentTimeMillis();
			try {
				MD5 = InputUtils.getFileMD5(videoFilePath);
			} catch (Exception e) {
				AppLog.logError(TAG, e.getMessage());
			}
			String fileName = ReceivedShortVideoHelper.constructShortVideoFileName(duration, MD5);

			SendShortVideoProcessor.doSendLogic(AbstractChattingActivity.this, toId, toName, String.valueOf(chatType), videoFilePath, fileName);
		}
		else
		{
			AppLog.logError(TAG, "无效的回调数据，发送短视频没有继续！");
		}
	}

	/**
	 * @param data 录像的结果返回
	 */
	protected void onActivityResult_shortVideoRecordComplete(Intent data)
	{
		// The extras give the path, the duration in ms and whether the maximum recording time was
		// reached; `doSend` then sends the video.
		if (data != null)
		{
			String path = data.getStringExtra("path");
			// 短视频的时长(单位：ms)
			long videoDuration = data.getLongExtra("duration", 0);
			// 是否达到了最大时长的限制
			boolean reachedMaxRecordTime = data.getBooleanExtra("reachedMaxRecordTime", false);

			AppLog.logInfo(TAG, "【短视频录制完成回调】录制完成(时长："+videoDuration+"ms)，存放路径为："+path);

			// 正式把短视频发出去
			SendShortVideoProcessor processor = new SendShortVideoProcessor(AbstractChattingActivity.this
					, String.valueOf(chatType), this.toId, this.toName, path, videoDuration, reachedMaxRecordTime, false);
			processor.doSend();
		}
		else
		{
			AppLog.logError(TAG, "无效的回调数据，发送短视频没有继续！");
		}
	}

	/**
	 * Same extras as `onActivityResult_shortVideoRecordComplete`, but the processor gets true as
	 * its last flag and sends through `doSendNoDialog`.
	 */
	protected void onActivityResult_shortVideoRecordComplete_send(Intent data)
	{
		if (data != null)
		{
			String path = data.getStringExtra("path");
			// 短视频的时长(单位：ms)
			long videoDuration = data.getLongExtra("duration", 0);
			// 是否达到了最大时长的限制
			boolean reachedMaxRecordTime = data.getBooleanExtra("reachedMaxRecordTime", false);

			AppLog.logInfo(TAG, "【短视频录制完成回调】录制完成(时长："+videoDuration+"ms)，存放路径为："+path);

			// 正式把短视频发出去（不显示对话框）
			SendShortVideoProcessor processor = new SendShortVideoProcessor(AbstractChattingActivity.this
					, String.valueOf(chatType), this.toId, this.toName, path, videoDuration, reachedMaxRecordTime, true);
			processor.doSendNoDialog();
		}
		else
		{
			AppLog.logError(TAG, "无效的回调数据，发送短视频没有继续！");
		}
	}

	/** 把图片添加到当前用户的收藏表情中 */
	public void addFace(String fileName) {
		// An empty or null name does nothing. Otherwise `saveEmote` runs in the background with
		// the logged-in user's uid and the file name.
		if (!TextUtils.isEmpty(fileName)){
			String finalFileName = fileName;
			new ProgressAsyncTask<String, Object, DataFromServer>(AbstractChattingActivity.this,"") {
				@Override
				protected void onPostExecuteImpl(Object o) {
					String result = (String) o;
				}
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
                }

				@Override
				protected DataFromServer doInBackground(String... strings) {
					return RainbowHttpApi.saveEmote(AbstractChattingActivity.this.getLoginUser().getUser_uid(), finalFileName);
				}
			}.execute();
		}
	}

	private void doCollImg(Message message) {
		String fileName = message.getText();
		String uri = SendImageHelper.getImageDownloadURL(AbstractChattingActivity.this, fileName,false);
		// If the built download URL does not start with "http", that URL is sent; otherwise the
		// message's bare file name is sent.
		addFace(!uri.startsWith("http")?uri:fileName);
	}
}
