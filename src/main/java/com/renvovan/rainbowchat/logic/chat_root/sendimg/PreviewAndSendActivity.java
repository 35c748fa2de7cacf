/*
 * Turns the image viewer into a pre-send preview whose save button sends the picture. On send,
 * saveImage calls compressImage. That method rewrites the bitmap at quality 75 into the file that
 * the path or uri points to. renameByMd5 then reads that file back and renames it in the same
 * folder to a name built from its MD5. It reports the new name through an Observer that sets
 * savedFileName. Only after both steps succeed is the image message built and stored, routed by
 * chat type to one of three stores.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import lib.common.util.io.file.FileUtils;
import com.selsatec.android.RegionUtils;
import com.selsatec.android.UriUtils;
import com.selsatec.android.widget.ImageViewActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.ChatTypes;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.Message2;
import com.renvovan.rainbowchat.logic.chat_root.model.MessageExt;

import app.chat.send.ChatMessageStore;
import app.chat2.GuestMessageReceiver;
import app.chat3.ChatMessageDispatcher;
import app.util.SoundPlayer;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import net.x52im.mobileimsdk.server.protocal.Protocal;

/**
 * 图片发送前的预览界面：复用图片查看界面的预览能力，并把“保存”按钮改作“发送”按钮。
 */
public class PreviewAndSendActivity extends ImageViewActivity
{
	// for debug
	private static final String TAG = PreviewAndSendActivity.class.getSimpleName();
	
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// The parent's setup runs before the title and button changes below, so they act on the
		// views it prepared.
		super.initViews(savedInstanceState);
		
