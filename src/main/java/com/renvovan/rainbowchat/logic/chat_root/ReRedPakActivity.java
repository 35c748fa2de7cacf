/*
 * Hosts a transparent WebView that shows a red-packet page and returns its outcome to the calling
 * activity. onCreate reads the numPeo extra, builds the page URL from the logged-in user's uid and
 * avatar file name, and loads it. The page then reports back through openSelect on the object
 * exposed to JavaScript as "android". That call either just closes the screen, or sets RESULT_OK
 * with the wallet id and amount pool before closing.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import app.AppContext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.UrlConfig;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包界面，跳转H5，再回传钱包id回来
 */
public class ReRedPakActivity extends AppCompatActivity {

    private WebView webView;
    private String url;
    private String numPeo;

    /**
     * Returns null instead of passing on any exception from AppContext, so callers must handle a
     * missing user.
     */
    protected RosterElementEntity2 getLoginUserEntity() {
        // 当前登陆的用户信息

        try {
            return AppContext.getInstance().getLocalUserInfo();
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_red_pak);

        numPeo = getIntent().getStringExtra("numPeo");

        webView = findViewById(R.id.webview);
        RosterElementEntity entity = getLoginUserEntity();
        // When no user is available nothing is loaded and the WebView stays blank. An empty or
        // missing numPeo becomes "0", so the query ends like "&pfont=43px&numPeo=0&h=" followed by
        // the avatar file name.
        if (entity != null) {
            if (TextUtils.isEmpty(numPeo)) {
                numPeo = "0";
            }

            url = UrlConfig.getHelpBaseUrl() + "givRedEnv.html?userId=" + entity.getUser_uid() + "&pfont=43px&numPeo=" +numPeo+
                    "&h="+ entity.getUserAvatarFileName();
            webView.loadUrl(url);
        }

        // 点击空白区域关闭页面
        findViewById(R.id.v_empty).setOnClickListener(new FinishOnClickListener(this));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 要求webview透明
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getBackground().setAlpha(0);

        // Exposed under the name "android", so the page calls window.android.openSelect(json) to
        // reach the methods annotated with @JavascriptInterface.
        webView.addJavascriptInterface(new H5ToNativeInterface(this), "android");
    }

    public static class H5ToNativeInterface {
        private Context context;

        public H5ToNativeInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void callBack(final String jsonStr) {

        }

        /**
         * 接收H5页面传来的参数
         * type：为1，关闭页面  为0则回传结果并关闭页面
         * data: 发红包成功的id
         * dbAmountPool: 随结果一起回传
         */
        @JavascriptInterface
        public void openSelect(final String jsonStr) {

            // Missing keys fall back to optInt's 0 and optString's empty string, so {"data":"w1"}
            // counts as type 0 and returns walletId "w1" with an empty dbAmountPool. Other type
            // values and malformed JSON are ignored and leave the screen open. The context is cast
            // to Activity, so it must be one.
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    int type = jsonObject.optInt("type");
                    String walletId = jsonObject.optString("data");
                    String dbAmountPool = jsonObject.optString("dbAmountPool");

                    if (type == 1) { //关闭
                        ((Activity) context).finish();
                    } else if (type == 0){ //回传结果
                        Intent intent = new Intent();
                        intent.putExtra("walletId", walletId);
                        intent.putExtra("dbAmountPool", dbAmountPool);
                        ((Activity) context).setResult(Activity.RESULT_OK, intent);
                        ((Activity) context).finish();
                    }
                } catch (JSONException e) {
                }
            }

        }

        @JavascriptInterface
        public void nativeCall(int param) {
        }

    }
}
