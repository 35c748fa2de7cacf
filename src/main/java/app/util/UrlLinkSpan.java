/*
 * Makes a text span that opens its stored address in a browsable view activity when clicked,
 * ignoring rapid repeat clicks.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import app.AppContext;

public class UrlLinkSpan extends ClickableSpan {
	private Context context;
	private String url;
	
	public UrlLinkSpan(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	@Override
	public void onClick(View widget) {
		if(AppContext.isFastDoubleClick())
			return;

        if (!TextUtils.isEmpty(url) && !url.startsWith("http://")
				&& !url.startsWith("https://")) {
			url = "http://" + url;
		}

		Uri uri = Uri.parse(url);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		context.startActivity(intent);
    }
}
