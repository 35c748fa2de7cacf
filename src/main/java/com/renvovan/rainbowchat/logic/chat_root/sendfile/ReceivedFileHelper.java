/*
 * Builds the download address for a received file and the local directory where received files are
 * stored. The download address needs a logged-in local user and prefers the server-side file name
 * when it fits. The save directory sits under the app cache directory, and it is null whenever
 * that cache directory is missing. The sending side also calls the save-directory methods, to copy
 * picked files into this directory and to set the file chooser's start path.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendfile;

import app.AppContext;

import android.content.Context;
import android.text.TextUtils;

import com.renvovan.rainbowchat.UrlConfig;

import app.util.AppHelper;

import java.io.File;

/**
 * 接收到文件消息后的帮助类。
 * <p>
 * 本类帮助构造文件的下载地址和本机保存路径等。
 */
public class ReceivedFileHelper
{
    /**
     * 生成大文件的http下载地址。
     *
     * @param context 上下文
     * @param fileName 文件名，服务器端文件名不可用时用它拼接下载地址
     * @param fileMd5File 服务器端文件名，可用时优先用它拼接下载地址
     * @param fileSize 文件大小
     * @return 下载地址，当前未登录时返回null
     */
    public static String getBigFileDownloadURL(Context context, String fileName, String fileMd5File, long fileSize)
    {
        String getBigFileDownloadURL;

        // Login is judged only by whether local user info is present, with no network check.
        boolean isLogin = AppContext.getInstance().getLocalUserInfo() != null;
        if(isLogin)
        {
            // 小视频(mp4)：只有服务器端文件名也是mp4时才用它
            if(fileName.endsWith(".mp4"))
            {
                // Example: fileName "a.mp4" with fileMd5File "abc.bin" fails this test, so the
                // address ends in "/message/a.mp4".
                if(fileMd5File != null && fileMd5File.endsWith(".mp4"))
                {
                    getBigFileDownloadURL = UrlConfig.getLocaleTag() + "/message/" + fileMd5File;
                }
                else
                {
                    getBigFileDownloadURL = UrlConfig.getLocaleTag() + "/message/" + fileName;
                }
            }
            // 其它文件：服务器端文件名不为空时就用它
            else
            {
                // TextUtils.isEmpty treats null and "" the same, so both fall back to fileName.
                if(!TextUtils.isEmpty(fileMd5File))
                {
                    getBigFileDownloadURL = UrlConfig.getLocaleTag() + "/message/" + fileMd5File;
                }
                else
                {
                    getBigFileDownloadURL = UrlConfig.getLocaleTag() + "/message/" + fileName;
                }
            }
        }
        else
        {
            getBigFileDownloadURL = null;
        }

        return getBigFileDownloadURL;
    }

    /**
     * 获取已接收到的文件的本机保存目录（小文件和大文件均默认保存到此目录上）。
     *
     * @return 缓存目录不存在时返回null，否则为缓存目录下rainbowchatx_pro/file的绝对路径
     */
    public static String getReceivedFileSavedDir()
    {
        String recDir = null;

        File f = AppHelper.getAppCacheDir();
        // The directory is not created here. Only its path is built, so callers must handle a null
        // result.
        if(f != null && f.exists())
        {
            recDir = f.getAbsolutePath() + "/rainbowchatx_pro/file";
        }

        return recDir;
    }

    /**
     * 获取已接收到的文件的本机保存目录（小文件和大文件均默认保存到此目录上）。
     *
     * @return 缓存目录不存在时返回null，否则为以"/"结尾的保存目录绝对路径
     */
    public static String getReceivedFileSavedDirHasSlash()
    {
        String saveDir = getReceivedFileSavedDir();
        if(saveDir == null)
        {
            return null;
        }
        else
        {
            // Example: ".../rainbowchatx_pro/file" becomes ".../rainbowchatx_pro/file/", ready to
            // have a bare file name appended.
            return saveDir + "/";
        }
    }
}
