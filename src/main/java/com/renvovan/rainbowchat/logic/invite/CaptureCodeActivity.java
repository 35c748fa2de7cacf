/*
 * Hosts a QR scanner fragment and also lets the user pick a picture from the album, decoding both
 * through the same analyzeListener. A decoded text is URL-decoded and accepted only when it splits
 * on '|' into exactly four parts. An accepted text is handed to InviteGroupInfoActivity, and this
 * screen closes. The static lightOn tracks the requested torch state and is reset on each
 * onCreate.
 */
package com.renvovan.rainbowchat.logic.invite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.selsatec.android.ImagePicker;
import com.selsatec.android.UriUtils;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.WidgetUtils;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.utils.DensityUtils;

import java.io.File;
import java.net.URLDecoder;

public class CaptureCodeActivity extends ActivityRoot {
    private CaptureFragment captureFragment;
    /**
     * Static, so it is shared by every instance of this screen; onCreate sets it back to false.
     */
    public static boolean lightOn = false;
    private Button albumButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lightOn = false;
        initViews();
    }

    private void initViews() {
        customeTitleBarResId = R.id.groupchat_groupmember_list_view_titleBar;
        setContentView(R.layout.activity_code_capture);
        getCustomeTitleBar().getRightGeneralButton().setVisibility(View.VISIBLE);
        // Right margin of 15dp and height of 32dp, converted to pixels for this screen's density.
        WidgetUtils.setMargins(getCustomeTitleBar().getRightGeneralButton(),0,0,DensityUtils.dpToPx(this,15.0F),0);
        WidgetUtils.setHeight(getCustomeTitleBar().getRightGeneralButton(), DensityUtils.dpToPx(this,32.0F));
        albumButton = getCustomeTitleBar().getRightGeneralButton();
        albumButton.setBackgroundResource(R.drawable.common_btn_red_2018);
        albumButton.setTextColor(getResources().getColor(R.color.white));
        albumButton.setEnabled(true);
        albumButton.setText("相册");
        // This local shadows the field; it is copied into the field after the fragment transaction
        // is committed.
        CaptureFragment captureFragment;
        setTitle("扫一扫");
        //替换我们的扫描控件
        CodeUtils.setFragmentArgs(
            captureFragment = new CaptureFragment(),
            R.layout.my_camera);
        // analyzeListener is an instance field initialised when the object is built, before
        // onCreate runs, so it is already set here.
        captureFragment.setAnalyzeCallback(analyzeListener);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
        this.captureFragment = captureFragment;
        // 切换闪光灯开关
        ((LinearLayout)findViewById(R.id.linear1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is computed first and stored only after CodeUtils has been told,
                // so lightOn mirrors the last request.
                boolean lightOnNow = !lightOn;
                CodeUtils.isLightEnable(lightOnNow);
                lightOn = lightOnNow;
            }
        });
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1002 is the request code that onActivityResult checks for.
                ImagePicker.pickFromAlbum(CaptureCodeActivity.this, 1002);
            }
        });
    }

    CodeUtils.AnalyzeCallback analyzeListener = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap bitmap, String result) {
            Log.e("CaptureCodeActivity", "code = " + result);
            try {
                // The single-argument decode uses the platform default charset; text with a
                // malformed percent escape throws and is kept as read.
                result = URLDecoder.decode(result);
            } catch (IllegalArgumentException e) {
                // Text that cannot be decoded is kept as it was read.
            }
            Log.e("CaptureCodeActivity", "code1 = " + result);

            // The split argument is a regex, so the pipe is escaped, and trailing empty parts are
            // dropped. For example, 'u1|Nick|g9|Group' gives four parts and is accepted, while
            // 'u1|Nick|g9|' gives three and is rejected.
            String[] ss = result.split("\\|");
            if (result.contains("|") && ss.length == 4) {
                Intent intent = new Intent(CaptureCodeActivity.this, InviteGroupInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("result_type", 1);
                bundle.putString("result_string", result);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                WidgetUtils.showToast(CaptureCodeActivity.this, "无效群二维码", WidgetUtils.ToastType.WARN);
            }
            // The screen closes after both valid and invalid codes, so a bad scan means opening
            // the scanner again.
            CaptureCodeActivity.this.finish();
        }

        @Override
        public void onAnalyzeFailed() {
            // Unlike a decoded result, a failed decode keeps the screen open so scanning can go
            // on.
            WidgetUtils.showToast(CaptureCodeActivity.this, "识别失败", WidgetUtils.ToastType.WARN);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks are ignored, and a result without a data uri
        // does nothing either.
        if (1002 == requestCode && Activity.RESULT_OK == resultCode) {
            if (data != null && data.getData() != null) {
                // 获取文件选择器返回的Uri
                Uri selectedUri = data.getData();
                // 根据Uri构造File对象
                File selectedFile = UriUtils.getFile(this, selectedUri);
                if (selectedFile != null) {
                    // The chosen image is decoded by file path and reported through the same
                    // listener as a camera scan.
                    CodeUtils.analyzeBitmap(selectedFile.getAbsolutePath(), analyzeListener);
                } else {
                    WidgetUtils.showToast(this, "图片选择失败", WidgetUtils.ToastType.WARN);
                }

            }
        } 
    }
}
