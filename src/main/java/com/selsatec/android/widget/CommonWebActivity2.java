/*
 * Hosts a WebView for help pages and minimizable applets, and handles page history, error display,
 * the file chooser, downloads and a JavaScript bridge. Intent extras supply url, title,
 * showMinimize, appId and isRedPacket. initViews then uses either a WebView cached per appId or
 * the layout's own, and init loads a page only when no cached view was found. For minimizable
 * applets, a background thread first checks the start URL and, on an error code, may swap in a
 * backup address or host before loading on the main thread. Minimizing stores the live WebView in
 * an application-wide cache so it outlives finish().
 */
package com.selsatec.android.widget;

import app.AppContext;
import core.AppNavigator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.RequiresApi;

import com.selsatec.android.FileOpener;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.UrlConfig;
import com.renvovan.rainbowchat.bean.AppletListBean;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.alarm.AlarmsFragment;
import com.renvovan.rainbowchat.kt.UrlRuleUtilsKt;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;

import app.remote.AppletBakUrlIpTask;
import app.remote.BakUpUrlInfoTask;
import app.remote.GameAppletUrlTask;
import app.remote.ReportAppletOpenErrorTask;

import app.util.AppHelper;
import app.util.AppLog;
import app.util.DeviceInfo;
import app.util.HttpUtil;
import app.util.IntentFactory;

import common.AppException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于打开网页（如帮助页、小程序页面等），支持最小化为小程序。
 */
public class CommonWebActivity2 extends ActivityRoot
{

	static final String TAG = CommonWebActivity2.class.getSimpleName();
	// 更多菜单弹出窗口
	static class MorePopupWindow extends BasePopupWindow
	{
		/**
		 * Uses the more-choice layout; the input-method-needed mode with adjust-resize lets the
		 * window resize rather than be covered when the keyboard opens.
		 */
		public MorePopupWindow(Activity context, View.OnClickListener itemsOnClick)
		{
			super(context, itemsOnClick, R.layout.common_web_activity_more_choice_dialog, R.id.common_web_activity_more_choice_dialog_pop_layout);

			this.setInputMethodMode(INPUT_METHOD_NEEDED);
			this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		/**
		 * Cancel gets the base class's own listener, while reload, copy, open-with and close all
		 * share mItemsOnClick, which tells them apart by view id.
		 */
		@Override
		protected void initContentViewComponents(View mMenuView)
		{
			//  初始化PopupWindow所需的布局组件
			reloadButton = mMenuView.findViewById(R.id.common_web_activity_more_choice_dialog_btn_reload);
			copyButton = mMenuView.findViewById(R.id.common_web_activity_more_dialog_btn_pick_copy);
			openWithButton = mMenuView.findViewById(R.id.common_web_activity_more_dialog_btn_pick_openwith);
			cancelButton = mMenuView.findViewById(R.id.common_web_activity_more_dialog_btn_cancel);
			closeButton = mMenuView.findViewById(R.id.common_web_activity_more_dialog_btn_close);

			// 取消按钮
			cancelButton.setOnClickListener(createCancelClickListener());
			// 添加button点击事件
			reloadButton.setOnClickListener(mItemsOnClick);
			copyButton.setOnClickListener(mItemsOnClick);
			openWithButton.setOnClickListener(mItemsOnClick);
			closeButton.setOnClickListener(mItemsOnClick);
		}

		private Button reloadButton;
		private Button copyButton;
		private Button openWithButton;
		private Button cancelButton;
		private Button closeButton;
	}

	//关于选择文件
	private ValueCallback<Uri[]> filePathCallback;
	/**
	 * Either the layout's WebView or one taken from MyApplication.webViewCache; initViews may swap
	 * it, so other code must use this field rather than findViewById.
	 */
	protected WebView webView;
	protected ProgressBar progressBar;
	private ImageView backButton;
	private ImageView forwardButton;
	private ImageView refreshButton;
	private ImageView moreImage;
	private Button moreButton;
	private LinearLayout webViewParent;
	private String title;
	// 更多菜单
	CommonWebActivity2.MorePopupWindow morePopup = null;
	private LinearLayout bottomLayout;
	private View divideLine;
	private View errorView;
	private String imageUrl;
	private String appId;
	/**
	 * Set from the intent and by loadPage; initDatas and onMessageEvent load pages without
	 * updating it.
	 */
	private String currentUrl;
	// 从缓存中拿到的webview
	private WebView cachedWebView;
	/**
	 * When set, the bottom navigation bar is shown, the title bar's left and right buttons open
	 * the wallet and record pages, and the title bar more button gets no listener.
	 */
	private boolean isRedPacket;
	protected String url;
	private Context context;
	//是否已经进入过web页面
	private boolean isFirstIn = false;
	private boolean needClearHistory = false;
	//最小化
	private boolean showMinimize;
	//是否已经加载过页面
	private boolean loadedFlag = false;
	//刷新次数
	private int refreshCount = 0;

