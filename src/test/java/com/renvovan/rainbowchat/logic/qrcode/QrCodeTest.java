package com.renvovan.rainbowchat.logic.qrcode;

import static com.renvovan.rainbowchat.logic.main.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.StartApp;
import com.renvovan.rainbowchat.logic.main.LogoutTest;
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

/** M1 my "add me" QR card drawn and saved; M2 the scan of a QR picture opens what it names. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = QrCodeTest.PickedImages.class)
public class QrCodeTest {

    /** Reads a picked picture as Android does (Robolectric's own MediaStore shadow hands back a blank picture). */
    @Implements(MediaStore.Images.Media.class)
    public static class PickedImages {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri uri) throws java.io.IOException {
            try (java.io.InputStream in = cr.openInputStream(uri)) { return BitmapFactory.decodeStream(in); }
        }
    }

    @BeforeClass
    public static void servers() throws Exception {
        StartApp.startServers();
    }

    /** Me page → my profile → its QR button: the QR card of the logged-in user. */
    static QRCodeGenerateActivity openMyQrCard(String phone) throws Exception {
        MainActivity main = LogoutTest.loginToMain(phone);
        main.findViewById(R.id.main_tab_more).performClick();
        Thread.sleep(600);   // past the click filter
        main.findViewById(R.id.main_more_settings_currentUserBtn).performClick();
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), it.getComponent().getClassName());
        UserActivity user = Robolectric.buildActivity(UserActivity.class, it).setup().get();
        Thread.sleep(600);   // past the click filter
        user.findViewById(R.id.user_info_other_qrcodeBtn).performClick();
        it = shadowOf(user).getNextStartedActivity();
        return Robolectric.buildActivity(QRCodeGenerateActivity.class, it).setup().get();
    }

    @Test
    public void my_qr_card_holds_my_add_user_code_and_is_saved() throws Exception {
        QRCodeGenerateActivity card = openMyQrCard("13200170001");
        String uid = RainbowHttpApi.parseRosterElement(RainbowHttpApiTest.login("13200170001", "pw-13200170001")
                .getString("authed_info")).getUser_uid();
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.qrcode_generate_activity_qrIv)).getDrawable()).getBitmap();
        String text = QRCodeCodec.parseQRCode(qr);
        assertEquals(uid, SchemeParser.parse(text).getContent());
        assertEquals(SchemeParser.SCHEME_ADD_USER, SchemeParser.parse(text).getScheme());
        StartApp.draw(card, "qrcode_generate");

        Thread.sleep(600);   // past the click filter
        card.getCustomeTitleBar().getRightGeneralButton().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.qrcode_generator_activity_popmenu_dialog_btn_save).performClick();
        assertEquals(card.getString(R.string.qrcode_generate_activity_qr_save_sucess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanning_a_friend_code_from_a_photo_opens_his_profile() throws Exception {
        RainbowHttpApiTest.register("13200170003", "pw3");
        String other = RainbowHttpApi.parseRosterElement(RainbowHttpApiTest.login("13200170003", "pw3")
                .getString("authed_info")).getUser_uid();
        QRCodeGenerateActivity card = openMyQrCard("13200170002");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);

        // the card's menu → scan: the scanner opens for a result
        Thread.sleep(600);   // past the click filter
        card.getCustomeTitleBar().getRightGeneralButton().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.qrcode_generator_activity_popmenu_dialog_btn_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(1016, scan.requestCode);
        QRCodeScanActivity scanner = Robolectric.buildActivity(QRCodeScanActivity.class, scan.intent).setup().get();

        // the scanner's menu → from photo: the picked picture holds the other user's code
        Thread.sleep(600);   // past the click filter
        scanner.findViewById(R.id.ivRight).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.qrcode_scan_activity_popmenu_dialog_btn_selectFromPhoto).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        Uri photo = Uri.parse("content://media/external/images/media/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        QRCodeCodec.createQRCode("52im_rainbowchat://add_user/" + other, 300, null).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(scanner.getContentResolver()).registerInputStream(photo, new java.io.ByteArrayInputStream(png.toByteArray()));
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        waitFor(scanner::isFinishing);

        while (shadowOf(card).getNextStartedActivity() != null) ;   // the picker's intent
        shadowOf(card).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        waitFor(() -> shadowOf(card).peekNextStartedActivity() != null);
        Intent profile = shadowOf(card).getNextStartedActivity();
        assertNotNull(profile);
        assertEquals("com.renvovan.rainbowchat.logic.sns_friend.FriendInfoActivity", profile.getComponent().getClassName());
    }
}
