/*
 * Lets the user set or change a group's invite code. The screen reads the group id and the current
 * code from the intent and pre-fills both fields. On save it checks each entry, checks that the
 * two match and that they differ from the current code, and then sends the code with
 * SetInviteCodeTask. On success the new code goes back to the caller as RESULT_OK with the extra
 * _setCode_, and on failure the screen just closes.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.ActivityRoot;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.async.SetInviteCodeTask;
import com.renvovan.rainbowchat.util.InviteCodeValidator;
import com.renvovan.rainbowchat.utils.ResultCallback;

public class GroupSettingInviteCodeActivity extends ActivityRoot {
    /**
     * Null when the group has no code yet. A new code never equals null, so any valid entry is
     * then submitted.
     */
    private String originalCode; // 原始的邀请码
    private String groupId; // 当前群id
    
    private EditText inviteCodeInput; // 输入邀请码编辑框
    private EditText confirmCodeInput; // 确认邀请码编辑框
    private TextView saveButton; // 保存按钮
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        this.customeTitleBarResId = R.id.groupchat_groupmember_list_view_titleBar;
        setContentView(R.layout.activity_group_setting_invite_code);
        
        setTitle("设置群邀请码");
        
        inviteCodeInput = (EditText) findViewById(R.id.et);
        confirmCodeInput = (EditText) findViewById(R.id.et_confirm);
        saveButton = (TextView) findViewById(R.id.tv);
        
        groupId = getIntent().getStringExtra("group_id");
        originalCode = getIntent().getStringExtra("group_code");
        // Because both fields are pre-filled, saving them untouched takes the 'unchanged' branch
        // instead of submitting.
        if (!TextUtils.isEmpty(originalCode)) {
            inviteCodeInput.setText(originalCode);
            confirmCodeInput.setText(originalCode);
        }
        
        setupSaveClick();
    }
    
    private void setupSaveClick() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means surrounding spaces neither count toward the length nor make the
                // two entries differ.
                String code = inviteCodeInput.getText().toString().trim();
                String confirmCode = confirmCodeInput.getText().toString().trim();
                // 验证第一次输入是否符合规范
                if (!isValidCode(code, 1)) {
                    return;
                }
                // 验证确认邀请码是否符合规范
                if (!isValidCode(confirmCode, 2)) {
                    return;
                }
                if (code.equals(confirmCode)) {
                    if (!code.equals(originalCode)) {
                        submitInviteCode(code);
                    } else {
                        Toast.makeText(GroupSettingInviteCodeActivity.this,  "邀请码未修改", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(GroupSettingInviteCodeActivity.this,  "两次输入邀请码不一致", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private boolean isValidCode(String code, int hintPosition) {
        // The length must be 6 to 10 after trimming. For example, 'abc12' (5) and 'abcdefghijk'
        // (11) fail before InviteCodeValidator runs, while 'abc123' goes on to it.
        if (TextUtils.isEmpty(code) || code.length() < 6 || code.length() > 10 || !InviteCodeValidator.isValid(code)) {
            // hintPosition 1 selects the hint for the first field, and any other value selects the
            // confirm-field hint.
            String hint = 1 == hintPosition ? "输入6-10位数字或字母邀请码" : "输入6-10位确认数字或字母邀请码";
            Toast.makeText(GroupSettingInviteCodeActivity.this, hint, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
    
    private void submitInviteCode(final String inviteCode) {
        // Both outcomes finish the activity, so after a failure the user must reopen the screen to
        // retry. The error text from the task is not shown.
        new SetInviteCodeTask(this, new ResultCallback() {
            @Override
            public void onError(String toastContent) {
                Toast.makeText(GroupSettingInviteCodeActivity.this,  "设置失败", Toast.LENGTH_LONG).show();
                GroupSettingInviteCodeActivity.this.finish();
            }

            @Override
            public void onSuccess(String data) {
                Toast.makeText(GroupSettingInviteCodeActivity.this,  "设置成功", Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.putExtra("_setCode_", inviteCode);
                GroupSettingInviteCodeActivity.this.setResult(RESULT_OK, intent);
                GroupSettingInviteCodeActivity.this.finish();
            }
        }).execute(groupId, inviteCode);
    }
    
}
