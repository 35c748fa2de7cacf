/*
 * Adapts the Plugin2 interface to this app. init stores the Context, which getName, getPath and
 * isAvailable then pass to PluginHelper, so init must run first. The plugin always reports
 * enabled, and pause and destroy do nothing.
 */
package app.plugin;

import android.content.Context;

import pluginapi.ContextUtils;
import pluginapi.Plugin2;
import pluginapi.PluginConfig;

public class ContextPlugin implements Plugin2 {
    private Context ctx;

    @Override
    public String getName() {
        return PluginHelper.getName(ctx);
    }

    @Override
    public String getPath() {
        return PluginHelper.getPath(ctx, ContextUtils.getPackageName(ctx));
    }

    @Override
    public void onPause() {

    }

    @Override
    public void init(Context context, PluginConfig pluginConfig) {
        this.ctx = context;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        return PluginHelper.isAvailable(ctx);
    }

    @Override
    public void onDestroy() {

    }
}
