package com.selsatec.android.widget;

/**
 * Activity的代理标识：由调用方传给需要在某个Activity上执行界面操作的工具方法，
 * 目前可为null（此时工具方法直接使用传入的Activity）。
 */
public interface ActivityDelegate
{
}
