/*
 * Handles taps on the scan screen's title-bar icon and opens the pop-up menu at most once per
 * click interval. onClick builds a join point from a static part created when the class loads and
 * hands it to checkClickInterval. That method compares the current time with the last accepted
 * click stored in ClickFilterHook. The generate screen's listener shares that stored time, so a
 * recent tap on either screen can hold back the next one.
 */
package com.renvovan.rainbowchat.logic.qrcode;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import com.renvovan.rainbowchat.ClickFilterHook;
import org.aspectj.runtime.reflect.Factory;

class QRCodeScanClickListener implements View.OnClickListener {

    /**
     * The screen whose showPopMenu is called once a tap passes the interval check.
     */
    final QRCodeScanActivity activity;

    QRCodeScanClickListener(QRCodeScanActivity activity) {
        this.activity = activity;
    }

    /**
     * 以下代码是为了确保防快速重复点击的处理。
     */
    private static final Factory MY_AJC = new Factory("QRCodeScanActivity.java"
            , QRCodeScanClickListener.class);
    private static JoinPoint.StaticPart clickStaticPart = null;

    static {
        // Runs once per class load, so every onClick reuses this static part.
        initClickStaticPart();
    }

    private static void initClickStaticPart() {
        clickStaticPart = MY_AJC.makeSJP(
                "method-execution",
                MY_AJC.makeMethodSig("1",
                        "onClick",
                        "com.renvovan.rainbowchat.logic.qrcode.QRCodeScanActivity$1",
                        "android.view.View",
                        "v", "", "void"),
                162);
    }

    private static final void invokeShowPopMenu(final QRCodeScanClickListener wrapper, View v, JoinPoint thiz) {
        wrapper.activity.showPopMenu();
    }

    private static final void checkClickInterval(final QRCodeScanClickListener wrapper, View v, JoinPoint thiz, ClickFilterHook aspect, ProceedingJoinPoint ajc$staticPart) {
        long cur = System.currentTimeMillis();
        long last = ClickFilterHook.getLastClickTime();
        // With a 500 ms interval, a tap 200 ms after the last accepted one is ignored and a tap at
        // 500 ms or later opens the menu.
        if (cur - last >= ClickFilterHook.getClickIntervalMs()) {
            ClickFilterHook.setLastClickTime(cur);
            // The time is stored first, and any Throwable from showPopMenu is caught and
            // discarded, so onClick always returns normally.
            try {
                invokeShowPopMenu(wrapper, v, ajc$staticPart);
            } catch (Throwable ignore) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        final JoinPoint thiz = Factory.makeJP(QRCodeScanClickListener.clickStaticPart,
                this, this, v);
        checkClickInterval(this, v, thiz,
                ClickFilterHook.getInstance(),
                (ProceedingJoinPoint) thiz);
    }
}
