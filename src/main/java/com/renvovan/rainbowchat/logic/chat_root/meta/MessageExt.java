/*
 * Builds Message instances so callers do not fill fields by hand. Outgoing factories take the
 * current session user id, a fixed display name, the current time, a type code and a fingerprint
 * copied into both fingerprint fields. Incoming factories take the sender data and a date, and use
 * the current time when the date is not positive. Structured payloads are turned into JSON text
 * with Gson. prepareChatMessageData_incoming picks an incoming factory by msgType, and
 * parseMessageContentPreview turns stored text into a one-line label for lists.
 */
package com.renvovan.rainbowchat.logic.chat_root.meta;

import android.content.Context;

import com.selsatec.epc.common.util.CommonUtils;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.utils.DensityUtils;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ReceivedShortVideoHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.ReceivedFileHelper;
import com.renvovan.rainbowchat.logic.chat_root.model.ContactMeta;

import im.sdk.client.core.UserSession;

/**
 * {@link Message}类的扩展类，主要用于集中提供{@link Message}的生成步骤。
 * <p>
 * 之所以有本扩展类，主要是因为目前Message只是聊天内容发送|被接收后的数据DTO对象。
 * 为了更好地封装Message类的责任，避免多余耦合，本扩展类出现即可完成各种情况使用
 * 到的Message的统一创建、避免各种地方都会存在的创建后填充数据的代码场景。
 * 
 */
public class MessageExt{
	
	/**
	 * 创建一个文本方式的聊天消息实例。
	 * 
	 * @param text 文本聊天内容
	 * @param fingerPrintOfProtocal 消息指纹码
	 */
	public static Message createChatMsgEntity_OUTGO_TEXT(String text, String fingerPrintOfProtocal)
	{
		// Uses the five-argument constructor, so the message gets type 0, SendStatusSecondary.none
		// and a null senderAvatar.
		Message m = new Message(UserSession.getInstance().getUserId(), "\u6211", DensityUtils.getNowTime(), text, 0);
		m.setFingerPrintOfProtocal(fingerPrintOfProtocal);
		// 对于文本消息，目前它们的指纹码跟协议上的指纹码是相同的
		m.setFp(fingerPrintOfProtocal);
		return m;
	}
	
	/**
	 * 依据消息内容和消息类型生成用于列表显示的预览文本。
	 *
	 * @param context 应用的Context对象
	 * @param text 聊天的文本内容
	 * @param msgType 业务层消息类型
	 * @return 预览文本，text为null时返回空字符串
	 */
	public static String parseMessageContentPreview(Context context, String text, int msgType)
	{
		// A null text returns an empty string before any type is checked, so no parser ever sees
		// null.
		if(text == null) {
			return "";
		}

		// Type 0 shows the text itself; types 1 to 9 show a bracketed label from string resources
		// in place of the raw payload.
		if(msgType == 0) {
			return text;

		} else if(msgType == 1) {
			return "["+context.getString(R.string.general_image_desc)+"]";

		} else if(msgType == 2) {
			return "["+context.getString(R.string.general_voice_desc)+"]";

		} else if(msgType == 3) {
			return "["+context.getString(R.string.general_gift_send_desc)+"]";

		} else if(msgType == 4) {
			return "["+context.getString(R.string.general_gift_get_desc)+"]";

		} else if(msgType == 5) {
			// Parses the JSON only to read the file name. With label L and name report.pdf the
			// result is "[L] report.pdf"; if parsing yields null, only "[L]" is returned.
			FileMeta fm = FileMeta.fromJSON(text);
			return "["+context.getString(R.string.general_bigfile_desc)+"]" + (fm != null ? " "+fm.getFileName() : "");

		} else if(msgType == 6) {
			return "["+context.getString(R.string.general_shortvideo_desc)+"]";

		} else if(msgType == 7) {
			return "["+context.getString(R.string.general_contact_desc)+"]";

		} else if(msgType == 8) {
			LocationMeta lm = LocationMeta.fromJSON(text);
			// The title is appended with no space, and only when lm parsed and
			// CommonUtils.isEmpty(title, true) is false; otherwise the result is just the
			// bracketed label.
			String t = lm != null && !CommonUtils.isEmpty(lm.getLocationTitle(), true) ? lm.getLocationTitle() : "";
			return "["+context.getString(R.string.general_location_desc)+"]" + t;

		} else if(msgType == 9) {
			return "["+context.getString(R.string.general_media_text_desc)+"]";

		}

		// Any other code, including 90 and 91, falls through and returns the text unchanged.
		return text;
	}
	
