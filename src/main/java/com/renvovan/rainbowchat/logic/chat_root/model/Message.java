/*
 * Models one chat message as the chat list shows it: sender, time, text payload, type, send and
 * download state, and reply links. The text field carries either plain text or a JSON payload.
 * getTextObject picks a meta class by msgType and parses the text into it. The date is read as
 * epoch milliseconds by the formatting helpers. isOutgoing compares the sender with the logged-in
 * user from AppContext. Transient flags such as showTopTime and highlightOnce hold list-display
 * state only.
 */
package com.renvovan.rainbowchat.logic.chat_root.model;

import app.AppContext;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import app.util.TimeFormatUtils;

import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.http.logic.dto.TimeToolKit;
import com.renvovan.rainbowchat.im.dto.MsgType;
import com.renvovan.rainbowchat.im.dto.RevokedMeta;
import com.renvovan.rainbowchat.logic.chat_root.CMsgType;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 封装了一条聊天信息对象的数据实体。
 * 这里是一条聊天信息想要展示时所需要的属性，比如谁发的、文本内容、
 * 发送时间日期、发送状态等。
 */
public class Message
{
	// 是否是二维码图片，此属性只表示原图是否为二维码图片
	private boolean isQrCodeImage = false;

	protected String senderId;
	protected String senderDisplayName;
	protected long date;
	/**
	 * For non-text types this holds the JSON that getTextObject parses.
	 */
	protected String text;
	
	// 0 发送中，1 已送达，2 发送失败
	public interface SendStatus
	{
		/**
		 * The constants in these interfaces are implicitly public static final ints.
		 */
		int sending = 0;
		int beReceived = 1;
		int sendFaild = 2;
	}
	// 二级发送状态的取值
	public interface SendStatusSecondary
	{
		int none = 0;
		int pending = 1;
		int processing = 2;
		int processOk = 3;
		int processFaild = 4;
	}
	/**
	 * The callbacks run for the processing, success and failure stages of the secondary send
	 * status.
	 */
	public interface SendStatusSecondaryResult
	{
		void processing();
		void processOk();
		void processFaild();
	}

	/** 发送（或接收到）信息时的当前状态，详见 {@link Message.SendStatus}中的定义。 */
	protected Integer sendState = SendStatus.beReceived;
	/** 信息类型，帮助判断该信息承载了哪种类型的信息内容（比如纯文本、文件等）。 */
	protected int msgType = MsgType.TYPE_TEXT;
	/** 信息的指纹（就是一串唯一ID），用于唯一标识本条信息。 */
	protected String fingerPrintOfProtocal = null;
	/** 本条信息的被引用信息的指纹 */
	protected String fingerPrintOfParent = null;

	/** 每条信息上所显示的用户的头像名一般是本类的子类把头像名赋给此属性 */
	protected String userAvatarFileName = null;

	/**
	 * 此条消息所在的会话ID（单聊对方uid或群id）。
	 */
	protected String topId = null;

	/** 一级发送状态 */
	protected int sendStatus = SendStatus.sending;
	/** 二级发送状态 */
	protected int sendStatusSecondary= SendStatusSecondary.none;
	/** 二级发送状态处理进度 */
	protected int sendStatusSecondaryProgress = 0;

	/** 下载状态 */
	protected DownloadStatus downloadStatus = new DownloadStatus();;

	/** 此时间戳是否要显示 */
	protected transient boolean showTopTime = false;

	/** 此条回复信息收到回复时，被回复的信息要高亮一次 */
	protected transient boolean highlightOnce = false;

	public Message()
	{
		
	}
	
	public Message(String senderId, String senderDisplayName, long date, String text, int msgType)
	{
		// Delegates with SendStatusSecondary.none, so messages built this way start with no
		// secondary status.
		this(senderId, senderDisplayName, date, text, msgType, SendStatusSecondary.none);
	}
	
	public Message(String senderId, String senderDisplayName, long date, String text, int msgType, int sendStatusSecondary)
	{
		this.senderId = senderId;
		this.senderDisplayName = senderDisplayName;
		this.date = date;
		this.text = text;
		this.msgType = msgType;
		this.sendStatusSecondary = sendStatusSecondary;
	}
	
