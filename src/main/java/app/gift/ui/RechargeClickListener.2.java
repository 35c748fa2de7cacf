package app.gift.ui;

import android.content.Intent;
import android.view.View;

import com.renvovan.mall.logic.score.RechargeActivity;
import com.renvovan.rainbowchat.ClickFilterHook;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import weaving.JoinPointFactory;

/**
 * “充值”按钮点击监听器.
 */
class RechargeClickListener implements View.OnClickListener {  // 充值
    /**
     * Static join-point description built once when the class loads; each click combines it with
     * this listener and the clicked view.
     */
    private static JoinPoint.StaticPart joinPoint = null;
    final GiftToolsWrapper wrapper;

    static {
        initJoinPoint();
    }

    RechargeClickListener(GiftToolsWrapper wrapper) {
        this.wrapper = wrapper;
    }

    private static void initJoinPoint() {
        JoinPointFactory factory;
        joinPoint = (factory = new JoinPointFactory("GiftsToolsUIWraper.java", RechargeClickListener.class))
                .makeStaticPart("method-execution",
                factory.makeMethodSignature("1", "onClick", "com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsToolsUIWraper$3",
                "android.view.View", "v", "", "void"), 218);
    }

    /**
     * The result comes back to activity2's onActivityResult with request code 1003.
     */
    private static final void startRechargeActivity(RechargeClickListener listener, View v, JoinPoint joinPoint) {
        listener.wrapper.activity2.startActivityForResult(new Intent(listener.wrapper.activity2, RechargeActivity.class), 1003);
    }

    // 防重复点击：距上次点击未超过间隔时忽略本次点击
    private static final void filterClick(RechargeClickListener listener, View v, JoinPoint joinPoint, ClickFilterHook hook,
            ProceedingJoinPoint proceedingJoinPoint) {
        // The last click time is read and written through ClickFilterHook's static calls, so every
        // listener using them shares it, not just this button. A Throwable from starting the
        // activity is swallowed after the click time has already been updated.
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getFilterInterval()) {
            ClickFilterHook.setLastClickTime(currentTimeMillis);
            try {
                startRechargeActivity(listener, v, proceedingJoinPoint);
            } catch (Throwable e) {}
        }
    }

    @Override
    public void onClick(View v) {
        JoinPoint point = JoinPointFactory.makeExecutionJoinPoint(joinPoint, this, this, v);
        filterClick(this, v, point, ClickFilterHook.aspectOf(), (ProceedingJoinPoint) point);
    }
}
