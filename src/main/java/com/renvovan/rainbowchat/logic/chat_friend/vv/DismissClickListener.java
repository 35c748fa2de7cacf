package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class DismissClickListener implements View.OnClickListener
{
    final RealTimeCallOutDialog dialog;

    DismissClickListener(RealTimeCallOutDialog dialog)
    {
        this.dialog = dialog;
    }

    static {
        initPointcuts();
    }

    private static JoinPoint.StaticPart clickAspect;

    private static void initPointcuts()
    {
        Factory factory = new Factory("VoiceCallOutDialog.java", DismissClickListener.class);
        clickAspect= factory.makeSJP("method-execution",
                factory.makeMethodSig("1",
                        "onClick",//方法名
                        "com.renvovan.rainbowchat.logic.chat_friend.vv.VoiceCallOutDialog$4",//方法所在的类名
                        "android.view.View",//方法的参数类型
                        "v",
                        "",
                        Void.TYPE.getName()),
                292);
    }


    private static final void doClick(DismissClickListener obj, View v, JoinPoint aspectjMethod)
    {
        obj.dialog.onCancelled();

        obj.dialog.dismiss();
    }

    private static final void throttledClick(final DismissClickListener obj, final View v, JoinPoint aspectjMethod,
                                              ClickFilterHook hook, ProceedingJoinPoint joinPoint)
    {
        //### 防暴力（防止短时间内的连续点击事件被派发到真正的处理逻辑中）代码开始 ###################
        long currentTime = System.currentTimeMillis();
        if(currentTime - ClickFilterHook.getLastClickTime() < ClickFilterHook.getClickIntervalMs())
            return;
        else
            ClickFilterHook.setLastClickTime(currentTime);
        //### 防暴力代码结束 ##########################################################

        try
        {
            doClick(obj, v, joinPoint);
        }
        catch (Throwable ex)
        {
            // exceptions from the click handling are ignored
        }
    }

    @Override
    public void onClick(View v)
    {
        JoinPoint aspectjMethod = Factory.makeJP(clickAspect, this, this, v);
        throttledClick(this, v, aspectjMethod, ClickFilterHook.getInstance(), (ProceedingJoinPoint)aspectjMethod);
    }
}
