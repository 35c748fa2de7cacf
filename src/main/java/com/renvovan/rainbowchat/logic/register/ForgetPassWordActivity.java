/*
 * Runs a two-step password reset screen: step 0 takes a country, an identifier sent as the phone
 * and an SMS code, and step 1 takes a new password. Each of the three button listeners drops
 * clicks that come inside the interval tracked by ClickFilterHook, then acts on the activity's
 * step field. Sending a code runs SendCodeTask, and any non-null reply starts a 59-second
 * countdown on the send button, driven by the handler. VerifyCodeTask stores the phone the server
 * returns and moves to step 1 when retCode is 0; ResetPasswordTask then sends that phone with the
 * new password and closes the screen on success. The countdown and the selected country index are
 * static, so every instance of the screen shares them, and onDestroy resets only the countdown.
 */
package com.renvovan.rainbowchat.logic.register;

import app.AppContext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.android.widget.LoadingTask;
import com.selsatec.framework.dto.DataFromServer;
import com.luck.picture.lib.utils.ToastUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.CmsCode;
import com.renvovan.rainbowchat.bean.UserRegisterDTO_New;
import com.renvovan.rainbowchat.Constants;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import java.util.Locale;

import statusbar.StatusBarHelper;
import com.renvovan.rainbowchat.ClickFilterHook;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import android.text.TextUtils;

