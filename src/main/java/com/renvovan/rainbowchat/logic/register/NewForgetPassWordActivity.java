/*
 * Runs the password reset screen, where the user asks for an SMS code and then sets a new password
 * for an 11-character phone number. The code-send view calls sendRegisterCode, which goes through
 * ArticleHttp. The server's reply is shown in a dialog, and the dialog's OK button starts a
 * 180-second countdown that keeps the view disabled. The submit button checks its fields in a
 * fixed order, then runs ChangePasswordTask, which reads the same fields again on a background
 * thread and turns the server's result code into a dialog. queryData returns null and
 * refreshToView is empty, so the base class's data load plays no part here.
 */
package com.renvovan.rainbowchat.logic.register;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.ContactListParser;
import com.renvovan.rainbowchat.utils.ResultCallback;
import com.renvovan.rainbowchat.logic.add.http.bean.ArticleHttp;

/**
 * 忘记密码页面
 */
public class NewForgetPassWordActivity extends DataLoadableActivity {

//手机号
    private EditText phoneEdit = null;
    /**
     * Both password fields are trimmed before use, so leading or trailing spaces are never part of
     * the password that is compared or sent.
     */
    private EditText newPasswordEdit=null;
    private EditText repeatPasswordEdit=null;
    private Button submitButton = null;
    private EditText codeEdit = null;
    private TextView codeSendView = null;
    /**
     * Stays null until the first successful code request is confirmed; kept in a field so
     * onDestroy can cancel a countdown that is still running.
     */
    private CountDownTimer timer = null;
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Assigned before setContentView and before the super.initViews call at the end, so the
        // base initialisation already sees the title bar id.
        customeTitleBarResId = R.id.forget_password_new_title_bar;

        setContentView(R.layout.forget_password_new);

        phoneEdit = (EditText) this.findViewById(R.id.forget_password_new_user_phone);

