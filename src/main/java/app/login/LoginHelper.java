/*
 * Runs login in two stages. First LoginResultTask checks the credentials over HTTP and gets back
 * update info and user info. Then doLoginIMServer logs into the IM server, using the returned user
 * id as the login name and the token as the password. Before each IM login packet is sent,
 * watchLoginResult puts an observer on the chat manager's connection listener. On success that
 * observer marks AppSettings as connected and notifies the caller's observer. If the IM request
 * cannot be sent, reconnectAndLogin releases the connection and hands the IMConnectionManager
 * dialog an observer that calls doLoginIMServer again. The version code and name are read into
 * statics when the class loads.
 */
package app.login;

import app.AppContext;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.ApkDownloadTask;
import com.selsatec.android.widget.LoadingTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.LoginInfo3;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.common.dto.AutoUpdateInfoFromServer;
import com.renvovan.rainbowchat.kt.SessionState;
import com.renvovan.rainbowchat.logic.chat_root.model.BusinessIntelligence;
import com.renvovan.rainbowchat.logic.main.loginimpl.LoginInfoToSave;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.renvovan.rainbowchat.utils.Tags;

import app.util.AppLog;
import app.util.DeviceIdHelper;
import app.util.IntentFactory;
import app.util.PreferenceStore;

import java.util.Observable;
import java.util.Observer;

import settings.AppSettings;
import im.ImRequest;

import net.x52im.mobileimsdk.server.protocal.c.PLoginInfo;

/**
 * 登录/注册逻辑的辅助类。
 * 
 */
public class LoginHelper {

	public static final String TAG = "a";
	
	/** 程序版本号，表现形式为如：9，10等 */
	private static int versionCode = 0;  
	/** 程序版本名称，表现形式为如：1.1.5等 */
	private static String versionName = "";
	/**
	 * The no-argument Handler binds to the looper of the thread that first loads this class. That
	 * thread must have a looper, or the constructor throws.
	 */
	private static Handler handler = new Handler();
	
	static
	{
		// Runs once, when the class loads. If AppContext.getContext() is still null at that point,
		// versionCode stays 0 and versionName stays "" for the life of the class.
		loadPackageInfo();
	}
	
	/**
	 * 跳转进入主界面，并关闭当前界面。
	 * 
	 * @param act 当前activity
	 */
	public static void startMainActivity(Activity act)
	{
		AppLog.logVerbose("start", "开始从git拉取到接口地址，即将跳转到首页时间：" + System.currentTimeMillis());
		// 转到im主界面
		act.startActivity(IntentFactory.newMainIntent(act));
		// 关闭当前UI（即登录或注册UI）
		act.finish();
	}

	
	/**
	 * 构建LoginInfo。
	 * 
	 * @param context 上下文
	 * @param loginName 登陆用户名
	 * @param loginPsw 登陆密码
	 * @param countryCode 国家代码
	 * @return 返回构建好的LoginInfo对象
	 */
	public static LoginInfo3 buildLoginInfo(Activity context
			, String loginName, String loginPsw, String countryCode)
	{
		// 通过BI帮助类来获取到应用运行时的手机硬件设备基本信息
		String json = JSON.toJSONString(new BusinessIntelligence(context), true);

		LoginInfo3 li = new LoginInfo3();
		
		li.setCountryCode(countryCode);
		li.setLoginName(loginName);
		li.setLoginPsw(loginPsw);
		// The version code goes in as a string, so code 10 becomes "10". It is "0" if the package
		// info could not be loaded.
		li.setClientVersion(""+LoginHelper.getVersionCode());

		// 设备基本信息
		li.setDeviceInfo(json);
		
		// OSType为"0"说明目前登陆的是Android版
		li.setOsType("0");
		// 获取设备id
		String extraInfo = DeviceIdHelper.getHashedDeviceId(context);
		// 存入额外信息字段中
		li.setExtra(extraInfo);
		
		// Two device ids are sent: the hashed id goes in extra, and the raw Android id goes in
		// deviceID.
		String deviceID = DeviceIdHelper.getAndroidId(context);
		li.setDeviceID(deviceID);

		return li;
	}
	
	
	/**
	 * 执行IM登陆。
	 * 
	 * @param act 当前activity
	 * @param loginName 登陆用户名
	 * @param loginPsw 登陆密码
	 * @param notifyObserver 登陆结果观察者
	 */
	public static void doLoginIMServer(final Activity act
			, String loginName, String loginPsw
			, final Observer notifyObserver)
	{
		// act must not be null, because its class name is read here before anything else.
		AppLog.logVerbose(Tags.TRACE.name(), "doLoginIMServer:"+act.getLocalClassName()+":"+loginName);
		// 先注册登录结果的观察者，再发登录包（服务端的应答可能很快就到）
		watchLoginResult(act, notifyObserver);
		
		// The packet carries the name, the password and the hashed device id. Any non-zero code
		// passed to onResult counts as a send failure.
		new ImRequest.LoginRequest(
				new PLoginInfo(loginName, loginPsw
					, DeviceIdHelper.getHashedDeviceId(act)
				)){
			// Each non-zero code starts a new reconnect cycle, and that cycle later calls
			// doLoginIMServer again with the same name, password and observer.
			@Override
			protected void onResult(int requestCode) {
				// 发送失败（发出成功时，登录结果由 watchLoginResult 注册的观察者处理）
				if(requestCode != 0)
				{
					// 显示提示
					WidgetUtils.showToast(act, "请检查您的网络！", WidgetUtils.ToastType.ERROR);
					AppLog.logVerbose(Tags.TRACE.name(), "出错啦，请检查您的网络");
					
					// 开始执行重连。
					reconnectAndLogin(act, loginName, loginPsw, notifyObserver);
				}
			}
		}.execute();
	}
	
