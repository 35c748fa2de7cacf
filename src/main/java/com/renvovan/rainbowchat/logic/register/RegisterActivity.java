/*
 * Drives the phone registration screen: the user picks a country in a spinner, types a phone
 * number, requests an SMS code through SendCodeTask, and then SubmitTask sends the form built by
 * buildRegisterDTO. A successful code request starts a 59-second countdown whose ticks are posted
 * on handler, and the send control ignores clicks while it runs. On successful registration the
 * activity sets a login intent as its OK result and finishes; it also passes on an OK result from
 * request code 3. The countdown and selected country are static, so every instance shares them,
 * and onDestroy resets only the countdown.
 */
package com.renvovan.rainbowchat.logic.register;

import app.AppContext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.AppLog;
import app.util.DeviceIdHelper;
import app.util.IntentFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.framework.dto.DataFromServer;
import com.luck.picture.lib.utils.ToastUtils;
import com.renvovan.rainbowchat.Constants;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.CmsCode;
import com.renvovan.rainbowchat.bean.UserRegisterDTO_New;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import ui.ImageLoader;
import statusbar.StatusBarHelper;
import text.StringUtils;

import java.util.Locale;

/**
 * Listens to its own country spinner, so the chosen position can be used as an index into
 * Constants.COUNTRY_CODES.
 */
