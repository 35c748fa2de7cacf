/*
 * Shows another user's profile from a roster entry carried in the launching intent, and lets the
 * viewer chat with that user, ask to add them as a friend, or, for existing friends, edit remark
 * details and delete the friendship. The entry lands in rosterElement through initDataFromIntent,
 * and nearly every other method reads it from there. Friendship is not stored: isFriend asks the
 * shared friends list provider on each call, so layout, listeners and menus follow whatever that
 * list holds at the time. Add and delete requests run in background tasks and report through
 * toasts. A successful delete also clears the friend's alarm entry and starts the activity bound
 * to the package's ".main" action.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import app.AppContext;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selsatec.android.BackgroundTask;
import com.selsatec.android.InputUtils;
import com.selsatec.android.widget.BasePopupWindow;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.http.logic.dto.TimeToolKit;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import app.alarm.AvatarLoader;
import app.alarm.RosterProvider;
import app.avatar.AvatarCache;
import app.chat3.OutgoingMessageHelper;
import text.StringUtils;
import app.profile.ProfileMediaCountTask;
import app.util.AppHelper;
import app.util.AppLog;
import app.util.IntentFactory;

import java.text.MessageFormat;

import org.greenrobot.eventbus.EventBus;

/**
 * 好友个人资料界面。
 */
public class FriendInfoActivity extends DataLoadableActivity
{
	private static String TAG = FriendInfoActivity.class.getSimpleName();

	public final int loadType = 1;

	/** 更多按钮 */
	private Button moreButton = null;
	/**
	 * Created anew on each showMoreMenu call; onMoreMenuItemClick dismisses it first, so it must
	 * already exist before any menu item can be clicked.
	 */
	private MorePopupWindow popupMenu = null;

	// 相册
	private ViewGroup photosLayout = null;
	// 个人声音
	private ViewGroup profileVoicesLayout = null;
	/**
	 * Count labels are filled by the media count task in refreshToView and hidden when the count
	 * is zero.
	 */
	private TextView photosCountView = null;
	private TextView pvoicesCountView = null;

	// UI-顶部区
	private TextView nickNameView = null;
	private TextView originalNickNameView = null;
	private TextView uidView = null;
	private TextView registerTimeView = null;
	private TextView statusView = null;// 是否在线
	private TextView latestLoginTimeView = null;
	private TextView guestFlagView = null;
	private TextView whatsUpView = null;
	private TextView otherCaptionView = null;
	private ImageView avatarView = null;

	private Button addFriendBtn = null;
	private Button tempChatBtn = null;

	// UI-底部区
	private ViewGroup remarkLayout = null;
	private ViewGroup mobileNumLayout = null;
	private ViewGroup moreDescLayout = null;
	private View mobileNumSeperator = null;
	private View moreDescSeperator = null;
	private Button setRemarkBtn = null;
	private Button mobileNumBtn = null;
	private Button moreDescBtn = null;
	private TextView mobileNumView = null;
	private TextView moreDescView = null;

	/**
	 * The profile on display, taken from the intent extras; when it is null, refreshToView shows
	 * an error dialog and skips the media counts.
	 */
	RosterElementEntity2 rosterElement = null;

	/**
	 * Each flag turns on one check: self rejects the viewer's own profile, hasAdd rejects a user
	 * who is already a friend. A failed check shows a warning toast and returns false. Both button
	 * listeners pass (true, false), so only the self check runs there.
	 */
	final boolean checkTempChatAllowed(boolean self, boolean hasAdd)
	{
		RosterElementEntity curinfo = AppContext.getChatAppManager().getCurrentRosterElement();
		String myuid = curinfo != null ? curinfo.getUser_uid() : null;

		// When there is no current roster element, myuid is null, equals returns false and the
		// self check passes.
		if(self && rosterElement.getUser_uid().equals(myuid))
		{
			WidgetUtils.showToast(this, $$(R.string.sns_friend_info_form_tempchat_self_tip), WidgetUtils.ToastType.WARN);
			return false;
		}

		if(hasAdd && isFriend())
		{
			WidgetUtils.showToast(this, InputUtils.formatString(this, R.string.sns_friend_info_form_tempchat_hasadd_tip
					, rosterElement.getNickname()), WidgetUtils.ToastType.WARN);
			return false;
		}

		return true;
	}

