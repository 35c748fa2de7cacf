package com.renvovan.rainbowchat.logic.chat_root.sendlocation;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterHook;
import com.renvovan.rainbowchat.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

/**
 * "Back to my location" handler, wrapped by the shared ClickFilterHook.
 */
class ViewLocationActivity$BackMySelfLocationClickListener implements View.OnClickListener
{
    private static JoinPoint.StaticPart clickJoinPoint = null;
    final ViewLocationActivity activity;

    ViewLocationActivity$BackMySelfLocationClickListener(ViewLocationActivity viewlocationactivity)
    {
        activity = viewlocationactivity;
    }
    private static void initJoinPoints()
    {
        Factory joinpointfactory = new Factory("ViewLocationActivity.java", com.renvovan.rainbowchat.logic.chat_root.sendlocation.ViewLocationActivity$BackMySelfLocationClickListener.class);
        clickJoinPoint = joinpointfactory.makeSJP("method-execution", joinpointfactory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.chat_root.sendlocation.ViewLocationActivity$BackMySelfLocationClickListener", "android.view.View", "v", "", "void"), 234);
    }

    /**
     * The icon turns red first. The map then recenters on the destination from the intent, not on
     * the device's own fix; with no destination only the icon changes.
     */
    private static final void performOnClick(ViewLocationActivity$BackMySelfLocationClickListener listener, View view, JoinPoint joinPoint)
    {
        // 将位置按钮强制刷新成“地图已定位”
        listener.activity.mIvBackMySelfLocation.setImageResource(R.drawable.chatting_location_gps_red);
        if(listener.activity.destLocationMetaFromIntent != null)
            listener.activity.moveMapCamera(listener.activity.destLocationMetaFromIntent.getLatitude(), listener.activity.destLocationMetaFromIntent.getLongitude());
    }

    // 过滤过快的重复点击，并忽略点击处理中的异常
    private static final void performOnClickWithHook(ViewLocationActivity$BackMySelfLocationClickListener listener, View view, JoinPoint joinPoint, ClickFilterHook clickfilterhook, 
            ProceedingJoinPoint proceedingJoinPoint)
    {
        long l = System.currentTimeMillis();
        // The last-click time is read and written through static ClickFilterHook methods, so any
        // click inside the interval is dropped. For example, with a 500 ms interval a tap 300 ms
        // after the last one does nothing.
        if(l - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs())
        {
            // The time is stored before running, so a click that throws still starts a new
            // interval. Its Throwable is swallowed without any message.
            ClickFilterHook.setLastClickTime(l);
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
        // The join point is built once when the class loads, before any click.
        initJoinPoints();
    }
}
