/*
 * Opens a web page with a POST body taken from the intent and shows a progress bar until loading
 * passes 80 percent. Link navigation stays inside the WebView. Back steps through the page history
 * and, once the current URL contains st=completed, ends the screen with RESULT_OK for the caller.
 */
package com.renvovan.mall;

import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.selsatec.android.widget.BaseActivity;
import com.renvovan.rainbowchat.R;

import app.util.AppLog;
import mallutil.IntentExtras;

import java.util.ArrayList;
import java.util.Arrays;

public class WebPostActivity extends BaseActivity
{
	/** 打开网页的url */
	private String url;

	/** POST请求的数据（Base64编码后） */
	private byte[] postData;

	/** WebView 控件 */
	private WebView webView;

	/** 网页进度条 */
	private ProgressBar progressBar;

	private LinearLayout progressLayout;

	private Handler handler = new Handler();

	private void initViews()
	{
		this.webView = (WebView) findViewById(R.id.view_web_webview);
		this.progressBar = (ProgressBar) findViewById(R.id.web_view_progressBar);
		this.progressLayout = (LinearLayout) findViewById(R.id.web_view_progressBarLL);
	}

	private void initDataFromIntent()
	{
		// The intent's post params list needs at least two entries: the URL first, then the body
		// text.
		ArrayList<String> params = IntentExtras.getPostParams(this.getIntent());
		this.url = params.get(0);
		// 对POST参数进行Base64编码
		this.postData = Base64.encode(params.get(1).getBytes(), Base64.DEFAULT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_payment_web_view);

		// Must run before postUrl, which sends url and postData.
		initDataFromIntent();

		// Views are looked up after setContentView; any earlier and findViewById would return
		// null.
		initViews();

		// 支持JS
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 支持缩放
		webSettings.setSupportZoom(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

		webView.setWebViewClient(new PostWebViewClient());
		webView.addJavascriptInterface(new BackJsInterface(), "mBack");
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				progressBar.setProgress(newProgress);
				AppLog.logVerbose("WebPostActivity", "==========" + newProgress);
				// Above 80 the progress area is hidden for good; nothing in this class shows it
				// again on later loads.
				if (newProgress > 80)
				{
					progressLayout.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		AppLog.logVerbose("WebPostActivity", url);
		AppLog.logVerbose("WebPostActivity", Arrays.toString(postData));
		// 以POST方式加载页面
		webView.postUrl(url, postData);
	}

	/** 处理返回键：支付完成时结束并返回RESULT_OK，否则网页回退 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
		{
			// The check ignores case, so a URL containing ST=Completed also finishes with
			// RESULT_OK instead of going back.
			String wvl = webView.getUrl().toLowerCase();
			if (wvl.contains("st=completed"))
			{
				setResult(RESULT_OK);
				finish();
			}
			else
				webView.goBack(); // goBack()表示返回webView的上一页面
			return true;
		}
		// With no page history, the default back handling applies.
		return super.onKeyDown(keyCode, event);
	}

	private class PostWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Every link loads in this WebView rather than in an outside browser; returning true
			// tells the WebView the load is already handled.
			view.loadUrl(url);
			return true;
		}
	}

	final class BackJsInterface
	{
	}
}