	/**
	 * 简单的将时间戳格式化显示出来。
	 *
	 * @param timestamp 时间戳
	 * @return 格式后的可读日期显示（例如：2017-06-16 12:23）
	 */
	private static String formatTimestamp(String timestamp)
	{
		return TimeToolKit.convertTimstampToDefaultTimeZone(timestamp, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 判断当前登录用户是否已经跟当前展现的用户是好友关系。
	 *
	 * @return true表示是好友关系，否则不是
	 */
	final boolean isFriend()
	{
		// Returns false whenever the manager, the provider or rosterElement is missing, so the
		// stranger layout and listeners become the fallback.
		ChatAppManager cam = AppContext.getChatAppManager();
		boolean result = false;
		if(cam != null)
		{
			RosterProvider rosterList = cam.getFriendsListProvider();
			if(rosterElement != null && rosterList != null)
				result = rosterList.containsUid(rosterElement.getUser_uid());
		}
		return result;
	}

	/**
	 * 请求申请添加对方为好友。
	 *
	 * @param reqText 用户输入的请求附言
	 */
	public static void requestAddFriend(Activity parent, String beiyaoqingUid, String nickname, int maxFriend, String reqText)
	{
		// A null uid returns silently, with no toast.
		if(beiyaoqingUid == null) return;

		// 添加用户自已时，给出必要的提示
		if(beiyaoqingUid.equals(AppContext.getChatAppManager().getCurrentRosterElement().getUser_uid()))
		{
			WidgetUtils.showToast(parent, parent.getString(R.string.sns_friend_info_form_add_self_tip), WidgetUtils.ToastType.WARN);
		}
		// 检查要添加的好友是否是已经是自已的好友
		else if(AppContext.getChatAppManager().getFriendsListProvider().containsUid(beiyaoqingUid))
		{
			WidgetUtils.showToast(parent, MessageFormat.format(parent.getString(R.string.sns_friend_info_form_has_friend_tip), nickname),
					WidgetUtils.ToastType.WARN);
		}
		else
		{
			// addFriend runs in doInBackground, and onPostExecute judges its int code: 0 shows the
			// success toast, any other value shows the failure toast.
			new BackgroundTask<Object, Integer, Integer>()
			{
				@Override
				protected Integer doInBackground(Object... params)
				{
					return OutgoingMessageHelper.addFriend(parent, beiyaoqingUid, reqText);
				}

				@Override
				protected void onPostExecute(Integer returnCode)
				{
					if(returnCode == 0)
						AppHelper.showToastById(parent, true, R.string.sns_friend_info_form_request_success, 0);
					else
						AppHelper.showToastById(parent, false, R.string.sns_friend_info_form_request_fialure, 0);
				}
			}.execute();
		}
	}

	/**
	 * The self and already-friend checks run only after the user submits the note, because the
	 * dialog's submit hook forwards the typed text and the captured uid, nickname and limit to
	 * requestAddFriend.
	 */
	public static void showAddFriendDialog(Activity parent, String beiyaoqingUid, String nickname, int maxFriend)
	{
		new AddFriendRequestDialog(parent, nickname)
		{
			@Override
			protected void onRequestTextSubmitted(String reqText)
			{
				requestAddFriend(parent, beiyaoqingUid, nickname, maxFriend, reqText);
			}
		}.show();
	}

	@Override
	protected void initDataFromIntent()
	{
		// Takes the first element of the friend-info extras and casts it, so the caller must put a
		// RosterElementEntity2 first.
		rosterElement = (RosterElementEntity2)IntentFactory.getFriendInfoExtras(getIntent()).get(0);
	}

	@Override
	protected void initListeners()
	{
		// 好友个人信息时（陌生人不需显示此按钮）显示更多按钮
		if(isFriend())
		{
			// moreButton is created in initViews only for friends whose uid is not one of the two
			// hard-coded uids, so it can still be null here even when isFriend is true.
			if(moreButton != null)
			{
				moreButton.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						showMoreMenu();
					}
				});
			}
		}