	/**
	 * 创建一个文件方式的聊天消息实例。
	 * 
	 * @param fm 文件信息
	 * @param fingerPrintOfProtocal 消息指纹码
	 */
	public static Message createChatMsgEntity_OUTGO_FILE(FileMeta fm, String fingerPrintOfProtocal)
	{
		// The FileMeta is stored as Gson JSON with type 5 and SendStatusSecondary.pending; a new
		// Gson instance is made on each call.
		Message m = new Message(UserSession.getInstance().getUserId(), "\u6211", DensityUtils.getNowTime(), new Gson().toJson(fm), 5, Message.SendStatusSecondary.pending);
		m.setFingerPrintOfProtocal(fingerPrintOfProtocal);
		// As with text messages, the protocol fingerprint is also stored as fp, and the other
		// outgoing factories do the same.
		m.setFp(fingerPrintOfProtocal);
		return m;
	}

	/**
	 * 创建一个短视频方式的聊天消息实例。
	 *
	 * @param fm 短视频文件信息
	 * @param fingerPrintOfProtocal 消息指纹码
	 */
	public static Message createChatMsgEntity_OUTGO_SHORTVIDEO(FileMeta fm, String fingerPrintOfProtocal)
	{
		// Type 6, also marked pending, so the message goes through the same secondary stage as
		// file, image and voice messages.
		Message m = new Message(UserSession.getInstance().getUserId(), "\u6211", DensityUtils.getNowTime(), new Gson().toJson(fm), 6, Message.SendStatusSecondary.pending);
		m.setFingerPrintOfProtocal(fingerPrintOfProtocal);
		m.setFp(fingerPrintOfProtocal);
		return m;
	}

	/**
	 * 创建一个图片方式的聊天消息实例。
	 * 
	 * @param text 图片消息内容
	 * @param fingerPrintOfProtocal 消息指纹码
	 */
	public static Message createChatMsgEntity_OUTGO_IMAGE(String text, String fingerPrintOfProtocal)
	{
		// 二次发送状态为待处理，用于后续的本地保存、文件上传等动作
		Message m = new Message(UserSession.getInstance().getUserId(), "\u6211", DensityUtils.getNowTime(), text, 1, Message.SendStatusSecondary.pending);
		// Only the secondary state, pending, and the type code 1 differ from the text factory.
		m.setFingerPrintOfProtocal(fingerPrintOfProtocal);
		m.setFp(fingerPrintOfProtocal);
		return m;
	}

	/**
	 * 创建一个语音方式的聊天消息实例。
	 * 
	 * @param text 语音消息内容
	 * @param fingerPrintOfProtocal 消息指纹码
	 */
	public static  Message createChatMsgEntity_OUTGO_VOICE(String text, String fingerPrintOfProtocal)
	{
		// 二次发送状态为待处理，用于后续的本地保存、文件上传等动作
		Message m = new Message(UserSession.getInstance().getUserId(), "\u6211", DensityUtils.getNowTime(), text, 2, Message.SendStatusSecondary.pending);
		// Type 2, with pending set by the constructor call above.
		m.setFingerPrintOfProtocal(fingerPrintOfProtocal);
		m.setFp(fingerPrintOfProtocal);
		return m;
	}

