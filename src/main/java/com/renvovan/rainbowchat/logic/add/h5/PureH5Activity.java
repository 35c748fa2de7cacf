/*
 * Hosts a web page inside a titled screen and links it to the app through a JavaScript bridge.
 * onCreate reads the url, title and safe flag from the intent, builds the title bar and
 * BridgeWebView, registers the bridge handlers, wires the listeners and then loads the url. Bridge
 * handlers and the more menu fill the shared mMeta field; doShareArticleMeta loads its cover and
 * posts message 0 or 1 to mHandler, which builds the share intent. MyWebViewClient sends app
 * schemes to other apps, using mRedirectionList (cleared in onResume) to avoid repeats, and routes
 * http links ending in apk through doDownApk, which posts message 2 to start a download.
 * File-chooser callbacks are stored when the page asks and completed in onActivityResult.
 */
package com.renvovan.rainbowchat.logic.add.h5;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.selsatec.android.ApkDownloadTask;
import com.selsatec.android.SystemUtils;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.BasePopupWindow;
import com.selsatec.android.widget.WidgetUtils;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.UrlConfig;
import com.renvovan.rainbowchat.utils.ResultCallback;
import com.renvovan.rainbowchat.utils.ActivityIntents;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.add.entity.H5Constants;
import com.renvovan.rainbowchat.utils.LanguageStore;
import com.renvovan.rainbowchat.logic.add.util.BitmapUtil;
import com.renvovan.rainbowchat.logic.add.util.DownInfoUtil;
import com.renvovan.rainbowchat.logic.add.util.Dshare;
import com.renvovan.rainbowchat.logic.add.util.ThirdAppUtil;
import com.renvovan.rainbowchat.logic.add.widget.InputAwareLayout;
import com.renvovan.rainbowchat.logic.add.widget.KeyboardAwareLinearLayout;
import com.renvovan.rainbowchat.logic.add.widget.MyWebChromeClient;
import com.renvovan.rainbowchat.logic.chat_root.meta.ArticleMeta;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds on ActivityRoot, whose custom title bar, $$ string lookup, dealClipboard and
 * needParseClipboard hook are used below.
 */
public class PureH5Activity extends ActivityRoot {

    private static final String TAG = PureH5Activity.class.getSimpleName();

    /**
     * Protected so subclasses can reach the bridge view; it is looked up in initViews and must be
     * set before initH5Data, initView and initDatas touch it.
     */
    protected BridgeWebView webView;
    //
    protected ProgressBar progressView;
    //
    private Button btnMore;
    private Button btnClose;
    private Button btnBack;
    private View layoutForError;

    /**
     * Created lazily on the first tap of the more button and then reused, so isShowShare and
     * isShowTransfer are read only once, when the popup is built.
     */
    private MorenChoicePopWindow menuWindowForMore = null;
    //
    protected String urlFromIntent;
    private String titleFromIntent;
    /**
     * When true, the open-with menu item shows a prompt instead of handing the url to the system;
     * initDataFromIntent clears it for the listed test hosts.
     */
    private boolean forSafeFromIntent;
    private String contentFromIntent;

    /**
     * Request code passed to startActivityForResult in openImageChooserActivity and checked in
     * onActivityResult.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 12;

    /**
     * Callback for the single-Uri file chooser path; onActivityResult uses it only when
     * uploadMessageAboveL is null, and resets it to null after answering.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Callback for the Uri-array file chooser path; when set, it takes priority over
     * mUploadMessage in onActivityResult.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Last Referer header seen by shouldInterceptRequest; it is overwritten only when a request
     * carries that header.
     */
    private String mReferer;
    /**
     * Shows the share row in the more menu; derived from the intent url in initDataFromIntent.
     */
    private boolean isShowShare;
    /**
     * Shows the transfer row in the more menu in place of open-with and copy; taken from
     * H5Constants.getTransfer for the intent url.
     */
    private boolean isShowTransfer;
    /**
     * Article data shared by the bridge handlers, the share dialog, the menu's share item, the
     * Glide callbacks and mHandler; each new bridge call replaces it.
     */
    private ArticleMeta mMeta;
    /**
     * Cover image loaded by Glide; set just before message 0 is posted and reset to null on the
     * default-logo path.
     */
    private Bitmap mBitmap;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener listener;
    /**
     * Root layout that reports when the soft keyboard hides, which triggers the callKeyboardHidden
     * bridge call.
     */
    private InputAwareLayout layoutMain;