public class RegisterActivity extends ActivityRoot implements Spinner.OnItemSelectedListener {
    /**
     * Countdown ticks run on the thread that created the activity, and onDestroy removes every
     * pending tick from this handler.
     */
    Handler handler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public boolean sendMessageAtTime(@NonNull Message msg, long uptimeMillis) {
            return super.sendMessageAtTime(msg, uptimeMillis);
        }
    };

    private TextView unusedText = null;
    /** 手机号输入框 */
    TextView emailEdit = null;
    /**
     * Input for the SMS verification code; the value is lowercased before it is sent.
     */
    private TextView cmdCodeEdit = null;
    /** 登录密码输入框 */
    private TextView passwordEdit = null;
    /** 确认密码输入框 */
    private TextView confirmPswEdit = null;
    /** 性别选择：男 */
    private RadioButton manRadio = null;
    /** 性别选择：女 */
    private RadioButton womanRadio = null;
    /**
     * Must be checked before validateAndSubmit will start a submission.
     */
    private CheckBox agreeCheckBox = null;
    private Button clauseButton = null;
    private Button submitButton = null;

    private Spinner countrySpinner = null;
    /**
     * Spinner position of the chosen country, used by both the code request and the form as an
     * index into Constants.COUNTRY_CODES; because it is static, it keeps the last choice across
     * instances.
     */
    private static int selectedCountry;

    /**
     * Clickable label that starts a code request and shows the remaining seconds during the
     * countdown; SendCodeClickListener also re-enables it.
     */
    TextView sendCodeView = null;

    /**
     * Seconds left before another code may be requested; 0 means a request is allowed, which
     * SendCodeClickListener checks, and the value is static, so all instances share it.
     */
    static int countdown;
    /**
     * Passed to the code request; it starts false and becomes true once a countdown reaches zero,
     * and nothing in this activity sets it back to false.
     */
    private boolean canResend=false;

    /**
     * Validates provided data and perform new user registration task.
     */
    final void validateAndSubmit() {
        // check phone input
        if(String.valueOf(emailEdit.getText()).trim().length() <= 0) {
            // Each failed check marks one field and returns, so at most one error shows per click
            // and the later fields are not checked.
            emailEdit.setError($$(R.string.register_form_valid_mail));
            return;
        }

        if(String.valueOf(emailEdit.getText()).trim().length() <= 0) {
            cmdCodeEdit.setError($$(R.string.general_invild));
            return;
        }
        // The empty check trims the text, so a code made only of spaces fails here.
        if(String.valueOf(cmdCodeEdit.getText()).trim().length() <= 0) {
            cmdCodeEdit.setError(AppContext.getContext().getString(R.string.text_error_code3));
            return;
        }
        if(String.valueOf(passwordEdit.getText()).trim().length() <= 0) {
            passwordEdit.setError($$(R.string.register_form_valid_psw));
            return;
        }
        // The passwords are compared exactly, without trimming, so "abc " and "abc" do not match
        // even though both pass the trimmed empty check.
        if(!String.valueOf(passwordEdit.getText()).equals(String.valueOf(confirmPswEdit.getText()))) {
            confirmPswEdit.setError($$(R.string.register_form_valid_psw_not_same));
            return;
        }

        // Checked last, so the agreement error appears only after every field is valid.
        if(!agreeCheckBox.isChecked()) {
            agreeCheckBox.setError($$(R.string.register_form_valid_agree_role));
            return;
        }

        // now, all input data is OK, then perform new user registration
        // Show a progress spinner, and kick off a background task to
        // perform the user registration attempt.
        new SubmitTask().execute();
    }

    /**
     * 发送短信验证码
     */
    final void sendCmsCode() {
        // Show a progress spinner, and kick off a background task to
        // perform the send cms code attempt.
        new SendCodeTask(this).execute();
    }
    //每秒倒计时一次，到0时可重发
    private void startCountdown(){
        // Each call schedules a single tick one second later, and each tick schedules the next one
        // until countdown reaches 0. Starting from 59, the label shows 58, 57 and so on down to 1,
        // then shows the send text again after 59 seconds.
        Runnable runnable= new Runnable(){
            public void run() {
                countdown--;
                sendCodeView.setText(""+countdown);
                if (countdown==0) {
                    // From now on, later code requests are sent with canResend set to true.
                    canResend=true;
                    sendCodeView.setText(R.string.register_form_view_cms_code_send);
                }
                else startCountdown();
            }
        };
        handler.postDelayed(runnable, 1000);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected void initListeners() {

        // These listeners attach to views found in initViews, so initViews has to run before this
        // method or these calls fail on null fields.
        this.clauseButton.setOnClickListener(new ClauseClickListener(this));

        this.submitButton.setOnClickListener(new SubmitClickListener(this));
        this.sendCodeView.setOnClickListener(new SendCodeClickListener(this));
        findViewById(R.id.iv_back).setOnClickListener(new CloseClickListener(this));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.register_form);

        this.emailEdit = findViewById(R.id.register_form_emailEdit);
        this.cmdCodeEdit = findViewById(R.id.register_form_cmdcode);
        this.passwordEdit = findViewById(R.id.register_form_passwordEdit);
        this.confirmPswEdit = findViewById(R.id.register_form_conformPswEdit);

        countrySpinner = (Spinner) findViewById(R.id.register_form_country);
        countrySpinner.setVisibility(View.VISIBLE);
        ImageLoader.showImage(this,R.drawable.ic_launcher,findViewById(R.id.iv_logo_register), WidgetUtils.dip2px(this,10),0,0);
        // The spinner lists Constants.COUNTRY_NAMES, and its position later indexes
        // Constants.COUNTRY_CODES, so the two arrays have to share the same order and length.
        ArrayAdapter<String> countryList = new ArrayAdapter<String>(this,
                R.layout.country_spinner_text_item, Constants.COUNTRY_NAMES);
        // Spinner.setDropDownWidth takes pixels, so this width does not scale with screen density.
        countrySpinner.setDropDownWidth(300);
        countrySpinner.setAdapter(countryList);
        countrySpinner.setOnItemSelectedListener(this);

        sendCodeView = (TextView)findViewById(R.id.register_form_view_cms_code_send);

        this.manRadio = (RadioButton)findViewById(R.id.register_form_manCb);
        this.womanRadio = (RadioButton)findViewById(R.id.register_form_womanCb);
        this.agreeCheckBox = (CheckBox)findViewById(R.id.register_form_agreeLisenseCb);

        this.clauseButton = (Button) findViewById(R.id.register_form_to_clause);
        this.submitButton = (Button)findViewById(R.id.register_form_submitBtn);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 3 with an OK result, the child's result intent is handed up as this
        // activity's result and this screen closes too.
        if (requestCode == 3 && resultCode == RESULT_OK)
        {
            // 返回成功则直接结束本activity
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The status bar is set up before the base onCreate runs.
        StatusBarHelper.setStatusBar(this,true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Stop the countdown chain and let a later screen request a code again.
        handler.removeCallbacksAndMessages(null);
        countdown = 0;
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Stores the position for later lookups; setSelection runs only when the spinner shows a
        // different position, which keeps the two in step.
        selectedCountry=position;
        if (countrySpinner.getSelectedItemPosition() != position) countrySpinner.setSelection(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * 根据用户输入的内容，去构建一个用于提交注册信息的dto封装对象.
     *
     * @return 用于新用户注册请求参数的dto对象
     */
    public UserRegisterDTO_New buildRegisterDTO() {
        // Reads the input views directly, even though SubmitTask calls this method from
        // doInBackground.
        UserRegisterDTO_New dto = new UserRegisterDTO_New();
        // The phone and code are lowercased but not trimmed, so surrounding spaces that passed
        // validation are sent as typed.
        dto.setPhone(String.valueOf(emailEdit.getText()).toLowerCase());
        dto.setCode(String.valueOf(cmdCodeEdit.getText()).toLowerCase());
        // The index stays in range only while the spinner entries and COUNTRY_CODES have matching
        // lengths.
        dto.setCountryCode(Constants.COUNTRY_CODES[selectedCountry]);
        dto.setUser_psw(String.valueOf(passwordEdit.getText()));
        // The sex field is sent as "1" for every registration.
        dto.setUser_sex("1");
        dto.setDeviceID(DeviceIdHelper.getAndroidId(this));
        // Lua is set to "1" only when the default locale's language is Vietnamese, and is left
        // unset otherwise.
        if("vi".equals(Locale.getDefault().getLanguage())) dto.setLua("1");
        return dto;
    }

    /**
     * 此子类继承自ProgressAsyncTask，代表着向服务器端请求发送短信验证码的异步任务.
     * <p>
     * {@link ProgressAsyncTask}.
     *
     */
    protected class SendCodeTask extends ProgressAsyncTask<CmsCode, Integer, DataFromServer> {

        public SendCodeTask(Context ctx) {
            super(ctx, RegisterActivity.this.$$(R.string.general_send));
        }

        @Override
        protected DataFromServer doInBackground(CmsCode... cmsCodes) {
            // The varargs are ignored; the request is built from the current spinner choice and
            // phone input, with business type REGISTER.
            CmsCode  obj = new CmsCode();
            obj.setCountryCode(Constants.COUNTRY_CODES[selectedCountry]);
            obj.setPhone(String.valueOf(emailEdit.getText()).toLowerCase());
            obj.setBusinessType("REGISTER");
            // canResend is read at the moment the task runs, so it is false until a first
            // countdown has finished.
            return RainbowHttpApi.sendVerifyCode(obj,canResend);
        }
        @Override
        protected void onPostExecuteImpl(Object result) {
            AppLog.logVerbose("TTT","发送结果："+(String)result);
            // The send label is re-enabled whatever the outcome.
            sendCodeView.setEnabled(true);
            // A null result shows a failure toast and leaves countdown at 0, so another click can
            // retry; any non-null result starts a new 59-second countdown.
            if (result==null)
                ToastUtils.showToast(RegisterActivity.this, AppContext.getContext().getString(R.string.text_code_send_fail));
            else {
                countdown=59;
                startCountdown();
            }
        }
    }

    protected class SubmitTask extends ProgressAsyncTask<String, Integer, DataFromServer>
    {
        // 用户的注册信息封装
        private UserRegisterDTO_New userDto = null;

        @Override
        protected void onPostExecuteImpl(Object result)
        {
            // A null result shows the generic failure dialog; otherwise the result is parsed as
            // JSON text with the fields retCode, new_uid and errorMsg.
            if(result == null)
            {
                //  错误，数据提交失败
                new AlertDialogBuilder(RegisterActivity.this)
                        .setTitle(R.string.general_error)
                        .setMessageRes(R.string.register_form_error_message)
                        .setPositiveButton(R.string.general_ok, null)
                        .setNegativeButton(R.string.general_cancel, null)
                        .show();
            }
            else
            {
                JSONObject jb = JSON.parseObject((String)result);
                int retCode= jb.getIntValue("retCode");
                String resultData= jb.getString("new_uid");
                String errorMsg= jb.getString("errorMsg");
                // Codes -32, -1 and -2 each show an error dialog. For -1 and -2, a Vietnamese
                // locale replaces the server message with a local string. Any other code falls
                // through to the new_uid checks below.
                if (retCode==-32){
                    new AlertDialogBuilder(RegisterActivity.this)
                            .setTitle(R.string.general_error)
                            .setMessage(errorMsg)
                            .setPositiveButton(R.string.general_ok, null)
                            .setNegativeButton(R.string.general_cancel, null)
                            .show();

                }
                else if (retCode==-1){
                    if("vi".equals(Locale.getDefault().getLanguage())) errorMsg= AppContext.getContext().getString(R.string.text_error_code1);
                    new AlertDialogBuilder(RegisterActivity.this)
                            .setTitle(R.string.general_error)
                            .setMessage(errorMsg)
                            .setPositiveButton(R.string.general_ok, null)
                            .setNegativeButton(R.string.general_cancel, null)
                            .show();

                }
                else if (retCode==-2){
                    if("vi".equals(Locale.getDefault().getLanguage())) errorMsg= AppContext.getContext().getString(R.string.text_error_code2);
                    new AlertDialogBuilder(RegisterActivity.this)
                            .setTitle(R.string.general_error)
                            .setMessage(errorMsg)
                            .setPositiveButton(R.string.general_ok, null)
                            .setNegativeButton(R.string.general_cancel, null)
                            .show();

                }
                else {
                    // An empty new_uid shows the generic failure, "0" shows the account-exists
                    // message, and any other value is taken as the new uid.
                    if (StringUtils.isEmpty(resultData))
                        //  错误，数据提交失败
                        new AlertDialogBuilder(RegisterActivity.this)
                                .setTitle(R.string.general_error)
                                .setMessageRes(R.string.register_form_error_message)
                                .setPositiveButton(R.string.general_ok, null)
                                .setNegativeButton(R.string.general_cancel, null)
                                .show();
                    else if (resultData.equals("0"))
                        //  错误，账号已经存在
                        new AlertDialogBuilder(RegisterActivity.this)
                                .setTitle(R.string.general_error)
                                .setMessageRes(R.string.register_form_error_mail_exist)
                                .setPositiveButton(R.string.general_ok, null)
                                .setNegativeButton(R.string.general_cancel, null)
                                .show();
                    else {
                        // 注册成功，返回登录所需的信息
                        userDto.setPhone(userDto.getCountryCode()+userDto.getPhone());
                        // The phone has just been prefixed with the country code, so code 44 and
                        // phone 7000 become 447000, and this prefixed value is what goes into the
                        // login intent.
                        userDto.setUser_uid(resultData);


                        // Whoever started this activity receives the uid, the password and the
                        // prefixed phone as the OK result.
                        RegisterActivity.this.setResult(RESULT_OK,
                                IntentFactory.newLoginIntent(
                                        RegisterActivity.this,
                                        userDto.getUser_uid(),
                                        userDto.getUser_psw(),
                                        userDto.getPhone()));

                        // 结束整个注册activity
                        RegisterActivity.this.finish();
                    }
                }
            }
        }

        public SubmitTask()
        {
            super(RegisterActivity.this, RegisterActivity.this.$$(R.string.general_submitting));
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Disabled while the request runs, so repeated clicks cannot start a second
            // submission.
            submitButton.setEnabled(false);
        }

        @Override
        protected void onPostExecute(DataFromServer result)
        {
            super.onPostExecute(result);

            // Re-enabled after every outcome, including the error dialogs, so the user can correct
            // the form and retry.
            submitButton.setEnabled(true);
        }

        @Override
        protected DataFromServer doInBackground(String... params)
        {
            //---### 根据用户输入的注册信息，封装出用户注册请求所需的dto
            userDto = buildRegisterDTO();
            // 提交数据并返回服务器端响应数据
            DataFromServer dfs = RainbowHttpApi.registerUser(userDto);
            // userDto is kept in the task, so onPostExecuteImpl builds the login intent from the
            // same values that were sent.
            return dfs;
        }
    }

}
