/*
 * Shows the start layout fading in from 30% to full opacity over two seconds, then opens the login
 * screen and closes itself.
 */
package com.renvovan.rainbowchat.logic.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.selsatec.android.widget.BaseActivity;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;

/**
 * APP入口（闪屏）界面：显示启动画面，动画结束后进入登陆界面。
 * <p>
 * 本界面是App的入口类（BaseActivity的异常现场检查、GeniusService的通知都以它为入口）。
 */
public class SplashActivity extends BaseActivity
{
	@Override
	protected void configStatusBarTextColorDark()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// 标记为正常启动（非入口界面发现该值为-1时会认为App处于异常现场）
		MyApplication.appHearthCheckFlag = 1;
		// The flag is set before super.onCreate, so any check the base class runs in its own
		// onCreate already sees the normal-start value.
		super.onCreate(savedInstanceState);

		View startView = View.inflate(this, R.layout.start, null);
		setContentView(startView);

		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(2000);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationStart(Animation animation) {}

			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationEnd(Animation animation)
			{
				// 进入登陆界面
				startActivity(new Intent(SplashActivity.this, LoginActivity.class));
				// Finishing removes the splash from the back stack, so pressing back on the login
				// screen does not return here.
				finish();
			}
		});
		startView.startAnimation(animation);
	}
}
