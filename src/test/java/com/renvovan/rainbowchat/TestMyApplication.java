package com.renvovan.rainbowchat;

import com.renvovan.rainbowchat.global.RedPakLogCache;
import com.renvovan.rainbowchat.kt.OfflineTaskManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.Map;

import app.AppContext;

/**
 * The application every test runs with (Robolectric picks "Test" + the manifest's application class). All tests share
 * one JVM, so what the app keeps for its whole life (statics) would pass from one test to the next; before each test
 * this puts it back as the app has it after its start: nobody logged in, no offline fetch running, no click yet, no
 * FileProvider roots of an earlier test's files dir, no event subscribers left by an earlier test's screens.
 */
public class TestMyApplication extends MyApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
        if (AppContext.getChatAppManager() != null) AppContext.getChatAppManager().reset();
        MyApplication.clearUserCache();   // what the logout clears
        RedPakLogCache.INSTANCE.clear();
        // an offline fetch suspended on the main looper of an earlier test never resumes to clear its flag
        ReflectionHelpers.setStaticField(OfflineTaskManager.class, "running", false);
        // the host's clock restarts with each test; the click guard keeps the time of the last click
        ReflectionHelpers.setStaticField(AppContext.class, "lastClickTime", 0L);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        // the screens of earlier tests are never destroyed and stay registered: they would still hear this test's events
        // (a chat whose friend is not the new user's shows "已不是你的好友" at the offline fetch's "reLoadChatMsg")
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }
}
