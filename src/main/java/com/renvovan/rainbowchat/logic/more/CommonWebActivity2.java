/*
 * Shows a web page in a WebView under a custom title bar, using the URL, title and open-externally
 * hint flag read from the launching Intent. onCreate reads the Intent data, builds the views and
 * WebView settings, attaches listeners, then loads the URL. A nested WebViewClient keeps each link
 * inside the same WebView and toggles an error layout that the user taps to reload, while the
 * Chrome client drives the progress bar. A popup menu on the title bar's right button offers
 * reload, copy-URL and open-with actions.
 */
package com.renvovan.rainbowchat.logic.more;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import androidx.annotation.RequiresApi;

import com.selsatec.android.SystemUtils;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.BasePopupWindow;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.utils.ActivityIntents;

import java.util.ArrayList;

/**
 * 通用Web页面展示Activity。
 * 
 */
public class CommonWebActivity2 extends ActivityRoot
{
	// 页面标题
	private String title = null;
	
	private CommonWebActivity2.MoreMenuPopup moreMenu = null;
	
	// 要打开的网页URL
	protected String url = null;
	// 要不要进行"在外部浏览器打开""时的安全性提示
	private boolean safeHintNeeded = false; 
	private Button moreButton;

	private static final String TAG = CommonWebActivity2.class.getSimpleName();
	
	protected ProgressBar progressBar;
	protected WebView webView;
	
	private View errorLayout;
	
	/**
	 * Back first steps through the WebView's own history, which holds the pages reached by links
	 * because shouldOverrideUrlLoading loads them here; the activity closes only when there is no
	 * history left.
	 */
	@Override
	public void onBackPressed() 
	{
		// 能后退则在WebView内后退，否则关闭本页
		 if (webView.canGoBack()) 
		 {
			 webView.goBack();
		 }
		 else 
		 {
			super.onBackPressed();
		 }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// 准备本页的界UI
		initDataFromIntent();
		// The order matters: initViews needs the title read from the Intent, the listener step
		// needs the button and error layout that initViews finds, and the load needs the WebView
		// and its clients already in place.
		initViews();
		initViewListeners();
		initDatas();
	}
	/**
	 * 初始化需要由上以打开本页Activity传入的参数。
	 */
	protected void initDataFromIntent()
	{
		// The opener packs its values by position: index 0 is the URL, 1 the title and 2 a Boolean
		// for the open-externally hint, and the casts below rely on that order.
		ArrayList<Object> dataFromOpener = ActivityIntents.parseCommonWebActivity2Intent(getIntent());
		// 当前需要加载的新页面网址
		this.url = (String)dataFromOpener.get(0);
		// 页面标题
		this.title = (String)dataFromOpener.get(1);
		// 要不要进行"在外部浏览器打开""时的安全性提示
		this.safeHintNeeded = (Boolean)dataFromOpener.get(2);
	}
	
