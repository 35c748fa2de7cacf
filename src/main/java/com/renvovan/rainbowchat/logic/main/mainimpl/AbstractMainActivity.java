/*
 * Base activity for the main screens. onCreate first checks a process-wide flag for an abnormal
 * app state; if it is set, the app's launch activity is restarted, the IM SDK is released and this
 * activity finishes. Otherwise the activity joins the activity stack and binds the IM background
 * service. Each onResume installs voiceCallChatStarter as the chat data receiver's voice-call
 * fallback observer. onDestroy clears that observer, unbinds the service and leaves the stack, in
 * that order. QR-scan results with request code 1016 are passed on to QRCodeScanActivity.
 */
package com.renvovan.rainbowchat.logic.main.mainimpl;

import app.AppContext;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.selsatec.android.ActivityStack;
import com.selsatec.android.widget.ActivityRoot;
import com.king.camera.scan.CameraScan;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.logic.main.LoginActivity;
import com.renvovan.rainbowchat.logic.qrcode.QRCodeScanActivity;
import com.renvovan.rainbowchat.service.GeniusService;

import app.util.AppLog;

import java.util.Observer;

import app.chat3.ChatActivityStarter;
import observer.SessionObserver;

/**
 * App主界面所需activity的抽象类。
 * <p>
 * 已经实现的功能有：<br>
 * 1) 绑定/解绑IM底层后台服务；<br>
 * 2) 处理二维码扫描的返回结果。
 */
public class AbstractMainActivity extends ActivityRoot
{
	private final static String TAG = "AbstractMainActivity";

	/** IM后台服务对象 */
	private GeniusService geniusService;
	/** IM后台服务 观察者 */
	@SuppressWarnings("unused")
	private Observer sessionObserver = new SessionObserver(this);
	/** 收到实时语音呼叫而聊天界面未接收时，打开与呼叫方的聊天界面 */
	private Observer voiceCallChatStarter = new ChatActivityStarter(this);

	/** IM后台服务连接对象 */
	private ServiceConnection serviceConnection = new ServiceConnection()
	{
		// geniusService stays null until this callback runs, which happens after bindService has
		// returned, so code that runs straight after onCreate cannot rely on it.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			geniusService = ((GeniusService.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Android calls this only when the connection is lost unexpectedly, not after
			// unbindService, so geniusService is not cleared on a normal unbind.
			geniusService = null;
		}
	};
	/** IM后台服务绑定状态标识 */
	private boolean bound = false;

	/**
	 * 检测APP是否处于异常现场，是则重新拉起App入口界面、释放IM资源、关闭本界面并返回true。
	 */
	private boolean appHearthCheckInvalid()
	{
		try
		{
			// The name of the concrete subclass, used only to make the log lines below show which
			// screen ran the check.
			String lifeCilceClassName = this.getClass().getSimpleName();

			// Only the value -1 counts as an abnormal state; any other value lets onCreate
			// continue normally.
			if(MyApplication.appHearthCheckFlag == -1)
            {
                AppLog.logError(TAG, "【APP异常现场检查-主】已在"+lifeCilceClassName+"中检测到APP异常现场，马上进入异常重启逻辑（即接力跳转到闪屏入口界面【第2/2步】）。。。");
                
                Context ctx = AppContext.getContext();
                //【1】获取应用的启动Intent
                Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
                //【2】设置启动标志
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                				Intent.FLAG_ACTIVITY_CLEAR_TOP);
                //【3】启动
                ctx.startActivity(intent);
                
                // The IM SDK is released after the relaunch has been started, and finish() stops
                // this screen from carrying on in the broken state.
                LoginActivity.releaseIMSDK(ctx, false);
                this.finish();
                    
                // Returning true makes onCreate return early, so this activity is never added to
                // the stack and never binds the service.
                return true;
            }
            else
            {
            	AppLog.logInfo(TAG, "【APP异常现场检查-主】在"+lifeCilceClassName+"中未检测到APP异常现场，什么也不需要做！（MyApplication.appHearthCheckFlag="+MyApplication.appHearthCheckFlag+"）");
            	return false;
            }
		}
		catch (Exception e)
		{
			// If anything in the relaunch path throws, the exception is logged and the method
			// falls through to return false, so onCreate carries on as if the app were healthy.
			AppLog.logError(TAG, e.getMessage());
		}
		return false;
	}

	/**
	 * 绑定IM底层后台Service。
	 */
	protected void bindGeniusService()
	{
		// The bind uses the application context, so the unbind must use the same context. bound
		// records whether bindService succeeded and guards the later unbind.
		bound = this.getApplicationContext().bindService(new Intent(this.getApplicationContext(), GeniusService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 解除IM底层后台Service的绑定。
	 */
	protected void unbindGeniusService()
	{
		try
		{
			// unbindService throws IllegalArgumentException for a connection that is not bound, so
			// the flag keeps a second call, or a call after a failed bind, from trying.
			if (bound)
			{
				this.getApplicationContext().unbindService(serviceConnection);
				bound = false;
			}
		}
		catch (Exception e)
		{
			AppLog.logError(TAG, e.getMessage());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled results and results without data are ignored for every request code.
		if(resultCode == RESULT_OK && data != null)
		{
			//二维码扫描反馈结果处理逻辑
			if(requestCode == 1016)
			{
				//二维码扫描结果
				String scanResult = CameraScan.parseScanResult(data);
				AppLog.logDebug(TAG, "2维码扫码结果："+scanResult);
				
				// The decoded text is passed on unchanged; deciding what the scanned content means
				// is left to QRCodeScanActivity.
				QRCodeScanActivity.handleScanResult(this, scanResult);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// On an early return, onDestroy still runs later. bound is still false, so the unbind is
		// skipped, and removeActivity is called for an activity that was never added.
		if(appHearthCheckInvalid())
			return;
		
		// 维护当前的Activity栈
		ActivityStack.getInstance().addActivity(this);

		//绑定底层IM服务
		bindGeniusService();
	}

	@Override
	protected void onDestroy()
	{
		AppLog.logWarn(TAG, "onDestroy？");
		
		// The receiver holds a single fallback observer, so setting it to null here clears it even
		// if another main activity resumed later and installed its own.
		unregisterObservers();

		unbindGeniusService();

		ActivityStack.getInstance().removeActivity(this);

		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		// The observer is reinstalled on every resume, so the most recently resumed main activity
		// owns the voice-call fallback.
		initObservers();

		super.onResume();
	}
	
	private void initObservers()
	{
		AppContext.getChatAppManager().getChatDataReceiver().setVoiceCallRequestFallbackObserver(voiceCallChatStarter);
	}
	
	private void unregisterObservers()
	{
		AppContext.getChatAppManager().getChatDataReceiver().setVoiceCallRequestFallbackObserver(null);
	}
}
