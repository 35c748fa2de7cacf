/*
 * Drives one logged-in user through every reaction on a chat picture under Robolectric. It likes
 * the picture in the viewer, saves it from the long-press menu, then opens the comment page to
 * post a comment, reply to it and like that comment. Each step is confirmed on screen and, where
 * it matters, through RainbowHttpApi queries against the servers started once for the class. The
 * steps depend on their order: the comment page is built from the intent the viewer recorded, and
 * the reply and the like act on the comment just posted.
 */
package com.selsatec.android.widget;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.logic.chat_root.LookImgCommentActivity;
import com.renvovan.rainbowchat.logic.main.LogoutTest;
import com.renvovan.rainbowchat.logic.main.MainActivity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.selsatec.android.IntentExtras;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Like a chat picture and see its counts; collect it as a face; comment on it, reply to the comment and like it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ImageCommentTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once before the class, so every server call below reaches these running servers.
        StartApp.startServers();
    }

    @Test
    public void like_then_comment_reply_and_like_the_comment() throws Exception {
        // The like, save and comment calls all act as this logged-in user, whose uid is read again
        // further down.
        MainActivity main = LogoutTest.loginToMain("13200170021");
        // the picture viewer as the chat list opens it for a picture of mine
        Intent it = IntentExtras.createPictureViewIntent(main, main.getFilesDir() + "/pic_l1.jpg", null, null, "fp-l1");
        // setup() takes the viewer through create, start and resume, so its views exist and its
        // first stats load has begun.
        ImageViewActivity2 viewer = Robolectric.buildActivity(ImageViewActivity2.class, it).setup().get();
        TextView good = viewer.findViewById(R.id.tv_good_count), comments = viewer.findViewById(R.id.tv_comment_count);
        // The count must start at 0 so that the single click below gives exactly 1; a like already
        // stored for this picture would stop this wait from succeeding.
        waitFor(() -> "0".equals(good.getText().toString()));

        Thread.sleep(600);   // past the click filter
        good.performClick();
        waitFor(() -> "1".equals(good.getText().toString()));
        // Checks the server's stats JSON as well, so a count that changed only on screen does not
        // pass.
        assertTrue(((String) RainbowHttpApi.queryPictureStats("pic_l1").getReturnValue()).contains("\"goodNum\":1"));
        StartApp.draw(viewer, "image_view");

        // Long press on the picture → 收藏: it is kept among my faces
        androidx.viewpager.widget.ViewPager pager = viewer.findViewById(R.id.vp);
        pager.getChildAt(0).performLongClick();
        // The latest popup is the menu the long press just opened, and this button is its save
        // entry.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.main_more_change_avatar_dialog_btn_take_photo).performClick();
        String me = app.AppContext.getChatAppManager().getCurrentRosterElement().getUser_uid();
        // Saving finishes asynchronously, so this polls the user's stored emotes until the file
        // name shows up.
        waitFor(() -> ((String) RainbowHttpApi.queryUserEmotes(me).getReturnValue()).contains("pic_l1.jpg"));

        Thread.sleep(600);   // past the click filter
        viewer.findViewById(R.id.tv_to_comment).performClick();
        // Robolectric only records the started activity, so the test takes that intent and builds
        // the comment page itself; the key is the picture id without its extension.
        it = shadowOf(viewer).getNextStartedActivity();
        assertEquals("pic_l1", it.getStringExtra("key"));
        LookImgCommentActivity page = Robolectric.buildActivity(LookImgCommentActivity.class, it).setup().get();
        TextView title = page.findViewById(R.id.tv_title);
        EditText input = page.findViewById(R.id.et_input);
        input.setText("好看");
        Thread.sleep(600);   // past the click filter
        page.findViewById(R.id.btn_release).performClick();
        waitFor(() -> "共1条评论".equals(title.getText().toString()));

        RecyclerView list = page.findViewById(R.id.rv_comment_list);
        // The list has no child rows until it is measured and laid out; 360 px matches the w360dp
        // width at mdpi, where 1 dp is 1 px.
        list.measure(0, 0); list.layout(0, 0, 360, 400);
        list.getChildAt(0).performClick();                       // the comment selected: next release is a reply
        input.setText("谢谢");
        Thread.sleep(600);   // past the click filter
        page.findViewById(R.id.btn_release).performClick();
        // The reply is expected nested under the comment rather than as a new row, so row 0 is
        // still the first comment.
        list.getChildAt(0).findViewById(R.id.tv_good).performClick();
        waitFor(() -> {
            JSONArray c = JSON.parseArray((String) RainbowHttpApi.queryPictureComments("pic_l1").getReturnValue());
            // The like and the reply may land in either order, so one poll waits for both: goodNum
            // 1 and a childList on the first comment.
            return c.getJSONObject(0).getIntValue("goodNum") == 1 && c.getJSONObject(0).getJSONArray("childList") != null;
        });
        StartApp.draw(page, "look_img_comment");
    }
}
