/*
 * Click listener for the network-failure banner that opens the system Settings screen, gated by
 * ClickFilterHook's shared debounce. onClick builds an AspectJ join point from the static part
 * prepared in the class initializer. It passes that join point to clickWithDebounce, which calls
 * openSettings only when enough time has passed since the last recorded click.
 */
package app.presenter;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

import com.renvovan.rainbowchat.ClickFilterHook;

class NetFailClickListener implements View.OnClickListener {

    final NetFailHolder holder;

    NetFailClickListener(NetFailHolder holder) {
        this.holder = holder;
    }

    /**
     * Set once in the static block, before any onClick can run.
     */
    private static JoinPoint.StaticPart joinPointFactory = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory jointPointFactory = new Factory("NetConnectionFaildHintWrapper.java", NetFailClickListener.class);
        joinPointFactory = jointPointFactory.makeSJP("method-execution", jointPointFactory.makeMethodSig("1", "onClick", "", "android.view.View", "", "", "void"), 76);
    }

    private static final void openSettings(NetFailClickListener view, View v, JoinPoint atj) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        view.holder.fragment.startActivity(intent);
    }

    // Ignores clicks that arrive sooner than the hook's click interval after the last one
    private static final void clickWithDebounce(NetFailClickListener view, View v, JoinPoint atj,
                                   ClickFilterHook atn, ProceedingJoinPoint protectedAtj) {
        long currentTimeMs = System.currentTimeMillis();
        // Because of the >=, a click exactly one interval after the last one still passes.
        if(currentTimeMs - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs()) {
            // The time is recorded before opening Settings, so a click whose startActivity throws
            // still resets the interval.
            ClickFilterHook.setLastClickTime(currentTimeMs);
            try {
                openSettings(view, v, protectedAtj);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        JoinPoint tj = Factory.makeJP(joinPointFactory, this, this, v);
        clickWithDebounce(this, v, tj, ClickFilterHook.getInstance(), (ProceedingJoinPoint)tj);
    }
}
