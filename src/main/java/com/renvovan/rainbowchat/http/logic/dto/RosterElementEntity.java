/*
 * User or friend record parsed from server JSON by field name. It also carries a live status that
 * notifies observers whenever it is set. The observer list is static, so one registration hears
 * about every instance. It is guarded by a lock on the list itself. setLiveStatus copies the list
 * under that lock and calls the observers outside it, passing {nickname, status, uid}. The display
 * helpers pick a remark over the nickname and read the sex flag.
 */
package com.renvovan.rainbowchat.http.logic.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Observer;

/**
 * 用户/好友信息实体（服务端JSON按字段名解析，键名即字段名）。
 * <p>
 * 好友的在线状态变化（{@link #setLiveStatus(int)}、{@link #online()}、{@link #offline()}）
 * 会通知所有已注册的在线状态观察者，通知参数为String[]{昵称, "1"上线/"0"下线, uid}。
 */
public class RosterElementEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** 在线状态：离线 */
	public static final int LIVE_STATUS_OFFLINE = 0;
	/** 在线状态：在线 */
	public static final int LIVE_STATUS_ONLINE = 1;

	/** 在线状态变化观察者（全局共用） */
	private static final ArrayList<Observer> liveStatusChangeObservers = new ArrayList<Observer>();

	/** 用户uid */
	protected String user_uid;
	/** 昵称 */
	protected String nickname;
	/** 头像文件名 */
	protected String userAvatarFileName;
	/** 个性签名 */
	protected String whatsUp;
	/** 个人简介 */
	protected String userDesc;
	/** 邮箱 */
	protected String user_mail;
	/** 性别："1"男，"0"女 */
	protected String user_sex;
	/** 好友备注名 */
	protected String friendRemark;
	/** 好友备注的手机号 */
	protected String friendMobileNum;
	/** 好友备注的更多描述 */
	protected String friendMoreDesc;
	/** 注册时间 */
	protected String register_time;
	/** 最近登陆时间 */
	protected String latest_login_time;
	/** 扩展字段1（如好友请求的附言） */
	protected String ex1;
	/** 扩展字段10（如好友请求的时间戳） */
	protected String ex10;
	/** 登陆令牌 */
	protected String token;
	/** 最多可加的好友数 */
	protected String maxFriend;
	/** 用户等级 */
	protected int level;
	/** 是否已认证 */
	protected int rbt;
	/** 认证号 */
	protected String rbt_num;
	/** 签到积分 */
	protected String sign_score;
	/** 可用积分 */
	protected String vip_score;
	/** 是否已实名认证：1是 */
	protected int is_realname;
	/** 在线状态：0离线，1在线 */
	protected int liveStatus = LIVE_STATUS_OFFLINE;

	// ---------------------------------------------------------------- 在线状态

	/**
	 * 注册一个在线状态变化观察者（重复注册只保留一个）。
	 */
	public static void addLiveStatusChangeObs(Observer obs)
	{
		// contains uses equals, so registering the same observer twice keeps a single entry; null
		// is ignored.
		synchronized (liveStatusChangeObservers)
		{
			if (obs != null && !liveStatusChangeObservers.contains(obs))
				liveStatusChangeObservers.add(obs);
		}
	}

	public static void removeLiveStatusChangeObs(Observer obs)
	{
		synchronized (liveStatusChangeObservers)
		{
			liveStatusChangeObservers.remove(obs);
		}
	}

	/**
	 * 设置唯一的在线状态变化观察者（之前注册的都被移除；null表示全部移除）。
	 */
	public static void setLiveStatusChangeObs(Observer obs)
	{
		synchronized (liveStatusChangeObservers)
		{
			// Clearing and adding happen under one lock, so no notification can see a
			// half-replaced list.
			liveStatusChangeObservers.clear();
			if (obs != null)
				liveStatusChangeObservers.add(obs);
		}
	}

	public int getLiveStatus()
	{
		return liveStatus;
	}

	/**
	 * 设置在线状态，并通知所有在线状态观察者。
	 */
	public void setLiveStatus(int liveStatus)
	{
		// The value is stored and observers are notified even when it equals the old status; any
		// int is accepted, not only 0 or 1.
		this.liveStatus = liveStatus;

		Observer[] observers;
		synchronized (liveStatusChangeObservers)
		{
			// The snapshot lets an observer register or unregister during its callback without a
			// ConcurrentModificationException. It also keeps the lock released while observers
			// run.
			observers = liveStatusChangeObservers.toArray(new Observer[0]);
		}
		// For nickname "Tom", status 1 and uid "100", observers receive {"Tom", "1", "100"}. A
		// status of 5 would be sent as "5".
		String[] info = new String[]{nickname, String.valueOf(liveStatus), user_uid};
		for (Observer obs : observers)
			obs.update(null, info);
	}

	public boolean isOnline()
	{
		return liveStatus == LIVE_STATUS_ONLINE;
	}

	/** 上线 */
	public void online()
	{
		setLiveStatus(LIVE_STATUS_ONLINE);
	}

	/** 下线 */
	public void offline()
	{
		setLiveStatus(LIVE_STATUS_OFFLINE);
	}

	// ---------------------------------------------------------------- 显示用

	/**
	 * 有备注名时返回备注名，否则返回昵称。
	 */
	public String getNickNameWithRemark()
	{
		// A remark that is only whitespace is ignored; a usable remark is returned untrimmed, with
		// its spaces.
		if (friendRemark != null && friendRemark.trim().length() > 0)
			return friendRemark;
		return nickname;
	}

	/**
	 * 是否男性（user_sex为"1"）。
	 */
	public boolean isMan()
	{
		// Only "1" is male; "0", null or any other value gives false.
		return "1".equals(user_sex);
	}

	// ---------------------------------------------------------------- getter / setter

	public String getUser_uid()
	{
		return user_uid;
	}

	public void setUser_uid(String user_uid)
	{
		this.user_uid = user_uid;
	}

	public String getNickname()
	{
		return nickname;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public String getUserAvatarFileName()
	{
		return userAvatarFileName;
	}

	public void setUserAvatarFileName(String userAvatarFileName)
	{
		this.userAvatarFileName = userAvatarFileName;
	}

	public String getWhatsUp()
	{
		return whatsUp;
	}

	public void setWhatsUp(String whatsUp)
	{
		this.whatsUp = whatsUp;
	}

	public String getUserDesc()
	{
		return userDesc;
	}

	public void setUserDesc(String userDesc)
	{
		this.userDesc = userDesc;
	}

	public String getUser_mail()
	{
		return user_mail;
	}

	public String getUser_sex()
	{
		return user_sex;
	}

	public void setUser_sex(String user_sex)
	{
		this.user_sex = user_sex;
	}

	public String getFriendRemark()
	{
		return friendRemark;
	}

	public void setFriendRemark(String friendRemark)
	{
		this.friendRemark = friendRemark;
	}

	public String getFriendMobileNum()
	{
		return friendMobileNum;
	}

	public void setFriendMobileNum(String friendMobileNum)
	{
		this.friendMobileNum = friendMobileNum;
	}

	public String getFriendMoreDesc()
	{
		return friendMoreDesc;
	}

	public void setFriendMoreDesc(String friendMoreDesc)
	{
		this.friendMoreDesc = friendMoreDesc;
	}

	public String getRegister_time()
	{
		return register_time;
	}

	public String getLatest_login_time()
	{
		return latest_login_time;
	}

	public String getEx1()
	{
		return ex1;
	}

	public String getEx10()
	{
		return ex10;
	}

	public String getToken()
	{
		return token;
	}

	public String getMaxFriend()
	{
		return maxFriend;
	}

	public int getLevel()
	{
		return level;
	}

	public int getRbt()
	{
		return rbt;
	}

	public String getRbt_num()
	{
		return rbt_num;
	}

	public String getSign_score()
	{
		return sign_score;
	}

	public String getVip_score()
	{
		return vip_score;
	}

	public void setIs_realname(int is_realname)
	{
		this.is_realname = is_realname;
	}
}
