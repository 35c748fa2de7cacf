/*
 * Closes its ShortVideoPlayerActivity when the close button is clicked, but ignores clicks that
 * come too soon after the last accepted one. The static initializer builds a join-point static
 * part once. Each click wraps it in a JoinPoint and passes it, with the ClickFilterHook singleton,
 * to debounceClick. The last-click time and the interval are static ClickFilterHook members, so
 * the gap is measured from the last click accepted by anything sharing that hook.
 */
package com.selsatec.android.shortvideo;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

/**
 * ShortVideoPlayerActivity中关闭按钮的点击监听（含AspectJ织入的防重复点击逻辑）。
 */
class BackClickListener implements View.OnClickListener
{
    final ShortVideoPlayerActivity activity;

    BackClickListener(ShortVideoPlayerActivity mActivity)
    {
        this.activity = mActivity;
    }

    @Override
    public void onClick(View v)
    {
        JoinPoint jp = Factory.makeJP(staticPart, this, this, v);
        debounceClick(this, v, jp, ClickFilterHook.getInstance(), (ProceedingJoinPoint) jp);

    }

    // AspectJ织入的防重复点击逻辑
    private static JoinPoint.StaticPart staticPart;

    /**
     * Runs once at class load, so staticPart is set before any onClick builds a join point from
     * it.
     */
    static
    {
        createPointcuts();
    }

    private static void createPointcuts()
    {
        Factory fct = new Factory("ShortVideoPlayerActivity.java", BackClickListener.class);
        staticPart = fct.makeSJP("method-execution", fct.makeMethodSig("1", "onClick", "com.selsatec.android.shortvideo.ShortVideoPlayerActivity$1", "android.view.View", "view", "", "void"), 294);
    }

    /**
     * Accepts a click once at least the interval has passed since the stored time. With a 500 ms
     * interval, a click 300 ms after the last accepted one is dropped, while one 600 ms after it
     * stores the new time and finishes. Any Throwable from finishing is swallowed.
     */
    private static void debounceClick(BackClickListener dothing, View view, JoinPoint jp, ClickFilterHook aspect, ProceedingJoinPoint pjp)
    {
        long multiClickStartAt = System.currentTimeMillis();
        long spentTime = multiClickStartAt - ClickFilterHook.getLastClickTime();
        if (spentTime >= ClickFilterHook.getClickIntervalMs())
        {
            ClickFilterHook.setLastClickTime(multiClickStartAt);
            try
            {
                finishOnClick(dothing, view, pjp);
            }
            catch (Throwable e)
            {
                //quite nothing need to do.
            }
        }
    }

    private static final void finishOnClick(BackClickListener mThis, View view, JoinPoint jp)
    {
        mThis.activity.finish();
    }
}
