/*
 * About screen. initViews inflates the layout, looks up the buttons and shows the version.
 * initListeners then wires each button found there to an action, so it depends on those lookups
 * having been done. Terms and privacy open locale-specific pages in the common web screen with a
 * spinner. The website button opens a fixed address without a spinner, and the mail button opens
 * InviteFriendActivity. The three social buttons share one listener that offers fixed text through
 * the system share chooser.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selsatec.android.widget.ActivityRoot;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.UrlConfig;
import com.renvovan.rainbowchat.logic.sns_friend.InviteFriendActivity;

import app.login.LoginHelper;
import app.util.AppHelper;
import app.util.IntentFactory;

/**
 * “关于”界面。
 */
public class AboutActivity extends ActivityRoot
{
	//声明界面组件类型变量
	private Button termsButton = null;
	private Button privacyButton = null;
	private Button websiteButton = null;
    private Button mailButton = null;
	private Button facebookButton = null;
	private Button twitterButton = null;
	private Button tumblrButton = null;

	private TextView versionView = null;

	/**
	 * Starts InviteFriendActivity; the clicked view is ignored.
	 */
	private void sendMail(View v) {
		Intent i = new Intent(this, InviteFriendActivity.class);
		startActivity(i);
	}

	private void openTerms(View v) {
		// A Chinese locale picks the CN agreement address; every other locale gets the default
		// one.
		String url = AppHelper.isChineseLocale() ? UrlConfig.getAgreementCnUrl() : UrlConfig.getAgreementUrl();
		openWebPage(url, $$(R.string.main_about_terms_conditions), true);
	}

	private void openPrivacy(View v) {
		String url = AppHelper.isChineseLocale() ? UrlConfig.getPrivacyCnUrl() : UrlConfig.getPrivacyUrl();
		openWebPage(url, $$(R.string.main_about_privacy_policy), true);
	}

	private void openWebsite(View v) {
		String url = "http://www.official-site.example";
		// false turns the loading spinner off for the website, unlike the terms and privacy pages.
		openWebPage(url, $$(R.string.main_about_official_website), false);
	}

	/**
	 * Sends the same fixed plain-text extra whichever social button was tapped; the chooser lets
	 * the user pick the receiving app.
	 */
	private void shareApp(View v) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, "The email subject text");

		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, "Choose Share Client"));
	}

	private void openWebPage(String url, String title, boolean showSpinner)
	{
		// IntentFactory builds the intent for the common web screen from the address, the title
		// and the spinner flag.
		Intent intent = IntentFactory.newCommonWebIntent(this, url, title, showSpinner);
		startActivity(intent);
	}
	
	@Override
	protected void initListeners()
	{
		mailButton.setOnClickListener(v -> sendMail(v));

		termsButton.setOnClickListener(v -> openTerms(v));

		privacyButton.setOnClickListener(v -> openPrivacy(v));

		websiteButton.setOnClickListener(v -> openWebsite(v));

		// One listener instance is shared by the three social buttons because they all do the same
		// thing.
		View.OnClickListener click = v -> shareApp(v);
		facebookButton.setOnClickListener(click);
		twitterButton.setOnClickListener(click);
		tumblrButton.setOnClickListener(click);
	}

	
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		super.customeTitleBarResId = R.id.main_about_titleBar;

		//设置布局文件
		this.setContentView(R.layout.main_about);
		
		// 初始化所有界面按钮对象的引用
		termsButton = (Button)findViewById(R.id.main_about_terms_conditions);
		privacyButton = (Button)findViewById(R.id.main_about_privacy_policy);

		facebookButton = (Button)findViewById(R.id.main_about_facebook);
		twitterButton = (Button)findViewById(R.id.main_about_twitter);
		tumblrButton = (Button)findViewById(R.id.main_about_tumblr);

		websiteButton = (Button)findViewById(R.id.main_about_official_website);

        mailButton = (Button)findViewById(R.id.main_about_mail);

		versionView = (TextView)findViewById(R.id.main_about_versionView);

		// The version name is followed by the code in parentheses, e.g. name 2.0 and code 15
		// display as "2.0(15)".
		versionView.setText(LoginHelper.getVersionName() + "(" + LoginHelper.getVersionCode() + ")");


		// 设置本界面标题栏文本
		this.setTitle(R.string.main_about_title);
	}
}
