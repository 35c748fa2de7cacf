/*
 * Runs a search from the add-friend form once the shared click-interval check passes. In random
 * mode performSearch turns the online and gender radios into filter codes and opens the result
 * list. In exact mode it checks that an account was typed, opens the user's own profile when the
 * account is the current user's, and otherwise starts a FriendInfoTask that queries the server by
 * email or by id.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import app.AppContext;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import org.aspectj.runtime.reflect.Factory;

import com.selsatec.android.InputUtils;
import com.renvovan.rainbowchat.ClickFilterHook;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.more.UserActivity;

import text.StringUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import app.remote.FriendInfoTask;

import app.util.IntentFactory;

/**
 * “搜索”按钮的点击事件监听器（经点击限流切面处理）。
 */
class SearchClickListener implements View.OnClickListener {
    /**
     * The form whose radios and uidEdit performSearch reads.
     */
    final FindFriendFormActivity activity;

    SearchClickListener(FindFriendFormActivity _activity){
        this.activity = _activity;
    }

    @Override
    public void onClick(View view) {
        // 经点击限流处理后再执行
        JoinPoint jp = Factory.makeJP(joinPoint, this, this, view);
        performSearch_aroundBody(this, view, jp, ClickFilterHook.aspectOf(), (ProceedingJoinPoint) jp);
    }


    /**
     * Set by the static initializer; onClick passes it to Factory.makeJP.
     */
    private static JoinPoint.StaticPart joinPoint = null;

    /** 类加载时创建切点的静态信息 */
    static {
        createJoinPoint();
    }

    private static void createJoinPoint() {
        Factory factory;
        joinPoint = (factory = new Factory("FindFriendFormActivity.java", SearchClickListener.class))
                .makeSJP("method-execution"
                        , factory.makeMethodSig("1", "onClick",
                                "com.renvovan.rainbowchat.logic.sns_friend.FindFriendFormActivity$2",
                                "android.view.View", "v", "", "void")
                        , 179);
    }
    
    
    /**
     * 搜索按钮的事件处理正式方法.
     */
    private final static void performSearch(final SearchClickListener _this, View view, JoinPoint joinPoint){
        if (_this.activity.randomSearchRadio.isChecked())
        {
            // Online code: "-1" for all, "1" for online, and it stays "0" when neither is checked.
            String _isOnline = "0";
            if (_this.activity.randomOnlineAllRadio.isChecked())
            {
                _isOnline = "-1";
            }
            else if (_this.activity.randomOnlineRadio.isChecked())
            {
                _isOnline = "1";
            }
            
            // Every branch below replaces this value: "-1" for all, "1" for male, "0" otherwise.
            // For example, all statuses with female gives online "-1" and gender "0".
            String _gender = "1";
            if (_this.activity.randomGenderAllRadio.isChecked())
            {
                _gender = "-1";
            }
            else if (_this.activity.randomMaleRadio.isChecked())
            {
                _gender = "1";
            }
            else
            {
                _gender = "0";
            }
            
            // The online code is passed first and the gender code second.
            _this.activity.startActivity(IntentFactory.newFindFriendResultIntent(_this.activity, _isOnline, _gender));
        }
        else if (_this.activity.strictSearchRadio.isChecked())
        {
            // 搜索
            String uid = String.valueOf(_this.activity.uidEdit.getText()).trim();
            
            // 校验完整性
            if(StringUtils.isEmpty(uid))
            {
                // The text was trimmed above, so whitespace-only input also counts as empty and
                // gets the field error with no search.
                _this.activity.uidEdit.setError(_this.activity.$$(R.string.sns_find_firend_form_check_text_empty));
            }
            else
            {
                // Decides which query argument carries the account.
                boolean isEmail = InputUtils.isEmail(uid);
                
                // 判断一下，是否搜索的是自己
                boolean isSelf = AppContext.getChatAppManager().isSelf(uid);
                // 搜索自己？
                if (isSelf)
                {
                    // Searching for yourself opens the own-profile screen with request code 1
                    // instead of querying the server.
                    Intent intent = new Intent(_this.activity.self(), UserActivity.class);
                    _this.activity.self().startActivityForResult(intent
                            , 1);
                }
                else
                {
                	// 去服务端查询用户信息
                    FriendInfoTask task = new FriendInfoTask(_this.activity);
                    task.setUseAltQuery(true);
                    // 去查询用户信息
                    task.execute(isEmail, isEmail?uid:"", isEmail?"":uid);
                }
            }
        }
    }

    private static final void performSearch_aroundBody(final SearchClickListener _this, View view, JoinPoint joinPoint, ClickFilterHook aspect, ProceedingJoinPoint proceedingJoinPoint) {
        long currentTimeMillis = System.currentTimeMillis();
        // 距上次点击的时间未达到限定间隔时忽略本次点击
        if (currentTimeMillis - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickInterval()) {
            // Saved before the search runs, so a search that throws still counts as a click; the
            // Throwable is logged and not rethrown.
            ClickFilterHook.setLastClickTime(currentTimeMillis);
            try {
                performSearch(_this, view, proceedingJoinPoint);
            } catch (Throwable e) {
                Log.e("SearchClickListener", "search click handling failed", e);
            }
        }
    }
}
