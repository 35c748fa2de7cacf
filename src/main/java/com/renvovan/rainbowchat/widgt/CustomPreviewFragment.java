/*
 * A picture-selector preview fragment that registers under the same fragment tag as the stock
 * preview. newInstance gives the fragment an empty, non-null arguments Bundle.
 */
package com.renvovan.rainbowchat.widgt;

import com.luck.picture.lib.PictureSelectorPreviewFragment;

/**
 * 聊天选图时自定义的预览界面（布局由选择器的 setInjectLayoutResourceListener 注入，
 * 附言输入框在 IBridgeViewLifecycle 回调中与选择主界面同步）。
 */
public class CustomPreviewFragment extends PictureSelectorPreviewFragment {

    public static CustomPreviewFragment newInstance() {
        CustomPreviewFragment fragment = new CustomPreviewFragment();
        fragment.setArguments(new android.os.Bundle());
        return fragment;
    }

    @Override
    public String getFragmentTag() {
        // Reports the parent's TAG, so fragment lookups by that tag find this fragment.
        return PictureSelectorPreviewFragment.TAG;
    }
}
