/*
 * Runs one file send in three steps: check the file, compute its MD5 on a background task, then
 * store and upload. doSend calls beforeSend; on success it computes the MD5 and calls doSendLogic.
 * doSendLogic refuses a file whose MD5 is already uploading, then saves an outgoing file message
 * into the store chosen by usedFor. It then starts the upload through SendFileHelper, and the file
 * message is sent only from the upload-complete observer. The fingerprint made before saving is
 * reused when sending, so the saved entry and the sent message share it.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendfile;

import app.AppContext;

import android.app.Activity;
import android.content.Context;

import com.selsatec.android.InputUtils;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.LoadingTask;
import com.renvovan.rainbowchat.Constants;
import com.renvovan.rainbowchat.logic.chat_root.model.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.Message;
import com.renvovan.rainbowchat.logic.chat_root.model.MessageExt;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileUploadManager;

import app.util.AppLog;

import app.chat3.ChatMessageDispatcher;
import app.chat3.OutgoingMessageHelper;
import app.chat2.GuestMessageReceiver;
import app.chat2.TempChatMessageSender;
import app.chat.send.ChatMessageStore;
import app.chat.send.ChatMessageSender;

import text.StringUtils;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import net.x52im.mobileimsdk.server.protocal.Protocal;

/**
 * 统一的文件发送处理器，用于各个文件发送逻辑的统一管理。
 */
public class SendFileProcessor
{
    private static final String TAG = SendFileProcessor.class.getSimpleName();

    protected String toId = null;
    protected String toName = null;
    /**
     * The "" default is always replaced by the constructor argument.
     */
    protected String usedFor = "";

    private Context context = null;
    private String filePath = null;

    /**
     * 构造函数。
     *
     * @param context 调用本方法的上下文
     * @param usedFor 使用场景标识
     * @param toId 要发往的对象uid
     * @param toName 要发往的对象名称
     * @param filePath 要发送的文件的本机完整路径名称
     */
    public SendFileProcessor(Context context
            , String usedFor, String toId, String toName, String filePath)
    {
        this.context = context;
        this.usedFor = usedFor;
        this.toId = toId;
        this.toName = toName;
        this.filePath = filePath;
    }

    /**
     * 通用发送逻辑：先将文件消息存入本地，再上传文件，上传完成后发送文件消息。
     *
     * @param context 调用本方法的上下文
     * @param toId 要发往的对象uid
     * @param toName 要发往的对象名称
     * @param usedFor 使用场景标识
     * @param filePath 要发送的文件的本机完整路径名称
     * @param fileMD5 文件的MD5码
     */
    public static void doSendLogic(Context context
            , String toId, String toName, String usedFor
            , String filePath, String fileMD5)
    {
        // Name and length are read from disk again here, since this static method can be called
        // without beforeSend.
        File file = new File(filePath);
        final String fileName = file.getName();
        final long fileLength = file.length();

        BigFileUploadManager fm = AppContext.getInstance().getBigFileUploadManager();
        // Duplicates are detected by MD5, not by path, so the same content picked from two
        // locations is also refused while it uploads.
        if(fm != null && fm.isUploading(fileMD5))
        {
            AppLog.logVerbose(TAG, "【大文件上传】要上传的大文件："+filePath+"， 已存在相同的上传任务，本次任务没有继续！");
            WidgetUtils.showToast(context, "文件"+fileName+"已经在发送中，无需重复发送！", WidgetUtils.ToastType.INFO);
            return;
        }

        // 先将文件消息存入本地
        Message msgEntity = null;

        // _fp goes into both the saved message and the later sent message, which ties the two
        // together.
        final String _fp = Protocal.genFingerPrint();
        FileMeta p = new FileMeta(fileName, fileMD5, fileLength, filePath);

        // usedFor selects the message store. If it matches none of ZERO, ONE or TWO, msgEntity
        // stays null and is passed on as null.
        if(Constants.ZERO.equals(usedFor))
            msgEntity = ChatMessageDispatcher.saveOutgoingMessage(context, toId, MessageExt.createChatMsgEntity_OUTGO_FILE(p, _fp));
        else if(Constants.ONE.equals(usedFor))
            msgEntity = GuestMessageReceiver.saveMessage(context, toId, MessageExt.createChatMsgEntity_OUTGO_FILE(p, _fp));
        else if(Constants.TWO.equals(usedFor))
            msgEntity = ChatMessageStore.saveMessage(context, toId, MessageExt.createChatMsgEntity_OUTGO_FILE(p, _fp));

        // The observer runs only after a successful upload. A failed upload never reaches it.
        SendFileHelper.processBigFileUpload(context, fileName, filePath, fileMD5, msgEntity, new Observer() {
            @Override
            public void update(Observable observable, Object o)
            {
                // 文件上传完成后发送文件消息（不带本机路径）
                FileMeta p = new FileMeta(fileName, fileMD5, fileLength, null);
                // context is cast to Activity here, so this step needs the processor to have been
                // built with an Activity.
                if(Constants.ZERO.equals(usedFor))
                    OutgoingMessageHelper.sendFile((Activity)context, toId, p, _fp, null);
                else if(Constants.ONE.equals(usedFor))
                    TempChatMessageSender.sendFile((Activity)context, toId, toName, p, _fp, null);
                else if(Constants.TWO.equals(usedFor))
                    ChatMessageSender.sendFile((Activity)context, toId, p, _fp, null);
            }});
    }

