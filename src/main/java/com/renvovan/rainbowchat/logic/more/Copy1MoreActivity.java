/*
 * Builds the settings screen for the logged-in user. It shows the nickname, chat ID, app version,
 * level icon and avatar, and wires controls to profile editing, logout, web pages, the
 * message-tone switch, a request send and a version check. onCreate runs initViews and then
 * initViewListeners, then creates the avatar loader. Each onResume calls refreshUserInfo, which
 * fills the labels from the cached local user and starts LoadUserInfoTask; that task saves the
 * server's copy through saveCurrentUser and redraws the level icon. The avatarLoaded flag, set
 * when the loader delivers an image, decides whether later refreshes force a network load.
 */
package com.renvovan.rainbowchat.logic.more;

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
import com.selsatec.android.widget.ProgressAsyncTask;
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

public class Copy1MoreActivity extends ActivityRoot
{
	/** 日志输出标识TAG */
	private static final String LOG_TAG = Copy1MoreActivity.class.getSimpleName();
	
	/** 个人信息显示区域 */
	private ViewGroup userInfoContainer;
	/** 消息提示音开关按钮 */
	private CheckBox toneSwitch;
	/** 切换消息提示音开关的按钮 */
	private Button recordLoginNameButton;
	/** 当前登陆用户对象 */
	private RosterElementEntity currentUser;
	/** 跳转页面链接 */
	private String signUrl,newsUrl;
	/** 用户修改个人信息请求码 */
	public final int userInfoRequestCode = 1;
	
	/** 关于APP信息按钮 */
	private Button aboutButton = null;
	/** 注销/退出APP按钮 */
	private Button exitButton = null;
	/** 帮助按钮 */
	private Button helpButton = null;
	/** 检查新版本按钮 */
	private Button versionButton = null;
	/** 热门新闻 */
	private Button hotNewsButton = null;
	
	/** 签到 */
	private Button signButton = null;

	/**
	 * Shares its view id with the icon that updateLevelIcon draws; clicking it opens the sign-in
	 * URL with "level" appended.
	 */
	private ImageView levelAvatarView = null;
	
	/** 用户头像 */
	private ImageView avatarView = null;
	/** 标识头像图片是否已正确加载 */
	private boolean avatarLoaded = false;
	/**
	 * Created in onCreate only when a local user is cached; if it stays null, refreshUserInfo
	 * skips avatar loading.
	 */
	private AvatarLoader avatarLoader = null;

	/**
	 * 刷新个人信息显示。
	 */
	private void refreshUserInfo()
	{
		// When no user is cached, the nickname, ID and level are left as they are, but the version
		// label and avatar steps below still run.
		RosterElementEntity rosterElementEntity = MyApplication.getInstance(this).getClientManager().getLocalUserInfo();
		if(rosterElementEntity != null)
		{
			// 显示昵称
			((TextView)findViewById(R.id.main_more_settings_currentUserInfoView)).setText(rosterElementEntity.getNickname());
			// 显示账号
			((TextView)findViewById(R.id.main_more_settings_kchatIdView)).setText(
					"Chat ID: "+rosterElementEntity.getUser_uid());
			//从服务端刷新当前用户信息
			LoadUserInfoTask loadUserInfo = new LoadUserInfoTask(this);
			// doInBackground reads the user ID from index 1, so the uid must stay the second
			// argument.
			loadUserInfo.execute(0, rosterElementEntity.getUser_uid());

			//显示用户等级
			updateLevelIcon(rosterElementEntity.getLevel());

		}

		//显示应用版本
		((TextView)findViewById(R.id.main_more_settings_currentVersionInfoView)).setText(String.valueOf(AppInfo.getVersionCode()));
		
		// 异步加载用户头像图片
		if(avatarLoader != null)
		{
			// avatarLoaded is set only by the loader's onImageLoaded override, so every resume
			// forces a network fetch until one image has arrived.
			if(!this.avatarLoaded)
			{
				// 图片未加载成功过，则本次尝试从网络加载
				avatarLoader.setForceNetworkLoad(true);
			}
			else
			{
				// 图片已经加载成功过了就不用重新从网络加载了
				avatarLoader.setForceNetworkLoad(false);
			}
			avatarLoader.loadAsync();
		}
	}


