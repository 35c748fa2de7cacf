/*
 * Handles taps on a header row of the friend list. Each click is wrapped in an AspectJ join point
 * and passed through a time throttle kept in static ClickFilterHook state, which is shared with
 * the friend and footer row listeners. A tap that passes sends the row's adapter position, used as
 * the header index, to the adapter's ItemClickListener.
 */
package com.renvovan.rainbowchat.logic.contact;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.aspectj.runtime.reflect.Factory;

import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

class HeaderClickListener implements View.OnClickListener {

    /**
     * Built once by the static initializer and reused for every join point this listener creates.
     */
    private static JoinPoint.StaticPart onClickStaticPart = null;

    final FriendListAdapter adapter;
    /**
     * The holder is kept so the position is read when the tap happens, after any inserts or moves.
     */
    final RecyclerView.ViewHolder holder;

    static {
        initStaticParts();
    }

    HeaderClickListener(FriendListAdapter adapter, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    private static void initStaticParts() {
        Factory factory = new Factory("FriendListAdapter.java", HeaderClickListener.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.contact.FriendListAdapter$1", "android.view.View",
                "v", "", "void"), 88);
    }

    private static final void onClickBody(HeaderClickListener listener, View v, JoinPoint joinPoint)
    {
        if (listener.adapter.itemClickListener != null)
            listener.adapter.itemClickListener.onHeaderClick(listener.holder.getAdapterPosition());
    }

    // 点击防抖：距上次点击的时间不足最小间隔时，忽略本次点击
    private static final void onClickAroundAdvice(HeaderClickListener listener, View v, JoinPoint joinPoint, ClickFilterHook hook,
            ProceedingJoinPoint proceedingJoinPoint)
    {
        long currentTimeMillis = System.currentTimeMillis();
        // A tap within the interval of the last accepted tap on any throttled row is dropped.
        // Otherwise the time is stored first, so even a failing callback starts a new interval.
        if (currentTimeMillis - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickInterval()) {
            ClickFilterHook.setLastClickTime(currentTimeMillis);
            try {
                onClickBody(listener, v, proceedingJoinPoint);
            } catch (Throwable e) {
                // The callback's throwables stop here, logged under this class's tag, instead of
                // reaching the view.
                Log.e("HeaderClickListener", "onHeaderClick failed", e);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
        onClickAroundAdvice(this, v, joinPoint, ClickFilterHook.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }
}
