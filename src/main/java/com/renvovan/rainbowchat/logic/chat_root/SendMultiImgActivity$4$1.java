package com.renvovan.rainbowchat.logic.chat_root;

/** 在后台线程中执行图片上传 */
class SendMultiImgActivity$4$1 implements Runnable {

    final SendMultiImgActivity$4 parent;

    SendMultiImgActivity$4$1(SendMultiImgActivity$4 parent){
        this.parent = parent;
    }

    @Override
    public void run() {
        // uploadImg's upload callbacks then drive the actual send.
        parent.activity.uploadImg();
    }
}
