/*
 * Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): the object storage client.
 * It really uploads: an HTTP PUT of the file's bytes to the app's file storage base URL
 * (ServerUrls.ossUrl, the "app.file.base" setting) plus the object key, which is also where the
 * app downloads chat files from (UrlConfig.getLocaleTag() + "/message/...").
 */
package com.tencent.cos.xml;

import android.content.Context;

import com.renvovan.rainbowchat.ServerUrls;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 对象存储服务：putObject 把本地文件以 HTTP PUT 上传到 文件存储地址/对象键，返回访问地址。
 */
public class CosXmlService {

    private final Context context;
    private final CosXmlServiceConfig config;
    private final BasicLifecycleCredentialProvider credentialProvider;

    public CosXmlService(Context context, CosXmlServiceConfig config, BasicLifecycleCredentialProvider credentialProvider) {
        this.context = context;
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    /**
     * 上传文件（阻塞，在调用线程上执行），每发送一块回调一次进度；成功返回访问地址。
     */
    public String putObject(String bucket, String cosPath, String srcPath, long chunkSize, CosXmlProgressListener progress)
            throws CosXmlClientException, CosXmlServiceException {
        try {
            return putOnce(bucket, cosPath, srcPath, chunkSize, progress);
        } catch (CosXmlClientException e) {
            // 流式上传时 HttpURLConnection 不会自动重试：复用的 keep-alive 连接已被服务端关闭时重传一次
            if (!(e.getCause() instanceof java.io.IOException)) {
                throw e;
            }
            return putOnce(bucket, cosPath, srcPath, chunkSize, progress);
        }
    }

    private String putOnce(String bucket, String cosPath, String srcPath, long chunkSize, CosXmlProgressListener progress)
            throws CosXmlClientException, CosXmlServiceException {
        QCloudLifecycleCredentials credentials;
        try {
            credentials = credentialProvider.getCredentials();
        } catch (Exception e) {
            throw new CosXmlClientException("获取上传凭证失败", e);
        }
        File file = new File(srcPath);
        if (!file.isFile()) {
            throw new CosXmlClientException("文件不存在：" + srcPath, null);
        }
        // 访问地址：文件存储地址 + "/" + 对象键
        String base = ServerUrls.ossUrl.endsWith("/") ? ServerUrls.ossUrl.substring(0, ServerUrls.ossUrl.length() - 1) : ServerUrls.ossUrl;
        // Uploads go to ServerUrls.ossUrl plus the key, and config.https is never read; the real
        // SDK builds the host from the bucket and region and uses the https setting.
        String url = base + "/" + (cosPath.startsWith("/") ? cosPath.substring(1) : cosPath);
        long total = file.length();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setFixedLengthStreamingMode(total);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            if (bucket != null) {
                conn.setRequestProperty("x-cos-bucket", bucket);
            }
            if (config.region != null) {
                conn.setRequestProperty("x-cos-region", config.region);
            }
            // Only the session token is sent and nothing is signed, while the real SDK signs each
            // request with the secret id and key.
            if (credentials instanceof SessionQCloudCredentials) {
                conn.setRequestProperty("x-cos-security-token", ((SessionQCloudCredentials) credentials).token);
            }
            // chunkSize only bounds the send buffer here, whereas the real SDK treats
            // divisionForUpload as the file size from which uploads go multipart.
            byte[] buf = new byte[(int) Math.max(8 * 1024, Math.min(chunkSize, 256 * 1024))];
            long sent = 0;
            try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    sent += n;
                    if (progress != null) {
                        progress.onProgress(sent, total);
                    }
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new CosXmlServiceException(code, "存储服务拒绝上传：HTTP " + code + " " + conn.getResponseMessage());
            }
            return url;
        } catch (java.io.IOException e) {
            throw new CosXmlClientException("上传失败：" + url, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
