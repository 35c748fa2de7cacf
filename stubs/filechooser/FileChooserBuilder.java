/*
 * Stand-in for the file chooser library the app used (LFilePicker-style builder, not served on Maven Central):
 * opens the system document picker instead of the library's own file browser screen.
 */
package filechooser;

import android.app.Activity;
import android.content.Intent;

/** 文件选择器的构造器：选好后在调用方的 onActivityResult 中以请求码返回选中的文件. */
public class FileChooserBuilder {

    private Activity activity;
    private int requestCode;
    private boolean multiSelect;
    private String startPath;

    public FileChooserBuilder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public FileChooserBuilder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** 是否多选，false为单选 */
    public FileChooserBuilder setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        return this;
    }

    /** 选择文件的起始目录（系统选择器自行决定起始位置，这里只记下） */
    public FileChooserBuilder setStartPath(String startPath) {
        this.startPath = startPath;
        return this;
    }

    /** 打开选择器：结果以 Intent.getData()（多选时为 ClipData）返回. */
    public void show() {
        if (activity == null)
            throw new IllegalStateException("FileChooserBuilder: setActivity() 未调用");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiSelect);
        activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), requestCode);
    }
}
