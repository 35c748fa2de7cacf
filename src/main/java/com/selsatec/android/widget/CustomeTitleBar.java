/*
 * Title bar view that inflates a shared layout, keeps handles to its buttons, title and
 * containers, and offers methods to show or restyle them. The constructor runs initViews and then
 * setClickListeners, so the back and close buttons get their debounced finish-activity listeners
 * only after the fields are filled. In the layout editor both steps return early and every view
 * field stays null. Getters for the three standard buttons call the show methods with -1, which
 * returns the button unchanged.
 */
package com.selsatec.android.widget;

import app.AppContext;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;

public class CustomeTitleBar extends LinearLayout {
    /** 左侧后退按钮 */
    private Button leftBackButton = null;
    private ImageView closeButton = null;
    /** 最小化按钮layout */
    private LinearLayout minLayout = null;

    private TextView appNameView = null;
    /** 左侧普通按钮 */
    private Button leftGeneralButton = null;
    /** Activity title view */
    private TextView titleView = null;
    /** 右侧普通按钮 */
    private Button rightGeneralButton = null;
    /** 标题栏整个layout */
    private FrameLayout mainLayout = null;

    /** 系统左侧按钮包裹layout */
    private LinearLayout leftBtnLayout = null;
    /** 标题内容layout */
    private LinearLayout titleLayout = null;
    /** 系统右侧按钮包裹layout */
    private LinearLayout rightBtnLayout = null;

    private boolean showMin = false;

    public CustomeTitleBar(Context context, AttributeSet attrs){
        super(context,attrs);

        //初始化UI
        initViews();

        //注册事件监听器
        setClickListeners();
    }

    /**
     * The first size argument sets the height and the second the width, both in dp converted to
     * pixels. The view must already have layout params, as views inflated into a parent do.
     */
    private void setViewSize(View v, int paramInt1, int paramInt2)
    {
        ViewGroup.LayoutParams localLayoutParams = v.getLayoutParams();
        localLayoutParams.height = WidgetUtils.dip2px(getContext(), paramInt1);
        localLayoutParams.width = WidgetUtils.dip2px(getContext(), paramInt2);
        v.setLayoutParams(localLayoutParams);
    }

    /**
     * Finishes only when the view's context is itself an Activity; for any other context nothing
     * happens.
     */
    protected void finishActivity(){
        Context context = getContext();
        if (context instanceof Activity){
            ((Activity)context).finish();
        }
    }

    public Button showLeftBackButton(int backgroundRes){
        // Any negative value returns the button unchanged. Zero or higher goes to showButton,
        // which applies it as the background and shows the button.
        if (backgroundRes > -1){
            return showButton(leftBackButton, backgroundRes);
        }
        return leftBackButton;
    }

    public Button showLeftGeneralButton(int backgroundRes){
        if (backgroundRes > -1)
        {
            return showButton(leftGeneralButton, backgroundRes);
        }
        return this.leftGeneralButton;
    }

    public Button showRightGeneralButton(int backgroundRes){
        if (backgroundRes > -1){
            return showButton(rightGeneralButton, backgroundRes);
        }
        return this.rightGeneralButton;
    }

    protected void setClickListeners(){
        if(this.isInEditMode())
            return;
        // Each listener keeps this title bar so it can call finishActivity when a click passes the
        // debounce check.
        leftBackButton.setOnClickListener(new BackClickListener(CustomeTitleBar.this));
        closeButton.setOnClickListener(new CloseClickListener(CustomeTitleBar.this));
    }

    protected void initViews(){
        /*
         * 加载Layout xml到本View
         */
        if(this.isInEditMode())
            return;
        // Attaching to this view makes the inflated layout its child. The findViewById calls below
        // depend on that.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_title_bar, this, true);

        closeButton = findViewById(R.id.iv_close);
        minLayout = findViewById(R.id.iv_min);
        appNameView = findViewById(R.id.return_app_name);
        // The app name label is filled once here, from the app_name2 string formatted by
        // AppContext.
        appNameView.setText(AppContext.formatAppName(AppContext.getContext().getString(R.string.app_name2)));
        //获得layout中控件的句柄
        leftBackButton = findViewById(R.id.widget_title_left_backBtn);
        leftGeneralButton = findViewById(R.id.widget_title_left_generalBtn);
        titleView = findViewById(R.id.widget_title_textView);
        rightGeneralButton = findViewById(R.id.widget_title_right_generalBtn);
        titleLayout = findViewById(R.id.widget_title_textLayout);
        leftBtnLayout = findViewById(R.id.widget_title_leftBtnLayout);
        rightBtnLayout = findViewById(R.id.widget_title_rightBtnLayout);
        mainLayout = findViewById(R.id.widget_title_bar);

        //设置默认
        rightGeneralButton.setVisibility(View.GONE);
        leftGeneralButton.setVisibility(View.GONE);
    }

