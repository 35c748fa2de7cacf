/*
 * Base activity that screens extend to share three behaviors: hiding the soft keyboard on outside
 * taps, reconnecting to the IM server when the network changes, and a startup health check after
 * an abnormal restart. onCreate applies the theme, samples the current network, registers a
 * ConnectivityManager callback that calls netIsAvailable on each network gain or loss, adds the
 * activity to ActivityStack and runs the health check. onDestroy unregisters the callback and
 * removes the stack entry. Subclasses feed the touch logic through setCurSendView and setRvAtList,
 * and the back key through setAllowDestroy.
 */
package com.selsatec.android.widget;

import app.AppContext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.login.LoginHelper;
import app.util.AppLog;
import app.util.IntentFactory;
import app.util.PreferenceStore;

import com.selsatec.android.ActivityStack;
import com.selsatec.android.InputUtils;
import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.logic.main.SplashActivity;
import com.renvovan.rainbowchat.logic.main.loginimpl.LoginInfoToSave;

import settings.AppSettings;
import statusbar.StatusBarHelper;
import org.greenrobot.eventbus.EventBus;

/**
 * 通用Activity基类,用于App所有Activity界面的基类。
 */
public class BaseActivity extends AppCompatActivity {
	private static final String TAG = BaseActivity.class.getSimpleName();

	/**
	 * Snapshot taken once in onCreate; the network callback does not refresh it, so it can be
	 * stale later.
	 */
	protected NetworkInfo activeNetworkInfo = null;
	private ConnectivityManager.NetworkCallback networkCallback;
	private ConnectivityManager connectivityManager;


	/**
	 * Optional second view, set through setCurSendView. Touching it, like touching the focused
	 * view, keeps the keyboard open.
	 */
	View sendView = null;
	/**
	 * Read only in onKeyDown, and only when view is non-null. When false, back presses are
	 * forwarded to view and the default handling is skipped.
	 */
	private boolean allowDestroy = true;
	private View view;

    //专用于@某人功能的RecyclerView，用于在输入界面@某人时的列表View
    private RecyclerView rvAtList;

    /**
     * Looks up a string resource by id through this activity's Resources.
     */
    public String $$(int object) {
		Resources resources = this.getResources();
		String data = resources.getString(object);
		return data;
	}

	//配置darkmode
	protected void configStatusBarTextColorDark(){
		StatusBarHelper.setStatusBarTextDark(this);
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        String classSimpleName = this.getClass().getSimpleName();
        // The two image viewer screens never trigger keyboard hiding from touches.
        if ("ImageViewActivity2".equals(classSimpleName) || "ImageViewActivity".equals(classSimpleName)) {
            return super.dispatchTouchEvent(event);
        }
        // Touches inside the visible @-mention list leave the keyboard up, so picking an entry
        // does not close the input.
        if (null != rvAtList && rvAtList.getVisibility() == View.VISIBLE && inRangeOfView(rvAtList, event)) {
            return super.dispatchTouchEvent(event);
        }
        hideSolftKeyboard(event);
        return super.dispatchTouchEvent(event);
    }

    protected NetworkInfo getActiveNetworkInfo(){
        return  activeNetworkInfo;
    }

