/*
 * Prepares a recorded voice file and turns it into an outgoing chat message. beforeSend checks
 * that the temp file exists and meets the minimum length. renameUseMD5 then reads the bytes,
 * hashes them and renames the file in its own folder to duration_md5.amr, reporting the new name
 * through an Observer. doSend joins these steps through instance state: its observer stores the
 * name in processedFileName, which doSendLogic uses to build the message. doSendLogic plays the
 * send sound and generates a fingerprint before checking usedFor, so a value matching none of the
 * three constants stores nothing.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendvoice;

import android.content.Context;

import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.Constants;
import com.renvovan.rainbowchat.logic.chat_root.model.MessageExt;

import app.util.LogUtils;
import app.util.SoundPlayer;

import app.chat3.ChatMessageDispatcher;
import app.chat2.GuestMessageReceiver;
import app.chat.send.ChatMessageStore;

import files.FileUtil;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import net.x52im.mobileimsdk.server.protocal.Protocal;

public class SendVoiceProcessor {
	private static final String TAG = SendVoiceProcessor.class.getSimpleName();
	
	/**
	 * The constructor sets every field except processedFileName, which only doSend's observer
	 * fills, so it stays null until a rename succeeds.
	 */
	private Context context = null;
	/** 录音文件完整路径+文件名 */
	private String tempVoicePath = null;
	/** 消息接收方的uid */
	private String friendUid = null;
	/** 当前消息是用于哪种消息逻辑（可能取值见：{@link Constants}中的常量） */
	private String usedFor = "";
	/** 当前语音留言的持续时长(单位：毫秒) */
	private long duration = 0;
	/** 处理完成后的语音留言文件名 */
	private String processedFileName = null;
	
	public SendVoiceProcessor(Context context, String usedFor, String friendUid, String tempVoicePath, long duration)
	{
		this.context = context;
		this.usedFor = usedFor;
		this.friendUid = friendUid;
		this.tempVoicePath = tempVoicePath;
		this.duration = duration;
	}
	
	/**
	 * 完成语音留言数据发送前的准备工作。包括：语音文件是否已经存在、时长是否符合要求，以及按MD5重命名文件。
	 * <p>
	 * 注：语音文件名会被修改！修改后的文件将用于发送功能。
	 * @param context 上下文参数
	 * @param tempVoicePath 录音的临时文件绝对路径
	 * @param duration 语音文件实际的持续时长（单位：毫秒）
	 * @param MIN_DURATION_FOR_SEND 合法的最小语音留言时长（单位：秒）
	 * @param fileNameMD5Got 重命名后的文件名将通过本参数回传
	 * @return true表示本地准备工作完成，可以继续发送处理，否则表示发生错误了，不能进行发送
	 */
	public static boolean beforeSend(Context context, String tempVoicePath, long duration, long MIN_DURATION_FOR_SEND, Observer fileNameMD5Got)
	{
		// Stays false unless the rename succeeds, so an exception caught below also returns false.
		boolean result = false;
		try
		{
			// 检查文件是否存在
			if(tempVoicePath == null || !new File(tempVoicePath).exists())
			{
				// A null path or a missing file is refused with an info toast before the length is
				// checked.
				LogUtils.logError(TAG, "\u3010SendVoice\u3011\u8981\u53d1\u9001\u7684\u58f0\u97f3\u6587\u4ef6"+tempVoicePath+"\u4e0d\u5b58\u5728\uff0c\u672c\u5730\u53d1\u9001\u6ca1\u6709\u7ee7\u7eed\uff01");
				WidgetUtils.showToast(context, context.getString(R.string.chat_sendvoice_voice_file_not_exists) , WidgetUtils.ToastType.INFO);
				return false;
			}
			
			// 检查时长
			if(duration/1000 < MIN_DURATION_FOR_SEND)
			{
				// Integer division: 999 ms gives 0 and is refused when the minimum is 1, while
				// anything from 1000 ms up gives at least 1 and passes.
				LogUtils.logError(TAG, "\u3010SendVoice\u3011\u8981\u53d1\u9001\u7684\u58f0\u97f3\u6587\u4ef6"+tempVoicePath+"\u65f6\u957f\u592a\u77edduration="+duration+"\u6beb\u79d2(MIN="+SendVoiceHelper.MIN_DURATION_FOR_SEND+"\u79d2)\uff0c\u672c\u5730\u53d1\u9001\u6ca1\u6709\u7ee7\u7eed\uff01");
				WidgetUtils.showToast(context, context.getString(R.string.chat_sendvoice_voice_is_small) , WidgetUtils.ToastType.INFO);
				return false;
			}
			
			// 将临时音频文件重命名为以MD5值为主体的文件名
			boolean tmpRename = renameUseMD5(new File(tempVoicePath), duration, fileNameMD5Got);
			if(tmpRename)
			{
				LogUtils.logVerbose(TAG, "\u3010SendVoice\u3011\u8981\u53d1\u9001\u7684\u58f0\u97f3\u6587\u4ef6\u91cd\u547d\u540d\u5b8c\u6210.");
				result = true;
			}
			else
			{
				LogUtils.logDebug(TAG, "\u3010SendVoice\u3011\u8981\u53d1\u9001\u7684\u58f0\u97f3\u6587\u4ef6\u91cd\u547d\u540d\u5931\u8d25\uff01");
				WidgetUtils.showToast(context, context.getString(R.string.chat_sendvoice_voice_rename_faild) , WidgetUtils.ToastType.INFO);
				return false;
			}
		}
		catch (Exception e) {
			// Any unexpected error shows the generic send-failed toast and falls through to return
			// result, still false.
			LogUtils.logDebug(TAG, "\u3010SendVoice\u3011\u58f0\u97f3\u6587\u4ef6\u53d1\u9001\u524d\u5904\u7406\u7684\u8fc7\u7a0b\u4e2d\u51fa\u9519\u4e86\uff01");
			WidgetUtils.showToast(context, context.getString(R.string.chat_sendvoice_voice_send_faild) , WidgetUtils.ToastType.INFO);
		}
		return result;
	}
	
	/**
	 * 开始真正处理并发送聊天消息数据的逻辑。
	 * 本方法一般在语音文件准备完成后被调用：播放发送音效，并按usedFor把语音消息交给对应的逻辑处理。
	 *  
	 * @param context 上下文参数
	 * @param touserUID 要发送给的好友uid
	 * @param usedFor 用于指明此消息用在何种逻辑中，取值为{@link Constants}中的常量
	 * @param fileNameResult 处理后的语音文件名
	 */
	public static void doSendLogic(Context context, String touserUID, String usedFor, String fileNameResult)
	{
		//** 播放消息发送声音效果
		SoundPlayer.playSendSound(context);
		//** 生成消息指纹
		String fp = Protocal.genFingerPrint();
		//** 按消息用途分别处理
		if(Constants.ZERO.equals(usedFor))
			ChatMessageDispatcher.saveOutgoingMessage(context, touserUID, MessageExt.createChatMsgEntity_OUTGO_VOICE(fileNameResult, fp));
		else if(Constants.ONE.equals(usedFor))
			GuestMessageReceiver.saveMessage(context, touserUID, MessageExt.createChatMsgEntity_OUTGO_VOICE(fileNameResult, fp));
		else if(Constants.TWO.equals(usedFor))
			ChatMessageStore.saveMessage(context, touserUID, MessageExt.createChatMsgEntity_OUTGO_VOICE(fileNameResult, fp));
	}
	
	/**
	 * 计算临时文件的MD5值。
	 * 此MD5值将用于语音留言文件最终的文件名。
	 * 
	 * @param tempData 临时文件的内容（二进制形式）
	 * @return MD5值，出错时返回null
	 */
	private static String getTempFileMD5(byte[] tempData)
	{
		try
		{
			// Hashes the whole byte array; any exception is logged and becomes null, which
			// renameUseMD5 treats as a failure.
			return FileUtil.getMD5(tempData);
		}
		catch (Exception e)
		{
			LogUtils.logError(TAG, "\u3010SendVoice\u3011\u8ba1\u7b97MD5\u7801\u65f6\u51fa\u9519\u4e86\uff0c"+e.getMessage()+"");
		}
		
		return null;
	}
	
	/**
	 * 将语音文件重命名为{duration}+"_"+{文件内容MD5值}+".amr"的形式。
	 * 
	 * @param file 要改命名的文件
	 * @param duration 该语音文件的实际长度（单位：毫秒）
	 * @param fileNameMD5Got 重命名后的文件名将通过本参数回传
	 * @return true表示重命名成功完成，否则表示失败
	 */
	public static boolean renameUseMD5(File file, long duration, Observer fileNameMD5Got)
	{
		// The whole file is read into memory to hash it, which is why OutOfMemoryError is caught
		// below.
		byte[] TmpfileBodyData = null;
		try {
			// read local file to byte[]
			TmpfileBodyData = FileUtil.readFileBytes(file);
			
			// A null read or a null hash stops before any rename, leaving the temp file under its
			// old name.
			if(TmpfileBodyData == null)
				return false;
			
			String tempDataMD5 = getTempFileMD5(TmpfileBodyData);
			if(tempDataMD5 == null)
				return false;
			
			// 最终文件名：{duration}+"_"+{语音留言的二进制数据MD5值}+".amr"
			String newFileName = SendVoiceHelper.constructVoiceFileName(duration, tempDataMD5);
			
			File newFile = null;
			try
			{
				// The target sits in the same folder, so only the name changes; example: a 3200 ms
				// recording hashing to abc becomes 3200_abc.amr beside the temp file.
				newFile = new File(file.getParent()+"/"+newFileName);
				// A false from renameTo returns at once, and the observer is not called.
				if(!file.renameTo(newFile))
					return false;
				
				// 重命名成功，将最终的文件名回调出去
				if(fileNameMD5Got != null)
					fileNameMD5Got.update(null, newFile.getName());
				
				// The observer receives a null Observable and the bare file name with no folder,
				// before true is returned.
				return true;
			} catch (Exception e)
			{
				// After this log the delete below runs and swallows its own errors, including the
				// case where newFile was never assigned.
				LogUtils.logDebug(TAG, "\u3010SendVoice\u3011\u5c06\u4e34\u65f6\u6587\u4ef6"+file+"\u91cd\u547d\u540d\u5931\u8d25\u4e86\uff0c\u4e0a\u4f20\u5c06\u4e0d\u80fd\u7ee7\u7eed\uff01");
			}
			
			// 重命名失败时清理目标文件
			try{newFile.delete();}catch(Exception e){}
			
			return false;
		}
		catch (OutOfMemoryError e)
		{
			LogUtils.logDebug(TAG, "\u3010SendVoice\u3011\u5c06\u58f0\u97f3\u6587\u4ef6\u6570\u636e\u8bfb\u53d6\u5230\u5185\u5b58\u65f6\u5185\u5b58\u6ea2\u51fa\u4e86\uff0c\u4e0a\u4f20\u6ca1\u6709\u7ee7\u7eed\uff01");
			
			// Running out of memory while reading is reported like any other failed rename.
			return false;
		}
		catch (Exception e) {
			LogUtils.logDebug(TAG, "\u3010SendVoice\u3011\u5c1d\u8bd5\u5c06\u58f0\u97f3\u4e34\u65f6\u6587\u4ef6\u6570\u636e\u8bfb\u53d6\u51fa\u6765\u65f6\u51fa\u9519\u4e86\uff0c"+e.getMessage()+"\uff0c\u4e0a\u4f20\u5c06\u4e0d\u80fd\u7ee7\u7eed\uff01");
			return false;
		}
	}
	
	/**
	 * 语音留言功能的统一发送入口。 
	 */
	public void doSend()
	{
		// 完成发送前的准备工作：检查语音文件并按MD5重命名
		if(beforeSend(context, tempVoicePath, duration, SendVoiceHelper.MIN_DURATION_FOR_SEND, new Observer(){
			@Override
			public void update(Observable observable, Object data)
			{
				// Called synchronously from renameUseMD5 inside beforeSend, so processedFileName
				// is set before doSendLogic reads it; when beforeSend returns false, doSendLogic
				// is skipped.
				processedFileName = (String)data;
			}
		}))
		{
			// 正式开始要发送的语音消息的逻辑
			doSendLogic(context, friendUid, usedFor, processedFileName);
		}
	}
}
