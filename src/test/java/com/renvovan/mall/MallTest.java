/*
 * Walks the mall's shopping flow under Robolectric, with the API and IM servers started once per
 * JVM. openFirstGoods logs in, builds the mall's own MainActivity and opens the first goods'
 * detail. Robolectric records started activities instead of launching them, so each later screen
 * is built from the intent the previous one queued. Cart contents live in MallConfig's shop
 * session, which carries state from the detail screen into the cart and the order confirmation.
 * The long test continues from a settled order through a failed payment, the order list, a
 * background sync of a locally stored paid order, server-side status changes and a comment.
 */
package com.renvovan.mall;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renvovan.mall.logic.shop.GoodDetailActivity;
import com.renvovan.mall.logic.shop.OrderComfirmActivity;
import com.renvovan.mall.logic.shop.OrderManageActivity;
import com.renvovan.mall.logic.shop.OrderConfirmCommentActivity;
import com.renvovan.mall.logic.shop.OrderConfirmDetailActivity;
import com.renvovan.mall.logic.shop.OrderConfirmResultActivity;
import com.renvovan.mall.logic.shop.OrderConfirmShippingAddressActivity;
import com.renvovan.mall.logic.shop.ShopCarActivity;
import com.renvovan.mall.shop.dto.SO;
import com.renvovan.mall.shop.dto.SODetail;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.logic.main.LogoutTest;

