/*
 * Adapts OpenIdHelper to the Plugin2 interface. init stores the context and callback and
 * initializes the helper. fetchIds runs on a new thread, waits one second and then reports the
 * support flag and two IDs to the callback. getAaid and getVaid always return empty strings.
 */
package openid.sdk;

import android.content.Context;

import deviceid.Plugin2;
import deviceid.PluginConfig;

/**
 * OpenID provider
 */
public class OpenIdProvider implements Plugin2 {

    private Context context = null;
    private PluginConfig callback = null;

    @Override
    public void init(Context context, PluginConfig callback) {
        this.context = context;
        this.callback = callback;
        OpenIdHelper.init(context);
    }

    @Override
    public String getAaid() {
        return "";
    }

    @Override
    public String getVaid() {
        return "";
    }

    @Override
    public void fetchIds() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If init was never called, callback is null, so nothing is reported on either
                    // path after the wait.
                    Thread.sleep(1000);
                    if (callback != null) {
                        // Arguments go in this order: support flag, AUID, then OUID.
                        callback.onResult(OpenIdHelper.isSupported(), OpenIdHelper.getAuid(context), OpenIdHelper.getOuid(context));
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        // Any failure, including an uninitialized helper or an interrupted sleep,
                        // is reported as false with null IDs.
                        callback.onResult(false, null, null);
                    }
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public boolean isSupported() {
        return OpenIdHelper.isSupported();
    }

    @Override
    public void release() {

    }

    @Override
    public boolean isFallback() {
        return false;
    }
}
