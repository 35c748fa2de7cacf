/*
 * Shows two confirm dialogs through WidgetUtils on a bare activity and records every callback in
 * one list. The first dialog is confirmed. The second, given only an Action, is cancelled.
 */
package com.selsatec.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** A confirm dialog really shows and calls back the listener of the button that was pressed, and only that one. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {
    @Test
    public void okAndCancelReachTheirOwnCallbacks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();

        WidgetUtils.showConfirmDialog(activity, "删除该会话？", "提示", d -> calls.add("ok"), d -> calls.add("cancel"));
        // Showing is posted to the main looper, so it is run before the latest dialog is read; the
        // same holds after each click.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The cast selects the overload taking a single Action; pressing the negative button must
        // not run it.
        WidgetUtils.showConfirmDialog(activity, "删除该会话？", (Action) d -> calls.add("action"));
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Only "ok" may appear: the first dialog's cancel listener was never pressed, and
        // cancelling the second must not call its Action.
        assertEquals(List.of("ok"), calls);
    }
}
