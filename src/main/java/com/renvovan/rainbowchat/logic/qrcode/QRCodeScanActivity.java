/*
 * Scans QR codes with the camera and provides the static entry points other screens use to start a
 * scan and to act on its text. initCameraScan configures the CaptureActivity base to decode QR
 * codes over the full area. A picture chosen from the gallery is decoded on a background task, and
 * its text is returned to the caller as this activity's result under CameraScan.SCAN_RESULT.
 * openScanner asks for camera permission and starts the scan with request code 1016.
 * handleScanResult then opens a friend profile for add-user text or the join-group screen for
 * join-group text. The activity is added to ActivityStack in onCreate and removed in onDestroy.
 */
package com.renvovan.rainbowchat.logic.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.selsatec.android.ActivityStack;
import com.selsatec.android.MediaPicker;
import com.selsatec.android.widget.BasePopupWindow;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.king.zxing.CaptureActivity;
import com.king.zxing.DecodeConfig;
import com.king.zxing.DecodeFormatManager;
import com.renvovan.rainbowchat.R;

import app.remote.FriendInfoTask;

import permission.PermissionHelper;

import app.util.IntentFactory;
import app.util.AppLog;

import java.io.IOException;
import java.util.Observable;

import com.king.zxing.analyze.MultiFormatAnalyzer;

import text.StringUtils;
import codec.QRCodeCodec;
import ui.ActivityUtil;
import helper.SchemeParser;

/**
 * 二维码扫描界面。
 *
 */
public class QRCodeScanActivity extends CaptureActivity {

    private static final String LOG_TAG = "QRCodeScanActivity";
    /**
     * A title-bar icon, made visible in initToolbar, that opens the pop-up menu through a
     * throttled listener.
     */
    private ImageView rightIv = null;
    /**
     * Replaced on each showPopMenu call and dismissed in onPopMenuItemClick.
     */
    private QRCodeScanPopMenu popMenu = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is paired with removeActivity in onDestroy.
        ActivityStack.getInstance().addActivity(this);

