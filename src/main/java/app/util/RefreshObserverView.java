/*
 * Builds an ObserverView whose observer plays silence through SoundPlayer each time it is
 * notified, ignoring the observable and the argument; the boolean is passed to the superclass
 * unchanged.
 */
package app.util;

import android.content.Context;

import com.selsatec.android.ObserverView;

import java.util.Observable;
import java.util.Observer;

public class RefreshObserverView extends ObserverView {

    public RefreshObserverView(Context context, boolean p) {
        super(context, p, createObserver(context));
    }

    private static Observer createObserver(Context context) {
        return (o, arg) -> onObserved(context, o, arg);
    }

    private static void onObserved(Context context, Observable o, Object arg) {
        SoundPlayer.playSilence(context);
    }
}