	/**
	 * 创建一个名片方式的聊天消息实例。
	 * 
	 * @param cm 用于发送给对方人名片信息的实体对象
	 * @param fingerPrintOfProtocal 消息指纹码
	 */
	public static Message createChatMsgEntity_OUTGO_CONTACT(ContactMeta cm, String fingerPrintOfProtocal)
	{
		// Contact, article, location and gift messages use the five-argument constructor, so their
		// secondary state is none, not pending.
		Message m = new Message(UserSession.getInstance().getUserId(), "\u6211", DensityUtils.getNowTime(), new Gson().toJson(cm), 7);
		m.setFingerPrintOfProtocal(fingerPrintOfProtocal);
		m.setFp(fingerPrintOfProtocal);
		return m;
	}

	/**
	 * 创建一个文章方式的聊天消息实例。
	 * 
	 * @param am 待发送信息的实体对象
	 * @param fingerPrintOfProtocal 消息指纹码
	 */
	public static Message createChatMsgEntity_OUTGO_MEDIA(ArticleMeta am, String fingerPrintOfProtocal)
	{
		// The ArticleMeta is stored as JSON with type 9, which getTextObject reads back as an
		// ArticleMeta.
		Message m = new Message(UserSession.getInstance().getUserId(), "\u6211", DensityUtils.getNowTime(), new Gson().toJson(am), 9);
		m.setFingerPrintOfProtocal(fingerPrintOfProtocal);
		m.setFp(fingerPrintOfProtocal);
		return m;
	}

	/**
	 * 创建一个位置消息方式的聊天消息实例。
	 * 
	 * @param lm 待发送信息的实体对象
	 * @param fingerPrintOfProtocal 消息指纹码
	 */
	public static Message createChatMsgEntity_OUTGO_LOCATION(LocationMeta lm, String fingerPrintOfProtocal)
	{
		// Type 8 JSON, read back as a LocationMeta by getTextObject and titled by
		// parseMessageContentPreview.
		Message m = new Message(UserSession.getInstance().getUserId(), "\u6211", DensityUtils.getNowTime(), new Gson().toJson(lm), 8);
		m.setFingerPrintOfProtocal(fingerPrintOfProtocal);
		m.setFp(fingerPrintOfProtocal);
		return m;
	}
	
	/**
	 * 创建一个发送礼物方式的聊天消息实例。
	 * 
	 * @param text 消息内容
	 * @param fingerPrintOfProtocal 消息指纹码
	 */
	public static Message createChatMsgEntity_OUTGO_GIFT$FOR$SEND(String text, String fingerPrintOfProtocal)
	{
		// Gift text is stored as given, with type 3.
		Message m = new Message(UserSession.getInstance().getUserId(), "\u6211", DensityUtils.getNowTime(), text, 3);
		m.setFingerPrintOfProtocal(fingerPrintOfProtocal);
		m.setFp(fingerPrintOfProtocal);
		return m;
	}
	
	/**
	 * 创建一个索要礼物方式的聊天消息实例。
	 * 
	 * @param text 消息内容
	 * @param fingerPrintOfProtocal 消息指纹码
	 */
	public static Message createChatMsgEntity_OUTGO_GIFT$FOR$GET(String text, String fingerPrintOfProtocal)
	{
		// Same as the gift factory above, with type 4.
		Message m = new Message(UserSession.getInstance().getUserId(), "\u6211", DensityUtils.getNowTime(), text, 4);
		m.setFingerPrintOfProtocal(fingerPrintOfProtocal);
		m.setFp(fingerPrintOfProtocal);
		return m;
	}
	
	/**
	 * 创建一个撤回消息的聊天消息实例。
	 * 
	 * @param senderId 发送者的id
	 * @param senderAvatar 发送者的头像
	 * @param text 文本聊天内容
	 * @param date 消息时间，不大于0时取当前时间
	 * @param fingerPrintOfProtocal 消息指纹码
	 */
	public static Message createRevokeMsgEntity_TEXT(String senderId, String senderAvatar, String text, long date, String fingerPrintOfProtocal) {
		// Display name is an empty string and type is 91; fp stays null. With date 0 or -5 the
		// current time is used, while 1700 is kept as given.
		return new Message(senderId, "", senderAvatar, date <= 0?DensityUtils.getNowTime():date, text, 91, fingerPrintOfProtocal);
	}
	