        this.initToolbar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 从相册选择二维码图片并识别
        if (resultCode == RESULT_OK && data != null && requestCode == 1017) {

            try {
                // Request code 1017 must match onFromPhoto. The whole picture is read into memory,
                // and an IOException is logged and reported to the user.
                Bitmap bmp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                if (bmp != null) {
                    // Decoding runs off the UI thread in decodeBitmap. A null bitmap here shows
                    // the same failure alert as a failed decode.
                    decodeBitmap(bmp);
                } else {
                    AppLog.logError(LOG_TAG, "二维码识别失败，从相册中选择的图片bitmap=null!");
                    WidgetUtils.showAlert(this, getString(R.string.general_error), getString(R.string.qrcode_scan_activity_distinguish_fail));
                }

            } catch (IOException e) {
                AppLog.logError(LOG_TAG, e.getMessage());
                WidgetUtils.showAlert(this, getString(R.string.general_error), getString(R.string.qrcode_scan_activity_distinguish_fail));
            }
        }
    }

    /**
     * 返回按钮事件
     */
    public void onBackClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        //remove Activity
        ActivityStack.getInstance().removeActivity(this);

        super.onDestroy();
    }

    /**
     * 从相册获取二维码图片。
     */
    public void onFromPhoto(View view) {
        // 1017 is the request code that onActivityResult checks before decoding the picked image.
        MediaPicker.pickImageFromGallery(this, 1017);
    }

    /**
     * 显示我的二维码界面。
     */
    public void onShowMyCard(View view) {
        // The factory may return null, and then nothing is opened.
        Intent intent = IntentFactory.newAddUserQrIntent(this);
        if (intent != null)
            startActivity(intent);
    }

    /**
     * Holds only choose-from-album and cancel. Cancel uses the base class's close listener, and
     * the album item uses the listener passed in from showPopMenu.
     */
    private class QRCodeScanPopMenu extends BasePopupWindow {

        private Button selectFromPhotoBtn = null;
        private Button cancelBtn = null;

        public QRCodeScanPopMenu(Activity context, View.OnClickListener clickListener) {
            super(context, clickListener, R.layout.qrcode_scan_activity_popmenu_dialog
                    , R.id.qrcode_scan_activity_popmenu_dialog_pop_layout);
        }

        @Override
        protected void initContentViewComponents(View v) {
            this.selectFromPhotoBtn = v.findViewById(R.id.qrcode_scan_activity_popmenu_dialog_btn_selectFromPhoto);
            this.cancelBtn = v.findViewById(R.id.qrcode_scan_activity_popmenu_dialog_btn_cancel);

            // 关闭按钮事件
            this.cancelBtn.setOnClickListener(this.createCancelClickListener());

            this.selectFromPhotoBtn.setOnClickListener(this.mItemsOnClick);
        }
    }

    private void initToolbar() {
        ActivityUtil.immersiveStatusBar(this, findViewById(R.id.toolbar), 0.2f);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.qrcode_scan_activity_title);

        this.rightIv = findViewById(R.id.ivRight);
        this.rightIv.setVisibility(View.VISIBLE);
        // The listener filters rapid repeat taps before it calls showPopMenu.
        this.rightIv.setOnClickListener(new QRCodeScanClickListener(this));
    }

    /**
     * Starts the scan for the calling activity with request code 1016. If that fails, the error is
     * logged and a camera-not-supported alert is shown. A failure of the alert itself is also only
     * logged.
     */
    private static void startCameraForScan(Activity context, Observable obs, Object obj) {
        // 扫一扫
        try {
            ActivityCompat.startActivityForResult(context, IntentFactory.newQrCodeScanIntent(context), 1016, null);
        } catch (Exception e) {
            AppLog.logError(LOG_TAG, e.getMessage());
            try {
                WidgetUtils.showAlert(context, context.getString(R.string.general_error)
                        , context.getString(R.string.qrcode_scan_activity_not_surpport_camera));
            } catch (Exception ee) {
                AppLog.logError(LOG_TAG, ee.getMessage());
            }
        }
    }

    public static void openScanner(Activity self) {
        // Scanning starts only from the callback given to requestCameraPermission, not directly.
        PermissionHelper.requestCameraPermission(self, (obs, obj) -> {
            startCameraForScan(self, obs, obj);
        }, null);
    }

    /**
     * 右上角popmenu菜单的点击事件。
     */
    private void onPopMenuItemClick(View v) {

        this.popMenu.dismiss();

        final int id = v.getId();
        if (id == R.id.qrcode_scan_activity_popmenu_dialog_btn_selectFromPhoto) {
            // null is passed because onFromPhoto does not read its view.
            onFromPhoto(null);
        }
        // cancel按钮的事件由基类已搞定
    }

    /**
     * 识别二维码图片。
     */
    private void decodeBitmap(Bitmap qrCodeBitmap) {
        if (qrCodeBitmap == null) {
            AppLog.logError(LOG_TAG, "无效的参数：bitmap=null!");
            return;
        }

        // doInBackground runs parseQRCode off the UI thread, and onPostExecuteImpl receives its
        // string result.
        ProgressAsyncTask<Object, Integer, String> t = new ProgressAsyncTask<Object, Integer, String>(this, getString(R.string.qrcode_scan_activity_scaning)) {
            @Override
            protected String doInBackground(Object[] objects) {
                return QRCodeCodec.parseQRCode(qrCodeBitmap);
            }

            @Override
            protected void onPostExecuteImpl(Object resultObj) {
                String result = (String) resultObj;

                // A null result means no code was recognised. The user gets an alert and the
                // screen stays open.
                if (result == null) {
                    AppLog.logError(LOG_TAG, "二维码识别失败，识别从相册中选择的图片后result=null!");
                    WidgetUtils.showAlert(QRCodeScanActivity.this, QRCodeScanActivity.this.getString(R.string.general_error), QRCodeScanActivity.this.getString(R.string.qrcode_scan_activity_distinguish_fail));
                } else {
                    // 将扫码结果回传给调用者
                    Intent intent = new Intent();
                    intent.putExtra(com.king.camera.scan.CameraScan.SCAN_RESULT, result);
                    // The text is returned under CameraScan.SCAN_RESULT with RESULT_OK, so the
                    // caller reads it with parseScanResult, as QRCodeGenerateActivity does, and
                    // this screen closes.
                    QRCodeScanActivity.this.setResult(RESULT_OK, intent);
                    QRCodeScanActivity.this.finish();
                }
            }
        };
        t.execute();
    }

    /**
     * 显示Popmenu菜单。
     *
     */
    public void showPopMenu() {
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                onPopMenuItemClick(v);
            }
        };
        // A fresh menu is built each time, and popMenu always points at the one just shown.
        this.popMenu = new QRCodeScanPopMenu(this, listener);
        // 显示窗口
        this.popMenu.showAtLocation((View) this.findViewById(R.id.qrcode_scan_activity_MainLL),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置

    }

    @Override
    public void initCameraScan() {
        super.initCameraScan();

        final float rateWidth = 0.8f;
        DecodeConfig config = new DecodeConfig();
        config
                .setHints(DecodeFormatManager.QR_CODE_HINTS)
                .setFullAreaScan(true)
                .setAreaRectRatio(rateWidth)
                .setAreaRectVerticalOffset(0)
                .setAreaRectHorizontalOffset(0);
        // Beep, vibration and touch zoom are turned on, and decoding uses MultiFormatAnalyzer with
        // the QR-only config above.
        getCameraScan()
                .setPlayBeep(true)
                .setVibrate(true)
                .setNeedTouchZoom(true)
                .setAnalyzer(new MultiFormatAnalyzer(config));
    }

    /**
     * 处理扫码结果（在onActivityResult里面执行的）。
     *
     * @param result 扫码识别到的结果码
     */
    public static void handleScanResult(Activity self, String result) {
        // Becomes true only in a handled case, which separates a well-formed but unsupported code
        // from one that opened a screen.
        boolean isValid = false;

        if (result != null) {
            try {
                SchemeParser.SchemeResult sr = SchemeParser.parse(result);
                String schemeResult = sr.getScheme();
                String schemeContent = sr.getContent();

                // Both the scheme and the content must be non-empty, or the code is reported as
                // invalid.
                if (!StringUtils.isEmpty(schemeResult, true) && !StringUtils.isEmpty(schemeContent, true)) {

                    // The scheme must match one of these strings exactly. The content is passed on
                    // unchanged to the next screen.
                    switch (schemeResult) {
                        case "example_rainbowchat://add_user/":
                            isValid = true;

                            FriendInfoTask.openFriendProfile(self, schemeContent, null);
                            break;
                        case "example_rainbowchat://join_group/":
                            isValid = true;

                            Intent joinGroupIt = IntentFactory.newJoinGroupIntent(self, schemeContent);
                            self.startActivity(joinGroupIt);
                            break;
                    }

                    // 识别到的二维码不在自己能够处理的范围
                    if (!isValid)
                        WidgetUtils.showToast(self, self.getString(R.string.qrcode_scan_activity_not_surpport_qrcontent), WidgetUtils.ToastType.INFO);
                }
                // 无效的二维码
                else {
                    WidgetUtils.showToast(self, self.getString(R.string.qrcode_scan_activity_not_invalid_qrcode), WidgetUtils.ToastType.INFO);
                }

            } catch (Exception e) {
                AppLog.logError(LOG_TAG, e.getMessage());
            }

        }
        else {
            // A null scan text is reported with the same invalid-code toast as an empty scheme or
            // empty content.
            WidgetUtils.showToast(self, self.getString(R.string.qrcode_scan_activity_not_invalid_qrcode), WidgetUtils.ToastType.INFO);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.qrcode_scan_activity;
    }
}