    /**
     * @see #leftBackButton
     */
    public Button getLeftBackButton() {
        // Passing -1 returns the button without changing its text, background or visibility.
        return showLeftBackButton(-1);
    }
    /**
     * Returns the same button as getLeftBackButton, reading the field directly.
     */
    public Button getLeftBackButton2() {
        return leftBackButton;
    }

    /**
     * @see #leftBtnLayout
     */
    public LinearLayout getLeftBtnLayout() {
        return leftBtnLayout;
    }

    /**
     * @see #leftGeneralButton
     */
    public Button getLeftGeneralButton() {
        return showLeftGeneralButton(-1);
    }

    /**
     * @see #mainLayout
     */
    public FrameLayout getMainLayout() {
        return mainLayout;
    }

    /**
     * @see #rightBtnLayout
     */
    public LinearLayout getRightBtnLayout() {
        return rightBtnLayout;
    }

    /**
     * @see #rightGeneralButton
     */
    public Button getRightGeneralButton() {
        return showRightGeneralButton(-1);
    }

    /**
     * @see #titleLayout
     */
    public LinearLayout getTitleLayout() {
        return titleLayout;
    }

    /**
     * @see #titleView
     */
    public TextView getTitleView() {
        return titleView;
    }

    /**
     * 显示传入的按钮：清空其文字、设置背景资源并设为可见。
     * */
    protected Button showButton(Button btn, int backgroundResource)
    {
        if (btn != null) {
            // Showing clears any text, so the button displays only its background image.
            btn.setText("");
            btn.setBackgroundResource(backgroundResource);
            btn.setVisibility(View.VISIBLE);
        }
        return btn;
    }

    public void setCloseIsShow(boolean isShow){
        closeButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setIsRedPak(boolean isRedPak){
        // Passing false changes nothing and does not hide buttons shown earlier.
        if (isRedPak){
            leftGeneralButton.setVisibility(View.VISIBLE);
            // Both general buttons become 30x30 dp squares with the red packet images.
            setViewSize(leftGeneralButton, 30, 30);
            leftGeneralButton.setBackgroundResource(R.drawable.red_pak_bag);
            rightGeneralButton.setVisibility(View.VISIBLE);
            setViewSize(rightGeneralButton, 30, 30);
            rightGeneralButton.setBackgroundResource(R.drawable.red_pak_history);
        }
    }

    /**
     * 设置左侧后退按钮是否可见。
     *
     * @see #leftBackButton
     */
    public void setLeftBackButtonVisible(boolean visbale)
    {
        leftBackButton.setVisibility(visbale?View.VISIBLE:View.GONE);
    }
    public void setShowMin(boolean isShow){
        showMin = isShow;
        // Passing false only stores the flag and restores nothing.
        if (isShow){
            leftBackButton.setVisibility(View.GONE);
            minLayout.setVisibility(View.VISIBLE);
            leftGeneralButton.setVisibility(View.GONE);
            // The general buttons are resized and restyled while hidden, so making one visible
            // later shows the refresh image unless showButton replaces the background.
            setViewSize(leftGeneralButton, 30, 30);
            leftGeneralButton.setBackgroundResource(R.drawable.webview_refresh);
            rightGeneralButton.setVisibility(View.GONE);
            rightGeneralButton.setBackgroundResource(R.drawable.webview_refresh);
        }
    }

    /**
     * Clicks on the minimize area go straight to the given listener, without the debounce used by
     * the back and close buttons.
     */
    public void setShowMinOnclick (OnClickListener minOnclick){
        minLayout.setOnClickListener(minOnclick);
    }

    /**
     * Sets the title text directly; this fails if the layout was never inflated, as in the layout
     * editor.
     */
    public void setText (String text){
        titleView.setText(text);
    }
}