	@Override
	public String toString()
	{
		// Contains only identity, content and reply fields, which makes it useful for logs. Send
		// and download state and topId are left out.
		return "[senderId="+senderId
				+", senderDisplayName="+senderDisplayName
				+", date="+date
				+", text="+text
				+", msgType="+msgType
				+", fingerPrintOfProtocal="+fingerPrintOfProtocal
				+", fingerPrintOfParent="+fingerPrintOfParent
				+", highlightOnce="+highlightOnce
				+"]";
	}

	public long getDate()
	{
		return date;
	}

	public String getDateHuman()
	{
		// The epoch-millisecond date is converted with TimeToolKit, then formatted by
		// TimeFormatUtils.
		return TimeFormatUtils.formatDateAuto(TimeToolKit.getDateTime(date), true, true);			
	}
	@SuppressLint("SimpleDateFormat")
	public String getDateHumanEn()
	{
		try {
			Date d = new Date(this.date);
			// The pattern uses the 12-hour clock and appends the locale's AM/PM marker. Under a
			// Chinese locale, 14:05 gives "02:05下午", which becomes "02:05PM". date is read as
			// epoch milliseconds.
			SimpleDateFormat f = new SimpleDateFormat("hh:mma");
			return f.format(d).replace("上午", "AM").replace("下午", "PM");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Formatting errors are printed, and the caller gets an empty string instead of an
		// exception.
		return "";
	}

	public String getDateStr()
	{
		return TimeFormatUtils.formatMonthDay(date);
	}

	public DownloadStatus getDownloadStatus()
	{
		return downloadStatus;
	}

	public String getFingerPrintOfParent()
	{
		return fingerPrintOfParent;
	}

	public String getFingerPrintOfProtocal()
	{
		return fingerPrintOfProtocal;
	}

	public int getMsgType()
	{
		return msgType;
	}

	public Integer getSendState()
	{
		return sendState;
	}

	public int getSendStatus()
	{
		return sendStatus;
	}

	public int getSendStatusSecondary()
	{
		return sendStatusSecondary;
	}

	public int getSendStatusSecondaryProgress()
	{
		return sendStatusSecondaryProgress;
	}

	public String getSenderDisplayName()
	{
		return senderDisplayName;
	}

	public String getSenderId()
	{
		return senderId;
	}

	public String getText()
	{
		return text;
	}

	// 按消息类型把文本内容解析为对应的元数据对象
	public Object getTextObject()
	{
		      // FILE and SHORTVIDEO both parse to FileMeta. The checks mix MsgType and CMsgType
		      // constants and are tried in order, so the first match wins. Malformed JSON in text
		      // makes the parse throw rather than return null.
		      if(msgType==MsgType.TYPE_FILE) return FileMeta.fromJSON(this.getText());
		else if(msgType==MsgType.TYPE_SHORTVIDEO) return FileMeta.fromJSON(this.getText());
		else if(msgType==MsgType.TYPE_CONTACT) return ContactMeta.fromJSON(this.getText());
		else if(msgType==CMsgType.TYPE_APPLET) return AppletMeta.fromJSON(this.getText());
		else if(msgType==CMsgType.TYPE_RED_PAK) return RedPakMeta.fromJSON(this.getText());
		else if(msgType==CMsgType.TYPE_AT_MSG) return ATMeta.fromJSON(this.getText());
		else if(msgType==CMsgType.TYPE_REPLY_MSG) return ReplyMeta.fromJSON(this.getText());
		else if(msgType==MsgType.TYPE_LOCATION) return LocationMeta.fromJSON(this.getText());
		else if(msgType==MsgType.TYPE_REVOKE) return RevokedMeta.fromJSON(this.getText());
		else if(msgType==CMsgType.TYPE_IMG_VIDEO_TEXT_MSG) return MultiTypeMeta.fromJSON(this.getText());
		// A type that matches none of the checks returns the raw text, for example plain text
		// messages.
		return this.getText();
	}

	/**
	 * 此条消息所在的会话ID（单聊对方uid或群id）。
	 */
	public String getTopId()
	{
		return topId;
	}

	public String getUserAvatarFileName()
	{
		return userAvatarFileName;
	}

	/*
	 * 当前消息是否为控制类消息（控制类消息不作为普通消息展示给用户）。
	 */
	public boolean isControl()
	{
		// Only system-info and revoke types count as control messages. Every other type, including
		// the meta types above, is not a control message.
		return this.msgType == MsgType.TYPE_SYSTEM_INFO
				|| this.msgType == MsgType.TYPE_REVOKE;
	}

	public boolean isHighlightOnce()
	{
		return highlightOnce;
	}

	public boolean isOutgoing()
	{
		// Reads the logged-in user on each call. With no local user, an empty uid or an empty
		// senderId, the result is false, so such messages are treated as incoming.
		RosterElementEntity u = AppContext.getInstance().getLocalUserInfo();
		String myUID = u!=null? u.getUser_uid():null;

		// The comparison is exact string equality of senderId and the local uid.
		return (!TextUtils.isEmpty(myUID) && !TextUtils.isEmpty(this.senderId) && this.senderId != null && this.senderId.equals(myUID));
	}

	public boolean isQrCodeImage() {
		return isQrCodeImage;
	}

	public boolean isShowTopTime()
	{
		return showTopTime;
	}

	public void setDate(long date)
	{
		this.date = date;
	}

	/**
	 * This setter and the one below return this, so both fingerprints can be set in one chained
	 * expression.
	 */
	public Message setFingerPrintOfParent(String fingerPrintOfParent)
	{
		this.fingerPrintOfParent = fingerPrintOfParent;
		return this;
	}

	public Message setFingerPrintOfProtocal(String fingerPrintOfProtocal)
	{
		this.fingerPrintOfProtocal = fingerPrintOfProtocal;
		return this;
	}

	public void setHighlightOnce(boolean highlightOnce)
	{
		this.highlightOnce = highlightOnce;
	}

	public void setMsgType(int msgType)
	{
		this.msgType = msgType;
	}

	public void setQrCodeImage(boolean qrCodeImage) {
		isQrCodeImage = qrCodeImage;
	}

	public void setSendState(Integer sendState)
	{
		this.sendState = sendState;
	}

	public void setSendStatus(int sendStatus)
	{
		this.sendStatus = sendStatus;
	}

	public void setSendStatusSecondary(int sendStatusSecondary)
	{
		this.sendStatusSecondary = sendStatusSecondary;
	}

	public void setSendStatusSecondaryProgress(int sendStatusSecondaryProgress)
	{
		this.sendStatusSecondaryProgress = sendStatusSecondaryProgress;
	}

	public void setSenderDisplayName(String senderDisplayName)
	{
		this.senderDisplayName = senderDisplayName;
	}

	public void setSenderId(String senderId)
	{
		this.senderId = senderId;
	}

	public void setShowTopTime(boolean showTopTime)
	{
		this.showTopTime = showTopTime;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public void setTopId(String topId)
	{
		this.topId = topId;
	}

	public void setUserAvatarFileName(String userAvatarFileName)
	{
		this.userAvatarFileName = userAvatarFileName;
	}

	/**
	 * 媒体文件下载状态对象。
	 */
	public static class DownloadStatus
	{
		/**
		 * NONE through PROCESS_FAILD form a linear lifecycle. VoicePlayerWrapper sets PROCESSING
		 * on start and then PROCESS_OK or PROCESS_FAILD.
		 */
		public static final int NONE = 0;
		public static final int PROCESSING = 1;
		public static final int PROCESS_OK = 2;
		public static final int PROCESS_FAILD = 3;

		private int status = NONE;
		/**
		 * Progress holds whatever value the download task reports. It is not reset when the status
		 * changes.
		 */
		private int progress = 0;

		public int getProgress()
		{
			return progress;
		}

		public int getStatus()
		{
			return status;
		}

		public void setProgress(int progress)
		{
			this.progress = progress;
		}

		public void setStatus(int status)
		{
			this.status = status;
		}
	}

	/**
	 * 是否需要向对方发出这条消息的指令（默认true；本地已经发出过、只需放入消息列表的为false）。
	 */
	private boolean isSendCmd = true;

	public boolean isSendCmd() {
		return isSendCmd;
	}

	public void setSendCmd(boolean isSendCmd) {
		this.isSendCmd = isSendCmd;
	}
}
