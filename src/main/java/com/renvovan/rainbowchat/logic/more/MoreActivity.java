/*
 * Builds the signed-in user's "more" screen: profile header, avatar, level icon, points, a set of
 * web shortcut entries, a message-tone switch, a version check and logout. onCreate runs
 * initViews, which looks up every view and reads stored settings, before initViewListeners, which
 * attaches handlers to those views, and then prepares an avatar loader. Each onResume calls
 * refreshUserInfo. It first shows the locally cached user and then starts UserInfoTask, which
 * fetches the user from the server, saves it back into the IM client manager and redraws the level
 * icon. signUrl is read once from LanguageStore and is the base for every web entry.
 */
package com.renvovan.rainbowchat.logic.more;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.ApkDownloadTask;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.LoadingTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.common.dto.AutoUpdateInfoFromServer;
import com.renvovan.rainbowchat.network.http.ContactListParser;
import com.renvovan.rainbowchat.utils.ActivityIntents;
import com.renvovan.rainbowchat.utils.LanguageStore;
import com.renvovan.rainbowchat.utils.ResultCallback;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.add.http.bean.ArticleHttp;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.logic.launch.loginimpl.AppInfo;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarLoader;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarStorage;

import java.util.Observable;
import java.util.Observer;

public class MoreActivity extends ActivityRoot
{
	/**
	 * Only the invalid-result log in VersionCheckTask uses this tag; the other log calls pass
	 * literal tags.
	 */
	private static final String LOG_TAG = MoreActivity.class.getSimpleName();
	/** Request code used when opening the user settings page. */
	public final int requestCode = 1;

	/**
	 * Profile header row. It opens UserActivity with the same request code as the title-bar
	 * settings button, so returning with RESULT_OK from either path reloads the avatar.
	 */
	private ViewGroup currentUserBtn=null;
	private Button settingsButton;
	private Button aboutBtn=null;
	private Button versionBtn=null;
	private Button recordLoginNameBtn=null;
	private ImageView hotActivityView=null;
	private ImageView signInView=null;
	private ImageView gongjiView=null;
	private ImageView jiangpinView=null;
	private ImageView hongbaoView=null;

	private ImageView authBadgeView;

	private Button exitBtn=null;
	private TextView musicDescView;
	private TextView pointsView;
	private TextView availablePointsView;
	private ImageView secretKeyView;
	private ImageView giftManqinView;
	private ImageView giftTequanView;
	private ImageView giftYuanmengView;
	private TextView creditUserInfoView;
	private TextView contactsUserInfoView;
	private ImageView qrcodeView;
	/**
	 * Snapshot of the local user taken in initViews and never reassigned in this class.
	 * UserInfoTask saves fresh data to the IM client manager, not here, so the gift handlers and
	 * updateCreditInfo see the values from creation time.
	 */
	private RosterElementEntity currentUser;

	/**
	 * Base URL stored under SIGN_URL. Entries append their path with no separator, so base B with
	 * path "level" opens "Blevel".
	 */
	private String signUrl;
	private String newsUrl;

	private ImageView levelAvatarView=null;
	private ImageView avatarView=null;
	/**
	 * Becomes true in the avatar loader's callback. refreshUserInfo forces loads until this first
	 * succeeds and stops forcing after that.
	 */
	private boolean avatarLoaded=false;
	/**
	 * Stays null if there was no local user at creation, and refreshUserInfo then skips avatar
	 * loading entirely.
	 */
	private AvatarLoader avatarTask=null;
	private CheckBox toneSwitch=null;
	private Button backupButton=null;