	/**
	 * 《登陆结果反馈业务线程》实现类.<br>
	 * 此类运行在新的线程里，异步执行用户向服务器提交的登陆信息是否正确的校验。
	 * 
	 * @see RainbowHttpApi#loginUser(LoginInfo3)
	 */
	public static class LoginResultTask extends LoadingTask<Object, Integer, DataFromServer> {

		/**
		 * The credentials sent to the server. After a successful check they are also saved as the
		 * remembered login.
		 */
		private LoginInfo3 loginInfo = null;
		/**
		 * Called with null observable and null data for every kind of failure, so the caller
		 * cannot tell the causes apart.
		 */
		private Observer failObserver = null;
		/**
		 * Not called by this task itself. It is passed on to doLoginIMServer and fires only when
		 * the IM login reports code 0.
		 */
		private Observer successObserver = null;

		public LoginResultTask(Activity parentActivity, LoginInfo3 loginInfo, Observer failObserver, Observer successObserver){
			super(parentActivity, parentActivity.getResources().getString(R.string.login_form_loading_login));
			this.loginInfo = loginInfo;
			this.failObserver = failObserver;
			this.successObserver = successObserver;
		}

		// 获取String 辅助方法。
		private String getStringRes(int id){
			// context is inherited from LoadingTask.
			return context.getResources().getString(id);
		}
		

		@Override
		protected DataFromServer doInBackground(Object... param) {
			// Makes the blocking HTTP login call with the stored LoginInfo3.
			return RainbowHttpApi.loginUser(this.loginInfo);
		}

		@Override
		protected void onPostExecuteFailImpl(Object dwResult){
			
			if(this.failObserver != null)
				failObserver.update(null, null);
		}
		
