package alarmdata;

import alarm.AlarmItem;

import java.util.Observer;

/**
 * 陌生人（临时聊天）消息提醒的辅助类.
 * <p>
 * 记住最近一条陌生人会话提醒与“有未读”标记，变动时通知观察者（参数为最新的 AlarmItem）。
 */
public class GuestHelper {
    private AlarmItem latestAlarm = null;
    private boolean unreadFlag = false;
    private Observer alarmObserver = null;

    public synchronized AlarmItem getLatestAlarm() {
        return latestAlarm;
    }

    /**
     * 陌生人会话提醒有变动（新消息、未读数变化等）时由 AlarmManager 调用.
     */
    public void onGuestAlarmChanged(AlarmItem item) {
        synchronized (this) {
            latestAlarm = item;
            if (item != null && item.getFlagNum() != null && !"0".equals(item.getFlagNum()))
                unreadFlag = true;
        }
        Observer o = alarmObserver;
        if (o != null)
            o.update(null, item);
    }

    public synchronized void setUnreadFlag(boolean unreadFlag) {
        this.unreadFlag = unreadFlag;
        if (!unreadFlag && latestAlarm != null)
            latestAlarm.setFlagNum("0");
    }

    public void setAlarmObserver(Observer alarmObserver) {
        this.alarmObserver = alarmObserver;
    }
}