		// After the self check and the empty-uid guard, a friend goes straight to the friend chat
		// screen. Otherwise the viewer's friend limit is read, falling back to the string "1"
		// (parsed to 1) when there is no current user, and the request-note dialog opens.
		addFriendBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!checkTempChatAllowed(true, false))
					return;

				// uid为空时不处理
				if(TextUtils.isEmpty(rosterElement.getUser_uid()))
					return;

				if(isFriend())
					startActivity(IntentFactory.newFriendChattingIntent(FriendInfoActivity.this, rosterElement.getUser_uid()));
				else
				{
					RosterElementEntity curinfo = AppContext.getChatAppManager().getCurrentRosterElement();
					int maxFriend = StringUtils.getIntValue(curinfo == null ? "1" : curinfo.getMaxFriend());
					showAddFriendDialog(FriendInfoActivity.this, rosterElement.getUser_uid(), rosterElement.getNickname(), maxFriend);
				}
			}
		});

		// Picks the chat screen by relationship: friends get the friend chat intent, and anyone
		// else gets a temporary chat intent that also carries the nickname.
		tempChatBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!checkTempChatAllowed(true, false))
					return;

				// uid为空时不处理
				if(TextUtils.isEmpty(rosterElement.getUser_uid()))
					return;

				if(isFriend())
					startActivity(IntentFactory.newFriendChattingIntent(FriendInfoActivity.this, rosterElement.getUser_uid()));
				else
					startActivity(IntentFactory.newTempChattingIntent(FriendInfoActivity.this, rosterElement.getUser_uid(), rosterElement.getNickname()));
			}
		});

		// Service uids get a fixed warning toast. For other users the avatar viewer opens only
		// when an avatar file name is present; otherwise a "not exists" toast is shown.
		findViewById(R.id.sns_friend_info_form_friendAdavarImageView).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(AppHelper.isServiceUid(rosterElement.getUser_uid()))
				{
					WidgetUtils.showToast(self(), "系统账号，没有头像可看哦！", WidgetUtils.ToastType.WARN);
				}
				else
				{
					// uid为空时不处理
					if(TextUtils.isEmpty(rosterElement.getUser_uid()))
						return;

					if(!StringUtils.isEmpty(rosterElement.getUserAvatarFileName()))
						AvatarCache.openAvatarViewer(self(), rosterElement.getUser_uid(), rosterElement.getUserAvatarFileName(), null);
					else
						WidgetUtils.showToast(self(), $$(R.string.user_info_avatar_image_not_exists), WidgetUtils.ToastType.WARN);
				}
			}
		});

		// Returns early only when a loaded entry has an empty uid, then opens the photo view for
		// that uid.
		photosLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// uid为空时不处理
				if(rosterElement != null && TextUtils.isEmpty(rosterElement.getUser_uid()))
					return;

				startActivity(IntentFactory.newPhotosViewIntent(FriendInfoActivity.this, rosterElement.getUser_uid(), false));
			}
		});

		profileVoicesLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens the voice view only when an entry is loaded; the uid is passed as is.
				if(rosterElement != null)
					startActivity(IntentFactory.newVoiceViewIntent(FriendInfoActivity.this, rosterElement.getUser_uid(), false));
			}
		});

		// The remark, phone and description buttons share one listener that opens the remark
		// editor with request code 1, which onActivityResult then matches. Strangers get no such
		// listeners.
		if(isFriend())
		{
			OnClickListener j1 = new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// uid为空时不处理
					if(TextUtils.isEmpty(rosterElement.getUser_uid()))
						return;

					startActivityForResult(IntentFactory.newFriendRemarkEditIntent(FriendInfoActivity.this, rosterElement.getUser_uid()), 1);
				}
			};

			setRemarkBtn.setOnClickListener(j1);
			mobileNumBtn.setOnClickListener(j1);
			moreDescBtn.setOnClickListener(j1);
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		customeTitleBarResId = R.id.sns_friend_info_form_titleBar;
		setContentView(R.layout.sns_friend_info);

		nickNameView = findViewById(R.id.sns_friend_info_form_nickNameView);
		originalNickNameView = findViewById(R.id.sns_friend_list_form_item_originalNickNameView);

		uidView = findViewById(R.id.sns_friend_info_form_uidView);
		registerTimeView = findViewById(R.id.sns_friend_info_form_registerTimeView);
		latestLoginTimeView = findViewById(R.id.sns_friend_info_form_latestLoginTimeView);
		guestFlagView = findViewById(R.id.sns_friend_info_form_guestFlagView);

		addFriendBtn = findViewById(R.id.sns_friend_info_form_addFriendBtn);
		tempChatBtn = findViewById(R.id.sns_friend_info_form_temporay_chat_ex_btn);

		avatarView = findViewById(R.id.sns_friend_info_form_friendAdavarImageView);
		statusView = findViewById(R.id.sns_friend_list_form_item_status);
		whatsUpView = findViewById(R.id.sns_friend_list_form_item_whatsupView);
		otherCaptionView = findViewById(R.id.sns_friend_list_form_item_othercaptionView);

		photosLayout = findViewById(R.id.sns_friend_list_form_item_photos_LL);
		profileVoicesLayout = findViewById(R.id.sns_friend_list_form_item_profilevoices_LL);
		photosCountView = findViewById(R.id.sns_friend_list_form_item_photos_count);
		pvoicesCountView = findViewById(R.id.sns_friend_list_form_item_pvoices_count);

		remarkLayout = findViewById(R.id.sns_friend_list_form_layout_remark);
		mobileNumLayout = findViewById(R.id.sns_friend_list_form_item_mobileNumLayout);
		moreDescLayout = findViewById(R.id.sns_friend_list_form_item_moreDescLayout);
		mobileNumSeperator = findViewById(R.id.sns_friend_list_form_item_mobileNumHSeperator);
		moreDescSeperator = findViewById(R.id.sns_friend_list_form_item_moreDescHSeperator);
		setRemarkBtn = findViewById(R.id.sns_friend_list_form_item_setRemarkBtn);
		mobileNumBtn = findViewById(R.id.sns_friend_list_form_item_mobileNumBtn);
		moreDescBtn = findViewById(R.id.sns_friend_list_form_item_moreDescBtn);
		mobileNumView = findViewById(R.id.sns_friend_list_form_item_mobileNum_text);
		moreDescView = findViewById(R.id.sns_friend_list_form_item_update_moreDesc_text);


		// Friend layout: the chat button gets the friend-chat label, the add button and guest flag
		// are hidden, and the remark block is shown. Stranger layout: the chat button and remark
		// block are hidden, the add button gets its label, and the guest flag reads "管理员" for
		// service uids and the guest string for everyone else.
		if(isFriend())
		{
			tempChatBtn.setText(this.$$(R.string.sns_friend_info_form_info_friend_chat));
			guestFlagView.setVisibility(View.GONE);
			addFriendBtn.setVisibility(View.GONE);
			remarkLayout.setVisibility(View.VISIBLE);
			tempChatBtn.setVisibility(View.VISIBLE);
		}
		else
		{
			addFriendBtn.setText(this.$$(R.string.sns_friend_info_form_info_add_friend));

			tempChatBtn.setVisibility(View.GONE);
			tempChatBtn.setText(this.$$(R.string.sns_friend_info_form_info_temporay_chat_ex));

			remarkLayout.setVisibility(View.GONE);

			guestFlagView.setText(AppHelper.isServiceUid(rosterElement.getUser_uid())?"管理员":$$(R.string.sns_friend_info_form_info_guest_flag));
		}


		// 仅好友信息且不是系统账号才显示更多按钮
		if(isFriend() && !"401462".equals(rosterElement.getUser_uid()) && !"400178".equals(rosterElement.getUser_uid()))
			moreButton = getCustomeTitleBar().showRightGeneralButton(R.drawable.webview_more);

		// After setting the title, loading on create is turned off and the intent's entry is
		// rendered directly through refreshToView, because queryData returns no data.
		this.setTitle(R.string.sns_friend_info_form_title);

		// 显示数据已由启动本activity时传入，无须在创建时加载
		this.setLoadDataOnCreate(false);

		// 用传进来的RosterElementEntity进行显示
		refreshToView(rosterElement);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any result other than RESULT_OK returns before the super call as well.
		if (resultCode != RESULT_OK) return;

		// 设置完备注名后要做的事情
		if(requestCode == 1 && rosterElement != null)
		{
			// Rereads the entry from the friends list provider instead of the intent copy, so the
			// refreshed remark, phone and description come from that list. A null lookup leaves
			// the views unchanged.
			RosterElementEntity2 re2 = AppContext.getChatAppManager().getFriendsListProvider().getByUid(rosterElement.getUser_uid());
			if(re2 != null)
			{
				updateFriendViews(re2);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 更新好友信息的各项UI显示。
	 *
	 * @param re2 新的好友信息
	 */
	private void updateFriendViews(RosterElementEntity2 re2)
	{
		// 显示带备注名的NickName
		nickNameView.setText(re2.getNickNameWithRemark());

		// The nickname-with-remark text is always set; the rows below are touched only for
		// friends. The original nickname shows only when a remark exists. The phone and
		// description rows hide together with their separators whenever isEmpty(value, true)
		// reports the value empty.
		if(isFriend())
		{
			// 设置了备注名时显示原始的昵称
			if(!StringUtils.isEmpty(re2.getFriendRemark()))
				originalNickNameView.setVisibility(View.VISIBLE);
			else
				originalNickNameView.setVisibility(View.GONE);

			// 显示手机号，并在隐藏时将手机号整行UI一起隐藏掉
			mobileNumView.setText(re2.getFriendMobileNum());
			moreDescView.setText(re2.getFriendMoreDesc());

			if(!StringUtils.isEmpty(re2.getFriendMobileNum(), true))
			{
				mobileNumLayout.setVisibility(View.VISIBLE);
				mobileNumSeperator.setVisibility(View.VISIBLE);
			}
			else
			{
				mobileNumLayout.setVisibility(View.GONE);
				mobileNumSeperator.setVisibility(View.GONE);
			}

			// 显示更多简介文本，并在隐藏时将简介文本UI一起隐藏掉
			if(!StringUtils.isEmpty(re2.getFriendMoreDesc(), true))
			{
				moreDescLayout.setVisibility(View.VISIBLE);
				moreDescSeperator.setVisibility(View.VISIBLE);
			}
			else
			{
				moreDescLayout.setVisibility(View.GONE);
				moreDescSeperator.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		// Has nothing to fetch, since the displayed entry arrives in the intent and loading on
		// create is disabled.
		return null;
	}

	@Override
	protected void refreshToView(Object dateToView)
	{
		// A non-entry argument, including null, only logs the value and shows a long warning
		// toast. The rosterElement check and media count below still run.
		if(dateToView != null && dateToView instanceof RosterElementEntity2)
		{
			RosterElementEntity2 one = ((RosterElementEntity2)dateToView);

			nickNameView.setText(one.getNickNameWithRemark());
			originalNickNameView.setText("昵称："+one.getNickname());

			// Appends getLastBit when it is non-empty; for example uid "1234" with last bit "x"
			// displays as "1234x".
			uidView.setText(one.getUser_uid()+(TextUtils.isEmpty(one.getLastBit())?"":one.getLastBit()));
			registerTimeView.setText(one.getRegister_time());
			// An empty last-login value shows "从未登陆" instead of going through formatTimestamp.
			latestLoginTimeView.setText(StringUtils.isEmpty(one.getLatest_login_time())?"从未登陆":formatTimestamp(one.getLatest_login_time()));

			// These two hard-coded uids always get the online text and colour, whatever isOnline
			// returns.
			if("401462".equals(one.getUser_uid())
				|| "400178".equals(one.getUser_uid())) // 系统账号永远显示为在线
			{
				statusView.setText($$(R.string.sns_friend_list_form_item_status_online));
				statusView.setTextColor(getResources().getColor(R.color.sns_friend_list_form_item_status_txt_color_online));
			}
			else
			{
				statusView.setText($$(one.isOnline() ? R.string.sns_friend_list_form_item_status_online : R.string.sns_friend_list_form_item_status_offline));
				statusView.setTextColor(one.isOnline()
						? getResources().getColor(R.color.sns_friend_list_form_item_status_txt_color_online)
						: getResources().getColor(R.color.sns_friend_list_form_item_status_txt_color_offline));
			}
			// An empty what's-up leaves the view's existing text in place, while an empty
			// description falls back to "-".
			if(!StringUtils.isEmpty(one.getWhatsUp(), true))
				whatsUpView.setText(one.getWhatsUp());
			if(!StringUtils.isEmpty(one.getUserDesc(), true))
				otherCaptionView.setText(one.getUserDesc());
			else
				otherCaptionView.setText("-");

			// Draws the gender icon at the right of the status label; setBounds is needed because
			// setCompoundDrawables uses the drawable's bounds as given.
			int imgres = one.isMan()?R.drawable.sns_friend_list_form_item_male_img:R.drawable.sns_friend_list_form_item_female_img;
			Drawable genderIcon = getResources().getDrawable(imgres);
			genderIcon.setBounds(0, 0, genderIcon.getMinimumWidth(), genderIcon.getMinimumHeight());
			statusView.setCompoundDrawables(null, null, genderIcon, null);

			// Skips avatar loading while the activity is finishing, so no Glide load starts for
			// it. The avatar is taken from rosterElement, not from the passed entry.
			if(!isFinishing())
			{
				String fileName = rosterElement.getUserAvatarFileName();
				if(!TextUtils.isEmpty(fileName))
				{
					// With a file name, the URL is built from it and loaded at size 35 with the
					// round default as placeholder; without one, AppHelper.loadAvatar draws from
					// uid and nickname with the same size and default.
					String avatarURL = AvatarCache.getUserAvatarUrl(fileName);
					AvatarLoader.loadAvatarWithoutName(Glide.with(this), rosterElement.getUser_uid(), avatarURL, avatarView, 35, R.drawable.default_avatar_yuan, true, false, rosterElement.getNickname());
				}
				else
				{
					AppHelper.loadAvatar(rosterElement.getUser_uid(), rosterElement.getNickname(), avatarView, 35, R.drawable.default_avatar_yuan);
				}
			}

			// Runs last so the remark-dependent rows reflect this entry.
			updateFriendViews(one);
		}
		else
		{
			AppLog.logError(TAG, "dateToView="+dateToView);
			WidgetUtils.showToastLong(this, "dateToView="+dateToView, WidgetUtils.ToastType.WARN);
		}

		if(rosterElement == null)
		{
			new AlertDialogBuilder(this)
					.setTitle("提示").setMessage("APP出现了未知异常，请退出后再重新启动应用！")
					.setPositiveButton($$(R.string.general_ok), null).show();
			return;
		}

		// A count above zero makes the layout and its label visible and shows the number. Zero
		// hides only the label and leaves the layout's visibility as it is.
		new ProfileMediaCountTask(FriendInfoActivity.this, rosterElement.getUser_uid())
		{
			@Override
			protected void onVoicesCountLoaded(int voicesCount)
			{
				if(voicesCount > 0)
				{
					profileVoicesLayout.setVisibility(View.VISIBLE);
					pvoicesCountView.setVisibility(View.VISIBLE);
					pvoicesCountView.setText(String.valueOf(voicesCount));
				}
				else
					pvoicesCountView.setVisibility(View.GONE);
			}

			@Override
			protected void onPhotosCountLoaded(int photosCount)
			{
				if(photosCount > 0)
				{
					photosLayout.setVisibility(View.VISIBLE);
					photosCountView.setVisibility(View.VISIBLE);
					photosCountView.setText(String.valueOf(photosCount));
				}
				else
					photosCountView.setVisibility(View.GONE);
			}
		}.execute();
	}

	// UI-更多菜单弹出框实现
	public void showMoreMenu()
	{
		// Every popup item click is routed to onMoreMenuItemClick, which dismisses the popup
		// before acting.
		popupMenu = new MorePopupWindow(this, v -> onMoreMenuItemClick(v));

		// 在界面底部居中显示
		popupMenu.showAtLocation((View) this.findViewById(R.id.sns_friend_info_MainLL), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * "更多"PopupWindow菜单子类。
	 */
	private class MorePopupWindow extends BasePopupWindow
	{
		private Button deleteBtn = null;
		private Button cancelBtn = null;

		public MorePopupWindow(Activity context, OnClickListener itemsOnClick)
		{
			// Passes the menu layout and its pop-layout id to the base window, which hands the
			// inflated view to initContentViewComponents.
			super(context, itemsOnClick, R.layout.sns_friend_info_popmenu_dialog, R.id.sns_friend_info_popmenu_dialog_pop_layout);
		}

		@Override
		protected void initContentViewComponents(View mMenuView)
		{
			// Cancel only dismisses the menu, while delete forwards to the listener given at
			// construction.
			deleteBtn = (Button) mMenuView.findViewById(R.id.sns_friend_info_popmenu_dialog_btn_delete);
			cancelBtn = (Button) mMenuView.findViewById(R.id.sns_friend_info_popmenu_dialog_btn_cancel);

			cancelBtn.setOnClickListener(this.createCancelClickListener());// 点击时直接让菜单消失
			// 设置菜单项的点击事件
			deleteBtn.setOnClickListener(mItemsOnClick);
		}
	}

	/**
	 * 删除好友的数据后台任务。
	 */
	private static class DeleteFriendTask extends BackgroundTask<RosterElementEntity2, Integer, DataFromServer>
	{
		/**
		 * Stored in doInBackground so onPostExecute can read the uid and nickname of the deleted
		 * friend.
		 */
		private RosterElementEntity2 rosterElement = null;
		private final Context context;

		public DeleteFriendTask(Context _context)
		{
			context = _context;
		}

		/**
		 * A null entry returns null without sending a request, and onPostExecute treats that as a
		 * failure.
		 */
		private DataFromServer requestDelete(RosterElementEntity2 elementToDeleted)
		{
			if(elementToDeleted != null)
			{
				// 执行取消好友关系的请求
				return com.renvovan.rainbowchat.network.http.ContactListParser.deleteFriend(AppContext.getChatAppManager().getCurrentRosterElement().getUser_uid(), elementToDeleted.getUser_uid());
			}
			return null;
		}

		@Override
		protected DataFromServer doInBackground(RosterElementEntity2... params)
		{
			// Only the first parameter is used; with no parameters it returns null.
			if(params != null && params.length > 0)
			{
				rosterElement = params[0];
				return requestDelete(rosterElement);
			}
			return null;
		}

		@Override
		protected void onPostExecute(DataFromServer result)
		{
			try
			{
				// On success: remove the friend's chat alarm if one exists, send an alarm
				// notification for that uid, drop the friend from the provider and its local
				// cache, post the "updateOnlineNotice" event, then start the main screen. The last
				// step runs even when the friend was no longer in the list.
				if(result != null && result.isSuccess())
				{
					// indexOf yields -1 when there is no alarm for this uid, and in that case
					// removeAlarm is skipped.
					int cindex = AppContext.getChatAppManager().getDataStore().getAlarmList().getDataList().indexOf(AppContext.getChatAppManager().getDataStore().getAlarm(app.alarm.AlarmManager.ALARM_TYPE_FRIEND_CHAT, rosterElement.getUser_uid()));
					if(cindex >= 0)
						AppContext.getChatAppManager().getDataStore().removeAlarm(context, cindex, true);
					app.alarm.AlarmManager.notifyAlarm(context, app.alarm.AlarmManager.ALARM_TYPE_FRIEND_CHAT, rosterElement.getUser_uid(), true, true);// 删除好友的同时，删除其关联的聊天记录
					RosterProvider provider = AppContext.getChatAppManager().getFriendsListProvider();
					if(provider != null && provider.containsUid(rosterElement.getUser_uid()))
					{
						AppContext.getChatAppManager().getFriendsListProvider().removeByUid(rosterElement.getUser_uid());
						AppContext.getChatAppManager().getFriendsListProvider().removeFromLocalCache(rosterElement.getUser_uid());
						// 通知好友列表按本地缓存重新加载
						EventBus.getDefault().post("updateOnlineNotice");

						WidgetUtils.showToastLong(context, MessageFormat.format(context.getString(R.string.roster_list_delete_return_success), rosterElement.getNickNameWithRemark()), WidgetUtils.ToastType.OK);
					}
					Intent intent = new Intent(context.getPackageName() + ".main");
					context.startActivity(intent);
				}
				else
				{
					// The failure toast names the friend and appends the server's return value, or
					// an empty string when there was no result.
					WidgetUtils.showToastLong(context, MessageFormat.format(context.getString(R.string.roster_list_delete_return_failure), rosterElement.getNickNameWithRemark(), (result != null ? result.getReturnValue() : "")), WidgetUtils.ToastType.WARN);
				}
			}
			catch (Exception e)
			{
				// Any exception in this sequence is only logged, so steps after the failing one
				// are silently skipped.
				AppLog.logError(TAG, e.getMessage());
			}
		}
	}

	/**
	 * 如果是好友，点击“更多”按钮时的各菜单项目的事件的实现。
	 *
	 * @param v
	 * {@link View}
	 */
	private void onMoreMenuItemClick(View v)
	{
		// 隐藏弹出窗口
		popupMenu.dismiss();

		// 删除好友
		if(v.getId() == R.id.sns_friend_info_popmenu_dialog_btn_delete)
		{
			// Deletion starts only after the user confirms; "no" simply closes the dialog.
			new AlertDialogBuilder(self())
					.setTitle(R.string.roster_list_delete_title)
					.setMessage(MessageFormat.format($$(R.string.roster_list_delete_confirm_message), rosterElement.getNickNameWithRemark()))
					.setPositiveButton(R.string.general_yes, (dialog, which)->{
						new DeleteFriendTask(self()).execute(rosterElement);
					})
					.setNegativeButton(R.string.general_no, null)
					.show();
		}
	}

	/**
	 * A note-input dialog; the subclass decides what happens to the submitted text by implementing
	 * onRequestTextSubmitted.
	 */
	private static abstract class AddFriendRequestDialog
	{
		private Activity activity = null;
		private View contentView = null;
		private TextView editText = null;
		private String nickname = null;

		public AddFriendRequestDialog(Activity _activity, String _nickname)
		{
			activity = _activity;
			nickname = _nickname;
			// Built in the constructor so contentView and editText exist before show attaches the
			// view.
			initView();
		}

		private void initView()
		{
			// 加载附言输入布局，用作对话框的内容view
			LayoutInflater inflater = activity.getLayoutInflater();
			contentView = inflater.inflate(R.layout.sns_friend_request_send_form, (ViewGroup) activity.findViewById(R.id.sns_friend_request_send_form_LL));
			editText = contentView.findViewById(R.id.sns_friend_request_send_form_editSaySomthing);
			// The hint is formatted with the target nickname through MessageFormat.
			editText.setHint(MessageFormat.format(activity.getString(R.string.sns_friend_request_send_form_request_saysomething_hint), nickname));
		}

		private void onSubmitClick(DialogInterface dialog, int which)
		{
			// String.valueOf turns whatever the field holds into text, so an empty note is passed
			// on as an empty string.
			String reqText = String.valueOf(editText.getText());

			onRequestTextSubmitted(reqText);
		}

		private static void onCancelClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
		}

		public void show()
		{
			// The positive button forwards the note through onSubmitClick; the negative button
			// only dismisses the dialog.
			new AlertDialogBuilder(activity)
					.setTitle(activity.getString(R.string.sns_friend_request_send_form_title))// 加好友的附言
					.setView(contentView)
					.setPositiveButton(activity.getString(R.string.sns_friend_request_send_form_submit_btn_txt), this::onSubmitClick)
					.setNegativeButton(activity.getString(R.string.general_cancel), FriendInfoActivity.AddFriendRequestDialog::onCancelClick)
					.show();
		}

		protected abstract void onRequestTextSubmitted(String reqText);
	}
}
