package com.renvovan.rainbowchat.logic.chat_root.sendlocation;

import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.PoiItem;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.ClickFilterHook;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationUtils;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.MapNaviUtils;

import app.util.AppLog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

/**
 * Handles a choice in the third-party navigation popup.
 */
class ViewLocationActivity$NavigationChoiceClickListener
    implements android.view.View.OnClickListener
{
    private static JoinPoint.StaticPart clickJoinPoint = null;
    final ViewLocationActivity activity;

    ViewLocationActivity$NavigationChoiceClickListener(ViewLocationActivity viewlocationactivity)
    {
        activity = viewlocationactivity;
    }
    private static void initJoinPoints()
    {
        Factory joinpointfactory = new Factory("ViewLocationActivity.java", com.renvovan.rainbowchat.logic.chat_root.sendlocation.ViewLocationActivity$NavigationChoiceClickListener.class);
        clickJoinPoint = joinpointfactory.makeSJP("method-execution", joinpointfactory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.chat_root.sendlocation.ViewLocationActivity$NavigationChoiceClickListener", "android.view.View", "v", "", "void"), 380);
    }

    private static final void performOnClick(ViewLocationActivity$NavigationChoiceClickListener listener, View view, JoinPoint joinPoint)
    {
        // The popup is closed before any work, so it is gone even when opening navigation fails.
        listener.activity.menuWindowFor3rdNavi.dismiss();
        try
        {
            // 自己当前位置
            AMapLocation myLocation = listener.activity.getMyselfLocationWrapper.getCurrentLocation();
            PoiItem myPoiItem = LocationUtils.changeToPoiItem(myLocation);
            double start_lat = 0.0D;
            double start_lng = 0.0D;
            String start_title = null;
            // Without a current fix, the start stays at 0.0/0.0 with a null title, and the
            // external app receives those values.
            if(myLocation != null)
            {
                start_lat = myLocation.getLatitude();
                start_lng = myLocation.getLongitude();
                start_title = myPoiItem != null ? myPoiItem.getTitle() : null;
            }

            // 目的地信息
            double to_lat = 0.0D;
            double to_lng = 0.0D;
            String to_title = null;
            // The destination title is passed as stored, with no fallback for a blank title unlike
            // the page text.
            if(listener.activity.destLocationMetaFromIntent != null)
            {
                to_lat = listener.activity.destLocationMetaFromIntent.getLatitude();
                to_lng = listener.activity.destLocationMetaFromIntent.getLongitude();
                to_title = listener.activity.destLocationMetaFromIntent.getLocationTitle();
            }

            AppLog.logVerbose(listener.activity.TAG, "\u3010\u67E5\u770B\u4F4D\u7F6E\u3011\u6B63\u5728\u8C03\u7528\u5BFC\u822A\uFF0Cfrom\uFF1A[\u7ECF" + start_lng + ", \u7EAC" + start_lat + "]\uFF0Cto\uFF1A[\u7ECF" + to_lng + ",\u7EAC" + to_lat + "]");

            int targetId = view.getId();
            // The "installed?" checks below are only logged; each branch calls its open method
            // regardless. An id matching none of the three buttons opens nothing.
            if(targetId == R.id.chatting_location_goto_3rdnavi_choice_dialog_btn_tencent)
            {
                // 调用腾讯地图
                AppLog.logVerbose(listener.activity.TAG, "\u3010\u67E5\u770B\u4F4D\u7F6E\u3011\u6B63\u5728\u8FDB\u5165\u817E\u8BAF\u5730\u56FE\u8FDB\u884C\u5BFC\u822A\uFF0C\u817E\u8BAF\u5730\u56FE\u5DF2\u5B89\u88C5\uFF1F" + MapNaviUtils.isTencentMapInstalled(listener.activity));
                MapNaviUtils.openTencentMap(listener.activity, start_lat, start_lng, start_title, to_lat, to_lng, to_title);
            }
            else if(targetId == R.id.chatting_location_goto_3rdnavi_dialog_btn_pick_baidu)
            {
                // 调用百度地图
                AppLog.logVerbose(listener.activity.TAG, "\u3010\u67E5\u770B\u4F4D\u7F6E\u3011\u6B63\u5728\u8FDB\u5165\u767E\u5EA6\u5730\u56FE\u8FDB\u884C\u5BFC\u822A\uFF0C\u767E\u5EA6\u5730\u56FE\u5DF2\u5B89\u88C5\uFF1F" + MapNaviUtils.isBaiduMapInstalled(listener.activity));
                MapNaviUtils.openBaiDuNavi(listener.activity, start_lat, start_lng, start_title, to_lat, to_lng, to_title);
            }
            else if(targetId == R.id.chatting_location_goto_3rdnavi_dialog_btn_pick_gaode)
            {
                // 调用高德地图
                AppLog.logVerbose(listener.activity.TAG, "\u3010\u67E5\u770B\u4F4D\u7F6E\u3011\u6B63\u5728\u8FDB\u5165\u9AD8\u5FB7\u5730\u56FE\u8FDB\u884C\u5BFC\u822A\uFF0C\u9AD8\u5FB7\u5730\u56FE\u5DF2\u5B89\u88C5\uFF1F" + MapNaviUtils.isGdMapInstalled(listener.activity));
                MapNaviUtils.openGaoDeNavi(listener.activity, start_lat, start_lng, start_title, to_lat, to_lng, to_title);
            }
        }
        catch(Exception exception)
        {
            // Exceptions from building the route or opening the other app end here as an alert.
            // Only what escapes this block reaches the hook's silent catch.
            AppLog.logError(listener.activity.TAG, exception.getMessage());
            WidgetUtils.showAlert(listener.activity, listener.activity.$$(R.string.general_prompt), listener.activity.$$(R.string.get_location_goto_3rd_fail));
        }
    }

    // 过滤过快的重复点击，并忽略点击处理中的异常
    private static final void performOnClickWithHook(ViewLocationActivity$NavigationChoiceClickListener listener, View view, JoinPoint joinPoint, ClickFilterHook clickfilterhook, 
            ProceedingJoinPoint proceedingJoinPoint)
    {
        long l = System.currentTimeMillis();
        // The interval is shared through static ClickFilterHook state with the button that opened
        // this popup. A choice made too soon after that tap is ignored, and the popup stays open.
        if(l - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs())
        {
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
        initJoinPoints();
    }
}
