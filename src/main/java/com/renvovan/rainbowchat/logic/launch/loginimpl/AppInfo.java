/*
 * Wraps LoginHelper for the launch screens. It builds the login payload, reports the version code,
 * routes from startup to the portal or the login screen, and adapts a two-observer login task.
 * goToNext decides only on whether local user info is present.
 */
package com.renvovan.rainbowchat.logic.launch.loginimpl;

import android.app.Activity;
import android.content.Intent;

import com.renvovan.rainbowchat.bean.LoginInfo3;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.utils.ActivityIntents;

import java.util.Observer;

import app.AppContext;
import app.login.LoginHelper;
import app.util.AppLog;

/**
 * 启动/登录流程的辅助方法：构建登录信息、执行登录、启动后跳转到下一个界面、读取版本号。
 */
public class AppInfo
{
	private static final String TAG = AppInfo.class.getSimpleName();

	/**
	 * 构建提交给服务端的登录信息（本登录界面不选国家区号）。
	 */
	public static LoginInfo3 buildLoginInfo(Activity context, String loginName, String loginPsw)
	{
		return LoginHelper.buildLoginInfo(context, loginName, loginPsw, "");
	}

	/** 获得当前程序版本号。 */
	public static int getVersionCode()
	{
		return LoginHelper.getVersionCode();
	}

	/**
	 * 启动配置读取完成后进入下一个界面：已登录则进入首页，否则进入登录界面；并关闭当前界面。
	 */
	public static void goToNext(Activity activity)
	{
		// Does nothing for a missing or already finishing activity, so a late callback cannot open
		// a second screen.
		if(activity == null || activity.isFinishing())
			return;

		Intent next;
		if(AppContext.getInstance().getLocalUserInfo() != null)
			next = ActivityIntents.buildPortalIntent(activity);
		else
		{
			// 当前已是登录界面时留在本界面
			if(activity instanceof LoginActivity)
				return;
			next = ActivityIntents.createLoginIntent(activity);
		}
		AppLog.logVerbose(TAG, "进入下一个界面：" + next.getComponent());
		// Finishing right after starting the next screen removes the current one from the back
		// stack.
		activity.startActivity(next);
		activity.finish();
	}

	/**
	 * 登录任务：通过HTTP接口校验登录信息，成功后登录IM服务器，由{@link LoginHelper.LoginResultTask}完成。
	 * <p>
	 * 两个观察者：
	 * <ul>
	 * <li>successObserver不为null时（启动页后台自动登录）：成功通知successObserver，失败通知nextObserver（继续后续流程）；</li>
	 * <li>successObserver为null时（登录界面）：成功通知nextObserver，失败时留在登录界面（已有错误提示）。</li>
	 * </ul>
	 */
	public static class LoginTask extends LoginHelper.LoginResultTask
	{
		public LoginTask(Activity parentActivity, LoginInfo3 loginInfo, Observer successObserver, Observer nextObserver)
		{
			// Following the class comment, the first observer slot is told of failure and the
			// second of success. With successObserver set, failure goes to nextObserver; with it
			// null, failure has no observer and success goes to nextObserver.
			super(parentActivity, loginInfo
					, successObserver != null ? nextObserver : null
					, successObserver != null ? successObserver : nextObserver);
		}
	}
}
