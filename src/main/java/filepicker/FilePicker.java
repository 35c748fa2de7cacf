/*
 * Launches the system document picker for a single openable file of any MIME type. The chosen Uri
 * comes back through the caller's onActivityResult under the given request code.
 */
package filepicker;

import android.app.Activity;
import android.content.Intent;

/**
 * 用系统的文档选择器（Android 10 及以上的分区存储下）选择一个要发送的文件，
 * 结果（content Uri）回到调用方 Activity 的 onActivityResult。
 */
public class FilePicker {

    /**
     * @param requestCode 回到 onActivityResult 的请求码
     */
    public static void open(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
