package alarm;

/**
 * 首页会话列表（“提醒”）中的一项：一个好友/陌生人/群的会话，或好友请求等通知.
 * <p>
 * 持久化在 Room 的 alarms_history_new 表中（见 DBExtKt 的 mapToAlarmDO / mapToAlarmDTOList）。
 */
public class AlarmItem {
    /** 提醒类型（1 好友请求，4 好友聊天，8 陌生人聊天，9 群聊）. */
    private int alarmType;
    /** 会话对象的id（好友/陌生人uid或群id）. */
    private String dataId;
    /** 标题（会话对象的显示名）. */
    private String title;
    /** 最近一条消息的预览内容. */
    private String alarmContent;
    /** 最近一条消息的时间. */
    private long date;
    /** 未读数（文本形式）. */
    private String flagNum = "0";
    private String extraString1;
    /** 是否置顶. */
    private boolean alwaysTop;
    /** 头像（文件名或地址）. */
    private String userHeadUrl;

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlarmContent() {
        return alarmContent;
    }

    public void setAlarmContent(String alarmContent) {
        this.alarmContent = alarmContent;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getFlagNum() {
        return flagNum;
    }

    public void setFlagNum(String flagNum) {
        this.flagNum = flagNum;
    }

    public String getExtraString1() {
        return extraString1;
    }

    public void setExtraString1(String extraString1) {
        this.extraString1 = extraString1;
    }

    public boolean getAlwaysTop() {
        return alwaysTop;
    }

    public void setAlwaysTop(boolean alwaysTop) {
        this.alwaysTop = alwaysTop;
    }

    public String getUserHeadUrl() {
        return userHeadUrl;
    }

    public void setUserHeadUrl(String userHeadUrl) {
        this.userHeadUrl = userHeadUrl;
    }

    /** 显示名（即标题）. */
    public String getDisplayName() {
        return title;
    }

    /** 头像文件名. */
    public String getAvatarFileName() {
        return userHeadUrl;
    }
}
