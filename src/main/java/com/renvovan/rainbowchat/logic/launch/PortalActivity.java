/*
 * Main screen: a TabActivity whose four tabs each host their own activity. onCreate first checks
 * the crash-restart flag; when it is -1, the screen restarts the app from its launch intent,
 * clears login data and returns early. Otherwise it registers with ActivityStack, builds the tabs
 * and binds GeniusService through the application context, and onDestroy undoes the binding and
 * the registration. The message observer and FriendsObserver are attached to the chat data
 * receiver in onResume and removed in onPause, so they are registered only while this screen is in
 * the foreground.
 */
package com.renvovan.rainbowchat.logic.launch;

import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selsatec.android.ActivityStack;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.alarm.AlarmsActivity;
import com.renvovan.rainbowchat.logic.chat_friend.FriendsListActivity;
import com.renvovan.rainbowchat.logic.chat_friend.observer.FriendsObserver;
import com.renvovan.rainbowchat.logic.chat_friend.observer.MessageObserver;
import com.renvovan.rainbowchat.logic.more.MoreActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupsActivity;
import com.renvovan.rainbowchat.service.GeniusService;

import java.util.Observer;

import app.AppContext;

/**
 * 首页.
 * <p>
 * - 本首页使用标准的tabhost布局<br>
 * - 在本界面内绑定GeniusService服务<br>
 */
public class PortalActivity extends TabActivity {
	private final String TAG = PortalActivity.class.getSimpleName();

	/**
	 * Both observers are built with this activity when the instance is created and are handed to
	 * the chat data receiver only between onResume and onPause.
	 */
	private Observer messageObserver = new MessageObserver(this);
	private Observer rosterObserver = new FriendsObserver(this);

	/**
	 * Assigned in initTabs from getTabHost; null before then.
	 */
	private TabHost tabHost;


	private void initTabs() {
		setContentView(R.layout.main_portal);

		//tab标签定义
		final String title_news = getString(R.string.portal_activity_news);
		final String title_partner = getString(R.string.portal_activity_partner);
		final String title_mall = getString(R.string.portal_activity_mall);
		final String title_more = getString(R.string.portal_activity_more);

		tabHost = getTabHost();

		//TAB1：新消息界面
		TabHost.TabSpec spec1 = newTabSpec(title_news, R.drawable.main_portal_tab_bg_mynotice, new Intent(this, AlarmsActivity.class));
		tabHost.addTab(spec1);

		//TAB2:账号界面
		TabHost.TabSpec spec2 = newTabSpec(title_partner, R.drawable.main_portal_tab_bg_myfunctions, new Intent(this, FriendsListActivity.class));
		tabHost.addTab(spec2);

		//Tab3：群聊界面
		TabHost.TabSpec spec3 = newTabSpec("群聊", R.drawable.main_portal_tab_bg_groups, new Intent(this, GroupsActivity.class));
		tabHost.addTab(spec3);

		//Tab4:更多界面
		TabHost.TabSpec spec4 = newTabSpec(title_more, R.drawable.main_portal_tab_bg_moreitems, new Intent(this, MoreActivity.class));
		tabHost.addTab(spec4);

		setUpExtras();
		setUpHelpers();

		// The title matches the first tab's label.
		this.setTitle(getString(R.string.portal_activity_news));
	}

	/**
	 * Uses the tabHost field, so it can only be called after initTabs has assigned it; the tag
	 * doubles as the tab's visible label.
	 */
	private TabHost.TabSpec newTabSpec(String tag, int drawableId, Intent intent) {
		return tabHost.newTabSpec(tag)
				.setIndicator(buildTabView(drawableId, tag))
				.setContent(intent);
	}

	/**
	 * Each view lookup is null-checked, so a tab item layout without the icon or text view still
	 * yields a tab.
	 */
	private View buildTabView(int drawableId, String label){
		View mView = LayoutInflater.from(this).inflate(R.layout.main_portal_tab_item, null);
		ImageView mIcon = (ImageView) mView.findViewById(R.id.main_portal_tab_item_iconView);
		if(mIcon != null){
			mIcon.setImageResource(drawableId);
		}
		TextView mText = (TextView) mView.findViewById(R.id.main_portal_tab_item_textView);
		if(mText != null){
			mText.setText(label);
		}
		return mView;
	}