	/**
	 * 根据用户等级显示图标。
	 *
	 */
	private void updateLevelIcon( int level ){
		//默认等级1
		int levelIcon =  	R.drawable.user_level_1;
		// Levels 2 to 7 pick their own drawable, and any other value keeps the level-1 icon. For
		// example, level 5 shows user_level_5, while level 0 or 9 shows user_level_1.
		switch (level){
			case 2:levelIcon =  	R.drawable.user_level_2;break;
			case 3:levelIcon =  	R.drawable.user_level_3;break;
			case 4:levelIcon =  	R.drawable.user_level_4;break;
			case 5:levelIcon =  	R.drawable.user_level_5;break;
			case 6:levelIcon =  	R.drawable.user_level_6;break;
			case 7:levelIcon =  	R.drawable.user_level_7;break;
			default:break;
		}

		// 显示等级图标
		((ImageView)findViewById( R.id.main_more_level_avatarView)).
				setImageResource( levelIcon);
	}



	/**
	 * 初始化事件监听器，主要是各个按钮的事件监听器。
	 */
	private void initViewListeners()
	{
		// Re-reads the local user at click time, so the avatar of whoever is cached now is shown;
		// nothing happens when no user is cached.
		avatarView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				RosterElementEntity re = MyApplication.getInstance(Copy1MoreActivity.this).getClientManager().getLocalUserInfo();
				if(re != null)
					AvatarStorage.showAvatar(Copy1MoreActivity.this, re.getUser_uid(), null);
			}
		});

		// 跳转到个人信息修改界面
		userInfoContainer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//启动个人信息修改界面
				Intent intent = new Intent(Copy1MoreActivity.this, UserActivity.class);
				// onActivityResult matches this request code to reload the avatar after the
				// profile screen returns.
				startActivityForResult(intent, userInfoRequestCode);
			}
		});

		// 退出系统事件处理
		exitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new AlertDialogBuilder(Copy1MoreActivity.this)
					.setTitle($$(R.string.general_are_u_sure))
					.setMessage($$(R.string.main_more_msg_tone_exit_to_login))
					.setPositiveButton($$(R.string.general_ok), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// 清除掉登陆凭证
							LoginActivity.logout(MyApplication.getAppContext(), false, new Observer()
							{
								@Override
								public void update(Observable observable, Object data)
								{
									//退出登录后，不自动登录
									LanguageStore.setAutoLogin(Copy1MoreActivity.this, false);

									// 跳转到登陆界面
									Context appContext = MyApplication.getAppContext();
									Intent intent = ActivityIntents.createLoginIntent(appContext);
									// 从Application上下文启动界面需要新的任务栈
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									appContext.startActivity(intent);
								}
							});
						}
					}).setNegativeButton($$(R.string.general_cancel), null)
					.show();
			}
		});
		
		
		//关于系统事件处理
		aboutButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//启动关于信息界面
				Intent intent = new Intent(Copy1MoreActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});


		//当日热门事件处理
		hotNewsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Nothing happens when the URL is empty. The URLs are read once in initViews, so a
				// value stored later is not seen until the activity is created again.
				if (!TextUtils.isEmpty(newsUrl)){
					startActivity( ActivityIntents.createWebViewIntent(Copy1MoreActivity.this ,
							newsUrl, "热门资讯", true));
				}
			}
		});

		//签到事件
		signButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!TextUtils.isEmpty(signUrl)){
					startActivity( ActivityIntents.createWebViewIntent(Copy1MoreActivity.this ,
							signUrl, "每日签到", true));
				}
			}
		});



		//等级事件
		levelAvatarView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!TextUtils.isEmpty(signUrl)){

					// Built by plain concatenation: a signUrl of "a/" becomes "a/level". The
					// separator must already be part of the stored URL.
					String levelUrl = signUrl +"level";
					startActivity( ActivityIntents.createWebViewIntent(Copy1MoreActivity.this ,
							levelUrl, "会员等级", true));
				}
			}
		});
		
		//点击按钮时切换消息提示音开关
		recordLoginNameButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Flipping the checkbox fires its change listener below, so the preference write
				// and toast are handled in one place for both controls.
				toneSwitch.setChecked(!toneSwitch.isChecked());
			}
		});
		
		//消息提示音按钮事件
		toneSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Persisted so that initViews restores this state the next time the screen is
				// created.
				if(isChecked)
				{
					LanguageStore.setMsgToneOpen(Copy1MoreActivity.this, true);
					WidgetUtils.showToast(Copy1MoreActivity.this, $$(R.string.main_more_msg_tone_opend_hint), WidgetUtils.ToastType.OK);
				}
				else
				{
					LanguageStore.setMsgToneOpen(Copy1MoreActivity.this, false);
					WidgetUtils.showToast(Copy1MoreActivity.this, $$(R.string.main_more_msg_tone_closed_hint), WidgetUtils.ToastType.OK);
				}
			}
		});
		
		//帮助事件
		helpButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 触发一次发送
				sendRgRequest("3" , "402468", null, true);
			}
		});
		
		//检查新版本事件
		versionButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new CheckVersionTask().execute();
			}
		});
	}

	/**
	 * Sends the request through ArticleHttp and only logs either result under the tag
	 * ActivityRoot; the user gets no feedback on screen.
	 */
	private void sendRgRequest(String currency, String skuCode,
										final ResultCallback errorCallback,
										final boolean autoShowROEOnFailedIfResultOKIsFalse)
	{
		ArticleHttp.getInstance().doRGSend(currency, skuCode, new ResultCallback() {
			@Override
			public void onError(String errorMsg) {
				Log.e("ActivityRoot", "errorMsg = " + errorMsg);
			}

			@Override
			public void onSuccess(String doQueryMsg) {
				Log.e("ActivityRoot", "doHAOParseUrlHttp = " + doQueryMsg);

			}
		});

	}

	
	/**
	 * 更新当前登陆用户的信息。
	 */
	public void saveCurrentUser(RosterElementEntity u)
	{
		// Replaces the client manager's cached user, which refreshUserInfo, the avatar click and
		// onActivityResult all read.
		MyApplication.getInstance(this).getClientManager().setLocalUserInfo(u);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any return without RESULT_OK exits here, skipping the super call below as well.
		if (resultCode != RESULT_OK)
			return;

		// 个人信息修改界面返回后
		if (requestCode == userInfoRequestCode)
		{
			// 重新设置头像
			RosterElementEntity re = MyApplication.getInstance(this).getClientManager().getLocalUserInfo();
			if(re != null)
			{
				// Uses a separate one-off loader rather than the avatarLoader field, loading the
				// possibly changed avatar into the same view at 120x120.
				new AvatarLoader(this, re.getUser_uid(), avatarView, false, 120, 120).loadAsync();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// initViews must run first, because it assigns every view field that initViewListeners
		// dereferences.
		initViews();
		initViewListeners();
		
		//创建当前用户头像的异步加载器
		RosterElementEntity re = MyApplication.getInstance(Copy1MoreActivity.this).getClientManager().getLocalUserInfo();
		if(re != null)
		{
			// The anonymous subclass records the first delivered image, so refreshUserInfo stops
			// forcing network loads.
			avatarLoader = new AvatarLoader(this, re.getUser_uid(), avatarView, true, 120, 120)
			{
				@Override
				protected void onImageLoaded(Bitmap result)
				{
					super.onImageLoaded(result);
					
					Copy1MoreActivity.this.avatarLoaded = true;
				}
			};
		}
		
		// 按BACK键时返回主页
		this.goHomeOnBackPressed = true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// 刷新个人信息显示
		refreshUserInfo();
	}

	private void initViews()
	{
		goHomeOnBackPressed = true;
		customeTitleBarResId = R.id.main_more_titleBar;
		setContentView(R.layout.main_more);

		// 不显示返回按钮
		this.getCustomeTitleBar().setLeftBackButtonVisible(false);
		
		setTitle($$(R.string.portal_activity_more));

		userInfoContainer = (ViewGroup) findViewById(R.id.main_more_settings_currentUserBtn);
		toneSwitch = (CheckBox) findViewById(R.id.sms_block_info_switch);
		recordLoginNameButton = (Button) findViewById(R.id.main_more_settings_recordLoginNameBtn);
		exitButton = (Button) findViewById(R.id.main_more_settings_exitSystemBtn);
		aboutButton = (Button) findViewById(R.id.main_more_settings_aboutBtn);

		hotNewsButton = (Button)findViewById(R.id.hot_more_settings_aboutBtn);
		signButton = (Button)findViewById(R.id.sign_more_settings_aboutBtn);



		helpButton = (Button)findViewById(R.id.main_more_settings_helpBtn);
		avatarView = (ImageView) findViewById(R.id.main_more_settings_avatarView);
		versionButton = (Button) findViewById(R.id.main_more_settings_currentVersionBtn);
		levelAvatarView = (ImageView) findViewById(R.id.main_more_level_avatarView);

		// 恢复开关按钮原始状态
		Boolean isOn = LanguageStore.isMsgToneOpen(this);
		// Runs before initViewListeners attaches the change listener, so restoring the saved state
		// shows no toast and writes nothing back.
		toneSwitch.setChecked(isOn);

		// The empty-string default makes the click handlers' isEmpty checks skip navigation when
		// no URL has been stored.
		signUrl =  LanguageStore.getString(Copy1MoreActivity.this, "SIGN_URL", "");
		newsUrl =  LanguageStore.getString(Copy1MoreActivity.this, "NEWS_URL", "");

		currentUser = MyApplication.getInstance(this).getClientManager().getLocalUserInfo();
	}

	/**
	 * 从服务端查询当前用户的信息，保存后刷新等级图标。
	 */
	private class LoadUserInfoTask extends AsyncTask<Object, Integer, DataFromServer>
	{
		private Object[] args = null;
		public LoadUserInfoTask(Copy1MoreActivity userFrom){}
		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			// 如果参数不为null、个数不为0
			if(params != null && params.length > 0)
			{
				return ContactListParser.queryUserInfo((String) params[1]);
			}
			else
				return null;
		}

		@Override
		protected void onPostExecute(DataFromServer result)
		{
			// 服务端返回成功时
			if(result != null && result.isSuccess())
			{
				Object data = result.getReturnValue();
				if (data != null){
					// The parsed user replaces the cached one as a whole before the icon is
					// redrawn from its level.
					RosterElementEntity re = ContactListParser.parseRosterElement((String) data);// 解析服务端返回的用户信息
					saveCurrentUser(re);
					updateLevelIcon(re.getLevel());
				}

			}
		}
	}

	/**
	 * 实现检查新版功能的异步任务执行类。
	 *
	 */
	protected class CheckVersionTask extends ProgressAsyncTask<Object, Integer, DataFromServer>
	{
		public CheckVersionTask()
		{
			super(Copy1MoreActivity.this, $$(R.string.main_more_version_check_loading));
		}

		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			// Sends the current version code as text; the server's answer decides whether an
			// update is offered.
			String curVersionCode = ""+AppInfo.getVersionCode();
			return ContactListParser.queryLatestVersion(curVersionCode);
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			// Only a String result is parsed. Anything else, null included, is just logged and no
			// dialog appears.
			if(result instanceof String)
			{
				AutoUpdateInfoFromServer updateInfo = ContactListParser.parseUpdateInfo((String)result);
				
				AlertDialogBuilder ab;
				if(updateInfo.isNeedUpdate())
				{
					Log.d("MoreActivity", "isNeedUpdate?"+updateInfo.isNeedUpdate()
							+",getLatestClientAPKVercionCode="+updateInfo.getLatestClientAPKVercionCode()
							+",getLatestClientAPKFileSize="+updateInfo.getLatestClientAPKFileSize()
							+",getLatestClientAPKURL"+updateInfo.getLatestClientAPKURL());
					
					ab = new AlertDialogBuilder(Copy1MoreActivity.this)
						.setTitle($$(R.string.login_form_have_latest_version))
						.setMessage($$(R.string.login_form_have_latest_version_descrption))
						.setPositiveButton($$(R.string.login_form_have_latest_version_update_now), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Built from the parsed info when the button is pressed; an
								// exception from start() becomes an error toast and a log entry
								// instead of escaping the click handler.
								ApkDownloadTask update = new ApkDownloadTask(Copy1MoreActivity.this
										, updateInfo.getLatestClientAPKVercionCode()
										, updateInfo.getLatestClientAPKFileSize()
										, updateInfo.getLatestClientAPKURL());

								try
								{
									update.start();
								}
								catch (Exception e)
								{
									WidgetUtils.showToast(Copy1MoreActivity.this
											, $$(R.string.login_form_version_error)
											, WidgetUtils.ToastType.ERROR);
									
									Log.d("MoreActivity", "新版检查和下载时遇到错误，"+e.getMessage(), e);
								}
							}
						}).setNegativeButton($$(R.string.login_form_have_latest_version_ignore), null);
				}
				else
				{
					// When no update is needed, a single-button dialog reports that the installed
					// version is the latest.
					ab = new AlertDialogBuilder(Copy1MoreActivity.this)
							.setTitle(R.string.general_prompt)
							.setMessage(R.string.main_more_version_check_is_latest)
							.setPositiveButton(R.string.general_ok, null);
				}
				
				ab.show();
				
			}
			else
			{
				Log.e(LOG_TAG, "服务端返回了无效的登陆反馈信息，result="+result);
			}
		}
	}
}