	/**
	 * 初始化UI组件.
	 */
	private void initViews()
	{
		customeTitleBarResId = R.id.common_web_view_activity_titleBar;
		
		// 加载View设置
		this.setContentView(R.layout.common_web_view_activity);
		this.setTitle(this.title);
		
		// 重置标题栏的更多按钮
		moreButton = this.getCustomeTitleBar().getRightGeneralButton();
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setText("");
		moreButton.setBackgroundResource(R.drawable.common_title_btn_more);

		// 获取WebView控件实例
		this.webView = (WebView)findViewById(R.id.common_web_view2_webview);
		this.progressBar = (ProgressBar)findViewById(R.id.common_web_view_activity_progressbar);
		this.errorLayout = findViewById(R.id.common_web_view_activity_errorLL);

        WebSettings settings = webView.getSettings();

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		// 允许JavaScript执行
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

		// 自定义 WebView 的 WebViewClient/WebChromeClient，使这些回调发生在当前的 WebView 中，而不是被执行在一个默认的系统browser上。
		this.webView.setWebViewClient(new CommonWebViewClient());
		this.webView.setWebChromeClient(new WebChromeClient()
		{
			/**
			 * 当进度发生变化时调用。
			 */
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				// hide the progress bar if the loading is complete
				if (newProgress == 100)
				{
					progressBar.setVisibility(View.GONE);
				}
				// make sure the progress bar is visible.
				else
				{
					// 确保progress bar显示出来
					progressBar.setVisibility(View.VISIBLE);
					// For example, a report of 40 shows the bar at 40; the bar is hidden only when
					// 100 arrives and reappears if a later load reports less.
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}
	
	/**
	 * 初始化监听器。
	 */
	private void initViewListeners()
	{
		// 更多
		this.moreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				showMoreMenu();
			}
			
		});
		// 点击错误页面重新加载
		this.errorLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				reloadPage();
			}
		});
	}

	/** 今后数据由此方法中加载 */
	private void initDatas() {
		webView.loadUrl(this.url);
	}
	
	/**
	 * Hides the error layout when a page starts loading and shows it on load errors, so a reload
	 * that succeeds clears an earlier error.
	 */
	private class CommonWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.e(TAG, "WEB【onPageFinished】");
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.e(TAG, "WEB【onPageStarted】");

			//显示正常页面
			showErrorHint(false);
		}
		@RequiresApi(api = Build.VERSION_CODES.M)
        @Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			Log.e(TAG, "WEB【onReceivedError2】" + "getErrorCode="+error.getErrorCode());

			//显示加载出错提示页面
			if (request.isForMainFrame()) {
				// Only main-frame failures show the error page; a failed image or script inside an
				// otherwise loaded page is just logged.
				showErrorHint(true);
			}

			super.onReceivedError(view, request, error);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// This older callback receives no request, so it shows the error page for every error
			// it reports.
			Log.e(TAG, "WEB【onReceivedError1】" + "errorCode="+errorCode+"， description="+description);

			//显示加载出错提示页面
			showErrorHint(true);

			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			// HTTP error statuses such as 404 are only logged; the error layout stays hidden and
			// the page the server returned is shown.
			Log.e(TAG, "WEB【onReceivedHttpError】" + "getStatusCode="+errorResponse.getStatusCode());
			super.onReceivedHttpError(view, request, errorResponse);
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			//加载新的连接地址
			view.loadUrl(url);
			// Returning true after loading the URL in this view keeps every link inside the
			// WebView and its back history instead of handing it to another app.
			return true;
		}
	}

	private void reloadPage() {
		webView.reload();
	}

	private void showErrorHint(boolean isShowErrorHint) {
		if(isShowErrorHint) {
			// When the layout is already visible there is nothing to change, so repeated error
			// callbacks for one load return early.
			if(this.errorLayout.getVisibility() == View.VISIBLE){
				return;
			}
			errorLayout.setVisibility(View.VISIBLE);
		}else {
			errorLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	* 显示MORE窗口
	*/
	private void showMoreMenu() 
	{
		// The popup is built on the first tap and then kept, so each later tap reuses the same
		// window and listener.
		if (moreMenu == null)
		{
			OnClickListener itemsOnClick = new OnClickListener(){
				@Override
				public void onClick(View v)
				{
					// The menu is dismissed before any action runs, so it closes even when the
					// action throws.
					CommonWebActivity2.this.moreMenu.dismiss();
					
					try {

						switch (v.getId()) {
							case R.id.common_web_activity_more_choice_dialog_btn_reload:
								reloadPage();
								break;
							case R.id.common_web_activity_more_dialog_btn_pick_copy: {
								// This copies the URL the activity was opened with, not the page
								// currently shown after following links.
								SystemUtils.copyToClipboard(CommonWebActivity2.this, CommonWebActivity2.this.url);
								WidgetUtils.showToast(
										CommonWebActivity2.this,
										$$(R.string.common_web_activity_more_choice_copy_ok_hint),
										WidgetUtils.ToastType.OK
								);
							}
							break;
							case R.id.common_web_activity_more_dialog_btn_pick_openwith:
								// When the hint flag is set, only the warning is shown and the URL
								// is not opened.
								if (safeHintNeeded) {
									WidgetUtils.showAlert(CommonWebActivity2.this, $$(R.string.general_prompt), $$(R.string.common_web_activity_more_choice_safe_hint));
								} else {
									SystemUtils.openUrl(CommonWebActivity2.this, url);
								}
								break;
							default:
								break;
						}
					} catch (Exception e) {
						Log.w(TAG, e);
						WidgetUtils.showAlert(CommonWebActivity2.this, $$(R.string.general_prompt), $$(R.string.general_error));
					}
				}
			};

			moreMenu = new CommonWebActivity2.MoreMenuPopup(this, itemsOnClick);
		}
		moreMenu.showAtLocation(moreButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/** 更多菜单Popup窗口 */
	private static class MoreMenuPopup extends BasePopupWindow{
		private Button reloadButton;
		private Button openWithButton;
		private Button copyButton;
		private Button transferButton;
		private Button shareButton;
		private Button cancelButton;

		public MoreMenuPopup(Activity context, OnClickListener itemsOnClick){
			super(context, itemsOnClick
					, R.layout.common_web_activity_more_choice_dialog
					, R.id.common_web_activity_more_choice_dialog_pop_layout);
			
			this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			// These two fields are assigned only in initContentViewComponents, so this line relies
			// on the base constructor having called it; hiding them leaves reload, copy, open-with
			// and cancel.
			this.transferButton.setVisibility(View.GONE);
			this.shareButton.setVisibility(View.GONE);
		}
		
		@Override
		protected void initContentViewComponents(View moreMenuView) 
		{
			reloadButton = (Button) moreMenuView
					.findViewById(R.id.common_web_activity_more_choice_dialog_btn_reload);
			copyButton = (Button) moreMenuView
					.findViewById(R.id.common_web_activity_more_dialog_btn_pick_copy);
			openWithButton = (Button) moreMenuView
					.findViewById(R.id.common_web_activity_more_dialog_btn_pick_openwith);
			cancelButton = (Button) moreMenuView
					.findViewById(R.id.common_web_activity_more_dialog_btn_cancel);
			transferButton = (Button) moreMenuView
					.findViewById(R.id.common_web_activity_more_dialog_btn_pick_transfer);
			shareButton = (Button) moreMenuView
					.findViewById(R.id.common_web_activity_more_dialog_btn_pick_share);

			// Cancel gets its listener from createCancelClickListener instead of the shared one,
			// so the activity's switch never sees it; the other five buttons report to
			// mItemsOnClick, which picks an action by view id.
			cancelButton.setOnClickListener(createCancelClickListener());

			// 为各按要添加事件监听器
			reloadButton.setOnClickListener(mItemsOnClick);
			copyButton.setOnClickListener(mItemsOnClick);
			openWithButton.setOnClickListener(mItemsOnClick);
			transferButton.setOnClickListener(mItemsOnClick);
			shareButton.setOnClickListener(mItemsOnClick);
		}
	}
}
