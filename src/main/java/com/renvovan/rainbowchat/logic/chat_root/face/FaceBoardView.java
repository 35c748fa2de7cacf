package com.renvovan.rainbowchat.logic.chat_root.face;

import core.AppContext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selsatec.android.InputUtils;
import com.renvovan.rainbowchat.ClickFilterHook;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.model.FaceEntity;

import app.util.SharedPrefsUtils;
import app.util.SoftKeyboardStateHelper;

/**
 * Face panel under the chat input. It hides whenever the soft keyboard opens, so the two never
 * show together.
 */
public class FaceBoardView extends LinearLayout implements SoftKeyboardStateHelper.SoftKeyboardStateListener
{
    public static final int LAYOUT_TYPE_HIDE = 0;
    public static final int LAYOUT_TYPE_FACE = 1;
    int layoutType = LAYOUT_TYPE_HIDE;
    private LinearLayout mRlFace;
    Context context;
    EditText inputET;
    private OnToolBoxListener mFaceListener;
    private EmojiPageFragment emojiPageFragment;

    public FaceBoardView(Context context) {
        this(context, null);
    }

    public FaceBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FaceBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Needs an Activity context.
     */
    private void addKeyboardStateListener() {
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(((Activity)getContext())
                .getWindow().getDecorView());
        softKeyboardStateHelper.addListener(this);
    }

    final void changeLayout(int new_LayoutType) {
        layoutType = new_LayoutType;
    }

    private void init(Context context) {
        this.context = context;
        addView(View.inflate(context, R.layout.chatting_face_mainboard_view, null));
    }

    /**
     * Runs only from onFinishInflate, so only an XML-inflated view gets mRlFace and the fragment.
     * The context must be a FragmentActivity.
     */
    private void initWidget() {
        this.mRlFace = findViewById(R.id.toolbox_layout_face);

        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        emojiPageFragment = new EmojiPageFragment();
        ft.add(R.id.toolbox_layout_face, emojiPageFragment);
        ft.commit();
    }



    public View.OnClickListener getFunctionBtnListener(final int layoutType) {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // ignore clicks that follow the previous one too quickly
                long now = System.currentTimeMillis();
                if (now - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickInterval()) {
                    ClickFilterHook.setLastClickTime(now);
                    try {
                        // A second click for the type already shown closes the panel and brings
                        // the keyboard back; any other click switches to that type.
                        if (isShow() && layoutType == FaceBoardView.this.layoutType) {
                            hideLayout();
                            InputUtils.showSoftInput((Activity)context, inputET);
                        } else {
                            // The keyboard goes first; otherwise its open callback would hide the
                            // panel being shown.
                            InputUtils.hideSoftInput((Activity)context, inputET);
                            changeLayout(layoutType);
                            showLayout();
                            inputET.requestFocus();
                        }
                    } catch (Throwable e) {
                    }
                }
            }
        };
    }

    /**
     * mFaceListener must be set when the face type is active.
     */
    public void hideLayout() {
        if (isShow()) {
            mRlFace.setVisibility(GONE);
            if (layoutType == LAYOUT_TYPE_FACE) {
                mFaceListener.onHideFace();
            }
        }
    }

    public boolean isShow()
    {
        return mRlFace.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.addKeyboardStateListener();
        initWidget();
    }

    @Override
    public void onSoftKeyboardOpened(int keyboardHeightInPx) {
        hideLayout();
    }

    @Override
    public void onSoftKeyboardClosed() {
    }

    /**
     * Reloads only when the "optFace-manager" preference is exactly "true".
     */
    public void refreshColFace() {
        if("true".equals(SharedPrefsUtils.getStringPref(AppContext.getContext(), "optFace-manager", ""))) {
            emojiPageFragment.getFaceImgList();
        }
    }

    public void setInputEt(EditText inputET) {
        this.inputET = inputET;
    }

    public void setIsGroup(boolean isGroup) {
        if (emojiPageFragment != null) {
            emojiPageFragment.setGroup(isGroup);
        }
    }

    public void setOnImgResult(Intent data, boolean isPhoto) {
        if (emojiPageFragment != null) {
            emojiPageFragment.setOnImgResult(data, isPhoto);
        }
    }

    /**
     * Call only after inflation, once emojiPageFragment exists.
     */
    public void setOnOperationListener(FaceOnOperationListener faceOnOperationListener) {
        emojiPageFragment.setOnOperationListener(faceOnOperationListener);
    }

    public void setOnToolBoxListener(OnToolBoxListener faceInputListener) {
        mFaceListener = faceInputListener;
    }

    /**
     * For the face type the listener hears onShowFace now and again after the panel becomes
     * visible 50 ms later. For other types it hears it only then.
     */
    public void showLayout() {
        InputUtils.hideSoftInput((Activity)context, inputET);
        if (layoutType == LAYOUT_TYPE_FACE) {
            mFaceListener.onShowFace();
        }
        mRlFace.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRlFace.setVisibility(VISIBLE);
                if(mFaceListener != null){
                    mFaceListener.onShowFace();
                }
            }
        }, 50);
    }


    public interface FaceOnOperationListener
    {
        void selectedIEmoji(FaceEntity iEmoji);

        void selectedBackSpaceInIEmoji();

    }

    public interface OnToolBoxListener
    {
        void onShowFace();

        void onHideFace();
    }
}
