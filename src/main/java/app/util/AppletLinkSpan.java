/*
 * Makes a text span that, on click, posts the applet's address and id to the default EventBus as a
 * map, leaving any navigation to subscribers.
 */
package app.util;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import com.renvovan.rainbowchat.bean.AppletListBean;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import app.AppContext;

public class AppletLinkSpan  extends ClickableSpan {
    private Context context;
    private AppletListBean applet;

    public AppletLinkSpan(Context context, AppletListBean applet) {
        this.context = context;
        this.applet = applet;
    }

    @Override
    public void onClick(View widget) {
        // Fast repeated clicks do nothing.
        if (AppContext.isFastDoubleClick())
            return;

        // Without an applet the click does nothing; the map keys "url" and "appletId" must match
        // what subscribers read.
        if(applet != null){
            Map<String, Object>  data = new HashMap<>();
            data.put("url", applet.appletUrl);
            data.put("appletId", applet.appletId);
            EventBus.getDefault().post(data);
        }
    }
}
