package com.selsatec.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import app.util.AppLog;
import app.AppContext;

import java.io.File;
import java.util.Locale;

public class FileOpener {
    /**
     * Generic viewer intent. FLAG_ACTIVITY_NEW_TASK lets it start from a non-Activity context, and
     * the grant flags let the receiving app read and write the URI returned by getFileUri.
     */
    private static Intent createOpenFileIntent(Context context, String filePath, String type) {
        Intent intent = new Intent();

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        File file = new File(filePath);//创建文件实例
        Uri uri = getFileUri(context, file);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        return intent;
    }

    private static Intent createHtmlIntent(String filePath) {
        Uri uri = Uri.parse(filePath).buildUpon().encodedAuthority("com.android.htmlfileprovider").scheme("content").encodedPath(filePath).build();

        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(uri, "text/html");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    private static Intent createMediaIntent(Context context, String filePath, String type) {
        Intent intent = new Intent("android.intent.action.VIEW");
        // Clears activities above an existing instance of the target. The oneshot and configchange
        // extras are sent as 0 and are read only by whichever app handles the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        Uri uri = getFileUri(context, new File(filePath));

        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * Returns a URI that another app can be granted access to. The authority is the package name
     * plus AppContext's suffix and must match a provider declared in the manifest. getUriForFile
     * throws IllegalArgumentException for a file outside that provider's configured paths, and
     * openFile turns that into false.
     */
    public static Uri getFileUri(Context context, File file) {
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android 7.0及以上需通过FileProvider提供文件Uri
            fileUri = FileProvider.getUriForFile(context.getApplicationContext(), AppContext.getContext().getPackageName()+ AppContext.getFileProviderAuthoritySuffix(), file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    /**
     * 按文件扩展名选择合适的MimeType打开文件。
     */
    public static boolean openFile(Context context, String filePath) {
        // True unless the file is missing or building or starting the intent throws, for example
        // ActivityNotFoundException when no installed app handles the type.
        boolean flag = true;
        try {
            File file = new File(filePath);
            if (!file.exists())
                return false;
            /* 取得扩展名 */
            String end = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase(Locale.ROOT);
            if(end==null) end="";
            /* 依扩展名的类型决定MimeType */
            if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
                context.startActivity(createMediaIntent(context, filePath, "audio/*"));
            } else if (end.equals("3gp") || end.equals("mp4")) {
                context.startActivity(createMediaIntent(context, filePath, "video/*"));
            } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
                context.startActivity(createOpenFileIntent(context, filePath, "image/*"));
            } else if (end.equals("apk")) {
                context.startActivity(createOpenFileIntent(context, filePath, "application/vnd.android.package-archive"));
            } else if (end.equals("html") || end.equals("htm")) {
                // HTML is the one branch that does not call getFileUri, so it needs no
                // FileProvider path entry.
                context.startActivity(createHtmlIntent(filePath));
            } else if (end.equals("ppt")) {
                context.startActivity(createOpenFileIntent(context, filePath, "application/vnd.ms-powerpoint"));
            } else if (end.equals("xls")) {
                context.startActivity(createOpenFileIntent(context, filePath, "application/vnd.ms-excel"));
            } else if (end.equals("doc")) {
                context.startActivity(createOpenFileIntent(context, filePath, "application/msword"));
            } else if (end.equals("pdf")) {
                context.startActivity(createOpenFileIntent(context, filePath, "application/pdf"));
            } else if (end.equals("chm")) {
                context.startActivity(createOpenFileIntent(context, filePath, "application/x-chm"));
            } else if (end.equals("txt")) {
                context.startActivity(createOpenFileIntent(context, filePath, "text/plain"));
            } else {
                context.startActivity(createOpenFileIntent(context, filePath, "*/*"));
            }
        } catch (Exception e) {
            AppLog.logError(FileOpener.class.getSimpleName(), e.getMessage());
            flag = false;
        }
        return flag;
    }
}