	/**
	 * 出错时先重新加载一次，再次出错则显示错误页面
	 */
	private void checkToRefresh()
	{
		// onProgressChanged resets refreshCount to 0 when a load reaches 100, so each completed
		// load re-arms one automatic retry; a second main-frame error before that shows the error
		// view.
		if (refreshCount == 0)
		{
			refreshCount++;
			AppLog.logVerbose(TAG, "checkToRefresh:" + refreshCount);
			reloadPage();
		} else
		{
			showErrorView(true);
		}
	}

	/**
	 * Takes the last path segment of the decoded URL without its query. For example
	 * ".../files/app.apk?v=2" is cut at the '?' to ".../files/app.apk" and yields "app.apk". With
	 * no slash, or a trailing slash, the result is "downloadfile". The part from the first dot is
	 * split off and appended back, so "a.tar.gz" comes back whole.
	 */
	public static String extractFileName(String fileUrl)
	{
		fileUrl = Uri.decode(fileUrl);
		String fileName = null;

		if (fileUrl != null)
		{
			//去除查询参数
			int queryIndex = fileUrl.indexOf('?');
			// A '?' at index 0 is left in place; only a query that follows some text is removed.
			if (queryIndex > 0)
				fileUrl = fileUrl.substring(0, queryIndex);

			if (!fileUrl.endsWith("/"))
			{
				// lastIndexOf gives -1 when there is no slash, so index is 0 here and fileName
				// stays null.
				int index = fileUrl.lastIndexOf('/') + 1;
				if (index > 0)
					fileName = fileUrl.substring(index);
			}
		}

		fileName = fileName == null ? "downloadfile" : fileName;

		int typeIndex = fileName.indexOf('.');
		String type = null;
		if (typeIndex > 0)
		{
			type = fileName.substring(typeIndex);
			fileName = fileName.substring(0, typeIndex);
		}

		if (type != null)
			fileName += type;
		return fileName;
	}

	/**
	 * Callback target for GameAppletUrlTask; stores the returned address and loads it at once.
	 */
	private void setUrl(String newUrl)
	{
		this.url = newUrl;
		this.initDatas();
	}

	/**
	 * Keeps the nav buttons and error view in step with page events. initViews installs a new
	 * instance even on a cached WebView, so callbacks reach the current activity's fields.
	 */
	private class PageWebViewClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String canonicalUrl)
		{
			super.onPageFinished(view, canonicalUrl);
			AppLog.logDebug(TAG, "WEB【onPageFinished】:" + canonicalUrl);
			isFirstIn = false;
			//需要清除历史
			if (needClearHistory)
			{
				needClearHistory = false;
				webView.clearHistory();
			}
			updateNavButtons(view);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			AppLog.logDebug(TAG, "WEB【onPageStarted】");
			// Hides the error view whenever a load starts, including the automatic retry from
			// checkToRefresh and the reload started by tapping the error view.
			showErrorView(false);
			updateNavButtons(view);
		}