        newPasswordEdit= this.findViewById(R.id.forget_password_new_user_new_psw);
        repeatPasswordEdit= this.findViewById(R.id.forget_password_new_user_repeat_new_psw);
        submitButton = (Button) this.findViewById(R.id.forget_password_new_btn);
        codeEdit = (EditText) this.findViewById(R.id.forget_password_new_user_codeEdit);
        codeSendView = (TextView) this.findViewById(R.id.forget_password_new_user_codeSend);
        setTitle(R.string.forget_password_title);//标题
        // Comes last, after every view field has been looked up, so the base class sees a fully
        // populated screen.
        super.initViews(savedInstanceState);

    }
    @Override
    protected void refreshToView(Object dwzData) {

    }
    @Override
    protected DataFromServer queryData(String... args) {

        // No load runs when the screen opens; the reset request is made only through
        // ChangePasswordTask.
        return null;
    }
    @Override
    protected void initListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPsw = String.valueOf(newPasswordEdit.getText()).trim();//输入框获取密码
                String repeatNewPsw = String.valueOf(repeatPasswordEdit.getText()).trim();//输入框获取确认密码
                String codeText = String.valueOf(codeEdit.getText()).trim();//验证码
                // The checks run in order and each one returns on failure, so only the first
                // problem is flagged. For example, "138 0000" trims to 8 characters and gets the
                // 11-digit error; only the length is checked, not the characters.
                if(String.valueOf(phoneEdit.getText()).trim().length()<=0)
                {
                    phoneEdit.setError("请输入您的手机号码");
                    return;
                }
                if(String.valueOf(phoneEdit.getText()).trim().length()!=11)
                {
                    phoneEdit.setError("请输入11位手机号码");
                    return;
                }
                // A code made only of spaces trims to "" and is rejected here.
                if("".equals(codeText)){
                    codeEdit.setError("手机号验证码不能为空！");
                    return;
                }
                // The new password must not be empty, and the two trimmed passwords must match.
                if("".equals(newPsw)){
                    newPasswordEdit.setError("新密码不能为空！");
                    return;
                }
                if (!(newPsw).equals(repeatNewPsw)) {
                    repeatPasswordEdit.setError("两次輸入的密码不一致，请确认！");
                    return;
                }

                // The task does not receive the values checked above; it reads the edit fields
                // again in doInBackground.
                new ChangePasswordTask().execute();//去请求更换密码

            }
        });
        codeSendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value sent is the trimmed text, lowercased, and it must be 11 characters
                // like the phone used for the reset.
                String phone = String.valueOf(phoneEdit.getText()).trim().toLowerCase();
                if(String.valueOf(phoneEdit.getText()).trim().length()<=0)
                {
                    phoneEdit.setError("手机号码不能为空");
                    return;
                }
                // The error message matches the one shown on submit, so both buttons apply the
                // same 11-character rule.
                if(phone.length()!=11)
                {
                    phoneEdit.setError("请输入11位手机号码");
                    return;
                }
                Log.d("codeSendBtn","phone+"+phone);
                sendRegisterCode(phone,null,true);
            }
        });
    }

    /**
     * Sends the code request through the ArticleHttp singleton with its own callback. An error
     * shows the error text in a dialog. A success shows the server's message, and the countdown
     * starts only from that dialog's OK handler.
     */
    private void sendRegisterCode(String phone, ResultCallback resultCallback, boolean countDown) {
        ArticleHttp.getInstance().doRGCodeSend(phone, new ResultCallback() {
            @Override
            public void onError(String errorMsg) {
                Log.e("ActivityRoot","errorMsg = "+errorMsg);
                new AlertDialogBuilder(NewForgetPassWordActivity.this)
                        .setTitle("系统通知")
                        .setMessage(errorMsg)//提示语
                        .setPositiveButton(R.string.general_ok, null)
                        .show();
            }

            @Override
            public void onSuccess(String message) {
                new AlertDialogBuilder(NewForgetPassWordActivity.this)
                        .setTitle("系统通知")
                        .setMessage(message)//提示语
                        .setPositiveButton($$(R.string.general_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Log.e("ActivityRoot","倒计时 = "+message);
                                // Runs for 180000 ms and ticks every 1000 ms. The label shows
                                // whole seconds left, using integer division: 179400 ms shows
                                // "179秒后重发".
                                timer = new CountDownTimer(180000,1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        Log.i("用安卓自带的CountDownTimer实现","millisUntilFinished: "+millisUntilFinished);
                                        codeSendView.setText((millisUntilFinished/1000)+"秒后重发");
                                    }

                                    @Override
                                    public void onFinish() {
                                        //任务结束
                                        codeSendView.setEnabled(true);
                                        codeSendView.setText("发送验证码");
                                        cancel();
                                    }
                                };
                                timer.start();//开始码表
                                // Disabling the view after starting the timer blocks new requests
                                // until onFinish turns it back on, so at most one countdown is
                                // started from this screen at a time.
                                codeSendView.setEnabled(false);
                            }
                        }).show();

            }
        });

    }

    // 更换密码逻辑
    private class ChangePasswordTask extends com.selsatec.android.widget.ProgressAsyncTask<String, Integer, DataFromServer>{
        public ChangePasswordTask() {
            // The progress text shown while the task runs comes from the general_send string.
            super(NewForgetPassWordActivity.this, NewForgetPassWordActivity.this.$$(R.string.general_send));
        }
        @Override
        protected DataFromServer doInBackground(String... paramArrayOfParams) {
            // Sends the phone, code and new password, each trimmed exactly as in the checks done
            // on submit.
            return ContactListParser.resetPassword(String.valueOf(phoneEdit.getText()).trim(),String.valueOf(codeEdit.getText()).trim(),
                    String.valueOf(newPasswordEdit.getText()).trim());
        }
        @Override
        protected void onPostExecuteImpl(Object dwzData) {
            // Result "1" shows a success dialog whose OK button closes the screen, "2" means the
            // phone is not registered, and "3" means a wrong code. Any other value, null included,
            // matches no branch and shows nothing.
            if("1".equals(dwzData)) {
                new AlertDialogBuilder(NewForgetPassWordActivity.this)
                        .setTitle(R.string.general_tip)
                        .setMessage("密码修改成功")//密码修改成功
                        .setNegativeButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                NewForgetPassWordActivity.this.finish();
                            }
                        }).show();
            }
            else if("2".equals(dwzData)) {
                new AlertDialogBuilder(NewForgetPassWordActivity.this)
                        .setTitle(R.string.general_tip)
                        .setMessage("手机号未注册")
                        .setPositiveButton($$(R.string.general_ok), null)
                        .show();
            }else if("3".equals(dwzData))
            {
                new AlertDialogBuilder(NewForgetPassWordActivity.this)
                        .setTitle(R.string.general_tip)
                        .setMessage("验证码错误！")
                        .setPositiveButton($$(R.string.general_ok), null)
                        .show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a running countdown so its onTick and onFinish no longer update codeSendView after
        // the activity is gone.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }
}
