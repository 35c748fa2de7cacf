package app;

import android.content.Context;

import com.luck.picture.lib.entity.LocalMedia;
import com.renvovan.rainbowchat.ChatAppManager;

import java.util.ArrayList;

/**
 * 全局上下文 AppContext 的另一访问入口（部分代码以此名称访问）.
 */
public final class AppHolder {

    /** 发送群聊消息时带上的 q 字段值，未设置时为 null. */
    public static String msgQ = null;

    /** 交给多图发送界面的已选图片（界面销毁时清空）. */
    public static ArrayList<LocalMedia> selectedImages = null;

    private AppHolder() {
    }

    public static AppContext getInstance() {
        return AppContext.getInstance();
    }

    public static Context getContext() {
        return AppContext.getContext();
    }

    public static Context getAppContext() {
        return AppContext.getContext();
    }

    public static ChatAppManager getChatAppManager() {
        return AppContext.getChatAppManager();
    }
}
