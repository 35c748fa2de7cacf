/*
 * Runs the login screen: it builds the form, refills it from the saved last login or from the
 * registration screen's result, validates input and hands a country-code-prefixed login name to a
 * background login task that opens the main screen when it completes. The static
 * selectedCountryIndex is shared state: the spinner listener, the registration result and the
 * saved-login restore all write it, and submitLogin reads it to choose the prefix. The static exit
 * helpers form a chain from confirmation dialog to logout, resource release and an optional caller
 * callback. restoreSavedLogin reads the views, so init depends on initViews having assigned them
 * first.
 */
package com.renvovan.rainbowchat.logic.main;

import app.AppContext;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsatec.android.ActivityStack;
import com.selsatec.android.InputUtils;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.DialogCallback;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.framework.dto.LogoutInfo;
import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.Constants;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.UrlConfig;
import com.renvovan.rainbowchat.bean.LoginInfo3;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.main.loginimpl.LoginInfoToSave;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import app.login.LoginHelper;
import app.util.AppLog;
import app.util.IntentFactory;
import app.util.NotificationUtils;
import app.util.PreferenceStore;

import settings.AppSettings;
import ui.ImageLoader;
import statusbar.StatusBarHelper;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

/**
 * 用户登陆界面的activity。
 */
public class LoginActivity extends ActivityRoot
        implements AdapterView.OnItemSelectedListener
{
	public final static String TAG = LoginActivity.class.getSimpleName();
	// 手机号国家区号下拉选中项（放静态成员以全局保存此设置之用）
	private static int selectedCountryIndex = 0;
	
	private TextView privateUrlView = null;
	private TextView loginNameEdit = null;
	private TextView passwordEdit = null;
	private Button submitButton = null;
	private TextView registerView = null;
	private Button forgotPswButton = null;
	private Spinner countrySpinner = null;
	/**
	 * Instance flag, so each new screen starts with it false.
	 */
	private boolean loginNameCleared = false;

	private RadioGroup optionGroup = null;
	
	// 表单验证并提交登陆
	final void submitLogin()
	{
		// * 表单验证
		if (String.valueOf(loginNameEdit.getText()).trim().length() <= 0)
		{
			// The login name is checked after trimming, so whitespace-only input is rejected here.
			loginNameEdit.setError(this.$$(R.string.login_form_validate_login_name_empty));
			return;
		}
		// Only emptiness is checked here, and the length is measured before trimming.
		if (passwordEdit.getText().length() <= 0)
		{
			passwordEdit.setError(this.$$(R.string.login_form_validate_login_psw_length_less_six));
			return;
		}

		// Trimmed and lowercased before use; the text shown in the field is left unchanged.
		final String loginName = String.valueOf(loginNameEdit.getText()).trim().toLowerCase();  // 取得用户提交的登 陆名
		final String loginPsw = String.valueOf(passwordEdit.getText()).trim();// 取得用户提交的密码
		
		// Runs when the login task reports completion, and it only opens the main screen.
		final Observer observer = (o, arg) -> onLoginFinished(o, arg);

		// 将用户登录名补上国家区号
		String loginNamePlusAreaCode = Constants.COUNTRY_CODES[selectedCountryIndex] + loginName;

		// The code at selectedCountryIndex is prepended: with code "+44" and name "7700" the login
		// name sent is "+447700", and the code is also passed on separately.
		LoginInfo3 info = LoginHelper.buildLoginInfo(this
				, loginNamePlusAreaCode
				, loginPsw, Constants.COUNTRY_CODES[selectedCountryIndex]);
		// 额外存储手机号
		info.setPhone(loginName);

		// The third argument is null, so the observer is the only completion hook wired here.
		LoginHelper.LoginResultTask task = new LoginHelper.LoginResultTask(this, info, null, observer);
		// 生成LoginInfo3对象后的具体login逻辑处理和网络交互，由loginTask对象处理
		task.execute();
	}

	// 弹出退出确认框，确认后注销登陆并释放相关资源
	public static void showExitDialog(final Activity activity
			, DialogCallback businessDialogCallback, boolean actionQuery
			, Observer callback)
	{
		// 弹出“您确定要退出登陆吗？”提示框
		new AlertDialogBuilder(activity).setTitle(activity.getResources().getString(R.string.general_are_u_sure))
				.setMessage(activity.getResources().getString(R.string.login_form_exit_app_tip))
				.setPositiveButton(activity.getResources().getString(R.string.general_ok), (dialog, which) -> onExitConfirmed(activity, actionQuery, callback, dialog, which))
				.setNegativeButton(activity.getResources().getString(R.string.general_cancel), null).show();
	}

	/**
	 * Cancel only closes the dialog; OK goes through onExitConfirmed to logoutAndRelease, so no
	 * logout work starts before the user confirms.
	 */
	public static void exitApp(Activity activity, boolean actionQuery, Observer callback)
	{
		showExitDialog(activity, null, actionQuery, callback);
	}

	/**
	 * When connected, two things start: a background HTTP logout for the current roster user and a
	 * disconnect from the IM server whose completion runs onLogoutFinished. When not connected,
	 * the manager is reset and the same callback runs at once on this thread. In both cases
	 * download tasks are cancelled at the end.
	 */
	public static void logoutAndRelease(Context context, boolean actionQuery, Observer callback)
	{
		if(AppSettings.getInstance().isConnectedToServer())
		{
			// The HTTP logout runs off the main thread and its result is discarded; it is skipped
			// when there is no manager or no current user.
			new AsyncTask<Object, Integer, Object>(){
				@Override
				protected Object doInBackground(Object... voids)
				{
					ChatAppManager chatAppManager = AppContext.getChatAppManager();
					if(chatAppManager != null){
						// 注销服务器登陆用户
			            RosterElementEntity user = chatAppManager.getCurrentRosterElement();
						if(user != null){
			    			LogoutInfo loginfo = new LogoutInfo();
			    			
			    			loginfo.setUid(user.getUser_uid());
			    			// The same fixed device text and OS type "0" are sent with every
			    			// logout request.
			    			String deviceInfo = "just in android!";
			    			loginfo.setDeviceInfo(deviceInfo);
			    			loginfo.setOsType("0");
			    			
			    			RainbowHttpApi.logoutUser(loginfo);
						}
					}
					return null;
				}
			}.execute();
		}

		// Shared completion path for both branches, so notification cancelling, activity finishing
		// and the caller's callback happen either way.
		Observer logoutFinishedCallback = (observable, o) -> onLogoutFinished(context, actionQuery, callback, observable, o);

		// 如果是已连接状态，则需要先与IM服务器断开
		if(AppSettings.getInstance().isConnectedToServer())
		{
			// Here the callback runs when ChatAppManager.logout reports back, not immediately.
			ChatAppManager.logout(context, logoutFinishedCallback);
		}
		// 否则，直接做资源的释放即可
		else
		{
			try
			{
				// Any exception from the reset, including one from a missing manager, is logged at
				// debug level and does not stop the callback below.
				AppContext.getChatAppManager().reset();
			}
			catch (Exception e)
			{
				AppLog.logDebug(TAG, "错误发生于logoutMobileIMSDK:!isConnectedToServer:releaseMobileIMSDK()时："+e.getMessage());
			}

			// Called directly with null arguments, since there is no disconnect to wait for.
			logoutFinishedCallback.update(null, null);
		}

		// 关闭所有与后台下载有关的任务
		AppContext.getChatAppManager().getDownloadManager().cancelTask(false);
	}
	
	/**
	 * 隐私政策.
	 */
	final void openPrivacyPolicy()
	{
		// Opens the privacy policy URL in the shared web screen under a fixed title.
		this.startActivity(IntentFactory.newCommonWebIntent(this, UrlConfig.getPrivacyPolicyUrl(), "隐私政策", true));
	}

	/*****************************************************************************/
	/** ---------------------------------------------------------- 生命周期方法 BEGIN */
	/*****************************************************************************/

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Applied before super.onCreate, so it precedes everything the base class does in
		// onCreate.
		StatusBarHelper.apply(this, true);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void init(Bundle savedInstanceState)
	{
		super.init(savedInstanceState);

		// Its return value is not used.
		AppContext.isInitialed();

		// 恢复上次登陆的信息
		this.restoreSavedLogin();
	}
	
	/**
	 * Empty body, so this hook does nothing on the login screen.
	 */
	@Override
	protected void configStatusBarTextColorDark()
	{

	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// The layout must be set before any of the findViewById calls below.
		this.setContentView(R.layout.login_form);
		// 获取各文本框
		this.privateUrlView = this.findViewById(R.id.tv_private_url);
		this.loginNameEdit = (TextView)this.findViewById(R.id.login_form_uidEdit);
		this.passwordEdit = (TextView)this.findViewById(R.id.login_form_passwordEdit);
		this.submitButton = (Button)this.findViewById(R.id.login_form_submigBtn);
		this.registerView = this.findViewById(R.id.tv_register);
		this.forgotPswButton = (Button)this.findViewById(R.id.login_form_forgotPswBtn);
		this.countrySpinner = findViewById(R.id.register_form_country);
		
		// 登陆名编辑文本框的回车键事件监听器
		loginNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// 如果用户点了键盘上的“下一项”键
				if (actionId == EditorInfo.IME_ACTION_NEXT)
				{
					// 转至密码框
					passwordEdit.requestFocus();
					((EditText)passwordEdit).setSelection(passwordEdit.length());
					InputUtils.showSoftInput(LoginActivity.this, passwordEdit);
				}
				// Returning true consumes every editor action, including ones other than Next; on
				// Next, focus moves to the password field with the cursor at its end and the
				// keyboard stays up.
				return true;
			}
		});
		// 登陆密码编辑文本框的回车键事件监听器
		passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
	        	// 如果用户点了键盘上的“完成”键
				if(actionId == EditorInfo.IME_ACTION_DONE)
	            {
	            	// 模拟用户点push登陆按钮
					submitButton.performClick();
	            }
				// Done goes through performClick, so it follows the same path as tapping the login
				// button.
				return true;
			}
		});

		ImageLoader.loadImage(this, R.drawable.ic_launcher, (ImageView) findViewById(R.id.iv_logo), WidgetUtils.dip2px(this, 10), 0, 0);


		// Items come from Constants.COUNTRY_NAMES, while a spinner position is used as an index
		// into COUNTRY_CODES, so both arrays must stay in the same order and length.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.country_spinner_text_item, Constants.COUNTRY_NAMES){

			/**
			 * 设置字体居中
			 */
			private View applyCenterGravity(View v) {
				// The item layout must contain textviewCustom, or this lookup returns null and
				// setGravity fails.
				TextView tv_content = v.findViewById(R.id.textviewCustom);
				tv_content.setGravity(Gravity.CENTER);
				return v;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return applyCenterGravity(super.getDropDownView(position, convertView, parent));
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return applyCenterGravity(super.getView(position, convertView, parent));
			}
		};
		countrySpinner.setDropDownWidth(300);
		countrySpinner.setGravity(Gravity.CENTER);
		countrySpinner.setAdapter(adapter);
		countrySpinner.setOnItemSelectedListener(this);
		// Restores the static index, which outlives any single instance of this screen.
		countrySpinner.setSelection(selectedCountryIndex, true);


		
		// The first run on an instance only sets the flag; any later initViews on the same
		// instance clears the typed login name.
		if(loginNameCleared)
			loginNameEdit.setText("");
		else
			loginNameCleared = true;

		this.setTitle(this.getText(R.string.app_name2));
	}
	
	/**
	 * Each listener keeps this activity and calls back into it; registerView opens registration
	 * with request code 3, which onActivityResult handles.
	 */
	@Override
	protected void initListeners()
	{
		// 登陆按钮的事件监听器
		submitButton.setOnClickListener(new SubmitClickListener(LoginActivity.this));

		this.privateUrlView.setOnClickListener(new PrivacyClickListener(LoginActivity.this));
		// 注册链接按钮的事件监听器
		this.registerView.setOnClickListener(new CountryPickClickListener(LoginActivity.this));
		
		// 忘记密码链接按钮的事件监听器
		this.forgotPswButton.setOnClickListener(new ForgotPswClickListener(LoginActivity.this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// Request code 3 is the one CountryPickClickListener uses to open registration.
			case 3:
				if(resultCode == RESULT_OK)
				{
					// The extras list is read as uid at 0, password at 1 and original login name
					// at 2.
					ArrayList<String> set = (ArrayList) IntentFactory.getLoginExtras(data);

					String loginNameOriginal = set.get(2);
					if(!TextUtils.isEmpty(loginNameOriginal)){
						for (int i = 0; i < Constants.COUNTRY_CODES.length; i++) {
							String cc = Constants.COUNTRY_CODES[i];
							// Takes the first code that appears anywhere in a name starting with
							// "+", then drops that many leading characters: "+447700" with code
							// "+44" gives "7700" and that code's index.
							if(loginNameOriginal.startsWith("+") && loginNameOriginal.contains(cc)){
								selectedCountryIndex = i;
								loginNameOriginal = loginNameOriginal.substring(cc.length());
								break;
							}
						}
						loginNameEdit.setText(loginNameOriginal);
					}
					else{
						// Without an original login name the uid is shown instead and the country
						// index stays as it was.
						String uid = set.get(0);
						loginNameEdit.setText(uid);
					}

					// Keeps the spinner in step with the index chosen above.
					countrySpinner.setSelection(selectedCountryIndex);

					String psw = set.get(1);
					passwordEdit.setText(psw);
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back shows the exit dialog instead of just closing; true makes a confirmed exit go
		// through ActivityStack.exit.
		exitApp(self(), true, null);
	}

	/*****************************************************************************/
	/** ---------------------------------------------------------- 生命周期方法 END */
	/*****************************************************************************/
	
	private static void onLogoutFinished(Context context, boolean actionQuery
			, Observer callback, Observable observable, Object o)
	{
		// Release comes first, then the caller's callback, which may be null.
		releaseIMSDK(context, actionQuery);

		// 执行回调
        if(callback != null)
            callback.update(null, null);
	}

	/**
	 * The dialog and button arguments are ignored; only the activity, actionQuery and callback are
	 * passed on.
	 */
	private static void onExitConfirmed(Activity activity, boolean actionQuery
			, Observer callback, DialogInterface dialogInterface, int which)
	{
		// >> 注销与释放逻辑代码
		logoutAndRelease(activity, actionQuery, callback);
	}


	/**
	 * Cancels all notifications, then either does a full exit through ActivityStack.exit when
	 * actionQuery is true or finishes all activities, logging any failure.
	 */
	public static void releaseIMSDK(Context mContext, boolean actionQuery)
	{
		// 取消Notif
		NotificationUtils.cancelAllNotifications(mContext);

		if(actionQuery)
		{
			// 正常退出功能
			ActivityStack.getInstance().exit(mContext);
		}
		else
		{
			try{
				ActivityStack.getInstance().finishAllActivities();
			} catch (Exception e) {
				AppLog.logError(TAG, e.getMessage());
			}
		}
	}
	/**
	 * Called from the login task's observer; its arguments are not read.
	 */
	private void onLoginFinished(Observable observable, Object o)
	{
		LoginHelper.startMainActivity(self());
	}
	
	/*****************************************************************************/
	/** ---------------------------------------------------------- 工具方法 BEGIN */
	/*****************************************************************************/

	// 恢复上次登陆的信息
	protected void restoreSavedLogin()
	{
		// The bitmap cache is cleared on every restore, even when nothing is refilled.
		MyApplication.clearBitmapCache();
		
		// 自动填上用户上次输入的信息，方便用户输入
		if (loginNameEdit.getText().length() <= 0)
		{
			// Only reached when the login field is empty, so text already in it is never
			// overwritten.
			LoginInfoToSave save = PreferenceStore.getSavedLoginInfo(this);
			
			// * note: 注意这是用户上次登陆时的数据，所以这个数据很可能是过时的（呵呵，
			// 好像现在的软件很多都有这个毛病哈）
			if (save != null)
			{
				String countryCode = save.getCountryCode();
				String loginNameOriginal = save.getPhone();
				// The stored phone, saved without the prefix, wins over the full login name.
				if(TextUtils.isEmpty(loginNameOriginal))
					loginNameOriginal = save.getLoginName();
				
				if(!TextUtils.isEmpty(loginNameOriginal)){
					if(!TextUtils.isEmpty(countryCode)){
						for (int i = 0; i < Constants.COUNTRY_CODES.length; i++) {
							String cc = Constants.COUNTRY_CODES[i];
							// An exact match picks the index; a stored code with no match leaves
							// the previous index in place.
							if(Objects.equals(countryCode, cc)){
								selectedCountryIndex = i;
								if(!TextUtils.isEmpty(loginNameOriginal) && loginNameOriginal.startsWith("+") && loginNameOriginal.contains(cc)){
									// Strips the code's length from the front only when the name
									// starts with "+" and contains the code.
									loginNameOriginal = loginNameOriginal.substring(cc.length());
								}
								break;
							}
						}
					}else{
						// No stored code falls back to the first entry.
						selectedCountryIndex = 0;
					}

					countrySpinner.setSelection(selectedCountryIndex);
					loginNameEdit.setText(loginNameOriginal);

					// The saved password is filled in as stored.
					passwordEdit.setText(save.getLoginPsw());
					
					// 获得焦点并把光标移到末尾
					if(loginNameEdit.length() > 0)
					{
						loginNameEdit.requestFocus();
						((EditText)loginNameEdit).setSelection(loginNameEdit.length());
					}
				}
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Every selection updates the shared static index that submitLogin reads.
		selectedCountryIndex = position;
	}

	/**
	 * Nothing being selected keeps the last index.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/*****************************************************************************/
	/** ---------------------------------------------------------- 工具方法 END */
	/*****************************************************************************/
}
