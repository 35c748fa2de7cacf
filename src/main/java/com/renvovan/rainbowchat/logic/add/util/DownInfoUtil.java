/*
 * Finds a download's size without fetching the file. A HEAD request runs on a new thread, and the
 * outcome is posted back to the main thread as either a byte count or an error text.
 */
package com.renvovan.rainbowchat.logic.add.util;

import android.os.Handler;
import android.os.Looper;

import com.renvovan.rainbowchat.utils.ResultCallback;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 查询下载文件的信息：在后台线程中向下载地址发HEAD请求，取得文件大小（字节）。
 */
public class DownInfoUtil {

    /**
     * @param downUrl 下载地址
     * @param callback 成功时onSuccess收到文件大小（字节数的字符串），失败时onError收到原因；都在主线程回调
     */
    public static void download(final String downUrl, final ResultCallback callback) {
        // Built on the main looper, so the callback runs on the UI thread whichever thread called
        // download.
        final Handler main = new Handler(Looper.getMainLooper());
        // Each call starts its own named thread, and nothing limits how many run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                String size = null;
                String error = null;
                try {
                    conn = (HttpURLConnection) new URL(downUrl).openConnection();
                    // HEAD returns only the headers, so no file body is transferred.
                    conn.setRequestMethod("HEAD");
                    // Ten-second limits on connecting and on reading, so a stalled server ends in
                    // onError instead of holding the thread.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    int code = conn.getResponseCode();
                    // Gives -1 when the length header is missing or cannot be used, and the check
                    // below treats that as failure.
                    long length = conn.getContentLength();
                    // Example: code 200 with Content-Length 2048 gives "2048". A 200 without a
                    // length, or a code such as 404, gives the error text carrying that code.
                    if (code == HttpURLConnection.HTTP_OK && length > 0) {
                        size = String.valueOf(length);
                    } else {
                        error = "无法获取文件大小，code=" + code;
                    }
                } catch (Exception e) {
                    error = "获取下载信息失败：" + e.getMessage();
                } finally {
                    if (conn != null) {
                        // Runs on both the success and failure paths, releasing the connection
                        // before the result is posted.
                        conn.disconnect();
                    }
                }

                // Only one of the two is set at this point, and that decides which callback runs
                // below.
                final String finalSize = size, finalError = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalSize != null) {
                            callback.onSuccess(finalSize);
                        } else {
                            callback.onError(finalError);
                        }
                    }
                });
            }
        }, "DownInfoUtil").start();
    }
}