    /**
     * 发送前的文件检查。
     *
     * @return 返回true表示文件可以发送，否则表示文件有误（例如不存在、大小过大等）
     */
    public boolean beforeSend()
    {
        boolean readyOK = false;

        try
        {
            File currentFile = new File(filePath);

            // The checks run in order: existence, then directory, then size. Only the first
            // failing check gives its message.
            if(filePath == null || !currentFile.exists())
            {
                AppLog.logError(TAG, "【SendFile】要发送的文件"+filePath+"不存在，本地发送没有继续！");
                WidgetUtils.showToast(context, "文件不存在，发送已被取消！", WidgetUtils.ToastType.WARN);
            }
            else if(currentFile.isDirectory())
            {
                AppLog.logError(TAG, "【SendFile】要发送的"+filePath+"不是文件，本地发送没有继续！");
                WidgetUtils.showToast(context, "不是文件，发送已被取消！", WidgetUtils.ToastType.WARN);
            }
            // 文件大小超出限制
            else if(currentFile.length() > 314572800L || currentFile.length() <= 0)
            {
                AppLog.logError(TAG, "【SendFile】要发送的文件"+filePath+"大小非法，(MAX=314572800字节)，本地发送没有继续！");
                WidgetUtils.showAlert(context
                        , "文件超限提示"
                        , "文件过大，当前允许最大发送"+ StringUtils.formatFileSize(3.145728E08, 0)+"的文件，本次发送已取消！");
            }
            else
            {
                readyOK = true;
            }
        }
        catch (Exception e)
        {
            AppLog.logDebug(TAG, "【SendFile】文件发送前的检查过程中出错了！");
            WidgetUtils.showToast(context, "文件发送失败，请重试！", WidgetUtils.ToastType.INFO);
        }

        return readyOK;
    }

    /**
     * 文件发送处理器的执行入口方法。
     * <p>
     * 先检查文件，再在后台计算文件的MD5码，成功后进入发送逻辑。
     */
    public void doSend()
    {
        // 1、文件发送前的检查
        if(beforeSend())
        {
            // 2、文件准备工作【此处为计算它的MD5码】
            final File file = new File(filePath);

            // The MD5 is computed off the UI thread because it reads the whole file, and the
            // loading text shows meanwhile.
            LoadingTask<String, Integer, String> task = new LoadingTask<String, Integer, String>(context, "文件准备中，请稍候..")
            {
                @Override
                protected String doInBackground(String... params)
                {
                    String fileMD5 = null;

                    try
                    {
                        // 计算文件的MD5码
                        fileMD5 = InputUtils.getFileMd5(filePath);
                    }
                    catch (Exception e)
                    {
                        AppLog.logError(TAG, e.getMessage());
                    }

                    return fileMD5;
                }

                @Override
                protected void onPostExecuteImpl(Object fileMD5){
                    // A null MD5, from an exception in doInBackground, cancels the send with a
                    // warning toast.
                    if(fileMD5 != null && fileMD5 instanceof String)
                    {
                        // 3、进入发送逻辑
                        SendFileProcessor.doSendLogic(context, toId, toName, usedFor, filePath, (String)fileMD5);
                    }
                    else
                    {
                        WidgetUtils.showToast(context, "文件的MD5码计算失败，发送已被取消！", WidgetUtils.ToastType.WARN);
                    }
                }
            };
            // No parameters are passed because doInBackground reads the filePath field directly.
            task.execute();
        }
    }

}