		// 标题栏定制
        this.setTitle($$(R.string.chat_sendpic_preview_and_send_title));
        // 让“保存”按钮显示出来，并改作发送按钮
        this.getSaveButtonLayout().setVisibility(View.VISIBLE);
        this.getSaveButton().setVisibility(View.VISIBLE);
        this.getSaveButton().setText(getString(R.string.chat_sendpic_image_view_sendpic));
        // 让“转发”按钮隐藏
        this.forwardButton.setVisibility(View.GONE);
	}

	/**
	 * 按指定质量压缩图片并保存到临时文件，再以其MD5码重命名该文件。
	 * 
	 * @param context
	 * @param imageDataType 图片数据描述类型：0表示路径，1表示uri
	 * @param imageData 图片路径或uri原始数据
	 * @param imageBitmap 上述描述路径或uri构建出来的图片对像
	 * @param compressQuality 按此压缩率值进行图片质量压缩
	 * @param fileNameObeserver 重命名完成后通过它通知新的文件名
	 * @return 返回压缩后的新图片是否生成并重命名成功
	 */
    public static boolean compressImage(Context context, int imageDataType, String
        imageData, Bitmap imageBitmap, int compressQuality, Observer fileNameObeserver) {
        // 没有原始图片数据就没必要进行后续的无谓操作了
        if (null == imageBitmap) {
            return false;
        }

        // 准备临时文件用于保存图片用
        File saveFile = null;
        try {

            // 利用路径构造一个File文件引用
            if (0 == imageDataType) {
                // For type 0 the compressed image is written back to imageData's own path, the
                // same path the bitmap was built from.
                saveFile = new File(imageData);
            }
            // 利用uri构造一个File文件引用
            else if (1 == imageDataType) {
                // If no file is resolved here, saveFile stays null and the method ends in the
                // null-path branch with false.
                saveFile = UriUtils.getFile(context, Uri.parse(imageData));
            }
            else {
                // Any other type also leaves saveFile null, so control reaches the null-path log
                // below and the method returns false.
                Log.w(TAG, "无效的imageDataType=" + imageDataType);
            }

            if (null != saveFile) {
                // 图片质量压缩，以减小图片文件大小
                boolean ok = RegionUtils.saveBitmapToFile(imageBitmap,//
                    // 使用此压缩率进行图片质量压缩，然后重新保存到上述建立的文件中去
                        compressQuality, //
                        saveFile);

                // Only a successful write goes on to be renamed; a failed compress returns false
                // and the file keeps its name.
                if (ok) {
                    Log.d(TAG, "【SendPic】质量压缩完成，压缩质量为：" + compressQuality + ", 临时文件保存路径是："
                        //
                            + saveFile);

                    // 把压缩后的文件以其MD5摘要重新命名
                    if (PreviewAndSendActivity.renameByMd5(context, saveFile, fileNameObeserver)) {
                        Log.d(TAG, "【SendPic】要发送的图片重命名完成.");
                        return true;
                    } else {
                        Log.e(TAG, "【SendPic】要发送的图片重命名失败！");
                    }
                } else {
                    Log.w(TAG, "【SendPic】质量压缩失败！！！压缩质量为：" + compressQuality
                        + ", 将要保存路径是：" + saveFile);
                }
            } else {
                Log.e(TAG, "【SendPic】质量压缩时，压缩完成后将要保存的路径居然是null ？！savedPath=" + saveFile);
            }
        } catch (Exception e) {
            // Any exception from resolving, compressing or renaming is logged here and becomes
            // false instead of reaching the caller.
            Log.e(TAG, "【SendPic】降低图片质量的过程中出错了！", e);
        }

        return false;
    }
	
	/**
	 * 图片消息发出后（或重发时）：播放发送音效，并把这条本方发出的图片消息放入对应聊天的消息列表（并存库）。
	 *
	 * @param toId 消息接收方的id（好友uid、临时聊天对方uid或群id）
	 * @param usedFor 聊天类型：{@link ChatTypes#FRIEND}、{@link ChatTypes#GUEST} 或 {@link ChatTypes#GROUP}
	 * @param imageFileName 图片文件名（或图片地址）
	 */
	public static void doSendLogic(Context context, String toId, String usedFor, String imageFileName)
	{
		// The sound plays before the message is stored, whatever chat type is given.
		SoundPlayer.playSendSound(context);
		sendImage(context, toId, usedFor, imageFileName);
	}

	/**
	 * 发送一条图片消息（不指定指纹码，将自动生成）。
	 * 
	 * @param toId 消息接收方的id
	 * @param chatType 聊天类型
	 * @param imageFileName 要发送的图片文件名
	 */
	public static void sendImage(Context context, final String toId, final String chatType, String imageFileName)
	{
		// Passing null makes the next method generate a fresh fingerprint.
		sendImageWithFingerprint(context, toId, chatType, imageFileName, null);
	}

	/**
	 * 发送一条图片消息。
	 * 
	 * @param toId 消息接收方的id
	 * @param chatType 聊天类型
	 * @param imageFileName 要发送的图片文件名
	 * @param fingerPrint 消息指纹码，为空时自动生成
	 */
	public static void sendImageWithFingerprint(Context context, String toId, String chatType, String imageFileName, String fingerPrint)
	{
		// Both null and empty fingerprints get a newly generated one; a non-empty one is passed
		// through unchanged.
		if(TextUtils.isEmpty(fingerPrint))
			fingerPrint = Protocal.genFingerPrint();

		// Each branch builds the same outgoing image message and hands it to a different store; a
		// chat type matching none of the three stores nothing and raises no error.
		if(ChatTypes.FRIEND.equals(chatType)) {
			ChatMessageDispatcher.saveOutgoingMessage(context, toId, MessageExt.createChatMsgEntity_OUTGO_IMAGE(imageFileName, fingerPrint));
		}
		else if(ChatTypes.GUEST.equals(chatType)) {
			GuestMessageReceiver.saveMessage(context, toId, MessageExt.createChatMsgEntity_OUTGO_IMAGE(imageFileName, fingerPrint));
		}
		else if(ChatTypes.GROUP.equals(chatType)) {
			ChatMessageStore.saveMessage(context, toId, MessageExt.createChatMsgEntity_OUTGO_IMAGE(imageFileName, fingerPrint));
		}
	}

	/**
	 * Same routing as sendImageWithFingerprint, but the message is built once and carries the
	 * sendCmd flag before it is stored.
	 */
	public static void sendImageWithSendCmd(Context context, String toId, String chatType, String imageFileName, String fingerPrint, boolean sendCmd)
	{
		if(TextUtils.isEmpty(fingerPrint))
			fingerPrint = Protocal.genFingerPrint();

		Message2 message = MessageExt.createChatMsgEntity_OUTGO_IMAGE(imageFileName, fingerPrint);
		message.setSendCmd(sendCmd);
		if(ChatTypes.FRIEND.equals(chatType)) {
			ChatMessageDispatcher.saveOutgoingMessage(context, toId, message);
		}
		else if(ChatTypes.GUEST.equals(chatType)) {
			GuestMessageReceiver.saveMessage(context, toId, message);
		}
		else if(ChatTypes.GROUP.equals(chatType)) {
			ChatMessageStore.saveMessage(context, toId, message);
		}
    }

    /**
     * 点击发送按钮：压缩并重命名图片后发送出去，然后关闭本界面.
     */
    @Override protected void saveImage() {
        // 图片重命名完成后，通过此观察者取得新的文件名
        Observer imgNameObeserver = new Observer() {
            @Override public void update(Observable observable, Object data) {
                // renameByMd5 calls this before compressImage returns, so savedFileName holds the
                // new file name when sendImage reads it. It is the bare name only, not a path.
                savedFileName = (String) data;
            }
        };
            
        // 压缩图片，并在重命名压缩后的新图片后通过observer回调之
        if (compressImage(this, //
            this.imageDataType, //
            this.imageData, //
            this.imageBitmap, 75, //
                imgNameObeserver)) {
            // 调用发送
            sendImage(PreviewAndSendActivity.this, toId, chatType,
                savedFileName);
        } else {
            // On failure the user is warned and nothing is stored; the screen still closes below.
            WidgetUtils.showToast(this,
                $$(R.string.chat_sendpic_preview_and_send_compressfailed),
                WidgetUtils.ToastType.WARN);
        }
        
        // Runs on both paths, so one tap on send closes the preview whether or not the image went
        // out.
        this.finish();
    }

    private final int compressQuality = 75;
    private String savedFileName = null;
    /**
     * 
     * @param imageData
     * @return 数据的MD5码，计算出错时返回null
     */
    private static String computeMd5(byte[] imageData)
    {
        String newFileName = null;
        
        try{
            // Any exception from hashing is swallowed here and reported as null, which renameByMd5
            // treats as failure.
            newFileName = FileUtils.md5(imageData);
        }
        catch (Exception e) {
            Log.w(TAG, "【SendPic】计算MD5码时出错了，"+e.getMessage(), e);
        }
        
        return newFileName;
    }
    
    /**
     * Reads the file into memory, hashes its bytes, and renames it within its own folder to the
     * name SendImageNamer builds from that hash. Returns true only when the rename succeeds and
     * the observer, if one is given, has received the new file name. A read, hash or rename
     * failure returns false. Running out of memory while reading also shows a warning toast.
     */
    private static boolean renameByMd5(Context context, File toBeMd5FileObj, Observer finalFileNameObs) {
        try {
            File newFileObj = null;
            try {
                // 将此文件从磁盘读取出来，是为了方便计算它的MD5码而已（因它必须是byte[]形式传进MD5计算器）
                byte[] tempPicData = FileUtils.readBytes(toBeMd5FileObj);
                if (null == tempPicData) {
                    // A null read leaves nothing to hash, so the file keeps its current name.
                    return false;
                }

                // 计算MD5码
                String md5FileName = computeMd5(tempPicData);
                if (null == md5FileName) {
                    return false;
                }

                // 使用MD5码对文件进行重命名
                md5FileName = SendImageNamer.buildFileName(md5FileName);

                try {
                    // The target is built from the old file's parent directory, so the rename
                    // never moves the file to another folder.
                    newFileObj = new File(toBeMd5FileObj
                        .getParent() + "/"
                            + md5FileName);
                    // 重命名目标文件对像
                    if (!toBeMd5FileObj.renameTo(newFileObj))
                        return false;

                    // 通知图片命名完成
                    if (null != finalFileNameObs) {
                        // Only the bare file name is passed, with null as the Observable.
                        finalFileNameObs.update(null, newFileObj.getName());
                    }
                    
                    return true;
                }
                catch (Exception e) {
                    Log.e(TAG, "【SendPic】将临时文件" + toBeMd5FileObj
                        + "重命名失败了，上传将不能继续！", e);
                }
            } catch (Exception e) {
                // 读取临时文件失败，就没必要发下去了
                Log.e(TAG, "【SendPic】尝试将图片临时文件数据读取出来时出错了，" + e.getMessage()
                    + "，上传将不能继续！", e);
                return false;
            }

            // 重命名失败时尝试删除目标文件
            try {
                // Reached only after the rename block threw; it deletes whatever is at the target
                // path and ignores any error from doing so.
                newFileObj.delete();
            } catch (Exception e) {
            }
            return false;
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so only this outer catch sees it.
            // The user gets a warning toast before false is returned.
            WidgetUtils.showToast(context,
                context
                    .getString(R.string.chat_sendpic_preview_and_send_oom),
                WidgetUtils.ToastType.WARN);
            Log.e(TAG, "【SendPic】将图片文件数据读取到内存时内存溢出了，上传没有继续！", e);
        }

        return false;
    }
}
