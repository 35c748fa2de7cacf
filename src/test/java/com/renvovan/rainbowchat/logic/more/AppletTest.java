/*
 * Tests the applets shown on the "me" page and in the full applet list, checking each result both
 * in the views and in the server's copy of the list. The user gets two applets over HTTP between
 * two logins, the pages wait until both rows are laid out, and mine reads the server's order back
 * after pin and delete.
 */
package com.renvovan.rainbowchat.logic.more;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static com.renvovan.rainbowchat.logic.more.ProfileTest.me;
import static com.renvovan.rainbowchat.logic.more.ProfileTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.adapter.AppletAdapter;
import com.renvovan.rainbowchat.logic.main.MainActivity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.selsatec.android.widget.CommonWebActivity2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.AppContext;

/** My applets on the "me" page and in the list of all of them. */
@RunWith(RobolectricTestRunner.class)
public class AppletTest {

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /** The applets the server keeps for me, in its order. */
    static String mine() {
        // The uid comes from the logged-in local user, so mine only works after me() has logged
        // in.
        String uid = AppContext.getInstance().getLocalUserInfo().getUser_uid();
        StringBuilder ids = new StringBuilder();
        for (Object o : JSON.parseArray((String) RainbowHttpApi.queryUserAppletList(uid).getReturnValue()))
            ids.append(((com.alibaba.fastjson.JSONObject) o).getString("appletId")).append(' ');
        // Ids are joined with spaces in server order and the trailing space is trimmed, e.g. "201
        // 202"; an empty list gives "".
        return ids.toString().trim();
    }

    /** Logs in once, collects two applets, and logs in again: the "me" page then shows them. */
    public static MainActivity meWithApplets(String phone) throws Exception {
        // The first login sets the local user whose uid the applet updates need, and the second
        // login loads the "me" page with those applets in place.
        me(phone);
        String uid = AppContext.getInstance().getLocalUserInfo().getUser_uid();
        RainbowHttpApi.updateAppletStatus(uid, "201");
        RainbowHttpApi.updateAppletStatus(uid, "202");
        return me(phone);
    }

    public static RecyclerView list(android.app.Activity a, int id) throws InterruptedException {
        RecyclerView rv = a.findViewById(id);
        // Waits for two laid-out children as well as two adapter items, since callers use
        // getChildAt.
        waitFor(() -> rv.getAdapter().getItemCount() == 2 && rv.getChildCount() == 2);
        return rv;
    }

    @Test
    public void me_page_shows_my_applets_and_opens_one() throws Exception {
        MainActivity main = meWithApplets("13200005301");
        RecyclerView row = list(main, R.id.rv_my_applet);
        // The second row is clicked, so the expected URL is the server's second entry's appletUrl,
        // passed in the "__url__" extra.
        row.getChildAt(1).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonWebActivity2.class.getName(), web.getComponent().getClassName());
        assertEquals(JSON.parseArray((String) RainbowHttpApi.queryUserAppletList(
                AppContext.getInstance().getLocalUserInfo().getUser_uid()).getReturnValue()).getJSONObject(1).getString("appletUrl"),
                web.getStringExtra("__url__"));
    }

    @Test
    public void applet_list_pins_one_and_deletes_one() throws Exception {
        MyAppletListActivity all = open(meWithApplets("13200005302").findViewById(R.id.tv_all_applet), MyAppletListActivity.class);
        RecyclerView rv = list(all, R.id.rv_applet_data);
        // Before any change the server holds both applets in the order they were added.
        assertEquals("201 202", mine());

        rv.getChildAt(1).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);   // 置顶
        // The adapter is kept, because after the delete the item count is read from it, not from
        // the laid-out children.
        AppletAdapter adapter = (AppletAdapter) rv.getAdapter();
        // Pinning row 1 moves it to index 0, so its title "优惠券" must show on the first row.
        waitFor(() -> "优惠券".equals(((android.widget.TextView) rv.getChildAt(0).findViewById(R.id.tv_applet_title)).getText().toString()));

        // After the pin, row 1 holds the applet that was first, 201, so deleting it leaves only
        // "202" on the server.
        rv.getChildAt(1).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);   // 删除
        waitFor(() -> adapter.getItemCount() == 1);
        assertEquals("202", mine());
    }
}