		@Override
		protected void onPostExecuteImpl(Object result) {
			
			// Only a String result is handled. Any other result is just logged, and neither
			// observer is notified.
			if(result instanceof String)
			{
				// Expects a JSON object with the keys update_info and authed_info. A missing key
				// reads as null.
				JSONObject json = JSON.parseObject((String)result);
				String updateInfoJson = json.getString("update_info");
				String userInfoJson = json.getString("authed_info");
				AppLog.logVerbose("LoginHelper"
						, "服务端返回>>updateInfoJson=" + updateInfoJson + ", userInfoJson=" + userInfoJson);
				
				// userInfoJson == null表明多半是“账号或密码错误。”
				if(userInfoJson == null)
				{
					Activity act = getParentActivity();
					// The dialog and the failure callback both depend on the activity being alive,
					// so a finishing activity gets no failure notification in this branch.
					if(act != null && !act.isFinishing())
					{
						new AlertDialogBuilder(context).setTitleRes(R.string.login_form_error_psw_tip)
								.setMessageRes(R.string.login_form_error_psw_message).setPositiveButtonRes(R.string.general_ok, null).show();
						if(this.failObserver != null)
							failObserver.update(null, null);
					}
				}
				else
				{
					// 保存本次登录状态/记录。
					if(this.loginInfo != null)
					{
						// The login is saved before the update check, so the credentials are
						// stored even when the update dialog then blocks the login.
						LoginInfoToSave lits = new LoginInfoToSave(loginInfo.getLoginName(), loginInfo.getLoginPsw(),
								loginInfo.getLoginType(), loginInfo.getCountryCode(), loginInfo.getPhone());
						PreferenceStore.saveLoginInfo(context, lits);
					}
					
					// 缓存当前用户信息
					PreferenceStore.putStringPref(AppContext.getContext(), "cur_user_info_json", userInfoJson);
					

					// Both values are parsed before branching. A pending update takes priority
					// over continuing the login.
					AutoUpdateInfoFromServer aui = new Gson().fromJson(updateInfoJson, AutoUpdateInfoFromServer.class);
					RosterElementEntity2 newEachCurUser = RainbowHttpApi.parseRosterElement(userInfoJson);

					// 是否需要APK更新
					if(aui.isNeedUpdate())
					{
						AppLog.logVerbose(TAG, "isNeedUpdate?"+aui.isNeedUpdate()+",getLatestClientAPKVercionCode="+aui.getLatestClientAPKVercionCode()
						+",getLatestClientAPKFileSize="+aui.getLatestClientAPKFileSize()+",getLatestClientAPKURL"+aui.getLatestClientAPKURL());
						
						final AutoUpdateInfoFromServer _aui = aui;
						Activity act = getParentActivity();
						if(act != null && !act.isFinishing())
						{
							// 发现有“新版可升级”的情况
							AlertDialogBuilder ab = new AlertDialogBuilder(context);
							// The dialog cannot be cancelled and has only a positive button. In
							// this branch neither successObserver nor failObserver is ever
							// notified.
							ab.setCancelable(false);
							ab.setTitle(getStringRes(R.string.login_form_have_latest_version))
								.setMessage(getStringRes(R.string.login_form_have_latest_version_descrption))
								.setPositiveButton(getStringRes(R.string.login_form_have_latest_version_update_now)
								,new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog,
												int which)
										{
											// The parent activity is fetched again when the button
											// is clicked, because it may be gone by then.
											Activity act = getParentActivity();
											if(act != null)
											{
												// 执行实际的下载
												try
												{
													// Passes the latest version code, file size and URL
													// from the server. Any exception while building or
													// starting the task is caught below.
													new ApkDownloadTask(act, _aui.getLatestClientAPKVercionCode(), _aui.getLatestClientAPKFileSize()
															, _aui.getLatestClientAPKURL()).start();
												} catch (Exception e)
												{
													// A failed download start is reported with a toast
													// and a log line, and the dialog has already closed.
													WidgetUtils.showToast(context, getStringRes(R.string.login_form_version_error)
															, WidgetUtils.ToastType.ERROR);
													AppLog.logVerbose(TAG, "新版下载时遇到错误，"+e.getMessage());
												}
											}
										}
									});
							ab.show();
						}
					}
					else // 用户信息
					{
						if(newEachCurUser != null)
						{
							AppLog.logVerbose("UUUU", "当前登录的用户ID2："+newEachCurUser.getUser_uid() +",isAdmin:"+newEachCurUser.getIsAdmin());
							AppLog.logVerbose("UUUU", userInfoJson);
							
							// 保存当前登陆用户(方便全局程序中使用)
							AppContext.getInstance().setLocalUserInfo(newEachCurUser);
							// 初始化当前用户的本地数据
							AppContext.getChatAppManager().initOnce();
							// 用户登入时，让SessionState即时保存用户的token和userId
							SessionState.INSTANCE.setUserId(newEachCurUser.getUser_uid());
							// Order matters: local user, then manager init, then session id and
							// token, and only then the IM login, which uses the uid as the name
							// and the token as the password.
							SessionState.INSTANCE.setToken(newEachCurUser.getToken());

							// doLoginIMServer 执行登陆，如果登陆已成功，则会通过传入的观察者得到通知
							doLoginIMServer(getParentActivity(), newEachCurUser.getUser_uid(), newEachCurUser.getToken(), successObserver);
						}
						else
						{
							Activity act = getParentActivity();
							if(act != null && !act.isFinishing())
							{
								// 提示登录失败
								new AlertDialogBuilder(context).setTitleRes(R.string.login_form_error_psw_tip)
										.setMessage("登录失败，请重试！").setPositiveButtonRes(R.string.general_ok, null).show();
							}
							// Unlike the earlier error branch, the failure callback here fires
							// whether or not the activity is still alive.
							if(this.failObserver != null)
								failObserver.update(null, null);
						}
					}

				}
			}
			else
			{
				// No observer is called here, so a caller waiting on the task gets no callback for
				// this case.
				AppLog.logDebug(TAG, "服务端返回了无效的登陆反馈信息，result="+result);
			}
		}
	}
	
	/**
	 * 获得当前程序版本号。
	 * @return 返回int类型的变量
	 */
	public static int getVersionCode()
	{
		return versionCode;
	}
	/**
	 * 获得当前程序版本名称。
	 * @return 返回String类型的变量
	 */
	public static String getVersionName()
	{
		return versionName;
	}
	/**
	 * 装载本地包信息到本类的静态变量里去。
	 */
	private static void loadPackageInfo()
	{
		try {
			Context c = AppContext.getContext();
			if(c != null)
			{
				// Flag 0 asks for the basic package info only, which is enough for the version
				// fields.
				PackageInfo pinfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
				versionCode = pinfo.versionCode;
				versionName = pinfo.versionName;
			}
		// 要读取的包名根本就不存在时
		} catch (PackageManager.NameNotFoundException e) {
			AppLog.logVerbose(TAG, "读程序版本信息时出错,"+e.getMessage());
		}
	}
	

	/** 监听IM服务器的登录结果：成功时关闭重连进度、标记已连接并通知界面. */
	private static void watchLoginResult(final Activity activity, final Observer loginUiObserver)
	{
		// 连接结果观察者（结果码为0表示成功）
		final Observer adapterConnObserver = new Observer()
		{

			@Override
			public void update(Observable observable, Object data)
			{
				// data must be an Integer code. Zero means success and anything else means
				// failure.
				int code = (Integer)data;
				// 成功
				if (code == 0)
				{
					// 关闭进度对话框
					IMConnectionManager.getInstance(activity).showOnLogin(false);

					// Success closes the dialog, marks the connection as up and notifies the UI
					// observer, in that order.
					AppSettings.getInstance().setConnected(true);
					if(loginUiObserver != null) {
						loginUiObserver.update(null, null);
					}

				}
				// 失败
				else {
					// A failure shows a dialog that cannot be cancelled, so code 5 appears as
					// "(5)". The UI observer is not notified.
					new AlertDialogBuilder(activity).setCancelable(false).setTitleRes(R.string.general_error)
							.setMessage("Connected to chat server failure(" + code + ")")
							.setPositiveButtonRes(R.string.general_ok, null).show();
				}

			}
		};
		// 监听IM服务器的连接结果
		AppContext.getChatAppManager().getImConnectionListener().setLoginObserver(adapterConnObserver);
	}

	/**
	 * doLoginIMServer is not called directly here. It runs only when IMConnectionManager invokes
	 * the observer set below, after the existing TCP connection has been released.
	 */
	private static void reconnectAndLogin(final Activity activity
			, final String loginName
			, final String loginPsw
			, final Observer loginUiObserver)
	{
		// 断开TCP现有连接
		AppSettings.getInstance().release();

		// 重新执行IM登陆的观察者
		final Observer taskConnObserver = new Observer()
		 {
			// Retries with the same name, password and UI observer that failed.
			@Override
			public void update(Observable o, Object arg)
			{
				AppLog.logVerbose(Tags.TRACE.name(), "开始重连 doLoginIMServer...");

				// 执行IM服务登陆
				doLoginIMServer(activity, loginName, loginPsw, loginUiObserver);
			}
		};


		// 显示进度对话框
		IMConnectionManager.getInstance(activity).showOnLogin(true);

		// 设置重连时执行的观察者
		IMConnectionManager.getInstance(activity).setObsrver(taskConnObserver);
		AppLog.logVerbose(TAG, "登陆IM长连接服务器的指令已成功发出！");
	}
}
