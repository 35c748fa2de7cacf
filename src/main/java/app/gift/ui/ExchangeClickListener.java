/*
 * Handles taps on the exchange button. Each click is wrapped in an AspectJ join point and run
 * through a time-based click filter, and only clicks that pass open the exchange prompt. With at
 * least one gift in the package, the prompt asks for confirmation and hands a confirm tap to
 * ExchangeConfirmListener; with an empty package it shows an info toast instead. The listener
 * reaches the activity and the data through the wrapper passed to its constructor.
 */
package app.gift.ui;

import android.view.View;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.renvovan.rainbowchat.ClickFilterHook;
import com.renvovan.rainbowchat.R;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * “兑换”按钮点击监听器.
 */
class ExchangeClickListener implements View.OnClickListener {  // 兑换
    /**
     * Static join point description for onClick, built once in the static initializer before any
     * click; onClick passes it to Factory.makeJP on every click.
     */
    private static JoinPoint.StaticPart joinPoint = null;
    final GiftToolsWrapper wrapper;

    static {
        initJoinPoint();
    }

    ExchangeClickListener(GiftToolsWrapper wrapper) {
        this.wrapper = wrapper;
    }

    private static void initJoinPoint() {
        Factory factory;
        joinPoint = (factory = new Factory("GiftsToolsUIWraper.java", ExchangeClickListener.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsToolsUIWraper$4",
                "android.view.View", "v", "", "void"), 226);
    }

    private static final void showExchangeDialog(ExchangeClickListener listener, View v, JoinPoint joinPoint) {
        // Reads the package meta with fromMemory false, so nothing is loaded here and the count is
        // whatever the shared GiftDataManager instance holds at this moment; a count of zero takes
        // the toast branch.
        int count = GiftDataManager.getInstance().getGiftInPackageMeta(false, listener.wrapper.activity2).getGiftsInPackageData().size();
        if(count > 0) {
            // The yes button starts the exchange through ExchangeConfirmListener; the no button
            // gets a null listener, so it only closes the dialog.
            new AlertDialogBuilder(listener.wrapper.activity2)
                    .setTitle(R.string.general_prompt)
                    .setMessage(listener.wrapper.activity2.getString(R.string.chatting_gift_score_exchang_hint))
                    .setPositiveButton(R.string.general_yes, new ExchangeConfirmListener(listener))
                    .setNegativeButton(listener.wrapper.activity2.getString(R.string.general_no), null)
                    .show();
        } else {
            WidgetUtils.showToast(listener.wrapper.activity2, listener.wrapper.activity2.getString(R.string.chatting_gift_score_exchang_packageisempty_hint)
                    , WidgetUtils.ToastType.INFO);
        }
    }

    // 防重复点击：距上次点击未超过间隔时忽略本次点击
    private static final void filterClick(ExchangeClickListener listener, View v, JoinPoint joinPoint, ClickFilterHook hook,
            ProceedingJoinPoint proceedingJoinPoint) {
        long currentTimeMillis = System.currentTimeMillis();
        // A click passes only when at least the filter interval has elapsed since the last
        // accepted click, for example with a 500 ms interval a tap 300 ms after the last accepted
        // one is dropped; the last-click time is kept statically in ClickFilterHook.
        if (currentTimeMillis - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getFilterInterval()) {
            // The time is recorded before the dialog is built, so a second tap arriving meanwhile
            // is filtered even if showing the dialog throws.
            ClickFilterHook.setLastClickTime(currentTimeMillis);
            try {
                // Any Throwable raised while building the dialog or toast is caught and discarded
                // just below, so it never reaches the click dispatcher.
                showExchangeDialog(listener, v, proceedingJoinPoint);
            } catch (Throwable e) {}
        }
    }

    @Override
    public void onClick(View v) {
        // The same join point object is passed twice, once as JoinPoint and once cast to
        // ProceedingJoinPoint.
        JoinPoint point = Factory.makeJP(joinPoint, this, this, v);
        filterClick(this, v, point, ClickFilterHook.aspectOf(), (ProceedingJoinPoint) point);
    }
}
