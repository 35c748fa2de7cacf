/*
 * Shows a centered login-success dialog whose only action is tapping the image, which calls the
 * listener's push and then dismisses. The dialog is made non-cancelable at the builder, fragment
 * and dialog levels, with outside touches ignored, so neither back nor an outside tap closes it.
 * setListener must be called before the image can be tapped, because onClick calls push on the
 * listener without a check.
 */
package com.renvovan.rainbowchat.logic.add.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.add.entity.TransmitFriendGroupBean;
import com.renvovan.rainbowchat.logic.add.listener.ISpushArticleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 继续登录
 */
public class TransmitLoginContentDialog extends BaseDialogFragment implements View.OnClickListener {

    @BindView(R.id.iv_login_success_image)
    ImageView ivSignImage;

    private List<TransmitFriendGroupBean> mList = new ArrayList<>();
    private ISpushArticleListener mListener;
    private BaseQuickAdapter<TransmitFriendGroupBean, BaseViewHolder> adapter;

    private void initListener() {
        ivSignImage.setOnClickListener(this);
    }

    private void initView() {
        initListener();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //继续登录
            case R.id.iv_login_success_image:
                // push runs before dismiss, so the listener acts while the dialog is still
                // showing.
                mListener.push();
                dismiss();
                break;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_alert_login_success, null);
        // Binding precedes initView, which attaches the click listener to the bound image.
        ButterKnife.bind(this, view);
        builder.setView(view);
        builder.setCancelable(false);
        initView();
        setDialogWidth(0.9f);
        setCancelable(false);
        Dialog dialog = builder.create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // Repeats the non-cancelable setting on the created dialog itself, alongside the builder
        // and fragment flags.
        dialog.setCancelable(false);
        // Taps outside the window are ignored as well.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * Stores the callback invoked when the image is tapped.
     */
    public void setListener(ISpushArticleListener listener) {
        mListener = listener;
    }
}
