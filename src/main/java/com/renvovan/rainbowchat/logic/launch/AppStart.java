/*
 * Splash screen that fades in its layout for two seconds, then makes sure read and write external
 * storage are both granted, asking for them with request code 200 when they are not. Once
 * permission is in place, enterApp reads an optional "url" extra, initializes AppContext and looks
 * up the saved login. A saved name and password with auto-login set start a background
 * AppInfo.LoginTask: one observer opens the portal, the other fetches app config and then calls
 * AppInfo.goToNext. Any other case opens the portal at once and closes the splash.
 */
package com.renvovan.rainbowchat.logic.launch;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.AppContext;

import com.selsatec.android.tools.ActivityPreparer;
import com.selsatec.android.widget.BaseActivity;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.async.AppConfigTask;
import com.renvovan.rainbowchat.utils.ResultCallback;
import com.renvovan.rainbowchat.utils.ActivityIntents;
import com.renvovan.rainbowchat.utils.LanguageStore;
import com.renvovan.rainbowchat.logic.main.loginimpl.LoginInfoToSave;
import com.renvovan.rainbowchat.logic.launch.loginimpl.AppInfo;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述：APP启动界面.
 */
public class AppStart extends BaseActivity {

    /**
     * Name of the private SharedPreferences file that enterApp reads for the "isFirstIn" flag.
     */
    public static String firstPrefName = "first_pref";

    /**
     * Set from the "url" extra in enterApp; stays null when the extra is absent or no intent is
     * present.
     */
    private String redirectUrl;