	/**
	 * 创建一个文本方式（系统消息）的聊天消息实例。
	 * 
	 * @param senderId 发送者的id
	 * @param senderAvatar 发送者的头像
	 * @param text 文本聊天内容
	 * @param date 消息时间，不大于0时取当前时间
	 * @param fingerPrintOfProtocal 消息指纹码
	 */
	public static Message createSystemMsgEntity_TEXT(String senderId, String senderAvatar, String text, long date, String fingerPrintOfProtocal) {
		// Same shape as the revoke factory, with type 90.
		return new Message(senderId, "", senderAvatar, date <= 0?DensityUtils.getNowTime():date, text, 90, fingerPrintOfProtocal);
	}
	
	/**
	 * 创建一个文本类型的消息实例，并把主要数据设置好.
	 */
	public static Message createChatMsgEntity_INCOME_TEXT(String senderId, String senderDisplayName, String senderAvatar, String text, long date, String fingerPrintOfProtocal)
	{
		// Incoming messages set only fingerPrintOfProtocal; fp stays null, and sendStatusSecondary
		// is none.
		return new Message(senderId, senderDisplayName, senderAvatar, date <= 0?DensityUtils.getNowTime():date, text, 0, fingerPrintOfProtocal);

	}

	/**
	 * 创建一个图片类型的文本实例，并把主要数据设置好.
	 */
	public static Message createChatMsgEntity_INCOME_IMAGE(String senderId, String senderDisplayName, String senderAvatar, String text, long date, String fingerPrintOfProtocal)
	{
		// Unlike the outgoing image factory, the incoming one leaves sendStatusSecondary as none.
		return new Message(senderId, senderDisplayName, senderAvatar, date <= 0?DensityUtils.getNowTime():date, text, 1, fingerPrintOfProtocal);
	}

	/**
	 * 创建一个发送礼物类型的文本实例，并把主要数据设置好.
	 */
	public static Message createChatMsgEntity_INCOME_GIFT$FOR$SEND(String senderId, String senderDisplayName, String senderAvatar, String text, long date, String fingerPrintOfProtocal)
	{
		return new Message(senderId, senderDisplayName, senderAvatar, date <= 0?DensityUtils.getNowTime():date, text, 3, fingerPrintOfProtocal);
	}
	/**
	 * 创建一个收到礼物类型的文本实例，并把主要数据设置好.
	 */
	public static Message createChatMsgEntity_INCOME_GIFT$FOR$GET(String senderId, String senderDisplayName, String senderAvatar, String text, long date, String fingerPrintOfProtocal)
	{
		return new Message(senderId, senderDisplayName, senderAvatar, date <= 0?DensityUtils.getNowTime():date, text, 4, fingerPrintOfProtocal);
	}
	
	/**
	 * 创建一个语音类型的文本实例，并把主要数据设置好.
	 */
	public static Message createChatMsgEntity_INCOME_VOICE(String senderId, String senderDisplayName, String senderAvatar, String text, long date, String fingerPrintOfProtocal)
	{
		return new Message(senderId, senderDisplayName, senderAvatar, date <= 0?DensityUtils.getNowTime():date, text, 2, fingerPrintOfProtocal);
	}

	/**
	 * 创建一个媒体类型的文本实例，并把主要数据设置好.
	 */
	public static Message createChatMsgEntity_INCOME_ARTICLE(String senderId, String senderDisplayName, String senderAvatar, ArticleMeta am, long date, String fingerPrintOfProtocal)
	{
		return new Message(senderId, senderDisplayName, senderAvatar, date <= 0?DensityUtils.getNowTime():date, new Gson().toJson(am), 9, fingerPrintOfProtocal);
	}

