/*
 * Holds one chat message for storage and for the chat UI: the sender, a timestamp, a text payload
 * whose meaning depends on msgType, two fingerprint strings, and three kinds of progress state.
 * The nested constant interfaces supply the int codes that the sendStatus and sendStatusSecondary
 * fields store, and DownloadStatus is a small mutable holder that each message creates for itself.
 * getTextObject turns the text into a typed object chosen by msgType. isOutgoing compares senderId
 * with the user id of the current UserSession each time it is called.
 */
package com.renvovan.rainbowchat.logic.chat_root.meta;

import im.sdk.client.core.UserSession;

import com.renvovan.rainbowchat.http.logic.dto.TimeToolKit;
import com.renvovan.rainbowchat.logic.chat_root.model.ContactMeta;

/**
 * 聊天信息的数据对象（内部实体类），用于数据的存储和界面显示需要。
 */
public class Message {
	/**
	 * 发送状态(用于UI显示).
	 */
	public interface SendStatus{
		// 尚未来得及发出
		public final static int sending = 0;
		// 对方已收到
		public final static int beReceived = 1;
		// 发信失败
		public final static int sendFaild = 2;
	}
	
	
	/**
	 * 保存状态（用于UI显示）.
	 * <p>
	 * 说明：因为文件在APP的运行期需要保存的情景有：
	 *    1）发送消息 - 图片/语音时（发送文件发送时），这就需要先做这样的保存动作；
	 *    2）刷新消息列表以显示为图片/语音时（在界面刷新的时候），
	 *    这是因列表里拿到的全部都是本地文件路径，但之前已经产生过新的图片/语音文件而没有这个保存动作
	 *      的话，那图片是显示不了的；
	 */
	public interface SendStatusSecondary{
		// 无需处理
		public final static int none = 0;
		// 尚未保存
		public final static int pending = 1;
		// 保存中
		public final static int processing = 2;
		// 保存好了
		public final static int processOk = 3;
		// 保存失败
		public final static int processFaild = 4;
	}
	
	/**
	 * 保存状态（用于UI显示）的操作结果回调.
	 */
	public interface SendStatusSecondaryResult{
		/**
		 * Three callbacks that match the processing, processOk and processFaild codes of
		 * SendStatusSecondary, so one handler can report each stage of the save step.
		 */
		public void processing();
		public void processOk();
		public void processFaild();
	}

	/**
	 * 图片、视频等下载状态（用于UI显示）.
	 */
	public static class DownloadStatus{
		//无需下载
		public final static int NONE = 0;
		// 下载中
		public final static int PROCESSING = 1;
		// 下载完成
		public final static int PROCESS_OK = 2;
		// 下载失败
		public final static int PROCESS_FAILD = 3;

		/** 当前下载状态 */
		private int status = NONE;
		/**
		 * Returns one of the NONE to PROCESS_FAILD codes above, starting at NONE for a new
		 * message.
		 */
		public int getStatus() {
			return status;
		}
		/**
		 * Stores any int without checking it against the four codes.
		 */
		public void setStatus(int status) {
			this.status = status;
		}

		/** 当前下载进度. */
		private int progress = 0;
		public int getProgress() {
			return progress;
		}
		/**
		 * Stores any int as given; nothing here clamps it or ties it to status.
		 */
		public void setProgress(int progress) {
			this.progress = progress;
		}
	}


	/**
	 * The sender fields are filled by the constructors; senderId alone decides isOutgoing.
	 */
	private String senderId;
	private String senderDisplayName;
	private String senderAvatar;
	
	/**
	 * Raw time value that getDateHuman hands to TimeToolKit.getDateTime; MessageExt fills it from
	 * DensityUtils.getNowTime() when it has no time of its own.
	 */
	private long date;

	/**
	 * Plain text for simple types; for msgType 5 to 9 it is the JSON string that getTextObject
	 * parses.
	 */
	private String text;
	
	/**
	 * Defaults to 0, which getTextObject and the MessageExt factories treat as plain text.
	 */
	private int msgType = 0;
	
	/** 当值true时表示是否显示顶部的时间label */
	private transient boolean showTopTime = false;

	/** 消息指纹码，注：无后缀的fp表示“指纹码”，有“ForSender”后缀的表示与发送者有关
	 * @see #fp */
	private String fingerPrintOfProtocal = null;