    /**
     * Loads remote config, stores four string values through LanguageStore, and then lets
     * AppInfo.goToNext pick the next screen, whether the request succeeded or failed.
     */
    private void fetchAppConfig(){
        AppConfigTask appConfigTask = new AppConfigTask(this, new ResultCallback() {
            @Override
            public void onSuccess(String submitResult) {
                try {
                    // All four getString calls come before any putString, so one missing key or a
                    // non-JSON body throws before anything is stored; no partial config is
                    // written.
                    JSONObject result = new JSONObject(submitResult);
                    JSONObject data = result.getJSONObject("data");
                    String signUrlString = data.getString("sign_url");
                    String newsUrlString = data.getString("news_url");
                    String whiteDomainString = data.getString("white_domain");
                    String pt9k5Url = data.getString("ymh5_url");
                    LanguageStore.putString(AppStart.this, "SIGN_URL", signUrlString);
                    LanguageStore.putString(AppStart.this, "NEWS_URL", newsUrlString);
                    LanguageStore.putString(AppStart.this, "WHITE_DOMAIN", whiteDomainString);
                    LanguageStore.putString(AppStart.this, "YMH5_URL", pt9k5Url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Sits outside the try block so that a malformed response still moves the launch
                // flow forward.
                AppInfo.goToNext(AppStart.this);
            }

            @Override
            public void onError(String errorMessage) {
                //直接处理下一步
                AppInfo.goToNext(AppStart.this);
            }
        });
        appConfigTask.execute();
    }

    /**
     * 权限检测
     */
    private void checkStoragePermission(){
        //检测权限
        boolean storageReadPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean storageWritePermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        boolean permissionFlag = storageReadPermissionGranted && storageWritePermissionGranted;
        // Both permissions must already be granted to skip the prompt; if either is missing, both
        // are requested together with code 200, which onRequestPermissionsResult matches.
        if(permissionFlag){
            //已设置，直接进入
            enterApp();
        } else {
            //弹框申请
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
        }
    }

    /**
     * 进入APP
     */
    private void enterApp(){
        //获取传递参数
        if(getIntent() != null){
            // getStringExtra returns null when the launching intent carries no "url" extra.
            redirectUrl = getIntent().getStringExtra("url");
            Log.d("TAG", "AppStart redirectTo = " + redirectUrl);
        }

        //读取首次启动标记（当前未使用）
        SharedPreferences pref = getSharedPreferences(firstPrefName, Context.MODE_PRIVATE);
        boolean isFirstIn = true;
        // A missing key keeps the default of true, so a fresh install counts as a first launch.
        if (pref.contains("isFirstIn")) {
            isFirstIn = pref.getBoolean("isFirstIn", true);
        }

        // Given the Application, not this activity, and called before the saved login is read or
        // any login task starts.
        AppContext.init(getApplication());

        // A null result means no login was ever stored; that case goes straight to the portal
        // further down.
        LoginInfoToSave save = LanguageStore.getSavedLoginInfo(this);

        //如果有保存过「登陆信息」且设置了自动登陆，则直接在后台自动登陆
        if (save != null) {
            String uid = save.getLoginName();
            String psw = save.getLoginPsw();

            // All three conditions are required. Example: a saved name and password with
            // auto-login off skip the background login and open the portal directly.
            if (uid != null && psw != null && save.isAutoLogin()) {
                // On success the portal is started and the splash is finished, so Back from the
                // portal does not return here.
                Observer loginSuccessedObserver = new Observer() {
                    @Override
                    public void update(Observable o, Object arg) {
                        // 弹转到APP主界面
                        startActivity(ActivityIntents.buildPortalIntent(AppStart.this));
                        finish();
                    }
                };

                // On failure no screen is opened here; fetchAppConfig runs, and its callbacks call
                // AppInfo.goToNext to choose where to go.
                Observer loginFailedObserver = new Observer() {
                    @Override
                    public void update(Observable o, Object arg) {
                        TextUtils.isEmpty(redirectUrl);
                        fetchAppConfig();
                    }
                };

                // 执行登录请求
                new AppInfo.LoginTask(AppStart.this, AppInfo.buildLoginInfo(AppStart.this, uid, psw), loginSuccessedObserver, loginFailedObserver).execute();

            } else {
                // Saved info without a name, a password or the auto-login flag is treated like no
                // saved info.
                startActivity(ActivityIntents.buildPortalIntent(AppStart.this));
                finish();
            }

        } else {
            startActivity(ActivityIntents.buildPortalIntent(AppStart.this));
            finish();
        }
    }

    /**
     * Left empty, so this screen adds no status bar text colour change of its own.
     */
    @Override
    protected void configStatusBarTextColorDark() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // 非任务根且由桌面图标启动时，直接结束本界面
        if (!isTaskRoot())
        {
            // Only checked when this activity is not the root of its task: a launcher MAIN intent
            // then means the app's task already holds other screens, and finishing returns the
            // user to them.
            Intent intent = getIntent();
            String intentAction = intent.getAction();
			/*IntentAction判断*/
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction
                    .equals(Intent.ACTION_MAIN))
            {
                finish();
            }
        }

        // PortalActivity.checkAppCrash treats -1 as its restart marker; passing through the splash
        // sets the flag to 1.
        MyApplication.appHearthCheckFlag = 1;

        // Called before super.onCreate, the same order LoginActivity uses.
        ActivityPreparer.prepare(this, true);

        super.onCreate(savedInstanceState);

        //设置布局
        View startView = View.inflate(this, R.layout.start, null);
        setContentView(startView);

        //设置动画
        AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
        // Opacity goes from 0.3 to 1.0 over 2000 ms.
        animation.setDuration(2000);
        startView.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                // 动画开始

            }

            public void onAnimationRepeat(Animation animation) {
                // 动画重复执行

            }

            // The permission check starts only when the fade ends, so the splash stays on screen
            // for at least the two seconds of the animation.
            public void onAnimationEnd(Animation animation) {
                //启动动画执行完后执行一次权限检测！
                checkStoragePermission();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //回调中只检测读写权限
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read. Read storage is requested first, so index 0 is that
        // permission. When it is denied, this screen is closed.
        if (200 == requestCode) {
            // grantResults can be empty when the request is interrupted; that case takes the
            // finish branch just as a denial does.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //权限申请成功！继续下一步
                enterApp();
            } else {
                finish();
            }
        }
    }
}
