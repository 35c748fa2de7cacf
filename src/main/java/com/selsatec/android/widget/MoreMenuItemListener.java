/*
 * Handles taps on the more menu's reload, copy, open-with and close items. It dismisses the popup
 * first and tells the items apart by view id. An exception from any action is logged and shown as
 * a general error alert.
 */
package com.selsatec.android.widget;

import android.view.View;

import com.selsatec.android.InputUtils;
import com.renvovan.rainbowchat.R;

import app.util.AppLog;

// 为弹出窗口实现监听类
class MoreMenuItemListener implements View.OnClickListener
{
	final CommonWebActivity2 activity;

	MoreMenuItemListener(CommonWebActivity2 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		// morePopup is already set here, because showMoreMenu creates the popup together with this
		// listener.
		activity.morePopup.dismiss();
		try
		{
			int id = v.getId();
			// 重新加载
			if (id == R.id.common_web_activity_more_choice_dialog_btn_reload)
			{
				activity.reloadPage();
				return;
			}
			// 复制到剪切板
			if (id == R.id.common_web_activity_more_dialog_btn_pick_copy)
			{
				InputUtils.copyToClipboard(activity, activity.webView.getUrl());
				WidgetUtils.showToast(activity, activity.$$(R.string.common_web_activity_more_choice_copy_ok_hint), WidgetUtils.ToastType.OK);
				return;
			}
			// 用手机浏览器打开
			if (id == R.id.common_web_activity_more_dialog_btn_pick_openwith)
			{
				InputUtils.openInBrowser(activity, activity.webView.getUrl());
				return;
			}
			// 关闭
			if (id == R.id.common_web_activity_more_dialog_btn_close)
			{
				// 从缓存中删除
				activity.removeFromCache();
				// 销毁webview
				activity.destroyWebView();
				// Close removes the WebView from the cache and destroys it before finishing,
				// because onDestroy leaves a minimizable page's WebView alone.
				activity.finish();
				return;
			}

		} catch (Exception e)
		{
			AppLog.logError(CommonWebActivity2.TAG, e.getMessage());
			WidgetUtils.showAlert(activity, activity.$$(R.string.general_prompt), activity.$$(R.string.general_error));
		}
	}
}