import app.tokenstore.TokenRechargeStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The mall's goods list, a goods detail with its colours, adding it to the cart, buying now, the pending-trade sync, the cart, settling, the consignee, the order, paying (unpaid), my orders and a comment. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

    /**
     * Shared server start; later calls from other classes return early.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    private static void click(android.view.View v) throws InterruptedException {
        Thread.sleep(600);   // the app's click filter drops clicks closer than 500 ms apart
        v.performClick();
    }

    /** The mall's main screen (nothing in the app starts it; the host can), then the first goods' detail. */
    static GoodDetailActivity openFirstGoods(String phone) throws Exception {
        // loginToMain leaves the app on the chat app's main screen, which then serves as the
        // context for the mall's intent.
        com.renvovan.rainbowchat.logic.main.MainActivity app = LogoutTest.loginToMain(phone);
        // Unqualified MainActivity here resolves to this package's mall screen; the chat app's
        // screen is written with its full name on the line above.
        MainActivity mall = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // The id names a grid, but the view is read as a ListView.
        ListView goods = mall.findViewById(R.id.common_mall_main_layout_entrance_device_devicesGridView);
        // The goods come from the server asynchronously; the item click waits until at least one
        // row exists.
        waitFor(() -> goods.getAdapter().getCount() > 0);
        // A real row view for position 0 is built from the adapter and passed to performItemClick,
        // so the listener receives a view rather than null.
        goods.performItemClick(goods.getAdapter().getView(0, null, goods), 0, 0);
        // The detail intent is read from the mall activity's shadow, which recorded it instead of
        // starting it.
        Intent detail = shadowOf(mall).getNextStartedActivity();
        assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());
        return Robolectric.buildActivity(GoodDetailActivity.class, detail).setup().get();
    }

    @Test
    public void goods_from_the_mall_list_show_their_colours_and_go_into_the_cart() throws Exception {
        GoodDetailActivity detail = openFirstGoods("13700000301");
        GridView colors = detail.findViewById(R.id.common_mall_shop_layout_good_detail_goodColorsGV);
        // Colours load asynchronously; waiting for at least one means the goods' details have
        // arrived before they are added to the cart.
        waitFor(() -> colors.getAdapter().getCount() > 0);

        // Two adds of the same goods bring the cart to 2 pieces; both the toast and the badge
        // count show this.
        click(detail.findViewById(R.id.common_mall_shop_layout_good_detail_addToShopcarBtn));
        click(detail.findViewById(R.id.common_mall_shop_layout_good_detail_addToShopcarBtn));
        String name = ((TextView) detail.findViewById(R.id.common_mall_shop_layout_good_detail_goodNameView)).getText().toString();
        assertEquals("“" + name + "”已加入购物车，购物车共2件商品", ShadowToast.getTextOfLatestToast());
        assertEquals("2", ((TextView) detail.findViewById(R.id.common_mall_shop_layout_good_detail_shopcar_count)).getText().toString());

        // Buying now puts one more in the cart and goes straight to confirming the order
        click(detail.findViewById(R.id.common_mall_shop_layout_good_detail_purchaseBtn));
        // The order confirmation is only queued; the test does not build it here.
        assertEquals(OrderComfirmActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Two adds plus the one from buying now give a session total of 3.
        assertEquals(3, MallConfig.getInstance(detail).getConfig().getShopSession().getTotalQuantity());
    }

    @Test
    public void the_cart_changes_quantities_and_settles_into_an_order_the_server_keeps() throws Exception {
        GoodDetailActivity detail = openFirstGoods("13700000302");
        waitFor(() -> ((GridView) detail.findViewById(R.id.common_mall_shop_layout_good_detail_goodColorsGV)).getAdapter().getCount() > 0);
        // One add, then the cart icon, so the cart opens with a single row.
        click(detail.findViewById(R.id.common_mall_shop_layout_good_detail_addToShopcarBtn));
        click(detail.findViewById(R.id.common_mall_shop_layout_good_detail_shopcar));
        ShopCarActivity cart = Robolectric.buildActivity(ShopCarActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView rows = cart.findViewById(R.id.common_mall_layout_shopcar_listView);
        assertEquals(1, rows.getAdapter().getCount());
        // The row item is the SODetail object held by the cart, and its quantity is a String, so
        // it is parsed to compare it after the plus click.
        SODetail goods = (SODetail) rows.getAdapter().getItem(0);
        int before = Integer.parseInt(goods.getPurchase_quantity());
        // A row view is inflated for position 0 and its plus button clicked directly, without the
        // click delay; the check below relies on the adapter updating this same SODetail.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.common_mall_shop_layout_shopcar_good_item_quantityPlusBtn).performClick();
        assertEquals(String.valueOf(before + 1), goods.getPurchase_quantity());
        TextView total = cart.findViewById(R.id.common_mall_layout_shopcar_amountView);
        // The total shows quantity times unit price, for example 2 × 19.9 = 39.8, and is compared
        // as a double with a 0.001 tolerance.
        assertEquals((before + 1) * Double.parseDouble(goods.getPurchase_price()), Double.parseDouble(total.getText().toString()), 0.001);

        click(cart.findViewById(R.id.common_mall_layout_shopcar_settlementBtn));
        OrderComfirmActivity confirm = Robolectric.buildActivity(OrderComfirmActivity.class, shadowOf(cart).getNextStartedActivity()).setup().get();
        click(confirm.findViewById(R.id.common_mall_shop_layout_order_confirm_consignee_btn));
        // peek leaves the for-result intent queued; its request code is checked once the address
        // screen has returned.
        ShadowActivity.IntentForResult edit = shadowOf(confirm).peekNextStartedActivityForResult();
        OrderConfirmShippingAddressActivity address = Robolectric.buildActivity(OrderConfirmShippingAddressActivity.class, edit.intent).setup().get();
        // The six text fields share an id prefix, so their ids are built from the prefix plus the
        // field name through getIdentifier, and each field gets a test value.
        String p = "common_mall_shop_layout_shipping_address_";
        for (String f : new String[] { "suname", "name", "city", "address", "code", "phone" })
            ((EditText) address.findViewById(address.getResources().getIdentifier(p + f, "id", address.getPackageName()))).setText("测试" + f);
        ((EditText) address.findViewById(R.id.common_mall_shop_layout_shipping_address_email)).setText("buyer@example.com");
        click(address.findViewById(R.id.common_mall_shop_layout_shipping_address_sureBtn));
        // The address screen finishes with RESULT_OK under request code 990.
        assertEquals(Activity.RESULT_OK, shadowOf(address).getResultCode());
        assertEquals(990, edit.requestCode);
        // Robolectric does not hand the result back on its own, so onActivityResult is called by
        // hand with the address screen's result intent.
        confirm.onActivityResult(edit.requestCode, Activity.RESULT_OK, shadowOf(address).getResultIntent());

        click(confirm.findViewById(R.id.common_mall_shop_layout_order_confirm_genSOBtn));
        // Generating the order finishes the confirm screen once the server replies.
        waitFor(confirm::isFinishing);
        Intent result = shadowOf(confirm).getNextStartedActivity();
        assertEquals(OrderConfirmResultActivity.class.getName(), result.getComponent().getClassName());
        // The new order arrives as a serialized SO extra with status "0", and the cart session is
        // emptied.
        SO so = (SO) result.getSerializableExtra("SO");
        assertEquals("0", so.getOrder_status());
        assertEquals(0, MallConfig.getInstance(confirm).getConfig().getShopSession().getGoodsList().size());

        // Paying: the payment screen comes back unpaid, so the order stays unpaid
        OrderConfirmResultActivity done = Robolectric.buildActivity(OrderConfirmResultActivity.class, result).setup().get();
        click(done.findViewById(R.id.common_mall_shop_order_confirm_result_to_pay));
        ShadowActivity.IntentForResult pay = shadowOf(done).peekNextStartedActivityForResult();
        assertEquals(CommonPaymentActivity.class.getName(), pay.intent.getComponent().getClassName());
        // receiveResult delivers a cancelled payment result, and idling the main looper runs the
        // code that shows the failure toast.
        shadowOf(done).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // My orders: the server's list holds it, unpaid, with its pay button
        click(done.findViewById(R.id.common_mall_shop_order_confirm_result_to_check));
        OrderManageActivity orders = Robolectric.buildActivity(OrderManageActivity.class, shadowOf(done).getNextStartedActivity()).setup().get();
        ListView list = orders.findViewById(R.id.common_mall_shop_layout_order_manage_good_listView);
        // The order list loads from the server; its single row must show the new order id, with
        // the pay button visible while the order is unpaid.
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(so.getOrder_id(), ((TextView) row.findViewById(R.id.common_mall_shop_layout_order_manage_good_item_order_id)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.common_mall_shop_layout_order_manage_good_item_goPayBtn).getVisibility());

        // A payment the app recorded locally is synced by the mall screen's background task, then dropped from the store
        so.setOrder_status("1");
        TokenRechargeStore pending = new TokenRechargeStore(done);
        pending.openDatabase();
        // The record is stored as the order's JSON, with SO's canonical class name as its type.
        pending.insertRecord(new com.google.gson.Gson().toJson(so), SO.class.getCanonicalName());
        // Building a fresh mall screen starts its background task, which processes the pending
        // store.
        Robolectric.buildActivity(MainActivity.class, new Intent(done, MainActivity.class)).setup();
        // The database is reopened on each poll; the wait ends when the store holds no rows, after
        // the task has synced and dropped the record.
        waitFor(() -> { pending.openDatabase(); return pending.queryAll().getCount() == 0; });
        // Setting status "1" again returns false, since the sync has already given the order that
        // status.
        assertFalse(StartApp.apiServer().setOrderStatus(so.getOrder_id(), "1"));   // already paid on the server

        // Once the mall has shipped and closed the order, its goods can be commented on
        for (String st : new String[] { "2", "3" }) assertTrue(StartApp.apiServer().setOrderStatus(so.getOrder_id(), st));
        OrderManageActivity closed = Robolectric.buildActivity(OrderManageActivity.class, new Intent(done, OrderManageActivity.class)).setup().get();
        ListView closedList = closed.findViewById(R.id.common_mall_shop_layout_order_manage_good_listView);
        // The order list is rebuilt from the server, so it reflects the closed status.
        waitFor(() -> closedList.getAdapter().getCount() == 1);
        // The closed order's row offers a comment button, which opens the order detail screen.
        click(closedList.getAdapter().getView(0, null, closedList).findViewById(R.id.common_mall_shop_layout_order_manage_good_item_goCommentBtn));
        OrderConfirmDetailActivity orderDetail = Robolectric.buildActivity(OrderConfirmDetailActivity.class, shadowOf(closed).getNextStartedActivity()).setup().get();
        ListView lines = orderDetail.findViewById(R.id.common_mall_shop_layout_order_confirm_detail_listview);
        waitFor(() -> lines.getAdapter().getCount() == 1);
        // Each line of the detail has its own comment button, which starts the comment screen for
        // a result.
        click(lines.getAdapter().getView(0, null, lines).findViewById(R.id.common_mall_shop_order_confirm_detail_to_comment));
        OrderConfirmCommentActivity comment = Robolectric.buildActivity(OrderConfirmCommentActivity.class,
                shadowOf(orderDetail).getNextStartedActivityForResult().intent).setup().get();
        ((RatingBar) comment.findViewById(R.id.common_mall_shop_order_comment_rating)).setRating(5);
        ((EditText) comment.findViewById(R.id.common_mall_shop_order_confirm_comment_review_content)).setText("很好用");
        click(comment.findViewById(R.id.common_mall_shop_order_confirm_comment_submitBtn));
        waitFor(comment::isFinishing);
        // A five-star rating with text is submitted, and the screen finishes with RESULT_OK after
        // the server reply.
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
    }
}
