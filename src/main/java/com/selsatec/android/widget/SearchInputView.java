/*
 * Search box built from an inflated layout that holds an EditText and a cancel button. One
 * TextWatcher turns every text change, whether typed or set in code, into two steps: the
 * registered OnQueryTextListener gets the new string, then the cancel button is shown or hidden.
 * Clearing through ClearClickListener and calling setKeyword both go through setText, so they
 * reach the listener by that same path.
 */
package com.selsatec.android.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvovan.rainbowchat.R;

/**
 * 搜索输入控件。
 *
 */
public class SearchInputView extends FrameLayout {
    /**
     * Package-private so that ClearClickListener can empty it directly.
     */
    EditText editText;
    private View cancelButton;
    private OnQueryTextListener queryListener;

    public SearchInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchInputView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // 将xml中定义的视图解析为View对象，并添加到本view中
        inflate(getContext(), R.layout.search_input_view, this);

        cancelButton = findViewById(R.id.search_input_view_cancel_search);
        // The listener holds this view and reads editText only when clicked, so wiring it before
        // editText is looked up is harmless.
        cancelButton.setOnClickListener(new ClearClickListener(this));

        editText = findViewById(R.id.search_input_view_editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs for every change, including setText, so after a clear the listener
                // receives an empty string.
                notifyQueryChanged(s.toString());
                updateClearButton(s.toString());
            }
        });
    }


    /**
     * 更新按钮的显示状态。
     * <p>
     * 如当且仅当输入框的内容不为空时，“清空”按钮才显示。
     */
    private void updateClearButton(String content) {
        // Until the first text change, the button keeps whatever visibility the layout gave it.
        if (TextUtils.isEmpty(content)) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    private void notifyQueryChanged(String key) {
        if (queryListener != null) {
            queryListener.onQueryTextChanged(key);
        }
    }

    public void moveCursorToEnd() {
        editText.setSelection(editText.length());
    }

    public EditText getEditView() {
        return editText;
    }

    /**
     * setText notifies the query listener through the watcher before the cursor is moved after the
     * last character.
     */
    public void setKeyword(String keyword) {
        editText.setText(keyword);
        moveCursorToEnd();
    }


    /**
     * 关键字变化的监听器。
     *
     */
    public interface OnQueryTextListener {
        void onQueryTextChanged(String keyword);
    }


    /**
     * Only one listener is kept; a later call replaces it, and null silences notifications.
     */
    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryListener = listener;
    }
}
