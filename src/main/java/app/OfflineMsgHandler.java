package app;

import android.content.Context;

import com.renvovan.rainbowchat.bean.OfflineMsgSqlBean;
import com.renvovan.rainbowchat.room.service.DBService;

import java.util.ArrayList;
import java.util.List;

import app.util.AppLog;

/**
 * 离线消息入库：拉取离线消息期间生成的插入语句先排队，拉取结束后由 startInsertThread
 * 在后台线程里一次写入本地库（DBService.execute 在一个事务里执行）.
 */
public class OfflineMsgHandler {

    private static final String TAG = OfflineMsgHandler.class.getSimpleName();

    /** 待写库的语句. */
    private final List<OfflineMsgSqlBean> pending = new ArrayList<>();

    public synchronized void saveOfflineSqlBeans(Context context, List<OfflineMsgSqlBean> beans) {
        pending.addAll(beans);
    }

    public synchronized void onOfflineMessagesLoaded(Context context) {
        AppLog.logVerbose(TAG, "离线消息拉取完成，待入库语句" + pending.size() + "条");
    }

    public void startInsertThread() {
        new Thread(() -> {
            List<OfflineMsgSqlBean> batch;
            synchronized (OfflineMsgHandler.this) {
                batch = new ArrayList<>(pending);
                pending.clear();
            }
            if (!batch.isEmpty())
                DBService.INSTANCE.execute(batch);
        }, "offline-msg-insert").start();
    }
}