		/**
		 * Only minimizable pages retry, and only for main-frame failures, so a broken subresource
		 * does not reload the page. The super call passes main-frame errors on to the
		 * four-argument overload below, which shows the error view; the retry's onPageStarted
		 * hides it again.
		 */
		@RequiresApi(api = Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			AppLog.logDebug(TAG, "WEB【onReceivedError2】" + "getErrorCode=" + error.getErrorCode() + ",errMsg:" + error.getDescription());
			if (showMinimize && request.isForMainFrame())
			{
				checkToRefresh();
			}
			super.onReceivedError(view, request, error);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{

			AppLog.logDebug(TAG, "WEB【onReceivedError1】" + "errorCode=" + errorCode + "， description=" + description);
			// Every error reported through this overload shows the error view, with no retry.
			showErrorView(true);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
		{
			AppLog.logDebug(TAG, "WEB【onReceivedHttpError】" + "getStatusCode=" + errorResponse.getStatusCode());
			super.onReceivedHttpError(view, request, errorResponse);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			super.onReceivedSslError(view, handler, error);

		}

		/**
		 * 处理页面跳转
		 *
		 * @param view
		 * @param url
		 * @return
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Loads every navigation in this same WebView and returns true so the WebView does not
			// handle it a second time.
			view.loadUrl(url);
			// 只有不是最小化时生效
			if (!showMinimize)
			{
				// Reveals the title bar close control once the user has navigated away from the
				// first page.
				getCustomeTitleBar().setCloseIsShow(true);
			}
			updateNavButtons(view);

			return true;
		}
	}

	/**
	 * Runs on a background thread because it makes network checks. If url reports an HTTP error
	 * code, each backup IP in AppletBakUrlIpTask.bakUrlIps is tried in order as the host until one
	 * is reachable. The outcome goes to loadResolvedUrl on the main thread, where the WebView must
	 * be used. With no error code, url is loaded as is.
	 */
	private void resolveUrl(String url)
	{
		boolean exists = false;
		String newUrl = null;
		String errorCode = HttpUtil.getHttpErrorCode(url);
		if (errorCode != null)
		{
			for (int i = 0; i < AppletBakUrlIpTask.bakUrlIps.size(); i++)
			{
				// When no candidate is reachable, newUrl still holds the last one tried, so
				// loadResolvedUrl uses exists, not newUrl, to decide what to load.
				newUrl = UrlRuleUtilsKt.replaceHost(url, AppletBakUrlIpTask.bakUrlIps.get(i));
				if (HttpUtil.isUrlReachable(newUrl))
				{
					exists = true;
					break;
				}
			}

			AppLog.logVerbose("newUrl", newUrl);
			// Copied into final locals because the lambda can only capture effectively final
			// variables, and exists and newUrl are reassigned above.
			final boolean finalExists = exists;
			final String finalErrorCode = errorCode;
			final String finalNewUrl = newUrl;
			AppException.runOnMainThread(() -> loadResolvedUrl(finalExists, finalErrorCode, url, finalNewUrl));
		} else
		{
			AppException.runOnMainThread(() -> loadUrlAndClearHistory(url));
		}
	}

	/**
	 * Clears the back/forward list so back navigation does not return to pages from before the
	 * resolved address.
	 */
	private void loadUrlAndClearHistory(String url)
	{
		loadPage(url);
		webView.clearHistory();
	}

	/**
	 * Receives the backup address from BakUpUrlInfoTask. An empty result reports the failure with
	 * the error code and falls back to the original url; otherwise resolveUrl checks the new
	 * address again off the main thread.
	 */
	private void onUrlFetched(String errorCode, String newUrl)
	{
		if (TextUtils.isEmpty(newUrl))
		{
			new ReportAppletOpenErrorTask(context, appId, errorCode, AppHelper.getCurrentUserId(), DeviceInfo.getDeviceKey(), url).execute();
			this.loadPage(url);
		} else
		{
			AppException.runOnBackground(() -> resolveUrl(newUrl));
		}
	}

	/**
	 * Main-thread step after resolveAndFetch. No error code means the start url answered and is
	 * loaded directly; otherwise a backup address is requested for appId.
	 */
	private void fetchAppletUrl(String errorCode)
	{
		if (errorCode == null)
		{
			this.initDatas();
		} else
		{
			new BakUpUrlInfoTask(context, (newUrl) -> onUrlFetched(errorCode, newUrl)).execute(appId);
		}
	}

	/**
	 * When no backup host was reachable, the failure is reported with the original url's error
	 * code, and that url is loaded anyway.
	 */
	private void loadResolvedUrl(boolean exists, String errorCode, String url, String newUrl)
	{
		if (!exists)
		{
			new ReportAppletOpenErrorTask(context, appId, errorCode, AppHelper.getCurrentUserId(), DeviceInfo.getDeviceKey(), url).execute();
		}
		this.loadPage(exists ? newUrl : url);
		this.webView.clearHistory();
	}

	/**
	 * First step for minimizable applets. The error-code check needs the network, so init calls
	 * this on a background thread, and the result is handed to the main thread.
	 */
	private void resolveAndFetch()
	{
		String errorCode = HttpUtil.getHttpErrorCode(url);
		AppException.runOnMainThread(() -> fetchAppletUrl(errorCode));
	}

	/**
	 * 刷新按钮
	 *
	 * @param v
	 */
	private void onRefreshClick(View v)
	{
		reloadPage();
	}

	/**
	 * 更多按钮
	 *
	 * @param v
	 */
	private void onMoreClick(View v)
	{
		showMoreMenu();
	}

	/**
	 * Without a logged-in user, userId stays null and the URL carries the text "null". The
	 * millisecond timestamp makes each request URL different.
	 */
	private void onWalletClick(View v)
	{
		String userId = null;
		if(getLoginUser() != null){
			userId = (getLoginUser().getUser_uid());
		}
		this.loadPage(UrlConfig.getHelpBaseUrl() + "wallet.html?userId=" + userId + "&pfont=43px&isWeb=0&t=" + System.currentTimeMillis());
	}

	/**
	 * Built the same way as onWalletClick, for the red-packet record page.
	 */
	private void onRedPacketRecordClick(View v)
	{
		String userId = null;
		if(getLoginUser() != null){
			userId = (getLoginUser().getUser_uid());
		}
		this.loadPage(UrlConfig.getHelpBaseUrl() + "redPacketRecord.html?userId=" + userId + "&pfont=43px&isWeb=0&t=" + System.currentTimeMillis());
	}

	private void showDownloadError(Exception e)
	{
		WidgetUtils.showToast(self(), "下载遇到错误，" + e.getMessage(), WidgetUtils.ToastType.ERROR);
	}

	/**
	 * Runs on the worker thread started by onDownloadRequested. Streams the response in 1 KB
	 * chunks into a file of that name in the app cache directory, truncating any old contents,
	 * then asks FileOpener to open it. A failure at any point is shown as a toast posted to the UI
	 * thread.
	 */
	private void downloadFile(String url, String fileName)
	{
		AppLog.logVerbose(TAG, "开始下载," + url);
		try
		{
			URL downloadUrl = new URL(url);
			URLConnection cn = downloadUrl.openConnection();
			// Only the read timeout is set; the 60000 ms applies to each blocking read, not to the
			// whole transfer.
			cn.setReadTimeout(60000);
			cn.connect();
			try (InputStream stream = cn.getInputStream())
			{
				if (stream == null)
				{
					throw new RuntimeException("stream is null");
				}
				File myTempFile = new File(AppHelper.getAppCacheDir(), fileName);
				AppLog.logVerbose(TAG, AppHelper.getAppCacheDir().getAbsolutePath());
				if (!myTempFile.exists())
				{
					myTempFile.delete();
					myTempFile.createNewFile();
				}
				try (FileOutputStream out = new FileOutputStream(myTempFile))
				{
					byte[] buf = new byte[1024];
					int len;
					while ((len = stream.read(buf)) > 0)
					{
						out.write(buf, 0, len);
					}
				}
				AppLog.logVerbose(TAG, "下载完成");
				FileOpener.openFile(self(), myTempFile.getAbsolutePath());
			}
		} catch (Exception e)
		{
			self().runOnUiThread(() -> showDownloadError(e));
			AppLog.logVerbose(TAG, "下载遇到错误，" + e.getMessage());
		}
	}

	/**
	 * 网页发起下载时，仅对apk文件提示用户确认后在后台下载
	 */
	private void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimeType, long contentLength)
	{
		String fileName = extractFileName(url);
		if (!fileName.endsWith(".apk"))
		{
			return;
		}
		AppLog.logVerbose(TAG, "提示下载");
		AppLog.logVerbose(TAG, url + ";" + userAgent + ";" + contentDisposition + ";" + mimeType + ";" + contentLength + ";" + fileName);
		new AlertDialogBuilder(this).setTitle(R.string.general_prompt).setMessage("确认下载吗").setPositiveButton(R.string.general_yes, (dialog, which) ->
		{
			WidgetUtils.showToastLong(self(), "正在后台下载...", WidgetUtils.ToastType.INFO);
			// A separate thread keeps the network transfer off the main thread.
			new Thread(() -> downloadFile(url, fileName)).start();
		}).setNegativeButton(R.string.general_no, (dialog, which) ->
		{
			AppLog.logVerbose(TAG, "取消下载");
		}).show();
	}

	/**
	 * 最小化按钮
	 *
	 * @param v
	 */
	private void onMinimizeClick(View v)
	{
		minimizeToApplet();
	}

	public static class JsBridge
	{
		private Context context;

		public JsBridge(Context context)
		{
			this.context = context;
		}

		@JavascriptInterface
		public void callBack(String data)
		{
		}

		@JavascriptInterface
		public void nativeCall(int type)
		{
		}

		/**
		 * Expects a JSON string such as {"type":2,"data":"getWallet"}. Type 2 posts a wallet URL
		 * through EventBus, which onMessageEvent loads, type 4 opens a chat, and type 100 opens
		 * the talk or bet page. Unparseable JSON and unknown combinations do nothing.
		 */
		@JavascriptInterface
		public void openSelect(String type)
		{
			//处理网页请求的原生跳转
			if (!TextUtils.isEmpty(type))
			{
				try
				{
					JSONObject obj = new JSONObject(type);
					int serviceType = obj.optInt("type");
					// optString gives an empty string when data is absent; the wallet branch
					// compares data untrimmed, while the later branches trim it first.
					String data = obj.optString("data");
					//跳转钱包
					if (serviceType == 2 && "getWallet".equals(data))
					{
						RosterElementEntity userEntity = getCurrentUser();
						if (userEntity != null)
						{
							String url = UrlConfig.getHelpBaseUrl() + "wallet.html?userId=" + userEntity.getUser_uid() + "&pfont=40px&isWeb=0&t=" + System.currentTimeMillis();
							// The URL begins with getHelpBaseUrl(), which onMessageEvent requires
							// before loading a posted string.
							EventBus.getDefault().post(url);
						}
					}
					//在线客服
					else if (serviceType == 4 && "getCustomer".equals(data.trim()))
					{
						AlarmsFragment.openChat(context
							, "401462", "示例官方客服", "");
					} else if (serviceType == 100)
					{
						//跳转大厅
						if ("go-talk".equals(data.trim()))
						{
							AppNavigator.talkPage().open(context);
						}
						//跳转下注
						else if ("go-xiazhu".equals(data.trim()))
						{
							AppNavigator.betPage().open(context);
						}
					}
				}
				catch (JSONException e)
				{

				}
			}
		}

		/**
		 * Returns null when there is no local user or reading it throws; the exception message is
		 * logged.
		 */
		protected RosterElementEntity2 getCurrentUser()
		{
			RosterElementEntity2 retUser = null;

			try
			{
				retUser = AppContext.getInstance().getLocalUserInfo();
			} catch (Exception e)
			{
				AppLog.logError(TAG, e.getMessage());
			}
			return retUser;
		}
	}

	/**
	 * Loads url without updating currentUrl, unlike loadPage.
	 */
	private void initDatas()
	{
		webView.loadUrl(url);
	}

	/**
	 * updateNavButtons only dims this button and does not disable it, so this check is what makes
	 * a tap with no history do nothing.
	 */
	private void onBackButtonClick(View v)
	{
		if (webView.canGoBack())
		{
			webView.goBack();
		}
	}

	private void onForwardButtonClick(View v)
	{
		if (webView.canGoForward())
		{
			webView.goForward();
		}
	}

	/**
	 * 使用加载网页的方法
	 *
	 * @param url
	 */
	private void loadPage(String url)
	{
		webView.loadUrl(url);
		this.currentUrl = url;
	}

	/**
	 * 从缓存中删除
	 */
	final void removeFromCache()
	{
		// Only minimizeToApplet puts pages into the cache, and only minimizable pages reach it, so
		// other pages have nothing to remove.
		if (showMinimize)
		{
			MyApplication.removeWebView(appId);
		}
	}

	/**
	 * 刷新
	 */
	final void reloadPage()
	{
		AppLog.logVerbose(TAG, "reloadPage:" + webView.getUrl());
		webView.reload();
	}

	/**
	 * 控制前进后退按钮是否生效
	 *
	 * @param view
	 */
	private void updateNavButtons(WebView view)
	{
		//二级页面
		if (showMinimize)
		{
			// The bottom buttons exist when showMinimize or isRedPacket is set, but only
			// showMinimize pages get their alpha updated. An alpha of 0.3 marks a direction with
			// no history.
			if (view.canGoBack())
			{
				backButton.setAlpha(1.0f);
			} else
			{
				backButton.setAlpha(0.3f);
			}
			if (view.canGoForward())
			{
				forwardButton.setAlpha(1.0f);
			} else
			{
				forwardButton.setAlpha(0.3f);
			}
		}
	}

	/**
	 * 控制错误页面是否生效
	 *
	 * @param toShow
	 */
	private void showErrorView(boolean toShow)
	{
		if (toShow)
		{
			if (errorView.getVisibility() != View.VISIBLE)
			{
				errorView.setVisibility(View.VISIBLE);
			}
		} else
		{
			errorView.setVisibility(View.GONE);
		}
	}

	/**
	 * 最小化为小程序：缓存当前WebView后关闭页面
	 */
	private void minimizeToApplet()
	{
		// Records title, icon, id and current page URL for the applet list, caches the live
		// WebView under appId, then finishes. onDestroy skips destroying it because showMinimize
		// is set, and a later opening with the same appId reattaches it in initViews instead of
		// reloading.
		AppletListBean bean = new AppletListBean();
		bean.appletName = title;
		bean.appletImage = imageUrl;
		bean.appletId = appId;
		bean.appletUrl = webView.getUrl();
		//WebView作缓存
		MyApplication.webViewCache.put(appId, webView);
		MyApplication.cacheApplet(bean);
		MyApplication.webViewIndex = 0;
		finish();
	}

	/**
	 * 显示更多的对话框
	 */
	final void showMoreMenu()
	{
		// Created on first use and reused afterwards, so MoreMenuItemListener can always reach it
		// through morePopup.
		if (morePopup == null)
		{
			// 第一次显示时创建
			MoreMenuItemListener itemsOnClick = new MoreMenuItemListener(this);
			morePopup = new CommonWebActivity2.MorePopupWindow(this, itemsOnClick);
		}
		// 在底部居中显示窗口
		morePopup.showAtLocation(moreButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 销毁webview
	 */
	final void destroyWebView()
	{
		if (webView != null)
		{
			webView.stopLoading();
			webView.destroy();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void init(Bundle savedInstanceState)
	{
		// Reads appId, url, showMinimize and cachedWebView, so initDataFromIntent and initViews
		// must already have set them. A cached WebView already holds its page, so nothing is
		// loaded in that case.
		super.init(savedInstanceState);
		// The current user id is appended straight onto url, with no separator.
		if ("212".equals(appId))
		{
			url += AppHelper.getCurrentUserId();
		}
		// 无缓存webview
		if (cachedWebView == null)
		{
			// 可最小化的小程序页面，先获取可用地址再加载
			if (showMinimize)
			{
				if ("203".equals(appId))
				{
					// This appId gets its address from GameAppletUrlTask, whose callback loads it
					// through setUrl; other applets go through the error-check chain that starts
					// at resolveAndFetch.
					GameAppletUrlTask gameAppletUrlTask = new GameAppletUrlTask(context, (newUrl) -> setUrl(newUrl));
					gameAppletUrlTask.execute();
				} else
				{
					AppException.runOnBackground(() -> resolveAndFetch());
				}
			} else
			{
				this.initDatas();
			}
		}
	}

	/**
	 * 从intent中获取url和title
	 */
	@Override
	protected void initDataFromIntent()
	{
		// Positions 0, 1, 3, 4, 5 and 6 are read, so the list needs at least seven entries; the
		// two Boolean entries are unboxed and must not be null.
		ArrayList<?> data = IntentFactory.getCommonWebExtras(getIntent());
		url = (String) data.get(0);
		title = (String) data.get(1);
		showMinimize = (Boolean) data.get(3);
		imageUrl = (String) data.get(4);
		appId = (String) data.get(5);
		isRedPacket = (Boolean) data.get(6);
		//红包页面
		if (isRedPacket && "196".equals(appId))
		{
			// Without a login, the url stays unchanged.
			if(getLoginUser() != null)
				url += getLoginUser().getUser_uid();
		}
		// Set after any uid was appended, so it matches the url actually loaded.
		currentUrl = url;
	}

	@Override
	protected void initListeners()
	{
		// Red-packet pages instead use the title bar right button for the record page, which
		// initViews wires up.
		if (!isRedPacket)
		{
			// 右边的更多图标按钮的点击监听
			moreButton.setOnClickListener(new MoreButtonListener(this));
		}
		// Tapping the error view reloads the current page.
		errorView.setOnClickListener(new RefreshButtonListener(this));
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// 指定标题栏
		customeTitleBarResId = R.id.common_web_view_activity_titleBar;
		// 设置用于本界面的XML布局文件
		setContentView(R.layout.common_web_view_activity);

		setTitle(title);

		// onCreateWindow and the URL tasks use this field.
		context = this;

		//是否显示最小化按钮
		this.getCustomeTitleBar().setShowMin(showMinimize);
		this.getCustomeTitleBar().setShowMinOnclick(v -> onMinimizeClick(v));

		this.isFirstIn = true;
		AppLog.logVerbose(TAG, "isFirstIn:" + isFirstIn);
		moreButton = this.getCustomeTitleBar().getRightGeneralButton();
		bottomLayout = findViewById(R.id.bt_webview_layout);
		webViewParent = findViewById(R.id.webview_parent);
		divideLine = findViewById(R.id.bt_webview_divide_line);
		// Minimizable and red-packet pages use the bottom back/forward/refresh/more bar; other
		// pages hide it and show the title bar more button, with its text emptied and the more
		// icon as background.
		if (showMinimize || isRedPacket)
		{
			backButton = findViewById(R.id.bt_webview_back);
			forwardButton = findViewById(R.id.bt_webview_back_right);
			refreshButton = findViewById(R.id.bt_webview_refresh);
			moreImage = findViewById(R.id.bt_webview_more);
			bottomLayout.setVisibility(View.VISIBLE);
			divideLine.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(this::onBackButtonClick);
			forwardButton.setOnClickListener(this::onForwardButtonClick);
			refreshButton.setOnClickListener(this::onRefreshClick);
			moreImage.setOnClickListener(this::onMoreClick);
		} else
		{
			bottomLayout.setVisibility(View.GONE);
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setText("");
			moreButton.setBackgroundResource(R.drawable.webview_more);
		}
		//红包页面
		if (isRedPacket)
		{
			this.getCustomeTitleBar().setIsRedPak(true);
			this.getCustomeTitleBar().getLeftGeneralButton().setOnClickListener(this::onWalletClick);
			this.getCustomeTitleBar().getRightGeneralButton().setOnClickListener(this::onRedPacketRecordClick);
		}

		//拿到缓存
		cachedWebView = MyApplication.webViewCache.get(appId);
		AppLog.logVerbose("__a", "cacheWebView=" + (cachedWebView == null));
		//缓存webview不用重新创建
		webView = findViewById(R.id.common_web_view2_webview);
		// A View can have only one parent, so the cached view is detached from its old one before
		// it replaces the layout's fresh WebView.
		if (cachedWebView != null)
		{
			LinearLayout lb = (LinearLayout) cachedWebView.getParent();
			if (lb != null)
			{
				lb.removeView(cachedWebView);
			}
			webViewParent.removeView(webView);
			webView = cachedWebView;
			webViewParent.addView(webView);
			// Sets the nav button alpha right away, because the cached view may already have
			// history and no page event will arrive for it.
			updateNavButtons(webView);
		} else
		{
			webView = findViewById(R.id.common_web_view2_webview);
		}
		WebView.setWebContentsDebuggingEnabled(true);

		progressBar = (ProgressBar) findViewById(R.id.common_web_view_activity_progressbar);
		errorView = findViewById(R.id.common_web_view_activity_errorLL);

		//对webview的设置
		WebSettings webSettings = webView.getSettings();
		// These settings and the clients below are applied to a cached view as well, so its
		// callbacks are rebound to this activity.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setJavaScriptEnabled(true);// 设置可以运行JS脚本
		webSettings.setSupportZoom(true);          //支持缩放
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setDomStorageEnabled(true);// 开启DOM storage
		//使Javascript可以打开window.open
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// With multiple windows supported, window.open calls and links that open a new window
		// reach onCreateWindow below.
		webSettings.setSupportMultipleWindows(true);
		// 指定页面加载完毕后的接口调用监听器
		webView.setWebViewClient(new PageWebViewClient());
		// 添加Webveiw的事件监听给js所使用
		webView.addJavascriptInterface(new CommonWebActivity2.JsBridge(this), "android");
		// 注入一些辅助功能
		webView.setWebChromeClient(new WebChromeClient()
		{
			/**
			 * 新窗口中的链接改为在当前WebView中加载
			 */
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, Message resultMsg)
			{
				// A throwaway WebView is handed back through WebViewTransport. Its client sends
				// the navigation to loadPage on the main WebView and returns true, so the
				// throwaway view never loads it.
				WebView webView = new WebView(context);
				webView.setWebViewClient(new WebViewClient()
				{
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						AppLog.logVerbose(TAG, "WebView web2 shouldOverrideUrlLoading url:" + url);
						loadPage(url);
						return true;
					}
				});
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(webView);
				resultMsg.sendToTarget();
				return true;
			}

			/**
			 * 当前页面进度更新时
			 *
			 * @param view
			 * @param newProgress
			 */
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				// Titles starting with "http" are skipped, which excludes a URL shown as the
				// title; minimizable pages keep the title from the intent.
				String title = view.getTitle();
				//修改标题
				if (!TextUtils.isEmpty(title) && !title.startsWith("http") && !showMinimize)
				{
					setTitle(title);
				}
				// Reaching 100 resets refreshCount, so a later failure gets its automatic retry
				// again.
				if (newProgress == 100)
				{
					refreshCount = 0;
					updateNavButtons(view);
					progressBar.setVisibility(View.GONE);    // 网页加载完成，进度条消失
				} else
				{
					progressBar.setVisibility(View.VISIBLE); // 开始加载网页时显示进度条
					progressBar.setProgress(newProgress);    // 设置进度值
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback)
			{
				super.onShowCustomView(view, callback);
				AppLog.logVerbose(TAG, "onShowCustomView");
			}
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
			{
				// The callback is held until onActivityResult with request code 1. If the chooser
				// cannot start, the callback is dropped and false is returned.
				CommonWebActivity2.this.filePathCallback = filePathCallback;
				Intent intent = null;
				intent = fileChooserParams.createIntent();

				try {
					///开启选择文件
					startActivityForResult(intent, 1);
				} catch (Exception e) {
					CommonWebActivity2.this.filePathCallback = null;
					return false;
				}
				return true;


			}
		});

		webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) ->
		{
			onDownloadRequested(url, userAgent, contentDisposition, mimeType, contentLength);
		});

		// 标题栏返回按钮按页面回退逻辑处理
		getCustomeTitleBar().getLeftBackButton2().setOnClickListener(new BackButtonListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		///文件选择结果回传给网页
		if (requestCode == 1)
		{
			// A result with no pending callback is ignored.
			if (null == CommonWebActivity2.this.filePathCallback)
			{
				return;
			}
			// Cancel, a missing intent or no data gives null, which tells the page nothing was
			// chosen; only the single Uri from getData is passed on.
			Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
			if (null != result)
			{
				///回调uri
				CommonWebActivity2.this.filePathCallback.onReceiveValue(new Uri[]{result});
			} else
			{
				///回调uri
				CommonWebActivity2.this.filePathCallback.onReceiveValue(null);
			}
			// Cleared so the callback is invoked at most once per chooser request.
			CommonWebActivity2.this.filePathCallback = null;
		}
	}

	@Override
	public void onBackPressed() {
		// 回退页面
		if(this.webView.canGoBack())
		{
			// canGoBack guarantees currentIndex is at least 1, so currentIndex - 1 is the entry
			// goBack will show; its URL is read first to decide the title.
			WebBackForwardList history = this.webView.copyBackForwardList();
			String currentUrl = history.getItemAtIndex(history.getCurrentIndex() - 1).getOriginalUrl();
			this.webView.goBack();
			//回退到钱包页面时，重置标题为我的钱包
			if(currentUrl != null && currentUrl.contains("wallet.html"))
			{
				this.setTitle(AppContext.getContext().getString(R.string.text_my_wallet));
			}
		}
		// 无法回退时，可最小化的页面收起为小程序
		else if(showMinimize){
			// With no history left, a minimizable page is kept in the cache rather than closed.
			minimizeToApplet();
		}
		// 直接关闭页面
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy()
	{
		// A minimizable page may have left its WebView in MyApplication.webViewCache, so it is not
		// destroyed here; the close menu item removes and destroys it instead.
		if (!showMinimize)
		{
			destroyWebView();
		}
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return super.onTouchEvent(event);
	}

	/**
	 * Any String posted on the default EventBus arrives here on the main thread. Only URLs under
	 * the help base URL are loaded, such as the wallet URL posted by JsBridge.openSelect.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(String newUrl)
	{
		if (!TextUtils.isEmpty(newUrl) && newUrl.startsWith(UrlConfig.getHelpBaseUrl()))
		{
			webView.loadUrl(newUrl);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Registered only between onStart and onStop, so a URL posted while the activity is
		// stopped is not delivered.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EventBus.getDefault().unregister(this);
	}
}