	private void setUpHelpers() {

	}

	private void setUpExtras() {

	}

	// -------------------------------------------------- GeniusService 服务绑定
	private GeniusService geniusService;
	/**
	 * geniusService is set when the binding connects and reset to null on disconnect, so it is
	 * null until then and after the service goes away.
	 */
	private ServiceConnection geniusConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
									   IBinder rawBinder) {
			// The cast expects the binder of the same-process GeniusService.
			geniusService = ((GeniusService.LocalBinder) rawBinder).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			geniusService = null;
		}
	};

	protected void bindGeniusService() {
		// Bound through the application context; unbindService must be called on that same
		// context, as unbindGeniusService does.
		getApplicationContext().bindService(
				new Intent(getApplicationContext(), GeniusService.class),
				geniusConnection, BIND_AUTO_CREATE);
	}

	protected void unbindGeniusService() {
		// Unbinding throws when nothing is bound. Example: checkAppCrash returns true, onCreate
		// returns before binding, the screen finishes, and onDestroy's unbind throws; that
		// exception is swallowed here.
		try {
			getApplicationContext().unbindService(geniusConnection);
		} catch (Exception e) {
		}
	}

	private boolean checkAppCrash(){
		try{
			String currentClassName = this.getClass().getSimpleName();
			// -1 is the only value that triggers the restart; AppStart sets the flag to 1.
			if(MyApplication.appHearthCheckFlag == -1) {
				Log.w(TAG, "【APP异常现场检查-主】已在"+currentClassName+"中检测到APP异常现场，马上进入异常重启逻辑（即接力跳转到闪屏入口界面【第2/2步】）。。。");
				//用默认的启动方式重新启动APP
				Context ctx = MyApplication.getContext(); // 使用Application上下文
				PackageManager pm = ctx.getPackageManager();
				// If this returned null, the NullPointerException on the next line is caught below
				// and the method returns false.
				Intent startActivityIntent = pm.getLaunchIntentForPackage(ctx.getPackageName());
				// NEW_TASK is needed because the activity is started from the application context,
				// not from an activity.
				startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ctx.startActivity(startActivityIntent);

				//清空本地登录数据
				LoginActivity.clearLoginData(ctx, false);

				//结束本界面
				finish();
				// Tells onCreate to stop before registering, building tabs or binding the service.
				return true;
			} else {
				Log.d(TAG, "【APP异常现场检查-主】在"+currentClassName+"中未检测到APP异常现场，什么也不需要做！（MyApplication.appHearthCheckFlag="+MyApplication.appHearthCheckFlag+"）");
			}
		}catch(Exception e){
			Log.w(TAG, e);
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs after super.onCreate but before any setup, so the restart path leaves no tabs, no
		// binding and no ActivityStack entry.
		boolean appCrashedFlag = this.checkAppCrash();
		if(appCrashedFlag) {
			return;
		}

		//登记到Activity管理器
		ActivityStack.getInstance().addActivity(this);

		// 初始化相关的界面组件
		this.initTabs();

		// 绑定IM核心GeniusService服务
		this.bindGeniusService();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		//解除绑定IM核心GeniusService服务
		this.unbindGeniusService();

		ActivityStack.getInstance().removeActivity(this);
	}

	@Override
	protected void onPause() {
		// 在Activity中监听android本地广播通知回调接口的注册与释放
		AppContext.getChatAppManager().getChatDataReceiver().setMessageObserver(null);
		AppContext.getChatAppManager().getChatDataReceiver().setVideoCallRequestObserver(null);

		super.onPause();
	}

	@Override
	protected void onResume() {
		// 在Activity中监听android本地广播通知回调接口的注册与释放
		AppContext.getChatAppManager().getChatDataReceiver().setMessageObserver(messageObserver);
		// FriendsObserver is the instance set as the video call request observer.
		AppContext.getChatAppManager().getChatDataReceiver().setVideoCallRequestObserver(rosterObserver);

		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back reuses the login screen's exit confirmation with isExitApp true.
		LoginActivity.showExitDialog(PortalActivity.this, true, null);
	}
}
