/*
 * Login form. onCreate builds the views, wires the buttons and pre-fills saved credentials, then
 * shows a non-cancelable notice when the intent asks for a forced re-login. submitLogin validates
 * and normalizes the input and starts AppInfo.LoginTask with an observer that loads app config,
 * which then hands over to AppInfo.goToNext. The static helpers are shared with other screens:
 * showExitDialog and showExitConfirm ask for confirmation and call logout. logout sends a logout
 * notice in the background, calls ChatAppManager.logout, whose callback runs clearLoginData, and
 * stops GeniusService.
 */
package com.renvovan.rainbowchat.logic.launch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selsatec.android.ActivityStack;
import com.selsatec.android.tools.ActivityPreparer;
import com.selsatec.android.widget.ActivityDelegate;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.framework.dto.LogoutInfo;
import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.ContactListParser;
import com.renvovan.rainbowchat.network.http.async.AppConfigTask;
import com.renvovan.rainbowchat.utils.ResultCallback;
import com.renvovan.rainbowchat.utils.ActivityIntents;
import com.renvovan.rainbowchat.utils.LanguageStore;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.main.loginimpl.LoginInfoToSave;
import com.renvovan.rainbowchat.logic.launch.loginimpl.AppInfo;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面.
 *
 */
public class LoginActivity extends ActivityRoot {

	public final static String TAG = LoginActivity.class.getSimpleName();

	/**
	 * These view fields are null until initViews assigns them, so the listener wiring, the
	 * pre-fill and onActivityResult depend on initViews having run first.
	 */
	private EditText passwordEdit = null;
	private EditText loginNameEdit = null;
	private Button submitBtn = null;
	private LinearLayout registerBtn = null;
	// 找回密码
	private Button forgotPswBtn = null;

	/**
	 * Same parse-and-store steps as AppStart.fetchAppConfig: the four values are all read before
	 * any is stored, and AppInfo.goToNext runs with this activity after success or error.
	 */
	private void fetchAppConfig(){
		AppConfigTask appConfigTask = new AppConfigTask(LoginActivity.this, new ResultCallback() {
			@Override
			public void onSuccess(String submitResult) {
				try {
					JSONObject result = new JSONObject(submitResult);
					JSONObject data = result.getJSONObject("data");
					String signUrlString = data.getString("sign_url");
					String newsUrlString = data.getString("news_url");
					String whiteDomainString = data.getString("white_domain");
					String pt9k5Url = data.getString("ymh5_url");
					LanguageStore.putString(LoginActivity.this, "SIGN_URL", signUrlString);
					LanguageStore.putString(LoginActivity.this, "NEWS_URL", newsUrlString);
					LanguageStore.putString(LoginActivity.this, "WHITE_DOMAIN", whiteDomainString);
					LanguageStore.putString(LoginActivity.this, "YMH5_URL", pt9k5Url);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				AppInfo.goToNext(LoginActivity.this);
			}

			@Override
			public void onError(String errorMessage) {
				//直接处理下一步
				AppInfo.goToNext(LoginActivity.this);
			}
		});
		appConfigTask.execute();
	}

	/**
	 * 登录请求.
	 */
	private void submitLogin()
	{
		// The name is trimmed before its length is checked, so "   " counts as empty, shows a
		// field error and returns without sending anything.
		String loginName = String.valueOf(this.loginNameEdit.getText()).trim();
		if (loginName.length() <= 0)
		{
			this.loginNameEdit.setError($$(R.string.login_form_validate_login_name_empty));
			return;
		}
		// Only emptiness is checked here; the password is not trimmed before this test.
		String password = String.valueOf(this.passwordEdit.getText());
		if (password.length() <= 0)
		{
			this.passwordEdit.setError($$(R.string.login_form_validate_login_psw_length_less_six));
			return;
		}

		// The name is sent trimmed and lowercased, so " Alice " becomes "alice", and the password
		// is sent trimmed of surrounding spaces.
		loginName = String.valueOf(this.loginNameEdit.getText()).trim().toLowerCase();
		password = String.valueOf(this.passwordEdit.getText()).trim();

		// Given to LoginTask next to a null observer; when notified it loads app config, whose
		// callbacks then call AppInfo.goToNext.
		Observer loginSuccessedObserver = new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				//登录成功以后需要读取配置
				fetchAppConfig();
			}
		};