	/**
	 * <b>指纹码</b>，
	 * 注：无后缀的fp表示“指纹码”，有“ForSender”后缀的表示与发送者有关 .
	 */
	private String fp = null;

	/** 是否是被转发过来的消息 */
	private boolean isTransmit = false;
	/** 是否是自已转发的消息 */
	private boolean isTransmitOwn = false;
	
	/** 本地语音|图片等文件的存放路径 */
	private String downLocalPath = "";
	
	/**
	 * Defaults to true and is only read and written through isSendCmd and setSendCmd in this
	 * class.
	 */
	private boolean isSendCmd = true;
	
	/** 聊天室时用到的：某人信息时保存的用户头像文件名 */
	private String userAvatarFileNameForBBSCome = null;
	
	/**
	 * 消息的发送状态：0 = 发送中 1=对方已接收 2=发送失败
	 */
	private int sendStatus = SendStatus.sending;
	
	/**
	 * 消息的二次发送状态
	 */
	private int sendStatusSecondary = SendStatusSecondary.none;
	
	/** 消息的二次发送处理进度 */
	private int sendStatusSecondaryProgress = 0;
	
	/** 图片、视频等下载状态 */
	private DownloadStatus downloadStatus = new DownloadStatus();
	
	/**
	 * Leaves every field at its default: sendStatus is sending, sendStatusSecondary is none, and a
	 * fresh DownloadStatus is created.
	 */
	public Message() {
	}

	/**
	 * Chains to the next constructor with SendStatusSecondary.none; senderAvatar and both
	 * fingerprints stay null.
	 */
	public Message(String senderId, String senderDisplayName, long date, String text, int msgType) {
		this(senderId, senderDisplayName, date, text, msgType, SendStatusSecondary.none);
	}

	/**
	 * Sets only the listed fields. fp and fingerPrintOfProtocal are not touched, so callers that
	 * need them must call the setters.
	 */
	public Message(String senderId, String senderDisplayName, long date, String text, int msgType, int sendStatusSecondary) {
		this.senderId = senderId;
		this.senderDisplayName = senderDisplayName;
		this.date = date;
		this.text = text;
		this.msgType = msgType;
		this.sendStatusSecondary = sendStatusSecondary;
	}
	
	/**
	 * Same as the next constructor with SendStatusSecondary.none; this is the form the incoming
	 * factories in MessageExt use.
	 */
	public Message(String senderId, String senderDisplayName, String senderAvatar, long date, String text, int msgType
			, String fingerPrintOfProtocal) {
		this(senderId, senderDisplayName, senderAvatar, date, text, msgType, SendStatusSecondary.none, fingerPrintOfProtocal);
	}
	
	/**
	 * Sets fingerPrintOfProtocal but not fp, so fp stays null unless setFp is called later.
	 */
	public Message(String senderId, String senderDisplayName, String senderAvatar, long date, String text, int msgType
			, int sendStatusSecondary
			, String fingerPrintOfProtocal) {
		this.senderId = senderId;
		this.senderDisplayName = senderDisplayName;
		this.senderAvatar = senderAvatar;
		this.date = date;
		this.text = text;
		this.msgType = msgType;
		this.sendStatusSecondary = sendStatusSecondary;
		this.fingerPrintOfProtocal = fingerPrintOfProtocal;
	}

	
	
	public long getDate() {
		return date;
	}
	
	/**
	 * 格式化后的字符串形式的时间信息。
	 */
	public String getDateHuman() {
		// Converts date with TimeToolKit.getDateTime and then formats it, passing both flags as
		// true; the string is rebuilt on every call.
		return TimeToolKit.getTimeStringAutoShort(TimeToolKit.getDateTime(date), true, true);
	}
	
	public String getDownLocalPath() {
		return downLocalPath;
	}
	public DownloadStatus getDownloadStatus() {
		return downloadStatus;
	}

	public String getFingerPrintOfProtocal() {
		return fingerPrintOfProtocal;
	}
	public String getFp() {
		return fp;
	}

	public int getMsgType() {
		return msgType;
	}
	public int getSendStatus() {
		return sendStatus;
	}
	public int getSendStatusSecondary() {
		return sendStatusSecondary;
	}
	public int getSendStatusSecondaryProgress() {
		return sendStatusSecondaryProgress;
	}
	public String getSenderAvatar() {
		return senderAvatar;
	}
	public String getSenderDisplayName() {
		return senderDisplayName;
	}
	
	public String getSenderId() {
		return senderId;
	}
	
