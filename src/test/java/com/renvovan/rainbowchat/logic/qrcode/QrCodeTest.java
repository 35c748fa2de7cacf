/*
 * Robolectric tests for the QR features, run against servers started once for the class and drawn
 * at a fixed 360×640 dp screen with native graphics so real QR bitmaps can be encoded and decoded.
 * openMyQrCard logs a user in and walks to that user's own QR card. scanPhoto and capture feed a
 * QR bitmap to a scan screen as a picked photo: the PNG bytes are registered in the content
 * resolver under a content URI, and PickedImages reads them back when the app asks MediaStore for
 * the bitmap. Each test then checks the decoded text, the activity the scan starts, or the toast
 * shown when a code is refused.
 */
package com.renvovan.rainbowchat.logic.qrcode;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.logic.main.LogoutTest;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.logic.chat_group.GroupChattingActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupInfoActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupsTest;
import com.renvovan.rainbowchat.logic.sns_group.JoinGroupActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupInviteCodeShowActivity;
import com.renvovan.rainbowchat.logic.invite.CaptureCodeActivity;
import com.renvovan.rainbowchat.logic.invite.InviteGroupInfoActivity;
import com.renvovan.rainbowchat.logic.main.MainActivity;
import com.renvovan.rainbowchat.logic.more.UserActivity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.renvovan.rainbowchat.network.http.RainbowHttpApiTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import codec.QRCodeCodec;
import helper.SchemeParser;

