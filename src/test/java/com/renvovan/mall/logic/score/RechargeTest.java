/*
 * Checks the recharge path from the gift popup. The server credits the user 500 score directly,
 * and the popup's recharge button starts RechargeActivity for a result with request code 1003.
 * That screen must show a balance of 600, one history record and a price derived from the entered
 * score. Its buy button must show a dialog saying purchase is closed, and its history screen must
 * list the earlier payment.
 */
package com.renvovan.mall.logic.score;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.logic.main.LogoutTest;
import com.renvovan.rainbowchat.logic.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.AppContext;
import app.gift.ui.GiftPopupWindow;

/** The recharge screen from the gift panel (balance from the server, purchase closed) and its history. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    @Test
    public void recharge_from_the_gift_panel_shows_the_balance_keeps_purchase_closed_and_lists_the_history() throws Exception {
        MainActivity main = LogoutTest.loginToMain("13700000101");
        String me = AppContext.getChatAppManager().getCurrentRosterElement().getUser_uid();
        // The 600 expected below means the account held 100 before this 500 credit.
        StartApp.apiServer().recharge(me, 500, "5.00");   // a payment made earlier

        // Passing true and a null friend uid builds the popup without a chat partner.
        GiftPopupWindow popup = new GiftPopupWindow(true, main, null);   // as the friend list makes it
        popup.refreshData();
        popup.showAtLocation(main.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        Thread.sleep(600);   // the app's click filter drops clicks closer than 500 ms apart
        popup.getContentView().findViewById(R.id.chatting_gift_main_popup_chongzhiBtn).performClick();
        // This consumes the queued intent, and the recharge screen is then built from it.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RechargeActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1003, started.requestCode);

        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, started.intent).setup().get();
        TextView balance = recharge.findViewById(R.id.common_mall_main_layout_entrance_score_scoreAmountView);
        ListView recent = recharge.findViewById(R.id.rechange_history_list_view);
        // The balance and the recent-history list both load from the server, so the wait needs
        // both to be filled.
        waitFor(() -> "600".equals(balance.getText().toString()) && recent.getAdapter().getCount() == 1);

        ((EditText) recharge.findViewById(R.id.recharge_score_count_text)).setText("300");
        // 300 score costs 3.00, the same 100-to-1.00 rate as the 500 credit for 5.00.
        assertEquals("3.00", ((TextView) recharge.findViewById(R.id.recharge_score_pay_amount)).getText().toString());
        Thread.sleep(600);
        recharge.findViewById(R.id.recharge_buy_btn).performClick();
        // The dialog's message view is looked up through the framework's android.R.id.message.
        TextView closed = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(closed.getText().toString().contains("此功能已关闭"));

        Thread.sleep(600);
        recharge.findViewById(R.id.common_mall_main_layout_entrance_score_goToChongZhiHistoryBtn).performClick();
        // The history screen is built from the intent the history button queued.
        RechargeHistoryActivity history = Robolectric.buildActivity(RechargeHistoryActivity.class,
                shadowOf(recharge).getNextStartedActivity()).setup().get();
        ListView list = history.findViewById(R.id.rechange_history_list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // The single row shows the 500 score and the 5.00 amount of the credit made at the start.
        assertEquals("500", ((TextView) row.findViewById(R.id.common_mall_score_layout_charge_history_scoreAmount)).getText().toString());
        assertEquals("5.00", ((TextView) row.findViewById(R.id.common_mall_score_layout_charge_history_amount)).getText().toString());
    }
}