	/**
	 * 创建一个位置类型的文本实例，并把主要数据设置好.
	 */
	public static Message createChatMsgEntity_INCOME_LOCATION(String senderId, String senderDisplayName, String senderAvatar, LocationMeta lm, long date, String fingerPrintOfProtocal)
	{
		return new Message(senderId, senderDisplayName, senderAvatar, date <= 0?DensityUtils.getNowTime():date, new Gson().toJson(lm), 8, fingerPrintOfProtocal);
	}

	/**
	 * 创建一个名片类型的文本实例，并把主要数据设置好.
	 */
	public static Message createChatMsgEntity_INCOME_CONTACT(String senderId, String senderDisplayName, String senderAvatar, ContactMeta cm, long date, String fingerPrintOfProtocal)
	{
		return new Message(senderId, senderDisplayName, senderAvatar, date <= 0?DensityUtils.getNowTime():date, new Gson().toJson(cm), 7, fingerPrintOfProtocal);
	}

	/**
	 * 创建一个大文件类型的文本实例，并把主要数据设置好.
	 */
	public static Message createChatMsgEntity_INCOME_FILE(String senderId, String senderDisplayName, String senderAvatar, FileMeta fm, long date, String fingerPrintOfProtocal)
	{
		// fm must be non-null because its file name is read here; prepareChatMessageData_incoming
		// only calls this after a successful parse. The path is the helper's directory string
		// followed by the last part of the sender's file name.
		String filePath = ReceivedFileHelper.getReceivedFileSavedDirHasSlash()+toLocalFileName(fm.getFileName());

		// The JSON stored is that of the value setFilePath returns, so the saved payload carries
		// the local path and not the sender's.
		return new Message(senderId, senderDisplayName, senderAvatar, date <= 0?DensityUtils.getNowTime():date
				, new Gson().toJson(fm.setFilePath(filePath))// 先把filePath设置到fm里，再组装json
				, 5, fingerPrintOfProtocal);
	}

	/**
	 * 创建一个短视频类型的文本实例，并把主要数据设置好.
	 */
	public static Message createChatMsgEntity_INCOME_SHORTVIDEO(String senderId, String senderDisplayName, String senderAvatar, FileMeta fm, long date, String fingerPrintOfProtocal)
	{
		// Same path building as for files, using the short-video directory and type 6.
		String filePath = ReceivedShortVideoHelper.getReceivedShortVideoSavedDirHasSlash()+toLocalFileName(fm.getFileName());

		return new Message(senderId, senderDisplayName, senderAvatar, date <= 0?DensityUtils.getNowTime():date
				, new Gson().toJson(fm.setFilePath(filePath))// 先把filePath设置到fm里，再组装json
				, 6, fingerPrintOfProtocal);
	}

	/**
	 * 取文件名中最后一级的名称部分（去掉其中的目录部分），用于拼接本地保存路径.
	 */
	private static String toLocalFileName(String fileName)
	{
		// A null name returns null, and the caller's string concatenation then appends the text
		// null to the directory.
		if(fileName == null) {
			return null;
		}
		// Uses the later of either separator. For "a/b\c.txt" the indices are 1 and 3, so the name
		// becomes "c.txt"; with no separator the index is -1 and the whole name is kept. A name
		// that ends in a separator gives an empty string.
		int idx = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		String name = idx >= 0 ? fileName.substring(idx + 1) : fileName;
		// A bare "." or ".." would point at the directory itself or its parent, so it is replaced
		// by "_".
		if(name.equals(".") || name.equals("..")) {
			return "_";
		}
		return name;
	}