/** My "add me" QR card drawn and saved; the scan of a QR picture opens what it names; joining a group by its code; a group invite code shown and scanned. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = QrCodeTest.PickedImages.class)
public class QrCodeTest {

    /** Reads a picked picture as Android does (Robolectric's own MediaStore shadow hands back a blank picture). */
    @Implements(MediaStore.Images.Media.class)
    public static class PickedImages {
        /**
         * Opens the URI through the given resolver and decodes whatever bytes the test registered
         * for it; try-with-resources closes the stream, and BitmapFactory returns null for bytes
         * it cannot decode.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri uri) throws java.io.IOException {
            try (java.io.InputStream in = cr.openInputStream(uri)) { return BitmapFactory.decodeStream(in); }
        }
    }

    /**
     * Runs once before the first test of the class, so every helper and test below finds the
     * servers already up.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /** Me page → my profile → its QR button: the QR card of the logged-in user. */
    static QRCodeGenerateActivity openMyQrCard(String phone) throws Exception {
        // Returns the MainActivity of the freshly logged-in user whose phone is given.
        MainActivity main = LogoutTest.loginToMain(phone);
        main.findViewById(R.id.main_tab_more).performClick();
        Thread.sleep(600);   // past the click filter
        main.findViewById(R.id.main_more_settings_currentUserBtn).performClick();
        // The profile screen is started through the application context, so its intent is read
        // from the application's record of started activities, not the MainActivity's.
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), it.getComponent().getClassName());
        // Building the screen from the captured intent keeps the extras MainActivity put in it, so
        // the profile shown is the current user's.
        UserActivity user = Robolectric.buildActivity(UserActivity.class, it).setup().get();
        Thread.sleep(600);   // past the click filter
        user.findViewById(R.id.user_info_other_qrcodeBtn).performClick();
        it = shadowOf(user).getNextStartedActivity();
        // The card gets the intent UserActivity sent, so it draws the QR for that user.
        return Robolectric.buildActivity(QRCodeGenerateActivity.class, it).setup().get();
    }

    /** From a QR card: its menu → scan → the scanner's menu → from photo, the picked picture being QR; returns what the card starts then. */
    static Intent scanPhoto(QRCodeGenerateActivity card, Bitmap qr) throws Exception {
        // The grant is made before the scan item is clicked, so any CAMERA check on the way to the
        // scanner already finds it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Thread.sleep(600);   // past the click filter
        // The title bar's right button opens a popup menu; its scan item is then found in the
        // latest popup window.
        card.getCustomeTitleBar().getRightGeneralButton().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.qrcode_generator_activity_popmenu_dialog_btn_scan).performClick();
        // The scan is started for a result; scan keeps the intent and request code 1016, so the
        // scanner's answer can be handed back to the card later.
        ShadowActivity.IntentForResult scan = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(1016, scan.requestCode);
        QRCodeScanActivity scanner = Robolectric.buildActivity(QRCodeScanActivity.class, scan.intent).setup().get();

        Thread.sleep(600);   // past the click filter
        // The scanner has its own popup menu behind ivRight, whose "select from photo" item starts
        // a picker for a result.
        scanner.findViewById(R.id.ivRight).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.qrcode_scan_activity_popmenu_dialog_btn_selectFromPhoto).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        // Any content URI serves, since the resolver shadow maps this one to the PNG bytes below
        // and PickedImages reads them from it.
        Uri photo = Uri.parse("content://media/external/images/media/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless (the quality of 100 is ignored for it), so the QR modules come back
        // exactly as drawn.
        qr.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(scanner.getContentResolver()).registerInputStream(photo, new java.io.ByteArrayInputStream(png.toByteArray()));
        // Answers the picker as a gallery would: RESULT_OK with the picture's URI as data.
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // The scanner decodes the picture and finishes on its own time, so this polls until it is
        // finishing.
        waitFor(scanner::isFinishing);

        while (shadowOf(card).getNextStartedActivity() != null) ;   // the picker's intent
        // Hands the scanner's result code and intent to the card under the original scan intent,
        // as Android does when the scanner closes.
        shadowOf(card).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // The card reacts to the result asynchronously; only once it has started something is that
        // intent taken and returned.
        waitFor(() -> shadowOf(card).peekNextStartedActivity() != null);
        return shadowOf(card).getNextStartedActivity();
    }

    /**
     * The card must encode the logged-in user's own uid under the add-user scheme, and saving it
     * from the menu must report success.
     */
    @Test
    public void my_qr_card_holds_my_add_user_code_and_is_saved() throws Exception {
        QRCodeGenerateActivity card = openMyQrCard("13200170001");
        // The uid comes from a separate HTTP login, so the expected value does not depend on
        // anything the card shows.
        String uid = RainbowHttpApi.parseRosterElement(RainbowHttpApiTest.login("13200170001", "pw-13200170001")
                .getString("authed_info")).getUser_uid();
        // Casts fail with ClassCastException if the view is not an ImageView or its drawable is
        // not a BitmapDrawable.
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.qrcode_generate_activity_qrIv)).getDrawable()).getBitmap();
        String text = QRCodeCodec.parseQRCode(qr);
        // SchemeParser splits the decoded text into scheme and content; the content must be
        // exactly the uid.
        assertEquals(uid, SchemeParser.parse(text).getContent());
        assertEquals(SchemeParser.SCHEME_ADD_USER, SchemeParser.parse(text).getScheme());
        StartApp.draw(card, "qrcode_generate");

        Thread.sleep(600);   // past the click filter
        // The same menu as in scanPhoto, here used for its save item instead of scan.
        card.getCustomeTitleBar().getRightGeneralButton().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.qrcode_generator_activity_popmenu_dialog_btn_save).performClick();
        // The toast is compared with the app's own string resource, so a change of wording there
        // does not break the test.
        assertEquals(card.getString(R.string.qrcode_generate_activity_qr_save_sucess), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A QR carrying another user's uid in add-user form, scanned from a photo, must start that
     * user's profile screen.
     */
    @Test
    public void scanning_a_friend_code_from_a_photo_opens_his_profile() throws Exception {
        RainbowHttpApiTest.register("13200170003", "pw3");
        String other = RainbowHttpApi.parseRosterElement(RainbowHttpApiTest.login("13200170003", "pw3")
                .getString("authed_info")).getUser_uid();
        // The second user scans a QR built by the test itself at 300 pixels with the other user's
        // uid, so its content is known exactly.
        Intent profile = scanPhoto(openMyQrCard("13200170002"), QRCodeCodec.createQRCode("52im_rainbowchat://add_user/" + other, 300, null));
        assertNotNull(profile);
        // The class is compared by its full name string, since FriendInfoActivity is not imported
        // here.
        assertEquals("com.renvovan.rainbowchat.logic.sns_friend.FriendInfoActivity", profile.getComponent().getClassName());
    }

    /** The owner's group code (group info → QR button), scanned by another user, opens the join screen; joining opens the group chat. */
    @Test
    public void scanning_a_group_code_joins_the_group() throws Exception {
        // b is the member added to the group; the owner logs in with b as a friend so the group
        // can be made with b.
        RosterElementEntity2 b = GroupsTest.user("17200000012");
        MainActivity owner = GroupsTest.loginWithFriends("17200000011", b);
        String gid = GroupsTest.group(b);
        GroupInfoActivity info = GroupsTest.openInfo(GroupsTest.openChat(owner, gid));
        GroupsTest.click(info.findViewById(R.id.groupchat_groupinfo_qrcodeBtn));
        // Takes the activity the QR button just started and builds it as a QRCodeGenerateActivity,
        // which then shows the group's code.
        QRCodeGenerateActivity groupCard = GroupsTest.open(QRCodeGenerateActivity.class);
        Bitmap qr = ((BitmapDrawable) ((ImageView) groupCard.findViewById(R.id.qrcode_generate_activity_qrIv)).getDrawable()).getBitmap();
        StartApp.draw(groupCard, "group_qrcode");

        // A third user, logged in through openMyQrCard, scans the owner's group QR, so the joiner
        // is someone outside the group.
        Intent it = scanPhoto(openMyQrCard("17200000013"), qr);
        // Read after the third login, so joiner is that user's uid.
        String joiner = GroupsTest.me();
        JoinGroupActivity join = Robolectric.buildActivity(JoinGroupActivity.class, it).setup().get();
        TextView name = join.findViewById(R.id.groupchat_join_group_nameView);
        // The group name arrives after a request, so the test waits for non-empty text before
        // drawing and clicking.
        waitFor(() -> name.getText().length() > 0);
        StartApp.draw(join, "join_group");
        GroupsTest.click(join.findViewById(R.id.groupchat_join_group_okBtn));
        // Joining must open the chat of exactly the scanned group, passed in the "__gid__" extra.
        assertEquals(gid, GroupsTest.open(GroupChattingActivity.class).getIntent().getStringExtra("__gid__"));
        // Checks the server side too: the joiner is now among the group's members.
        assertTrue(StartApp.apiServer().getGroupMembers(gid).contains(joiner));
    }

    /** A group of OWNER and MEMBER, and its invite-code screen (unused: started with the group's JSON) as the owner sees it. */
    static GroupInviteCodeShowActivity inviteCode(String owner, String member) throws Exception {
        // Creates the member account and logs the owner in with that member as a friend before the
        // group is made.
        RosterElementEntity2 b = GroupsTest.user(member);
        GroupsTest.loginWithFriends(owner, b);
        String gid = GroupsTest.group(b);
        // Queried as the current user, which after the login above is the owner; the returned JSON
        // is what the screen reads from its extra.
        String json = (String) RainbowHttpApi.queryGroupInfo(gid, GroupsTest.me()).getReturnValue();
        return Robolectric.buildActivity(GroupInviteCodeShowActivity.class, new Intent().putExtra("__groupInfoJson__", json)).setup().get();
    }

    /**
     * Returns the bitmap shown by the ImageView with the given id; the same casts as above apply.
     */
    static Bitmap shown(Activity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    /** The invite code holds inviter uid|nickname|group id|group name; saving it works on Android 11 and later too. */
    @Test
    public void group_invite_code_names_inviter_and_group() throws Exception {
        // The owner from inviteCode is still logged in, so GroupsTest.me() below is the inviter's
        // uid.
        GroupInviteCodeShowActivity show = inviteCode("17200000041", "17200000042");
        // The decoded text is URL-decoded as UTF-8 and split on the pipe, escaped because split
        // takes a regex; parts 0, 2 and 3 are inviter uid, group id and group name.
        String[] parts = java.net.URLDecoder.decode(QRCodeCodec.parseQRCode(shown(show, R.id.iv_code)), "UTF-8").split("\\|");
        assertEquals(GroupsTest.me(), parts[0]);
        assertEquals(((TextView) show.findViewById(R.id.tv)).getText().toString(), parts[3]);
        // The group id in the code must be a real group on the server with the inviter as a
        // member.
        assertTrue(StartApp.apiServer().getGroupMembers(parts[2]).contains(parts[0]));
        StartApp.draw(show, "group_invite_code");
        // Both storage permissions are granted before the save button is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        show.findViewById(R.id.tv_save).performClick();
        assertEquals("图片已保存至本地", ShadowToast.getTextOfLatestToast());
    }

    /** CaptureCodeActivity's album button → the picked picture QR → what the scan screen starts next (null: none). */
    static Intent capture(Bitmap qr, String name) throws Exception {
        // Built with no intent, as the code screen is opened directly here.
        CaptureCodeActivity capture = Robolectric.buildActivity(CaptureCodeActivity.class).setup().get();
        StartApp.draw(capture, "capture_code");
        // The title bar's right button opens the album picker, for a result with request code
        // 1002.
        GroupsTest.click(capture.getCustomeTitleBar().getRightGeneralButton());
        ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(1002, pick.requestCode);
        // The name makes each call's URI distinct, so a second capture in one test does not share
        // the stream registered by the first.
        Uri photo = Uri.parse("content://media/external/images/media/" + name);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        qr.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(capture.getContentResolver()).registerInputStream(photo, new java.io.ByteArrayInputStream(png.toByteArray()));
        shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // Unlike the scanner in scanPhoto, this screen is finishing right after the result is
        // delivered, so no wait is needed.
        assertTrue(capture.isFinishing());
        Intent next;
        while ((next = shadowOf(capture).getNextStartedActivity()) != null && next.getComponent() == null) ;   // the picker's intent
        // next is null when nothing with a component was started after the picker, meaning the
        // code was refused.
        return next;
    }

    /** Scanning a group invite code opens the group's invite screen; any other code is refused. */
    @Test
    public void scanning_a_group_invite_opens_its_invite_screen() throws Exception {
        // Captured before the third user logs in, while the owner's invite screen is still the one
        // built.
        GroupInviteCodeShowActivity show = inviteCode("17200000051", "17200000052");
        Bitmap qr = shown(show, R.id.iv_code);
        String name = ((TextView) show.findViewById(R.id.tv)).getText().toString();
        // A third user does the scanning, so it is someone outside the group.
        LogoutTest.loginToMain("17200000053");
        Intent it = capture(qr, "m5a");
        assertEquals(InviteGroupInfoActivity.class.getName(), it.getComponent().getClassName());
        InviteGroupInfoActivity info = Robolectric.buildActivity(InviteGroupInfoActivity.class, it).setup().get();
        // The invite screen must name the same group the owner's screen showed.
        assertEquals(name, ((TextView) info.findViewById(R.id.tv)).getText().toString());

        // A join-group code is valid QR but not a group invite code, so the capture screen must
        // start nothing and show the refusal toast.
        assertEquals(null, capture(QRCodeCodec.createQRCode("52im_rainbowchat://join_group/1_2", 300, null), "m5b"));
        assertEquals("无效群二维码", ShadowToast.getTextOfLatestToast());
    }

    /** A group invite code whose text is not URL-encoded ("100%") is refused, not a crash. */
    @Test
    public void scanning_an_undecodable_group_invite_is_refused() throws Exception {
        LogoutTest.loginToMain("17200000054");
        // "100%" has a % with no two hex digits after it, which URLDecoder rejects with
        // IllegalArgumentException; the screen must turn that into the same refusal toast.
        assertEquals(null, capture(QRCodeCodec.createQRCode("100%", 300, null), "m5c"));
        assertEquals("无效群二维码", ShadowToast.getTextOfLatestToast());
    }
}
