package com.selsatec.android.widget;

/**
 * 动作监听器：用于回调形式的{@link Action}（例如
 * {@link WidgetUtils#showConfirmDialog(android.content.Context, CharSequence, Action)}确认后的处理）。
 */
public interface ActionListener extends Action
{
}
