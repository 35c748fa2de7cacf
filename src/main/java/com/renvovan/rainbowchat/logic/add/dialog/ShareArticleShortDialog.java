/*
 * Confirmation dialog that previews an article and, on confirm, hands it to an
 * ISendArticleListener. newInstance stores the article as a JSON string in the fragment arguments,
 * and onCreate parses it into mItem. onCreateDialog then inflates the layout, binds the views,
 * fills them from mItem and builds an AlertDialog sized to 80% of the screen width. Both buttons
 * close the dialog; only the send button calls the listener first.
 */
package com.renvovan.rainbowchat.logic.add.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.add.listener.ISendArticleListener;
import com.renvovan.rainbowchat.logic.add.util.GlideUtils;
import com.renvovan.rainbowchat.logic.chat_root.meta.ArticleMeta;

public class ShareArticleShortDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Set through setListener; when it is null, the send button only closes the dialog.
     */
    private ISendArticleListener mListener;

    /**
     * Null when the textStr argument is empty or missing; the views then keep their layout
     * defaults and send passes null.
     */
    private ArticleMeta mItem;
    private String mTextStr;
    // 文章封面
    @BindView(R.id.iv_article)
    ImageView iv;
    // 文章标题
    @BindView(R.id.tv_article_title)
    TextView tvTitle;
    // 文章简述
    @BindView(R.id.tv_article_des)
    TextView tvDes;
    // 取消
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    // 确认分享
    @BindView(R.id.tv_send)
    TextView tvSend;


    private void initListener() {
        tvCancel.setOnClickListener(this);
        tvSend.setOnClickListener(this);
    }


    private void initView() {
        if (mItem != null) {
            // The cover is loaded only when the article has a non-empty cover string.
            if (!TextUtils.isEmpty(mItem.getCover())) {
                new GlideUtils().displayRoundImage(mItem.getCover(),iv,5);
            }
            tvTitle.setText(mItem.getTitle());
            tvDes.setText(mItem.getContent());
        }
        initListener();
    }


    public static ShareArticleShortDialog newInstance(String textStr) {
        ShareArticleShortDialog fragment = new ShareArticleShortDialog();
        Bundle bundle = new Bundle();
        bundle.putString("textStr", textStr);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(ISendArticleListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Cancel falls through into the send case, so both buttons dismiss; the id check limits
        // the listener call to the send button.
        switch (v.getId()) {
            case R.id.tv_cancel:
            case R.id.tv_send: {
                if (v.getId() == R.id.tv_send && mListener != null) {
                    mListener.send(mItem);
                }
                dismiss();
            }
            break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Expects the arguments Bundle that newInstance sets.
        mTextStr = bundle.getString("textStr");
        if (!TextUtils.isEmpty(mTextStr)) {
            mItem = JSON.parseObject(mTextStr, ArticleMeta.class);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_share_article_short, null);

        // Binding must come before initView, which reads the bound view fields.
        ButterKnife.bind(this, root);

        initView();

        builder.setView(root);
        builder.setCancelable(false);
        // Stored for setWeight in onStart, which then resizes the window to 80% of the screen
        // width, replacing the MATCH_PARENT width set below.
        setDialogWidth(0.8f);
        setCancelable(true);
        final Dialog dialog = builder.create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialog.show();
        return dialog;
    }
}