	/**
	 * The title bar's settings button opens the user settings page.
	 */
	private void bindSettingsButton()
	{
		this.settingsButton.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
			Intent intent = new Intent(MoreActivity.this, UserActivity.class);
			// The request code must match the check in onActivityResult, or the avatar is not
			// reloaded after the settings page closes.
			startActivityForResult(intent, requestCode);

		}});
	}

	/**
	 * Must run after initViews, because every view field it touches is null until initViews
	 * assigns it. Handlers read signUrl and currentUser when clicked, not when attached.
	 */
	private void initViewListeners()
	{
		// Shows the current user's avatar
		this.avatarView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Reads the local user at click time instead of using currentUser, so a missing
				// user simply makes the click do nothing.
				RosterElementEntity currentAccount = MyApplication.getInstance(MoreActivity.this).getIMClientManager().getLocalUserInfo();
				if(currentAccount != null)
					AvatarStorage.showAvatar(MoreActivity.this
							, currentAccount.getUser_uid()
							, null);
			}
		});


		this.currentUserBtn.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
			Intent intent = new Intent(MoreActivity.this, UserActivity.class);
			startActivityForResult(intent, requestCode);

		}});

		// Logs out after confirmation and returns to the login page
		exitBtn.setOnClickListener(new View.OnClickListener(){public void onClick(View view){
			new AlertDialogBuilder(MoreActivity.this).setTitle($$(R.string.general_are_u_sure))
					.setMessage($$(R.string.main_more_msg_tone_exit_to_login))
					.setPositiveButton($$(R.string.general_ok), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// The Observer runs once logout reports completion. Only then
									// is the logged-in flag cleared and the login screen started.
									LoginActivity.logout(MyApplication.getAppContext(), false, new Observer()
									{
										@Override
										public void update(Observable observable, Object data)
										{
											LanguageStore.setLoggedIn(MoreActivity.this, false);

											Context ctc = MyApplication.getAppContext();
											Intent intent = ActivityIntents.createLoginIntent(ctc);
											// NEW_TASK is required because the intent is started
											// from the application context, not from an activity.
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											ctc.startActivity(intent);
										}
									}
									);
								}
							}
					)
					.setNegativeButton($$(R.string.general_cancel), null)
					.show();
		}});

		aboutBtn.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v) {
			startActivity(new Intent(MoreActivity.this, AboutActivity.class));
		}});

		hotActivityView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Like the other web entries, this one does nothing when signUrl is empty.
				String url = "activity";
				if(!TextUtils.isEmpty(signUrl)) {
					url = signUrl+url;
					startActivity(ActivityIntents.createWebViewIntent(MoreActivity.this, url, "热门活动", true));
				}
			}
		});

		signInView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(signUrl))
					startActivity(ActivityIntents.createWebViewIntent(MoreActivity.this, signUrl, "每日签到", true));
			}
		});

		versionBtn.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v) {
			// A fresh task is created per click, since an AsyncTask instance can be executed only
			// once.
			new VersionCheckTask().execute();
		}});

		levelAvatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(!TextUtils.isEmpty(signUrl))
				{
					String url = "level";
					url = signUrl+url;
					startActivity(ActivityIntents.createWebViewIntent(MoreActivity.this, url, "会员等级", true));
				}
			}
		});

		pointsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "cardIndex";
				if(!TextUtils.isEmpty(signUrl))
					startActivity(ActivityIntents.createWebViewIntent(MoreActivity.this, signUrl+url, "圆梦积分", true));
			}
		});

		availablePointsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String url = "cardSpecial";
				if(!TextUtils.isEmpty(signUrl))
					startActivity(ActivityIntents.createWebViewIntent(MoreActivity.this, signUrl+url, "特权积分", true));
			}
		});

		secretKeyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String url = "cardSecret";
				if(!TextUtils.isEmpty(signUrl))
					startActivity(ActivityIntents.createWebViewIntent(MoreActivity.this, signUrl+url, "我的密钥", true));
			}
		});

		gongjiView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "cardFeats";
				if(!TextUtils.isEmpty(signUrl))
					startActivity(ActivityIntents.createWebViewIntent(MoreActivity.this, signUrl+url, "我的功绩", true));
			}
		});

		jiangpinView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "mycard";
				if(!TextUtils.isEmpty(signUrl))
					startActivity(ActivityIntents.createWebViewIntent(MoreActivity.this, signUrl+url, "我的卡包", true));
			}
		});

		hongbaoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "sleep";
				if(!TextUtils.isEmpty(signUrl))
					startActivity(ActivityIntents.createWebViewIntent(MoreActivity.this, signUrl+url, "睡眠模式", true));
			}
		});

		qrcodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "share";
				if(!TextUtils.isEmpty(signUrl))
					startActivity(ActivityIntents.createWebViewIntent(MoreActivity.this, signUrl+url, "我的海报", true));
			}
		});

		// The whole row toggles the message tone switch
		recordLoginNameBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setChecked fires toneSwitch's change listener, so a click on the row and a tap
				// on the switch both persist the setting and toast through the same path.
				toneSwitch.setChecked(!toneSwitch.isChecked());
			}
		});

		toneSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LanguageStore.setMsgToneOpen(MoreActivity.this, isChecked);
				WidgetUtils.showToast(MoreActivity.this, $$(isChecked ? R.string.main_more_msg_tone_opend_hint : R.string.main_more_msg_tone_closed_hint), WidgetUtils.ToastType.OK);
			}
		});

		giftManqinView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The three gift entries differ only in the type code ("1", "2", "3"). Each sends
                // the uid from the creation-time currentUser snapshot.
                sendRgRequest("1",currentUser.getUser_uid(), null, true);
			}
		});
		giftTequanView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendRgRequest("2",currentUser.getUser_uid(), null, true);
			}
		});

		giftYuanmengView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendRgRequest("3",currentUser.getUser_uid(), null, true);
			}
		});
	}

	/**
	 * Inflates the layout and turns the title bar's right button into the settings button. It then
	 * looks up the views, restores stored settings, snapshots the local user and fills the credit
	 * row. settingsButton must be assigned before bindSettingsButton runs at the end.
	 */
	private void initViews()
	{
		super.goHomeOnBackPressed = true;

		// Set before setContentView, ahead of the getCustomeTitleBar calls that follow.
		this.customeTitleBarResId = R.id.main_more_new_titleBar;
		super.setContentView(R.layout.main_more_new);
		getCustomeTitleBar().setLeftBackButtonVisible(false);
		getCustomeTitleBar().getRightGeneralButton().setVisibility(View.VISIBLE);
		getCustomeTitleBar().getRightGeneralButton().setText("设置");
		getCustomeTitleBar().getRightGeneralButton().setBackgroundResource(R.drawable.common_settings_item_bg_group_2019);
		settingsButton = getCustomeTitleBar().getRightGeneralButton();
		setTitle($$(R.string.portal_activity_more));

		currentUserBtn = (ViewGroup)this.findViewById(R.id.main_more_new_settings_currentUserBtn);
		toneSwitch = (CheckBox)this.findViewById(R.id.sms_new_block_info_switch);
		recordLoginNameBtn = (Button)this.findViewById(R.id.main_more_new_settings_recordLoginNameBtn);
		exitBtn = (Button)this.findViewById(R.id.main_more_new_settings_exitSystemBtn);
		aboutBtn = (Button)this.findViewById(R.id.main_more_new_settings_aboutBtn);
		hotActivityView = (ImageView)this.findViewById(R.id.hot_more_new_settings_iv);
		signInView = (ImageView)this.findViewById(R.id.main_more_level_avatarView_qiandao);

		avatarView = (ImageView)this.findViewById(R.id.main_more_new_settings_avatarView);
		versionBtn = (Button)this.findViewById(R.id.main_more_new_settings_currentVersionBtn);

		levelAvatarView=(ImageView)this.findViewById(R.id.main_more_new_level_avatarView);

		pointsView = (TextView)this.findViewById(R.id.main_more_settings_kchatIdView_jifen);
		availablePointsView = (TextView)this.findViewById(R.id.main_more_settings_kchatIdView_keyong);
		secretKeyView = (ImageView)this.findViewById(R.id.main_more_settings_kchatIdView_miyao);

		giftManqinView = (ImageView)this.findViewById(R.id.user_main_more_red_gift_manqin);
		giftTequanView = (ImageView)this.findViewById(R.id.user_main_more_red_gift_tequan);
		giftYuanmengView = (ImageView)this.findViewById(R.id.user_main_more_red_gift_yuanmeng);
		gongjiView = (ImageView)this.findViewById(R.id.main_more_level_avatarView_gongji);

		jiangpinView = (ImageView)this.findViewById(R.id.main_more_level_avatarView_jiangpin);
		hongbaoView = (ImageView)this.findViewById(R.id.main_more_level_avatarView_hongbao);
		creditUserInfoView = (TextView)this.findViewById(R.id.main_more_settings_creditUserInfoView);
		contactsUserInfoView = (TextView)this.findViewById(R.id.main_more_settings_contactsUserInfoView);
		qrcodeView = (ImageView)this.findViewById(R.id.user_main_more_settings_self_qrcode);
		authBadgeView = (ImageView)this.findViewById(R.id.main_more_level_avatarView_tequan);
		musicDescView = (TextView)this.findViewById(R.id.main_more_settings_musicView_desc);

		// Restored before initViewListeners attaches the change listener, so loading the stored
		// state neither writes it back nor shows a toast.
		this.toneSwitch.setChecked(LanguageStore.isMsgToneOpen(this));
		// The "" default makes every web entry inert, because each click handler skips when
		// signUrl is empty.
		signUrl = LanguageStore.getString(this,"SIGN_URL","");
		newsUrl = LanguageStore.getString(this,"NEWS_URL","");

		currentUser = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
		updateCreditInfo();

		this.bindSettingsButton();

	}

	/**
	 * Called from onResume and from the OK button of a successful gift dialog. Cached values
	 * appear at once, and the server refresh updates the level icon later. The version code row is
	 * filled even without a local user.
	 */
	private void refreshUserInfo()
	{
		RosterElementEntity currentAccount = MyApplication.getInstance(MoreActivity.this).getIMClientManager().getLocalUserInfo();
		if(currentAccount!=null)
		{
			((TextView)this.findViewById(R.id.main_more_new_settings_currentUserInfoView))
					.setText(currentAccount.getNickname());
			((TextView)this.findViewById(R.id.main_more_new_settings_kchatIdView))
					.setText("追梦人ID: "+currentAccount.getUser_uid());

			// Fetches the latest user info from the server
			new UserInfoTask(this).execute(0, currentAccount.getUser_uid());
			// Drawn from cached data; UserInfoTask redraws it with the server's level once its
			// result arrives.
			setLevelIcon(currentAccount.getLevel());

			// Points show the cached user. Server values saved by UserInfoTask appear here on the
			// next refresh, because the task itself only updates the level icon.
			pointsView.setText(currentAccount.getSign_score());
			availablePointsView.setText(currentAccount.getVip_score());
		}
		((TextView)this.findViewById(R.id.main_more_new_settings_currentVersionInfoView))
				.setText(String.valueOf(AppInfo.getVersionCode()));

		// On the first onResume avatarLoaded is false, so the load is forced. Once the loader's
		// callback sets the flag, later resumes load without forcing.
		if(avatarTask != null) {
			if(!avatarLoaded)
				avatarTask.setForceLoad(true);
			else
				avatarTask.setForceLoad(false);
			avatarTask.loadAvatar();
		}
	}

	/**
	 * Maps levels 1–11 to their drawables. Any other value, such as 0, negative or 12, keeps the
	 * initial user_level_1. For example, level 7 selects user_level_v7.
	 */
	private void setLevelIcon(int level){
		int sourceID=R.drawable.user_level_1;

		switch (level){
			case 1:
				sourceID=R.drawable.user_level_1;
				break;
			case 2:	
			sourceID=R.drawable.user_level_2;
			break;
			case 3:	
			sourceID=R.drawable.user_level_v3;
			break;
			case 4:	
			sourceID=R.drawable.user_level_v4;
			break;
			case 5:	
			sourceID=R.drawable.user_level_v5;
			break;
			case 6:	
			sourceID=R.drawable.user_level_v6;
			break;
			case 7:	
			sourceID=R.drawable.user_level_v7;
			break;
			case 8:	
			sourceID=R.drawable.user_level_v8;
			break;
			case 9:	
			sourceID=R.drawable.user_level_v9;
			break;
			case 10:	
			sourceID=R.drawable.user_level_v10;
			break;
			case 11:	
			sourceID=R.drawable.user_level_v11;
			break;
			default:
				break;
		}
	   ((ImageView)this.findViewById(R.id.main_more_new_level_avatarView)).setImageResource(sourceID);
	}

	/**
	 * Sends the red gift request and shows the server's reply in a dialog.
	 * @param requestType gift type
     */
	private void sendRgRequest(String requestType, final String userUid, final ResultCallback callback, boolean isFromThread)
	{
		// Both callbacks build dialogs on this activity. Dismissing the error dialog does nothing
		// more, while OK on the success dialog re-runs refreshUserInfo so the level and the server
		// fetch are redone.
		ArticleHttp.getInstance().doRGSend(requestType,userUid, new ResultCallback() {
			@Override
			public void onError(String errorMsg) {
				Log.e("ActivityRoot", "errorMsg = " + errorMsg);

				new AlertDialogBuilder(MoreActivity.this).setTitle("系统通知").setMessage(errorMsg)
						.setPositiveButton(R.string.general_ok, null).show();

			}

			@Override
			public void onSuccess(String message) {
				Log.e("ActivityRoot", "doHAOParseUrlHttp = " + message);

				new AlertDialogBuilder(MoreActivity.this).setTitle("系统通知").setMessage(message)
						.setPositiveButton($$(R.string.general_ok), new DialogInterface.OnClickListener()
								{public void onClick(DialogInterface dialog, int which)
								{
									refreshUserInfo();
								}}
				).show();
			}
		});
	}

	/**
	 * Fills the credit, friend count and badge rows once, at creation. When no local user exists,
	 * the badge and music rows keep the layout's defaults.
	 */
	private void updateCreditInfo()
	{
		// The credit text is a fixed literal, not a value from the user or server.
		this.creditUserInfoView.setText("良好");
		// Counted once at creation; onResume does not recount, so friends added later show up only
		// when the activity is recreated.
		int friendCount = MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendCount();
		contactsUserInfoView.setText(String.valueOf(friendCount));
		if (currentUser == null)
			return;
		int	renzheng = currentUser.getRbt();
		String musicNumber = currentUser.getRbt_num();
		// Only rbt == 1 changes the badge and fills the music row with rbt_num; any other value
		// leaves both untouched.
		if (renzheng ==1){
			authBadgeView.setImageResource(R.drawable.user_renzheng_y);
			musicDescView.setText("圆梦入编："+musicNumber);
		}
	}

    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		this.initViews();
		this.initViewListeners();

		// The loader is only constructed here. Its first load happens in onResume through
		// refreshUserInfo, which runs after onCreate.
		RosterElementEntity currentAccount = MyApplication.getInstance(MoreActivity.this).getIMClientManager().getLocalUserInfo();
		if(currentAccount != null)
		{
			avatarTask = new AvatarLoader(MoreActivity.this, currentAccount.getUser_uid(), avatarView, true, 120, 120){
				@Override
				protected void onAvatarLoaded(Bitmap bitmap)
				{
					super.onAvatarLoaded(bitmap);

				// Set after the superclass has handled the bitmap, so later refreshes stop forcing
				// the load.
				avatarLoaded=true;
				}
			};
		}
		super.goHomeOnBackPressed = true;
	}
	@Override
	protected void onResume()
	{
		super.onResume();

		this.refreshUserInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or other non-OK results return here before any reload.
		if(resultCode != Activity.RESULT_OK)
			return;

		// The literal 1 is the value of the requestCode field used by both entry points to
		// UserActivity.
		if(requestCode == 1)
		{
			RosterElementEntity currentUser = MyApplication.getInstance(MoreActivity.this).getIMClientManager().getLocalUserInfo();
			// Reloads the avatar after returning from the user settings page
			if(currentUser != null)
			{
				// Uses a separate one-off loader, so avatarTask and avatarLoaded are unchanged.
				// onResume, which runs after this, also reloads through avatarTask.
				new AvatarLoader(MoreActivity.this, currentUser.getUser_uid(), avatarView, false, 120, 120).loadAvatar();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows a loading indicator with the version-check message while doInBackground asks the
	 * server about the current version. onPostExecuteImpl parses only a String result and logs
	 * anything else.
	 */
	protected class VersionCheckTask extends LoadingTask<Object, Integer, DataFromServer>
	{
		public VersionCheckTask()
		{
			super(MoreActivity.this, MoreActivity.this.$$(R.string.main_more_version_check_loading));
		}

		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			// The integer version code is sent as its decimal string; for example, 42 becomes
			// "42".
			String currentVersionNumber = AppInfo.getVersionCode()+"";

			return ContactListParser.checkClientUpdate(currentVersionNumber);
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			if(result instanceof String)
			{
				AutoUpdateInfoFromServer updateInfo = ContactListParser.parseUpdateInfo((String)result);
				AlertDialogBuilder builder = null;

				// Both branches assign builder, so the show call below always has a dialog to
				// show. The update branch offers "update now" and "ignore".
				if(updateInfo.isNeedUpdate())
				{
					Log.d("MoreActivity", "isNeedUpdate?"+updateInfo.isNeedUpdate()
							+",getLatestClientAPKVercionCode="+updateInfo.getLatestClientAPKVercionCode()
							+",getLatestClientAPKFileSize="+updateInfo.getLatestClientAPKFileSize()
							+",getLatestClientAPKURL"+updateInfo.getLatestClientAPKURL());

					builder = new AlertDialogBuilder(MoreActivity.this).setTitle($$(R.string.login_form_have_latest_version))
							.setMessage($$(R.string.login_form_have_latest_version_descrption))
							.setPositiveButton($$(R.string.login_form_have_latest_version_update_now), new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											// Downloads and installs the new version
											ApkDownloadTask queue = new ApkDownloadTask(MoreActivity.this, updateInfo.getLatestClientAPKVercionCode(), updateInfo.getLatestClientAPKFileSize()
												, updateInfo.getLatestClientAPKURL());
											try {
												queue.start();
											}
											catch (Exception e) {
												WidgetUtils.showToast(MoreActivity.this,
														MoreActivity.this.$$(R.string.login_form_version_error),
														WidgetUtils.ToastType.ERROR);
												Log.d("MoreActivity", "新版检查和下载时遇到错误，"+e.getMessage(), e);
											}
										}
									}
							)
							.setNegativeButton($$(R.string.login_form_have_latest_version_ignore), null);
				}
				else
					builder = new AlertDialogBuilder(MoreActivity.this).setTitle(R.string.general_prompt)
							.setMessage(R.string.main_more_version_check_is_latest)
							.setPositiveButton(R.string.general_ok, null);

				builder.show();
			}
			else
				Log.e(LOG_TAG, "服务端返回了无效的登陆反馈信息，result="+result);
		}
	}

	/**
	 * Fetches the current user from the server on a worker thread. On the UI thread it then
	 * replaces the locally stored user and redraws the level icon. The constructor argument is not
	 * stored.
	 */
	private class UserInfoTask extends AsyncTask<Object, Integer, DataFromServer> {

		private Object[] cachedArgs = null;

		public UserInfoTask(MoreActivity userActivity) {
		}

		@Override
		protected DataFromServer doInBackground(Object... params) {
			// With no arguments this returns null, which onPostExecute treats as nothing to do.
			if (params == null || !(params.length > 0)) return null;


			String userUid = (String) params[1];
			return ContactListParser.queryUserInfo(userUid);
		}

		@Override
		protected void onPostExecute(DataFromServer result) {
			if (result != null) {
				// Only a successful reply with a non-null string is parsed; any failure leaves the
				// stored user and the screen as they were.
				boolean processResult = result.isSuccess();
				if (processResult) {
					String str = (String) result.getReturnValue();
					if (str != null) {
						RosterElementEntity currentUser = ContactListParser.parseRosterElement(str);

						// Replacing the stored user means later getLocalUserInfo calls, such as
						// the next refreshUserInfo, show the server's values. The currentUser
						// field is not updated here, because this local variable shadows it.
						saveCurrentUser(currentUser);
						setLevelIcon(currentUser.getLevel());
					}
				}
			}
		}
	}

	/**
	 * Replaces the local user held by the IM client manager; it does not touch the currentUser
	 * field.
	 */
	public void saveCurrentUser(RosterElementEntity re)
	{
		MyApplication.getInstance(this).getIMClientManager().setLocalUserInfo(re);
	}
}
