/*
 * Confirm-button handler for ATSelectActivity. It reads the current selection from the activity's
 * groupListAdapter and refuses an empty selection with a toast, keeping the screen open. Otherwise
 * it writes the selected members as a Gson JSON array to shared preferences under "ATselectData",
 * then finishes with RESULT_OK. The result Intent carries no extras, so the caller has to read
 * that preference to learn the selection. Taps pass through the same ClickFilterHook time filter
 * as the close button.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.ClickFilterHook;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.GroupMemberEntity2;

import app.util.SharedPrefsUtils;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class ATSelectConfirmClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart onClickStaticPart;
    final  ATSelectActivity activity;

    static {
        initStaticParts();
    }

    ATSelectConfirmClickListener(ATSelectActivity activity) {
        this.activity = activity;
    }

    private static void initStaticParts() {
        Factory factory;
        // Created once per class load and reused for every click's join point.
        onClickStaticPart = (factory = new Factory("ATSelectActivity.java", ATSelectConfirmClickListener.class)).makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.chat_root.ATSelectActivity$4", "android.view.View", "v", "", "void"), 163);
    }

    private static final void doClick(ATSelectConfirmClickListener listener, View view, JoinPoint joinPoint) {
        ArrayList<GroupMemberEntity2> selectedMembers = listener.activity.groupListAdapter.getSelectedMembers();
        // With nothing selected, the activity stays open and no result is set.
        if (selectedMembers.size() == 0) {
            AppCompatActivity appCompatActivity = listener.activity;
            Toast.makeText(appCompatActivity, appCompatActivity.getResources().getString(R.string.please_select_at_person), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        // A later confirmation overwrites the value stored under the same key. The write happens
        // before setResult and finish.
        SharedPrefsUtils.putStringPref(listener.activity, "ATselectData", new Gson().toJson(selectedMembers));
        listener.activity.setResult(Activity.RESULT_OK, data);
        listener.activity.finish();
    }

    private static final void doClickWithFilter(ATSelectConfirmClickListener listener, View view, JoinPoint joinPoint, ClickFilterHook clickFilterHook, ProceedingJoinPoint joinPointWithFilter) {
        long curClickTime = System.currentTimeMillis();
        // Uses the same shared last-click time as the close button, so a tap within the interval
        // of any filtered click is dropped.
        if (curClickTime - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs()) {
            ClickFilterHook.setLastClickTime(curClickTime);
            try {
                doClick(listener, view, joinPointWithFilter);
                return;
            } catch (Throwable th) {
                return;
            }
        }
        return;
    }

    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
        doClickWithFilter(this, view, joinPoint, ClickFilterHook.getInstance(), (ProceedingJoinPoint) joinPoint);
    }
}
