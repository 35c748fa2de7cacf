/*
 * Base for dialog fragments that gives each dialog a transparent window background, a translucent
 * status flag and a size set as a fraction of the screen. Subclasses call setDialogWidth or
 * setDialogHeight before the dialog starts, and onStart then applies those sizes through
 * setWeight. dismiss hides the soft keyboard before closing, and showMessage shows a short toast
 * while the fragment is attached.
 */
package com.renvovan.rainbowchat.logic.add.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selsatec.android.widget.FileCache;

public abstract class BaseDialogFragment extends DialogFragment {

    protected float dialogWidthWeight = -1.0F;//宽度比例，-1代表自适应
    protected float dialogHeightWeight = -1.0F;//高度比例，-1代表自适应
    protected FileCache asyncLoader;

    /**
     * 关闭软键盘
     *
     * @param editText 输入窗口
     */
    public void closeSoftInput(@NonNull EditText editText) {
        if (getContext() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            // With no EditText, the keyboard is hidden using the dialog's focused view; when there
            // is no dialog or no focused view, there is no window token to use.
            if (editText == null && (getDialog() == null || getDialog().getCurrentFocus() == null)) {
                return;
            }
            imm.hideSoftInputFromWindow(editText != null ? editText.getWindowToken() :
                    getDialog().getCurrentFocus().getApplicationWindowToken(), 0);
        }
    }

    /**
     * 隐藏弹出框
     */
    @Override
    public void dismiss() {
        // Passing null makes closeSoftInput take the window token from whichever view in the
        // dialog has focus.
        closeSoftInput(null);
        super.dismiss();
    }

    /**
     * 获取弹框宽度
     *
     * @return 宽度比例
     */
    public float getDialogWidth() {
        return -1;
    }

    /**
     * 获取弹框高度
     *
     * @return 高度比例
     */
    public float getDialogHeight() {
        return -1;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart so the dialog and its window exist; the layout's own background
        // then shows instead of the default frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setWeight();
    }

    /**
     * 设置宽度
     *
     * @param dialogWidthWeight
     */
    public void setDialogWidth(float dialogWidthWeight) {
        this.dialogWidthWeight = dialogWidthWeight;
    }

    /**
     * 设置高度
     *
     * @param dialogHeightWeight
     */
    public void setDialogHeight(float dialogHeightWeight) {
        this.dialogHeightWeight = dialogHeightWeight;
    }

    public void setWeight() {
        //设置宽度、高度比例
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // A negative weight keeps WRAP_CONTENT. Otherwise the weight scales the screen size, so
        // 0.8 on a 1080-pixel-wide display gives (int)(1080 * 0.8) = 864 pixels.
        int width = dialogWidthWeight < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (dm.widthPixels * dialogWidthWeight);
        int height = dialogHeightWeight < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (dm.heightPixels * dialogHeightWeight);
        getDialog().getWindow().setLayout(width, height);
    }


    protected void showMessage(String message) {
        // No toast is shown when the fragment is detached or the message is null or empty.
        if (getActivity() != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
