/*
 * Subclass of the platform IntentService, which hands each intent to onHandleIntent on a worker
 * thread; here that handler takes no action.
 */
package com.renvovan.rainbowchat.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

public class OfflineMsgIntentService extends IntentService {
    public OfflineMsgIntentService() {
        super(null);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

    }
}