		// 执行登录请求
		new AppInfo.LoginTask(LoginActivity.this, AppInfo.buildLoginInfo(LoginActivity.this, loginName, password), null, loginSuccessedObserver).execute();
	}

	/**
	 * The delegate parameter is not read. OK calls logout with the given flags and observer;
	 * Cancel is given no listener.
	 */
	public static void showExitConfirm(final Activity activity, ActivityDelegate t, final boolean isExitApp, final Observer onLogoutDone) {
		new AlertDialogBuilder(activity)
				.setTitle(activity.getResources().getString(R.string.general_are_u_sure))
				.setMessage(activity.getResources().getString(R.string.login_form_exit_app_tip))
				.setPositiveButton(activity.getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						logout(activity, isExitApp, onLogoutDone);
					}
				})
				.setNegativeButton(activity.getResources().getString(R.string.general_cancel), null)
				.show();
	}

	/**
	 * Forwards to showExitConfirm with a null delegate.
	 */
	public static void showExitDialog(Activity activity, boolean isExitApp, Observer onLogoutDone) {
		LoginActivity.showExitConfirm(activity, null, isExitApp, onLogoutDone);
	}

	/**
	 * Three steps start in this order: the server logout notice, the ChatAppManager.logout call
	 * with its clean-up callback, and stopping GeniusService.
	 */
	public static void logout(final Context context, final boolean isExitApp, final Observer onLogoutDone) {

		//通知服务器即将登出
		new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				// Runs on the AsyncTask background thread; when no local user is known, no logout
				// notice is sent.
				RosterElementEntity currentUser = MyApplication.getInstance(context)
						.getIMClientManager().getLocalUserInfo();
				if (currentUser != null) {
					LogoutInfo logout = new LogoutInfo();
					logout.setUid(currentUser.getUser_uid());
					logout.setDeviceInfo("just in android!");
					logout.setOsType("0");

					ContactListParser.sendLogout(logout);
				}

				return null;
			}
		}.execute();

		// The callback clears login data first and only then runs the caller's observer, so
		// onLogoutDone sees the session already reset.
		ChatAppManager.logout(context, new Observer() {
			@Override
			public void update(Observable o, Object arg) {

				//清除登陆数据
				LoginActivity.clearLoginData(context, isExitApp);

				//外部传入的操作
				if(onLogoutDone != null){
					// Called with null for both arguments, so observers passed in must not depend
					// on them.
					onLogoutDone.update(null, null);
				}
			}
		});

		// Called right after ChatAppManager.logout returns, not from its callback.
		context.stopService(new Intent(context, com.renvovan.rainbowchat.service.GeniusService.class));
	}

	/**
	 * 检测强制重下线.
	 */
	private void checkForceLogin(){
		// 直接获取外部传参
		final Intent intent = getIntent();
		// 重新登录的代码
		String reLogin = intent.getStringExtra("forceLogin");
		// Both extras are optional; when "forceLogin" is absent or is anything other than exactly
		// "1", no dialog is shown.
		String reLoginMsg = intent.getStringExtra("forceLoginMsg");
		Log.d("TAG", "LoginActivity强制下线 " + reLogin);
		if(!TextUtils.isEmpty(reLogin) && "1".equals(reLogin)){

			// A null or empty "forceLoginMsg" falls back to the built-in text.
			String msg = TextUtils.isEmpty(reLoginMsg)?"你已被强制下线":reLoginMsg;
			//提示
			new AlertDialogBuilder(this)
					.setTitle($$(R.string.general_are_u_sure))
					.setMessage(msg)
					.setPositiveButton($$(R.string.general_ok), new DialogInterface.OnClickListener() {
						// The OK handler is empty and the dialog cannot be cancelled, so the only
						// way to close it is OK, which leaves the user on the login form.
						@Override
						public void onClick(DialogInterface dialogInterface, int whichButton){

						}

					}).setCancelable(false).show();
		}
	}


	/**
	 * Resets chat data when a manager exists, then either exits through ActivityStack (isExitApp
	 * true) or finishes every tracked activity.
	 */
	public static void clearLoginData(Context context, boolean isExitApp){
		// 清除当前的聊天数据
		if (app.AppContext.getChatAppManager() != null) app.AppContext.getChatAppManager().reset();

		if (isExitApp)
		{
			ActivityStack.getInstance().exit(context);
		}
		else
		{
			try
			{
				// Any exception from finishing the activities is logged as a warning rather than
				// thrown to the caller.
				ActivityStack.getInstance().finishAllActivities();
			}
			catch (Exception e)
			{
				Log.w(MyApplication.class.getSimpleName(), e.getMessage(), e);
			}
		}
	}

	/**
	 * Left empty, so this screen adds no status bar text colour change of its own.
	 */
	@Override
	protected void configStatusBarTextColorDark() {

	}

	/**
	 * Order matters: initViews assigns the fields that the listener wiring and
	 * fillSavedCredentials then use.
	 */
	protected void setUpViewsAndListeners() {
		// 初始化组件、绑定监听器并填入已保存的登录信息
		this.initViews();
		this.initViewListeners();

		this.fillSavedCredentials();
	}

	protected void fillSavedCredentials()
	{
		// Fills only an empty name field, so text already in the field is not overwritten.
		if (this.loginNameEdit.getText().length() <= 0)
		{
			LoginInfoToSave save = LanguageStore.getSavedLoginInfo(this);
			if (save != null)
			{
				this.loginNameEdit.setText(save.getLoginName());
				this.passwordEdit.setText(save.getLoginPsw());
				// When a saved password was filled in, focus moves to the password field with the
				// cursor placed after its last character.
				if (passwordEdit.length() > 0)
				{
					passwordEdit.requestFocus();
					passwordEdit.setSelection(passwordEdit.length());
				}
			}
		}
	}

	private void initViewListeners() {
		this.submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitLogin();
			}
		});
		this.registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 3 is the one onActivityResult checks for the register result.
				startActivityForResult(ActivityIntents.buildRegisterIntent(LoginActivity.this), 3);
			}
		});

		this.forgotPswBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 找回密码
				startActivity(ActivityIntents.buildForgotPswIntent(LoginActivity.this));
			}
		});
	}

	protected void initViews() {
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.login_form);

		this.loginNameEdit = (EditText) findViewById(R.id.login_form_uidEdit);
		this.passwordEdit = (EditText) findViewById(R.id.login_form_passwordEdit);
		this.submitBtn = (Button) findViewById(R.id.login_form_submigBtn);
		this.registerBtn = (LinearLayout) findViewById(R.id.login_form_registerBtn);

		this.forgotPswBtn = (Button) findViewById(R.id.login_form_forgotPswBtn);
		this.forgotPswBtn.setText(getString(R.string.login_form_btn_forgetpsw));

		this.setTitle(getText(R.string.app_name2));
	}

	@Override
	protected boolean needParseClipboard() {
		return false;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Expects ActivityIntents.parseLoginResult to return the login name at index 0 and the
		// password at index 1; both are written into the form.
		if (requestCode == 3)
		{
			if (resultCode == RESULT_OK)
			{
				ArrayList<String> resultVules = ActivityIntents.parseLoginResult(data);

				// 取出登录名和登录密码
				String loginName = resultVules.get(0);
				String password = resultVules.get(1);

				loginNameEdit.setText(loginName);
				passwordEdit.setText(password);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation, and confirming logs out with isExitApp true, which exits
		// through ActivityStack.
		showExitDialog(LoginActivity.this, true, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, the same order AppStart uses.
		ActivityPreparer.prepare(this, true);
		super.onCreate(savedInstanceState);

		// The forced re-login check runs after the views exist, so its dialog opens over a
		// complete form.
		this.setUpViewsAndListeners();

		//检测强制下线
		this.checkForceLogin();
	}
}