	/**
	 * 依据聊天的内容数据生成一条Message对象（接收方专用）。
	 */
	public static Message prepareChatMessageData_incoming(String senderId, String senderDisplayName, String senderAvatar
			, String content
			, Context context
			, long date, int msgType, String fingerPrintOfProtocal)
	{
		// Each branch assigns the result of a factory that always builds a new Message, so the
		// method never returns null.
		Message msgEntity = null;

		if(msgType == 1)
		{
			msgEntity = MessageExt.createChatMsgEntity_INCOME_IMAGE(senderId, senderDisplayName, senderAvatar, content, date, fingerPrintOfProtocal);
		}
		else if(msgType == 2)
		{
			msgEntity = MessageExt.createChatMsgEntity_INCOME_VOICE(senderId, senderDisplayName, senderAvatar, content, date, fingerPrintOfProtocal);
		}
		else if(msgType == 3)
		{
			msgEntity = MessageExt.createChatMsgEntity_INCOME_GIFT$FOR$SEND(senderId, senderDisplayName, senderAvatar, content, date, fingerPrintOfProtocal);
		}
		else if(msgType == 4)
		{
			msgEntity = MessageExt.createChatMsgEntity_INCOME_GIFT$FOR$GET(senderId, senderDisplayName, senderAvatar, content, date, fingerPrintOfProtocal);
		}
		else if(msgType == 7)
		{
			// cm is passed on without a null check; Gson writes a null object as the JSON text
			// null.
			ContactMeta cm = ContactMeta.fromJSON(content);
			msgEntity = MessageExt.createChatMsgEntity_INCOME_CONTACT(senderId, senderDisplayName, senderAvatar, cm, date, fingerPrintOfProtocal);
		}
		else if(msgType == 5)
		{
			// The file and short video factories read the file name, so content that
			// FileMeta.fromJSON cannot parse is kept as a text message instead.
			FileMeta fm = FileMeta.fromJSON(content);
			msgEntity = fm == null ? MessageExt.createChatMsgEntity_INCOME_TEXT(senderId, senderDisplayName, senderAvatar, content, date, fingerPrintOfProtocal)
					: MessageExt.createChatMsgEntity_INCOME_FILE(senderId, senderDisplayName, senderAvatar, fm, date, fingerPrintOfProtocal);
		}
		else if(msgType == 6)
		{
			// Same fallback as type 5: content that cannot be parsed becomes a type 0 text message
			// holding the raw content.
			FileMeta fm = FileMeta.fromJSON(content);
			msgEntity = fm == null ? MessageExt.createChatMsgEntity_INCOME_TEXT(senderId, senderDisplayName, senderAvatar, content, date, fingerPrintOfProtocal)
					: MessageExt.createChatMsgEntity_INCOME_SHORTVIDEO(senderId, senderDisplayName, senderAvatar, fm, date, fingerPrintOfProtocal);
		}
		else if(msgType == 8)
		{
			// lm is passed on without a null check, as in the contact branch.
			LocationMeta lm = LocationMeta.fromJSON(content);
			msgEntity = MessageExt.createChatMsgEntity_INCOME_LOCATION(senderId, senderDisplayName, senderAvatar, lm, date, fingerPrintOfProtocal);
		}
		else if(msgType == 9)
		{
			ArticleMeta am = ArticleMeta.fromJSON(content);
			msgEntity = MessageExt.createChatMsgEntity_INCOME_ARTICLE(senderId, senderDisplayName, senderAvatar, am, date, fingerPrintOfProtocal);
		}
		// 系统消息
		else if (msgType == 90) {
			// System and revoke messages drop senderDisplayName and store an empty name.
			msgEntity = createSystemMsgEntity_TEXT(senderId, senderAvatar, content, date, fingerPrintOfProtocal);
		}
		// 撤回消息
		else if (msgType == 91) {
			msgEntity = createRevokeMsgEntity_TEXT(senderId, senderAvatar, content, date, fingerPrintOfProtocal);
		}
		else
		{
			// Type 0 and any unlisted code end up here and are stored as type 0, so an unknown
			// code such as 12 is kept as plain text.
			msgEntity = MessageExt.createChatMsgEntity_INCOME_TEXT(senderId, senderDisplayName, senderAvatar, content, date, fingerPrintOfProtocal);
		}

		return msgEntity;
	}
}
