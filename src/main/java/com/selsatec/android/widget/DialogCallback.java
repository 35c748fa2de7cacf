package com.selsatec.android.widget;

/**
 * 业务对话框的回调接口：由弹出对话框的界面传给对话框，供具体业务在对话框操作后接收通知.
 * 现有调用方（退出登录确认框）都传入 null，故此接口尚未声明任何回调方法。
 */
public interface DialogCallback {
}
