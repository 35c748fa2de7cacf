package com.renvovan.rainbowchat.logic.chat_root.sendlocation;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

/**
 * Shared handler for the title-bar "more" button and the navigation icon.
 */
class ViewLocationActivity$ShowNavigationClickListener implements View.OnClickListener
{
    private static JoinPoint.StaticPart clickJoinPoint = null;
    final ViewLocationActivity activity;

    ViewLocationActivity$ShowNavigationClickListener(ViewLocationActivity viewlocationactivity)
    {
        activity = viewlocationactivity;
    }
    private static void initJoinPoints()
    {
        Factory joinpointfactory = new Factory("ViewLocationActivity.java", com.renvovan.rainbowchat.logic.chat_root.sendlocation.ViewLocationActivity$ShowNavigationClickListener.class);
        clickJoinPoint = joinpointfactory.makeSJP("method-execution", joinpointfactory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.chat_root.sendlocation.ViewLocationActivity$ShowNavigationClickListener", "android.view.View", "v", "", "void"), 253);
    }

    private static final void performOnClick(ViewLocationActivity$ShowNavigationClickListener listener, View view, JoinPoint joinPoint)
    {
        // Opens the lazily built navigation popup; a repeated click reuses the same window.
        listener.activity.show3rdNavigationMap();
    }

    // 过滤过快的重复点击，并忽略点击处理中的异常
    private static final void performOnClickWithHook(ViewLocationActivity$ShowNavigationClickListener listener, View view, JoinPoint joinPoint, ClickFilterHook clickfilterhook, 
            ProceedingJoinPoint proceedingJoinPoint)
    {
        long l = System.currentTimeMillis();
        // This goes through the same static click timer as the other listeners, so a tap right
        // after another filtered click is dropped too.
        if(l - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs())
        {
            ClickFilterHook.setLastClickTime(l);
            // Any Throwable from opening the popup is swallowed here, and the user sees nothing.
            try
            {
                performOnClick(listener, view, proceedingJoinPoint);
                return;
            }
            catch(Throwable throwable)
            {
                return;
            }
        } else
        {
            return;
        }
    }

    @Override
    public void onClick(View view)
    {
        JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, view);
        performOnClickWithHook(this, view, joinPoint, ClickFilterHook.getInstance(), (ProceedingJoinPoint)joinPoint);
    }

    static 
    {
        initJoinPoints();
    }
}