    public void hideSolftKeyboard(MotionEvent event) {
        try {
            // Only the first touch-down of a gesture is checked, so moves and lifts never hide the
            // keyboard.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                View view = getCurrentFocus();
                if (view != null && view.getWindowToken() != null) {
                    // The keyboard is hidden only when the touch lands outside the focused view
                    // and, if sendView is set, outside sendView as well.
                    if (!isTouchView(event, view)) {
						if (sendView == null) {
							hideSoftInputFromWindow(this);
						}else {
							if (!isTouchView(event, sendView)) {
								hideSoftInputFromWindow(this);
							}
						}

					}
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bounds are inclusive. For a view at screen (0, 800) sized 1080x400, a touch at y 1200 counts
     * as inside and y 1201 as outside. The event's x and y are compared directly with screen
     * coordinates.
     */
    private boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        if (ev.getX() < left || ev.getX() > left + view.getWidth() || ev.getY() < top || ev.getY() > top + view.getHeight()) {
            return false;
        }
        return true;
    }
    public static void hideSoftInputFromWindow(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding is attempted only while the input method is active and some view in the activity
        // has focus.
        if (imm.isActive()) {
            View view = activity.getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

	/**
	 * Returns false when either argument is null. Edges are inclusive, like inRangeOfView, using
	 * the view's on-screen rectangle.
	 */
	public static boolean isTouchView(MotionEvent ev, View view) {
        if (ev == null || view == null) {
            return false;
        }
        float pX = ev.getX();
        float pY = ev.getY();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        RectF r = new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return pX >= r.left && pX <= r.right && pY >= r.top && pY <= r.bottom;
    }




    /**
     * 基本翻译函数，按资源id和格式化参数取得当前语言下的文本。
     *
     * @param resId
     * @param args
     * @return String
     */
    private String i18n(int resId, Object... args) {
        return InputUtils.i18n(this, resId, args);
    }

    public ChatAppManager getChatAppManager() {
		return AppContext.getChatAppManager();
	}



    /**
     * 获取当前登录用户的相关信息。因为本方法只是一种便捷方法，故有
     * 返回null的可能，请使用时注意判断。
     *
     * @return 当前登录用户的RosterElementEntity2实体对象，获取失败时本返回值为null
     */
    protected RosterElementEntity2 getLoginUser() {
        // Stays null when the chat app manager is missing or the lookup throws; the error message
        // is logged instead.
        RosterElementEntity2 rosterElementEntity =  null;

		try {
			ChatAppManager chatAppManager = AppContext.getChatAppManager();
			if(chatAppManager != null){
				rosterElementEntity = chatAppManager.getCurrentRosterElement();
			}
		} catch (Exception ex) {
			AppLog.logError(TAG, ex.getMessage());
		}
		return rosterElementEntity;
	}


    /**
     * When connected and the app is ready, it reconnects only if AppSettings says it is not
     * connected yet. When the app is not ready, initImConnect and an EventBus "refresh_app_list"
     * post are deferred through AppContext.post. On disconnect, the state is marked and
     * startConnect is called only if the app is not ready.
     */
    protected void netIsAvailable(boolean isConnect){
        if(isConnect){
            if (AppContext.ready.get()) {
                if (!AppSettings.getInstance().isConnected()) {
                    initImConnect();
                }
            } else {
                AppContext.post(() -> {

                    initImConnect();

                    EventBus.getDefault().post("refresh_app_list");
                });
            }
        }else{
            if (!AppContext.ready.get()) {
                AppSettings.getInstance().setConnected(false);
                startConnect();
            }
        }
    }

    /**
     * Logs in only when saved login info exists with a non-null name and password and auto-login
     * is on. The login then uses the uid and token of the current roster element, not the saved
     * password, so that element must be non-null here.
     */
    private void initImConnect() {
        LoginInfoToSave loginInfoToSave = PreferenceStore.getSavedLoginInfo(this);
        if (loginInfoToSave != null) {
            String loginName = loginInfoToSave.getLoginName();
            String loginPsw = loginInfoToSave.getLoginPsw();
            if (loginName != null && loginPsw != null) {
                boolean isAutoLogin = loginInfoToSave.isAutoLogin();
                if (isAutoLogin) {
                    startConnect();
                    LoginHelper.doLoginIMServer(this, AppContext.getChatAppManager().getCurrentRosterElement().getUser_uid(), AppContext.getChatAppManager().getCurrentRosterElement().getToken(), null);
                }
            }
        }
    }

    /**
     * In this class startConnect only writes a verbose log line; subclasses may override it since
     * it is public.
     */
    public void startConnect() {
        AppLog.logVerbose("NETCONNECT", "startConnect");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash screen keeps its own theme. Every other activity gets AppTheme2 before
        // super.onCreate, so the theme applies when the window and views are created.
        if (!getClass().getSimpleName().equals(SplashActivity.class.getSimpleName())) {
            setTheme(R.style.AppTheme2);
        }
        super.onCreate(savedInstanceState);
        //获取手机的连接服务管理器，这里是连接管理器类

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network. Both null and an
        // unavailable network lead to netIsAvailable(false).
        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
			AppLog.logVerbose("network", "activeNetworkInfo.isAvailable()----可用");
        }else{
            AppLog.logVerbose("network", "activeNetworkInfo.isAvailable()----不可用");
            netIsAvailable(false);
        }

		// Each network gain or loss reported by the system routes into netIsAvailable, so
		// reconnect logic can run many times over an activity's life.
		networkCallback = new ConnectivityManager.NetworkCallback() {
			@Override
			public void onAvailable(@NonNull Network network) {
				super.onAvailable(network);
				AppLog.logVerbose("network", "onAvailable----可用");
                netIsAvailable(true);
			}

			@Override
			public void onLost(@NonNull Network network) {
				super.onLost(network);
				AppLog.logVerbose("network", "onLost----网络丢失");
                netIsAvailable(false);

			}
		};
		// A request built with no extra settings. The callback stays registered until onDestroy
		// unregisters it.
		connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
		ActivityStack.getInstance().addActivity(this);
		// When the health check starts the main screen, status bar configuration is skipped. The
		// activity stays in ActivityStack and keeps its network callback until it is destroyed.
		if(appHearthCheckInvalid()) {
			return;
		}

		configStatusBarTextColorDark();
	}

    /**
     * 用于APP异常现场的检测。
     * <p>
     * 在非入口Activity中，若MyApplication.appHearthCheckFlag的值为-1，即认为检测到了APP异常现场，
     * 此时马上跳转到主界面以进入异常重启逻辑。
     * </p>
     *
     * @return true表示已检测到APP异常现场并已发起跳转，否则返回false
     */
    private boolean appHearthCheckInvalid(){
        // Returns true only when this is not SplashActivity and MyApplication.appHearthCheckFlag
        // equals -1. In that case the main screen has already been started.
        boolean _r = false;

        try
        {
            String currentActivityName = this.getClass().getSimpleName();
            // Compares exact classes, so a subclass of SplashActivity would still be checked.
            if(!this.getClass().equals(SplashActivity.class)){
                AppLog.logVerbose(TAG, "【APP异常现场检查-内】当前"+currentActivityName+"不是入口类，且MyApplication.appHearthCheckFlag="+MyApplication.appHearthCheckFlag);

                if(MyApplication.appHearthCheckFlag == -1)
                {
                    AppLog.logError(TAG, "【APP异常现场检查-内】已在"+currentActivityName+"中检测到APP异常现场，马上进入异常重启逻辑（即跳转到PortalActivity主界面【第1/2步】）。。。");

                    Context context = AppContext.getContext();
                    Intent _intent = IntentFactory.newMainIntent(context);
                    // NEW_TASK is needed because the intent is started from the application
                    // context rather than from an activity.
                    _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(_intent);
                    _r = true;
                }
                else
                {
                    AppLog.logVerbose(TAG, "【APP异常现场检查-内】在"+currentActivityName+"中未检测到APP异常现场，什么也不需要做！（MyApplication.appHearthCheckFlag="+MyApplication.appHearthCheckFlag+"）");
                }

            }
            else
            {
                AppLog.logVerbose(TAG, "【APP异常现场检查-内】当前"+currentActivityName+"是入口类自已，什么也不需要做！（MyApplication.appHearthCheckFlag="+MyApplication.appHearthCheckFlag+"）");
            }
        }
        catch (Exception e)
        {
            // An exception is logged and the method returns false, so onCreate continues normally.
            AppLog.logError(TAG, e.getMessage());
        }

        return _r;
    }


    @Override
	protected void onDestroy() {

		super.onDestroy();
		// Guards against an onCreate that failed before the callback was created or registered.
		if (null != connectivityManager && null != networkCallback) {
			connectivityManager.unregisterNetworkCallback(networkCallback);
		}
		ActivityStack.getInstance().removeActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is forwarded to the view set by setAllowDestroy(boolean, View). Returning false
		// without calling super skips the activity's default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && view != null) {
			view.onKeyDown(keyCode, event);
			if (!allowDestroy) {
				return false;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Logs the decor view's description each time the activity starts.
		if (getWindow().getDecorView() != null) {
			AppLog.logVerbose(TAG, getWindow().getDecorView().toString());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // Same rules as dispatchTouchEvent. It runs only for touches that no child view consumed,
        // so keyboard hiding can be attempted twice for one touch.
        String classSimpleName = this.getClass().getSimpleName();
        if ("ImageViewActivity2".equals(classSimpleName) || "ImageViewActivity".equals(classSimpleName)) {
            return super.onTouchEvent(event);
        }
        if (null != rvAtList && rvAtList.getVisibility() == View.VISIBLE && inRangeOfView(rvAtList, event)) {
            return super.onTouchEvent(event);
        }
        hideSolftKeyboard(event);
        return super.onTouchEvent(event);
	}

	/**
	 * Changes only the flag. Without a view set through the two-argument overload, onKeyDown never
	 * reads it.
	 */
	public void setAllowDestroy(boolean allowDestroy) {
		this.allowDestroy = allowDestroy;
	}

	public void setCurSendView(View sendView) {
		this.sendView = sendView;
	}

	public void setRvAtList(RecyclerView rvAtList) {
		this.rvAtList = rvAtList;
	}

	public void setAllowDestroy(boolean allowDestroy, View view) {
		this.allowDestroy = allowDestroy;
		this.view = view;
	}

	public Activity self() {
		return this;
	}
}