public class ForgetPassWordActivity extends ActivityRoot
        implements AdapterView.OnItemSelectedListener {

    /**
     * Created as a field initializer, so it is bound to the looper of the thread that builds the
     * activity. The override only delegates to the superclass, so it acts as a plain Handler. It
     * carries the countdown ticks, and onDestroy clears its queue.
     */
    Handler handler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public boolean sendMessageAtTime(@NonNull Message msg, long uptimeMillis) {
            return super.sendMessageAtTime(msg, uptimeMillis);
        }
    };
    EditText codeEdit = null;
    private Button nextButton = null;
    /**
     * Its text is lowercased and sent as the phone in both the code request and the verification
     * request.
     */
    TextView emailEdit = null;
    private TextView cmdCodeView = null;
    private Spinner countrySpinner = null;
    TextView sendCodeButton = null;
    private TextView tipView = null;
    private LinearLayout extraLayout = null;

    private LinearLayout phoneLayout = null;
    private LinearLayout passwordLayout = null;

    TextView passwordEdit = null;
    TextView confirmPasswordEdit = null;

    /**
     * Index into Constants.COUNTRY_CODES, set from the spinner position. The spinner lists
     * COUNTRY_NAMES, so the two arrays must keep the same order and length. Because it is static,
     * the value outlives a single screen.
     */
    private static int countryIndex = 0;

    /**
     * Seconds left before another code may be requested; 0 means no countdown is running.
     * SendCodeClickListener only sends a code while it is 0.
     */
    static int countdown = 0;

    /**
     * Phone returned by a successful verification and sent by ResetPasswordTask; it stays empty
     * until step 1.
     */
    private String phone = "";

    /**
     * 0 shows the phone and code form, 1 shows the password form. refreshStep, the back listener
     * and the next listener all read it.
     */
    int step = 0;

    /**
     * Callers must check countdown first, because this method starts a request on every call. The
     * business type REPASSWORD is what separates this request from other code requests in the same
     * API call.
     */
    final void sendCmsCode(){
        CmsCode cmsCode = new CmsCode();
        cmsCode.setCountryCode(Constants.COUNTRY_CODES[countryIndex]);
        cmsCode.setPhone(String.valueOf(emailEdit.getText()).toLowerCase());
        cmsCode.setBusinessType("REPASSWORD");

        new SendCodeTask(this).execute(cmsCode);
    }

    /**
     * Each call schedules a single tick one second later. The tick decrements countdown, shows the
     * new value and schedules the next tick until the value reaches 0, when the send label comes
     * back. For example, SendCodeTask sets 59, the first tick shows 58 after one second, and the
     * 59th tick restores the label after about 59 seconds. Callers set countdown to a positive
     * value before calling.
     */
    private void startCountdown() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                countdown--;
                sendCodeButton.setText(countdown + "");
                if (countdown ==  0) {
                    sendCodeButton.setText(R.string.register_form_view_cms_code_send);
                } else {
                    startCountdown();
                }
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Shows exactly one of the two layouts and sets the button label for the current step. Call it
     * after any change to step, or the screen will not match the state.
     */
    final void refreshStep() {
        phoneLayout.setVisibility(step == 0 ? View.VISIBLE : View.GONE);
        passwordLayout.setVisibility(step == 0 ? View.GONE : View.VISIBLE);

        nextButton.setText(step == 0 ? getResources().getString(R.string.text_next) : getResources().getString(R.string.forget_password_next_step));
    }

    /**
     * Uses nextButton and sendCodeButton, which initViews looks up, so the lookups must already
     * have run or these calls would fail on null.
     */
    @Override
    protected void initListeners() {
        this.findViewById(R.id.iv_back).setOnClickListener(new BackClickListener(this));
        nextButton.setOnClickListener(new NextClickListener(this));
        sendCodeButton.setOnClickListener(new SendCodeClickListener(this));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, or those lookups return null.
        this.setContentView(R.layout.forget_password);

        phoneLayout = (LinearLayout) this
                .findViewById(R.id.ll_phone);
        passwordLayout = (LinearLayout) this
                .findViewById(R.id.ll_pwd);

        passwordEdit = this.findViewById(R.id.register_form_passwordEdit);
        confirmPasswordEdit = this.findViewById(R.id.register_form_conformPswEdit);

        codeEdit = this
                .findViewById(R.id.forget_password_edit_text);
        nextButton = (Button) this.findViewById(R.id.forget_password_next_btn);

        emailEdit = this.findViewById(R.id.register_form_emailEdit);
        cmdCodeView = this.findViewById(R.id.register_form_cmdcode);
        countrySpinner = (Spinner) this.findViewById(R.id.register_form_country);
        // The spinner position maps one-to-one onto COUNTRY_CODES through onItemSelected.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.country_spinner_text_item, Constants.COUNTRY_NAMES);
        countrySpinner.setDropDownWidth(300);
        countrySpinner.setAdapter(adapter);
        countrySpinner.setOnItemSelectedListener(this);
        // The prompt shows the code for the current static index, so an earlier choice is
        // reflected here.
        countrySpinner.setPrompt(Constants.COUNTRY_CODES[countryIndex]);
        sendCodeButton = this.findViewById(R.id.register_form_view_cms_code_send);

        // Needs both layouts and nextButton from the lookups above. On a fresh instance step is 0,
        // so the phone form shows first.
        refreshStep();

        super.initViews(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.setStatusBar(this, true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Removing the queued ticks stops them from updating sendCodeButton after the screen is
        // gone. Resetting the static countdown lets the next instance request a code at once
        // instead of waiting for a timer that no longer runs.
        handler.removeCallbacksAndMessages(null);
        countdown = 0;
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // sendCmsCode and VerifyCodeTask read this index when they build their requests.
        countryIndex = position;
        countrySpinner.setPrompt(Constants.COUNTRY_CODES[countryIndex]);

    }

    /**
     * Left empty, so the last chosen index stays in effect.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Sends the CmsCode passed to execute through RainbowHttpApi.sendVerifyCode. On the UI side, a
     * null result shows a failure toast, and any other result counts as sent and starts the
     * 59-second countdown. The content of the reply is not checked.
     */
    protected class SendCodeTask extends
            ProgressAsyncTask<CmsCode, Integer, DataFromServer> {
        public SendCodeTask(Context c) {
            super(c);
        }

        @Override
        protected DataFromServer doInBackground(CmsCode... params) {
            DataFromServer dfs = RainbowHttpApi.sendVerifyCode(
                    params[0], false);
            return dfs;
        }

        @Override
        protected void onPostExecuteImpl(Object dfs) {
            if (dfs == null ) {
                ToastUtils.showToast(ForgetPassWordActivity.this, AppContext.getInstance().getString(R.string.text_code_send_fail));
            } else {
                countdown = 59;
                startCountdown();
            }
        }
    }

    /**
     * Runs with no parameters. The request reads the country index, identifier and code from the
     * activity's fields on the background thread, with identifier and code lowercased. A null
     * reply shows nothing.
     */
    class VerifyCodeTask extends LoadingTask<String, Integer, DataFromServer> {
        public VerifyCodeTask() {
            super(ForgetPassWordActivity.this, $$(R.string.general_send));
        }

        @Override
        protected DataFromServer doInBackground(String... params) {
            CmsCode cmsCode = new CmsCode();
            cmsCode.setCountryCode(Constants.COUNTRY_CODES[countryIndex]);
            cmsCode.setPhone(String.valueOf(emailEdit.getText()).toLowerCase());
            cmsCode.setCode(String.valueOf(codeEdit.getText()).toLowerCase());

            return RainbowHttpApi.checkVerifyCode(cmsCode);
        }

        @Override
        protected void onPostExecuteImpl(Object obj) {
            if (obj != null) {
                // The result is cast to a String and parsed as JSON. If retCode is missing,
                // unboxing the null Integer throws.
                JSONObject jsb = JSON.parseObject((String) obj);

                int retCode = jsb.getInteger("retCode");

                if (retCode == 0) {
                    // Moving to step 1 keeps the server's phone for ResetPasswordTask and swaps
                    // the form through refreshStep.
                    step = 1;
                    phone = jsb.getString("phone");
                    refreshStep();
                } else {

                    // The check avoids building a dialog on an activity that is already closing.
                    // For retCode -1 or -2, a device language of "vi" replaces the server's
                    // errorMsg with a local string. Any other code, or any other language, shows
                    // the server text.
                    if (!isFinishing()) {
                        String errorMsg = jsb.getString("errorMsg");
                        if (retCode == -1) {
                            if ("vi".equals(Locale.getDefault().getLanguage()))
                                errorMsg = AppContext.getInstance().getString(R.string.text_error_code1);
                        } else if (retCode == -2) {
                            if ("vi".equals(Locale.getDefault().getLanguage()))
                                errorMsg = AppContext.getInstance().getString(R.string.text_error_code2);
                        }
                        new AlertDialogBuilder(ForgetPassWordActivity.this)
                                .setTitle(R.string.general_error).setMessage(
                                errorMsg).setPositiveButton(
                                R.string.general_ok, null).setNegativeButton(
                                R.string.general_cancel, null).show();
                    }
                }
            }
        }
    }

    /**
     * Sends the phone saved at verification with the password lowercased. Both password fields of
     * the request come from passwordEdit, and NextClickListener has already checked it against the
     * confirmation field.
     */
    class ResetPasswordTask extends LoadingTask<String, Integer, DataFromServer> {
        public ResetPasswordTask() {
            super(ForgetPassWordActivity.this, $$(R.string.general_send));
        }

        @Override
        protected DataFromServer doInBackground(String... params) {

            UserRegisterDTO_New userRegisterDTO_New = new UserRegisterDTO_New();
            userRegisterDTO_New.setPhone(phone);
            userRegisterDTO_New.setPassword(String.valueOf(passwordEdit.getText()).toLowerCase());
            userRegisterDTO_New.setRepassword(String.valueOf(passwordEdit.getText()).toLowerCase());

            return RainbowHttpApi.resetPassword(userRegisterDTO_New);
        }

        @Override
        protected void onPostExecuteImpl(Object obj) {
            if (obj != null) {
                JSONObject jsb = JSON.parseObject((String) obj);

                int retCode = jsb.getInteger("retCode");

                // Success closes the screen; any other retCode shows the server's errorMsg in a
                // dialog. A null reply does nothing.
                if (retCode == 0) {
                    finish();
                } else {
                    new AlertDialogBuilder(ForgetPassWordActivity.this)
                            .setTitle(R.string.general_error).setMessage(
                            jsb.getString("errorMsg")).setPositiveButton(
                            R.string.general_ok, null).setNegativeButton(
                            R.string.general_cancel, null).show();
                }
            }
        }
    }

    /**
     * Holds the activity so the static handler can reach step and refreshStep. Its static block
     * builds the join point description once, when the class is loaded.
     */
    static class BackClickListener implements android.view.View.OnClickListener {

        static {
            initPointcut();
        }

        final ForgetPassWordActivity activity;

        BackClickListener(ForgetPassWordActivity activity) {
            this.activity = activity;
        }

        /**
         * Builds an AspectJ static description of an onClick(View) execution. Each click uses it
         * to create the JoinPoint that is passed along, but handleBackClick does not read it.
         */
        private static void initPointcut() {
            Factory factory = new Factory(
                    "ForgetPassWordActivity.java",
                    BackClickListener.class);

            pointcut = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick",
                            "com.renvovan.rainbowchat.logic.register.ForgetPassWordActivity$2",
                            "android.view.View", "v", "", "void"), 158);
        }

        /**
         * In step 0 the screen closes. In step 1 the back press returns to the phone form, and the
         * phone and code already typed stay in their fields.
         */
        private static void handleBackClick(BackClickListener listener,
                                            View v, JoinPoint jp) {
            if (listener.activity.step == 0) listener.activity.finish();
            else {
                listener.activity.step = 0;
                listener.activity.refreshStep();
            }
        }

        /**
         * ClickFilterHook keeps one static timestamp, shared by all three listeners, so a click on
         * any button blocks clicks on the others for the same interval. A dropped click does not
         * update the timestamp. If the interval were 500 ms, a click 300 ms after the last
         * accepted one is ignored, and one 600 ms after is handled.
         */
        private static final void debounceClick(BackClickListener listener,
                                                View v, JoinPoint jp,
                                                ClickFilterHook clickFilterHook,
                                                ProceedingJoinPoint pjp) {
            long nowTimeMillis = System.currentTimeMillis();
            long lastTime = ClickFilterHook.getLastClickTime();
            long intervalMs = ClickFilterHook.getClickIntervalMs();
            if (nowTimeMillis - lastTime < intervalMs) {
                // 已处于防重复点击的时段内，被过滤掉本次点击
                return;
            }

            // 标识当前点击后的时间戳
            ClickFilterHook.setLastClickTime(nowTimeMillis);

            // Anything the handler throws is swallowed here, so a failed click neither crashes the
            // screen nor shows a message.
            try {
                handleBackClick(listener, v, pjp);
            } catch (Throwable ignored) {

            }
        }

        private static JoinPoint.StaticPart pointcut;

        @Override
        public void onClick(View v) {
            // The join point takes the listener as both this and target and the view as its
            // argument, and it is handed on to the debounce check.
            JoinPoint jp = Factory.makeJP(pointcut, this, this, v);
            // 开始拦截处理
            debounceClick(this, v, jp,
                    ClickFilterHook.getInstance(), (ProceedingJoinPoint) jp);
        }
    }

    /**
     * Same structure as BackClickListener, but it drives the Next button in both steps.
     */
    static class NextClickListener implements android.view.View.OnClickListener {

        static {
            initPointcut();
        }

        final ForgetPassWordActivity activity;

        NextClickListener(ForgetPassWordActivity activity) {
            this.activity = activity;
        }

        private static void initPointcut() {
            Factory factory = new Factory(
                    "ForgetPassWordActivity.java",
                    NextClickListener.class);

            pointcut = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick",
                            "com.renvovan.rainbowchat.logic.register.ForgetPassWordActivity$3",
                            "android.view.View", "v", "", "void"), 170);
        }

        /**
         * In step 0 the identifier and the code must each be non-empty after trimming, or the
         * field gets an error and nothing is sent; then VerifyCodeTask runs. In step 1 the
         * password must be non-empty after trimming and must equal the confirmation exactly,
         * without trimming, so "abc " against "abc" is rejected; then ResetPasswordTask runs.
         */
        private static void handleNextClick(NextClickListener listener,
                                            View v, JoinPoint jp) {
            if (listener.activity.step == 0) {
                if (String.valueOf(listener.activity.emailEdit.getText()).trim().length() <= 0) {
                    listener.activity.emailEdit.setError(listener.activity.$$(R.string.forget_password_mail_address));
                    return;
                }

                if (String.valueOf(listener.activity.codeEdit.getText()).trim().length() <= 0) {
                    listener.activity.codeEdit.setError(listener.activity.$$(R.string.forget_password_mail_address));
                    return;
                }
                listener.activity.new VerifyCodeTask().execute();
            } else {
                if (String.valueOf(listener.activity.passwordEdit.getText()).trim().length() <= 0) {
                    listener.activity.passwordEdit.setError(listener.activity.$$(R.string.register_form_valid_psw));
                    return;
                }

                if (!String.valueOf(listener.activity.passwordEdit.getText())
                        .equals(String.valueOf(listener.activity.confirmPasswordEdit.getText()))) {
                    listener.activity.confirmPasswordEdit.setError(listener.activity.$$(R.string.register_form_valid_psw_not_same));
                    return;
                }

                listener.activity.new ResetPasswordTask().execute();
            }
        }

        /**
         * Uses the same shared timestamp as the other listeners, so a Next click right after a
         * back or send click is dropped.
         */
        private static final void debounceClick(NextClickListener listener,
                                                View v, JoinPoint jp,
                                                ClickFilterHook clickFilterHook,
                                                ProceedingJoinPoint pjp) {
            long nowTimeMillis = System.currentTimeMillis();
            long lastTime = ClickFilterHook.getLastClickTime();
            long intervalMs = ClickFilterHook.getClickIntervalMs();
            if (nowTimeMillis - lastTime < intervalMs) {
                // 已处于防重复点击的时段内，被过滤掉本次点击
                return;
            }

            // 标识当前点击后的时间戳
            ClickFilterHook.setLastClickTime(nowTimeMillis);

            try {
                handleNextClick(listener, v, pjp);
            } catch (Throwable ignored) {

            }
        }

        /**
         * Set once by the static block before any instance can handle a click.
         */
        private static JoinPoint.StaticPart pointcut;

        @Override
        public void onClick(View v) {
            JoinPoint jp = Factory.makeJP(pointcut, this, this, v);
            // 开始拦截处理
            debounceClick(this, v, jp,
                    ClickFilterHook.getInstance(), (ProceedingJoinPoint) jp);
        }
    }

    /**
     * Same structure as the other listeners, but it drives the send-code button.
     */
    static class SendCodeClickListener implements android.view.View.OnClickListener {

        static {
            initPointcut();
        }

        final ForgetPassWordActivity activity;

        SendCodeClickListener(ForgetPassWordActivity activity) {
            this.activity = activity;
        }

        private static void initPointcut() {
            Factory factory = new Factory(
                    "ForgetPassWordActivity.java",
                    SendCodeClickListener.class);

            pointcut = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick",
                            "com.renvovan.rainbowchat.logic.register.ForgetPassWordActivity$4",
                            "android.view.View", "v", "", "void"), 205);
        }

        /**
         * Empty text shows a toast and sends nothing. The check is not trimmed, so text made only
         * of spaces still goes through. Otherwise a code is requested only while countdown is 0,
         * so clicks during the countdown are ignored without any message.
         */
        private static void handleSendCodeClick(SendCodeClickListener listener,
                                                View v, JoinPoint jp) {
            boolean isTextMessage = true;
            String email = listener.activity.emailEdit.getText().toString();
            if (TextUtils.isEmpty(email)) {
                isTextMessage = false;
                ToastUtils.showToast(listener.activity, AppContext.getInstance()
                        .getString(R.string.sns_friend_remark_edit_mobinum_hint));
                listener.activity.sendCodeButton.setEnabled(true);
            }
            if (isTextMessage) {
                if (ForgetPassWordActivity.countdown == 0)
                    listener.activity.sendCmsCode();
            }
        }

        /**
         * Debounce runs before the countdown check, so even an ignored click during the countdown
         * still updates the shared timestamp.
         */
        private static final void debounceClick(SendCodeClickListener listener, View v, JoinPoint jp,
                                                ClickFilterHook clickFilterHook,
                                                ProceedingJoinPoint pjp) {
            long nowTimeMillis = System.currentTimeMillis();
            long lastTime = ClickFilterHook.getLastClickTime();
            long intervalMs = ClickFilterHook.getClickIntervalMs();
            if (nowTimeMillis - lastTime < intervalMs) {
                // 已处于防重复点击的时段内，被过滤掉本次点击
                return;
            }

            // 标识当前点击后的时间戳
            ClickFilterHook.setLastClickTime(nowTimeMillis);

            try {
                handleSendCodeClick(listener, v, pjp);
            } catch (Throwable ignored) {

            }
        }

        private static JoinPoint.StaticPart pointcut;

        /**
         * Every click is routed through the debounce check; nothing runs directly here.
         */
        @Override
        public void onClick(View v) {
            JoinPoint jp = Factory.makeJP(pointcut, this, this, v);
            // 开始拦截处理
            debounceClick(this, v, jp,
                    ClickFilterHook.getInstance(), (ProceedingJoinPoint) jp);
        }
    }
}
