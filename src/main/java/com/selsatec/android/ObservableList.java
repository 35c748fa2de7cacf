/*
 * Keeps a plain list of java.util.Observer callbacks and calls each one in registration order when
 * notified, passing null as the Observable. Registering the same observer twice makes it run
 * twice, and a removal takes out one occurrence.
 */
package com.selsatec.android;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class ObservableList {
    private static final String TAG = "w";

    // 已注册的观察者对象列表
    private final List<Observer> observers = new ArrayList<>();

    public void addObserver(@NonNull Observer observer) {
        if (observer != null) {
            observers.add(observer);
        } else {
            AppLog.logError(TAG, "无效的参数，o=null！");
        }
    }

    /**
     * Iterates the live list, so an observer must not add or remove observers from inside update.
     */
    public void notifyObservers(@Nullable Object object) {
        for (Observer observer : observers) {
            // 回调消息
            if (observer != null) {
                observer.update(null, object);
            }
        }
    }

    public void removeObserver(@NonNull Observer observer) {
        if (observer != null) {
            observers.remove(observer);
        } else {
            AppLog.logError(TAG, "无效的参数，o=null！");
        }
    }
}