	public String getText() {
		return text;
	}
	
	/**
	 * 序列化成具体对象的场景请从本方法获取成具体对象.
	 * 
	 * @return 对于msgType=5或6时，返回值的类型是{@link FileMeta},
	 *       对于msgType=7时返回{@link ContactMeta}，msgType=9时返回{@link ArticleMeta}，
	 *       msgType=8时返回{@link LocationMeta}，其它场景下为String类型
	 */
	public Object getTextObject() {
		// Parses the text again on every call with no caching. Types 5 and 6 both yield a
		// FileMeta. The result is whatever fromJSON returns, and MessageExt treats that value as
		// possibly null. For example, msgType 8 with location JSON returns a LocationMeta.
		if(this.msgType == 5) {
			return FileMeta.fromJSON(getText());
		} else if(this.msgType == 6) {
			return FileMeta.fromJSON(getText());
		} else if(this.msgType == 7) {
			return ContactMeta.fromJSON(getText());
		} else if(this.msgType == 9) {
			return ArticleMeta.fromJSON(getText());
		} else if(this.msgType == 8) {
			return LocationMeta.fromJSON(getText());
		}
		// Types 0 to 4, 90, 91 and any other code return the text string unchanged.
		return getText();
	}

	public String getUserAvatarFileNameForBBSCome() {
		return userAvatarFileNameForBBSCome;
	}

	/**
	 * 本消息是否为自已发出。
	 * <p>
	 * 本方法依据 {@link UserSession#getUserId()}是否等于{@link #senderId}来得出结果.
	 * 
	 * @return true表示本信息是自已发起，否则表示本信息由对方发起
	 * @see #senderId
	 */
	public boolean isOutgoing() {
		// A null senderId gives false. The id is read from the session at call time, so messages
		// built by the outgoing factories in MessageExt, which use that same id, read as outgoing.
		return this.senderId != null && this.senderId.equals(UserSession.getInstance().getUserId());
	}


	public boolean isSendCmd() {
		return isSendCmd;
	}

	public boolean isShowTopTime() {
		return showTopTime;
	}

	public boolean isTransmit() {
		return isTransmit;
	}

	public boolean isTransmitOwn() {
		return isTransmitOwn;
	}
	
	
	public void setDate(long date) {
		this.date = date;
	}
	/**
	 * 设置语音|图片等文件本地保存路径
	 */
	public void setDownLocalPath(String downLocalPath) {
		// Starts as an empty string rather than null until this is called.
		this.downLocalPath = downLocalPath;
	}

	public void setFingerPrintOfProtocal(String fingerPrintOfProtocal) {
		this.fingerPrintOfProtocal = fingerPrintOfProtocal;
	}

	public void setFp(String fp) {
		this.fp = fp;
	}

	/**
	 * Changing the type changes how getTextObject parses text, so text must already be in the
	 * format the new type expects.
	 */
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setSendCmd(boolean isSendCmd) {
		this.isSendCmd = isSendCmd;
	}
	/**
	 * Accepts any int; the UI codes are the ones in SendStatus.
	 */
	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}
	/**
	 * Accepts any int; the expected codes are in SendStatusSecondary.
	 */
	public void setSendStatusSecondary(int sendStatusSecondary) {
		this.sendStatusSecondary = sendStatusSecondary;
	}
	public void setSendStatusSecondaryProgress(int sendStatusSecondaryProgress) {
		this.sendStatusSecondaryProgress = sendStatusSecondaryProgress;
	}
	public void setSenderAvatar(String senderAvatar) {
		this.senderAvatar = senderAvatar;
	}
	public void setSenderDisplayName(String senderDisplayName) {
		this.senderDisplayName = senderDisplayName;
	}
	/**
	 * Changing the id also changes what isOutgoing returns.
	 */
	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}
	public void setShowTopTime(boolean showTopTime) {
		this.showTopTime = showTopTime;
	}

	public void setText(String text) {
		this.text = text;
	}
	public void setTransmit(boolean isTransmit) {
		this.isTransmit = isTransmit;
	}
	public void setTransmitOwn(boolean isTransmitOwn) {
		this.isTransmitOwn = isTransmitOwn;
	}

	public void setUserAvatarFileNameForBBSCome(String userAvatarFileNameForBBSCome) {
		this.userAvatarFileNameForBBSCome = userAvatarFileNameForBBSCome;
	}
}
