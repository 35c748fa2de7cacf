package com.renvovan.rainbowchat.logic.chat_root;

/** 在后台线程中执行图片上传 */
class SendMultiImgActivity$SendClickListener$UploadRunnable implements Runnable {

    final SendMultiImgActivity$SendClickListener parent;

    SendMultiImgActivity$SendClickListener$UploadRunnable(SendMultiImgActivity$SendClickListener parent){
        this.parent = parent;
    }

    @Override
    public void run() {
        // uploadImg's upload callbacks then drive the actual send.
        parent.activity.uploadImg();
    }
}
