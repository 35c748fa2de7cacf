/*
 * Wraps the launch activity's window callback with a WindowCallbackProxy so that window events
 * pass through it. hookWindow keeps the activity and window in static fields and swaps the private
 * mCallback field of Window for a proxy around the original callback. reset clears those
 * references when the launch activity is destroyed.
 */
package n6;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import logging.Logger2;
import m6.WindowCallbackProxy;

public class WindowHook {

    public static Window window;
    public static Activity activity;

    /**
     * Only clears the two static references; it does not put the original callback back on the
     * window.
     */
    public static void reset() {
        try {
            window = null;
            activity = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hookWindow(Activity activity) {
        WindowHook.activity = activity;
        try {
            // Reflection is used here even though getWindow is public; it is looked up as a method
            // declared on Activity.
            Method getWindowMethod = Activity.class.getDeclaredMethod("getWindow");
            window = (Window) getWindowMethod.invoke(WindowHook.activity);
            Logger2.error("mListenerInfo-->>", window.toString());

            // 反射获取 Window 类
            @SuppressLint("PrivateApi")
            Class mWindowClass = Class.forName("android.view.Window");
            // mCallback 是 Window 类中的字段
            Field callbackField = mWindowClass.getDeclaredField("mCallback");
            callbackField.setAccessible(true);
            // The original callback is read before the swap, so the proxy can pass calls on to it.
            Window.Callback realWindowCallback = (Window.Callback) callbackField.get(window);

            WindowCallbackProxy proxy = new WindowCallbackProxy(realWindowCallback);
            callbackField.set(window, proxy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