    /**
     * Size of the apk found by doDownApk; 0 means nothing is pending, and message 2 returns early
     * in that case.
     */
    private Long newVersionFileSize = 0L;
    /**
     * Url of the apk to download, stored together with newVersionFileSize before message 2 is
     * posted.
     */
    private String downUrl;//下载
    /**
     * Created on the thread that builds the activity, so work posted from the Glide and
     * DownInfoUtil callbacks runs there before startActivity is called.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = null;
            switch (msg.what) {
                // Message 0: share with the cover bitmap that Glide has loaded into mBitmap.
                case 0:
                    // Guards against a message arriving when no article has been parsed.
                    if (mMeta == null) {
                        return;
                    }
                    intent = Dshare.shareAppURL(mMeta.getUrl(), mMeta.getType(), mMeta.getTitle(), mMeta.getContent()
                            , mBitmap, "YOUR_WX_APP_ID", "com.tencent.mm");
                    startActivity(intent);
                    break;
                // Message 1: the cover was empty or failed to load, so the app's default logo is
                // used as the share image.
                case 1:
                    if (mMeta == null) {
                        return;
                    }
                    intent = Dshare.shareAppURL(mMeta.getUrl(), mMeta.getType(), mMeta.getTitle(), mMeta.getContent()
                            , BitmapUtil.getDefaultLogo(PureH5Activity.this), "YOUR_WX_APP_ID", "com.tencent.mm");
                    startActivity(intent);
                    break;
                // Message 2: start the apk download found by doDownApk; a size of 0 means no
                // download is pending.
                case 2:
                    if (0 == newVersionFileSize) {
                        return;
                    }
                    // For example, a response of "1048576" leaves newVersionFileSize at 1048576,
                    // which is not 0, so the task starts with downUrl.
                    ApkDownloadTask downloader = new ApkDownloadTask(PureH5Activity.this, "0", newVersionFileSize, downUrl);
                    try {
                        downloader.start();
                    } catch (Exception e) {
                        WidgetUtils.showToast(PureH5Activity.this, "下载apk出现异常"
                                , WidgetUtils.ToastType.ERROR);

                        Log.d(TAG, "新版下载时遇到错误，" + e.getMessage(), e);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Routes a url by scheme and returns true on every path, including when starting an activity
     * throws. Unlike MyWebViewClient.shouldOverrideUrlLoading, a missing weixin or alipays app
     * only shows a toast here, and the intent is still started.
     */
    private boolean dealRedirection(WebView view, String url) {
        Uri uri = Uri.parse(url);
        Log.e("PureH5Activity", "打印Scheme: " + uri.getScheme() + "==" + url);
        // For http and https urls, the only action is the apk check; the url is still reported as
        // handled.
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {//https协议跳转下载apk
            if (url.endsWith("apk")) {
                //判断后下载安装
                doDownApk(url);
            }
            return true;
        } else {
            try {
                if ("weixin".equals(uri.getScheme()) || "alipays".equals(uri.getScheme())) {
                    if ("alipays".equals(uri.getScheme())) {
                        if (!ThirdAppUtil.isAliPayInstalled(this)) {
                            Toast.makeText(this, "请先安装支付宝", Toast.LENGTH_LONG).show();
                        }
                    }
                    if ("weixin".equals(uri.getScheme())) {
                        if (!ThirdAppUtil.isWXInstalled(this)) {
                            Toast.makeText(this, "请先安装微信", Toast.LENGTH_LONG).show();
                        }
                    }
                    // De-duplicates launches. If a page redirects to the same app url twice, the
                    // first call adds it to the list and starts the activity; the second finds it
                    // in the list and returns without starting anything, until onResume clears the
                    // list.
                    if (mRedirectionList.size() > 0) {
                        boolean equals = false;
                        for (int i = 0; i < mRedirectionList.size(); i++) {
                            String redirectionUrl = mRedirectionList.get(i);
                            if (url.equals(redirectionUrl)) {
                                equals = true;
                            }
                        }
                        if (equals) {
                            return true;
                        } else {
                            mRedirectionList.add(url);
                            Log.e("PureH5Activity", "跳转");
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                    } else {
                        mRedirectionList.add(url);
                        Log.e("PureH5Activity", "跳转");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                } else {
                    // Any other scheme except this one is reported as handled and nothing further
                    // happens.
                    if ("p59zkz".equals(uri.getScheme())) {
                        Log.e("PureH5Activity", "跳转p59zkz 到九章");
                        doJumpJZ(url);
                    }
                }
            } catch (Exception e) {
                return true;//跳转失败时在此捕获
            }
        }

        return true;
    }

    /**
     * Reads all installed package names. If the package named here is present, nothing happens.
     * Otherwise DownInfoUtil is asked about the url, and on success the url and the returned size
     * (parsed with Long.valueOf) are stored and message 2 is posted. Exceptions, including a
     * response that is not a number, are caught and logged.
     */
    private void doDownApk(final String downUrls) {
        try {
            PackageManager packageManager = getPackageManager();
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
            List<String> packageNames = new ArrayList<>();
            if (packageInfos != null) {
                for (int k = 0; k < packageInfos.size(); k++) {
                    packageNames.add(packageInfos.get(k).packageName.trim());
                }
                if (packageNames.contains("com.sousou.jiuzhang")) {

                } else {
                    DownInfoUtil.download(downUrls, new ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            //记录下载地址和文件大小，提示安装
                            downUrl = downUrls;
                            newVersionFileSize = Long.valueOf(response);
                            mHandler.sendEmptyMessage(2);
                            Log.d(TAG, "download size= " + newVersionFileSize);
                        }

                        // Empty body, so a failed size query starts no download.
                        @Override
                        public void onError(String s) {

                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "doDownApk  = " + e.getLocalizedMessage());
        }
    }

    /**
     * Opens the url with ACTION_VIEW in a new task when the package named below is installed;
     * otherwise it shows a warning toast. Errors from the package query or startActivity are
     * caught and logged.
     */
    private void doJumpJZ(String url) {
        try {
            PackageManager packageManager = getPackageManager();
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
            List<String> packageNames = new ArrayList<>();
            if (packageInfos != null) {
                for (int k = 0; k < packageInfos.size(); k++) {
                    packageNames.add(packageInfos.get(k).packageName.trim());
                }
                //判断包名是否安装过
                if (packageNames.contains("com.sousou.jiuzhang")) {
                    //安装过 进行跳转
                    Log.e(TAG, "装过九章");
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    //没有安装过
                    WidgetUtils.showToast(this, "尚未安装九章客户端，请先下载安装！"
                            , WidgetUtils.ToastType.WARN);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "跳转九章报错  = " + e.getLocalizedMessage());
        }
    }

    /**
     * App urls already launched in this foreground session; onResume clears it so the same link
     * can be launched again after returning.
     */
    private List<String> mRedirectionList = new ArrayList<>();

    /**
     * Requires mMeta to be non-null, since it is read immediately. A non-empty cover is loaded by
     * Glide: success stores the bitmap and posts 0, failure clears it and posts 1. An empty cover
     * posts 1 straight away.
     */
    private void doShareArticleMeta() {
        //开始分享
        if (!TextUtils.isEmpty(mMeta.getCover())) {
            Glide.with(this)
                    .asBitmap()
                    .load(mMeta.getCover())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            mBitmap = null;
                            mHandler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            //准备分享
                            mBitmap = resource;
                            mHandler.sendEmptyMessage(0);
                        }
                    });
        } else {
            mBitmap = null;
            mHandler.sendEmptyMessage(1);
        }
    }

    @Override
    protected boolean needParseClipboard() {
        return false;
    }

    /**
     * Tells the page through the bridge handler callKeyboardHidden, with empty data, that the
     * keyboard was hidden; the page's reply is only logged.
     */
    private void initCallMethodKeyboardHidden() {//键盘被收起 或是隐藏掉
        Log.d("PureH5Activity", "指定registerHandler1 " + "initCallMethodTransfer");
        webView.callHandler("callKeyboardHidden", "", new CallBackFunction() {

            @Override
            public void onCallBack(String data) {
                Log.d("PureH5Activity", "指定registerHandler1 " + "call " + " data = " + data);
            }

        });
    }

    /**
     * Calls the page's callTransfer bridge handler with empty data; the reply is only logged.
     */
    private void initCallMethodTransfer() {
        Log.d("PureH5Activity", "指定registerHandler1 " + "initCallMethodTransfer");
        webView.callHandler("callTransfer", "", new CallBackFunction() {

            @Override
            public void onCallBack(String data) {
                Log.d("PureH5Activity", "指定registerHandler1 " + "call " + " data = " + data);
            }

        });
    }

    /**
     * Registers the handlers that page scripts can call by name. It runs from initViews after
     * webView is found and before the url is loaded.
     */
    private void initH5Data() {
        webView.registerHandler("userToken", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction responder) {
                // Replies only when a local user exists and the current page's host matches the
                // app server's base host or the stored white domain, as judged by
                // H5Constants.isHostInDomain. In any other case responder is not called, so the
                // page's callback gets no reply.
                RosterElementEntity re = MyApplication.getInstance(PureH5Activity.this).getClientManager().getLocalUserInfo();
                // 用户信息只交给本应用服务器或白名单域名下的页面
                String page = webView.getUrl();
                String whiteDomain = LanguageStore.getString(PureH5Activity.this, H5Constants.WHITE_DOMAIN, "");
                if (re != null && (H5Constants.isHostInDomain(page, Uri.parse(UrlConfig.getBaseUrl()).getHost())
                        || H5Constants.isHostInDomain(page, whiteDomain))) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("app_id", re.getUser_uid());
                        object.put("phone", re.getUser_mail());
                        object.put("name", re.getNickname());
                        // The avatar link is the fixed prefix plus the user's avatar file name.
                        object.put("upic", "http://cdn.avatar-host.example/avatar/" + re.getUserAvatarFileName());
                        object.put("rbt", re.getRbt());
                        // Concatenating with an empty string sends the JSON text of the object.
                        responder.onCallBack(object + "");
                        Log.d("PureH5Activity", "指定registerHandler1 " + "temp1 =" + object);
                    } catch (Exception e) {
                        Log.d("PureH5Activity", "指定registerHandler1 " + "temp1 =" + e.getMessage());
                    }
                }
            }

        });
        //分享
        webView.registerHandler("registerTransfer", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction responder) {
                Log.d("PureH5Activity", "指定registerHandler1" + "分享 " + " register data = " + data);
                // Replaces mMeta with the page's article and asks the user to confirm before
                // sharing.
                mMeta = ArticleMeta.fromJSON(data);
                //弹出分享框
                showArticleSendDialog(mMeta);
            }
        });
        //分享
        webView.registerHandler("shareWx", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction responder) {
                Log.d("PureH5Activity", "指定registerHandler1" + "分享 " + " data = " + data);
                // Type "3" goes through the confirm dialog; any other type, including a missing
                // one, is shared at once.
                mMeta = ArticleMeta.fromJSON(data);
                //3 文章类型不直接分享，其他的直接分享
                if ("3".equals(mMeta.getType())) {
                    //弹出分享框
                    showArticleSendDialog(mMeta);
                } else {
                    doShareArticleMeta();
                }
            }

        });
        //
        webView.registerHandler("openWebUrl", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction responder) {
                Log.d("PureH5Activity", "指定registerHandler1" + "分享 " + " data = " + data);
                // Reuses ArticleMeta parsing only to get the url, which is opened in an external
                // app through a chooser.
                mMeta = ArticleMeta.fromJSON(data);
                //用浏览器打开
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mMeta.getUrl()));
                // resolveActivity returns null when no installed app can view the url, so a toast
                // is shown instead of starting an activity that cannot open.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    intent.resolveActivity(getPackageManager());
                    startActivity(Intent.createChooser(intent, "请选择浏览器"));
                } else {
                    Toast.makeText(getApplicationContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
                }
            }

        });
        //
        webView.registerHandler("openWx", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction responder) {
                Log.d("PureH5Activity", "指定registerHandler1" + "分享 " + " data = " + data);
                // Opens the url in a new common web activity with the safe flag set to true; an
                // empty url is ignored.
                mMeta = ArticleMeta.fromJSON(data);
                if (!TextUtils.isEmpty(mMeta.getUrl())) {
                    Intent i = ActivityIntents.createCommonWebActivityIntent(PureH5Activity.this, mMeta.getUrl(), "", true);
                    startActivity(i);
                }
            }
        });
    }

    /**
     * Runs last in onCreate, so the bridge handlers, clients and settings are all in place before
     * the first page loads.
     */
    private void initDatas() {
        // load url
        webView.loadUrl(urlFromIntent);
    }

    /**
     * Back steps through the page history and finishes only when there is none; close finishes
     * straight away; tapping the error layout reloads the page.
     */
    private void initViewListeners() {
        // click the more button listener
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu();
            }
        });
        //
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads an empty url before finishing.
                webView.loadUrl("");
                finish();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        layoutForError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadPage();
            }
        });
        layoutMain.addOnKeyboardHiddenListener(new KeyboardAwareLinearLayout.OnKeyboardHiddenListener() {
            @Override
            public void onKeyboardHidden() {
                initCallMethodKeyboardHidden();
            }
        });
    }

    /**
     * Sets up WebView storage, image loading, pop-ups, viewport and cache, plus the two clients
     * that handle navigation, progress, titles and file choosing.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @SuppressWarnings("deprecation")
    private void initView() {
        // webview settings

        WebSettings webSettings = webView.getSettings();
        // 设置编码
        webSettings.setDefaultTextEncodingName("UTF-8");
        // 启用localStorage、sessionStorage必须设置此属性
        webSettings.setDomStorageEnabled(true);
        webView.setDefaultHandler(new DefaultHandler());
        // 允许加载图片
        webSettings.setBlockNetworkImage(false);
        // 允许JS弹出窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        //
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Adds the marker to the end of the existing user agent instead of replacing it.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "YMCC/0.1.11");
        // MyWebViewClient extends BridgeWebViewClient and defers to super for urls it does not
        // consume, so the bridge library's own handling still runs.
        webView.setWebViewClient(new MyWebViewClient(webView));

        Log.d("PureH5Activity", "setUserAgentString ：" + webSettings.getUserAgentString());
        //选择文件的回调
        webView.setWebChromeClient(new MyWebChromeClient(new MyWebChromeClient.OpenFileChooserCallBack() {
            @Override
            public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            @Override
            public boolean openFileChooserCallBackAndroid5(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                // Returning true means this activity takes ownership of filePathCallback and must
                // answer it, which onActivityResultAboveL does.
                return true;
            }
        }) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar becomes INVISIBLE and keeps its space; for example, at 45 it is
                // shown and set to 45.
                if (newProgress == 100) {
                    progressView.setVisibility(View.INVISIBLE);  //加载完网页进度条消失
                } else {
                    progressView.setVisibility(View.VISIBLE);   //开始加载网页时显示进度条
                    progressView.setProgress(newProgress);   //设置进度值
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.e("web", "title=" + title);//网页title
                // Empty titles are ignored, so the title from the intent stays until the page
                // supplies one.
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }

            // The legacy overloads below hand off to this one, whose body is empty.
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg);
            }
        });
    }

    /**
     * Updates the error hint, logs load events, records the Referer header and decides which urls
     * leave the WebView.
     */
    private class MyWebViewClient extends BridgeWebViewClient {
        public MyWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e(TAG, "WEB【onPageFinished】 " + url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.e(TAG, "WEB【onPageStarted】");
            // A new load hides any error hint left from a previous failure.
            showErrorHint(false);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e(TAG, "WEB【onReceivedError1】errorCode=" + errorCode + "， description=" + description);
            // Only this older error callback shows the error hint; the two newer ones below only
            // log.
            showErrorHint(true);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.e(TAG, "WEB【onReceivedError2】getErrorCode=" + error.getErrorCode());
            super.onReceivedError(view, request, error);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            Log.e(TAG, "WEB【onReceivedHttpError】getStatusCode=" + errorResponse.getStatusCode());
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // On a certificate error the load is aborted rather than continued.
            handler.cancel(); //默认是cancel(),即传输中断
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
            request.getUrl().toString();
            Map<String, String> headers = request.getRequestHeaders();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                Log.e(TAG, key + " " + value);
            }
            // 记录请求的 Referer
            if (headers.containsKey("Referer")) {
                mReferer = headers.get("Referer");
            }
            return super.shouldInterceptRequest(view, request);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            Log.e("PureH5Activity", "打印Scheme: " + uri.getScheme() + "==" + url);
            if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {//https协议跳转下载apk
                if (url.endsWith("apk")) {
                    //判断后下载安装
                    doDownApk(url);
                }
            } else {
                if ("weixin".equals(uri.getScheme()) || "alipays".equals(uri.getScheme())) {
                    if ("alipays".equals(uri.getScheme())) {
                        if (!ThirdAppUtil.isAliPayInstalled(PureH5Activity.this)) {
                            Toast.makeText(PureH5Activity.this, "请先安装支付宝", Toast.LENGTH_LONG).show();
                            return true;
                        }
                    }
                    if ("weixin".equals(uri.getScheme())) {
                        if (!ThirdAppUtil.isWXInstalled(PureH5Activity.this)) {
                            Toast.makeText(PureH5Activity.this, "请先安装微信", Toast.LENGTH_LONG).show();
                            return true;
                        }
                    }
                    // Example: a second redirect to the same app url in one foreground session
                    // finds it in the list and returns true without starting a new activity.
                    if (mRedirectionList.size() > 0) {
                        boolean equals = false;
                        for (int i = 0; i < mRedirectionList.size(); i++) {
                            String redirectionUrl = mRedirectionList.get(i);
                            if (url.equals(redirectionUrl)) {
                                equals = true;
                            }
                        }
                        if (equals) {
                            return true;
                        } else {
                            mRedirectionList.add(url);
                            Log.e("PureH5Activity", "跳转");
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                    } else {
                        mRedirectionList.add(url);
                        Log.e("PureH5Activity", "跳转");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                    return true;
                } else {
                    if ("p59zkz".equals(uri.getScheme())) {
                        Log.e("PureH5Activity", "跳转p59zkz 到九章");
                        doJumpJZ(url);
                    }
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * The title bar id is set before setContentView, and the bar's buttons are read only after the
     * layout is set. initH5Data and initView come last because they need webView.
     */
    private void initViews() {
        customeTitleBarResId = R.id.common_web_view_activity_titleBar;
        setContentView(R.layout.activity_h5);

        // init title
        setTitle(titleFromIntent);   // set right button
        btnMore = this.getCustomeTitleBar().getRightGeneralButton();
        btnMore.setVisibility(View.VISIBLE);
        btnMore.setText("");
        btnMore.setBackgroundResource(R.drawable.common_title_btn_more);
        btnClose = this.getCustomeTitleBar().getLeftGeneralButton();
        btnClose.setVisibility(View.VISIBLE);
        btnBack = this.getCustomeTitleBar().getLeftBackButton();
        btnBack.setVisibility(View.VISIBLE);
        layoutMain = (InputAwareLayout) findViewById(R.id.ll);
        // init webview
        webView = (BridgeWebView) findViewById(R.id.mbd);
        // init helper
        progressView = (ProgressBar) findViewById(R.id.common_web_view_activity_progressbar);
        layoutForError = findViewById(R.id.common_web_view_activity_errorLL);
        //
        initH5Data();
        initView();
    }

    // show or hide the error hint
    private void showErrorHint(boolean show) {
        if (show) {
            if (layoutForError.getVisibility() == View.VISIBLE)
                return;
            layoutForError.setVisibility(View.VISIBLE);
        } else {
            layoutForError.setVisibility(View.GONE);
        }
    }

    // reload the page
    private void reloadPage() {
        webView.reload();
    }

    // show the more menu
    private void showMoreMenu() {
        if (menuWindowForMore == null) {
            View.OnClickListener itemsOnClick = new View.OnClickListener() {
                public void onClick(View v) {
                    // dissmiss first
                    menuWindowForMore.dismiss();
                    try {
                        switch (v.getId()) {
                            case R.id.common_web_activity_more_choice_dialog_btn_reload:
                                // invoke webview's reload method
                                reloadPage();
                                break;
                            case R.id.common_web_activity_more_dialog_btn_pick_openwith:
                                if (forSafeFromIntent) {
                                    WidgetUtils.showAlert(PureH5Activity.this, $$(R.string.general_prompt),
                                            $$(R.string.common_web_activity_more_choice_safe_hint));
                                } else {
                                    // call system to open the page
                                    SystemUtils.openUrl(PureH5Activity.this, urlFromIntent);
                                }
                                break;
                            case R.id.common_web_activity_more_dialog_btn_pick_copy:
                                SystemUtils.copyToClipboard(PureH5Activity.this, webView.getUrl());
                                WidgetUtils.showToast(PureH5Activity.this, $$(R.string.common_web_activity_more_choice_copy_ok_hint),
                                        WidgetUtils.ToastType.OK);
                                break;
                            case R.id.common_web_activity_more_dialog_btn_pick_share:
                                // Share sends the intent url to the server parser, marks the
                                // result as type "2", then shares it through doShareArticleMeta;
                                // an empty intent url does nothing.
                                if (!TextUtils.isEmpty(urlFromIntent)) {
                                    doParseUrlHttp(urlFromIntent, new ResultCallback() {
                                        @Override
                                        public void onSuccess(String response) {
                                            mMeta = ArticleMeta.fromJSON(response);
                                            //2 外链跳转分享
                                            mMeta.setType("2");
                                            doShareArticleMeta();
                                        }

                                        @Override
                                        public void onError(String msg) {
                                            WidgetUtils.showAlert(PureH5Activity.this, "分享失败", $$(R.string.general_error));
                                        }
                                    }, false);
                                }
                                break;
                            case R.id.common_web_activity_more_dialog_btn_pick_transfer:
                                //处理转账
                                dealClipboard(urlFromIntent, false);
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        Log.w(TAG, e);
                        WidgetUtils.showAlert(PureH5Activity.this, $$(R.string.general_prompt),
                                $$(R.string.general_error));
                    }
                }
            };
            menuWindowForMore = new MorenChoicePopWindow(PureH5Activity.this, itemsOnClick, isShowShare, isShowTransfer);
        }

        menuWindowForMore.showAtLocation(btnMore, Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    // more item
    private static class MorenChoicePopWindow extends BasePopupWindow {
        private Button btn_reload;
        private Button btn_copy;
        private Button btn_openwith;
        private Button btn_share;
        private Button btn_cancel;
        private LinearLayout ll_share;
        private LinearLayout ll_transfer;
        private Button btn_transfer;


        public MorenChoicePopWindow(Activity cxt, View.OnClickListener itemsOnClick, boolean show) {
            // The views used in the body below are assigned in initContentViewComponents, so that
            // method must have run by the time super returns.
            super(cxt, itemsOnClick, R.layout.common_web_activity_more_choice_dialog, R.id.common_web_activity_more_choice_dialog_pop_layout);

            this.setInputMethodMode(INPUT_METHOD_NEEDED);
            this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            if (show) {
                ll_share.setVisibility(View.VISIBLE);
            } else {
                ll_share.setVisibility(View.GONE);
            }
            ll_transfer.setVisibility(View.GONE);
        }

        public MorenChoicePopWindow(Activity cxt, View.OnClickListener itemsOnClick, boolean show, boolean canShowTransfer) {
            super(cxt, itemsOnClick, R.layout.common_web_activity_more_choice_dialog, R.id.common_web_activity_more_choice_dialog_pop_layout);

            this.setInputMethodMode(INPUT_METHOD_NEEDED);
            this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            if (show) {
                ll_share.setVisibility(View.VISIBLE);
            } else {
                ll_share.setVisibility(View.GONE);
            }
            // Transfer mode shows only the transfer button from that group; otherwise open-with
            // and copy are shown and transfer is hidden.
            if (canShowTransfer) {
                ll_transfer.setVisibility(View.VISIBLE);
                btn_openwith.setVisibility(View.GONE);
                btn_copy.setVisibility(View.GONE);
                btn_transfer.setVisibility(View.VISIBLE);
            } else {
                ll_transfer.setVisibility(View.GONE);
                btn_openwith.setVisibility(View.VISIBLE);
                btn_copy.setVisibility(View.VISIBLE);
                btn_transfer.setVisibility(View.GONE);
            }
        }

        @Override
        protected void initContentViewComponents(View contentView) {
            btn_reload = (Button) contentView.findViewById(R.id.common_web_activity_more_choice_dialog_btn_reload);
            btn_copy = (Button) contentView.findViewById(R.id.common_web_activity_more_dialog_btn_pick_copy);
            btn_openwith = (Button) contentView.findViewById(R.id.common_web_activity_more_dialog_btn_pick_openwith);
            btn_share = (Button) contentView.findViewById(R.id.common_web_activity_more_dialog_btn_pick_share);
            ll_share = (LinearLayout) contentView.findViewById(R.id.ll_share);
            btn_transfer = (Button) contentView.findViewById(R.id.common_web_activity_more_dialog_btn_pick_transfer);
            ll_transfer = (LinearLayout) contentView.findViewById(R.id.ll_transfer);
            // 取消按钮
            btn_cancel = (Button) contentView.findViewById(R.id.common_web_activity_more_dialog_btn_cancel);
            btn_cancel.setOnClickListener(createCancelClickListener());

            btn_reload.setOnClickListener(mItemsOnClick);
            btn_copy.setOnClickListener(mItemsOnClick);
            btn_openwith.setOnClickListener(mItemsOnClick);
            btn_share.setOnClickListener(mItemsOnClick);
            btn_transfer.setOnClickListener(mItemsOnClick);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parse data from the intent
        initDataFromIntent();
        // init views
        initViews();
        // init listeners
        initViewListeners();
        // init datas
        initDatas();
    }

    /**
     * The parsed list holds the url at index 0, the title at 1 and the safe flag at 2; the casts
     * depend on that order.
     */
    protected void initDataFromIntent() {
        ArrayList datas = ActivityIntents.parseCommonWebActivityIntent(getIntent());
        urlFromIntent = (String) datas.get(0);
        titleFromIntent = (String) datas.get(1);
        forSafeFromIntent = (boolean) datas.get(2);
        //从 H5Constants 判断是否显示转账
        isShowTransfer = H5Constants.getTransfer(urlFromIntent);
        // Share is offered only when the trimmed url starts with the prefix tested here.
        isShowShare = urlFromIntent.trim().startsWith("https://mp.weixin.qq.com");
        //测试地址则清除安全标记
        if (urlFromIntent.trim().startsWith("http://web.alpha.example/")
                || urlFromIntent.trim().contains("gamma.example")
                || urlFromIntent.trim().startsWith("http://web.beta.example/")
                || urlFromIntent.trim().startsWith("http://192.168.43.147:9020")
                || urlFromIntent.trim().contains("beta.example")
        ) {
            forSafeFromIntent = false;
        }
        Log.d(TAG, " urlFromIntent =" + urlFromIntent);
    }

    @Override
    public void onBackPressed() {
        //do web view controller
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == mUploadMessage && null == uploadMessageAboveL) {
                return;
            }
            Uri result = null;
            if (data != null && resultCode == RESULT_OK) {
                result = data.getData();
            }

            if (uploadMessageAboveL != null) {
                // for android 5.0+
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (mUploadMessage != null) {
                // for android < 5.0
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;

        Uri[] results = null;

        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }

        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * Asks for one openable image through a system chooser; the result comes back to
     * onActivityResult under FILE_CHOOSER_RESULT_CODE.
     */
    private void openImageChooserActivity() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }


    @Override
    protected void onPause() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        listener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        };
        audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Releases the focus taken in onPause and drops the manager, so a resume without a
        // previous pause does nothing here.
        if (audioManager != null) {
            audioManager.abandonAudioFocus(listener);
            audioManager = null;
        }
        super.onResume();
        // Clearing the list lets an app link launched before leaving be launched again.
        mRedirectionList.clear();
    }

    /**
     * 弹出文章分享确认框（显示封面、标题、简述），确认后按 {@link #doShareArticleMeta()} 分享.
     */
    private void showArticleSendDialog(ArticleMeta meta) {
        // Does nothing when there is no article or the activity is closing, so no dialog is shown
        // over a finishing screen.
        if (meta == null || isFinishing()) {
            return;
        }
        com.renvovan.rainbowchat.logic.add.dialog.ShareArticleShortDialog dialog =
                com.renvovan.rainbowchat.logic.add.dialog.ShareArticleShortDialog.newInstance(com.alibaba.fastjson.JSON.toJSONString(meta));
        dialog.setListener(item -> {
            if (item != null) {
                mMeta = item;
                doShareArticleMeta();
            }
        });
        dialog.show(getSupportFragmentManager(), "ShareArticleShortDialog");
    }

    /**
     * 请求服务端的文章接口解析网页链接，成功时回调文章信息（ArticleMeta 的JSON）.
     *
     * @param showLoading true 表示请求期间显示加载提示
     */
    private void doParseUrlHttp(String url, final ResultCallback callback, boolean showLoading) {
        // The loading dialog exists only when showLoading is true and is dismissed before the
        // callback runs in either outcome.
        final android.app.ProgressDialog loading = showLoading ? android.app.ProgressDialog.show(this, null, $$(R.string.general_loading)) : null;
        com.renvovan.rainbowchat.logic.add.http.bean.entity.ArticleExampleReq req = new com.renvovan.rainbowchat.logic.add.http.bean.entity.ArticleExampleReq();
        // 2 为外链文章
        req.setType("2");
        req.setBase_url(url);
        // The caller's callback gets the server's reply unchanged; the menu's share item parses it
        // with ArticleMeta.fromJSON.
        com.renvovan.rainbowchat.logic.add.http.bean.ArticleHttp.getInstance().doHBK(req, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if (loading != null) loading.dismiss();
                callback.onSuccess(result);
            }

            @Override
            public void onError(String msg) {
                if (loading != null) loading.dismiss();
                callback.onError(msg);
            }
        });
    }
}
