/*
 * Drives the help pager, the feedback form and the about screen through Robolectric. Each test
 * logs in its own phone number with ProfileTest.me and opens the screen from the "me" page with
 * ProfileTest.open. Feedback results are read back from StartApp.apiServer's list of feedbacks at
 * the index equal to the list's size taken before submitting, so only the entry the test created
 * is examined. next reads started intents from the application-wide shadow, so each call consumes
 * one launch.
 */
package com.renvovan.rainbowchat.logic.more;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static com.renvovan.rainbowchat.logic.more.ProfileTest.me;
import static com.renvovan.rainbowchat.logic.more.ProfileTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.logic.main.MainActivity;
import com.renvovan.rainbowchat.logic.sns_friend.InviteFriendActivity;
import com.selsatec.android.widget.CommonWebActivity2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import app.AppContext;

/** Help pages, feedback with a picture, about. */
@RunWith(RobolectricTestRunner.class)
public class MorePagesTest {

    /**
     * Logins in every test need the servers, so they are started once for the whole class before
     * any test runs.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /**
     * Takes the next started intent from the application shadow and consumes it, so successive
     * calls see successive launches; it is null when nothing was started, and callers would then
     * fail on getComponent or getAction.
     */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void help_pages_end_with_a_button_that_closes_them() throws Exception {
        HelpActivity help = open(me("13200005401").findViewById(R.id.main_more_settings_helpBtn), HelpActivity.class);
        ViewPager pager = help.findViewById(R.id.viewpager);
        // The pager holds four pages, and the closing button is clicked only after moving to the
        // last one, index 3.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        help.findViewById(R.id.iv_start_weibo).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void feedback_with_a_picture_reaches_the_server() throws Exception {
        // open sleeps 600 ms before clicking, so the feedback button is not swallowed by the click
        // filter after login.
        FeedBackActivity fb = open(me("13200005402").findViewById(R.id.main_more_feedback), FeedBackActivity.class);
        ((EditText) fb.findViewById(R.id.et_input)).setText("聊天记录能不能导出？");
        RecyclerView pics = fb.findViewById(R.id.rv_img_data);
        // Before any picture is added, the image list has exactly one child, the add-picture cell
        // that the next line clicks.
        waitFor(() -> pics.getChildCount() == 1);
        pics.getChildAt(0).performClick();   // 末尾的“添加图片”
        // Clicking the add cell must start a content-picking activity for result; its intent is
        // reused below to deliver the reply.
        ShadowActivity.IntentForResult pick = shadowOf(fb).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Writes a seven-byte file; that length is what the download check at the end compares
        // against.
        File png = File.createTempFile("shot", ".png");
        Files.write(png.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
        // Replying RESULT_OK with the file's Uri adds one picture, so the adapter count goes from
        // 1 (the add cell) to 2.
        shadowOf(fb).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitFor(() -> pics.getAdapter().getItemCount() == 2);

        // Taking the count first makes the entry at index before the one this submit creates,
        // whatever earlier tests left on the server.
        int before = StartApp.apiServer().getFeedbacks().size();
        fb.findViewById(R.id.btn_submit).performClick();
        // The list is read only once the form finishes, so the new entry is expected to be there.
        waitFor(fb::isFinishing);
        Map<String, Object> sent = StartApp.apiServer().getFeedbacks().get(before);
        assertEquals(AppContext.getInstance().getLocalUserInfo().getUser_uid(), sent.get("userId"));
        assertEquals("聊天记录能不能导出？", sent.get("content"));
        String pic = (String) sent.get("pics");
        // Only the part of pics after its last '/' is kept and appended to the app.file.base
        // property plus /message/. For example, "a/b/x.png" becomes ".../message/x.png". The
        // fetched body must be the seven bytes written above.
        try (InputStream in = new URL(System.getProperty("app.file.base") + "/message/" + pic.substring(pic.lastIndexOf('/') + 1)).openStream()) {
            assertEquals(7, in.readAllBytes().length);
        }
    }

    @Test
    public void about_opens_invite_terms_and_share() throws Exception {
        MainActivity main = me("13200005403");
        AboutActivity about = open(main.findViewById(R.id.main_more_settings_aboutBtn), AboutActivity.class);
        // The clicks are checked in order, each against the next started intent. The mail row
        // opens the invite screen, and the terms row opens CommonWebActivity2 with a __url__ extra
        // that starts with app.http.base plus clause/agreement. The twitter row starts a chooser.
        about.findViewById(R.id.main_about_mail).performClick();
        assertEquals(InviteFriendActivity.class.getName(), next().getComponent().getClassName());
        about.findViewById(R.id.main_about_terms_conditions).performClick();
        Intent web = next();
        assertEquals(CommonWebActivity2.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("__url__").startsWith(System.getProperty("app.http.base") + "clause/agreement"));
        about.findViewById(R.id.main_about_twitter).performClick();
        assertEquals(Intent.ACTION_CHOOSER, next().getAction());
    }

    @Test
    public void feedback_without_text_is_not_sent_and_a_saved_draft_comes_back() throws Exception {
        MainActivity main = me("13200005404");
        FeedBackActivity fb = open(main.findViewById(R.id.main_more_feedback), FeedBackActivity.class);
        // The size check at the end proves that neither the empty submit nor the draft save added
        // a feedback.
        int before = StartApp.apiServer().getFeedbacks().size();
        fb.findViewById(R.id.btn_submit).performClick();
        // With empty input, submit shows the content hint as a toast instead of sending.
        assertEquals(fb.getString(R.string.text_hint_feed_back_content), ProfileTest.toast());

        ((EditText) fb.findViewById(R.id.et_input)).setText("草稿：还没写完");
        // Saving finishes the form, and reopening it from the same main activity must restore the
        // text, so the draft outlives the first FeedBackActivity.
        fb.findViewById(R.id.btn_save).performClick();
        assertTrue(fb.isFinishing());
        FeedBackActivity again = open(main.findViewById(R.id.main_more_feedback), FeedBackActivity.class);
        assertEquals("草稿：还没写完", ((EditText) again.findViewById(R.id.et_input)).getText().toString());
        assertEquals(before, StartApp.apiServer().getFeedbacks().size());
    }
}
